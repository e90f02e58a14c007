// Stand-in for the phone's contacts (a device, which TxlActivity reads): a ContentProvider serving
// ContactsContract phone rows (display name, number) that a test or the start inserts. Register it with
// Robolectric.setupContentProvider(PhoneContactsProvider.class, ContactsContract.AUTHORITY).
package com.ixvoro.lyy_dnh.stub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.List;

public class PhoneContactsProvider extends ContentProvider {
    private final List<ContentValues> rows = new ArrayList<ContentValues>();

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Every row, with the asked columns (default: display name and number); selection and order are not applied. */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : new String[]{Phone.DISPLAY_NAME, Phone.NUMBER};
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues row : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    /** Keeps one phone row (Phone.DISPLAY_NAME, Phone.NUMBER). */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        rows.add(new ContentValues(values));
        return ContentUris.withAppendedId(uri, rows.size());
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        int n = rows.size();
        rows.clear();
        return n;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return Phone.CONTENT_ITEM_TYPE;
    }
}
