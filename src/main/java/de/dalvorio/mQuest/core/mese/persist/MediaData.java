package de.dalvorio.mQuest.core.mese.persist;

import de.dalvorio.mQuest.base.businesslogic.IProgressCallbackClient;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Holds audio or video data.
 */
public class MediaData {

	/**
	 * The file name of the audio or video, can be empty string if not set.
	 */
	public String fileName = "";

	/**
	 * Reads media data from a stream. If failures occurs the method will throw
	 * an exception. The out-stream is filled with as many bytes as the length
	 * read from the start of the in-stream announces.
	 * 
	 * @param input
	 *            The stream that contains the media data.
	 * @param fos
	 *            The stream to write to.
	 * 
	 * @throws OutOfMemoryError
	 *             if the system run out of memory.
	 * @throws IOException
	 *             if an error occurs.
	 * @throws IllegalArgumentException
	 *             If the in-stream is null.
	 * @throws IllegalStateException
	 *             If the in-stream ends too early.
	 */
	public void internalizeObject(DataInputStream input, OutputStream fos) throws IOException {

		// Expects an int length followed by that many bytes. externalizeObject writes the file
		// name before the length, so the caller must have read the name already.
		if (input == null)
			throw new IllegalArgumentException("in stream cannot be null");

		try {
			// read the length of data
			int length = input.readInt();

			// calculate for chunks to write
			int chunkCount = length / 1024 / 10;
			// Buffer sizing example: length 5,000,000 gives 5,000,000/1024/10 = 488 chunks, a 488
			// KB buffer. Under 10240 bytes gives 1 KB. The cap is 10240 KB.
			if (chunkCount < 1)
				chunkCount = 1;
			else if (chunkCount * 1024 > 10240 * 1024)
				chunkCount = 10240;

			// create the buffer
			byte[] buf = new byte[chunkCount * 1024];

			// parse the data in chunks
			int totalReadCount = 0;
			// The first read is limited to length, so length 0 reads nothing and the loop never
			// runs.
			int currentReadCount = buf.length;
			if (currentReadCount > length)
				currentReadCount = length;

			// prime this
			input.readFully(buf, 0, currentReadCount);

			// Each pass writes the current chunk and then prefetches the next one. After the last
			// chunk the next count is 0, and readFully of 0 bytes returns at once.
			while (totalReadCount < length) {
				// write to file
				fos.write(buf, 0, currentReadCount);
				// store read count
				totalReadCount += currentReadCount;
				// calculate next read count
				int nextReadCount = length - totalReadCount;
				if (currentReadCount > nextReadCount)
					currentReadCount = nextReadCount;
				// refresh for next iteration
				input.readFully(buf, 0, currentReadCount);
			}
		} catch (EOFException e) {
			throw new IllegalStateException("corrupt stream content");
		}
	}

	/**
	 * Writes media data to a stream. If failures occurs the method will throw
	 * an exception.
	 * 
	 * @param output
	 *            The stream to write to.
	 * @param fos
	 *            The stream of the filedata to read from.
	 * @param fileLength
	 *            The byte length of the data to write.
	 * @param progressUi
	 *            Receives the progress in its wait label, may be null.
	 * 
	 * @throws IllegalArgumentException
	 *             If the stream is null.
	 * @throws IOException
	 *             if an io error occurs
	 */
	public void externalizeObject(DataOutputStream output, InputStream fos, int fileLength,
			IProgressCallbackClient progressUi) throws IOException {

		if (output == null)
			throw new IllegalArgumentException("out stream cannot be null");

		// writeUTF cannot take null, so a missing name is written as "".
		if (fileName == null) {
			fileName = "";
		}

		// write the file name
		output.writeUTF(fileName);

		// write the length of data
		output.writeInt(fileLength);

		// calculate for chunks to read
		int chunkCount = fileLength / 1024 / 10;
		// The buffer here is capped at 1024 KB, smaller than the reader's cap. The two sizes need
		// not match because the framing is only the length header.
		if (chunkCount < 1)
			chunkCount = 1;
		else if (chunkCount * 1024 > 1024 * 1024)
			chunkCount = (1024);

		// create the buffer
		byte[] buf = new byte[chunkCount * 1024];

		// parse the data in chunks
		long totalReadCount = 0;
		int currentReadCount;

		// The original label is kept so each update replaces the percentage line rather than
		// appending to it.
		String currentLabel = null;
		if (progressUi != null) {
			currentLabel = progressUi.getWaitLabel();
		}

		// report initial progress
		if (progressUi != null) {
			progressUi.setWaitLabel(currentLabel + "\n" + (int) (0) + "%");
		}
		// Copies until fos ends, not until fileLength. The length header written above must equal
		// the stream's real size, or the reader's framing breaks.
		while ((currentReadCount = fos.read(buf)) > 0) {
			// write to stream
			output.write(buf, 0, currentReadCount);
			// store read count
			totalReadCount += currentReadCount;

			// report progress
			if (progressUi != null) {
				// Example: fileLength 2000 after 500 bytes shows 25%.
				progressUi.setWaitLabel(currentLabel + "\n" + (int) ((100.0 / fileLength) * totalReadCount) + "%");
			}
		}
	}

}
