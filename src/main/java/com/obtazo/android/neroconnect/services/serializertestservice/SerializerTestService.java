/*
 * Exposes a web service whose methods are fixtures for the XML serializer and parameter binding.
 * Most methods return fixed values, while the others echo or check what they receive through path,
 * body, header or form parameters. The annotations set the root element names and the names of
 * collection items. The nested static classes are data types whose fields and getter/setter pairs
 * are annotated to become attributes, child elements or text content. The only shared state is
 * mPerformanceTestData, which the two serializer performance methods read.
 */
package com.obtazo.android.neroconnect.services.serializertestservice;

import android.content.Context;

import com.obtazo.android.neroconnect.annotation.WebMethod;
import com.obtazo.android.neroconnect.annotation.WebParam;
import com.obtazo.android.neroconnect.annotation.WebService;
import com.obtazo.android.neroconnect.services.RPCService;
import com.obtazo.android.neroconnect.services.contentproviderservice.Database;
import com.obtazo.android.neroconnect.services.contentproviderservice.exceptions.ContentProviderServiceException;
import com.obtazo.android.neroconnect.services.exception.ServiceException;
import com.obtazo.android.serializer.annotation.XmlAttribute;
import com.obtazo.android.serializer.annotation.XmlElement;
import com.obtazo.android.serializer.annotation.XmlElements;
import com.obtazo.android.serializer.annotation.XmlRootElement;
import com.obtazo.android.serializer.annotation.XmlValue;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

@WebService
public class SerializerTestService extends RPCService
{
	/**
	 * Built once per service instance, so both performance getters read from the same object on
	 * every call.
	 */
	protected PerformanceTestData mPerformanceTestData = new PerformanceTestData();

	/**
	 * The context argument is not stored, and the superclass is constructed with no arguments.
	 */
	public SerializerTestService(Context context)
	{
		super();
	}
	
	@WebMethod(readOnly=true)
	public String testString()
	{
		return("Hello World!");
	}

	@WebMethod(readOnly=true)
	@XmlRootElement(name="buffer", namespace="urn:android.obtazo.com:xsd")
	public byte[] testBytes()
	{
		// The fixed 256-byte pattern that testSetBytes checks for.
		byte[] buf = new byte[256];
		for(int i = 0; i < buf.length; i++)
		{
			// The cast wraps past 127, so index 127 stores 127, index 128 stores -128 and index
			// 255 stores -1.
			buf[i] = (byte)((i));
		}
		return(buf);
	}
	
	@WebMethod(method=WebMethod.Method.POST, readOnly=true)
	@XmlRootElement(name="testSetBytesRetVal", namespace="urn:android.obtazo.com:xsd")
	public boolean testSetBytes(@WebParam(name="testbyteArray", type=WebParam.Type.BODY) @XmlRootElement(name="byteArray", namespace="urn:android.obtazo.com:xsd") byte[] byteArray)
	{
		// Stays false for a null array, for any length other than 256, and for the first byte that
		// differs from its index cast to byte.
		boolean bRet = false;
		
		// in the current implementation, the array needs to have 256 entries
		if(byteArray != null)
		{
			if(byteArray.length == 256)
			{	
				for(int i = 0; i < byteArray.length; i++)
				{
					// Compared through the same (byte) cast testBytes uses, so index 200 must hold
					// -56, not 200.
					if(byteArray[i] != (byte) i)
					{
						return(bRet);
					}
				}
				
				bRet = true;
			}
		}
		
		return(bRet);
	}

	
	@WebMethod(readOnly=true)
	public int testParamInPath(@WebParam(name="iParamValue", type=WebParam.Type.PATH)int iParamValue)
	{
		// Plain int addition, so Integer.MAX_VALUE wraps to Integer.MIN_VALUE.
		return(iParamValue + 1);
	}
	
	@WebMethod(readOnly=true)
	public int testInt()
	{
		return(4711);
	}

	@WebMethod(readOnly=true)
	public Integer testInteger()
	{
		return(new Integer(4711));
	}
	
	@WebMethod(readOnly=true)
	public Long testLong()
	{
		return(new Long(4711));
	}

	@WebMethod(readOnly=true)
	public Float testFloat()
	{
		return(new Float(47.11));
	}

	@WebMethod(readOnly=true)
	public Double testDouble()
	{
		return(new Double(47.11));
	}

