/*
 * Serves files bundled in the app's assets through a read-only content provider. URI paths are
 * resolved against the AssetManager taken in onCreate and opened as asset file descriptors, and
 * query describes them in a one-row cursor. Every URI is reported as image/jpeg, while insert,
 * update, delete and openFile return 0 or null. Open failures become a FileNotFoundException
 * carrying a localized message with the URI.
 */
package rabbit.wallpapers.queruhd;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
	/**
	 * Formats the localized error string from the application instance, inserting the URI.
	 */
	private static String errorMessageFor(final Uri uri) {
		return AndromoApplication.getInstance().getString(R.string.unable_to_open_file, uri);
	}

	/**
	 * Set in onCreate; every open and query reads it.
	 */
	private AssetManager assets;

	@Override
	public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(final Uri uri) {
		// Fixed type for every URI, whatever the asset really holds.
		return "image/jpeg";
	}

	@Override
	public Uri insert(final Uri uri, final ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		assets = getContext().getAssets();
		return true;
	}

	@Override
	public AssetFileDescriptor openAssetFile(final Uri uri, final String mode) throws FileNotFoundException {
		// Drops the leading slash, so a URI path /dir/pic.jpg maps to the asset path dir/pic.jpg.
		final String filePath = uri.getPath().substring(1);
		if (filePath == null) {
			throw new FileNotFoundException(errorMessageFor(uri));
		}
		try {
			return assets.openFd(filePath);
		} catch (final IOException x) {
			throw new FileNotFoundException(errorMessageFor(uri));
		}
	}

	@Override
	public ParcelFileDescriptor openFile(final Uri uri, final String mode) {
		return null;
	}

	@Override
	public AssetFileDescriptor openTypedAssetFile(final Uri uri, final String mimeTypeFilter, final Bundle opts) throws FileNotFoundException {
		final String filePath = uri.getPath().substring(1);
		if (filePath == null) {
			throw new FileNotFoundException(errorMessageFor(uri));
		}
		try {
			return assets.openFd(filePath);
		} catch (final IOException x) {
			throw new FileNotFoundException(errorMessageFor(uri));
		}
	}

	@Override
	public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
		final String filePath = uri.getPath().substring(1);
		// Stays 0 when the asset cannot be opened, and the cursor then leaves out the _size
		// column.
		long size = 0;
		if (filePath != null) {
			AssetFileDescriptor afd = null;
			try {
				afd = assets.openFd(filePath);
				if (afd != null) {
					size = afd.getLength();
				}
			} catch (final IOException x) {
			}
			// The descriptor is needed only for its length, so it is closed at once, and close
			// failures are ignored.
			try {
				if (afd != null) {
					afd.close();
				}
			} catch (final IOException y) {
			}
		}
		// Both the display name and _data hold the URI's last path segment.
		final MatrixCursor cursor = new MatrixCursor(size == 0 ? new String[]{"_display_name", "mime_type", "_data"} : new String[]{"_display_name", "_size", "mime_type", "_data"});
		cursor.addRow(size == 0 ? new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()} : new Object[]{uri.getLastPathSegment(), size, "image/jpeg", uri.getLastPathSegment()});
		return cursor;
	}

	@Override
	public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
		return 0;
	}
}
