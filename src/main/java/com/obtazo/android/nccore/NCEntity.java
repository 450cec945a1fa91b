/*
 * Relays one HTTP response, read from a socket, to an output stream as an HttpEntity. writeTo
 * reads the header block one byte at a time and runs it through HttpRespParser to learn the body
 * framing. It forwards the raw header bytes, then copies the body using chunk sizes,
 * Content-Length, or end of stream. It stores flags in iResult that getResult exposes after
 * writeTo, telling the caller whether to close the upstream socket and whether to continue or move
 * on. isStreaming becomes false once writeTo returns normally or consumeContent is called.
 */
package com.obtazo.android.nccore;

import com.obtazo.android.http.CommonDefines;
import com.obtazo.android.http.HttpRespParser;
import com.obtazo.android.http.HttpResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.Socket;
import java.util.logging.Logger;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

public class NCEntity implements HttpEntity{
	/**
	 * Result values combined with OR into iResult; the 0x40 flag is a separate bit that can
	 * accompany any of the low values.
	 */
	protected static final int RESULT_CONTINUE = 0x1;
	protected static final int RESULT_STOP = 0x2;
	protected static final int RESULT_NEXT = 0x3;
	protected static final int RESULT_CLOSE_PIMSOCKET = 0x40;
	
	private static Logger log = Logger.getLogger(NCEntity.class.getSimpleName());
	private static Header contentType = new BasicHeader("Content-Type", "application/octet-stream");
	private boolean bStreaming = true;
	private Socket socket = null;
	private ISessionState sessionState = null;
	/**
	 * Starts at 0 and is changed only inside writeTo, by assignment on failure paths or by OR
	 * elsewhere.
	 */
	private int iResult = 0;
	private String proxyUrl;
	
	public NCEntity(Socket socket, ISessionState sessionState, String sProxyUrl) {
		proxyUrl = sProxyUrl;
		this.socket = socket;
		this.sessionState = sessionState;
	}
	
	@Override
	public void consumeContent() throws IOException {
		bStreaming = false;
	}

	@Override
	public InputStream getContent() throws IOException, IllegalStateException {
		return null;
	}

	@Override
	public Header getContentEncoding() {
		return null;
	}

	@Override
	public long getContentLength() {
		// Unknown length, matching the chunked, non-repeatable streaming of writeTo.
		return -1;
	}

	@Override
	public Header getContentType() {
		return contentType;
	}

	@Override
	public boolean isChunked() {
		return true;
	}

	@Override
	public boolean isRepeatable() {
		return false;
	}

