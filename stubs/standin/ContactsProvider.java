/*
 * Stand-in for Android's contacts provider (the device's, which Robolectric lacks), to register for
 * ContactsContract.AUTHORITY: raw contacts are answered by their CONTACT_ID, and inserted rows are
 * kept.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

public class ContactsProvider extends ContentProvider {

	/** Raw contacts as { _ID, CONTACT_ID }; a test adds them. */
	public final List<long[]> rawContacts = new ArrayList<long[]>();

	/** The rows inserted, in order. */
	public final List<ContentValues> insertedRows = new ArrayList<ContentValues>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Ignores uri, projection and selection, and returns the _ID of each raw contact whose
		// CONTACT_ID equals selectionArgs[0].
		MatrixCursor cursor = new MatrixCursor(new String[] { ContactsContract.RawContacts._ID });
		for (long[] rawContact : rawContacts) {
			if (String.valueOf(rawContact[1]).equals(selectionArgs[0])) {
				cursor.addRow(new Object[] { rawContact[0] });
			}
		}
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		insertedRows.add(values);
		// Accepts any URI; the returned id is the 1-based count of inserted rows.
		return ContentUris.withAppendedId(uri, insertedRows.size());
	}

	@Override
	public String getType(Uri uri) {
		return null;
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
