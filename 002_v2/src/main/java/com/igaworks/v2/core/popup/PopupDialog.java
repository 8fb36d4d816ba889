/*
 * Builds and configures the full-window dialogs used for SDK popups: a modal image, a bottom bar,
 * a full web page, a full image and an image carousel. Every variant first runs the base
 * constructor, which measures the display of the given Activity and stores the size in static
 * fields that the variant constructors use to size their windows. Each variant inflates its own
 * layout and wires buttons to the shared PopupBase listeners. It then fills the views from its
 * resource object, sets the content view and adjusts the window's attributes and flags.
 * PopupManager decides which variant to build and owns the shown instance.
 */
package com.igaworks.v2.core.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.igaworks.v2.core.R;
import com.igaworks.v2.core.popup.item.CarouselPopupItem;
import com.igaworks.v2.core.popup.item.ImagePopupItem;
import com.igaworks.v2.core.popup.item.LinkPopupItem;
import com.igaworks.v2.core.popup.item.TextImagePopupItem;
import com.igaworks.v2.core.popup.item.WebPopupItem;

public class PopupDialog extends Dialog {

    private static LinearLayout.LayoutParams layoutParams;
    protected static PopupBase currentPopup;
    /**
     * Static and overwritten by every new dialog, so they always hold the size, in pixels from
     * Display.getSize, measured by the most recently constructed one.
     */
    protected static int screenWidth;
    protected static int screenHeight;

    /**
     * The context must be an Activity: the cast throws ClassCastException for any other Context,
     * which PopupManager's catch then logs.
     */
    public PopupDialog(@NonNull Context context) {
        super(context);
        Point windowSize = new Point();
        ((Activity)context).getWindowManager().getDefaultDisplay().getSize(windowSize);
        screenHeight = windowSize.y;
        screenWidth = windowSize.x;
    }

    /**
     * Starts from the dialog window's current attributes and replaces its whole flag set with
     * FLAG_DIM_BEHIND at 70% dimming. Callers must therefore apply other flags afterwards, as the
     * full-image and carousel dialogs do with applyWindowFlags. A null animation leaves the
     * window's animation style unchanged.
     */
    private static WindowManager.LayoutParams buildLayoutParams(PopupDialog dialog, PopupStrings.AnimationType anim) {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();

        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.7f;

        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;

        params.gravity = Gravity.CENTER;

        params.verticalMargin = 0;
        params.horizontalMargin = 0;

        if(anim != null)
            params.windowAnimations = getAnimationStyle(anim);

        return params;
    }

    /**
     * Makes the window fill the screen with a transparent decor and no padding, laying out past
     * the screen limits and hiding the status bar. The flags are added onto whatever the window
     * already holds.
     */
    private static void applyWindowFlags(Window window) {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.setFormat(PixelFormat.RGBA_8888);
        window.addFlags(WindowManager.LayoutParams.FLAG_DITHER);
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setGravity(Gravity.CENTER);
        window.getDecorView().setPadding(0, 0, 0, 0);

        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    /**
     * Maps each animation to a style resource; any other value yields 0.
     */
    private static int getAnimationStyle(PopupStrings.AnimationType anim) {
        switch (anim) {
            case VERTICAL_SLIDE:   return R.style.AbxPopupVerticalSlide;
            case FADE_IN_OUT: return R.style.AbxPopupFadeInOut;
            case HORIZONTAL_SLIDE:    return R.style.AbxPopupHorizontalSlide;

            default:                 return 0;
        }
    }

    /**
     * Back goes through PopupManager.dismissCurrent, which dismisses and clears the current popup
     * rather than this dialog specifically.
     */
    @Override
    public void onBackPressed() {
        PopupManager.dismissCurrent();
    }





    //Modal Popup Dialog
    //------------------------------------------------------------------------------------------------------
    protected static class ModalPopupDialog extends PopupDialog {

        /**
         * A white, undimmed image popup sized to 90% of the screen width and 75% of its height;
         * for a 1080 x 1920 display that is 972 x 1440 pixels, and before HONEYCOMB_MR2 a fixed
         * 300 x 500.
         */
        public ModalPopupDialog(@NonNull Context context, LinkPopupItem resource) {
            super(context);

            LayoutInflater inflater = LayoutInflater.from(context);
            View layout = inflater.inflate(R.layout.abx_popup_modal, null);
            ImageView modalImage = layout.findViewById(R.id.popup_image);
            Button modalClose = layout.findViewById(R.id.modal_close);

            // The resource id shows first; a downloaded image source replaces it when it arrives.
            modalImage.setImageResource(resource.getResourceId());
            PopupBase.loadImage(modalImage, resource.getUrl());
            modalClose.setOnClickListener(PopupBase.closeListener);

            Window window = getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();

            PopupStrings.AnimationType anim = resource.getAnimation();
            if(anim != null)
                wlp.windowAnimations = getAnimationStyle(anim);

            wlp.gravity = Gravity.CENTER;

            window.setAttributes(wlp);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            setContentView(layout);

            int height = 500;
            int width = 300;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){
                height = (int)(screenHeight*0.75);
                width = (int)(screenWidth*0.9);
            }

            // Copying the current attributes keeps the animation, gravity and flags set above, so
            // only width and height change.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(this.getWindow().getAttributes());

            params.width = width;
            params.height = height;

            this.getWindow().setAttributes(params);
        }
    }



