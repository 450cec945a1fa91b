/*
 * Groups DAV: property elements as static nested classes of an otherwise empty holder. Seven of
 * them hold text through PcdataXmlElement built with null. Three are typed lists over
 * ElementListXmlElement that receive patterns ending in "*", and ResourcetypeXmlElement extends
 * AnyXmlElement. Each class has a DAV: namespace and a name computed once from its own class by
 * getDefaultName.
 */
package com.obtazo.android.webdavserver.xmlelements;

import com.obtazo.android.webdavserver.xmlelements.basic.AnyXmlElement;
import com.obtazo.android.webdavserver.xmlelements.basic.ElementListXmlElement;
import com.obtazo.android.webdavserver.xmlelements.basic.PcdataXmlElement;

import org.apache.http.client.HttpResponseException;

public class Properties {

	/**
	 * Creation date kept as text; null passes no allowed-value list, so nothing here checks the
	 * date format.
	 */
	public static class CreationdateXmlElement extends PcdataXmlElement {

		public static final String NAMESPACE = "DAV:";
		public static final String NAME = getDefaultName(CreationdateXmlElement.class);

		@Override
		public String getNamespace() {
			return NAMESPACE;
		}

		@Override
		public String getName() {
			return NAME;
		}

		public CreationdateXmlElement() {
			super(null);
		}

	}

	/**
	 * Display name kept as text, built with null like the other text properties in this holder.
	 */
	public static class DisplaynameXmlElement extends PcdataXmlElement {

		public static final String NAMESPACE = "DAV:";
		public static final String NAME = getDefaultName(DisplaynameXmlElement.class);

		@Override
		public String getNamespace() {
			return NAMESPACE;
		}

		@Override
		public String getName() {
			return NAME;
		}

		public DisplaynameXmlElement() {
			super(null);
		}

	}

	/**
	 * Content language kept as text; no language tag check happens in this class.
	 */
	public static class GetcontentlanguageXmlElement extends PcdataXmlElement {

		public static final String NAMESPACE = "DAV:";
		public static final String NAME = getDefaultName(GetcontentlanguageXmlElement.class);

		@Override
		public String getNamespace() {
			return NAMESPACE;
		}

		@Override
		public String getName() {
			return NAME;
		}

		public GetcontentlanguageXmlElement() {
			super(null);
		}

	}

	/**
	 * Content length kept as text; nothing in this class parses it or checks that it is numeric or
	 * non-negative.
	 */
	public static class GetcontentlengthXmlElement extends PcdataXmlElement {

		public static final String NAMESPACE = "DAV:";
		public static final String NAME = getDefaultName(GetcontentlengthXmlElement.class);

		@Override
		public String getNamespace() {
			return NAMESPACE;
		}

		@Override
		public String getName() {
			return NAME;
		}

		public GetcontentlengthXmlElement() {
			super(null);
		}

	}

	/**
	 * Content type kept as text, with no allowed-value list.
	 */
	public static class GetcontenttypeXmlElement extends PcdataXmlElement {

		public static final String NAMESPACE = "DAV:";
		public static final String NAME = getDefaultName(GetcontenttypeXmlElement.class);

		@Override
		public String getNamespace() {
			return NAMESPACE;
		}

		@Override
		public String getName() {
			return NAME;
		}

		public GetcontenttypeXmlElement() {
			super(null);
		}

	}

	/**
	 * Entity tag kept as text, with no allowed-value list.
	 */
	public static class GetetagXmlElement extends PcdataXmlElement {

		public static final String NAMESPACE = "DAV:";
		public static final String NAME = getDefaultName(GetetagXmlElement.class);

		@Override
		public String getNamespace() {
			return NAMESPACE;
		}

		@Override
		public String getName() {
			return NAME;
		}

		public GetetagXmlElement() {
			super(null);
		}

	}

	/**
	 * Last-modified date kept as text; any date format check has to happen outside this class.
	 */
	public static class GetlastmodifiedXmlElement extends PcdataXmlElement {

		public static final String NAMESPACE = "DAV:";
		public static final String NAME = getDefaultName(GetlastmodifiedXmlElement.class);

		@Override
		public String getNamespace() {
			return NAMESPACE;
		}

		@Override
		public String getName() {
			return NAME;
		}

		public GetlastmodifiedXmlElement() {
			super(null);
		}

	}

	/**
	 * Typed list of ActivelockXmlElement children, each with the six-name layout from that class.
	 */
	public static class LockdiscoveryXmlElement extends ElementListXmlElement<ActivelockXmlElement> {

		public static final String NAMESPACE = "DAV:";
		public static final String NAME = getDefaultName(LockdiscoveryXmlElement.class);

		@Override
		public String getNamespace() {
			return NAMESPACE;
		}

		@Override
		public String getName() {
			return NAME;
		}

		/**
		 * The pattern "activelock*" ends in "*", unlike the "+" used by DeleteXmlElement and
		 * LocktokenXmlElement; the throws clause lets the base constructor's exception reach the
		 * caller.
		 */
		public LockdiscoveryXmlElement() throws HttpResponseException {
			super("activelock*");
		}
	}

	/**
	 * Unlike the other properties here, this class extends AnyXmlElement and passes its namespace
	 * and name to the base constructor while also overriding both accessors.
	 */
	public static class ResourcetypeXmlElement extends AnyXmlElement {

		public static final String NAMESPACE = "DAV:";
		public static final String NAME = getDefaultName(ResourcetypeXmlElement.class);

		@Override
		public String getName() {
			return NAME;
		}

		public ResourcetypeXmlElement() {
			// Calls getDefaultName again instead of passing the NAME constant.
			super(NAMESPACE, getDefaultName(ResourcetypeXmlElement.class));
		}

		@Override
		public String getNamespace() {
			return NAMESPACE;
		}
	}

	/**
	 * Typed list of LinkXmlElement children; each link's own checkValues requires a src and a dst.
	 */
	public static class SourceXmlElement extends ElementListXmlElement<LinkXmlElement> {

		public static final String NAMESPACE = "DAV:";
		public static final String NAME = getDefaultName(SourceXmlElement.class);

		@Override
		public String getNamespace() {
			return NAMESPACE;
		}

		@Override
		public String getName() {
			return NAME;
		}

		/**
		 * The pattern "link*" ends in "*"; the throws clause lets the base constructor's exception
		 * reach the caller.
		 */
		public SourceXmlElement() throws HttpResponseException {
			super("link*");
		}
	}

	/**
	 * Typed list of LockentryXmlElement children, each naming lockscope and locktype.
	 */
	public static class SupportedlockXmlElement extends ElementListXmlElement<LockentryXmlElement> {

		public static final String NAMESPACE = "DAV:";
		public static final String NAME = getDefaultName(SupportedlockXmlElement.class);

		@Override
		public String getNamespace() {
			return NAMESPACE;
		}

		@Override
		public String getName() {
			return NAME;
		}

		/**
		 * The pattern "lockentry*" ends in "*"; the throws clause lets the base constructor's
		 * exception reach the caller.
		 */
		public SupportedlockXmlElement() throws HttpResponseException {
			super("lockentry*");
		}
	}

}
