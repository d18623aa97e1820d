/*
 * An indexable run of bytes modelled on CharSequence, where every range is start inclusive and end
 * exclusive, whether copying into arrays, decoding to strings, writing to streams or taking
 * sub-sequences.
 */
package com.britevel.lang;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * A CharSequence-like interface for a chunk of bytes.
 */
public interface ByteSequence
{
	public int length();
	public byte byteAt(int index);
	public byte[] toByteArray();
	public byte[] toByteArray(int start,int end);
	public void copy(int start,int end,byte[] into);
	public void copy(int start,int end,byte[] into,int intoStart);
	public String toString(String encoding) throws UnsupportedEncodingException;
	public String toString(int start,int end,String encoding) throws UnsupportedEncodingException;
	public void writeTo(OutputStream out) throws IOException;
	public void writeTo(int start,int end,OutputStream out) throws IOException;
	public ByteSequence subSequence(int start,int end);
}
