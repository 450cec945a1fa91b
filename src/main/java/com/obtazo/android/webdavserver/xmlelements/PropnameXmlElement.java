/*
 * Empty element in the DAV: namespace, named from its class by getDefaultName; PropfindXmlElement
 * counts it as one of its three mutually exclusive request kinds.
 */
package com.obtazo.android.webdavserver.xmlelements;

import com.obtazo.android.webdavserver.xmlelements.basic.EmptyXmlElement;

public class PropnameXmlElement extends EmptyXmlElement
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
  public static final String NAME = getDefaultName( PropnameXmlElement.class );
  @Override
  public String getName()
  {
    return NAME;
  };
};
