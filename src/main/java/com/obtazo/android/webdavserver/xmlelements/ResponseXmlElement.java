package com.obtazo.android.webdavserver.xmlelements;

import com.obtazo.android.webdavserver.WebDAVXmlElement;

import java.util.Vector;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;

/**
 * One response entry. Its valid form depends on whether a propstat child is present.
 */
public class ResponseXmlElement extends WebDAVXmlElement
{
  //get
  //-----
  public static final String NAMESPACE = "DAV:";
  @Override
  public String getNamespace()
  {
    return NAMESPACE;
  };

  //get
  //-----
  public static final String NAME = getDefaultName( ResponseXmlElement.class );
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
    // Every response needs at least one href, whichever form it takes.
    Vector<HrefXmlElement>                lHref         = getChilds( HrefXmlElement.class );
    Vector<StatusXmlElement>              lStatus       = getChilds( StatusXmlElement.class );
    Vector<LocationXmlElement>            lLocation     = getChilds( LocationXmlElement.class );
    // Only one propstat is fetched, so only its presence matters below.
    PropstatXmlElement            lPropstat     = getChild( PropstatXmlElement.class );
    Vector<ResponsedescriptionXmlElement> lResponsedes  = getChilds( ResponsedescriptionXmlElement.class );

    if ( ( lHref == null ) || ( lHref.size() == 0 ) )
    {
      throw new HttpResponseException( HttpStatus.SC_BAD_REQUEST, "Missing value" );
    }

    //with a propstat only a single href is allowed, without status or location
    if ( ( lPropstat != null ) &&
         ( ( lHref.size() > 1 ) ||
           ( lStatus   != null && lStatus.size() > 0   ) ||
           ( lLocation != null && lLocation.size() > 0 ) ) )
    {
      throw new HttpResponseException( HttpStatus.SC_BAD_REQUEST, "Unexpected value" );
    }

    // Form without propstat: one or more hrefs, exactly one status and at most one location. For
    // example, 3 hrefs with 1 status pass, and 1 href with 1 status passes too.
    if ( ( lPropstat == null ) &&
         ( ( lHref.size() < 1 ) ||
           ( lStatus == null || lStatus.size() != 1 ) ||
           ( lLocation != null && lLocation.size() > 1 ) ) )
    {
      throw new HttpResponseException( HttpStatus.SC_BAD_REQUEST, "Unexpected value" );
    }

    // Applies to both forms: at most one responsedescription.
    if ( ( lResponsedes != null ) && ( lResponsedes.size() > 1 ) )
    {
      throw new HttpResponseException( HttpStatus.SC_BAD_REQUEST, "Unexpected value" );
    }
  }
  //---------
};