    //Bar Popup Dialog
    //------------------------------------------------------------------------------------------------------
    protected static class BarPopupDialog extends PopupDialog {

        /**
         * A bottom-anchored, transparent, undimmed strip that spans the full screen width and 15%
         * of its height. That is 288 pixels on a 1920-pixel-high display, or a fixed 100 before
         * HONEYCOMB_MR2.
         */
        public BarPopupDialog(@NonNull Context context, TextImagePopupItem resource) {
            super(context);

            LayoutInflater inflater = LayoutInflater.from(context);
            View layout = inflater.inflate(R.layout.abx_popup_bar, null);
            ImageView barImage = layout.findViewById(R.id.bar_image);
            TextView barText = layout.findViewById(R.id.bar_text);
            Button barClose = layout.findViewById(R.id.bar_close);

            barClose.setOnClickListener(PopupBase.closeListener);

            Window window = getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();

            if(resource.getAnimation() != null)
                wlp.windowAnimations = getAnimationStyle(resource.getAnimation());

            // Text and image are optional. A null text leaves the layout's own text in place, the
            // image source takes precedence over the resource id, and id 0 means no resource
            // image.
            if(resource.getText() != null)
                barText.setText(resource.getText());

            if(resource.getUrl() != null) {
                PopupBase.loadImage(barImage, resource.getUrl());
            } else if(resource.getResourceId() != 0) {
                barImage.setImageResource(resource.getResourceId());
            }

            // verticalMargin is a fraction of the container size, so 0.07 lifts the bar about 134
            // pixels off the bottom of a 1920-pixel-high screen.
            wlp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            wlp.verticalMargin = 0.07f;

            window.setAttributes(wlp);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            setContentView(layout);

            int height = 100;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
                height = (int)(screenHeight*0.15);

            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(this.getWindow().getAttributes());

            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = height;

            window.setAttributes(params);
        }
    }



    //FullWeb Popup Dialog
    //------------------------------------------------------------------------------------------------------
    protected static class FullWebPopupDialog extends PopupDialog {

