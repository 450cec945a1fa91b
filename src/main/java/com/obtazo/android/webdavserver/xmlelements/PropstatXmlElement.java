/*
 * Element collection in the DAV: namespace whose constructor hands the base class its child name
 * list; ResponseXmlElement, on finding one, allows only a single href with no status or location.
 */
package com.obtazo.android.webdavserver.xmlelements;

import com.obtazo.android.webdavserver.xmlelements.basic.ElementCollectionXmlElement;

public class PropstatXmlElement extends ElementCollectionXmlElement
{
  //get
  //-----
  public static final String NAMESPACE = "DAV:";
  @Override
  public String      getNamespace()
  {
    return NAMESPACE;
  };

  //get
  //-----
  public static final String NAME = getDefaultName( PropstatXmlElement.class );
  @Override
  public String getName()
  {
    return NAME;
  };

  public PropstatXmlElement()
  {
    super( new String[]{ "prop", "status", "responsedescription?" } );
  }
};
