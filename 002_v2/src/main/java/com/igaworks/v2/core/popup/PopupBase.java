/*
 * Shared base for popups bound to one activity, plus static click listeners reused by the popup
 * dialogs. Construction loads the left and right arrow bitmaps from resources named by the icon
 * constants. It also reads the default locale's language and fetches localized strings for it from
 * PopupStrings. The static listeners close the current popup through PopupManager, do nothing, or
 * step a given WebView back or forward through its history.
 */
package com.igaworks.v2.core.popup;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.igaworks.v2.core.AbxController;
import com.igaworks.v2.core.push.notification.PushUtils;

import java.util.Locale;
import java.util.Map;

public class PopupBase {
    public static final String leftArrowIcon = "ic_arrow_left";
    public static final String rightArrowIcon = "ic_arrow_right";
    public static final String accentColor = "#3c9fe2";
    public static final String whiteColor = "#ffffff";
    public static final String grayColor = "#777777";

    private String language = "";
    private Locale locale;

    public static WebView webView;
    private Bitmap leftArrowBitmap;
    private Bitmap rightArrowBitmap;
    private Activity activity;

    private Map<String, String> localizedStrings;


    public PopupBase(Activity activity) {
        this.activity = activity;
        init();
    }

    /**
     * Runs once from the constructor, so the locale is captured at construction and a later locale
     * change does not reach this instance.
     */
    private void init() {
        leftArrowBitmap = PushUtils.getImageResourceByName(getActivity(), leftArrowIcon);
        rightArrowBitmap = PushUtils.getImageResourceByName(getActivity(), rightArrowIcon);
        locale = Locale.getDefault();
        language = locale.getLanguage();
        localizedStrings = PopupStrings.getStrings(language);
    }

    /**
     * Shared by every dialog's close button; it goes through PopupManager.closeCurrent, so it
     * closes whichever popup is current, not necessarily the dialog it is attached to.
     */
    protected static View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PopupManager.closeCurrent();
        }
    };

    protected static View.OnClickListener noOpListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            //do nothing.
        }
    };

    /**
     * The WebView is captured when the listener is created; a click does nothing if it is null or
     * has no back history, and any exception is only printed.
     */
    protected static View.OnClickListener createGoBackListener(final WebView webView) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if(webView != null && webView.canGoBack())
                        webView.goBack();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    protected static View.OnClickListener createGoForwardListener(final WebView webView)
    {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if(webView != null && webView.canGoForward())
                        webView.goForward();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Downloads the image on the HTTP thread, as the UI thread may not use the network, and shows
     * it on the view when it arrives. A failed download leaves the view as it is.
     */
    protected static void loadImage(final ImageView view, final String url) {
        AbxController.getInstance().runOnHttpThread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = PushUtils.downloadBitmap(url);
                if (bitmap != null) {
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            view.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        });
    }

    public Activity getActivity() {
        return activity;
    }

}
