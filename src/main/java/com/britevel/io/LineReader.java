/*
 * Splits a character stream into lines that keep their terminators, always recognizing \n, \r,
 * \r\n, NEL, U+2028 and U+2029 plus one optional custom separator. The InputStream constructors
 * decode through a buffered reader wrapped for one-character pushback, which the \r\n check needs.
 * readLine reuses one StringBuffer, readAllLines gives each line its own, and trimLine removes the
 * terminator afterwards.
 */
package com.britevel.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class LineReader {
	public static final String[] LINE_SEPARATORS = {
			"\n", // Unix
			"\r", // (old) Mac OS
			"\r\n", // Windows
			"\u0085", // NEL
			"\u2028", // Line separator
			"\u2029", // Paragraph separator
	};

	protected CharSequence lineSeparator;
	protected PushbackReader in;

	/**
	 * Creates a new instance of LineReader
	 */
	public LineReader(final PushbackReader in) {
		this(System.getProperty("line.separator"), in);
	}

	/**
	 * A separator equal to a standard one is dropped to null, since readLine catches those itself.
	 */
	public LineReader(CharSequence lineSeparator, final PushbackReader in) {
		this.in = in;
		this.lineSeparator = lineSeparator;
		if (lineSeparator != null) {
			for (int i = 0; i < LINE_SEPARATORS.length; i++) {
				if (equals(LINE_SEPARATORS[i], lineSeparator)) {
					this.lineSeparator = null;
					break;
				}
			}
		}
	}

	public LineReader(final InputStream in) {
		// Decodes with the platform default charset.
		this(new PushbackReader(new BufferedReader(new InputStreamReader(in))));
	}

	/**
	 * An unknown encoding name throws here, before any reading.
	 */
	public LineReader(final String encoding, final InputStream in) throws UnsupportedEncodingException {
		this(new PushbackReader(new BufferedReader(new InputStreamReader(in, encoding))));
	}

	protected StringBuffer line = null;
	protected boolean eof = false;

	public static final int EOF = -1;

	public CharSequence readLine() throws IOException {
		if (line == null) {
			line = new StringBuffer();
		} else {
			line.setLength(0);
		}
		// Returns the shared buffer, which the next call clears and refills.
		return readLine(line) < 0 ? null : line;
	}

	/**
	 * Appends without clearing and returns the number of chars added, or EOF when none were read.
	 */
	public int readLine(StringBuffer line) throws IOException {
		int c, count = 0;
		if (eof) {
			eof = false;
		} else {
			while ((c = in.read()) >= 0) {
				line.append((char) c);
				count++;
				switch (c) {
					case '\n':
					case (char) 0x85: // NEL
					case (char) 0x2028: // line separator
					case (char) 0x2029: // paragraph separator
						break;
					case '\r':
						// check for \r\n
						if ((c = in.read()) >= 0) {
							if (c == '\n') {
								line.append((char) c);
								count++;
							} else {
								// A char after \r that is not \n starts the next line, so it goes
								// back to the reader.
								in.unread(c);
							}
						}
						break;
					default:
						// Only chars outside the built-in terminators reach this check, so a
						// custom separator is detected only when its last char is an ordinary one.
						if (endsWith(line, lineSeparator)) {
							break;
						} else {
							continue;
						}
				}
				break;
			}
			// The final unterminated line was returned. The next call then returns EOF once without
			// reading.
			if (c < 0 && count > 0) {
				eof = true;
			}
		}
		return count > 0 ? count : EOF;
	}

	public List readAllLines() throws IOException {
		List result = new ArrayList();
		if (line == null) {
			line = new StringBuffer();
		} else {
			line.setLength(0);
		}
		// Each stored line keeps its own buffer, because a new one replaces it before the next
		// read.
		while (readLine(line) >= 0) {
			result.add(line);
			line = new StringBuffer();
		}
		return result;
	}

	public boolean ready() throws IOException {
		return in.ready();
	}

	public void close() throws IOException {
		in.close();
	}

	public CharSequence trimLine(CharSequence from) {
		return trimLine(from, lineSeparator);
	}

	public static CharSequence trimLine(CharSequence from, CharSequence lineSeparator) {
		if (from == null) {
			return null;
		}
		int length = from.length();
		// A custom suffix is removed first; otherwise one trailing terminator goes, with \r\n
		// counting as one. So "ab\r\n" goes from 4 to 2, while "ab\n\n" loses only one char.
		if (endsWith(from, lineSeparator)) {
			length -= lineSeparator.length();
		} else if (length > 0) {
			switch (from.charAt(length - 1)) {
				case '\n':
					length--;
					if (length > 0 && from.charAt(length - 1) == '\r') {
						length--;
					}
					break;
				case '\r':
				case (char) 0x85: // NEL
				case (char) 0x2028: // line separator
				case (char) 0x2029: // paragraph separator
					length--;
					break;
			}
		}
		return from.length() == length ? from
				: from.subSequence(0, length);
	}

	public static boolean endsWith(CharSequence s, CharSequence e) {
		if (s == null || e == null || s.length() < e.length()) {
			return false;
		}

		final int sBase = s.length() - e.length();
		for (int i = e.length() - 1; i >= 0; i--) {
			if (e.charAt(i) != s.charAt(sBase + i)) {
				return false;
			}
		}
		return true;
	}

	public static boolean equals(CharSequence x, CharSequence y) {
		if (x == null) {
			return y == null;
		}

		if (x.length() != y.length()) {
			return false;
		}

		for (int i = x.length() - 1; i >= 0; i--) {
			if (x.charAt(i) != y.charAt(i)) {
				return false;
			}
		}
		return true;
	}

	public static String toString(CharSequence from) {
		return from == null ? null : from.toString();
	}
}
