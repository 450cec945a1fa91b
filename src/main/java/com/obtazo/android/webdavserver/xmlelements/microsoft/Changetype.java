/*
 * Declares the repl-namespace changetype element, with its text content held in one string field.
 */
package com.obtazo.android.webdavserver.xmlelements.microsoft;

import com.obtazo.android.serializer.annotation.XmlRootElement;
import com.obtazo.android.serializer.annotation.XmlValue;

@XmlRootElement(name="changetype", namespace="http://schemas.microsoft.com/repl/")
public class Changetype {
	@XmlValue String value;
}
