/*
 * Tests how LineInputStream splits bytes into lines that keep their end bytes, with a custom
 * separator or with the default one-argument constructor. The tests also cover static helpers that
 * trim a line's end and compare byte sequences by content.
 */
package com.britevel.io;

import static org.junit.Assert.*;

import com.britevel.lang.ByteArraySequence;
import com.britevel.lang.ByteSequence;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.List;

import org.junit.Test;

public class LineInputStreamTest {
	private static LineInputStream lines(String separator, String text) throws Exception {
		return new LineInputStream(bytes(separator), new PushbackInputStream(new ByteArrayInputStream(text.getBytes("UTF-8"))));
	}

	private static ByteSequence bytes(String s) throws Exception {
		return new ByteArraySequence(s.getBytes("UTF-8"));
	}

	@Test
	public void splitsOnEachLineEnd() throws Exception {
		List all = lines("\r\n", "a\nb\r\nc\rd\u00c5\n\ne").readAllLines();
		String[] expected = {"a\n", "b\r\n", "c\r", "d\u00c5\n", "\n", "e"};
		assertEquals(expected.length, all.size());
		for (int i = 0; i < expected.length; i++) {
			assertEquals(bytes(expected[i]), all.get(i));
		}
	}

	@Test
	public void lastUnterminatedLineIsFollowedByOneEnd() throws Exception {
		// '|' stands for an end of input after which the stream goes on, as a terminal's does.
		final String text = "a\rb|c";
		// This stream returns -1 at each '|' but goes on with the text after it, so one end of
		// input is not the last.
		LineInputStream in = new LineInputStream(new PushbackInputStream(new InputStream() {
			private int next = 0;
			public int read() {
				if (next >= text.length()) {
					return -1;
				}
				char c = text.charAt(next++);
				return c == '|' ? -1 : c;
			}
		}));
		assertEquals(bytes("a\r"), in.readLine());
		assertEquals(bytes("b"), in.readLine());
		// After the unterminated "b", readLine returns null once and then resumes with "c".
		assertNull(in.readLine());
		assertEquals(bytes("c"), in.readLine());
		assertNull(in.readLine());
	}

	@Test
	public void customSeparatorEndsAndTrimsLines() throws Exception {
		// With "||" as separator a single '|' does not end a line but "||" does, and '\n' still
		// ends one.
		LineInputStream in = lines("||", "a|b||c\nd");
		ByteSequence line = in.readLine();
		assertEquals(bytes("a|b||"), line);
		// trimLine on the instance removes its own separator "||".
		assertEquals(bytes("a|b"), in.trimLine(line));
		assertEquals(bytes("c\n"), in.readLine());
		// With a null separator, trimLine drops a trailing \r\n or one \n: "c\n\n" loses only the
		// last \n.
		assertEquals(bytes("c"), LineInputStream.trimLine(bytes("c\r\n"), null));
		assertEquals(bytes("c\n"), LineInputStream.trimLine(bytes("c\n\n"), null));
		assertTrue(LineInputStream.endsWith(bytes("abc"), bytes("bc")));
		assertFalse(LineInputStream.endsWith(bytes("c"), bytes("bc")));
		assertTrue(LineInputStream.equals(bytes("ab"), new ByteArrayBuffer().append("ab".getBytes("UTF-8"))));
		assertFalse(LineInputStream.equals(bytes("ab"), bytes("ac")));
	}
}
