package com.obtazo.android.webdavserver.xmlelements;

import com.obtazo.android.webdavserver.WebDAVRootXmlElement;

import java.util.Vector;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;

/**
 * Root of a property update request: one or more remove and set children, in any mix.
 */
public class PropertyupdateXmlElement extends WebDAVRootXmlElement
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
  public static final String NAME = getDefaultName( PropertyupdateXmlElement.class );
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
    // Only these two child kinds are checked here; any other children do not affect the outcome.
    Vector<RemoveXmlElement> lRemove = getChilds( RemoveXmlElement.class );
    Vector<SetXmlElement>    lSet    = getChilds( SetXmlElement.class );

    // A request with neither set nor remove entries fails here with 400.
    if ( ( lRemove == null || lRemove.size() == 0 ) &&
         ( lSet    == null || lSet.size()    == 0 ) )
    {
      throw new HttpResponseException( HttpStatus.SC_BAD_REQUEST, "Missing value" );
    }
  }
  //---------
};
