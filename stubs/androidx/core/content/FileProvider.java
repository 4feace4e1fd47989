/*
 * Stand-in for AndroidX FileProvider: hands out content URIs for files and serves them to the
 * apps they are granted to.
 */
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Serves files through content URIs, but unlike AndroidX FileProvider, which maps files through
 * the paths declared in its meta-data and refuses others, this stub puts any file's absolute path
 * in the URI and ignores the context.
 */
public class FileProvider extends ContentProvider
{
	/**
	 * Turns files into content URIs of one authority; the URI path is the file's absolute path.
	 */
	public static final class PathStrategy
	{
		private final String authority;

		PathStrategy(String authority)
		{
			this.authority = authority;
		}

		public Uri b(File file)
		{
			return new Uri.Builder().scheme("content").authority(authority)
				.path(file.getAbsolutePath()).build();
		}
	}

	public static PathStrategy a(Context context, String authority)
	{
		return new PathStrategy(authority);
	}

	private static File fileOf(Uri uri)
	{
		return new File(uri.getPath());
	}

	@Override
	public boolean onCreate()
	{
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
	{
		return ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		File file = fileOf(uri);
		MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
		cursor.addRow(new Object[]{file.getName(), file.length()});
		return cursor;
	}

	@Override
	public String getType(Uri uri)
	{
		String name = fileOf(uri).getName();
		String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
			name.substring(name.lastIndexOf('.') + 1).toLowerCase());
		return mime != null ? mime : "application/octet-stream";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		throw new UnsupportedOperationException("No external inserts");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return fileOf(uri).delete() ? 1 : 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		throw new UnsupportedOperationException("No external updates");
	}
}
