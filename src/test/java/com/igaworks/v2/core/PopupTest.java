/*
 * Shows each popup style through PopupManager on the started app's activity and checks its content
 * and its way of closing. The modal and full image close by their close buttons, and the bar and
 * carousel by back. The web popup closes by its bottom close, after its back and forward buttons
 * have moved through history. Each popup is read back as Robolectric's latest dialog. Finally the
 * test marks the SDK paused and checks that no dialog appears.
 */
package com.igaworks.v2.core;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.igaworks.v2.core.popup.PopupManager;
import com.igaworks.v2.core.popup.PopupStrings.PopupType;
import com.igaworks.v2.core.popup.item.BasePopupItem;
import com.igaworks.v2.core.popup.item.CarouselPopupItem;
import com.igaworks.v2.core.popup.item.ImagePopupItem;
import com.igaworks.v2.core.popup.item.LinkPopupItem;
import com.igaworks.v2.core.popup.item.TextImagePopupItem;
import com.igaworks.v2.core.popup.item.WebPopupItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(HostRunner.class)
public class PopupTest {
    /**
     * Set at the start of the test to the started app's activity, which every popup call here uses
     * as its host.
     */
    private HostActivity activity;

    /**
     * Requires that showPopup has created and shown its dialog by the time it returns, since the
     * newest dialog is read and checked straight after the call.
     */
    private Dialog show(PopupType type, BasePopupItem item) {
        PopupManager.showPopup(activity, type, item);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Returns the drawable resource id that an image view in the dialog was created from, so it
     * can be compared with the id set on the item.
     */
    private static int imageOf(Dialog dialog, int id) {
        return shadowOf(((ImageView) dialog.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void eachStyleShowsItsContentAndClosesWithItsButtonsOrBack() throws Exception {
        activity = Host.startApp().get();

        LinkPopupItem modal = new LinkPopupItem();
        modal.setResourceId(R.drawable.abx_popup_placeholder);
        Dialog dialog = show(PopupType.MODAL, modal);
        assertEquals(R.drawable.abx_popup_placeholder, imageOf(dialog, R.id.popup_image));
        dialog.findViewById(R.id.modal_close).performClick();
        assertFalse(dialog.isShowing());

        TextImagePopupItem bar = new TextImagePopupItem();
        bar.setText("Free shipping today");
        dialog = show(PopupType.BAR, bar);
        assertEquals("Free shipping today", ((TextView) dialog.findViewById(R.id.bar_text)).getText().toString());
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());

        ImagePopupItem image = new ImagePopupItem();
        image.setResourceId(R.drawable.abx_popup_placeholder);
        dialog = show(PopupType.FULL_IMAGE, image);
        assertEquals(R.drawable.abx_popup_placeholder, imageOf(dialog, R.id.popup_image));
        dialog.findViewById(R.id.popup_close).performClick();
        assertFalse(dialog.isShowing());

        CarouselPopupItem carousel = new CarouselPopupItem();
        carousel.setResourceIds(new int[]{R.drawable.abx_popup_placeholder, R.drawable.abx_popup_placeholder, R.drawable.abx_popup_placeholder});
        dialog = show(PopupType.CAROUSEL, carousel);
        // Three resource ids were set above, so the pager's adapter must report 3 pages.
        assertEquals(3, ((ViewPager) dialog.findViewById(R.id.popup_carousel)).getAdapter().getCount());
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());

        // The web popup's back and forward buttons move through the page history.
        WebPopupItem web = new WebPopupItem();
        web.setUrl("https://shop.example/sale");
        dialog = show(PopupType.FULL_WEB_VIEW, web);
        WebView page = dialog.findViewById(R.id.popup_web_view);
        assertEquals("https://shop.example/sale", shadowOf(page).getLastLoadedUrl());
        // Two history entries give the page somewhere to go back to. Each click is checked through
        // the shadow's invocation counters, and the back count staying at 1 after forward shows
        // that forward did not also go back.
        shadowOf(page).pushEntryToHistory("https://shop.example/sale");
        shadowOf(page).pushEntryToHistory("https://shop.example/sale/shoes");
        dialog.findViewById(R.id.popup_back).performClick();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        dialog.findViewById(R.id.popup_forward).performClick();
        assertEquals(1, shadowOf(page).getGoForwardInvocations());
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        dialog.findViewById(R.id.popup_bottom_close).performClick();
        assertFalse(dialog.isShowing());

        // A paused SDK shows no popup.
        ShadowDialog.reset();
        // ShadowDialog.reset above cleared the latest dialog, so a null here means the paused call
        // created none.
        AbxController.paused = true;
        PopupManager.showPopup(activity, PopupType.MODAL, modal);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
