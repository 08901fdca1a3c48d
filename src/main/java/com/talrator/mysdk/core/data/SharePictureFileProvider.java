/*
 * Serves shared files through FileProvider, but rewrites each query result into a MatrixCursor
 * whose columns also include a "_data" column. query takes the cursor from FileProvider, copies
 * every row's values into the new cursor as strings, and closes the original. columnNamesWithData
 * decides whether "_data" has to be appended.
 */
package com.talrator.mysdk.core.data;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import java.util.Arrays;

public class SharePictureFileProvider extends FileProvider {
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
        String[] columns = cursor.getColumnNames();
        String[] columnsWithData = columnNamesWithData(columns);
        // Only the original columns are filled in each row, so an appended "_data" column stays
        // null.
        MatrixCursor workaroundCursor = new MatrixCursor(columnsWithData, cursor.getCount());

        // Resetting to before the first row makes the loop below start at row 0.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            MatrixCursor.RowBuilder row = workaroundCursor.newRow();

            for (int i = 0; i < columns.length; i++) {
                row.add(cursor.getString(i));
            }
        }
        cursor.close();

        return workaroundCursor;
    }

    // Returns the column names with a "_data" column appended if it is not present
    private String[] columnNamesWithData(String[] columns) {
        for (String column : columns) {
            if ("_data".equals(column)) {
                return columns;
            }
        }

        String[] newColumns = Arrays.copyOf(columns,
                columns.length + 1);
        newColumns[columns.length] = "_data";
        return newColumns;
    }
}
