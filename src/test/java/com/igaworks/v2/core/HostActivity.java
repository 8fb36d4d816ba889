package com.igaworks.v2.core;

import android.app.Activity;

/** The test app's one activity. */
public class HostActivity extends Activity {
}
