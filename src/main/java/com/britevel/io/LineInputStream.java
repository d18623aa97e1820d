/*
 * Splits a pushback byte stream into lines that keep their terminators, always recognizing \n, \r
 * and \r\n plus one optional custom separator. readLine fills a reused buffer, readAllLines gives
 * each line its own buffer, and trimLine strips the terminator afterwards. An end-of-file flag
 * makes the call after a final unterminated line report EOF once.
 */
package com.britevel.io;

import com.britevel.lang.ByteArraySequence;
import com.britevel.lang.ByteSequence;

import java.io.IOException;
import java.io.PushbackInputStream;
import java.util.ArrayList;
import java.util.List;

public class LineInputStream {
	public static final ByteSequence[] LINE_SEPARATORS = {
			new ByteArraySequence(new byte[]{'\n'}), // Unix
			new ByteArraySequence(new byte[]{'\r'}), // (old) Mac OS
			new ByteArraySequence(new byte[]{'\r', '\n'}), // Windows
	};

	protected ByteSequence lineSeparator;
	protected PushbackInputStream in;

	public LineInputStream(final PushbackInputStream in) {
		this(new ByteArraySequence(System.getProperty("line.separator").getBytes()), in);
	}

	/**
	 * A separator equal to a standard one is dropped to null, because readLine already detects
	 * those; only a custom one is checked with endsWith, after each ordinary byte.
	 */
	public LineInputStream(ByteSequence lineSeparator, final PushbackInputStream in) {
		this.in = in;
		this.lineSeparator = lineSeparator;
		if (lineSeparator != null) {
			for (int i = 0; i < LINE_SEPARATORS.length; i++) {
				if (LINE_SEPARATORS[i].equals(lineSeparator)) {
					this.lineSeparator = null;
					break;
				}
			}
		}
	}

	protected ByteArrayBuffer line = null;
	protected boolean eof = false;

	public static final int EOF = -1;

	public ByteSequence readLine() throws IOException {
		if (line == null) {
			line = new ByteArrayBuffer();
		} else {
			line.setLength(0);
		}
		// The same buffer is returned every time, so the next call overwrites the previous line.
		return readLine(line) < 0 ? null : line;
	}

	/**
	 * Appends to line without clearing it and returns the number of bytes added, or EOF.
	 */
	public int readLine(ByteArrayBuffer line) throws IOException {
		int c, count = 0;
		if (eof) {
			eof = false;
		} else {
			while ((c = in.read()) >= 0) {
				line.append((byte) c);
				count++;
				switch (c) {
					case '\n':
						break;
					case '\r':
						// check for \r\n
						if ((c = in.read()) >= 0) {
							if (c == '\n') {
								line.append((byte) c);
								count++;
							} else {
								in.unread(c);
							}
						}
						break;
					default:
						if (endsWith(line, lineSeparator)) {
							break;
						} else {
							continue;
						}
				}
				break;
			}
			// The last unterminated line was returned. The next call returns EOF without reading,
			// and after that, reading resumes.
			if (c < 0 && count > 0) {
				eof = true;
			}
		}
		// For input ab\r\ncd the calls return 4, then 2, then EOF.
		return count > 0 ? count : EOF;
	}

	public List readAllLines() throws IOException {
		List result = new ArrayList();
		if (line == null) {
			line = new ByteArrayBuffer();
		} else {
			line.setLength(0);
		}
		// Each stored line owns its buffer, because a new one replaces it before the next read.
		while (readLine(line) >= 0) {
			result.add(line);
			line = new ByteArrayBuffer();
		}
		return result;
	}

	public int available() throws IOException {
		return in.available();
	}

	public void close() throws IOException {
		in.close();
	}

	public ByteSequence trimLine(ByteSequence from) {
		return trimLine(from, lineSeparator);
	}

	public static ByteSequence trimLine(ByteSequence from, ByteSequence lineSeparator) {
		if (from == null) {
			return null;
		}
		int length = from.length();
		// A custom suffix is removed first; otherwise one trailing \r, \n or \r\n goes, so
		// "ab\r\n" shrinks from 4 to 2. The original object comes back when nothing is removed.
		if (endsWith(from, lineSeparator)) {
			length -= lineSeparator.length();
		} else if (length > 0) {
			switch (from.byteAt(length - 1)) {
				case '\r':
					length--;
					break;
				case '\n':
					length--;
					if (length > 0 && from.byteAt(length - 1) == '\r') {
						length--;
					}
					break;
			}
		}
		return from.length() == length ? from
				: from.subSequence(0, length);
	}

	public static boolean endsWith(ByteSequence s, ByteSequence e) {
		// An empty suffix matches any non-null sequence, since the loop never runs.
		if (s == null || e == null || s.length() < e.length()) {
			return false;
		}

		final int sBase = s.length() - e.length();
		for (int i = e.length() - 1; i >= 0; i--) {
			if (e.byteAt(i) != s.byteAt(sBase + i)) {
				return false;
			}
		}
		return true;
	}

	public static boolean equals(ByteSequence x, ByteSequence y) {
		if (x == null) {
			return y == null;
		}

		if (x.length() != y.length()) {
			return false;
		}

		for (int i = x.length() - 1; i >= 0; i--) {
			if (x.byteAt(i) != y.byteAt(i)) {
				return false;
			}
		}
		return true;
	}
}
