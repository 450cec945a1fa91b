/*
 * Builds a tree of typed WebDAV XML element objects from a DOM element and gives access to each
 * element's children and text value. deserialize looks up a subclass for the node's namespace and
 * local name in WebDAVXmlElements and falls back to UnspecifiedXmlElement. It recurses into child
 * elements, then hands either the child list or the first text node to onFinalizeDeserialize, and
 * finally asks the subclass to validate itself through checkValues. An element ends up holding
 * child elements or a string value, not both, and the finalize hooks reject a second assignment.
 * Subclasses use checkAlternatives and checkList to state which of their parts must be present.
 */
package com.obtazo.android.webdavserver;

import android.text.TextUtils;

import com.obtazo.android.webdavserver.xmlelements.basic.UnspecifiedXmlElement;

import java.util.Vector;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public abstract class WebDAVXmlElement
{
    private static final String ELEMENT_CLASSNAME_EXTENSION = "XmlElement";

    protected String mValue;

    protected final Vector<WebDAVXmlElement> mChilds = new Vector<WebDAVXmlElement>();

    /**
     * Each nested Element goes through this same method, and every child is built and checked by
     * its own checkValues before its parent is finalized.
     */
    protected static WebDAVXmlElement deserialize(final Element xmlNode) throws HttpResponseException
    {
        final String xmlNodeName = xmlNode.getLocalName();
        String xmlNamespace = xmlNode.getNamespaceURI();

        if (TextUtils.isEmpty(xmlNodeName))
        {
            throw new HttpResponseException(HttpStatus.SC_BAD_REQUEST, "Missing root node name.");
        }

        // When the DOM gives no namespace URI, an explicit xmlns attribute is used instead. An
        // empty result becomes null, so the lookup key starts with "null", e.g. "null propfind",
        // which matches no DAV: registration.
        if (TextUtils.isEmpty(xmlNamespace))
        {
            if (xmlNode.hasAttribute("xmlns"))
            {
                xmlNamespace = xmlNode.getAttribute("xmlns");
            }
        }
        if (TextUtils.isEmpty(xmlNamespace))
        {
            xmlNamespace = null;
        }

        final Class<WebDAVXmlElement> webDAVXmlElementClass = WebDAVXmlElements.getClass(xmlNamespace, xmlNodeName);

        final WebDAVXmlElement webDAVXmlElement;
        try
        {
            // Registered classes are created through their no-argument constructor. Unknown names
            // yield an UnspecifiedXmlElement that keeps the namespace and name instead of failing
            // the request.
            if (webDAVXmlElementClass != null)
            {
                webDAVXmlElement = webDAVXmlElementClass.newInstance();
            }
            else
            {
                // return a generic element in case of no class found
                webDAVXmlElement = new UnspecifiedXmlElement(xmlNamespace, xmlNodeName);
            }
        }
        catch (final IllegalAccessException e1)
        {
            e1.printStackTrace();
            // The class cannot be null here, since only newInstance throws these exceptions; both
            // failures reach the client as a 400.
            throw new HttpResponseException(HttpStatus.SC_BAD_REQUEST, "Could not create instance of " + webDAVXmlElementClass.getSimpleName());
        }
        catch (final InstantiationException e2)
        {
            e2.printStackTrace();
            throw new HttpResponseException(HttpStatus.SC_BAD_REQUEST, "Could not create instance of " + webDAVXmlElementClass.getSimpleName());
        }

        final Vector<WebDAVXmlElement> xmlElementNode = new Vector<WebDAVXmlElement>();

        Node childNode = null;
        final NodeList childNodes = xmlNode.getChildNodes();
        if (childNodes != null)
        {
            // search for XML elements first - a node contains either child
            // tags or its content
            final int count = childNodes.getLength();
            for (int i = 0; i < count; i++)
            {
                childNode = childNodes.item(i);
                if (childNode instanceof Element)
                {
                    final WebDAVXmlElement child = WebDAVXmlElement.deserialize((Element) childNode);
                    if (child == null)
                    {
                        throw new HttpResponseException(HttpStatus.SC_BAD_REQUEST, "Missing data - found " + deserialize((Element) childNode).getName());
                    }
                    xmlElementNode.add(child);
                }
            }

            // then check if only contains string data
            if (xmlElementNode.size() <= 0)
            {
                for (int i = 0; i < count; i++)
                {
                    childNode = childNodes.item(i);
                    if (childNode instanceof Text)
                    {
                        webDAVXmlElement.onFinalizeDeserialize(((Text) childNode).getNodeValue());
                        break;
                    }
                }
            }
            else
            {
                webDAVXmlElement.onFinalizeDeserialize(xmlElementNode);
            }
        }

        // Runs even when the node has no children or text, so each subclass decides whether an
        // empty element is valid.
        webDAVXmlElement.checkValues();

        return webDAVXmlElement;
    }

    public abstract String getNamespace();

    public abstract String getName();

    /**
     * For example, PropfindXmlElement becomes "propfind", while a class without the suffix keeps
     * its whole simple name, lowercased. This name forms the registry key, so renaming a class
     * changes which tag it matches.
     */
    public static <T extends WebDAVXmlElement> String getDefaultName(Class<T> classType)
    {
        String name = classType.getSimpleName();
        if (name.endsWith(ELEMENT_CLASSNAME_EXTENSION))
        {
            name = name.substring(0, name.length() - ELEMENT_CLASSNAME_EXTENSION.length());
        }
        return name.toLowerCase();
    }

    protected abstract void checkValues() throws HttpResponseException;

    /**
     * Nulls are skipped, a Vector counts only when it is not empty, and any other non-null object
     * counts once.
     */
    private int countNonemptyElements(final Object[] elements)
    {
        int count = 0;

        for (final Object o : elements)
        {
            if (o != null)
            {
                if (o.getClass().isInstance(Vector.class) || o.getClass().equals(Vector.class))
                {
                    final Vector<?> v = (Vector<?>) o;
                    if (!v.isEmpty())
                    {
                        count++;
                    }
                }
                else
                {
                    count++;
                }
            }
        }

        return count;
    }

    /**
     * True when exactly one entry is set; for example {null, empty Vector, child} counts 1.
     */
    protected boolean checkAlternatives(final Object[] alternatives)
    {
        final int count = countNonemptyElements(alternatives);
        return (count == 1);
    }

    /**
     * True only when every entry is non-null and no Vector among them is empty.
     */
    protected boolean checkList(final Object[] list)
    {
        final int count = countNonemptyElements(list);
        return (count == list.length);
    }

    /**
     * Unlike addChild, this rejects null with a 400 and returns this so calls can be chained.
     */
    public WebDAVXmlElement append(final WebDAVXmlElement child) throws HttpResponseException
    {
        if (child == null)
        {
            throw new HttpResponseException(HttpStatus.SC_BAD_REQUEST, "Invalid value.");
        }
        mChilds.add(child);
        return this;
    }

    /**
     * Returns the internal vector itself, so changes the caller makes also change this element.
     */
    public Vector<WebDAVXmlElement> getChilds()
    {
        return mChilds;
    }

    public String getValue()
    {
        return mValue;
    }

    public void setValue(final String value)
    {
        mValue = value;
    }

    public void addChild(final WebDAVXmlElement child)
    {
        mChilds.add(child);
    }

    public <T extends WebDAVXmlElement> void addChilds(final Vector<T> childs)
    {
        mChilds.addAll(childs);
    }

    /**
     * Matches by isInstance, so subclasses of childType are included; the result keeps insertion
     * order and is empty when nothing matches.
     */
    public <T extends WebDAVXmlElement> Vector<T> getChilds(Class<T> childType)
    {
        final Vector<T> childs = new Vector<T>();
        for (final WebDAVXmlElement child : mChilds)
        {
            if (childType.isInstance(child))
            {
                childs.add((T) child);
            }
        }
        return childs;
    }

    /**
     * Returns the first matching child in insertion order, or null when there is none.
     */
    public <T extends WebDAVXmlElement> T getChild(Class<T> childType)
    {
        for (final WebDAVXmlElement element : mChilds)
        {
            if (childType.isInstance(element))
            {
                return (T) element;
            }
        }
        return null;
    }

    /**
     * A null list is ignored; otherwise the element must not yet hold a value or children, or a
     * 400 is thrown.
     */
    protected void onFinalizeDeserialize(final Vector<WebDAVXmlElement> childs) throws HttpResponseException
    {
        if (childs == null)
        {
            return;
        }
        if ((mValue != null) || (mChilds.size() > 0))
        {
            throw new HttpResponseException(HttpStatus.SC_BAD_REQUEST, "Unexpected value");
        }
        mChilds.addAll(childs);
    }

    /**
     * The same rule as the list variant applies: a value is set only on an element that has
     * neither a value nor children.
     */
    protected void onFinalizeDeserialize(final String value) throws HttpResponseException
    {
        if (mValue != null)
        {
            throw new HttpResponseException(HttpStatus.SC_BAD_REQUEST, "Unexpected value");
        }
        if (mChilds.size() > 0)
        {
            throw new HttpResponseException(HttpStatus.SC_BAD_REQUEST, "Unexpected value");
        }

        mValue = value;
    }
}
