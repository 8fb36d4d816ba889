/*
 * Keeps at most one SDK popup on screen and builds it from a style and a matching resource.
 * showPopup posts all work to the UI thread through SdkCore. There it checks foreground state and
 * the SdkGuard block, dismisses any showing popup, constructs the PopupDialog variant for the
 * style and shows it. The static currentPopup is the single shared slot that the close button,
 * back press and background handling clear.
 */
package com.igaworks.v2.core.popup;

import android.app.Activity;
import android.util.Log;

import com.igaworks.v2.core.SdkCore;
import com.igaworks.v2.core.SdkGuard;
import com.igaworks.v2.core.ui.popup.resource.BarResource;
import com.igaworks.v2.core.ui.popup.resource.CarouselResource;
import com.igaworks.v2.core.ui.popup.resource.FullImageResource;
import com.igaworks.v2.core.ui.popup.resource.FullWebResource;
import com.igaworks.v2.core.ui.popup.resource.ModalResource;
import com.igaworks.v2.core.ui.popup.resource.PopupResource;

public class PopupManager{
    /**
     * Assigned only inside the UI-thread task posted by showPopup.
     */
    protected static PopupDialog currentPopup;

    public static void showPopup(final Activity activity, final PopupConfig.PopupStyle popupStyle, final PopupResource resource)
    {
        SdkCore.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // In the background the request is dropped and any current popup is dismissed and
                // cleared, so nothing is queued for later.
                if(!SdkCore.getInstance().isForeground) {
                    PopupManager.dismissCurrent();
                    return;
                }
                try {
                    if (SdkGuard.isBlocked()) {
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
                            currentPopup = new PopupDialog.ModalPopupDialog(activity, (ModalResource) resource);
                            break;
                        case FULL_IMAGE:
                            currentPopup = new PopupDialog.FullImagePopupDialog(activity, (FullImageResource) resource);
                            break;
                        case FULL_WEB_VIEW:
                            currentPopup = new PopupDialog.FullWebPopupDialog(activity, (FullWebResource) resource);
                            break;
                        case BAR:
                            currentPopup = new PopupDialog.BarPopupDialog(activity, (BarResource) resource);
                            break;
                        case CAROUSEL:
                            currentPopup = new PopupDialog.CarouselPopupDialog(activity, (CarouselResource) resource);
                            break;
                        default:
                            currentPopup = new PopupDialog(activity);
                            break;
                    }

                    // Foreground is checked again after building; if it was lost meanwhile, the
                    // new dialog stays in currentPopup without being shown.
                    if (currentPopup == null || !SdkCore.getInstance().isForeground) {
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
