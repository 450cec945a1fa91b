package com.obtazo.android.webdavserver.methods.property;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Carries two separate sets of state. The database constructor fills only the public dbID/m_
 * fields. The other constructors fill name, namespace, value, type and kind, and neither path
 * touches the other's fields.
 */
public final class NodeProperty implements Serializable, Cloneable {

	protected static final String I_STANDARDLIVEPROPERTIESCLASS =
			"standardLivePropertiesClass";

	protected static final String I_STANDARDLIVEPROPERTIESCLASS_DEFAULT =
			"org.apache.slide.webdav.util.resourcekind.AbstractResourceKind";

	public static class NamespaceCache {

		public static final String DEFAULT_NAMESPACE = "DAV:";
		public static final String DEFAULT_URI = "DAV:";
		public static final String DEFAULT_PREFIX = "D";
		public static final String SLIDE_URI = "DAV:";
		public static final String SLIDE_PREFIX = "S";

		protected static Map namespaceMap;

		protected static Map getNamespaceMap() {
			if (namespaceMap == null) {
				namespaceMap = new HashMap();
			}
			return namespaceMap;
		}
	}

	/**
	 * Every property in WebDAV is designated by a default XML namespace.
	 */
	public static final String DEFAULT_NAMESPACE = NamespaceCache.DEFAULT_URI;


	// -----------------------------------------------------------------------
	/**
	 * Name of this property.
	 */
	private String name;
	
	/**
	 * Namespace of this property.
	 */
	private String namespace;

	/**
	 * The value of the property.
	 */
	private Object value;

	/**
	 * The type of the property value.
	 */
	private String type;


	/**
	 * Indicates whether this property may be protected.
	 */
	private Kind kind = Kind.DEAD;


	/**
	 * Vector of permissions for this property.
	 */
	private Vector permissions = null;

	public long dbID;
	public String m_name;
	public String resourceID;
	public String m_value;
	public long m_kind;
	
	// predefined property sets
	public static Set allComputedProperties;
	public static Set allProtectedProperties;
	public static Set allLiveProperties;
	
	/***
	 * Creates a new property based on the Database
	 * @param dbIDIn
	 * @param resourceIn
	 * @param nameIn
	 * @param valueIn
	 * @param kindIn
	 */
	public NodeProperty(long dbIDIn, String resourceIn, String nameIn, String valueIn, long kindIn){
		// Here name, namespace, value and type stay null and kind stays DEAD, so getName and
		// getNamespace return null on such an object.
		dbID = dbIDIn;
		m_name = nameIn;
		resourceID = resourceIn;
		m_value = valueIn;
		m_kind = kindIn;
	}

	public NodeProperty(String name, Object value) {

		setName(name);
		setValue(value);

		// The default namespace is the DAV: namespace
		this.namespace = NodeProperty.DEFAULT_NAMESPACE;

		// initialize the type as a String
		this.type = new String(); // default String value

		// determineKind reads the three static property sets, which must be assigned before any of
		// these constructors runs.
		kind = determineKind(namespace, name);
	}

	public NodeProperty(String name, Object value, String namespace) {
		this(name, value);
		setNamespace(namespace);
		// Recomputed because this(name, value) classified the name under DAV:. Any other namespace
		// always ends up DEAD.
		kind = determineKind(namespace, name);
	}

	public NodeProperty(String name, Object value, String namespace, String type) {
		this(name, value);
		setNamespace(namespace);
		this.type = type;
		kind = determineKind(namespace, name);
	}

	public NodeProperty(String name, Object value, boolean protectedProperty) {
		this(name, value);
		// The flag forces PROTECTED. Otherwise the name is classified under DAV:, which is the
		// namespace this(name, value) just set.
		if (protectedProperty) {
			kind = Kind.PROTECTED;
		} else {
			kind = determineKind(NodeProperty.DEFAULT_NAMESPACE, name);
		}
	}

	public NodeProperty(String name, Object value, String namespace, String type, boolean protectedProperty) {
		this(name, value, namespace);
		setType(type);
		if (protectedProperty) {
			setKind(Kind.PROTECTED);
		} else {
			kind = determineKind(namespace, name);
		}
	}
	
	/**
	 * Only names in the DAV: namespace can be live. The check order means a name in both the
	 * computed and protected sets is COMPUTED.
	 */
	private static Kind determineKind(String namespace, String name) {
		Kind result = Kind.DEAD;

		if (NodeProperty.DEFAULT_NAMESPACE.equals(namespace)) {
			if (allComputedProperties.contains(name)) {
				result = Kind.COMPUTED;
			} else if (allProtectedProperties.contains(name)) {
				result = Kind.PROTECTED;
			} else if (allLiveProperties.contains(name)) {
				result = Kind.LIVE;
			}
		}

		return result;
	}	
	
	public boolean isDeadProperty() {
		return (this.kind == Kind.DEAD);
	}

	public boolean isComputed() {
		return (this.kind == Kind.COMPUTED);
	}

	public boolean isProtected() {
		// COMPUTED also counts as protected, so computed properties are reported as read-only.
		return ((this.kind == Kind.PROTECTED) || (this.kind== Kind.COMPUTED));
	}

	public boolean isLiveProperty() {
		// Every kind except DEAD is live.
		return (this.kind == Kind.LIVE ||
				this.kind == Kind.PROTECTED ||
				this.kind == Kind.COMPUTED);
	}


