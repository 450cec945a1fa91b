/*
 * Holds one query result for XML serialization: the target and the error become attributes of a
 * view element, and the total row count, the returned rows and the info entries become child
 * elements.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice;

import com.obtazo.android.serializer.annotation.XmlAttribute;
import com.obtazo.android.serializer.annotation.XmlElement;
import com.obtazo.android.serializer.annotation.XmlRootElement;

@XmlRootElement(name = "view", namespace = "urn:android.obtazo.com:xsd")
public class Database {

    @XmlAttribute(name = "target")
    public String mTarget;

    @XmlAttribute(name = "error")
    public String mError;

    /**
     * Total number of rows in the source, which can exceed the length of mRows.
     */
    @XmlElement(name = "rowCount")
    public int mRowCount;

    @XmlElement(name = "rows")
    public Row[] mRows;

    @XmlElement(name = "infos")
    public Entry[] mInfos;
}
