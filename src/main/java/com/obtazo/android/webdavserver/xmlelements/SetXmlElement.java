/*
 * Set entry of a property update; PropertyupdateXmlElementEntry does its parsing and checks,
 * requiring one prop child and no text.
 */
package com.obtazo.android.webdavserver.xmlelements;

public class SetXmlElement extends PropertyupdateXmlElementEntry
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
  public static final String NAME = getDefaultName( SetXmlElement.class );
  @Override
  public String getName()
  {
    return NAME;
  };
};