	@WebMethod(readOnly=true)
	@XmlRootElement(name="testStringXmlResult",namespace="urn:android.obtazo.com:xsd")
	public String testStringXml()
	{
		return("Hello World!");
	}

	@WebMethod(readOnly=true)
	@XmlRootElement(name="testBooleanXmlResult",namespace="urn:android.obtazo.com:xsd")
	public boolean testBooleanXml()
	{
		return(true);
	}

	@WebMethod(readOnly=true)
	@XmlRootElement(name="PSIntegerXml",namespace="urn:android.obtazo.com:xsd")
	public Integer testIntegerXml()
	{
		return(4711);
	}
	
	@WebMethod(readOnly=true)
	@XmlRootElement(name="Value", namespace="urn:android.obtazo.com:xsd")
	public String testCustomResponseHeaders(
			@WebParam(mode=WebParam.Mode.OUT, name="X-CUSTOM-HEADER-1", type=WebParam.Type.HEADER)
			StringBuffer customHeader1,
			@WebParam(mode=WebParam.Mode.OUT, name="X-CUSTOM-HEADER-2", type=WebParam.Type.HEADER)
			StringBuffer customHeader2)
	{
		// Both buffers must be non-null, and append keeps any text they already hold. The header
		// values travel through these OUT buffers, and the returned string is the body.
		customHeader1.append("This is custom header #1");
		customHeader2.append("This is custom header #2");
		return("Headers set");
	}
	

	/**
	 * Each MapEntry in the returned list is written under an element named item inside the
	 * StringMap root.
	 */
	@WebMethod(readOnly=true)
	@XmlElements(
			{
				@XmlElement(name="item",type=MapEntry.class)
			}
	)
	@XmlRootElement(name="StringMap",namespace="urn:android.obtazo.com:xsd")
	public List<MapEntry> testStringMap()
	{
		// Vector keeps insertion order, so the entries come out as key1 through key4.
		List<MapEntry> ret = new Vector<MapEntry>();

		ret.add(new MapEntry("key1", "value1"));
		ret.add(new MapEntry("key2", "value2"));
		ret.add(new MapEntry("key3", "value3"));
		ret.add(new MapEntry("key4", "value4"));

		return(ret);
	}	

	@WebMethod(readOnly=true)
	@XmlRootElement(name="StringArray",namespace="urn:android.obtazo.com:xsd")
	public String[] testStringArray()
	{
		String[] arr = { "Value #1", "Value #2", "Value #3", "Value #4" };
		return(arr);
	}
	
	@WebMethod(method=WebMethod.Method.POST, readOnly=false)
	@XmlRootElement(name="SetStringMapBoolean", namespace="urn:android.obtazo.com:xsd")
	public boolean testSetStringMap(@WebParam(name="mapValue", type=WebParam.Type.BODY)
	                               @XmlElements(
	                            		   {
                                           @XmlElement(name="item",type=MapEntry.class)
                                          }
	                            )
	                            @XmlRootElement(name="StringMap", namespace="urn:android.obtazo.com:xsd")
	                            List<MapEntry> mapValue)
	{
		// Only a null body gives false. Any non-null list, including an empty one, gives true
		// after its entries are printed.
		boolean bRet = false;
		
		if(mapValue != null)
		{
	        for(MapEntry element : mapValue)
	        {
	        	// Each entry prints as key, a tab, then value, on its own line of standard output.
	        	System.out.print(element.getKey());
	        	System.out.print("\t");
	        	System.out.println(element.getValue());
	        }  
	        bRet = true;
		}
		
		return(bRet);
	}	

	/**
	 * Returns the same four values as testStringArray, but each item is named part under a message
	 * root.
	 */
	@WebMethod(readOnly=true)
	@XmlElements(
			{
				@XmlElement(name="part",type=String.class)
			}
	)
	@XmlRootElement(name="message",namespace="urn:android.obtazo.com:xsd")
	public String[] testStringArray2()
	{
		String[] arr = { "Value #1", "Value #2", "Value #3", "Value #4" };
		return(arr);
	}

	/**
	 * This method and the three after it return the same four strings and differ only in declared
	 * return type: List, List, ArrayList and Collection.
	 */
	@WebMethod(readOnly=true)
	@XmlElements(
			{
				@XmlElement(name="part", type=String.class)
			}
	)
	@XmlRootElement(name="message",namespace="urn:android.obtazo.com:xsd")
	public List<String> testStringList()
	{
		ArrayList<String> ret = new ArrayList<String>();
		ret.add("value #1");
		ret.add("value #2");
		ret.add("value #3");
		ret.add("value #4");
		return(ret);
	}
	
