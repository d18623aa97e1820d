/*
 * Wraps a byte array as a ByteSequence, serving length, byte access, copying, decoding and stream
 * output straight from the array, and leaving range checks, sub-views, equality and hashing to
 * ByteSequenceHelper. The constructor keeps the given array itself, so later changes to it show
 * through, while the static copy factories allocate a fresh array first.
 */
package com.britevel.lang;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 *   An array backed ByteSequence.
 */
public class ByteArraySequence implements ByteSequence
{
	public static ByteArraySequence copy(byte[] data)
	{
		return copy(data, 0, data.length);
	}
	/**
	 * A start beyond end gives a negative length that is clamped to zero, so copy(d,5,3) yields an
	 * empty sequence instead of a NegativeArraySizeException.
	 */
	public static ByteArraySequence copy(byte[] data,int start,int end)
	{
		int length=end-start;
		if(length<0) length=0;
		byte[] dataCopy=new byte[length];
		System.arraycopy(data, start, dataCopy, 0, dataCopy.length);
		return new ByteArraySequence(dataCopy);
	}
	public static ByteArraySequence copy(ByteSequence data)
	{
		return copy(data, 0, data.length());
	}
	/**
	 * Goes through toByteArray, which bounds-checks the range before copying.
	 */
	public static ByteArraySequence copy(ByteSequence data,int start,int end)
	{
		return new ByteArraySequence(data.toByteArray(start, end));
	}
		
	private byte[] data;
	public ByteArraySequence(byte[] data)
	{
		this.data=data;
	}
	public int length()
	{
		return data.length;
	}
	public byte byteAt(int index)
	{
		return data[index];
	}
	public void copy(int start,int end,byte[] into)
	{
		ByteSequenceHelper.copy(this, start, end, into);
	}
	public void copy(int start,int end,byte[] into,int intoStart)
	{
		System.arraycopy(data, start, into, intoStart, end-start);
	}
	public byte[] toByteArray()
	{
		return ByteSequenceHelper.toByteArray(this);
	}
	public byte[] toByteArray(int start,int end)
	{
		return ByteSequenceHelper.toByteArray(this,start,end);
	}
	/**
	 * Decodes with the platform default charset.
	 */
	public String toString()
	{
		return new String(data);
	}
	public String toString(String encoding) throws UnsupportedEncodingException
	{
		return ByteSequenceHelper.toString(this,encoding);
	}
	public String toString(int start,int end,String encoding) throws UnsupportedEncodingException
	{
		return new String(data,start,end-start,encoding);
	}
	public void writeTo(OutputStream out) throws IOException
	{
		out.write(data);
	}
	public void writeTo(int start,int end,OutputStream out) throws IOException
	{
		out.write(data, start, end-start);
	}
	/**
	 * The full range returns this object; any other range becomes a SubSequence view over this
	 * array, not a copy.
	 */
	public ByteSequence subSequence(int start, int end)
	{		
		if(start==0 && end==length())
		{
			return this;
		}
		else
		{
			return ByteSequenceHelper.subSequence(this, start, end);			
		}
	}
	/**
	 * Equality is by content, so this matches any ByteSequence or byte[] holding the same bytes.
	 */
	public boolean equals(Object that)
	{
		return ByteSequenceHelper.equals(this,that);
	}
	public int hashCode()
	{
		return ByteSequenceHelper.hashCode(this);
	}
}
