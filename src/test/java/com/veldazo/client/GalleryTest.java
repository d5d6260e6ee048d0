/*
 * Drives a GalleryPhotoView inside a bare Robolectric activity, with images served over HTTP by
 * the test server. Helpers read the view's state: which entry of the number row is drawn in white,
 * the visibility of the previous and next arrows, and the image of the first pager page after a
 * forced layout. The tests step through the photos with the arrows, then remove or replace photos,
 * and check that the pager and the number row stay in step. They also check that an image with no
 * URL falls back to the no-photo drawable and hides both arrows.
 */
package com.veldazo.client;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Collections;

import taxi.gps.client.core.data.Image;
import taxi.gps.client.core.widget.GalleryPhotoView;
import taxi.gps.client.core.widget.NumberIndicatorView;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class GalleryTest extends AppTest {

    /**
     * Parses JSON that holds only a url field pointing at the server's images path, so the gallery
     * loads a real file over HTTP.
     */
    Image image(String file) {
        return new Gson().fromJson("{\"url\":\"http://127.0.0.1:" + server.getPort() + "/images/" + file + "\"}", Image.class);
    }

    /**
     * Returns the index of the last indicator child whose text colour is opaque white, or -1 when
     * none is; the white entry marks the photo being shown.
     */
    static int selected(GalleryPhotoView gallery) {
        final NumberIndicatorView row = (NumberIndicatorView) gallery.findViewById(taxi.gps.client.core.R.id.gallery_photo_view__indicator);
        int selected = -1;
        for (int i = 0; i < row.getChildCount(); i++) {
            if (((TextView) row.getChildAt(i)).getCurrentTextColor() == 0xFFFFFFFF) {
                selected = i;
            }
        }
        return selected;
    }

    /**
     * Joins the visibility codes of both arrows as "prev/next", so one assertion covers both.
     */
    static String arrows(GalleryPhotoView gallery) {
        return gallery.findViewById(taxi.gps.client.core.R.id.gallery_photo_view__prev).getVisibility() + "/"
                + gallery.findViewById(taxi.gps.client.core.R.id.gallery_photo_view__next).getVisibility();
    }

    /**
     * Measuring and laying out at 320 by 300 makes the pager build its pages, so the image view of
     * its first child can be read; each call lays the gallery out again.
     */
    static ImageView page(GalleryPhotoView gallery) {
        gallery.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        gallery.layout(0, 0, 320, 300);
        final ViewGroup pager = (ViewGroup) gallery.findViewById(taxi.gps.client.core.R.id.gallery_photo_view__pager);
        return (ImageView) pager.getChildAt(0).findViewById(taxi.gps.client.core.R.id.item_gallery_photo_view__img);
    }

    @Test
    public void theArrowsAndTheNumberRowFollowThePhotosAndAnInvalidOneShowsNoPhoto() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final GalleryPhotoView gallery = new GalleryPhotoView(activity);
        activity.setContentView(gallery);
        gallery.setImages(Arrays.asList(image("car101.png"), image("car102.png")));
        final ImageView first = page(gallery);
        // The bitmap is loaded asynchronously, so waiting for a BitmapDrawable shows that the
        // download and decode have finished.
        waitFor(() -> first.getDrawable() instanceof BitmapDrawable);
        // On the first photo, the previous arrow is INVISIBLE (it keeps its space) while the next
        // arrow stays VISIBLE.
        assertEquals(View.INVISIBLE + "/" + View.VISIBLE, arrows(gallery));
        assertEquals(0, selected(gallery));

        gallery.findViewById(taxi.gps.client.core.R.id.gallery_photo_view__next).performClick();
        assertEquals(View.VISIBLE + "/" + View.VISIBLE, arrows(gallery));
        assertEquals(1, selected(gallery));
        gallery.findViewById(taxi.gps.client.core.R.id.gallery_photo_view__prev).performClick();
        assertEquals(View.INVISIBLE + "/" + View.VISIBLE, arrows(gallery));
        assertEquals(0, selected(gallery));

        // An Image made with the no-argument constructor has no url, which exercises the fallback
        // path.
        gallery.setImages(Collections.singletonList(new Image()));
        // Runs pending main-looper work so the page shows the fallback before it is read.
        shadowOf(getMainLooper()).idle();
        assertEquals(taxi.gps.client.core.R.drawable.no_photo_auto, shadowOf(page(gallery).getDrawable()).getCreatedFromResId());
        // With a single photo, both arrows are GONE rather than INVISIBLE.
        assertEquals(View.GONE + "/" + View.GONE, arrows(gallery));
    }

    @Test
    public void removingOrReplacingThePhotosMovesThePagerWithTheNumberRow() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final GalleryPhotoView gallery = new GalleryPhotoView(activity);
        activity.setContentView(gallery);
        final ViewPager pager = (ViewPager) gallery.findViewById(taxi.gps.client.core.R.id.gallery_photo_view__pager);
        gallery.setImages(Arrays.asList(image("car101.png"), image("car102.png"), image("car101.png")));
        gallery.findViewById(taxi.gps.client.core.R.id.gallery_photo_view__next).performClick();
        gallery.findViewById(taxi.gps.client.core.R.id.gallery_photo_view__next).performClick();
        // Removing the photo while on the third of three leaves two, and both the number row and
        // the pager move to index 1, the new last photo.
        gallery.removeImage();
        assertEquals(1, selected(gallery));
        assertEquals(1, pager.getCurrentItem());

        // Replacing the list sends both the row and the pager back to index 0.
        gallery.setImages(Arrays.asList(image("car102.png"), image("car101.png")));
        assertEquals(0, selected(gallery));
        assertEquals(0, pager.getCurrentItem());
    }
}