	@WebMethod(readOnly=true)
	@XmlElements(
			{
				@XmlElement(name="part", type=String.class)
			}
	)
	@XmlRootElement(name="message",namespace="urn:android.obtazo.com:xsd")
	public List<String> testStringList2()
	{
		ArrayList<String> ret = new ArrayList<String>();
		ret.add("value #1");
		ret.add("value #2");
		ret.add("value #3");
		ret.add("value #4");
		return(ret);
	}

	@WebMethod(readOnly=true)
	@XmlElements(
			{
				@XmlElement(name="part", type=String.class)
			}
	)
	@XmlRootElement(name="message",namespace="urn:android.obtazo.com:xsd")
	public ArrayList<String> testStringArrayList()
	{
		ArrayList<String> ret = new ArrayList<String>();
		ret.add("value #1");
		ret.add("value #2");
		ret.add("value #3");
		ret.add("value #4");
		return(ret);
	}

	@WebMethod(readOnly=true)
	@XmlElements(
			{
				@XmlElement(name="part", type=String.class)
			}
	)
	@XmlRootElement(name="message",namespace="urn:android.obtazo.com:xsd")
	public Collection<String> testStringCollection()
	{
		ArrayList<String> ret = new ArrayList<String>();
		ret.add("value #1");
		ret.add("value #2");
		ret.add("value #3");
		ret.add("value #4");
		return(ret);
	}

	@WebMethod(readOnly=true)
	@XmlRootElement(name="PSTestIntegerArray",namespace="urn:android.obtazo.com:xsd")
	public Integer[] testIntegerArray()
	{
		// A fixed six-element boxed Integer array.
		Integer[] arr = { new Integer(4), new Integer(8), new Integer(15), new Integer(16), new Integer(23), new Integer(42) };
		return(arr);
	}

	/**
	 * Binds a body of couple elements inside a couples root into a Vector of Couple.
	 */
	@WebMethod(method=WebMethod.Method.POST)
	public void testAddCouple(@WebParam(mode=WebParam.Mode.IN,name="couples",type=WebParam.Type.BODY)
			@XmlElements(value={@XmlElement(name="couple",type=Couple.class)})
			@XmlRootElement(name="couples",namespace="urn:android.obtazo.com:xsd")
			Vector<Couple> couples)
	{
	    // A null vector would throw NullPointerException here. Couple.toString ends each field
	    // with a newline, so print still separates the couples.
	    for (Couple couple : couples)
	    {
	        System.out.print(couple.toString());
        }
	}

	/**
	 * Returns a fresh default instance, so the response holds only the field initialisers of
	 * ComplexType.
	 */
	@WebMethod(readOnly=true)
	public ComplexType testComplexType()
	{
		return(new ComplexType());
	}
	

	@WebMethod(readOnly=true)
	public Alice testComplexType2()
	{
		return(new Alice());
	}

	@WebMethod(readOnly=true)
	public Aggregator testAggregation()
	{
		return( new Aggregator() );
	}
	
	/**
	 * Three default Alice objects, each written under an element named alice.
	 */
	@WebMethod(readOnly=true)
	@XmlElements(
			{
				@XmlElement(name="alice",type=Alice.class)
			}
	)
	@XmlRootElement(name="MyList", namespace="urn:android.obtazo.com:xsd")
	public List<Alice> testList()
	{
		List<Alice> l = new Vector<Alice>();
		l.add(new Alice());
		l.add(new Alice());
		l.add(new Alice());
		return(l);
	}
	
	
	@WebMethod(readOnly=true)
	@XmlElements(
			{
				@XmlElement(name="item",type=Alice.class)
			}
	)
	@XmlRootElement(name="MyCollection", namespace="urn:android.obtazo.com:xsd")
	public Collection<Alice> testCollection()
	{
		Collection<Alice> l = new Vector<Alice>();
		l.add(new Alice());
		l.add(new Alice());
		l.add(new Alice());
		return(l);
	}
	
	/**
	 * Two boxed longs, 1 and 2. Unlike testLongs, the item annotation gives only a type and no
	 * name.
	 */
	@WebMethod
	@XmlElements(
			{
				@XmlElement(type=Long.class)
			}
	)
	@XmlRootElement(name="Longs", namespace="urn:android.obtazo.com:xsd")
	public List<Long> getListLong()
	{
		Vector<Long> ret = new Vector<Long>();
		ret.add(new Long(1));
		ret.add(new Long(2));
		return(ret);
	}

