package contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the phone's contacts provider (the device's, not rebuilt here) at the
 * com.android.contacts authority. It answers the two queries that picking a contact makes, from
 * the rows it is given: a picked entry's Uri gives _ID and DISPLAY_NAME, and Phone.CONTENT_URI
 * with that id appended gives NUMBER.
 */
public class ContactsStandIn extends ContentProvider {
	final Map<String, String[]> rows = new HashMap<String, String[]>();

	public void add(String id, String name, String number) {
		rows.put(id, new String[] { name, number });
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String id = uri.getLastPathSegment();
		String[] row = rows.get(id);
		if (uri.toString().startsWith(Phone.CONTENT_URI.toString())) {
			MatrixCursor numbers = new MatrixCursor(new String[] { Phone.NUMBER });
			if (row != null) numbers.addRow(new Object[] { row[1] });
			return numbers;
		}
		MatrixCursor entries = new MatrixCursor(new String[] { Contacts._ID, Contacts.DISPLAY_NAME });
		if (row != null) entries.addRow(new Object[] { id, row[0] });
		return entries;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		// Gives no MIME type for any Uri, unlike the device's contacts provider, which types its
		// Uris.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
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
