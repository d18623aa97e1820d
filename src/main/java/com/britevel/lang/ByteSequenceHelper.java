/*
 * Holds the shared logic behind ByteSequence implementations: range checks, sub-sequence views,
 * array conversion, and content-based equality and hashing. Equality and hashing call writeTo on a
 * sequence and feed its bytes into a private OutputStream, ComparatorStream to check them against
 * a second sequence or HashStream to sum them. A mismatch aborts the write by throwing a shared
 * NotEqualException, which equals catches to answer false. SubSequence keeps its range in the base
 * sequence's coordinates and re-bases each call onto it.
 */
package com.britevel.lang;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Helper functions for dealing with the ByteSequence implementations.
 */
public class ByteSequenceHelper
{
	/**
	 * Rejects a negative start or a start past the length; end is compared with the length only
	 * when it exceeds start. For a length of 4, (4,4) passes while (5,5) and (2,5) throw.
	 */
	static public void boundsCheck(ByteSequence that, int start, int end) throws IndexOutOfBoundsException
	{
		if(start<0)
		{
			throw new IndexOutOfBoundsException(start+" < 0");
		}
		if(start > that.length())
		{
			throw new IndexOutOfBoundsException(start+" > "+that.length());
		}
		if(end > start && end > that.length())
		{
			throw new IndexOutOfBoundsException(end+" > "+that.length());
		}
	}
	/**
	 *
	 * @see CharSequence#subSequence(int, int)
	 */
	static public ByteSequence subSequence(ByteSequence that, int start, int end)
	{
		boundsCheck(that, start, end);
		return new SubSequence(that,start,end);
	}
	static public void copy(ByteSequence that,int start,int end,byte[] into)
	{
		that.copy(start, end, into, 0);
	}
	static public byte[] toByteArray(ByteSequence that)
	{
		return toByteArray(that, 0, that.length());
	}
	static public byte[] toByteArray(ByteSequence that,int start,int end)
	{
		boundsCheck(that,start,end);
		// The array is sized first, then filled from index 0 through the three-argument copy.
		byte[] result=new byte[end-start];
		that.copy(start,end,result);
		return result;
	}
	public static String toString(ByteSequence that, String encoding)
	throws UnsupportedEncodingException
	{
		return that.toString(0, that.length(), encoding);
	}
	static public void writeTo(ByteSequence that,OutputStream out) throws IOException
	{
		that.writeTo(0, that.length(), out);
	}
	/**
	 * ByteSequences and byte[] are assumed to be equal if their contents are equal.
	 */
	static public boolean equals(ByteSequence x, Object obj)
	{
		if(x==null)
		{
			return obj==null;
		}
		else if(obj instanceof ByteSequence) // byteseq = byteseq
		{
			ByteSequence y=(ByteSequence)obj;
			if(x.length()==y.length())
			{
				// x pushes its bytes into a comparator built on y; when x writes arrays,
				// ComparatorStream has y write the same range back into itself, so both sides are
				// compared in chunks. Finishing writeTo without a NotEqualException means every
				// byte matched, the lengths having been checked equal above.
				OutputStream comparator=new ComparatorStream(y);
				try
				{
					x.writeTo(comparator);
					return true; // comparison finished.
				}
				catch(ComparatorStream.NotEqualException ok)
				{
					// equal check aborted.
				}
				catch(IOException surprise)
				{
					throw new RuntimeException(surprise); // no one else will do anything close throwing an IOException.
				}
				finally
				{
					try
					{
						comparator.close();
					}
					catch(IOException ignored)
					{ /* already aborted */ }
				}
			}
		}
		else if(obj instanceof byte[]) // byteseq = byte[]
		{
			byte[] y = (byte[]) obj;
			if(x.length()==y.length)
			{
				// Roles swap here: the comparator is built on x and the raw array is written into
				// it, so x is asked to write the matching range back for comparison.
				OutputStream comparator=new ComparatorStream(x);
				try
				{
					comparator.write(y);
					return true;
				}
				catch(ComparatorStream.NotEqualException ok)
				{ /* equal check aborted */ }
				catch(IOException surprise)
				{
					throw new RuntimeException(surprise); // no one else will do anything close throwing an IOException.
				}					
				finally
				{
					try
					{
						comparator.close();
					}
					catch(IOException ignored)
					{ /* already aborted */ }					
				}
			}
		}
		return false;
	}
	