	/**
	 * Same values as getListLong, but each wrapped in MyLong so that it serializes through that
	 * class's ml element.
	 */
	@WebMethod
	@XmlElements(
			{
				@XmlElement(type=MyLong.class)
			}
	)
	@XmlRootElement(name="MyLongs", namespace="urn:android.obtazo.com:xsd")
	public List<MyLong> testLongs()
	{
		Vector<MyLong> ret = new Vector<MyLong>();
		ret.add(new MyLong(1));
		ret.add(new MyLong(2));
		return(ret);
	}

	@SuppressWarnings("unused")
	@WebMethod(readOnly=true)
	public String testInputParams(@WebParam(name="int1")int int1, @WebParam(name="int2")int int2, @WebParam(name="string1")String string1)
	{
		// String concatenation writes a null string1 as "null". For int1=1, int2=2 and string1="x"
		// the result is "int1 = 1, int2 = 2, string1 = x".
		return("int1 = " + String.valueOf(int1) + ", int2 = " + String.valueOf(int2) + ", string1 = " + string1);
	}

	@WebMethod(method=WebMethod.Method.POST, readOnly=true)
	public Alice testComplexInputParam(
									  @WebParam(name="alice", type=WebParam.Type.BODY)
									  Alice alice)
	{
		// Returns the deserialized body unchanged, so the response can be compared with the
		// request for a round trip.
		return(alice);
	}
	
	@WebMethod(method=WebMethod.Method.POST, readOnly=true)
	public ComplexType testComplexInputParam2(
											  @WebParam(name="complexType", type=WebParam.Type.BODY)
											  ComplexType complexType)
	{
		return(complexType);
	}
	
	
	/**
	 * Both form-bound objects are accepted but never read, and every call returns "OK".
	 */
	@WebMethod(method=WebMethod.Method.POST, readOnly=true)
	public String testComplexInputParams(
									     @WebParam(name="alice", type=WebParam.Type.FORM)
										 Alice alice,
										 @WebParam(name="complexType", type=WebParam.Type.FORM)
										 ComplexType complexType)
	{
		return("OK");
	}
	

	@WebMethod(readOnly=false)
	public Database acceptDatabase(@WebParam(name="data") Database data) throws ContentProviderServiceException 
	{
		// Returns the bound data parameter as it was received.
		return(data);
	}
	
	@WebMethod(readOnly=false)
	public PerformanceTestData.VectorDataList serializerVectorPerformance() throws ContentProviderServiceException 
	{
		return(mPerformanceTestData.getVectorTestData());
	}
	
	/**
	 * The body is empty, so a call does no work beyond binding the data parameter.
	 */
	@WebMethod(readOnly=false)
	public void deserializerVectorPerformance(@WebParam(name="data") PerformanceTestData.VectorDataList data) throws ContentProviderServiceException 
	{

	}
	
	
	@WebMethod(readOnly=false)
	public PerformanceTestData.ArrayDataList serializerArrayPerformance() throws ContentProviderServiceException 
	{
		return(mPerformanceTestData.getArrayTestData());
	}
	
	@WebMethod(readOnly=false)
	public void deserializerArrayPerformance(@WebParam(name="data") PerformanceTestData.ArrayDataList data) throws ContentProviderServiceException 
	{

	}
	

	@SuppressWarnings("unused")
	@WebMethod(method=WebMethod.Method.POST, readOnly=true)
	public InputStream acceptBin(@WebParam(name="content-Type", type=WebParam.Type.HEADER, mode=WebParam.Mode.INOUT) StringBuffer contentType,
	                             @WebParam(name = "body", type = WebParam.Type.BODY) InputStream is)
	    throws ServiceException
	{
	    // The INOUT buffer still holds the request's content type, so it is cleared before
	    // writing. For example, "text/plain" becomes "application/octet-stream" rather than being
	    // extended.
	    contentType.delete(0, contentType.length());
	    contentType.append("application/octet-stream");
	    
	    // The request stream is returned without being read and becomes the response body.
	    return (is);
	}

	@XmlRootElement(name="MyLong",namespace="urn:android.obtazo.com:xsd")
	public static class MyLong
	{
		/**
		 * The public long written as the only child element. Its default of 0 is kept by the
		 * no-argument constructor.
		 */
		@XmlElement
		public long ml = 0;

