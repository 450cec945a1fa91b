/*
 * Text element in the DAV: namespace, named from its class by getDefaultName, that adds no checks
 * of its own.
 */
package com.obtazo.android.webdavserver.xmlelements;

import com.obtazo.android.webdavserver.xmlelements.basic.PcdataXmlElement;

/**
 * Text element with no fixed set of valid values.
 */
public class TimeoutXmlElement extends PcdataXmlElement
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
  public static final String NAME = getDefaultName( TimeoutXmlElement.class );
  @Override
  public String getName()
  {
    return NAME;
  };

  //constructor
  //------------
  public TimeoutXmlElement()
  {
    // Passes null to PcdataXmlElement, as the other text elements in this package do.
    super( null );
  }
  //------------
};
