/*
 * Declares the repl-namespace collblob element, with the public data field holding its text
 * content.
 */
package com.obtazo.android.webdavserver.xmlelements.microsoft;

import com.obtazo.android.serializer.annotation.XmlRootElement;
import com.obtazo.android.serializer.annotation.XmlValue;

@XmlRootElement(name="collblob", namespace="http://schemas.microsoft.com/repl/")
public class Collblob {
	@XmlValue public String data;
}
