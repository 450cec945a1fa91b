/*
 * Keeps a static registry that maps a namespace plus a lowercase element name to the
 * WebDAVXmlElement subclass that handles it. registerElements fills the registry with the built-in
 * classes under the "DAV:" namespace, and register builds each key from the class's default name.
 * getClass is the lookup that WebDAVXmlElement.deserialize uses for every incoming node. The map
 * is shared by all callers and is only added to here, and the first class registered for a key
 * keeps it. Lookups made before registerElements has run find nothing, so every element is then
 * deserialized as an UnspecifiedXmlElement.
 */
package com.obtazo.android.webdavserver;

import android.util.Log;

import com.obtazo.android.webdavserver.xmlelements.AbortXmlElement;
import com.obtazo.android.webdavserver.xmlelements.ActivelockXmlElement;
import com.obtazo.android.webdavserver.xmlelements.AllpropXmlElement;
import com.obtazo.android.webdavserver.xmlelements.CollectionXmlElement;
import com.obtazo.android.webdavserver.xmlelements.CommitXmlElement;
import com.obtazo.android.webdavserver.xmlelements.CopyXmlElement;
import com.obtazo.android.webdavserver.xmlelements.DeleteXmlElement;
import com.obtazo.android.webdavserver.xmlelements.DepthXmlElement;
import com.obtazo.android.webdavserver.xmlelements.DestXmlElement;
import com.obtazo.android.webdavserver.xmlelements.DstXmlElement;
import com.obtazo.android.webdavserver.xmlelements.ExclusiveXmlElement;
import com.obtazo.android.webdavserver.xmlelements.HrefXmlElement;
import com.obtazo.android.webdavserver.xmlelements.KeepaliveXmlElement;
import com.obtazo.android.webdavserver.xmlelements.LinkXmlElement;
import com.obtazo.android.webdavserver.xmlelements.LocalXmlElement;
import com.obtazo.android.webdavserver.xmlelements.LocationXmlElement;
import com.obtazo.android.webdavserver.xmlelements.LockentryXmlElement;
import com.obtazo.android.webdavserver.xmlelements.LockinfoXmlElement;
import com.obtazo.android.webdavserver.xmlelements.LockscopeXmlElement;
import com.obtazo.android.webdavserver.xmlelements.LocktokenXmlElement;
import com.obtazo.android.webdavserver.xmlelements.LocktypeXmlElement;
import com.obtazo.android.webdavserver.xmlelements.MoveXmlElement;
import com.obtazo.android.webdavserver.xmlelements.MultistatusXmlElement;
import com.obtazo.android.webdavserver.xmlelements.OmitXmlElement;
import com.obtazo.android.webdavserver.xmlelements.OwnerXmlElement;
import com.obtazo.android.webdavserver.xmlelements.PropXmlElement;
import com.obtazo.android.webdavserver.xmlelements.PropertybehaviourXmlElement;
import com.obtazo.android.webdavserver.xmlelements.PropertyupdateXmlElement;
import com.obtazo.android.webdavserver.xmlelements.PropfindXmlElement;
import com.obtazo.android.webdavserver.xmlelements.PropnameXmlElement;
import com.obtazo.android.webdavserver.xmlelements.PropstatXmlElement;
import com.obtazo.android.webdavserver.xmlelements.RemoveXmlElement;
import com.obtazo.android.webdavserver.xmlelements.ResponseXmlElement;
import com.obtazo.android.webdavserver.xmlelements.ResponsedescriptionXmlElement;
import com.obtazo.android.webdavserver.xmlelements.SearchrequestXmlElement;
import com.obtazo.android.webdavserver.xmlelements.SetXmlElement;
import com.obtazo.android.webdavserver.xmlelements.SharedXmlElement;
import com.obtazo.android.webdavserver.xmlelements.SqlXmlElement;
import com.obtazo.android.webdavserver.xmlelements.SrcXmlElement;
import com.obtazo.android.webdavserver.xmlelements.StatusXmlElement;
import com.obtazo.android.webdavserver.xmlelements.TargetXmlElement;
import com.obtazo.android.webdavserver.xmlelements.TimeoutXmlElement;
import com.obtazo.android.webdavserver.xmlelements.TransactionXmlElement;
import com.obtazo.android.webdavserver.xmlelements.TransactioninfoXmlElement;
import com.obtazo.android.webdavserver.xmlelements.TransactionstatusXmlElement;
import com.obtazo.android.webdavserver.xmlelements.WriteXmlElement;

import java.util.HashMap;
import java.util.Map;

public abstract class WebDAVXmlElements
{
    private static final String LOG_TAG = WebDAVXmlElements.class.getSimpleName();

