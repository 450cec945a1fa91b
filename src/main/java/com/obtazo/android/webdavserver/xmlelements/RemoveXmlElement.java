/*
 * Remove entry of a property update; PropertyupdateXmlElementEntry does all its parsing and
 * checks, requiring one prop child and no text.
 */
package com.obtazo.android.webdavserver.xmlelements;

public class RemoveXmlElement extends PropertyupdateXmlElementEntry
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
  public static final String NAME = getDefaultName( RemoveXmlElement.class );
  @Override
  public String getName()
  {
    return NAME;
  };
};
