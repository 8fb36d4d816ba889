/*
 * Keeps at most one SDK popup on screen and builds it from a style and a matching resource.
 * showPopup posts all work to the activity's UI thread. There it checks foreground state and
 * whether the SDK is paused, dismisses any showing popup, constructs the PopupDialog variant for the
 * style and shows it. The static currentPopup is the single shared slot that the close button,
 * back press and background handling clear.
 */
package com.igaworks.v2.core.popup;

import android.app.Activity;
import android.util.Log;

import com.igaworks.v2.core.AbxController;
import com.igaworks.v2.core.popup.item.BasePopupItem;
import com.igaworks.v2.core.popup.item.CarouselPopupItem;
import com.igaworks.v2.core.popup.item.ImagePopupItem;
import com.igaworks.v2.core.popup.item.LinkPopupItem;
import com.igaworks.v2.core.popup.item.TextImagePopupItem;
import com.igaworks.v2.core.popup.item.WebPopupItem;

public class PopupManager{
    /**
     * Assigned only inside the UI-thread task posted by showPopup.
     */
    protected static PopupDialog currentPopup;

    public static void showPopup(final Activity activity, final PopupStrings.PopupType popupStyle, final BasePopupItem resource)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // In the background the request is dropped and any current popup is dismissed and
                // cleared, so nothing is queued for later.
                if(!AbxController.getInstance().hasPendingFirstOpen) {
                    PopupManager.dismissCurrent();
                    return;
                }
                try {
                    if (AbxController.isPaused()) {
                        return;
                    }

                    if (currentPopup != null && currentPopup.isShowing()) {
                        currentPopup.dismiss();
                    }

                    // The resource must match the style: MODAL with a BarResource throws
                    // ClassCastException before assignment, the exception is logged, and the popup
                    // dismissed above stays in currentPopup.
                    switch (popupStyle) {
                        case MODAL:
                            currentPopup = new PopupDialog.ModalPopupDialog(activity, (LinkPopupItem) resource);
                            break;
                        case FULL_IMAGE:
                            currentPopup = new PopupDialog.FullImagePopupDialog(activity, (ImagePopupItem) resource);
                            break;
                        case FULL_WEB_VIEW:
                            currentPopup = new PopupDialog.FullWebPopupDialog(activity, (WebPopupItem) resource);
                            break;
                        case BAR:
                            currentPopup = new PopupDialog.BarPopupDialog(activity, (TextImagePopupItem) resource);
                            break;
                        case CAROUSEL:
                            currentPopup = new PopupDialog.CarouselPopupDialog(activity, (CarouselPopupItem) resource);
                            break;
                        default:
                            currentPopup = new PopupDialog(activity);
                            break;
                    }

                    // Foreground is checked again after building; if it was lost meanwhile, the
                    // new dialog stays in currentPopup without being shown.
                    if (currentPopup == null || !AbxController.getInstance().hasPendingFirstOpen) {
                        Log.d("Adbrix_QA", "ERROR : Invaild State");
                        return;
                    }

                    currentPopup.show();
                } catch (Exception e) {
                    Log.w("Adbrix_QA", "Error: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Always leaves the slot null, even when it was already empty; closeCurrent has the same
     * result and is the public entry used by the shared close listener.
     */
    protected static void dismissCurrent() {
        if (currentPopup != null) {
            currentPopup.dismiss();
        }
        currentPopup = null;
    }

    public static void closeCurrent() {
        if(currentPopup != null) {
            currentPopup.dismiss();
            currentPopup = null;
        }
    }
}
