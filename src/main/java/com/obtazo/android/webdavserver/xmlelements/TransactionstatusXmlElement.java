/*
 * Element in the DAV: namespace built on ElementAlternativeXmlElement and named from its class;
 * the constructor passes a list of two names, abort and commit.
 */
package com.obtazo.android.webdavserver.xmlelements;

import com.obtazo.android.webdavserver.xmlelements.basic.ElementAlternativeXmlElement;

public class TransactionstatusXmlElement extends ElementAlternativeXmlElement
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
  public static final String NAME = getDefaultName( TransactionstatusXmlElement.class );
  @Override
  public String getName()
  {
    return NAME;
  };

  public TransactionstatusXmlElement()
  {
    super( new String[]{ "abort", "commit" } );
  }
};