    /**
     * Keys have the form namespace, one space, name, e.g. "DAV: propfind". Values are stored under
     * the base type so getClass can return them directly.
     */
    private static Map<String, Class<WebDAVXmlElement>> mWebDAVXmlElements = new HashMap<String, Class<WebDAVXmlElement>>();

    /**
     * Registers each class under "DAV:" with the name derived by getDefaultName, e.g.
     * LockinfoXmlElement as "DAV: lockinfo". A second call leaves the map unchanged and only logs
     * one warning per class.
     */
    public static void registerElements()
    {
        register("DAV:", AbortXmlElement.class);
        register("DAV:", ActivelockXmlElement.class);
        register("DAV:", AllpropXmlElement.class);
        register("DAV:", CollectionXmlElement.class);
        register("DAV:", CommitXmlElement.class);
        register("DAV:", CopyXmlElement.class);
        register("DAV:", DeleteXmlElement.class);
        register("DAV:", DepthXmlElement.class);
        register("DAV:", DestXmlElement.class);
        register("DAV:", DstXmlElement.class);
        register("DAV:", ExclusiveXmlElement.class);
        register("DAV:", HrefXmlElement.class);
        register("DAV:", KeepaliveXmlElement.class);
        register("DAV:", LinkXmlElement.class);
        register("DAV:", LocalXmlElement.class);
        register("DAV:", LocationXmlElement.class);
        register("DAV:", LockentryXmlElement.class);
        register("DAV:", LockinfoXmlElement.class);
        register("DAV:", LockscopeXmlElement.class);
        register("DAV:", LocktokenXmlElement.class);
        register("DAV:", LocktypeXmlElement.class);
        register("DAV:", MoveXmlElement.class);
        register("DAV:", MultistatusXmlElement.class);
        register("DAV:", OmitXmlElement.class);
        register("DAV:", OwnerXmlElement.class);
        register("DAV:", PropertybehaviourXmlElement.class);
        register("DAV:", PropertyupdateXmlElement.class);
        register("DAV:", PropfindXmlElement.class);
        register("DAV:", PropnameXmlElement.class);
        register("DAV:", PropstatXmlElement.class);
        register("DAV:", PropXmlElement.class);
        register("DAV:", RemoveXmlElement.class);
        register("DAV:", ResponsedescriptionXmlElement.class);
        register("DAV:", ResponseXmlElement.class);
        register("DAV:", SearchrequestXmlElement.class);
        register("DAV:", SetXmlElement.class);
        register("DAV:", SharedXmlElement.class);
        register("DAV:", SqlXmlElement.class);
        register("DAV:", SrcXmlElement.class);
        register("DAV:", StatusXmlElement.class);
        register("DAV:", TargetXmlElement.class);
        register("DAV:", TimeoutXmlElement.class);
        register("DAV:", TransactioninfoXmlElement.class);
        register("DAV:", TransactionstatusXmlElement.class);
        register("DAV:", TransactionXmlElement.class);
        register("DAV:", WriteXmlElement.class);
    }

    /**
     * Returns true only when the key was new and the class was stored. The namespace must not be
     * null, since the StringBuilder constructor rejects null.
     */
    public static <T extends WebDAVXmlElement> boolean register(final String namespace, final Class<T> webDAVXmlElementClass)
    {
        boolean registerResult = false;

        final String name = WebDAVXmlElement.getDefaultName(webDAVXmlElementClass);
        final String key = new StringBuilder(namespace).append(" ").append(name).toString();

        // Duplicate keys are refused rather than replaced, so an earlier registration cannot be
        // overridden through this method.
        if (mWebDAVXmlElements.containsKey(key))
        {
            Log.w(LOG_TAG, "Could not register WebDAV XmlElement for " + webDAVXmlElementClass.getSimpleName() + "(" + key + ").");
        }
        else
        {
            Log.v(LOG_TAG, "Register WebDAV XmlElement for " + webDAVXmlElementClass.getSimpleName() + "(" + key + ").");

            final Class<WebDAVXmlElement> registerResultClass = mWebDAVXmlElements.put(key, (Class<WebDAVXmlElement>) webDAVXmlElementClass);
            // put returns the previous value, which is null for a key that was just checked to be
            // absent.
            if (registerResultClass == null)
            {
                registerResult = true;
            }
        }

        return registerResult;
    }

    /**
     * Returns null when nothing is registered for the key, and deserialize turns that into an
     * UnspecifiedXmlElement.
     */
    public static Class<WebDAVXmlElement> getClass(final String namespace, final String name)
    {
        // String.valueOf turns a null namespace into "null", so an element named href with no
        // namespace is looked up as "null href" and does not match "DAV: href". Matching is exact
        // and case-sensitive while registered names are lowercase, so a tag named Href finds
        // nothing.
        final String key = new StringBuilder(String.valueOf(namespace)).append(" ").append(name).toString();
        return mWebDAVXmlElements.get(key);
    }
}
