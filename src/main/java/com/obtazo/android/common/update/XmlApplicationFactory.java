package com.obtazo.android.common.update;

import android.sax.Element;
import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Factory for producing XML application objects.
 * 
 *
 */
public class XmlApplicationFactory implements ElementListener {

	/**
	 * Nero update format does currently not have anymore namespaces and therefor the default
	 * namespace will be used.
	 */
	public static final String NAMESPACE_NERO = "";
	
	private static final String LOG_TAG = XmlApplicationFactory.class.getSimpleName();
	
	/** Current application object. */
	private XmlApplication mAppCurrent = null;
	
	/** Map between package name and application object. */
	private Map<String, XmlApplication> mApplications = new HashMap<String, XmlApplication>();

	/**
	 * Callback method for start tag handling.
	 */
	public void start(Attributes attributes) {
		Log.d(XmlApplicationFactory.LOG_TAG, "Start item tag");
		// Each application element starts a fresh object; the text listeners below write into it,
		// so they depend on this running first.
		mAppCurrent = new XmlApplication();
	}

	/**
	 * Callback method for end tag handling.
	 */
	public void end() {
		Log.d(XmlApplicationFactory.LOG_TAG, "End item tag");
		if (mAppCurrent != null) {
			String packageName = mAppCurrent.getPackage();
			// Entries without a package are dropped; a repeated package replaces the earlier
			// entry.
			if (!TextUtils.isEmpty(packageName)) {
				mApplications.put(packageName, mAppCurrent);
			}
		}
		mAppCurrent = null;
	}

	/**
	 * Root element of parser. The root element provides the entry point for the start and end
	 * tag handling of the application entries.
	 * 
	 * @return The root element.
	 */
	public RootElement getElement() {
		// Only application elements directly under a versions-info root in the default namespace
		// are read; any other root yields an empty map.
		RootElement root = new RootElement(XmlApplicationFactory.NAMESPACE_NERO, "versions-info");
		Element app = root.getChild(XmlApplicationFactory.NAMESPACE_NERO, "application");
		app.setElementListener(this);
		initializeApplication(app);
		return root;
	}

	/**
	 * Initialize the application child of given tag and its inner elements.
	 * 
	 * @param root Root element on which the children should handled.
	 */
	protected void initializeElement(Element root) {
		// Same wiring as getElement(), but for an application child of any given element.
		Element app = root.getChild(XmlApplicationFactory.NAMESPACE_NERO, "application");
		app.setElementListener(this);
		initializeApplication(app);
	}
	
	private void initializeApplication(Element item) {
		// Each listener fires when its child element ends and overwrites any earlier value within
		// the same application element.
		item.getChild(XmlApplicationFactory.NAMESPACE_NERO, "name").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				mAppCurrent.setName(body);
			}
		});
		item.getChild(XmlApplicationFactory.NAMESPACE_NERO, "package").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				mAppCurrent.setPackage(body);
			}
		});
		item.getChild(XmlApplicationFactory.NAMESPACE_NERO, "versionCode").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				mAppCurrent.setVersionCode(body);
			}
		});
		item.getChild(XmlApplicationFactory.NAMESPACE_NERO, "versionName").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				mAppCurrent.setVersionName(body);
			}
		});
		item.getChild(XmlApplicationFactory.NAMESPACE_NERO, "linkMarket").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				mAppCurrent.setLinkMarket(body);
			}
		});
		item.getChild(XmlApplicationFactory.NAMESPACE_NERO, "linkAlternate").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				mAppCurrent.setLinkAlternate(body);
			}
		});
	}
	
	/**
	 * Returns the live map; further parses through this factory would add to it.
	 */
	public Map<String, XmlApplication> getApplications() {
		return mApplications;
	}
	
}