        /**
         * A title-less full-screen dialog showing the resource URL in a WebView with JavaScript
         * on, load progress forwarded to the host activity and a PopupWebViewClient attached.
         */
        public FullWebPopupDialog(@NonNull final Context context, WebPopupItem resource) {
            super(context);
            // requestWindowFeature has to run before any content is set, or Android throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            LayoutInflater inflater = LayoutInflater.from(context);
            View layout = inflater.inflate(R.layout.abx_popup_full_web, null);
            Button goBack = layout.findViewById(R.id.popup_back);
            Button close = layout.findViewById(R.id.popup_close);
            Button forward = layout.findViewById(R.id.popup_forward);
            Button bottomClose = layout.findViewById(R.id.popup_bottom_close);
            WebView webView = layout.findViewById(R.id.popup_web_view);

            goBack.setOnClickListener(PopupBase.createGoBackListener(webView));
            close.setOnClickListener(PopupBase.closeListener);
            forward.setOnClickListener(PopupBase.createGoForwardListener(webView));
            bottomClose.setOnClickListener(PopupBase.closeListener);

            // The animation is written straight into the window attributes; applyWindowFlags then
            // adds full-screen layout flags on top without resetting them.
            WindowManager.LayoutParams wlp = getWindow().getAttributes();

            PopupStrings.AnimationType anim = resource.getAnimation();
            if(anim != null) {
                wlp.windowAnimations = getAnimationStyle(anim);
                getWindow().setAttributes(wlp);
            }

            //Set UP WebView View
            webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
            webView.setBackgroundColor(Color.WHITE);
            webView.getSettings().setJavaScriptEnabled(true);

            // The cast again requires the context to be an Activity.
            webView.setWebChromeClient(new WebChromeClient() {
                public void onProgressChanged(WebView view, int progress) {
                    ((Activity)context).setProgress(progress * 1000);
                }
            });

            webView.setWebViewClient(new PopupWebViewClient());
            webView.loadUrl(resource.getUrl());

            this.setContentView(layout);
            applyWindowFlags(this.getWindow());
        }
    }



    //FullImage Popup Dialog
    //------------------------------------------------------------------------------------------------------
    protected static class FullImagePopupDialog extends PopupDialog {

        /**
         * A title-less full-screen image with only the close button wired; the image source takes
         * precedence over the resource id, and id 0 means no resource image.
         */
        public FullImagePopupDialog(@NonNull Context context, ImagePopupItem resource) {
            super(context);
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            LayoutInflater inflater = LayoutInflater.from(context);
            View layout = inflater.inflate(R.layout.abx_popup_full_image, null);
            Button goBack = layout.findViewById(R.id.popup_back);
            Button close = layout.findViewById(R.id.popup_close);
            ImageView image = layout.findViewById(R.id.popup_image);

            close.setOnClickListener(PopupBase.closeListener);

            if(resource.getUrl() != null) {
                PopupBase.loadImage(image, resource.getUrl());
            } else if(resource.getResourceId() != 0){
                image.setImageResource(resource.getResourceId());
            }

            this.setContentView(layout);

            PopupStrings.AnimationType anim = resource.getAnimation();

            // buildLayoutParams overwrites the flag set, so it has to come before applyWindowFlags
            // or the full-screen and no-limits flags would be lost.
            this.getWindow().setAttributes(PopupDialog.buildLayoutParams(this, anim));
            applyWindowFlags(this.getWindow());
        }
    }


    /**
     * A title-less full-screen ViewPager of images; image sources take precedence over resource
     * ids, and with neither, the pager gets no adapter and stays empty apart from a debug log.
     */
    protected static class CarouselPopupDialog extends PopupDialog {

        public CarouselPopupDialog(@NonNull Context context, CarouselPopupItem resource) {
            super(context);
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            LayoutInflater inflater = LayoutInflater.from(context);
            View layout = inflater.inflate(R.layout.abx_popup_carousel, null);
            Button goBack = layout.findViewById(R.id.popup_back);
            Button close = layout.findViewById(R.id.popup_close);
            ImageView image = layout.findViewById(R.id.popup_image);
            ViewPager carousel = layout.findViewById(R.id.popup_carousel);

            close.setOnClickListener(PopupBase.closeListener);

            if(resource.getUrls() != null) {
                PopupPagerAdapter adapter = new PopupPagerAdapter(context, resource.getUrls());
                carousel.setAdapter(adapter);
            } else if(resource.getResourceIds() != null) {
                PopupPagerAdapter adapter = new PopupPagerAdapter(context, resource.getResourceIds());
                carousel.setAdapter(adapter);
            } else {
                Log.d("Adbrix_QA", "ERROR :: No resources to show up");
            }

            this.setContentView(layout);
            PopupStrings.AnimationType anim = resource.getAnimation();
            // Same order as the full-image dialog: the flag-replacing attributes first, then the
            // added window flags.
            this.getWindow().setAttributes(PopupDialog.buildLayoutParams(this, anim));
            applyWindowFlags(this.getWindow());
        }
    }

}
