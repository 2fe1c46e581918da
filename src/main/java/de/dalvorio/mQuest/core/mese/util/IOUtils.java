/*
 * Stream helpers: closing that ignores null and IOException, skipping bytes by reading them into a
 * scratch buffer, and copying a whole input stream to an output stream in 4 KB chunks. None of the
 * skip or copy methods closes its streams.
 */
package de.dalvorio.mQuest.core.mese.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtils {
    private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;	

	public static void closeQuietly(InputStream input) {
		if (input == null)
			return;
		try {
			input.close();
		} catch (IOException ignore) {
		}
	}
	
	public static void closeQuietly(OutputStream output) {
		if (output == null)
			return;
		try {
			output.close();
		} catch (IOException ignore) {
		}
	}
	
	public static void skipBytes(InputStream is, int datasize) throws IOException {
		 byte[] buffer = new byte [1024];
		 int byteRead = 1;
		 // Each pass reads at most 1024 bytes. The loop ends once datasize reaches zero or a read
		 // returns 0 or -1, so a short stream just stops early.
		 while (datasize > 0 && byteRead > 0) {
			 byteRead = is.read(buffer, 0, datasize > buffer.length ? buffer.length : datasize);
			 datasize -= byteRead;
		 }
	}

    public static int copy(InputStream input, OutputStream output) throws IOException {
        long count = copyLarge(input, output);
        // A count above Integer.MAX_VALUE is reported as -1 even though every byte was copied;
        // copyLarge gives the exact count.
        if (count > Integer.MAX_VALUE) {
            return -1;
        }
        return (int)count;
    }

	public static long copyLarge(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
		long count = 0;
	    for (; true;) {
		     int n = input.read(buffer);
		     if (-1 == n) {
		       break;
		     }
		     output.write(buffer, 0, n);
		     count += n;
		}
    	return count;
	}

}
