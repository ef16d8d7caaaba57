/*
 * Holds a list of photo file paths, loaded once from the shared list in the given sort order. It
 * turns each position into a freshly inflated ImageView showing that file decoded in full. Callers
 * replace the list through swapDataSet, which also tells the attached view to redraw.
 */
package com.velnenor.partyshare.slideshow;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velnenor.partyshare.util.PhotoUtils;

import java.util.ArrayList;

/**
 * Gives the slideshow one slide per shared photo, each showing the photo decoded from its file
 */
public class SlideAdapter extends BaseAdapter {
    private final Context mContext;
    private final int mLayout;
    private ArrayList<String> mFilePaths;

    public SlideAdapter(Context context, int layout, String sortOrder) {
        mContext = context;
        mLayout = layout;
        // May be null when the provider query fails; getCount then reports no slides.
        mFilePaths = PhotoUtils.getShareFileList(context, sortOrder);
    }

    /**
     * Replaces the shown photos with the given file paths.
     */
    public void swapDataSet(ArrayList<String> filePaths) {
        mFilePaths = filePaths;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return null == mFilePaths ? 0 : mFilePaths.size();
    }

    @Override
    public String getItem(int position) {
        return mFilePaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so the same photo gets a different id after a swap that moves it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The layout's root must be an ImageView for this cast to succeed.
        ImageView view = (ImageView) LayoutInflater.from(mContext).inflate(mLayout, parent, false);
        view.setImageBitmap(BitmapFactory.decodeFile(getItem(position)));
        return view;
    }
}
