/*
 * Load copies a named private file into memory in 4096-byte chunks. Save writes one with
 * MODE_PRIVATE, replacing any earlier content.
 */
package ravi.scan.quick.sdk;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import android.content.Context;

/**
 * Reads and writes the app's private files.
 */
class CFile
{
	/**
	 * @return the file's content, or null where there is no such file
	 */
	static byte [] Load ( Context context, String name )
	{
		try
		{
			InputStream in = context.openFileInput ( name );
			ByteArrayOutputStream out = new ByteArrayOutputStream ();
			byte [] buffer = new byte [4096];
			int n;
			while ( ( n = in.read ( buffer ) ) > 0 )
				out.write ( buffer, 0, n );
			in.close ();
			return out.toByteArray ();
		}
		catch ( Throwable e )
		{
			// Any failure, not only a missing file, yields null, while an empty file yields an
			// empty array.
			return null;
		}
	}

	static void Save ( Context context, String name, byte [] content )
	{
		try
		{
			OutputStream out = context.openFileOutput ( name, Context.MODE_PRIVATE );
			out.write ( content );
			out.close ();
		}
		catch ( Throwable e ) { }
	}
}
