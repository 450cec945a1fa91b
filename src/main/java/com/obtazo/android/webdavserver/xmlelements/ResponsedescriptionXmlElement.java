/*
 * Free-text element, named from its class by getDefaultName; ResponseXmlElement rejects a response
 * that holds more than one of these with 400.
 */
package com.obtazo.android.webdavserver.xmlelements;

import com.obtazo.android.webdavserver.xmlelements.basic.PcdataXmlElement;

/**
 * Text element in the DAV: namespace.
 */
public class ResponsedescriptionXmlElement extends PcdataXmlElement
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
  public static final String NAME = getDefaultName( ResponsedescriptionXmlElement.class );
  @Override
  public String getName()
  {
    return NAME;
  };

  //constructor
  //------------
  public ResponsedescriptionXmlElement()
  {
    // Passes null to PcdataXmlElement, as the other free-text elements in this package do.
    super( null );
  }
  //------------
};
