/*
 * Static helpers for a client that talks XML over HTTP: converting dates to and from text, XML
 * (de)serialization keyed on the XmlRootElement annotation, building request URLs, null-safe
 * equality checks, a persistent device identifier, a User-Agent string, a configured Apache
 * HttpClient, and resolving service URLs against device routes. createHttpClient is the main
 * consumer: it pulls getAppId, getDeviceId and getUserAgent into default headers and parameters.
 * Shared static state includes the cached sDeviceID, the dateFormats array locked per instance
 * during parsing, and nameCache, which every deserialize call passes to the serializer. Static
 * initializers run in textual order, so the SSL hostname-verifier setup finishes before
 * HTTPSSCHEMA is built.
 */
package com.obtazo.android.nccore;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.obtazo.android.nccore.ncmsgs.MyNeroDeviceSpec;
import com.obtazo.android.nccore.ncmsgs.MyNeroError;
import com.obtazo.android.nccore.ncmsgs.MyNeroRoute;
import com.obtazo.android.nccore.ncmsgs.MyNeroServiceSpec;
import com.obtazo.android.serializer.FastXmlSerializer;
import com.obtazo.android.serializer.XmlSerializeHelper;
import com.obtazo.android.serializer.XmlSerializer;
import com.obtazo.android.serializer.annotation.XmlRootElement;
import com.obtazo.android.serializer.exception.SerializerException;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.lang.annotation.Annotation;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.ProtocolVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.AllowAllHostnameVerifier;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

public class NCUtils
{
	/**
	 * Milliseconds; used as both the connect timeout and the wait for a pooled connection, while
	 * the socket read timeout is twice this (60000 ms).
	 */
	public static final int CONNECTION_TIMEOUT = 30000;

	/**
	 * Caps on the pooled connection manager built in createHttpClient, per route and across all
	 * routes.
	 */
	private static final int MAX_CONNECTIONS_PER_ROUTE = 10;

	private static final int MAX_TOTAL_CONNECTIONS = 100;
	private static final String KEY_PREF_DEVICEID = "devid";

	/**
	 * Lazily filled by getDeviceId and then reused for the life of the process; the same value is
	 * also persisted in SharedPreferences under KEY_PREF_DEVICEID.
	 */
	private static String sDeviceID = null;

	private static final String LOG_TAG = NCUtils.class.getSimpleName();
	
	/**
	 * Header names sent as default headers on every request from the client built by
	 * createHttpClient.
	 */
	private static final String NC_Version_Header = "X-Protocol-Version";
	private static final String NC_ApplicationID = "X-HASSO-Application";
	private static final String NC_Cert_Header = "X-Nero-Certificate";
	private static final String NC_DAV_Partition = "X-NC-DAV-Partition";
	private static final String NC_DeviceID = "X-NC-DeviceID";
	private static final String ACCEPT_LANGUAGE = "Accept-Language";

