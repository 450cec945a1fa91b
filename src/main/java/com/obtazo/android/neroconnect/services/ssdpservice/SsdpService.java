/*
 * Serves the UPnP description documents that SSDP discovery clients fetch over HTTP, through web
 * methods whose names double as URL path segments. The device description method builds a
 * ClientDevice tree from the device info loaded in the constructor and the request's Host header,
 * and serializes it into a "root" document. The service description method builds a ServiceDescr
 * holding one fixed state variable and serializes it into an "scpd" document. Each inner type
 * writes its own child elements into the Element its parent hands it via XmlDocument.createChild,
 * so the order of those calls fixes the element order. Only the two root types create a Document.
 */
package com.obtazo.android.neroconnect.services.ssdpservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.obtazo.android.neroconnect.R;
import com.obtazo.android.neroconnect.annotation.WebMethod;
import com.obtazo.android.neroconnect.annotation.WebParam;
import com.obtazo.android.neroconnect.annotation.WebService;
import com.obtazo.android.neroconnect.backgroundservice.ServerController;
import com.obtazo.android.neroconnect.services.RegisteredService;
import com.obtazo.android.neroconnect.services.RootDeviceInfo;
import com.obtazo.android.neroconnect.services.ServiceRPCHelper;
import com.obtazo.android.neroconnect.services.exception.ServiceException;
import com.obtazo.android.neroconnect.xmlhelper.XmlDocument;

import java.util.Vector;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * UPnP through SSDP- Discovery service. Handles the SSDP- Discovery
 * description.xml URL request and the URL root service requests.
 */
@WebService()
public class SsdpService implements RegisteredService {

	public static final String UPNP_DEVICE_TYPE = "schemas-upnp-org:device:Basic:1";
	public static final String UPNP_DEVICE_UPC = "nero-com:device:AndroidPhone:1";
	public static final String UPNP_DEVICE_DESCRIPTION = "description.xml";

	public static final String UPNP_SERVICE_ID = "default";
	public static final String UPNP_SERVICE_SERVICEID = "nero-com:serviceID:dae45013-d265-4960-8982-3ea287bee2e0";
	public static final String UPNP_SERVICE_SERVICETYPE = "nero-com:service:MobileSyncServer:1";

	public static final String UPNP_SERVICE_DESCRIPTION = "service";
	public static final String UPNP_SERVICE_CONTROL = "control";
	public static final String UPNP_SERVICE_EVENT = "subscribeEvent";

	/**
	 * SERVICE_NAME is not a compile-time constant, so it has to be declared above the URL
	 * constants that concatenate it; Java rejects a forward reference in a static initializer.
	 */
	private static final String SERVICE_NAME = ServiceRPCHelper
			.getRPCServiceName(SsdpService.class);
	public static final String UPNP_SERVICE_DESCRIPTION_URL = SERVICE_NAME
			+ "/" + UPNP_SERVICE_DESCRIPTION + "?key=" + UPNP_SERVICE_ID;

	public static final String UPNP_SERVICE_CONTROL_URL = SERVICE_NAME + "/"
			+ UPNP_SERVICE_CONTROL + "?key=" + UPNP_SERVICE_ID;

	public static final String UPNP_SERVICE_EVENT_URL = SERVICE_NAME + "/"
			+ UPNP_SERVICE_EVENT + "?key=" + UPNP_SERVICE_ID;

	public static Logger log = Logger.getLogger(SsdpService.class
			.getSimpleName());

	private SharedPreferences mPreferences;
	protected final RootDeviceInfo mDeviceInfo;
	protected final Context mContext;

	/**
	 * Device info is read once here and reused for every request, while the HTTP port preference
	 * is read again on each description call.
	 */
	public SsdpService(Context context) {
		mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		mDeviceInfo = ServerController.getCurrentDeviceInfo(context,
				mPreferences);
		mContext = context;
	}

	/**
	 * Return a description.xml file for this server.
	 * 
	 * This will help any device to understand how to talk to this server.
	 * 
	 */
	@WebMethod(name = UPNP_DEVICE_DESCRIPTION, readOnly = true)
	public Document description(
			@WebParam(name = "Host", type = WebParam.Type.HEADER) String Host)
			throws ServiceException {

		String hport;
		if (!Host.contains(":")) {
			hport = mPreferences.getString(
					mContext.getString(R.string.libneroconnect_pref_httpPort_key),
					null);

			Host += ":" + hport;
		}

		ClientDevice root = new ClientDevice(mDeviceInfo, Host);

		return root.toXmlDocument();
	}

