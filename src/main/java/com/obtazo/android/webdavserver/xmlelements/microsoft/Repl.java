/*
 * Declares the repl-namespace repl element as a container whose content is a list of child
 * objects.
 */
package com.obtazo.android.webdavserver.xmlelements.microsoft;

import com.obtazo.android.serializer.annotation.XmlElement;
import com.obtazo.android.serializer.annotation.XmlElements;
import com.obtazo.android.serializer.annotation.XmlRootElement;
import com.obtazo.android.serializer.annotation.XmlValue;

import java.util.Vector;

@XmlRootElement(name="repl", namespace="http://schemas.microsoft.com/repl/")
public class Repl {
	/**
	 * Each entry pairs a child tag name with its mapped class: changetype, collblob or
	 * resourcetaglist.
	 */
	@XmlElements({
			@XmlElement(name = "changetype", type = Changetype.class), 
			@XmlElement(name = "collblob", type = Collblob.class), 
			@XmlElement(name = "resourcetaglist", type = Resourcetaglist.class)
	})
	@XmlValue public Vector<Object> mChilds;
}
