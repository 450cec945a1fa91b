/*
 * Element in the DAV: namespace built on ElementAlternativeXmlElement and named from its class;
 * the constructor passes a name list that holds only transactionstatus.
 */
package com.obtazo.android.webdavserver.xmlelements;

import com.obtazo.android.webdavserver.xmlelements.basic.ElementAlternativeXmlElement;

public class TransactioninfoXmlElement extends ElementAlternativeXmlElement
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
  public static final String NAME = getDefaultName( TransactioninfoXmlElement.class );
  @Override
  public String getName()
  {
    return NAME;
  };

  public TransactioninfoXmlElement()
  {
    super( new String[]{ "transactionstatus" } );
  }
};