   /**
    * Tried in this order by parseDate, and the first format that parses wins. A quoted 'Z' is a
    * literal character, not a zone field, so those patterns get their zone from the GMT setting
    * applied below.
    */
   static final SimpleDateFormat[] dateFormats = new SimpleDateFormat[] {
      new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US),
      new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US),
      new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US),
      new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US),
      new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US),
      new SimpleDateFormat("EEEEEE, dd-MMM-yy HH:mm:ss zzz", Locale.US),
      new SimpleDateFormat("EEE MMMM d HH:mm:ss yyyy", Locale.US),
   };

   static final TimeZone gmtZone = TimeZone.getTimeZone("GMT");

   /**
    * Makes every format interpret and produce times in GMT, which the literal-'Z' patterns rely on
    * to mean UTC.
    */
   static
   {
      for (SimpleDateFormat format : dateFormats)
      {
         format.setTimeZone(gmtZone);
      }
   }

   /**
    * Encodes as whole epoch seconds, truncating milliseconds: a Date at 1999 ms becomes "1".
    * parseDate reads this form back first.
    */
   public static String formatDate(Date d)
   {
      return d == null ? null : String.valueOf(d.getTime() / 1000);
   }

   public static Date parseDate(String text)
   {
      Date date = null;
      if (text == null)
      {
         return date;
      }

      // Plain epoch seconds are tried first: "90" gives a Date at 90000 ms. Any parse failure
      // leaves date null and falls through to the textual formats.
      try
      {
         long seconds = Long.parseLong(text);
         date = new Date(seconds * 1000);
      }
      catch (Exception e)
      {
      }

      // Stops at the first format that succeeds. If none match, null is returned rather than an
      // exception.
      for (int i = 0; date == null && i < dateFormats.length; i++)
      {
         try
         {
            // SimpleDateFormat is not thread-safe and these instances are shared statically, so
            // each one is locked while it parses.
            synchronized (dateFormats[i])
            {
               date = dateFormats[i].parse(text);
            }
         }
         catch (ParseException e)
         {
         }
      }

      return date;
   }

   /**
    * Returns the namespace of the first XmlRootElement annotation found. An empty namespace
    * becomes null, as does an absent annotation or a null array.
    */
   static String getRootNamespace(Annotation[] annotations)
   {
      if (annotations != null)
      {
         for (Annotation a : annotations)
         {
            if (a instanceof XmlRootElement)
            {
               String namespace = ((XmlRootElement) a).namespace();
               if (TextUtils.isEmpty(namespace))
               {
                  namespace = null;
               }

               return namespace;
            }
         }
      }

      return null;
   }

   /**
    * Rejects null arguments with IllegalArgumentException. The root element name and namespace
    * come from the object's runtime class annotations, and the serializer's boolean result is
    * passed straight back.
    */
   public static boolean serialize(Object obj, Writer out) throws IOException, SerializerException
   {
      if (obj == null || out == null)
      {
         throw new IllegalArgumentException("The parameter \'obj\' or \'out\' is null.");
      }

      Class<?> objectType = obj.getClass();
      Annotation[] anns = objectType.getAnnotations();
      String rootName = XmlSerializeHelper.getXmlRootElementName(objectType, anns);
      return FastXmlSerializer.serialize(out, rootName, getRootNamespace(anns), obj, objectType, null);
   }

   /**
    * The root element name is derived from objectType's annotations. The result is cast to
    * objectType, which throws ClassCastException if the parsed object has another type.
    */
   public static <T> T deserialize(InputStream input, Class<T> objectType) throws ParserConfigurationException,
         SerializerException, ClassCastException
   {
      String rootElementname = XmlSerializeHelper.getXmlRootElementName(objectType, objectType.getAnnotations());
      XmlSerializer serializer = new XmlSerializer();
      Object retVal = serializer.deserialize(input, rootElementname, null, objectType, null, nameCache);

      return objectType.cast(retVal);

   }

   /**
    * One map shared by all deserialize calls, handed to XmlSerializer on each call.
    */
   static Map<String, String> nameCache = new HashMap<String, String>();

   public static String constructReqUrl(String sHost, int iPort, String sPath, boolean bUsingTLS)
   {
      StringBuffer strBuf = new StringBuffer();
      strBuf.append(bUsingTLS ? "https://" : "http://");
      strBuf.append(sHost);
      // Only non-default ports are added to the URL.
      if (!((bUsingTLS && iPort == 443) || (!bUsingTLS && iPort == 80)))
      {
         strBuf.append(":");
         strBuf.append(iPort);
      }
      if (sPath != null)
         strBuf.append(sPath);
      return strBuf.toString();
   }

   /**
    * False for a null collection or code. Matching is exact string equality against each error's
    * code, so an error whose code is null never matches.
    */
   public static boolean containsErrorCode(Collection<MyNeroError> errors, String code)
   {
      if (errors == null || code == null)
         return false;

      for (MyNeroError error : errors)
      {
         if (code.equals(error.code))
            return true;
      }

      return false;
   }

   /**
    * Order-sensitive comparison: [a, b] and [b, a] are not equal. Two null lists are equal, but a
    * null list and an empty one are not. Elements are compared with areObjectsEqual, so null
    * elements are handled.
    */
   public static <T> boolean areCollectionEquals(List<T> coll1, List<T> coll2)
   {
      boolean equal = true;
      if (coll1 == null && coll2 == null)
         equal = true;
      else if (coll1 == null || coll2 == null)
         equal = false;
      else if (coll1.size() != coll2.size())
         equal = false;
      else
      {
         int size = coll1.size();
         for (int idx = 0; idx < size; idx++)
         {
            if (!areObjectsEqual(coll1.get(idx), coll2.get(idx)))
            {
               equal = false;
               break;
            }
         }
      }

      return equal;
   }

   /**
    * Null-safe equals: two nulls are equal, exactly one null is unequal, otherwise
    * obj1.equals(obj2) decides.
    */
   public static <T> boolean areObjectsEqual(T obj1, T obj2)
   {
      boolean isEqual = false;
      if (obj1 == null && obj2 == null)
         isEqual = true;
      else
         isEqual = obj1 != null && obj2 != null ? obj1.equals(obj2) : false;

      return isEqual;
   }

   public static String getAppId(Context ctx)
   {
      return ctx.getString(R.string.libneroconnect_application_id);
   }

   /**
    * The unsynchronized check skips locking once the ID is cached. The second check inside the
    * lock stops two threads from both generating and storing different IDs.
    */
   public static String getDeviceId(Context ctx)
   {
      if (sDeviceID == null)
      {
         // Synchronize to make sure the device ID held in memory and
         // persisted in storage is the same.
         synchronized (KEY_PREF_DEVICEID)
         {
            if (sDeviceID == null)
            {
               // The preferences file is named after this class, so the stored ID is shared by
               // every caller in the app.
               SharedPreferences prefs = ctx.getSharedPreferences(NCUtils.class.getName(), Context.MODE_PRIVATE);

               // Try to get device ID from storage.
               sDeviceID = prefs.getString(KEY_PREF_DEVICEID, null);

               // Query from system if we cannot get from storage.
               if (sDeviceID == null)
               {

                  // Try to get device ID from TelephonyManager.
                  try
                  {
                     TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                     if (tm != null)
                     {
                        String telephonyId = tm.getDeviceId();
                        if (!TextUtils.isEmpty(telephonyId))
                           sDeviceID = "android_" + telephonyId;
                     }
                  }
                  catch (SecurityException e)
                  {
                     Log.e(LOG_TAG,
                           "Failed to get device ID from the TelephonyManager. Did you require READ_PHONE_STATE in your manifest?");
                  }

                  // The Wi-Fi MAC is only consulted when the telephony ID is unavailable or access
                  // was denied. Its colons become underscores before the "android_" prefix is
                  // added.
                  if (sDeviceID == null)
                  {
                     // Try to get MAC address of the WIFI connection.
                     WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
                     if (wifi != null)
                     {
                        WifiInfo info = wifi.getConnectionInfo();
                        if (info != null)
                        {
                           String macAddress = info.getMacAddress();
                           if (!TextUtils.isEmpty(macAddress))
                           {
                              macAddress = macAddress.replace(':', '_');
                              sDeviceID = "android_" + macAddress;
                           }
                        }
                     }

                     // A random UUID is the last resort. Because it is persisted below, it stays
                     // stable across restarts until app data is cleared.
                     if (sDeviceID == null)
                     {
                        // If all of above fail, generated a unique ID to
                        // identify the device.
                        sDeviceID = "android_" + UUID.randomUUID().toString();
                     }
                  }

                  // Persist the device ID to make it consistent (never
                  // change).
                  SharedPreferences.Editor prefEditor = prefs.edit();
                  prefEditor.putString(KEY_PREF_DEVICEID, sDeviceID);
                  // commit writes synchronously. Once a value is stored, later cold starts read it
                  // back first and never re-query telephony or Wi-Fi.
                  prefEditor.commit();
               }
            }
         }
      }

      return sDeviceID;
   }
   
   /**
    * Produces "<app_name>/<versionName> (Linux; U; Android <release>; <locale>; <manufacturer>
    * <model>/<build id>)", or an empty string if the package lookup fails.
    */
   public static String getUserAgent(Context context)
 	{
 		StringBuilder builderUserAgent = new StringBuilder();
 		PackageInfo packageInfo = null;
 
 		try
 		{
 			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
 					0);
 
 		}
 		catch (PackageManager.NameNotFoundException e)
 		{
 			e.fillInStackTrace();
 		}
 
 		if (packageInfo != null)
 		{
 			builderUserAgent.append(
 					context.getString(R.string.app_name)).append(
 					"/").append(packageInfo.versionName);
 			builderUserAgent.append(" (Linux; U; ").append("Android ")
 					.append(Build.VERSION.RELEASE).append("; ").append(Locale.getDefault().toString())
 					.append("; ").append(Build.MANUFACTURER).append(" ").append(Build.MODEL)
 					.append("/").append(Build.ID).append(")");
 		}
 		return builderUserAgent.toString();
 	}
   
	/**
	 * Plain HTTP on port 80. It is registered together with HTTPSSCHEMA in every client's scheme
	 * registry.
	 */
	protected static Scheme HTTPSCHEMA = new Scheme("http",
			PlainSocketFactory.getSocketFactory(), 80);

	private static EasySSLSocketFactory EASYSSLSOCKETFACTORY = null;
	/**
	 * If the EasySSLSocketFactory constructor throws, the error is logged and the field stays
	 * null. The second step sets the browser-compatible verifier on the factory from
	 * SSLSocketFactory.getSocketFactory(), the same call HTTPSSCHEMA uses below.
	 */
	static
	{
		try
		{
			EASYSSLSOCKETFACTORY = new EasySSLSocketFactory();
			EASYSSLSOCKETFACTORY.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		}
		catch (Exception ignore)
		{
			Log.e(NCUtils.class.getSimpleName(), "initialize the ssl socket factory", ignore);
		}
		
		SSLSocketFactory.getSocketFactory().setHostnameVerifier(
				SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
	}
	
	protected static final ProtocolVersion HTTP_1_1 = new ProtocolVersion(
			"HTTP", 1, 1);
	
	protected static Scheme HTTPSSCHEMA = new Scheme("https", SSLSocketFactory.getSocketFactory(), 443);
	
	 /**
	  * Returns null if configuring the client throws, after printing the stack trace. getAppId and
	  * getDeviceId run outside the try, so their exceptions propagate to the caller.
	  */
	 public static HttpClient createHttpClient(Context context,HttpHost httpProxy)
	 {
		 String sAppId,uDeviceId;
		 
		sAppId= getAppId(context);
		uDeviceId=getDeviceId(context);
			
		HttpClient httpClient = null;
		
		try
		{
			BasicHttpParams params = new BasicHttpParams();
			// Set user agent.
	
			HttpProtocolParams.setUserAgent(params,
					getUserAgent(context));
			HttpProtocolParams.setVersion(params, HTTP_1_1);
			HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, 2 * CONNECTION_TIMEOUT);
			HttpConnectionParams.setStaleCheckingEnabled(params, true);
			HttpClientParams.setAuthenticating(params, true);
			HttpClientParams.setCookiePolicy(params,
					CookiePolicy.BROWSER_COMPATIBILITY);
			HttpClientParams.setRedirecting(params, true);
			
			final Vector<Header> list = new Vector<Header>();
			// The Vector is registered before it is filled. The params hold this same list object,
			// so headers added afterwards are still sent with every request.
			params.setParameter("http.default-headers", list);
	
			list.add(new BasicHeader(
						NC_Version_Header, "1.0.0"));
			list.add(new BasicHeader(
					NC_ApplicationID,sAppId));
	
			list.add(new BasicHeader(
					NC_DeviceID, uDeviceId));
			list.add(new BasicHeader(NC_DAV_Partition, 
							"private"));
			list.add(new BasicHeader(NC_Cert_Header, 
					"valid"));
			// setup languages
			StringBuffer sbLangs = new StringBuffer();
			// Builds a weighted language list. A default locale of de_DE gives
			// "de-DE,de;q=0.8,en-US;q=0.5,en;q=0.3". A language-only locale such as "fr" gives
			// "fr,fr;q=0.8,..." with the entry repeated.
			sbLangs.append(Locale.getDefault().toString().replace('_', '-')).append(",");
			sbLangs.append(Locale.getDefault().getLanguage()).append(";q=0.8,");
			sbLangs.append(Locale.US.toString().replace('_', '-')).append(";q=0.5,");
			sbLangs.append(Locale.US.getLanguage()).append(";q=0.3");
			list.add(new BasicHeader(ACCEPT_LANGUAGE, sbLangs
					.toString()));
	
			ConnManagerParams.setTimeout(params, CONNECTION_TIMEOUT);
			ConnManagerParams.setMaxTotalConnections(params, MAX_TOTAL_CONNECTIONS);
			ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(
					MAX_CONNECTIONS_PER_ROUTE));
	
			// A non-null proxy becomes the default route for every request from this client.
			if(httpProxy != null)
				params.setParameter(ConnRoutePNames.DEFAULT_PROXY, httpProxy);
			// Create the scheme registry.
			SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(HTTPSCHEMA);
			schReg.register(HTTPSSCHEMA);
	
			// Allows up to 5 retries, including requests that were already sent. The default
			// decision is kept and only logged.
			HttpRequestRetryHandler retryHandler = new DefaultHttpRequestRetryHandler(5, true)	{
				@Override
				public boolean retryRequest(final IOException exception,
						final int executionCount, final HttpContext context)
				{
					boolean bRetry = super.retryRequest(exception, executionCount, context);
					Log.w(DefaultHttpRequestRetryHandler.class.getSimpleName(),
							"Received exeception: " + exception
							+ "; count: " + executionCount
							+ "; retry: " + bRetry);
					return bRetry;
					
				}
			};
			// Create an HTTP client with the ThreadSafeClientConnManager.
			httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params,schReg), params);
			((DefaultHttpClient) httpClient).setHttpRequestRetryHandler(retryHandler);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return httpClient;
		
	 }
	 
	 public static String getServiceUrl(MyNeroDeviceSpec dev, MyNeroServiceSpec svc)
	 {
		 String sUrl = svc.url;
		 Uri uriService = Uri.parse(sUrl);
		 if(uriService.isRelative() && dev.routes != null)
		 {
			 Iterator<MyNeroRoute> iterRoute = dev.routes.iterator();
			 while(iterRoute.hasNext())
			 {
				 MyNeroRoute route = iterRoute.next();
				 if(route != null && route.uri != null)
				 {
					 // The first route giving an absolute service URL is used.
					 Uri uri = Uri.parse(route.uri);					 
					 uriService = Uri.withAppendedPath(uri, svc.url.startsWith("/") ? svc.url.substring(1) : svc.url);
					 if(uriService.isAbsolute())
					 {
						 sUrl = uriService.toString();
						 break;
					 }
				 }
			 }
		 }
		 // Returned unchanged when svc.url is already absolute, when routes is null, or when no
		 // route produces an absolute URL.
		 return sUrl;
	 }
}
