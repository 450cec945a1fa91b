/*
 * Text element in the DAV: namespace that, unlike the other text elements here, gets its content
 * when built: the constructor calls the base with null and then set with the given status string.
 */
package com.obtazo.android.webdavserver.xmlelements;

import com.obtazo.android.webdavserver.xmlelements.basic.PcdataXmlElement;

import org.apache.http.client.HttpResponseException;

public class StatusXmlElement extends PcdataXmlElement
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
  public static final String NAME = getDefaultName( StatusXmlElement.class );
  @Override
  public String getName()
  {
    return NAME;
  };

  //constructor
  //-----------
  public StatusXmlElement( String p_Status ) throws HttpResponseException
  {
    super( null );

    set( p_Status );
  }
  //-----------
};
