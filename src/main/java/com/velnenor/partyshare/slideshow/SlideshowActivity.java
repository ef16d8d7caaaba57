/*
 * Shows the shared photos as a full-screen slideshow that flips on a fixed interval with fade
 * animations, keeps the screen on and keeps the system bars hidden. onCreate builds the slide
 * adapter in the sort order chosen in settings and registers an observer on the photo provider.
 * Each provider change reloads the file paths in that same order, or closes the activity when none
 * remain. A tap hides the bars at once; when the bars reappear, a delayed runnable on mHandler
 * hides them again, and onPause cancels it.
 */
package com.velnenor.partyshare.slideshow;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterViewFlipper;
import android.widget.Toast;

import com.velnenor.partyshare.R;
import com.velnenor.partyshare.provider.PhotoProvider;
import com.velnenor.partyshare.util.LogUtil;
import com.velnenor.partyshare.util.PhotoUtils;
import com.velnenor.partyshare.util.Setting;

import java.util.ArrayList;

/**
 * Show pictures full screen
 */
public class SlideshowActivity extends Activity implements View.OnClickListener,
        View.OnSystemUiVisibilityChangeListener {
    Handler mHandler = new Handler();
    private View mSlidesView;
    /**
     * Posted by onSystemUiVisibilityChange with a 2000 ms delay so that bars the user brought back
     * stay visible briefly before being hidden again.
     */
    Runnable mNavHider = new Runnable() {
        @Override
        public void run() {
            setNavVisibility(false);
        }
    };
    /**
     * Used both as the flip interval and as each fade's duration, so a fade lasts as long as a
     * slide is shown.
     */
    private static int ANIMATION_INTERVAL = 4000; //milliseconds
    private AdapterViewFlipper mAdapterViewFlipper;
    private SlideAdapter mAdapter;
    /**
     * Built during activity construction, so its Handler is bound to the thread creating the
     * activity and onChange is delivered through it.
     */
    private SharePhotoObserver mPhotoObserver = new SharePhotoObserver(new Handler());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.v("PartyShare", "SlideshowActivity.onCreate");

        setContentView(R.layout.slideshow);

        mSlidesView = findViewById(R.id.slide_view);
        mSlidesView.setOnClickListener(this);
        mSlidesView.setOnSystemUiVisibilityChangeListener(this);
        // Hide the bars before any content is shown.
        setNavVisibility(false);

        mAdapterViewFlipper = findViewById(
                R.id.adapter_view_flipper);
        mAdapter = new SlideAdapter(this, R.layout.slideshow_item, getSortOrder());
        mAdapterViewFlipper.setFlipInterval(ANIMATION_INTERVAL);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Fade-in and fade-out animators over the alpha property, set below as the flipper's in
        // and out animations.
        ObjectAnimator animationIn = ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f));
        ObjectAnimator animationOut = ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f));
        animationIn.setDuration(ANIMATION_INTERVAL);
        animationOut.setDuration(ANIMATION_INTERVAL);

        mAdapterViewFlipper.setInAnimation(animationIn);
        mAdapterViewFlipper.setOutAnimation(animationOut);
        // Also fades in the first slide instead of showing it abruptly.
        mAdapterViewFlipper.setAnimateFirstView(true);
        mAdapterViewFlipper.setAdapter(mAdapter);

        // notifyForDescendants is true, so changes reported on URIs below CONTENT_URI also reach
        // the observer.
        getContentResolver().registerContentObserver(
                PhotoProvider.CONTENT_URI, true, mPhotoObserver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drop a pending re-hide so it cannot run while the activity is paused.
        mHandler.removeCallbacks(mNavHider);
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Paired with the registration in onCreate; without it the observer would keep receiving
        // changes after the activity is gone.
        getContentResolver().unregisterContentObserver(mPhotoObserver);
    }

    @Override
    public void onClick(View v) {
        setNavVisibility(false);
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // A value of 0 means no hide flags are set, so the bars have become visible again.
        if (0 == visibility) {
            mHandler.postDelayed(mNavHider, 2000);
        }
    }

    /**
     * The three layout flags are kept in both cases so content is laid out as if the bars were
     * hidden and does not shift when they toggle.
     */
    void setNavVisibility(boolean show) {
        int newVis = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

        /* If navigation should not be shown, hide navigation and status bar */
        if (!show) {
            newVis |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        mSlidesView.setSystemUiVisibility(newVis);
    }

    /**
     * Maps the stored sort setting 0 to 3 to an ORDER BY clause on shared_date or taken_date; for
     * example setting 2 yields "taken_date DESC". Any other value leaves the result null.
     */
    private String getSortOrder() {
        String sortOrder = null;
        switch (Setting.getSortOrderPhoto(this)) {
            case 0:
                //sort order is Newest Shared.
                sortOrder = "shared_date DESC";
                break;
            case 1:
                //sort order is Oldest Shared.
                sortOrder = "shared_date ASC";
                break;
            case 2:
                //sort order is Newest Taken.
                sortOrder = "taken_date DESC";
                break;
            case 3:
                //sort order is Oldest Taken.
                sortOrder = "taken_date ASC";
                break;
            default:
                break;
        }
        LogUtil.v("PartyShare", "PhotoFragment.getSortOrder : " + sortOrder);
        return sortOrder;
    }

    /**
     * This ContentObserver captures updates of the shared photo list.
     * On every change the shared photo file paths are reloaded into the
     * slides; if the list has become empty, the slideshow is closed.
     */
    class SharePhotoObserver extends ContentObserver {
        public SharePhotoObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Reloaded with the current sort setting, so a setting change is picked up on the next
            // provider change.
            ArrayList<String> filePaths = PhotoUtils.getShareFileList(SlideshowActivity.this,getSortOrder());
            if (null != filePaths && filePaths.size() > 0) {
                mAdapter.swapDataSet(filePaths);
            } else {
                String msg = getResources()
                        .getString(R.string.party_share_strings_slideshow_empty_err_txt);
                Toast.makeText(SlideshowActivity.this, msg, Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }
}
