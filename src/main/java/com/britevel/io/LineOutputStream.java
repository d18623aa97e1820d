package com.britevel.io;

import java.io.BufferedOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Rewrites each \n that does not complete line_separator into line_separator, and passes all other
 * bytes through.
 */
public class LineOutputStream extends FilterOutputStream {
	/** Creates a new instance of LineOutputStream */
	public LineOutputStream(final byte[] line_separator, final OutputStream out) {
		super(out);
		this.line_separator = line_separator;
	}

	private byte[] line_separator = null;
	private int matched = 0;

	public void write(int b) throws IOException {
		// After a full match, the next byte starts a fresh match.
		if (matched >= line_separator.length) {
			matched = 0;
		}
		if (b == line_separator[matched]) {
			matched++;
		} else {
			// A mismatch may still start the separator, as the second \r of "\r\r\n" does.
			matched = b == line_separator[0] ? 1 : 0;
		}
		// With "\r\n", an input "\r\n" passes unchanged, while a bare "\n" becomes "\r\n". matched
		// is set to the full length so the next byte restarts.
		if (b == '\n' && matched != line_separator.length) {
			out.write(line_separator);
			matched = line_separator.length;
		} else {
			out.write(b);
		}
	}

	/**
	 * @param arg
	 *            the command line arguments
	 */
	public static void main(String[] arg) throws IOException {
		// The optional first argument is the charset used to encode the platform separator for
		// stdin to stdout.
		final String charset = arg.length > 0 ? arg[0] : "UTF-8";
		final String line_separator = System.getProperty("line.separator");
		OutputStream out = new LineOutputStream(line_separator.getBytes(charset), new BufferedOutputStream(System.out));
		ByteCopier.copyAll(System.in, out);
		out.close();
	}
}
