/*
 * Validates a target element in the DAV: namespace that holds only child elements: text content is
 * refused during deserialization, getValue returns null, and checkValues needs at least one href.
 * PropfindXmlElement accepts a target only next to prop.
 */
package com.obtazo.android.webdavserver.xmlelements;

import com.obtazo.android.webdavserver.WebDAVXmlElement;

import java.util.Vector;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;

public class TargetXmlElement extends WebDAVXmlElement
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
  public static final String NAME = getDefaultName( TargetXmlElement.class );
  @Override
  public String getName()
  {
    return NAME;
  };

  //override
  //---------
  //assert values
  @Override
  protected void checkValues() throws HttpResponseException
  {
    Vector<HrefXmlElement>  lHref  = getChilds( HrefXmlElement.class );
    Vector<DestXmlElement>  lDest  = getChilds( DestXmlElement.class );

    if ( ( lHref == null ) || ( lHref.size() == 0 ) )
    {
      throw new HttpResponseException( HttpStatus.SC_BAD_REQUEST, "Missing value" );
    }

    // Dest children are optional, but when present there must be one per href; for example, 2
    // hrefs with 2 dests pass and 2 hrefs with 1 dest fail.
    if ( ( lDest != null ) && ( lDest.size() > 0 ) &&
        ( lDest.size() != lHref.size() ) )
    {
      throw new HttpResponseException( HttpStatus.SC_BAD_REQUEST, "Unexpected value" );
    }
  }

  @Override
  public String getValue()
  {
    return null;
  }
  /**
   * Character data given to this element is rejected with 400 instead of being stored.
   */
  @Override
  protected void onFinalizeDeserialize( String p_Data ) throws HttpResponseException
  {
    throw new HttpResponseException( HttpStatus.SC_BAD_REQUEST, "Unexpected value" );
  };
  //---------
};
