/*
 * LineOutputStream rewrites line ends in the bytes written through it to a given separator; the
 * tests check the cases directly and as a program that filters standard input in a child JVM.
 */
package com.britevel.io;

import static org.junit.Assert.*;

import com.britevel.cli.JavaCommandLine;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import org.junit.Test;

public class LineOutputStreamTest {
	private static String filter(String separator, String text) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		OutputStream lines = new LineOutputStream(separator.getBytes("US-ASCII"), out);
		lines.write(text.getBytes("US-ASCII"));
		lines.flush();
		return out.toString("US-ASCII");
	}

	@Test
	public void rewritesBareNewlinesOnly() throws Exception {
		// With separator \r\n, each bare \n becomes \r\n, while an existing \r\n, even after a
		// lone \r, is kept.
		assertEquals("a\r\nb\r\n\r\r\nc\r\n\r\n", filter("\r\n", "a\nb\r\n\r\r\nc\n\n"));
		assertEquals("a\nb\r\n", filter("\n", "a\nb\r\n"));
		// With \r as separator every \n becomes \r, including the one in \r\n, which becomes \r\r.
		assertEquals("a\rb\r\r", filter("\r", "a\nb\r\n"));
	}

	@Test
	public void programFiltersStandardInput() throws Exception {
		JavaCommandLine command = new JavaCommandLine("com.britevel.io.LineOutputStream ISO-8859-1");
		// The child's line.separator is \r\n, and the output shows the bare \n rewritten to \r\n.
		command.setSystemProperty("line.separator", "\r\n");
		Process process = command.exec();
		ProcessInputStream in = new ProcessInputStream(process, System.err);
		process.getOutputStream().write("a\nb\r\n".getBytes("US-ASCII"));
		// Closing the child's standard input ends its input, so it can finish and exit.
		process.getOutputStream().close();
		assertEquals("a\r\nb\r\n", ByteCopier.readAll(in).toString("ISO-8859-1"));
		assertEquals(0, in.waitFor());
	}
}
