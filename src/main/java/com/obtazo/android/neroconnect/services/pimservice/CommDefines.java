/*
 * Defines two XML-serializable key/value holders for the PIM service. MapEntry carries a string
 * key and a string value, each bound to an element name (key, val) on both its getter and its
 * setter. MapListEntry extends it with one nested MapEntry under listVal, so an entry can hold a
 * further key/value pair instead of, or besides, a plain string.
 */
package com.obtazo.android.neroconnect.services.pimservice;

import com.obtazo.android.serializer.annotation.XmlElement;
import com.obtazo.android.serializer.annotation.XmlRootElement;

public class CommDefines {
    public static class MapListEntry extends MapEntry {
        protected MapEntry listValue = null;
        
        public MapListEntry() {
            
        }
        /**
         * Passes a null value up, so only the key is set until setValue or setListValue is called.
         */
        public MapListEntry(String sKey) {
            super(sKey, null);
        }
        
        @XmlElement(name = "listVal", type = CommDefines.MapEntry.class)
        public MapEntry getListValue() {
            return listValue;
        }
        @XmlElement(name = "listVal", type = CommDefines.MapEntry.class)
        public void setListValue(MapEntry value) {
            listValue = value;
        }
    }
    @XmlRootElement(name = "PSCommDefinesMapEntry", namespace = "urn:android.obtazo.com:xsd")
    public static class MapEntry {
        protected String key = null;
        protected String val = null;
        
        public MapEntry() {
            
        }
        public MapEntry(String sKey, String sVal) {
            key = sKey;
            val = sVal;
        }

        @XmlElement(name = "key", type = String.class)
        public String getKey() {
            return key;
        }
        @XmlElement(name = "key", type = String.class)
        public void setKey(String sKey) {
            key = sKey;
        }

        @XmlElement(name = "val", type = String.class)
        public String getValue() {
            return val;
        }
        @XmlElement(name = "val", type = String.class)
        public void setValue(String sValue) {
            val = sValue;
        }
    }
    
}
