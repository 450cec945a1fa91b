/*
 * Element in the DAV: namespace built on ElementAlternativeXmlElement and named from its class;
 * the constructor passes a name list that holds only local.
 */
package com.obtazo.android.webdavserver.xmlelements;

import com.obtazo.android.webdavserver.xmlelements.basic.ElementAlternativeXmlElement;

public class TransactionXmlElement extends ElementAlternativeXmlElement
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
  public static final String NAME = getDefaultName( TransactionXmlElement.class );
  @Override
  public String getName()
  {
    return NAME;
  };

  public TransactionXmlElement()
  {
    super( new String[]{ "local" } );
  }
};
