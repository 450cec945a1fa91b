/*
 * Declares the repl-namespace contenttag element, with the public data field holding its text
 * content.
 */
package com.obtazo.android.webdavserver.xmlelements.microsoft;

import com.obtazo.android.serializer.annotation.XmlRootElement;
import com.obtazo.android.serializer.annotation.XmlValue;

@XmlRootElement(name="contenttag", namespace="http://schemas.microsoft.com/repl/")
public class Contenttag {
	@XmlValue public String data;
}