		public MyLong()
		{
			
		}
		
		public MyLong(long l)
		{
			ml = l;
		}
	}


	@XmlRootElement(name="PSAggregator",namespace="urn:android.obtazo.com:xsd")
	public static class Aggregator
	{
		/**
		 * Nests the same Alice type in two ways: as a child element here and as text value content
		 * in valueAggregate.
		 */
		public ElementAggregate elementAggregate = new ElementAggregate();
		public ValueAggregate valueAggregate = new ValueAggregate();
		
		/**
		 * Protected and unannotated, so it is exposed only through the getter below under the name
		 * aggregated-complex-type.
		 */
		protected ComplexType complexType = new ComplexType();

		@XmlElement(name="aggregated-complex-type")
		public ComplexType getComplexType()
		{
			return(complexType);
		}
	};
	
	/**
	 * some object of a different class to test serialization of aggregated values.
	 */
	@XmlRootElement(name="PSValueAggregate",namespace="urn:android.obtazo.com:xsd")
	public static class ValueAggregate
	{
		/** some attribute */
		@XmlAttribute
		public String someAttib = "Alice is aggregated as XML value";

		/**
		 * Marked as the text value of the element, unlike ElementAggregate, which writes Alice as
		 * a child element.
		 */
		@XmlValue
		public Alice alice = new Alice();
	}
	
	/**
	 * some object of a different class to test serialization of aggregated values.
	 */
	@XmlRootElement(name="PSElementAggregate",namespace="urn:android.obtazo.com:xsd")
	public static class ElementAggregate
	{
		/** some attribute */
		@XmlAttribute
		public String someAttib = "Alice is aggregated as child XML element";

		@XmlElement
		public Alice alice = new Alice();
	}	
	
	/**
	 * some object of a different class to test serialization of aggregated values.
	 */
	@XmlRootElement(name="PSTSAlice",namespace="urn:android.obtazo.com:xsd")
	public static class Alice
	{
		/** some attribute */
		@XmlAttribute
		public String className = "Alice";

		/**
		 * The defaults "charlie" and "edgar" appear unless a setter replaces them. Each getter and
		 * setter pair shares one element name, so reading and writing go through the same element.
		 */
		protected String bob = "charlie";
		protected String david = "edgar";

		@XmlElement(name="bob")
		public String getBob()
		{
			return(bob);
		}

		@XmlElement(name="david")
		public String getDavid()
		{
			return(david);
		}

		@XmlElement(name="bob")
		public void setBob(String value)
		{
			bob = value;
		}

		@XmlElement(name="david")
		public void setDavid(String value)
		{
			david = value;
		}
	} 
	

	@XmlRootElement(name="PSTSCouple",namespace="urn:android.obtazo.com:xsd")
	public static class Couple
	{
		/**
		 * Both fields start null, and toString prints them as "null" through String.valueOf.
		 */
		@XmlElement(nillable=true)
		public Man husband;
		@XmlElement(nillable=true)
		public Woman wife;
		@Override
		public String toString()
		{
			StringBuffer strBuf = new StringBuffer();
			strBuf.append("husband: \t").append(String.valueOf(husband)).append("\n");
			strBuf.append("wife: \t").append(String.valueOf(wife)).append("\n");
			
			return strBuf.toString();
		}
		
		
	}
	
	@XmlRootElement(name="PSTSMan", namespace="urn:android.obtazo.com:xsd")
	public static class Man extends Person
	{
		/**
		 * Items are declared as Person, so a Man or Woman in this list is written with the Person
		 * item mapping.
		 */
		@XmlElement(nillable=true)
		@XmlElements(
			{
				@XmlElement(type=Person.class)
			}
		)
		public Vector<Person> friends = new Vector<Person>();
	}
		
	@XmlRootElement(name="PSTSWoman", namespace="urn:android.obtazo.com:xsd")
	public static class Woman extends Person
	{
		/**
		 * Carries both an element annotation and an attribute annotation named period.
		 */
		@XmlElement(nillable=true)
		@XmlAttribute(name="period")
		public int period;
		
		/**
		 * The two mappings name a Man child son and a Woman child daughter within the same Person
		 * vector.
		 */
		@XmlElement(nillable=true)
		@XmlElements(
			{
				@XmlElement(name="son",type=Man.class),
				@XmlElement(name="daughter",type=Woman.class)
			}
		)
		public Vector<Person> children = new Vector<Person>();
	}
	
