/*
 * Copies an input stream to an output stream in 4096-byte chunks, either directly, into a new
 * ByteArrayBuffer, or on whatever thread runs an instance.
 */
package com.britevel.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ByteCopier implements Runnable {
	public static void copyAll(InputStream in, OutputStream out) throws IOException {
		final byte[] buf = new byte[4096];
		int count;
		// Stops at end of stream or on a zero-byte read, and neither stream is closed or flushed.
		while (0 < (count = in.read(buf, 0, buf.length))) {
			out.write(buf, 0, count);
		}
	}

	public static ByteArrayBuffer readAll(InputStream in) throws IOException {
		ByteArrayBuffer buffer = new ByteArrayBuffer();
		ByteCopier.copyAll(in, buffer);
		return buffer;
	}

	protected InputStream in;
	protected OutputStream out;

	/** Creates a new instance of ByteCopier */
	public ByteCopier(final InputStream in, final OutputStream out) {
		this.in = in;
		this.out = out;
	}

	/**
	 * An IOException ends the copy silently.
	 */
	public void run() {
		try {
			ByteCopier.copyAll(in, out);
		} catch (IOException ignored) {
		}
	}
}
