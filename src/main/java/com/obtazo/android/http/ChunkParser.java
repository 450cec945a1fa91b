package com.obtazo.android.http;

import java.nio.ByteBuffer;

public class ChunkParser
{
	public final static int CONTINUE = -1;
	public final static int ERROR = 0;

	/**
	 * Returns CONTINUE while the previous chunk's remaining bytes or the next size line are not all
	 * in buf. Otherwise it returns the last size read plus 2 for its trailing CRLF; a hex size of
	 * "1a" gives 28, and a zero-size chunk gives 2.
	 */
	public static int parse(ByteBuffer buf, int iLastChunkSize, int iLastChunkReadSize) throws IllegalArgumentException
	{
		int iChunkSize = CONTINUE;
		int iStart = buf.position();
		/* skip the rest of the last chunk */
		if (iLastChunkSize > 2)
		{
			if (iLastChunkReadSize > iLastChunkSize)
				throw new IllegalArgumentException("invalid last chunk size");
			int iRestInLastChunk = iLastChunkSize - iLastChunkReadSize;
			// An exact fit also returns CONTINUE, and nothing in buf is consumed.
			if ( buf.remaining() <= iRestInLastChunk )
				return iChunkSize;
			buf.position(buf.position() + iRestInLastChunk);
		}

		while (buf.hasRemaining())
		{
			/* read & parse chunk size */
			StringBuffer strBufOctects = new StringBuffer();
			byte byteValue = buf.get();
			while (byteValue != '\r' && buf.hasRemaining())
			{
				strBufOctects.append((char)byteValue);
				byteValue = buf.get();
			}
			if (byteValue != '\r' || !buf.hasRemaining())
			{
				// Size line not complete yet; as for the CONTINUE above, nothing in buf is consumed.
				buf.position(iStart);
				return CONTINUE;
			}
			
			try
			{
				iChunkSize = Integer.parseInt(strBufOctects.toString().trim(), 16);
				iChunkSize += 2; /* \r\n after the chunk data */
			}
			catch(NumberFormatException exp)
			{
				throw new IllegalArgumentException("invalid chunk size" + strBufOctects.toString());
			}
			/* skip the LF of the chunk size line \r\n*/
			buf.get();
				
			/* skip the chunk data */
			if (iChunkSize > buf.remaining())
			{
				// Position stays just after the size line, so the caller reads this chunk's data
				// from here.
				break;
			}
			else
				buf.position(buf.position() + iChunkSize);
		}
			
		return iChunkSize;
	}
}