	/**
	 * Return a service description xml file for this server.
	 * 
	 * This will help the client to understand how to talk to this service.
	 * 
	 */
	@WebMethod(name = UPNP_SERVICE_DESCRIPTION, readOnly = true)
	public Document description(
			@WebParam(name = "key", defaultValue = "") String key,
			@WebParam(name = "Host", type = WebParam.Type.HEADER) String Host)
			throws ServiceException {

		// Same port completion as the device description, so both documents advertise the same
		// base URL.
		String hport;
		if (!Host.contains(":")) {
			hport = mPreferences.getString(
					mContext.getString(R.string.libneroconnect_pref_httpPort_key),
					null);

			Host += ":" + hport;
		}

		String DeviceURL = "http://" + Host + "/";
		ServiceDescr descr = new ServiceDescr(UPNP_SERVICE_ID, DeviceURL);

		return descr.toXmlDocument();
	}

	/**
	 * Request from the client to alter the service (only logged).
	 */
	@WebMethod(name = UPNP_SERVICE_CONTROL, readOnly = true)
	public void control(
			@WebParam(name = "key", defaultValue = "") String key,
			@WebParam(name = "Host", type = WebParam.Type.HEADER) String Host,
			@WebParam(name = "MAN", optional = true, type = WebParam.Type.HEADER) String Man,
			@WebParam(name = "CONTENT-TYPE", optional = true, type = WebParam.Type.HEADER) String ContentType,
			@WebParam(name = "SOAPACTION", optional = true, type = WebParam.Type.HEADER) String SoapAction,
			@WebParam(name = "body", type = WebParam.Type.BODY) String body)
			throws ServiceException {

		// Nothing is parsed or answered; the request is only logged at warning level and the
		// method returns with no result.
		log.warning("called (dummy) control: " + key);
	}

	@WebMethod(name = UPNP_SERVICE_EVENT, readOnly = true)
	public void subscribeEvent(
			@WebParam(name = "key", defaultValue = "") String key)
			throws ServiceException {
		// Like control, this only writes a warning to the log.
		log.warning("called (dummy) control: " + key);
	}

	@Override
	public void onRegister() {
	}

	@Override
	public void onUnregister() {
	}

	/**
	 * Help class to help generating the client device description.xml file on
	 * the fly
	 * 
	 * Implements the XML element serializable interface in all subclasses
	 */

	interface XmlSerializable {
		/**
		 * Implementations append children to the given element, which the caller has already
		 * created and named; they never create the wrapping element themselves.
		 */
		void toXmlElement(Element element);
	}

	/**
	 * Root types build their own Document, then fill its document element through toXmlElement.
	 */
	interface XmlSerializableRoot {
		void toXmlElement(Element element);

		Document toXmlDocument();
	}

	/**
	 * Written as <major>1</major><minor>0</minor> unless the public fields are changed before
	 * serialization.
	 */
	class SpecVersion implements XmlSerializable {
		public int major = 1;
		public int minor = 0;

		@Override
		public void toXmlElement(Element element) {
			XmlDocument.createChild(element, "major", String.valueOf(major));
			XmlDocument.createChild(element, "minor", String.valueOf(minor));
		}
	}

	/**
	 * Inner class that holds all data that can be written into a client
	 * description.xml file of this server
	 */
	class ClientDevice implements XmlSerializableRoot {
		public SpecVersion specVersion;
		public String mURLbase;
		public Device device;

		/**
		 * Wires the whole tree in one step: a Device from the device info, a service list holding
		 * a single Service, and presentationURL set to the base URL. The Device constructor resets
		 * serviceList to null, so the list has to be assigned after it returns.
		 */
		public ClientDevice(RootDeviceInfo deviceInfo, String host) {
			String DeviceURL = "http://" + host + "/";

			specVersion = new SpecVersion();
			mURLbase = DeviceURL;
			device = new Device(deviceInfo);
			Service service = new Service(DeviceURL);
			device.serviceList = new Vector<Service>();
			device.serviceList.add(service);
			device.presentationURL = DeviceURL;
		}

		@Override
		public void toXmlElement(Element element) {

			Element xml;
			// The order of the calls fixes the order of the child elements in the output:
			// specVersion, URLBase, then device.
			xml = XmlDocument.createChild(element, "specVersion", null);
			specVersion.toXmlElement(xml);
			XmlDocument.createChild(element, "URLBase", mURLbase);
			xml = XmlDocument.createChild(element, "device", null);
			device.toXmlElement(xml);
		}

		@Override
		public Document toXmlDocument() {
			// The document element is "root" in the UPnP device-1-0 namespace, and the
			// specVersion, URLBase and device children go beneath it.
			Document xmldoc = XmlDocument.createDocument("root",
					"urn:schemas-upnp-org:device-1-0");
			Element xml_root = xmldoc.getDocumentElement();

			toXmlElement(xml_root);

			return xmldoc;
		}
	}

