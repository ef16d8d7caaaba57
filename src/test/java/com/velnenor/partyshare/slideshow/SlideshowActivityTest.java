/*
 * Robolectric tests of SlideshowActivity: each test seeds photo rows through the content resolver
 * and starts the activity. It then checks slide order, flip timing, reaction to provider changes
 * and system-bar hiding. Time advances only when a test idles the main looper by a given number of
 * milliseconds, so delays of 4000 and 2000 ms can be checked one millisecond either side.
 * mController is set by start and read by the assertions that follow.
 */
package com.velnenor.partyshare.slideshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.animation.ValueAnimator;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterViewFlipper;

import com.velnenor.partyshare.R;
import com.velnenor.partyshare.provider.PhotoProvider;
import com.velnenor.partyshare.util.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SlideshowActivityTest {
    /**
     * Both flags must be set for the bars to count as hidden; assertions mask with this value so
     * other visibility bits do not matter.
     */
    private static final int HIDE_BARS = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN;

    private final ContentResolver mResolver =
            RuntimeEnvironment.getApplication().getContentResolver();
    private ActivityController<SlideshowActivity> mController;

    /**
     * Dates are bare numbers here; only their relative order matters to the sort settings.
     */
    private void share(String path, long sharedDate, long takenDate) {
        ContentValues values = new ContentValues();
        values.put(PhotoProvider.FILE_PATH, path);
        values.put(PhotoProvider.SHARED_DATE, sharedDate);
        values.put(PhotoProvider.TAKEN_DATE, takenDate);
        mResolver.insert(PhotoProvider.CONTENT_URI, values);
    }

    /** Starts the slideshow and does the window manager's part: the window becomes visible. */
    private AdapterViewFlipper start() {
        // A zero duration scale makes animators finish at once, so a flip is complete as soon as
        // its delay has run.
        ValueAnimator.setDurationScale(0f);
        mController = Robolectric.buildActivity(SlideshowActivity.class).setup();
        mController.get().getWindow().getDecorView()
                .dispatchWindowVisibilityChanged(View.VISIBLE);
        return mController.get().findViewById(R.id.adapter_view_flipper);
    }

    /**
     * Reads the adapter's items in position order, which is the order the slides play.
     */
    private static List<Object> slides(AdapterViewFlipper flipper) {
        Adapter adapter = flipper.getAdapter();
        List<Object> paths = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            paths.add(adapter.getItem(i));
        }
        return paths;
    }

    private static void idle(long millis) {
        // Runs every main-looper task due within the next millis, advancing the clock by that
        // much.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    @Test
    public void showsPhotosNewestSharedFirstAndFlipsEvery4000ms() {
        share("/photos/first.jpg", 1, 2);
        share("/photos/second.jpg", 2, 1);
        AdapterViewFlipper flipper = start();

        // With nothing saved the sort setting is 0, newest shared first: second.jpg (shared 2)
        // leads first.jpg (shared 1).
        assertEquals(Arrays.asList("/photos/second.jpg", "/photos/first.jpg"), slides(flipper));
        assertTrue((mController.get().getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // One millisecond short of 4000 ms the first slide is still shown; the next millisecond
        // flips it.
        idle(3999);
        assertEquals(0, flipper.getDisplayedChild());
        idle(1);
        assertEquals(1, flipper.getDisplayedChild());
    }

    @Test
    public void eachSortSettingOrdersTheSlides() {
        share("/photos/a", 1, 2);
        share("/photos/b", 3, 3);
        share("/photos/c", 2, 1);
        // With a (shared 1, taken 2), b (3, 3) and c (2, 1): setting 1 gives a, c, b; 2 gives b,
        // a, c; 3 gives c, a, b; the unknown 7 leaves insertion order a, b, c.
        int[] settings = {1, 2, 3, 7};
        String[][] orders = {{"/photos/a", "/photos/c", "/photos/b"},
                {"/photos/b", "/photos/a", "/photos/c"}, {"/photos/c", "/photos/a", "/photos/b"},
                {"/photos/a", "/photos/b", "/photos/c"}};
        for (int i = 0; i < settings.length; i++) {
            // commit writes synchronously, so the activity started next already reads the new
            // setting.
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                    .edit().putInt(Setting.KEY_SORT_ORDER_PHOTO, settings[i]).commit();
            assertEquals("setting " + settings[i], Arrays.asList((Object[]) orders[i]),
                    slides(start()));
        }
    }

    @Test
    public void followsTheSharedListAndClosesWhenItIsEmpty() {
        share("/photos/first.jpg", 1, 1);
        AdapterViewFlipper flipper = start();

        share("/photos/second.jpg", 2, 2);
        // Lets the posted change notification run before the slides are read.
        idle(0);
        assertEquals(Arrays.asList("/photos/second.jpg", "/photos/first.jpg"), slides(flipper));
        assertFalse(mController.get().isFinishing());

        // A null selection deletes every row, leaving the shared list empty.
        mResolver.delete(PhotoProvider.CONTENT_URI, null, null);
        idle(0);
        assertEquals(mController.get().getString(
                R.string.party_share_strings_slideshow_empty_err_txt),
                ShadowToast.getTextOfLatestToast());
        assertTrue(mController.get().isFinishing());
    }

    @Test
    public void keepsTheSystemBarsHidden() {
        start();
        View slideView = mController.get().findViewById(R.id.slide_view);
        // Starting the slideshow already hides both bars.
        assertEquals(HIDE_BARS, slideView.getSystemUiVisibility() & HIDE_BARS);

        // A tap hides bars that are shown.
        slideView.setSystemUiVisibility(0);
        slideView.performClick();
        assertEquals(HIDE_BARS, slideView.getSystemUiVisibility() & HIDE_BARS);

        // The system shows the bars again and reports it; they are hidden 2000 ms later.
        slideView.setSystemUiVisibility(0);
        // Tells the view the bars came back, which schedules the delayed hide.
        slideView.dispatchSystemUiVisibilityChanged(0);
        idle(1999);
        assertEquals(0, slideView.getSystemUiVisibility() & HIDE_BARS);
        idle(1);
        assertEquals(HIDE_BARS, slideView.getSystemUiVisibility() & HIDE_BARS);

        // Leaving the screen drops the pending hide.
        slideView.setSystemUiVisibility(0);
        slideView.dispatchSystemUiVisibilityChanged(0);
        // Pausing must cancel the scheduled hide, so 2000 ms later the bars are still shown.
        mController.pause();
        idle(2000);
        assertEquals(0, slideView.getSystemUiVisibility() & HIDE_BARS);
    }
}
