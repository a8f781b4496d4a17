/*
 * Stands in for com.quickblox.core.io.IOUtils of the QuickBlox Android SDK (not served): the stream
 * copy that chat/ChatImageDownloadTask's unused save method calls.
 */
package com.quickblox.core.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtils {

	/** Copies everything from in to out and answers the number of bytes copied. */
	public static int copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int total = 0;
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
			total += n;
		}
		return total;
	}
}
