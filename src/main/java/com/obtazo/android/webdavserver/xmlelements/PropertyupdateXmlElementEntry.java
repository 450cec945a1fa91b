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
  // The prop child goes to mProp; any other child stays in mChilds and is refused by checkValues.
  @Override
  protected void onFinalizeDeserialize( Vector<WebDAVXmlElement> p_Childs ) throws HttpResponseException
  {
    for ( WebDAVXmlElement lChild : p_Childs )
    {
      if ( mProp == null && lChild instanceof PropXmlElement )
      {
        mProp = (PropXmlElement) lChild;
      }
      else
      {
        mChilds.add( lChild );
      }
    }
  }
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
    // A missing prop, any child left in mChilds or any text in mValue is rejected with 400.
    if ( ( mProp == null ) || ( ( mChilds != null ) && ( mChilds.size() > 0 ) ) )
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
