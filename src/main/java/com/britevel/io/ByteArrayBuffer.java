/*
 * A growable byte array that acts both as an OutputStream sink and as a ByteSequence view of the
 * bytes written so far. Every write and append goes through setLength, which grows the backing
 * array, and then the new bytes are copied in after the previous end. Readers look only at the
 * first length bytes, and bounds checks and generic sequence operations are handed to
 * ByteSequenceHelper.
 */
package com.britevel.io;

import com.britevel.lang.ByteSequence;
import com.britevel.lang.ByteSequenceHelper;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class ByteArrayBuffer extends OutputStream implements ByteSequence {

	public ByteArrayBuffer() {
	}

	/**
	 * Uses the given array itself without copying, so all of it counts as content, while null
	 * gives an empty buffer.
	 */
	public ByteArrayBuffer(byte[] buffer) {
		this.buffer = buffer;
		this.length = (buffer == null ? 0 : buffer.length);
	}

	private byte buffer[] = null;
	private int length = 0;

	public int length() {
		return length;
	}

	public byte byteAt(int index) {
		if (index < 0 || index >= length)
			throw new IndexOutOfBoundsException();
		return buffer[index];
	}

	public void copy(final int start, final int end, final byte[] into) {
		ByteSequenceHelper.copy(this, start, end, into);
	}

	public void copy(final int start, final int end, final byte[] into,
			final int intoStart) {
		ByteSequenceHelper.boundsCheck(this, start, end);
		if (length > 0) {
			System.arraycopy(buffer, start, into, intoStart, end - start);
		}
	}

	public byte[] toByteArray() {
		return ByteSequenceHelper.toByteArray(this);
	}

	public byte[] toByteArray(int start, int end) {
		return ByteSequenceHelper.toByteArray(this, start, end);
	}

	private static final String EMPTY_STRING = "";

	public String toString() {
		return length > 0 ? new String(buffer, 0, length) : EMPTY_STRING;
	}

	public String toString(final String encoding)
			throws UnsupportedEncodingException {
		return ByteSequenceHelper.toString(this, encoding);
	}

	public String toString(final int start, final int end, final String encoding)
			throws UnsupportedEncodingException {
		ByteSequenceHelper.boundsCheck(this, start, end);
		return end > start ? new String(buffer, start, end - start, encoding)
				: EMPTY_STRING;
	}

	public void writeTo(final OutputStream out) throws IOException {
		if (length > 0) {
			out.write(buffer, 0, length);
		}
	}

	public void writeTo(final int start, final int end, final OutputStream out)
			throws IOException {
		ByteSequenceHelper.boundsCheck(this, start, end);
		if (end > start) {
			out.write(buffer, start, end - start);
		}
	}

	public ByteSequence subSequence(int start, int end) {
		return ByteSequenceHelper.subSequence(this, start, end);
	}

	public boolean equals(final Object that) {
		return ByteSequenceHelper.equals(this, that);
	}

	public int hashCode() {
		return ByteSequenceHelper.hashCode(this);
	}

	// OutputStream implementation
	public void write(int b) {
		append((byte) b);
	}

	public void write(byte[] b) {
		append(b);
	}

	/**
	 * OutputStream passes an offset and a count, but append takes an exclusive end, hence start +
	 * length.
	 */
	public void write(byte[] b, int start, int length) {
		append(b, start, start + length);
	}

	// Append implementation
	public ByteArrayBuffer append(byte b) {
		setLength(length + 1);
		buffer[length - 1] = b;
		return this;
	}

	public ByteArrayBuffer append(byte[] b) {
		append(b, 0, b.length);
		return this;
	}

	public ByteArrayBuffer append(byte[] b, int start, int end) {
		if (end > start) {
			// Saved before setLength changes the field, since it is where the new bytes land.
			final int old_length = length;
			setLength(length + end - start);
			System.arraycopy(b, start, buffer, old_length, end - start);
		}
		return this;
	}

	// setLength implementation
	public void setLength(int length) {
		// Only growth allocates, and shrinking keeps the array. Capacity starts at 63 and becomes
		// 2n + 1 until it fits, so a null buffer set to 100 tries 63, then 127.
		if (length > 0 && (buffer == null || buffer.length < length)) {
			int bl = buffer == null ? 63 : buffer.length * 2 + 1;
			while (bl < length) {
				bl = bl * 2 + 1;
			}
			byte[] nba = new byte[bl];

			if (this.length > 0) {
				System.arraycopy(buffer, 0, nba, 0, this.length);
			}
			buffer = nba;
		}
		// Negative lengths clamp to zero.
		this.length = length < 0 ? 0 : length;
	}

	/**
	 * Bytes from the old length up to the new one get fill, hiding whatever the array held there
	 * before.
	 */
	public void setLength(int length, byte fill) {
		final int old_length = this.length;
		setLength(length);
		if (length > old_length) {
			Arrays.fill(buffer, old_length, length, fill);
		}
	}
}
