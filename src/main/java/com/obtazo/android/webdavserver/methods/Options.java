package com.obtazo.android.webdavserver.methods;

import com.obtazo.android.webdavserver.WebDAVServer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.client.HttpResponseException;

/**
 * 
 * This method returns information about valid HTTP
 * headers and methods that can be used on the server. We're always going to
 * return public options so clients can know which methods are supported.
 * 
 */
public class Options {
	public static void httpMethod(String localfilepath,
					StringBuilder server,
					StringBuilder allow,
					StringBuilder publ,
					StringBuilder date,
					StringBuilder dav
					)	throws HttpResponseException {
		
		try
		{
			StringBuilder availableMethods = new StringBuilder();
			
			String[] methodNames = WebDAVServer.getMethods();
			
			for(String methodName: methodNames) {
				if (availableMethods.length() > 0) {
					availableMethods.append( "," );
				}
	
				availableMethods.append(methodName);		
			}
	
			if (server.length()>0) server.delete(0, server.length());
			if (allow.length()>0) allow.delete(0, allow.length());
			if (publ.length()>0) publ.delete(0, publ.length());
			if (date.length()>0) date.delete(0, date.length());
	
			
			server.append("NeroConnect/0.0");
		
			allow.append(availableMethods);
			publ.append(availableMethods);
	
			// Date
			SimpleDateFormat dateFormat = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss z", Locale.US);
			dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
	
			Date currentDate = new Date();
			date.append( dateFormat.format(currentDate));
			
			dav.append("1");		
		}
		catch (IllegalStateException e) {
			e.printStackTrace();
			throw new HttpResponseException(500,e.getLocalizedMessage());
		}
	}
}
