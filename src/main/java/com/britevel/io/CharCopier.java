/*
 * Copies characters from a Reader to a Writer or StringBuffer in 2048-char chunks, either
 * directly, into a new StringBuffer through readAll, or as a Runnable on its own thread.
 */
package com.britevel.io;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

public class CharCopier implements Runnable {
	public static void copyAll(Reader in, Writer out) throws IOException {
		final char[] buf = new char[2048];
		int count;
		// Stops at end of stream or on a zero-char read, and neither side is closed or flushed.
		while (0 < (count = in.read(buf, 0, buf.length))) {
			out.write(buf, 0, count);
		}
	}

	public static void copyAll(Reader in, StringBuffer out) throws IOException {
		final char[] buf = new char[2048];
		int count;
		while (0 < (count = in.read(buf, 0, buf.length))) {
			out.append(buf, 0, count);
		}
	}

	public static StringBuffer readAll(Reader in) throws IOException {
		StringBuffer buffer = new StringBuffer();
		CharCopier.copyAll(in, buffer);
		return buffer;
	}

	protected Reader in;
	protected Writer out;

	/** Creates a new instance of CharCopier */
	public CharCopier(final Reader in, final Writer out) {
		this.in = in;
		this.out = out;
	}

	/**
	 * An IOException ends the copy silently.
	 */
	public void run() {
		try {
			CharCopier.copyAll(in, out);
		} catch (IOException ignored) {
		}
	}
}
