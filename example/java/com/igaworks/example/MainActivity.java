package com.igaworks.example;

import android.app.Activity;

/** The example app's one activity. */
public class MainActivity extends Activity {
}