	/**
	 * gets the name
	 * field
	 * @return <code>String</code> the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * sets the name
	 * field
	 * @param name the value to set
	 */
	void setName(String name) {
		if (name == null) {
			// Null becomes an empty string, so hashCode and equals get a non-null name from this
			// setter.
			this.name = new String(); // default empty string
		} else {
			this.name = name;
		}
	}

	/**
	 * gets the namespace
	 * field
	 * @return <code>String</code> the namespace
	 */
	public String getNamespace() {
		return namespace;
	}

	/**
	 * sets the namespace
	 * an empty String is assigned, NOT null!
	 * field
	 * @param namespace the value to set
	 */
	void setNamespace(String namespace) {
		if (namespace == null) {
			this.namespace = ""; // default empty string
		} else {
			this.namespace = namespace;
		}
	}


	/**
	 * gets the value
	 * field
	 * @return <code>Object</code> the value
	 */
	public Object getValue() {
		return value;
	}

	/**
	 * sets the value
	 * field
	 * @param value the value to set
	 */
	void setValue(Object value) {
		if (value == null) {
			this.value = new String(); // default empty string
		} else {
			this.value = value;
		}
	}


	/**
	 * Getter for property type.
	 * @return Value of property type.
	 */
	public String getType() {
		return type;
	}

	/**
	 * Setter for property type.
	 * @param type New value of property type.
	 */
	void setType(String type) {
		if (type == null) {
			this.type = new String();
		} else {
			this.type = type;
		}
	}


	/**
	 * Gets the kind
	 * field
	 * @return the kind
	 */
	public Kind getKind() {
		return kind;
	}

	/**
	 * Sets the kind
	 * field
	 * @param kind the value to set
	 */
	public void setKind(Kind kind) {
		// Null maps to DEAD, so getKind never returns null after this setter.
		if (kind == null) {
			this.kind = Kind.DEAD;
		} else {
			this.kind = kind;
		}
	}

	/**
	 * Creates and returns a copy of this object.
	 */
	NodeProperty cloneObject() {
		NodeProperty result = null;
		try {
			// A shallow copy: value and permissions are shared with the original. The class
			// implements Cloneable, so the catch is not reached.
			result = (NodeProperty) super.clone();
		} catch (CloneNotSupportedException e) {
			// no need to do anything
		}
		return result;
	}

	/**
	 * Returns a hash code value for the object.
	 */
	public int hashCode() {
		// Uses the name only, which keeps hashCode consistent with equals, because equal
		// properties always share a name.
		return getName() == null ? 0 : getName().hashCode();
	}

	/**
	 * Returns a string representing the whole property
	 */
	public String toString() {
		// No separator is added; for example "DAV:" + "getetag" + "=" + "abc" gives
		// "DAV:getetag=abc".
		return getNamespace()+getName()+"="+getValue();
	}

	/**
	 * Indicates whether some other object is "equal to" this object.
	 */
	public boolean equals(Object obj) {
		boolean result = false;
		if (obj instanceof NodeProperty) {
			NodeProperty other = (NodeProperty) obj;
			// Value, type and kind are ignored, so two properties with the same name and namespace
			// are equal.
			if (TextUtils.equals(getName(), other.getName()) &&
					TextUtils.equals(getNamespace(), other.getNamespace())) {
				result = true;
			}
		}
		return (result);
	}

	/**
	 * Validation hook.
	 */
	public void validate() {
	}

	/**
	 * Typesafe enumeration of the property kind. A property kind can be:
	 * <ul>
	 * <li>DEAD - If a property is a "dead" property, that means that the
	 *     property is untouched by the WebDAV server, and it is of no 
	 *     interest to it.</li>
	 * <li>LIVE - A "live" property is a property that is actually hard coded
	 *     by the server, and externally faked.</li>
	 * <li>PROTECTED - A live property that is treated as protected.</li>
	 * <li>COMPUTED - A COMPUTED property is read-only. For a GET/PROPFIND
	 *     the value will be computed dynamically.</li>
	 * </ul>
	 */
	public static class Kind implements Serializable {

		private static int DEAD_ID = 0;
		private static int LIVE_ID = 1;
		private static int PROTECTED_ID = 2;
		private static int COMPUTED_ID = 3;

		/**
		 * Kind.equals compares by id, but isDeadProperty and the other checks compare these
		 * instances by reference.
		 */
		public static Kind DEAD = new Kind(DEAD_ID);
		public static Kind LIVE = new Kind(LIVE_ID);
		public static Kind PROTECTED = new Kind(PROTECTED_ID);
		public static Kind COMPUTED = new Kind(COMPUTED_ID);

		// -------------------------------------------------------------------
		private int id = 0;


		private Kind(int id) {
			this.id = id;
		}

		private Object readResolve() {
			if (id == DEAD_ID) {
				return DEAD;
			} else if (id == LIVE_ID) {
				return LIVE;
			} else if (id == PROTECTED_ID) {
				return PROTECTED;
			} else if (id == COMPUTED_ID) {
				return COMPUTED;
			}
			return this;
		}

		public boolean equals(Object object) {
			boolean result = true;

			if (this == object) {
				// Quick test for references on same object
			} else if (object instanceof Kind) {
				if (((Kind) object).id != this.id) {
					result = false;
				}
			} else {
				result = false;
			}
			return result;
		}

	}
}
