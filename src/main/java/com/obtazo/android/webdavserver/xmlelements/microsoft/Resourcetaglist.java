/*
 * Declares the repl-namespace resourcetaglist element as a container whose content is a list of
 * child objects.
 */
package com.obtazo.android.webdavserver.xmlelements.microsoft;

import com.obtazo.android.serializer.annotation.XmlElement;
import com.obtazo.android.serializer.annotation.XmlElements;
import com.obtazo.android.serializer.annotation.XmlRootElement;
import com.obtazo.android.serializer.annotation.XmlValue;

import java.util.Vector;

@XmlRootElement(name="resourcetaglist", namespace="http://schemas.microsoft.com/repl/")
public class Resourcetaglist {
	/**
	 * Only one mapping is declared here: the child tag resourcetag pairs with the Resourcetag
	 * class.
	 */
	@XmlElements(@XmlElement(name = "resourcetag", type = Resourcetag.class))
	@XmlValue public Vector<Object> mChilds;
}
