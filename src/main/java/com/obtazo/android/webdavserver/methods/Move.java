/*
 * Carries out MOVE by renaming the source file to the destination path. httpMethod turns the
 * Overwrite and Depth header strings into flags and hands move() a default 201 response. move()
 * checks existence, the destination's parent directory and permissions, then returns that
 * response, a 204 when an existing destination was replaced, or an error response. Every outcome,
 * success included, reaches the caller as a thrown HttpResponseException whose status code is the
 * answer.
 */
package com.obtazo.android.webdavserver.methods;

import java.io.File;
import java.io.IOException;

import org.apache.http.client.HttpResponseException;

public class Move {
	
	public static void httpMethod(String srcpath, String dstpath, String overwrite, String allowRename, String depth)
																			throws HttpResponseException {
		
		// Overwrite
		boolean bOverwrite = false;
		// Only the exact values "T" and "F" are read; any other value leaves overwrite off, so an
		// existing destination then yields 412.
		if( overwrite.equals("T") ) {
			bOverwrite = true;
		}
		else if( overwrite.equals("F") ) {
			bOverwrite = false;
		}
		
		// Depth
		boolean bDepth = true;
		// An empty Depth counts as infinity; apart from that only "0" and "infinity" are accepted,
		// so a value such as "1" fails with 400.
		if( depth.equals("") || depth.equals("infinity") ) {
			bDepth = true;
		}
		else if( depth.equals("0") ) {
			bDepth = false;
		}
		else {
			throw new HttpResponseException(400, "The request could not be understood by the server due to malformed syntax.");
		}
		
		File srcFile = new File(srcpath);
		File dstFile = new File(dstpath);
		
		
		HttpResponseException e;
		e = new HttpResponseException(201, "The resource was successfully copied");
		// move() returns the response to send instead of throwing it, and the line below throws
		// whatever it returns.
		e = move(srcFile, dstFile, bDepth, bOverwrite, e);
		
		throw e;
	}
	
	
	public static HttpResponseException move(
			File src,
			File dst,
			boolean bDepth,
			boolean bOverwrite,
			HttpResponseException response)
															throws HttpResponseException {
		
		HttpResponseException e;
		
		// Check src
		if (src== null || !src.exists()) {
			 e = new HttpResponseException(404, "Source file not found");
		}
			
		// Check dst
		else if( dst == null ) {
			e = new HttpResponseException(404, "Destination file not found");
		}
		
		else {
			// 409 Conflict	A resource cannot be created at the destination URI until one or more intermediate collections are created.
			File dstparent = dst.getParentFile();
			if( !dstparent.exists()) {
				e = new HttpResponseException(409, "A resource cannot be created at the destination URI until one or more intermediate collections are created.");
			}
			
			else if( !src.canRead() ) {
				e = new HttpResponseException(401, "You don't have permission to read the source file.");
			}
			
			// Check parent
			else if( !dstparent.canWrite()) {
				e = new HttpResponseException(401, "You don't have permission to write the target.");
			}
			
			else {
				// Overwrite
				if( dst.exists() ) {
					
					// With overwrite off, an existing destination stops the move here, before any
					// rename is attempted.
					if( !bOverwrite ) {
						return new HttpResponseException(412, "Either the Overwrite header is \"F\" and the state of the destination resource is not null, or the method was used in a Depth: 0 transaction.");
					}
					
					// The success status becomes 204 because an existing resource is being
					// replaced; it is sent only if the rename below succeeds.
					response = new HttpResponseException(204, "The source resource was successfully copied to a pre-existing destination resource.");
				}

				String srcPath = null;
				String dstPath = null;
				
				// Check for existence
				try {
					// Canonical paths resolve relative parts such as "dir/../a", so two spellings
					// of the same file compare equal in the check below.
					srcPath = src.getCanonicalPath();			
					dstPath = dst.getCanonicalPath();
				} catch (IOException ex) {
					return new HttpResponseException(404, "File not found");
				}
				
				// Check for existence
				if( srcPath == null || dstPath == null ) {
					e = new HttpResponseException(404, "File not found");
				}
				
				// Source and destination
				else if( srcPath.equals(dstPath) ) {
					e = new HttpResponseException(403, "The source URI and the destination URI are the same.");
				}
					
				else {
					// Move the file
					if( !src.renameTo(dst) ) {
						return new HttpResponseException(500, "The resource could not be moved.");
					}
					e = response;
				}
			}
		}
	
		return e;
	}
}
