package com.obtazo.android.webdavserver.xmlelements;

import com.obtazo.android.webdavserver.WebDAVXmlElement;

import java.util.Vector;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;

/**
 * Shared base of set and remove entries. It exposes mProp as its only child and carries no text.
 */
public abstract class PropertyupdateXmlElementEntry extends WebDAVXmlElement
{
  //members
  //-------
  public PropXmlElement mProp;
  //-------

  //override
  //---------
  @Override
  public Vector<WebDAVXmlElement> getChilds()
  {
    // The vector always holds exactly one element, even when mProp is null.
    Vector<WebDAVXmlElement> lRet = new Vector<WebDAVXmlElement>();
    lRet.add( mProp );
    return lRet;
  }
  @Override
  public String getValue()
  {
    return null;
  }
  //assert values
  @Override
  protected void checkValues() throws HttpResponseException
  {
    // Any child left in mChilds or any text in mValue is rejected with 400.
    if ( ( mChilds != null ) && ( mChilds.size() > 0 ) )
    {
      throw new HttpResponseException( HttpStatus.SC_BAD_REQUEST, "Unexpected value" );
    }

    if ( mValue != null )
    {
      throw new HttpResponseException( HttpStatus.SC_BAD_REQUEST, "Unexpected value" );
    }
  }
  //---------
};