	/**
	 * Base type shared by Man and Woman, which inherit its address, age, postal code and telephone
	 * list.
	 */
	@XmlRootElement(name="PSTSPerson", namespace="urn:android.obtazo.com:xsd")
	public static class Person
	{
		@XmlElement(nillable=true)		
		public String address;
		@XmlElement(nillable=true)
		public int age;	
		@XmlElement(nillable=true)
		public String postalCode;
		/**
		 * Each telephone string is one item of a vector that starts empty rather than null.
		 */
		@XmlElement(nillable=true)
		@XmlElements(
				{
					@XmlElement(type=String.class)
				}
		)
		public Vector<String> telephones = new Vector<String>();
	}
	
	/**
	 * Little utility class to test
	 * complex data types.
	 */
	@XmlRootElement(name="complex-type",namespace="urn:android.obtazo.com:xsd")
	public static class ComplexType
	{
		/**
		 * InnerClass marks innerValue as its text value, so this element holds 987654 as content.
		 */
		public InnerClass innerClass = new InnerClass();
		
		@XmlAttribute
		public String customAttrib = "attribute";	
		
		@XmlAttribute(name="another-attribute")
		public String customNamedAttrib = "another attribute";

		/**
		 * Declared required, and set so that it is present by default.
		 */
		@XmlAttribute(required=true)
		public Boolean requiredAttrib = true;

		/**
		 * Optional and null by default, which covers the absent-attribute case.
		 */
		@XmlAttribute(required=false)
		public Boolean optionalAttrib = null;
		
		public int intValue = 4711;
		public Integer integerValue = new Integer(4711);
		public String stringValue = "Hello Value!";


		/**
		 * Three fixed strings with no item annotation.
		 */
		public String[] stringArray = { "aaa", "bbb", "ccc" };

		/**
		 * Null by default, which exercises how a nillable element is written with no value.
		 */
		@XmlElement(nillable=true)
		public String nillableString = null;
			
		@XmlElement(required=true)
		public String requiredString = "foo";
		
		@XmlElement(required=false)
		public String optionalString = "bar";
		
		/**
		 * Protected fields are exposed only where an annotated getter names them: intProperty and
		 * stringProperty.
		 */
		protected int intProperty = 8;
		
		protected String stringProperty = "Public Property!";

		protected String hiddenStringProperty = "Hidden Property!";
		
		@XmlElement(name="annotated-int-value")
		public int annotatedIntValue = 11833;
		
		@XmlElement(name="intProperty")
		public int getIntProperty()
		{
			return(intProperty);
		}
		
		@XmlElement(name="stringProperty")
		public String getStringProperty()
		{
			return(stringProperty);
		}
		
		/**
		 * This getter carries no XmlElement annotation, unlike the two above it.
		 */
		public String getHiddenProperty()
		{
			return(hiddenStringProperty);
		}
		
		public static class InnerClass
		{
			/**
			 * The single value becomes text content rather than a child element.
			 */
			@XmlValue
			public int innerValue = 987654;
		}
	}

	@XmlRootElement(name="PSTSMapEntry",namespace="urn:android.obtazo.com:xsd")
	public static class MapEntry
	{
		/**
		 * Both fields stay null under the no-argument constructor until setKey and setValue assign
		 * them.
		 */
		protected String key;
		protected String val;
		
		public MapEntry()
		{
			
		}
		
		public MapEntry(String sKey, String sVal)
		{
			key = sKey;
			val = sVal;
		}

		/**
		 * Getter and setter share the element name key, so the same element is used in both
		 * directions.
		 */
		@XmlElement(name="key", type=String.class)
		public String getKey()
		{
			return(key);
		}
		
		@XmlElement(name="key", type=String.class)
		public void setKey(String sKey)
		{
			key = sKey;
		}
		
		/**
		 * The accessor is named getValue, but the element is named val to match the field.
		 */
		@XmlElement(name="val", type=String.class)
		public String getValue()
		{
			return(val);
		}
		
		@XmlElement(name="val", type=String.class)
		public void setValue(String sValue)
		{
			val = sValue;
		}
	}	

	/**
	 * Both lifecycle hooks are empty, since the service holds nothing to set up or release.
	 */
	@Override
	public void onRegister()
	{

	}

	@Override
	public void onUnregister()
	{

	}
}
