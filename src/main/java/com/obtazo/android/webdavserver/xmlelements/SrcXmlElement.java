package com.obtazo.android.webdavserver.xmlelements;

import com.obtazo.android.webdavserver.xmlelements.basic.PcdataXmlElement;

/**
 * Text element with no fixed set of valid values.
 */
public class SrcXmlElement extends PcdataXmlElement
{
  //get
  //-----
  public static final String NAMESPACE = "DAV:";
  @Override
  public String          getNamespace()
  {
    return NAMESPACE;
  };

  //get
  //-----
  public static final String NAME = getDefaultName( SrcXmlElement.class );
  @Override
  public String getName()
  {
    return NAME;
  };

  //constructor
  //------------
  public SrcXmlElement()
  {
    super( null );
  }
  //------------
};
