/*
 * Reads the shared photo list out of PhotoProvider through the content resolver and copies the
 * file paths, in row order, into a new list.
 */
package com.velnenor.partyshare.util;

import android.content.Context;
import android.database.Cursor;

import com.velnenor.partyshare.provider.PhotoProvider;

import java.util.ArrayList;

/**
 * Util class for the shared photo list
 */
public class PhotoUtils {

    /**
     * Returns the file paths of the shared photos in the given sort order (null: the provider's
     * order), or null when the query fails.
     */
    public static ArrayList<String> getShareFileList(Context context, String sortOrder) {
        // Only FILE_PATH is projected, so column 0 below is always the path.
        Cursor cursor = context.getContentResolver().query(PhotoProvider.CONTENT_URI,
                new String[] {PhotoProvider.FILE_PATH}, null, null, sortOrder);
        if (cursor == null) {
            return null;
        }
        // An empty table still yields an empty list, not null.
        ArrayList<String> filePaths = new ArrayList<String>();
        try {
            while (cursor.moveToNext()) {
                filePaths.add(cursor.getString(0));
            }
        } finally {
            // Closed in finally so a failure while reading does not leave the cursor open.
            cursor.close();
        }
        return filePaths;
    }
}
