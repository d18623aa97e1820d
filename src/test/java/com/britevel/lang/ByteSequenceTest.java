package com.britevel.lang;

import static org.junit.Assert.*;

import com.britevel.io.ByteArrayBuffer;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class ByteSequenceTest {
	@Test
	public void wrapsCopiesSlicesAndDecodes() throws Exception {
		byte[] data = "hello world".getBytes("US-ASCII");
		ByteSequence wrapped = new ByteArraySequence(data);
		ByteSequence copied = ByteArraySequence.copy(data);
		ByteSequence world = wrapped.subSequence(6, 11);
		assertSame(wrapped, wrapped.subSequence(0, 11));
		assertEquals("world", world.toString("US-ASCII"));
		assertEquals("rl", world.subSequence(2, 4).toString("US-ASCII"));
		assertEquals("orl", ByteArraySequence.copy(world, 1, 4).toString("US-ASCII"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		world.writeTo(out);
		assertEquals("world", out.toString("US-ASCII"));
		byte[] into = new byte[3];
		world.copy(1, 4, into);
		assertEquals("orl", new String(into, "US-ASCII"));
		data[6] = 'W';
		assertEquals("World", world.toString("US-ASCII"));
		assertEquals("hello world", copied.toString("US-ASCII"));
	}

	@Test
	public void comparesAndHashesByContentAcrossKinds() throws Exception {
		ByteSequence array = new ByteArraySequence(new byte[] {1, -2, 3});
		ByteSequence sub = new ByteArraySequence(new byte[] {9, 1, -2, 3, 9}).subSequence(1, 4);
		ByteArrayBuffer buffer = new ByteArrayBuffer().append(new byte[] {1, -2, 3});
		assertEquals(array, sub);
		assertEquals(sub, buffer);
		assertEquals(buffer, array);
		assertTrue(sub.equals(new byte[] {1, -2, 3}));
		assertEquals(array.hashCode(), sub.hashCode());
		assertEquals(array.hashCode(), buffer.hashCode());
		assertFalse(array.equals(new ByteArraySequence(new byte[] {1, -2, 4})));
		assertFalse(sub.equals(new byte[] {1, 2, 3}));
		assertFalse(array.equals(new byte[] {1, -2}));
		assertFalse(array.equals("\u0001"));
		assertEquals(new ByteArraySequence(new byte[0]), new ByteArrayBuffer());
	}

	@Test
	public void badRangesThrow() {
		ByteSequence sub = new ByteArraySequence(new byte[10]).subSequence(2, 4);
		assertBadRange(sub, 2, 3);
		assertBadRange(sub, -1, 1);
		assertBadRange(sub, 0, 5);
		assertBadRange(new ByteArraySequence(new byte[3]), 4, 4);
		try {
			sub.byteAt(2);
			fail("byteAt past the end");
		} catch(IndexOutOfBoundsException expected) {
		}
	}

	private static void assertBadRange(ByteSequence sequence, int start, int end) {
		try {
			sequence.subSequence(start, end);
			fail("subSequence(" + start + ", " + end + ")");
		} catch(IndexOutOfBoundsException expected) {
		}
		try {
			sequence.toByteArray(start, end);
			fail("toByteArray(" + start + ", " + end + ")");
		} catch(IndexOutOfBoundsException expected) {
		}
	}
}
