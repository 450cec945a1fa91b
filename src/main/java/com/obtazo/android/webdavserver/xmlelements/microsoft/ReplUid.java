/*
 * Declares the repl-namespace repl-uid element, with its text content held in the mData string
 * field.
 */
package com.obtazo.android.webdavserver.xmlelements.microsoft;

import com.obtazo.android.serializer.annotation.XmlRootElement;
import com.obtazo.android.serializer.annotation.XmlValue;

@XmlRootElement(name="repl-uid", namespace="http://schemas.microsoft.com/repl/")
public class ReplUid {
	@XmlValue String mData;
}