	class Device implements XmlSerializable {
		/**
		 * Expands to "urn:schemas-upnp-org:device:Basic:1".
		 */
		public String deviceType = "urn:" + UPNP_DEVICE_TYPE;
		public String friendlyName;
		public String manufacturer;
		public String manufacturerURL;
		public String modelDescription;
		public String modelName;
		public String modelNumber;
		public String modelURL;
		public String serialNumber;
		public String udn;
		public String upc = UPNP_DEVICE_UPC;

		public Vector<Icon> iconList;
		public Vector<Service> serviceList;
		public Vector<EmbeddedDevice> deviceList;

		public String presentationURL;

		Device(RootDeviceInfo deviceInfo) {
			friendlyName = deviceInfo.friendlyName;
			manufacturer = deviceInfo.manufacturer;
			manufacturerURL = "http://www.obtazo.com";
			modelDescription = deviceInfo.modelDescription;
			modelName = deviceInfo.modelName;
			modelNumber = deviceInfo.modelNumber;
			modelURL = "http://www.obtazo.com";
			serialNumber = deviceInfo.serialNumber;
			// The UDN takes the form "uuid:" followed by the device info's uuid.
			udn = "uuid:" + deviceInfo.uuid;
			upc = UPNP_DEVICE_UPC;
			presentationURL = "";

			// Looked up by reflection, so the manufacturer from the device info stays in place
			// whenever the Build field cannot be read. When the lookup succeeds, Build's value
			// replaces it.
			try {
				manufacturer = Build.class.getField("MANUFACTURER")
						.get(null).toString();
			} catch (IllegalArgumentException e) {
				// lets ignore that, fallback to the default manufacturer
			} catch (SecurityException e) {
				// lets ignore that, fallback to the default manufacturer
			} catch (IllegalAccessException e) {
				// lets ignore that, fallback to the default manufacturer
			} catch (NoSuchFieldException e) {
				// lets ignore that, fallback to the default manufacturer
			}

			// The lists start out null and are then skipped by toXmlElement. A caller that wants a
			// list element must assign the list after construction, as ClientDevice does for
			// serviceList.
			iconList = null;
			serviceList = null;
			deviceList = null;
		}

		public void toXmlElement(Element element) {

			Element xml;
			XmlDocument.createChild(element, "deviceType", deviceType);
			XmlDocument.createChild(element, "friendlyName", friendlyName);
			XmlDocument.createChild(element, "manufacturer", manufacturer);
			XmlDocument.createChild(element, "manufacturerURL", manufacturerURL);
			XmlDocument.createChild(element, "modelDescription",
					modelDescription);
			XmlDocument.createChild(element, "modelName", modelName);
			XmlDocument.createChild(element, "modelNumber", modelNumber);
			XmlDocument.createChild(element, "modelURL", modelURL);
			XmlDocument.createChild(element, "serialNumber", serialNumber);
			XmlDocument.createChild(element, "UDN", udn);
			XmlDocument.createChild(element, "UPC", upc);

			// Each list is written only when non-null. With the tree ClientDevice builds, only
			// serviceList appears, containing one service element. An empty but non-null list
			// would still produce its empty wrapper element.
			if (iconList != null) {
				xml = XmlDocument.createChild(element, "iconList", null);
				for (Icon icon : iconList) {
					Element xml2 = XmlDocument.createChild(xml, "icon", null);
					icon.toXmlElement(xml2);
				}
			}
			if (serviceList != null) {
				xml = XmlDocument.createChild(element, "serviceList", null);
				for (Service service : serviceList) {
					Element xml2 = XmlDocument.createChild(xml, "service", null);
					service.toXmlElement(xml2);
				}
			}
			if (deviceList != null) {
				xml = XmlDocument.createChild(element, "deviceList", null);
				for (EmbeddedDevice device : deviceList) {
					Element xml2 = XmlDocument.createChild(xml, "device", null);
					device.toXmlElement(xml2);
				}
			}
			// Written last, after the optional lists, so it follows them in the output.
			XmlDocument.createChild(element, "presentationURL", presentationURL);
		}

	}

	class Icon implements XmlSerializable {

		public String mimetype;
		public String width;
		public String height;
		public String depth;
		public String url;

		public Icon(String baseURL) {

		}

