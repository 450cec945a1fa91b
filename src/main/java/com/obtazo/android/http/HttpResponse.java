/*
 * Builds an HTTP response head from a status code, a status text, and the version and headers held
 * by IHttpMsg, and serializes it as UTF-8 bytes.
 */
package com.obtazo.android.http;

public class HttpResponse extends IHttpMsg
{
	// response status code
	private int miStatusCode = 0;
	// response status text
	private String msText = null;

	public void setStatusCode(int iStatusCode)
	{
		miStatusCode = iStatusCode;
	}

	/**
	 * Returns false for text that is not a decimal integer, including null, and keeps the previous
	 * code in that case.
	 */
	public boolean setStatusCode(String sStatusCode)
	{
		boolean bResult = false;
		
		try
		{
			setStatusCode(Integer.parseInt(sStatusCode));
			bResult = true;
		}
		catch(NumberFormatException exp){}
		
		return bResult;
	}

	public int getStatusCode()
	{
		return miStatusCode;
	}

	public void setStatusText(String sText)
	{
		msText = sText;
	}

	public String getStatusText()
	{
		return msText;
	}

	/**
	 * No field is checked first; Http_1_1, 200 and "OK" give "HTTP/1.1 200 OK\r\n".
	 */
	@Override
	public byte[] serialize()
	{
		StringBuffer strBuf = new StringBuffer();
		// first line
		strBuf.append(CommonDefines.toVersionStr(getVersion()));
		strBuf.append(" ");
		strBuf.append(getStatusCode());
		strBuf.append(" ");
		strBuf.append(msText);
		strBuf.append(CommonDefines.CRLF);

		// headers
		serializeHeaders(strBuf);

		// blank line
		strBuf.append(CommonDefines.CRLF);

		byte[] bytes = null;
		try
		{
			bytes = strBuf.toString().getBytes("UTF-8");
		}
		catch (Exception exp)
		{
		}
		return bytes;
	}
}
