package com.obtazo.android.common;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;

  public class MacAddressResolver  {
	public static String getMacForInetAddress(InetAddress inetAddress) {
		String s = null;
		if ( inetAddress != null ) {
			// InetAddress.getHostAddress gives the literal IP address; a leading '/' is still removed
			// here.
			String ipAddress = inetAddress.getHostAddress();
			if ( ipAddress.startsWith("/")) {
				ipAddress = ipAddress.substring(1);
			}
			s = getMacFromArpCache(ipAddress);
		}
		
		return s;
	}

	 /** 
	 * Looks up the MAC address of the given IP address in the ARP cache.
	 * @param ip IP address to look up
	 * @return  mac address or null if not found
	 */
	public static String getMacFromArpCache(String ip)
	{
		String s = null;
	   if (ip != null) {
	    BufferedReader br = null;
	    try {
	      br = new BufferedReader( new FileReader("/proc/net/arp"));
	      String line;
	      while ((line = br.readLine()) != null) 
	      {
	        // The columns of /proc/net/arp are IP address, HW type, flags and HW address, so index
	        // 3 is the MAC. The header line never equals an IP address.
	        String[] splitted = line.split(" +");
	        if ((splitted != null) && (splitted.length >= 4) ) 
	        {
	        	String entryIp = splitted[0];
	          if (ip.equals(entryIp)) {
	        	  s = splitted[3];
	        	  //Basic sanity check
	        	  boolean result = s.matches("..:..:..:..:..:..");
	        	  if ( result ) {
	        		  return s;
	        	  } else {
	        		  return null;
	        	  }
	          }
	        }
	      }
	    }
	    catch (Exception e) {
	    	e.printStackTrace();
	    }
	    finally {
	      try {
	        if ( br != null ) {
	        	br.close();
	        }
	      }
	      catch (IOException e) {
	    	  e.printStackTrace();
	      }
	    }
	   }
	   
	   // Null when the address has no entry or the file could not be read.
	   return s;
	}	

}
