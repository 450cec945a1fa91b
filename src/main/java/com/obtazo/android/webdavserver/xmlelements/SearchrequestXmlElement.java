/*
 * Element in the DAV: namespace built on ElementAlternativeXmlElement, named from its class; the
 * constructor passes a name list that holds only sql.
 */
package com.obtazo.android.webdavserver.xmlelements;

import com.obtazo.android.webdavserver.xmlelements.basic.ElementAlternativeXmlElement;

public class SearchrequestXmlElement extends ElementAlternativeXmlElement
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
  public static final String NAME = getDefaultName( SearchrequestXmlElement.class );
  @Override
  public String getName()
  {
    return NAME;
  };

  public SearchrequestXmlElement()
  {
    super( new String[]{ "sql" } );
  }
};
