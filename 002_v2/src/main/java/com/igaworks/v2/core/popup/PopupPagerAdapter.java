/*
 * Supplies carousel pages to a ViewPager, each an inflated layout with one ImageView showing
 * either a bundled drawable or an image downloaded from a URL. The constructor chosen fixes the
 * mode: the URL form fills imageUrls and a bitmaps cache of the same length, the resource form
 * fills imageResIds. URL pages download on the HTTP thread, cache the result and post it back to
 * the view, with a placeholder shown meanwhile.
 */
package com.igaworks.v2.core.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.igaworks.v2.core.AbxController;
import com.igaworks.v2.core.R;
import com.igaworks.v2.core.push.notification.PushUtils;

@SuppressWarnings("unused")
public class PopupPagerAdapter extends PagerAdapter {

    private Context context;
    private int count;
    /**
     * Indexed like imageUrls; an entry stays null until a download returns a bitmap.
     */
    private Bitmap[] bitmaps;
    private String[] imageUrls;
    private int[] imageResIds;

    public PopupPagerAdapter(Context context, String[] urls) {
        this.context = context;
        this.count = urls.length;
        this.bitmaps = new Bitmap[urls.length];
        this.imageUrls = urls;
    }
    public PopupPagerAdapter(Context context, int[] resourceIds) {
        this.context = context;
        this.count = resourceIds.length;
        this.imageResIds = resourceIds;
    }

    /**
     * Downloads synchronously, so it is called here only from the HTTP-thread task; it skips
     * positions at or beyond count - 1 and ones already cached.
     */
    private void preloadBitmap(int pos) {
        if (pos >= this.count - 1) {
            return;
        }
        if (this.bitmaps[pos] != null) {
            return;
        }
        this.bitmaps[pos] = PushUtils.downloadBitmap(this.imageUrls[pos]);
    }

    @Override
    public int getCount() {
        return this.count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page layout itself as the key, so identity comparison
        // matches a view to its page.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        LayoutInflater inflater = LayoutInflater.from(context);

        // attachToRoot is false because addView below attaches the page; with true, inflate would
        // return the container instead of the page.
        ViewGroup layout = (ViewGroup)inflater.inflate(R.layout.abx_popup_carousel_page, collection, false);
        
        ImageView img = layout.findViewById(R.id.carousel_page_image);
        if (imageUrls != null) {
            Bitmap bitmap;
            // On the HTTP thread, as the UI thread may not use the network: downloads this page,
            // preloads the next one, caches this one and shows it. A null result is stored as
            // null, so the download is tried again next time.
            if(this.bitmaps[position] == null) {
                bitmap = null;
                final ImageView page = img;
                final int index = position;
                AbxController.getInstance().runOnHttpThread(new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap downloaded = PushUtils.downloadBitmap(imageUrls[index]);
                        preloadBitmap(index + 1);
                        bitmaps[index] = downloaded;
                        if (downloaded != null) {
                            // Views may only be changed on the UI thread, so the bitmap is handed
                            // to the page's thread via post.
                            page.post(new Runnable() {
                                @Override
                                public void run() {
                                    page.setImageBitmap(downloaded);
                                }
                            });
                        }
                    }
                });
            }else{
                bitmap = this.bitmaps[position];
            }

            // Until a download succeeds, a fixed drawable shows instead of an empty view.
            if (bitmap != null) {
                img.setImageBitmap(bitmap);
            } else {
                img.setImageResource(R.drawable.abx_popup_placeholder);
            }
        }else if(imageResIds != null){
        	img.setImageResource(imageResIds[position]);
        }

        collection.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes only the view; the cached bitmap for this position stays in bitmaps for the next
        // instantiateItem.
        container.removeView((View) object);
    }
}
