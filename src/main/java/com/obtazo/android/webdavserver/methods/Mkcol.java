package com.obtazo.android.webdavserver.methods;

import java.io.File;

import org.apache.http.client.HttpResponseException;

public class Mkcol {
	
	public static void httpMethod(String localFilepath) throws HttpResponseException {
		
		File newDir = new File(localFilepath);
		if( newDir.exists() ) {
			 throw new HttpResponseException(405,"The MKCOL method can only be performed on a deleted or non-existent resource.");
		}
		
		// 409 Conflict	A resource cannot be created at the destination URI until one or more intermediate collections are created.
		File parent = newDir.getParentFile();
		if( parent == null || !parent.exists()) {
			throw new HttpResponseException(409, "A resource cannot be created at the destination URI until one or more intermediate collections are created..");
		}
		
		if( !parent.canWrite()) {
			throw new HttpResponseException(401, "Resource requires authorization or authorization was denied.");
		}			
		
		// Create the directory
		if( !newDir.mkdir() ) {
			throw new HttpResponseException(500, "The collection could not be created.");
		}
		
		throw new HttpResponseException(201, "The collection was created.");
	}	
}
