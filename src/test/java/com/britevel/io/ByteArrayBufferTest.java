/*
 * Exercises ByteArrayBuffer both as an appender and as an OutputStream, then changes its length
 * with setLength.
 */
package com.britevel.io;

import static org.junit.Assert.*;

import com.britevel.lang.ByteArraySequence;

import org.junit.Test;

public class ByteArrayBufferTest {
	@Test
	public void appendsWritesAndResizes() throws Exception {
		ByteArrayBuffer buffer = new ByteArrayBuffer();
		buffer.append((byte) 'a').append("xbcx".getBytes("US-ASCII"), 1, 3).append("d".getBytes("US-ASCII"));
		buffer.write('e');
		buffer.write("xxfg".getBytes("US-ASCII"), 2, 2);
		assertEquals("abcdefg", buffer.toString("US-ASCII"));
		assertEquals("cde", buffer.subSequence(2, 5).toString("US-ASCII"));
		// setLength(2) truncates to "ab" and setLength(4, '-') pads to "ab--". Growing to 200
		// fills with 'z', and a negative length leaves the buffer empty.
		buffer.setLength(2);
		buffer.setLength(4, (byte) '-');
		assertEquals("ab--", buffer.toString());
		buffer.setLength(200, (byte) 'z');
		assertEquals(200, buffer.length());
		assertEquals('z', buffer.byteAt(199));
		assertEquals(new ByteArraySequence("ab--".getBytes("US-ASCII")), buffer.subSequence(0, 4));
		buffer.setLength(-1);
		assertEquals("", buffer.toString());
	}
}
