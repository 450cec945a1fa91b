/*
 * Empty element in the DAV: namespace whose name comes from its class through getDefaultName; it
 * adds no checks of its own.
 */
package com.obtazo.android.webdavserver.xmlelements;

import com.obtazo.android.webdavserver.xmlelements.basic.EmptyXmlElement;

public class WriteXmlElement extends EmptyXmlElement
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
  public static final String NAME = getDefaultName( WriteXmlElement.class );
  @Override
  public String getName()
  {
    return NAME;
  };
};
