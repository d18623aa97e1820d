/*
 * Checks both copiers two ways: readAll, which gathers a whole stream, and a copier run as a
 * Runnable on its own thread, which is joined before the copy is compared.
 */
package com.britevel.io;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;

public class CopierTest {
	@Test
	public void copiesBytes() throws Exception {
		byte[] data = new byte[10000];
		for (int i = 0; i < data.length; i++) {
			// (byte) i wraps every 256, so across 10000 bytes every byte value appears many times.
			data[i] = (byte) i;
		}
		assertTrue(ByteCopier.readAll(new ByteArrayInputStream(data)).equals(data));
		ByteArrayBuffer copy = new ByteArrayBuffer();
		Thread copier = new Thread(new ByteCopier(new ByteArrayInputStream(data), copy));
		copier.start();
		copier.join();
		assertTrue(copy.equals(data));
	}

	@Test
	public void copiesChars() throws Exception {
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < 5000; i++) {
			// Cycles through 'a' to 'z', so the 5000 chars repeat a known pattern.
			text.append((char) ('a' + i % 26));
		}
		assertEquals(text.toString(), CharCopier.readAll(new StringReader(text.toString())).toString());
		StringWriter copy = new StringWriter();
		Thread copier = new Thread(new CharCopier(new StringReader(text.toString()), copy));
		copier.start();
		copier.join();
		assertEquals(text.toString(), copy.toString());
	}
}