		/**
		 * Each field becomes a child element of the same name, with values passed through as
		 * strings.
		 */
		public void toXmlElement(Element element) {

			// mimetype, width, height, depth, url

			XmlDocument.createChild(element, "mimetype", mimetype);
			XmlDocument.createChild(element, "width", width);
			XmlDocument.createChild(element, "height", height);
			XmlDocument.createChild(element, "depth", depth);
			XmlDocument.createChild(element, "url", url);
		}

	}

	class EmbeddedDevice implements XmlSerializable {

		EmbeddedDevice(String host) {

		}

		@Override
		public void toXmlElement(Element element) {
			
		}
	}

	/**
	 * The service type and ID get a "urn:" prefix here; the constants themselves carry none.
	 */
	class Service implements XmlSerializable {

		public String serviceType = "urn:" + UPNP_SERVICE_SERVICETYPE;
		public String serviceId = "urn:" + UPNP_SERVICE_SERVICEID;
		public String scpdurl;
		public String controlURL;
		public String eventSubURL;

		Service(String baseURL) {
			scpdurl = baseURL + UPNP_SERVICE_DESCRIPTION_URL;
			controlURL = baseURL + UPNP_SERVICE_CONTROL_URL;
			eventSubURL = baseURL + UPNP_SERVICE_EVENT_URL;
		}

		@Override
		public void toXmlElement(Element element) {

			// serviceType, serviceId, SCPDURL, controlURL, eventSubURL

			XmlDocument.createChild(element, "serviceType", serviceType);
			XmlDocument.createChild(element, "serviceId", serviceId);
			XmlDocument.createChild(element, "SCPDURL", scpdurl);
			XmlDocument.createChild(element, "controlURL", controlURL);
			XmlDocument.createChild(element, "eventSubURL", eventSubURL);
		}
	}

	class ServiceDescr implements XmlSerializableRoot {

		public SpecVersion mSpecVersion;
		public Vector<ServiceStateVariable> mServiceStateTable;

		/**
		 * Produces a fixed table of one variable, "state", a string whose default and only allowed
		 * value is "running" and which sends no events.
		 */
		public ServiceDescr(String sid, String baseURL) {

			// Specify a service

			mSpecVersion = new SpecVersion();

			ServiceStateVariable var = new ServiceStateVariable();

			var.mSendEvents = false;
			var.mName = "state";
			var.mDataType = "string";
			var.mDefaultValue = "running";
			var.mAllowedValueList = new Vector<String>();
			var.mAllowedValueList.add("running");
			
			mServiceStateTable = new Vector<ServiceStateVariable>();
			mServiceStateTable.add(var);
		}

		public Document toXmlDocument() {
			// The document element is "scpd" in the UPnP service-1-0 namespace.
			Document xmldoc = XmlDocument.createDocument("scpd",
					"urn:schemas-upnp-org:service-1-0");
			Element xml_root = xmldoc.getDocumentElement();

			toXmlElement(xml_root);

			return xmldoc;
		}

		@Override
		public void toXmlElement(Element element) {

			Element xml;
			xml = XmlDocument.createChild(element, "specVersion", null);
			mSpecVersion.toXmlElement(xml);

			// The serviceStateTable wrapper is skipped only when the table is null, and each entry
			// becomes its own stateVariable element.
			if (mServiceStateTable != null) {
				xml = XmlDocument
						.createChild(element, "serviceStateTable", null);
				for (ServiceStateVariable serviceStateVariable : mServiceStateTable) {
					Element xml2 = XmlDocument.createChild(xml,
							"stateVariable", null);
					serviceStateVariable.toXmlElement(xml2);
				}
			}
		}
	}

	class ServiceStateVariable implements XmlSerializable {

		/**
		 * Unboxed in toXmlElement, so it has to be set before serialization; ServiceDescr sets it
		 * to false.
		 */
		Boolean mSendEvents;
		String mName;
		String mDataType;
		String mDefaultValue;
		Vector<String> mAllowedValueList;

		@Override
		public void toXmlElement(Element element) {

			Element xml;

			// sendEvents is written as an attribute on the stateVariable element, "yes" or "no",
			// not as a child element.
			element.setAttribute("sendEvents", mSendEvents ? "yes" : "no");
			XmlDocument.createChild(element, "name", mName);
			XmlDocument.createChild(element, "dataType", mDataType);
			XmlDocument.createChild(element, "defaultValue", mDefaultValue);

			// When the list is non-null, every value becomes an allowedValue child in list order,
			// and duplicates are written as they are.
			if (mAllowedValueList != null) {
				xml = XmlDocument
						.createChild(element, "allowedValueList", null);
				for (String allowedValue : mAllowedValueList) {
					XmlDocument.createChild(xml, "allowedValue", allowedValue);
				}
			}
		}
	}
}
