package com.britevel.io;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.PushbackReader;
import java.io.StringReader;
import java.util.List;

import org.junit.Test;

public class LineReaderTest {
	@Test
	public void splitsAnEncodedStreamAlsoOnUnicodeLineEnds() throws Exception {
		String text = "a\u0085b\u2028c\u2029d\r\ne\rf";
		List all = new LineReader("UTF-16BE", new ByteArrayInputStream(text.getBytes("UTF-16BE"))).readAllLines();
		String[] expected = {"a\u0085", "b\u2028", "c\u2029", "d\r\n", "e\r", "f"};
		assertEquals(expected.length, all.size());
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], LineReader.toString((CharSequence) all.get(i)));
			// Each expected line is one letter plus its end, so trimming with a null separator
			// must leave just that letter.
			assertEquals(expected[i].substring(0, 1), LineReader.trimLine((CharSequence) all.get(i), null).toString());
		}
	}

	@Test
	public void customSeparatorEndsAndTrimsLines() throws Exception {
		LineReader in = new LineReader("::", new PushbackReader(new StringReader("a:b::c\u2028")));
		CharSequence line = in.readLine();
		assertEquals("a:b::", line.toString());
		assertEquals("a:b", in.trimLine(line).toString());
		assertEquals("c\u2028", in.readLine().toString());
		assertNull(in.readLine());
		assertTrue(LineReader.equals("ab", new StringBuffer("ab")));
		assertFalse(LineReader.endsWith("b", "ab"));
	}
}
