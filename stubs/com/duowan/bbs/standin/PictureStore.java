/*
 * Stand-in for the device's picture store (the "media" content provider behind MediaStore.Images),
 * which nothing answers on this host: it lists the picture files of one folder, newest first, with
 * the columns _data (the file's path) and date_added (seconds). Tests and the start register it with
 * Robolectric.setupContentProvider(PictureStore.class, "media") and point it at a folder.
 */
package com.duowan.bbs.standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class PictureStore extends ContentProvider {

    /** the folder whose pictures the store holds */
    public File folder;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : new String[] {"_data", "date_added"};
        MatrixCursor cursor = new MatrixCursor(columns);
        List<File> pictures = new ArrayList<>();
        File[] files = folder != null ? folder.listFiles() : null;
        for (File file : files != null ? files : new File[0]) {
            if (file.isFile() && file.getName().toLowerCase().matches(".*\\.(jpe?g|png|gif|webp)")) {
                pictures.add(file);
            }
        }
        pictures.sort(Comparator.comparingLong(File::lastModified).reversed());
        for (File picture : pictures) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = columns[i].equals("_data") ? picture.getAbsolutePath()
                        : columns[i].equals("date_added") ? picture.lastModified() / 1000 : null;
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/image";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("the picture store is read from its folder");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
