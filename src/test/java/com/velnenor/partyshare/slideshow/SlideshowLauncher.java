/*
 * Fills PhotoProvider from the image files of one directory and runs the slideshow once through
 * under Robolectric, printing a line per slide. Files are shared in name order with shared dates
 * 1, 2, 3 and so on, so the slideshow's own sort decides the order in which they appear. Time is
 * driven by idling the main looper, one 4000 ms step per slide.
 */
package com.velnenor.partyshare.slideshow;

import android.animation.ValueAnimator;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterViewFlipper;
import android.widget.ImageView;

import com.velnenor.partyshare.R;
import com.velnenor.partyshare.provider.PhotoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * The start, run by the README's command: Robolectric is the host. Shares each image file of
 * -Dphotos=DIR into PhotoProvider, starts SlideshowActivity as Android starts a launcher activity
 * and lets one round of the slideshow run, printing each slide as it comes on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SlideshowLauncher {

    @Test
    public void run() {
        // Without -Dphotos the current directory is read.
        File[] files = new File(System.getProperty("photos", ".")).listFiles();
        // Sorting by path fixes which file gets which shared date, so repeated runs over one
        // directory share the files the same way.
        Arrays.sort(files);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        int shared = 0;
        for (File file : files) {
            // Reset before each decode so a file that cannot be decoded cannot keep the previous
            // file's width and pass the check below.
            bounds.outWidth = -1;
            // With inJustDecodeBounds only the size is read and no pixels are allocated; a
            // positive width marks a file BitmapFactory can decode.
            BitmapFactory.decodeFile(file.getPath(), bounds);
            if (bounds.outWidth > 0) {
                ContentValues values = new ContentValues();
                values.put(PhotoProvider.FILE_PATH, file.getPath());
                values.put(PhotoProvider.SHARED_DATE, ++shared);
                // The taken date is the file's last-modified time in milliseconds.
                values.put(PhotoProvider.TAKEN_DATE, file.lastModified());
                RuntimeEnvironment.getApplication().getContentResolver()
                        .insert(PhotoProvider.CONTENT_URI, values);
            }
        }
        System.out.println("Shared " + shared + " photo(s); starting the slideshow");

        // A device with animations off; then the window manager's part: the window is visible.
        ValueAnimator.setDurationScale(0f);
        // The same MAIN/LAUNCHER intent the home screen sends, so the activity starts as it does
        // on a device.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SlideshowActivity activity = Robolectric.buildActivity(SlideshowActivity.class, intent)
                .setup().get();
        activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        AdapterViewFlipper flipper = activity.findViewById(R.id.adapter_view_flipper);
        for (int i = 0; i < flipper.getCount(); i++) {
            // Runs pending tasks so the current slide is laid out and its bitmap set before it is
            // read.
            ShadowLooper.idleMainLooper();
            // The flipper wraps each slide in a frame of its own.
            ImageView slide = (ImageView) ((ViewGroup) flipper.getCurrentView()).getChildAt(0);
            BitmapDrawable picture = (BitmapDrawable) slide.getDrawable();
            System.out.println("Slide " + (i + 1) + ": "
                    + flipper.getAdapter().getItem(flipper.getDisplayedChild()) + " "
                    + picture.getBitmap().getWidth() + "x" + picture.getBitmap().getHeight());
            // One flip interval moves the flipper on to the next slide.
            ShadowLooper.idleMainLooper(4000, TimeUnit.MILLISECONDS);
        }
        // Reports whether the activity began finishing during the run.
        System.out.println("Slideshow " + (activity.isFinishing() ? "closed" : "running"));
    }
}