	static public int hashCode(ByteSequence x)
	{
		// Null and empty sequences hash to 0, the same value an empty sum would give.
		if(x==null || x.length()<=0)
		{
			return 0;
		}
		else
		{
			HashStream hasher=new HashStream();
			try
			{
				x.writeTo(hasher);
				return hasher.getHashCode();
			}
			catch(IOException surprise)
			{
				throw new RuntimeException(surprise); // no one else will do anything close throwing an IOException.
			}
			finally
			{
				try
				{
					hasher.close();
				}
				catch(IOException ignored)
				{ /* already aborted */ }					
			}
		}
	}
	/**
	 * Adds one to the signed byte, so a lone 5 gives 6; with the array form below, the total is
	 * the byte count plus the sum of all bytes however the writes are split.
	 */
	static public int hashCode(byte datum)
	{
		return datum+1;
	}
	static public int hashCode(byte[] data,int first,int end)
	{
		// Starting from the count means {1,2,3} hashes to 3+6=9, the same as three single-byte
		// writes giving 2+3+4.
		int hashCode=end-first;
		if(hashCode<=0)
		{
			return 0;
		}
		else
		{
			for(int i=first;i<end;++i)
			{
				hashCode+=data[i];
			}
			return hashCode;
		}
	}
	/**
	 * A view over base from offset up to end, both in base's coordinates, so length is end-offset.
	 */
	static private class SubSequence implements ByteSequence
	{
		ByteSequence base;
		int offset;
		int end;
		public SubSequence(ByteSequence base, int start, int end)
		{
			this.base=base;
			this.offset=start;
			this.end=end;
		}
		public int length()
		{
			return this.end-this.offset;
		}
		public byte byteAt(int index)
		{
			// Checking the one-byte range [index,index+1] rejects a negative index or one at or
			// past the length before it is shifted into base.
			ByteSequenceHelper.boundsCheck(this, index, index+1);
			return base.byteAt(this.offset+index);
		}
		public void copy(int start, int end, byte[] into)
		{
			ByteSequenceHelper.boundsCheck(this,start,end);
			this.base.copy(this.offset+start,this.offset+end,into);
		}
		public void copy(int start, int end, byte[] into, int intoStart)
		{
			ByteSequenceHelper.boundsCheck(this,start,end);
			this.base.copy(this.offset+start,this.offset+end,into,intoStart);
		}
		public byte[] toByteArray()
		{
			return ByteSequenceHelper.toByteArray(this);
		}
		public byte[] toByteArray(int start, int end)
		{
			return ByteSequenceHelper.toByteArray(this, start, end);
		}
		public String toString()
		{
			return new String(toByteArray());
		}
		public String toString(String encoding) throws UnsupportedEncodingException
		{
			return base.toString(this.offset,this.end,encoding);
		}
		public String toString(int start,int end,String encoding) throws UnsupportedEncodingException
		{
			return base.toString(this.offset+start,this.offset+end,encoding);
		}
		public void writeTo(OutputStream out) throws IOException
		{
			this.base.writeTo(this.offset,this.end,out);
		}
		public void writeTo(int start, int end, OutputStream out) throws IOException
		{
			ByteSequenceHelper.boundsCheck(this,start,end);
			this.base.writeTo(this.offset+start,this.offset+end,out);
		}
		public ByteSequence subSequence(int start,int end)
		{ 
			if(start==0 && end==length())
			{
				return this; // anything else is wasteful (unless your base ByteSequence implementation is!)
			}
			else
			{
				ByteSequenceHelper.boundsCheck(this, start, end);
				// Re-bases onto base instead of wrapping this view, so nesting does not stack
				// further views on top of this one.
				return this.base.subSequence(this.offset+start, this.offset+end);
			}
		}
		public boolean equals(Object that)
		{
			// TODO: handle benign self calls! 
			// ie where this.base.equals==ByteSequenceHelper.equals or 
			// if you use that.base.equals...
			return ByteSequenceHelper.equals(this,that);
		}
		public int hashCode()
		{
			// TODO: handle benign self calls! see above.
			return ByteSequenceHelper.hashCode(this);
		}
	}
	/**
	 * Accumulates the hash as bytes arrive; the result depends only on the bytes, not on how
	 * writeTo splits them.
	 */
	static private class HashStream extends OutputStream
	{
		private int hashCode=0;
		public int getHashCode()
		{
			return this.hashCode;
		}
		public void write(int datum)
		{
			this.hashCode+=ByteSequenceHelper.hashCode((byte)datum);
		}
		public void write(byte[] data,int first,int length)
		{
			this.hashCode+=ByteSequenceHelper.hashCode(data,first,first+length);
		}
		public void write(byte[] data) { if(data!=null) write(data,0,data.length); }
	}
	static private class ComparatorStream extends OutputStream
	{
		public ComparatorStream(ByteSequence y) 
		{
			super(); 
			this.y=y; 
		}
		private ByteSequence y; 
		private int yNext=0;
		/**
		 * True while the outer sequence writes; false while y writes its matching chunk back into
		 * this stream, when incoming bytes are compared against xData from xNext.
		 */
		private boolean writingX=true;
		private byte[] xData=null;
		private int xNext;
		public void write(int datum) throws NotEqualException
		{
			if(writingX)
			{
				if(datum!=this.y.byteAt(this.yNext++))
				{
					throw NotEqualException.SINGLETON;
				}
			}
			else
			{
				if(datum!=this.xData[this.xNext++])
				{
					throw NotEqualException.SINGLETON;
				}
			}
		}
		public void write(byte[] data,int first,int length) throws IOException
		{
			if(length>0)
			{
				if(writingX)
				{
					this.xData=data;
					this.xNext=first;
					this.writingX=false;
					try
					{
						// y writes the same range back into this stream, landing in the branches
						// that compare against xData; the finally restores the mode and advances
						// yNext by length even when a mismatch is thrown.
						y.writeTo(this.yNext,this.yNext+length,this);					
					}
					finally
					{
						this.writingX=true;
						this.yNext+=length;						
					}
				}
				else
				{
					int end=first+length;
					int next=first;
					while(next<end)
					{
						if(data[next++]!=this.xData[this.xNext++])
						{
							throw NotEqualException.SINGLETON;
						}
					}
				}
			}
		}
		public void write(byte[] data) throws IOException { if(data!=null) write(data,0,data.length); }
		public static class NotEqualException extends IOException
		{
			private static final long serialVersionUID = 0L;
			/**
			 * A single preallocated instance is thrown on every mismatch, so aborting a comparison
			 * allocates no new exception.
			 */
			public static final NotEqualException SINGLETON = new NotEqualException();
			private NotEqualException()
			{
			}
		}
	}
}
