/*
 * Builds two fixed, nested sets of test data when constructed, one held in Vector fields and one
 * in arrays, with the same shape. Each list holds 10 entries of 100 content items apiece. The Xml
 * annotations name the root elements, elements and attributes for the package's serializer. The
 * inner classes are non-static, so each needs an enclosing PerformanceTestData instance.
 */
package com.obtazo.android.neroconnect.services.serializertestservice;

import com.obtazo.android.serializer.annotation.XmlAttribute;
import com.obtazo.android.serializer.annotation.XmlElement;
import com.obtazo.android.serializer.annotation.XmlElements;
import com.obtazo.android.serializer.annotation.XmlRootElement;

import java.util.Vector;

public class PerformanceTestData
{	
	/**
	 * Both trees are built by these initializers during construction; the getters hand back these
	 * same instances each time.
	 */
	private VectorDataList testDataVector = new VectorDataList();
	private ArrayDataList testDataArray = new ArrayDataList();
	public VectorDataList getVectorTestData()
	{
		return testDataVector;
	}
	
	public ArrayDataList getArrayTestData()
	{
		return testDataArray;
	}

	@XmlRootElement(name = "PSVectorDataList", namespace = "urn:android.obtazo.com:xsd")
	class VectorDataList
	{
		@XmlElements(
				{ @XmlElement(name = "VectorData", type = VectorData.class) }
		)
		public Vector<VectorData> mVDLDataList;
		
		@XmlAttribute
		public String mVDLName = "TestData";
		
		public int mVDLCount = 10;
		
		public int mVDLChildCount = 100;
		
		public VectorDataList()
		{
			super();
			mVDLDataList = new Vector<VectorData>();
			
			// The field initializers run before this constructor body, so the loop adds 10
			// VectorData, each given 100, giving 1000 Content references in total.
			for (int i = 0; i < mVDLCount; i++)
			{
				mVDLDataList.add(new VectorData("List", mVDLChildCount));
			}
		}
	}
	
	class VectorData
	{
		@XmlAttribute
		public String mVDName;
		
		public int mVDCount;
		
		@XmlElements(
				{ @XmlElement(name = "Content", type = Content.class) }
		)
		public Vector<Content> mVDContentList;
		
		public VectorData(String name, int count)
		{
			mVDName = name;
			mVDCount = count;
			
			mVDContentList = new Vector<Content>();
			
			// Only one Content is created per VectorData and added count times, so every entry in
			// this list is the same object and a change to one shows in all.
			Content content = new Content("Content");
			
			for (int i = 0; i < count; i++)
			{
				mVDContentList.add(content);
			}
		}
	}

	@XmlRootElement(name = "ArrayDataList", namespace = "urn:android.obtazo.com:xsd")
	class ArrayDataList
	{	
		public String mADLName = "testData";
		
		public int mADLCount = 10;
		
		public int mADLChildCount = 100;
		
		public ArrayData[] mADLDataList;
		
		public ArrayDataList()
		{
			super();
			// Field initializers have already run, so mADLCount is 10 here and the array gets 10
			// slots.
			mADLDataList = new ArrayData[mADLCount];
			
			for (int i = 0; i < mADLCount; i++)
			{
				mADLDataList[i] = new ArrayData("List", mADLChildCount);
			}
		}
	}

	class ArrayData
	{
		@XmlAttribute
		public String mADName;
		
		public int mADCount;
		
		public Content[] mContentList;
		
		ArrayData(String name, int count)
		{
			mADName = name;
			mADCount = count;
			
			mContentList = new Content[count];
			
			// As in VectorData, all count slots point at this single shared Content.
			Content content = new Content("Content");
			
			for (int i = 0; i < count; i++)
			{
				mContentList[i] = content;
			}
		}
	}

	class Content
	{
		@XmlAttribute
		public String mCTName;
		
		public String mCTValue;
		
		Content(String name)
		{
			mCTName = name;
			mCTValue = "This is the content";
		}
	}
}
