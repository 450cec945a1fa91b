/*
 * Supplies two device identifiers: a phone serial from the telephony service that falls back to
 * the Android ID, and a sync-ID tied to the external storage. The sync-ID is read from the
 * device_id attribute on the root of the sync-node XML file. When that attribute is absent, a
 * random UUID is created and written into the file. The result is cached in static fields under
 * one lock, together with a random marker written to a uuid file, and a later call reuses the
 * cache only while that file still holds the same marker.
 */
package com.obtazo.android.common;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.obtazo.android.common.sync.SyncCommonDefines;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class DeviceSerial
{
	/**
	 * Tag for the warning logged by getDeviceSerial; the sync-ID code passes the same simple class
	 * name directly.
	 */
	final static String LOG_TAG = DeviceSerial.class.getSimpleName();
	/**
	 * Resolved once when the class loads, so it keeps the path getNeroSyncPath() returned at that
	 * moment even if that path changes later.
	 */
	private static final File SyncIDUUIDFile = new File(SyncCommonDefines.getNeroSyncPath(), "syncid_uuid.txt");
	
	/**
	 * The sSDCardSyncID object may be not valid, because the SD card has been removed since then.
	 */
	private static String sSDCardSyncID = null;
	
	/**
	 * The sUUID_SyncID is the uuid that was written to the uuid file when the SDCardSyncID was last resolved.
	 */
	private static String sUUID_SyncID = null;
	
	/**
	 * The mutex is used to synchronize access to the SD card functionality.
	 */
	private static Object sMutex = new Object();
		
	/**
	 * Retrieves the unique serial number for the device.
	 * <b>Requires READ_PHONE_STATE permission.</b>
	 * @return String device serial number or empty string, never <code>null</code>;
	 */
	public static String getDeviceSerial(Context context)
	{
		// Set when the telephony call throws, so the finally block can treat an exception the same
		// way as a null result.
		boolean deviceIDNotValid = false;
		String deviceID = null;

		try
		{
			// getDeviceId can throw, for example a SecurityException without READ_PHONE_STATE; any
			// exception is caught below and the Android ID is used instead.
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
			deviceID = tm.getDeviceId();  
		}
		catch (Exception e) 
		{
			deviceIDNotValid = true;
			Log.w(LOG_TAG, "Failed to retrieve deviceID.");
		}
		finally
		{	
			/** Use android_id when the device ID is not available */
			deviceIDNotValid = deviceIDNotValid || (null == deviceID);
			// Runs inside finally, so the fallback applies both after a caught exception and after
			// getDeviceId returned null.
			if (deviceIDNotValid)
				deviceID = Settings.System.getString(context.getContentResolver(), 
						Settings.Secure.ANDROID_ID);
			// A missing Android ID becomes the empty string, so callers never receive null.
			deviceID = (null == deviceID) ? "" : deviceID;  
		}

		return deviceID;
	}

	/**
	 * Retrieves the unique sync-ID for the SD card used by the cloud.
	 * 
	 * @return id
	 */
	public static String getSDCardSyncID(Context context)
	{
		// One lock guards the cached id, the marker field and every file read and write below, so
		// concurrent callers cannot interleave rewrites of the XML or marker file.
		synchronized (sMutex)
		{
			String ext_state = Environment.getExternalStorageState();
			// Any state other than mounted, including read-only, drops the cache, so the next
			// mounted call resolves the id from the files again.
			if (!Environment.MEDIA_MOUNTED.equals(ext_state))
			{
				Log.w(DeviceSerial.class.getSimpleName(), "getSDCardSyncID: the external SD card is not mounted! => return null als the sync-id");
				sSDCardSyncID = null;
				return null;
			}
			
			//---------------------------------------------------------------------------------------------------------
			// A) check if the cached sync-id is still valid
			
			
			/// the cached sync-id is kept as long as the uuid file still holds the uuid written last time
			boolean bNotUpdateSyncID = false;
			// The marker file is checked only when an id is cached; with no cached id, the id is
			// always resolved anew.
			if (null != sSDCardSyncID)
			{
				if ( SyncIDUUIDFile.exists() )
				{	
					bNotUpdateSyncID = true;
				}
			}		
			if ( bNotUpdateSyncID )
			{
				BufferedReader r = null;
				try
				{
					r = new BufferedReader( new FileReader(SyncIDUUIDFile.getAbsolutePath()) );
					String sUUID = r.readLine();
					// Only the first line is compared, so an empty file (readLine returns null),
					// an unset marker field or a different value forces a fresh resolve. If
					// opening or reading throws, the flag stays true and the cached id is kept.
					bNotUpdateSyncID = ((null != sUUID_SyncID) && sUUID_SyncID.equals(sUUID));
				}
				catch (FileNotFoundException e)
				{
					Log.w(DeviceSerial.class.getSimpleName(), "getSDCardSyncID", e);
				}
				catch (IOException e)
				{
					Log.w(DeviceSerial.class.getSimpleName(), "getSDCardSyncID", e);
				}
				finally
				{
					if ( r != null )
					{
						try
						{
							r.close();
						}
						catch (IOException e)
						{
							Log.w(DeviceSerial.class.getSimpleName(), "getSDCardSyncID", e);
						}
					}
				}
			}
			
			if ( !bNotUpdateSyncID )
			{
				// Cleared first so that any failure below leaves null rather than the stale id.
				sSDCardSyncID = null;
				//// read it from a sync_node xml on the mounted extern SD-card 
				File sync_node_xml_on_SDCARD_or_internal = SyncCommonDefines.getSyncNodePathOnSDCard();
				if ( null != sync_node_xml_on_SDCARD_or_internal && sync_node_xml_on_SDCARD_or_internal.exists() )
				{
					DocumentBuilder docbuilder;
					try
					{
						// A new DOM parser is built on each call; the parsed document is only read
						// here and never written back.
						docbuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
						Document doc = docbuilder.parse (sync_node_xml_on_SDCARD_or_internal);

						// Get the document's root XML node
						Element root = doc.getDocumentElement();
						if (null != root)
						{
							String deviceID = null;
							if (root.hasAttribute("device_id"))
							{
								deviceID = root.getAttribute("device_id");
							}
							sSDCardSyncID = deviceID;
							// An empty device_id is treated like a missing one, so both lead to
							// generating a new id below.
							if (null != sSDCardSyncID && sSDCardSyncID.length() == 0)
							{
								sSDCardSyncID = null;
							}
						}
					}
					catch (ParserConfigurationException e)
					{
						// Parse failures are logged and leave the id null, which sends control
						// into the generation branch below.
						Log.e (DeviceSerial.class.getSimpleName (), "getSDCardSyncID", e);
					}
					catch (FactoryConfigurationError e)
					{
						Log.e (DeviceSerial.class.getSimpleName (), "getSDCardSyncID", e);
					}
					catch (SAXException e)
					{
						Log.e (DeviceSerial.class.getSimpleName (), "getSDCardSyncID", e);
					}
					catch (IOException e)
					{
						Log.e (DeviceSerial.class.getSimpleName (), "getSDCardSyncID", e);
					}
				}

				///--------------------------------------------------------------------------------------------------
				/// if there is no sync-id in the sync_node.xml, generate a new UUID and store it there
				if (null == sSDCardSyncID)
				{
					// The new id is kept only if it reaches the file; every failure path below
					// sets it back to null.
					sSDCardSyncID = UUID.randomUUID ().toString ();
					if ( null != sync_node_xml_on_SDCARD_or_internal && sync_node_xml_on_SDCARD_or_internal.exists() )
					{
					   FileReader fileReader = null;
					   try
					   {
					      // The copy is built in memory and the file is opened for writing only
					      // after parsing has finished, so a parse error leaves the original file
					      // untouched.
					      StringWriter xmlWriter = new StringWriter();

							fileReader = new FileReader (sync_node_xml_on_SDCARD_or_internal);

							XmlPullParserFactory xmlCreator = XmlPullParserFactory.newInstance();
							xmlCreator.setNamespaceAware (true);
							xmlCreator.setValidating (false);
							XmlPullParser parser = xmlCreator.newPullParser ();
							XmlSerializer serializer = xmlCreator.newSerializer ();

							parser.setInput (fileReader);
							serializer.setOutput (xmlWriter);
							// Binds the ncs prefix so that elements in this namespace are written
							// as ncs:name in the copy.
							serializer.setPrefix ("ncs", "http://www.obtazo.com/");

							serializer.startDocument ("utf-8", null);
							int eventType = parser.getEventType ();
							// next() reports only tags, text and document boundaries, so comments
							// and processing instructions are not carried into the copy.
							while (eventType != XmlPullParser.END_DOCUMENT)
							{
								switch (eventType)
								{
								case XmlPullParser.START_TAG:
									String elementNS = parser.getNamespace ();
									String elementName = parser.getName ();
									serializer.startTag (elementNS, elementName);
									
									// The root element, whose device_id is read back above, and the
									// sync-node element in the ncs namespace get the new id.
									boolean bIsSyncNode = false;
									if (1 == parser.getDepth() || ("http://www.obtazo.com/".equals(elementNS) &&
											"sync-node".equals(elementName)))
									{
										bIsSyncNode = true;
									}
									
									/* add any attributes of the elements */
									int iAttrCount = parser.getAttributeCount();
									// Example: a root <ncs:sync-node version="3"/> is copied as
									// <ncs:sync-node version="3" device_id="new-uuid"/>, while
									// nested elements other than ncs:sync-node keep their
									// attributes unchanged.
									boolean bDeviceIDSet = false;
									for (int i = 0; i < iAttrCount; i++)
									{
										String sAttributeName = parser.getAttributeName(i);
										// An existing device_id, such as the empty one that led
										// here, is replaced in place so the attribute is not
										// written twice.
										if (bIsSyncNode && "device_id".equals(sAttributeName))
										{
											serializer.attribute (parser.getAttributeNamespace (i),
													sAttributeName,
													sSDCardSyncID);
											bDeviceIDSet = true;
										}
										else
										{
											serializer.attribute (parser.getAttributeNamespace (i),
												sAttributeName,
												parser.getAttributeValue(i));
										}
									}
									
									/* add it if not available */
									if (bIsSyncNode && !bDeviceIDSet)
									{
										serializer.attribute (null, "device_id", sSDCardSyncID);
									}
									
									break;
								case XmlPullParser.TEXT:
									serializer.text (parser.getText ());
									break;
								case XmlPullParser.END_TAG:
									serializer.endTag (parser.getNamespace (), parser.getName ());
									break;
								}
								eventType = parser.next ();
							}
							serializer.endDocument ();
							
						   OutputStreamWriter writer = null;
							try
							{
								// FileOutputStream truncates the file, so if writing fails part
								// way the id is set to null, because the file may no longer hold
								// it.
								writer = new OutputStreamWriter(new FileOutputStream(sync_node_xml_on_SDCARD_or_internal), "UTF-8");
								writer.write(xmlWriter.toString());
					    	}
							catch (Exception ex)
							{
								Log.e(DeviceSerial.class.getSimpleName(), "exception", ex);
								sSDCardSyncID = null;
							}
							finally
							{
								if (writer != null)
								{
									try
									{
										writer.close();
									}
									catch (Exception ex)
									{
										Log.e(DeviceSerial.class.getSimpleName(), "exception", ex);
									}
								}
							}
					   }
						catch (Exception ex)
						{
							Log.e(DeviceSerial.class.getSimpleName(), "exception", ex);
							sSDCardSyncID = null;
						}
						finally
						{
							if (fileReader != null)
							{
								try
								{
									fileReader.close();
								}
								catch (IOException ex)
								{
									Log.e(DeviceSerial.class.getSimpleName(), "exception", ex);
								}
							}
						}
					}
					else if (null != sync_node_xml_on_SDCARD_or_internal)
					{
						// write the sync-node using a serializer
					   OutputStreamWriter writer = null;
					   try
					   {
					      // make sure the nerosync directory exists
					      File neroSyncPath = SyncCommonDefines.getNeroSyncPath();
					      // Without a sync directory path the method returns null at once, which
					      // also skips the marker-file write at the end.
					      if (null != neroSyncPath)
					      {
					      	// mkdir creates only the last directory level and its result is not
					      	// checked; any failure shows up as an exception from createNewFile or
					      	// the stream and sets the id to null.
					      	neroSyncPath.mkdir();
								sync_node_xml_on_SDCARD_or_internal.createNewFile();
					      }
					      else
					      {
							sSDCardSyncID = null;
					         return null;
					      }
					      
					        
					      writer = new OutputStreamWriter(new FileOutputStream(sync_node_xml_on_SDCARD_or_internal), "UTF-8");
					      XmlPullParserFactory xmlCreator = XmlPullParserFactory.newInstance();
							xmlCreator.setNamespaceAware (true);
							xmlCreator.setValidating (false);
							XmlSerializer serializer = xmlCreator.newSerializer ();
							
							serializer.setOutput(writer);
							serializer.setPrefix ("ncs", "http://www.obtazo.com/");
							serializer.startDocument ("utf-8", null);
							// A new file holds a single ncs:sync-node root with the new device_id
							// and version 0, the root attribute the DOM read above looks for.
							serializer.startTag ("http://www.obtazo.com/", "sync-node");
							serializer.attribute (null, "device_id", sSDCardSyncID);
							serializer.attribute (null, "version", "0");
							serializer.endTag ("http://www.obtazo.com/", "sync-node");
							serializer.endDocument ();
					   }
					   catch (Exception ex)
					   {
					      Log.e(DeviceSerial.class.getSimpleName(), "exception", ex);
							sSDCardSyncID = null;
					   }
					   finally
					   {
					      if (writer != null)
					      {
								try
								{
									writer.close();
								}
								catch (Exception ex)
								{
									Log.e(DeviceSerial.class.getSimpleName(), "exception", ex);
								}
					      }
					   }
					}
					else
					{
						// Reached only when getSyncNodePathOnSDCard returned null.
						Log.e(DeviceSerial.class.getSimpleName(), "Failed to load sync_node.xml");
						sSDCardSyncID = null;
					}
				}
					
				///--------------------------------------------------------------------------------------------------
				/// now update the uuid file with the updated UUID of the sync-ID
				sUUID_SyncID = UUID.randomUUID ().toString ();
				FileWriter uuidFilewriter = null;
				try
				{
					// FileWriter replaces the whole file and writes no newline, so readLine above
					// returns exactly this marker.
					uuidFilewriter = new FileWriter(SyncIDUUIDFile);
					uuidFilewriter.write(sUUID_SyncID);
		    	}
				catch (IOException e)
				{
					Log.e(DeviceSerial.class.getSimpleName(), "store the uuid of the sync-id", e);
				}
				finally
				{
					if (null != uuidFilewriter)
					{
						try
						{
							uuidFilewriter.close();
						}
						catch (IOException e2)
						{
							Log.e(DeviceSerial.class.getSimpleName(), "store the uuid of the sync-id", e2);
						}
					}
				}
			}
			
			// Null when the storage id could not be read or stored; otherwise it is the id read
			// from, or written to, the sync-node file.
			return sSDCardSyncID;
		}
	}
}