	@Override
	public boolean isStreaming() {
		return bStreaming;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		final InputStream responseInput = socket.getInputStream();
		boolean bFinishReadingHeaders = false;
		StringBuffer strBufHeaders = new StringBuffer();
		
		// Reading single bytes stops exactly at the end of the header block, so no body bytes are
		// taken from the socket here; a read exception is logged and treated like end of stream.
		while(!bFinishReadingHeaders) {
			int iByte = -1;
			try {
				iByte = responseInput.read();
			} catch(Exception any) {
				log.severe(any.getMessage());
			}
			
			if(iByte == -1)break;
			
			strBufHeaders.append((char)iByte);
			// The end-of-headers test runs only after a CR or LF byte, since only those can
			// complete it.
			if(iByte == '\r' || iByte == '\n')
			{
				if(CommonDefines.endsWithCRLF2(strBufHeaders)){
					break;
			}
		}
		}	
		String sHeaders = strBufHeaders.toString();
		StringReader strReader = new StringReader(sHeaders);
		HttpRespParser respParser = new HttpRespParser(strReader);
		
		//find the content-length and transfer encoding
		while (respParser.yylex() != -1)
		{
		}
		strReader.close();
		
		final HttpResponse pimResponse = respParser.getResponse();		
		// Nothing is forwarded when no response could be parsed, and the caller is told to close
		// the socket and stop.
		if(pimResponse == null)
		{
			log.warning("thread-id: " + String.valueOf(Thread.currentThread().getId())  + "response vom PIMServer is null");
			iResult = RESULT_CLOSE_PIMSOCKET | RESULT_STOP;
			bStreaming = false;
			return;
		}
		
		final String sContentLength = pimResponse.getHeader("CONTENT-LENGTH");
		NeroConnSession.ChunkInfo chunkInfo = null;
		NeroConnSession.BodySizeInfo bodySizeInfo = null;

		final String sConnection = pimResponse.getHeader("CONNECTION");
		CommonDefines.Version httpVersion = pimResponse.getVersion();
		// HTTP/1.1 stays open unless Connection is close, and other versions close unless it is
		// keep-alive. For example, HTTP/1.0 with no Connection header gives null, which is not
		// keep-alive, so bCloseConn is true.
		boolean bCloseConn = (httpVersion == CommonDefines.Version.Http_1_1 && "close".equalsIgnoreCase(sConnection)) ||
								(httpVersion != CommonDefines.Version.Http_1_1 && !"keep-alive".equalsIgnoreCase(sConnection));
		
		// Content-Length takes precedence. A Transfer-Encoding that is exactly "chunked" selects
		// the chunk path, and anything else leaves both infos null, so the body is copied until
		// end of stream.
		if(sContentLength == null) {//Transfer-Encoding: chunked
			final String sTransferEncoding = pimResponse.getHeader("TRANSFER-ENCODING");
			
			if("chunked".equals(sTransferEncoding))
				chunkInfo = new NeroConnSession.ChunkInfo();
		} else if(sContentLength!=null ) {
			bodySizeInfo = new NeroConnSession.BodySizeInfo();
			
			try {
				bodySizeInfo.miContentLength = Integer.parseInt(sContentLength);
				bodySizeInfo.miLeftContentLength = bodySizeInfo.miContentLength;
			}catch(NumberFormatException nmex) {
				// An unparsable length falls through to the read-until-end-of-stream branch.
				bodySizeInfo = null;
			}
		}
		
		if(sHeaders!=null) {
			log.warning("thread-id: " + String.valueOf(Thread.currentThread().getId())  + "forwarding the response headers to " + proxyUrl);
			
			// Each header byte was widened to a char, so ISO-8859-1 encoding gives back the
			// original bytes.
			outstream.write(sHeaders.getBytes("ISO-8859-1"));
		}
		
		log.warning("thread-id: " + String.valueOf(Thread.currentThread().getId()) + "forwarding the response body to "+proxyUrl);
		
		// Bytes from iCurrentProcessedPos up to iCurrentPos have been read but not yet forwarded.
		int iCurrentPos = 0;
		int iCurrentProcessedPos = 0;
		byte[] buffer = new byte[1024];
		boolean bSucesss = true;
		int iRead =0;
		if(chunkInfo!=null) {	
			boolean bRead = true;
			// miLastChunkSize counts the size line, both CRLFs and the data, so the final chunk
			// "0\r\n\r\n" gives 0+2+1+2 = 5; the loop ends once such a chunk has been fully
			// forwarded.
			while (chunkInfo.miLastChunkSize != 5 || chunkInfo.miLastReadChunkSize != chunkInfo.miLastChunkSize) {
				if(bRead) {
					// When the buffer is full, the unforwarded tail moves to the front to make
					// room for the next read.
					if(iCurrentPos==buffer.length) {
						if(iCurrentProcessedPos<iCurrentPos)
							System.arraycopy(buffer, iCurrentProcessedPos, buffer, 0, iCurrentPos - iCurrentProcessedPos);
						
						iCurrentPos -= iCurrentProcessedPos;
						iCurrentProcessedPos = 0;
					}
					
					iRead = responseInput.read(buffer, iCurrentPos, buffer.length - iCurrentPos);
					if(iRead == -1) {//PIMserver closed the socket in the middle of the body
						bSucesss = false;
						break;
					}
					iCurrentPos += iRead;
				}
				
				// A new size line is parsed when no chunk has started yet or the previous chunk is
				// complete.
				if(chunkInfo.miLastChunkSize==-1||chunkInfo.miLastChunkSize == chunkInfo.miLastReadChunkSize) {	
					int iIndex = 0;
					StringBuffer strChunkLength = new StringBuffer();
					for (iIndex=iCurrentProcessedPos; iIndex<iCurrentPos; iIndex++) {
						if (buffer[iIndex] == '\r')
							break;

						strChunkLength.append((char) buffer[iIndex]);
					}

					if (iIndex < iCurrentPos) {
						try {
							// chunk data plus the size line and both CRLFs
							chunkInfo.miLastChunkSize = Integer.parseInt(strChunkLength.toString(), 16) + "\r\n".length() + strChunkLength.length() + "\r\n".length();
							chunkInfo.miLastReadChunkSize = 0;
						} catch (NumberFormatException nmEx) {
							log.severe(nmEx.getMessage());
							
							bSucesss = false;
							break;
						}
					}else
					{
						bRead = true;
						continue;
					}
				}
									
				final int iLeftChunkSize = chunkInfo.miLastChunkSize - chunkInfo.miLastReadChunkSize;
				final int iAvailabe = iCurrentPos - iCurrentProcessedPos;
				// Everything buffered belongs to the current chunk, so it is forwarded at once and
				// the buffer is refilled.
				if (iAvailabe < iLeftChunkSize) {//the rest of the chunk is not in the buffer yet
					boolean bForwardingSuccess = false;
					int iRetries = 0;
					while (!bForwardingSuccess) {
						try {
							outstream.write(buffer, iCurrentProcessedPos, iAvailabe);
							outstream.flush();
							bForwardingSuccess = true;
						}catch(OutOfMemoryError oomEx) {
							// An OutOfMemoryError while writing is retried up to 3 times with a
							// one-second pause, and an interrupt ends the retries.
							if(iRetries<3){
								iRetries++;
								
								try {
									Thread.sleep(1000);
								}catch(InterruptedException interruptedEx) {
									break;
								}
							}else 
								break;
						}catch(IOException ioex) {
							log.warning("thread-id: " + Thread.currentThread().getId()+" " + ioex.getMessage());
							break;
						}
					}
					
					if(bForwardingSuccess==false){
						log.severe("thread-id: " + Thread.currentThread().getId() + "; congest when piping from PIMServer to NeroConnect");
						iResult = RESULT_CLOSE_PIMSOCKET | RESULT_STOP;
						bStreaming = false;
						return;
					}
					chunkInfo.miLastReadChunkSize += iAvailabe;
					iCurrentProcessedPos += iAvailabe;
					
					// Once every buffered byte is forwarded, both positions restart at the front
					// of the buffer.
					if(iCurrentProcessedPos ==iCurrentPos) {
						iCurrentPos = 0;
						iCurrentProcessedPos = 0;
					}
					bRead = true;
				}else
				{
					// The rest of the chunk is already buffered, so exactly that much is written.
					// bRead is cleared so the next size line is parsed from buffered bytes before
					// another read.
					chunkInfo.miLastReadChunkSize = chunkInfo.miLastChunkSize;				
					
					try {
						outstream.write(buffer, iCurrentProcessedPos, iLeftChunkSize);
						iCurrentProcessedPos += iLeftChunkSize;
						bRead = false;
					}catch(IOException e) {
						log.warning("thread-id: " + Thread.currentThread().getId() + e.getMessage());											
						
						iResult = RESULT_CLOSE_PIMSOCKET | RESULT_STOP;
						bStreaming = false;
						return;
					}
				}
			}
			outstream.flush();
			if(bSucesss==false) {
				iResult = RESULT_CLOSE_PIMSOCKET | RESULT_STOP;
				bStreaming = false;
				return;
			}
		}else if(bodySizeInfo!=null) {
			int iTotal = 0;
			// Reads never ask for more than the remaining length, so bytes after this body stay in
			// the socket.
			while(bodySizeInfo.miLeftContentLength>0) {
				iRead = responseInput.read(buffer, 0, Math.min(buffer.length, bodySizeInfo.miLeftContentLength));
				if(iRead == -1)break;
				
				outstream.write(buffer,  0, iRead);
				
				bodySizeInfo.miLeftContentLength -= iRead;
				iTotal += iRead;
			}
			log.warning("thread-id: " + Thread.currentThread().getId() + "; Totally " + iTotal + " bytes have been forwarded.");
			log.warning("thread-id: " + Thread.currentThread().getId() + "; Totally " + iTotal + "; "+bodySizeInfo.miContentLength + " bytes have been forwarded.");
			
			outstream.flush();
			// iRead is -1 only if the stream ended early. A completed body leaves the last
			// positive count, or 0 when Content-Length is 0.
			if(iRead == -1){//PIMserver closes the sockets;
				iResult |= RESULT_CLOSE_PIMSOCKET;
			}
		}else
		{//No Transfer-Encoding & no content length
			int iTotal = 0;
			// With no framing, the body ends only at end of stream, so the socket is always
			// flagged for closing afterwards.
			while((iRead = responseInput.read(buffer))!=-1) {
				outstream.write(buffer,0,iRead);
				iTotal+=iRead;
			}
			log.warning("Totally " + iTotal + " bytes have been forwarded.");
			
			outstream.flush();
			if(iRead == -1){
				iResult |= RESULT_CLOSE_PIMSOCKET;
			}
		}

		if(bCloseConn) {
			iResult |= RESULT_CLOSE_PIMSOCKET;
		}
		
		// A 1xx status such as 100 gives 100/100 = 1, an interim response, so CONTINUE is set
		// unless the socket is closing; any other case gets NEXT.
		if(pimResponse.getStatusCode()/100 == 1&& (iResult&RESULT_CLOSE_PIMSOCKET)==0) {
			iResult |= RESULT_CONTINUE;
		}else
			iResult |= RESULT_NEXT;
		
		log.warning("thread id: " + String.valueOf(Thread.currentThread().getId()) + " received response with " + pimResponse.getStatusCode() + " go on to read the responses from PIM-Server");
		outstream.flush();
		
		
		bStreaming = false;
	}
	
	protected int getResult() {return iResult;}
}
