/*
 * Validates the root of a property-find request in the DAV: namespace. checkValues gathers the
 * allprop, propname, prop and target children and rejects the request with 400 unless exactly one
 * of the first three kinds is present, allprop occurs at most once, and a target comes only
 * together with prop.
 */
package com.obtazo.android.webdavserver.xmlelements;

import com.obtazo.android.webdavserver.WebDAVRootXmlElement;

import java.util.Vector;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;

public class PropfindXmlElement extends WebDAVRootXmlElement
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
  public static final String NAME = getDefaultName( PropfindXmlElement.class );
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
    Vector<AllpropXmlElement>  lAllprop  = getChilds( AllpropXmlElement.class );
    Vector<PropnameXmlElement> lPropname = getChilds( PropnameXmlElement.class );
    Vector<PropXmlElement>     lProp     = getChilds( PropXmlElement.class );
    Vector<TargetXmlElement>   lTarget   = getChilds( TargetXmlElement.class );

    if ( lAllprop != null && lAllprop.size() > 1 )
    {
      throw new HttpResponseException( HttpStatus.SC_BAD_REQUEST, "Duplicate value" );
    }

    // Counts kinds present, not elements, so two prop children count once; for example, allprop
    // plus prop gives 2 and is rejected.
    int lNbrChild = 0;
    if ( lAllprop  != null && lAllprop.size() > 0  ) lNbrChild++;
    if ( lPropname != null && lPropname.size() > 0 ) lNbrChild++;
    if ( lProp     != null && lProp.size()     > 0 ) lNbrChild++;

    if ( lNbrChild != 1 )
    {
      throw new HttpResponseException( HttpStatus.SC_BAD_REQUEST, "Unexpected value" );
    }

    // A target without any prop fails as a missing value, while prop without target passes.
    if ( ( lProp   == null || lProp.size()   == 0 ) &&
         ( lTarget != null && lTarget.size() != 0 ) )
    {
      throw new HttpResponseException( HttpStatus.SC_BAD_REQUEST, "Missing value" );
    }
  }
  //---------
};
