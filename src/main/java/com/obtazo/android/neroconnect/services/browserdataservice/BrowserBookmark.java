package com.obtazo.android.neroconnect.services.browserdataservice;

import com.obtazo.android.serializer.annotation.XmlRootElement;

@XmlRootElement(name = "BrowserBookmark", namespace="urn:android.obtazo.com:xsd")
public class BrowserBookmark {

	public String bookmark;
	public String created;
	public String date;
	public String favicon;
	public String title;
	public String url;
	public String visits;

}
