package com.obtazo.android.neroconnect.services.browserdataservice;

import com.obtazo.android.serializer.annotation.XmlRootElement;

@XmlRootElement(name = "BrowserSearch", namespace="urn:android.obtazo.com:xsd")
public class BrowserSearch {

	public String date;
	public String search;
	public String url;

}
