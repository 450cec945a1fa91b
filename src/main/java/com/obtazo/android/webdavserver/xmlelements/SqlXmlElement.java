package com.obtazo.android.webdavserver.xmlelements;

import com.obtazo.android.webdavserver.xmlelements.basic.PcdataXmlElement;

/**
 * Text element with a public constructor, unlike src and timeout, which can only be created within
 * this package.
 */
public class SqlXmlElement extends PcdataXmlElement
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
  public static final String NAME = getDefaultName( SqlXmlElement.class );
  @Override
  public String getName()
  {
    return NAME;
  };

  public SqlXmlElement()
  {
    super( null );
  }
};
