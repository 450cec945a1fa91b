/*
 * Base class for the API clients: it holds a root URI and an INCNetwork, resolves relative paths
 * against the root, and sends one request at a time. sendRequest serializes an optional body into
 * the request, sends it through the network object, and deserializes a 2xx response into the
 * requested message class. Subclasses build a request for a path, call sendRequest, and check the
 * returned status themselves.
 */
package com.obtazo.android.nccore;

import android.util.Log;

import com.obtazo.android.nccore.ncmsgs.MyNeroError;
import com.obtazo.android.nccore.ncmsgs.MyNeroRequest;
import com.obtazo.android.nccore.ncmsgs.MyNeroResponse;
import com.obtazo.android.serializer.exception.SerializerException;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.URI;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;

public class NeroConnectBase {
    /**
     * Status value subclasses compare against to accept a response.
     */
    protected static final String STATUS_OK = "OK";
    protected static final String LOG_TAG = NeroConnectBase.class.getSimpleName();

    protected URI uriRoot                   = null;
    protected INCNetwork network            = null;

    /**
     * A null root is rejected at once; network is not checked.
     */
    public NeroConnectBase(URI uriRoot, INCNetwork network) {
        super();
        if(uriRoot == null) {
            throw new IllegalArgumentException();
        }
        this.uriRoot = uriRoot;
        this.network = network;
    }

    /**
     * Returns null for a missing or non-2xx response or one that cannot be deserialized; a parsed
     * body with errors is still returned after logging them. Serializer failures yield null, while
     * I/O failures from the network or the stream propagate as IOException.
     */
    MyNeroResponse sendRequest(HttpRequestBase httpRequest, MyNeroRequest bodyRequest,
                          Class<? extends MyNeroResponse> classBodyResponse) throws IOException {
        MyNeroResponse bodyResponse = null;

        try {
            StringEntity entity;
            // A body is attached only to entity-enclosing requests such as POST or PUT, so for a
            // GET bodyRequest is ignored; if serialize returns false the request goes out without
            // a body.
            if(bodyRequest != null && httpRequest instanceof HttpEntityEnclosingRequestBase) {
                HttpEntityEnclosingRequestBase httpRequestEntity;
                httpRequestEntity = (HttpEntityEnclosingRequestBase) httpRequest;
                StringWriter writer = new StringWriter();
                if(NCUtils.serialize(bodyRequest, writer)) {
                    entity = new StringEntity(writer.toString());
                    httpRequestEntity.setEntity(entity);
                }
            }

            Log.d(LOG_TAG, "Send request to URI " + httpRequest.getURI().toString());
            HttpResponse httpResponse = network.sendRequest(httpRequest);

            InputStream inputResponse = null;
            if(httpResponse != null) {
                int iStatusCode = httpResponse.getStatusLine().getStatusCode();
                // Example: 201/100 is 2 and the body is read; 404/100 is 4, so the request is
                // aborted and null is returned.
                if(iStatusCode/100 == 2) {
                    inputResponse = httpResponse.getEntity().getContent();
                } else {
                    httpRequest.abort();
                }
            }

            if(inputResponse != null) {
                try {
                    bodyResponse = NCUtils.deserialize(inputResponse, classBodyResponse);
                } catch (ParserConfigurationException e) {
                    Log.e(LOG_TAG, "Could not serialize register user response", e);
                } catch (SerializerException e) {
                    Log.e(LOG_TAG, "Could not serialize register user response", e);
                }
                finally {
                    // Closed whether or not deserialization succeeded.
                    inputResponse.close();
                }
                if(bodyResponse != null) {
                        if(bodyResponse.errors != null) {
                        for(MyNeroError err : bodyResponse.errors) {
                            Log.e(LOG_TAG, "Received error: " + err.message);
                        }
                    }
                }
            }
        } catch (SerializerException e) {
            Log.e(LOG_TAG, "Could not serialize register user request", e);
        }
        return bodyResponse;
    }

    /**
     * Uses URI.resolve, so an absolute path such as "/ncdvc/quota" replaces the root's whole path
     * and keeps its scheme and authority.
     */
    protected URI getUriForPath(String strPath) {
        return uriRoot.resolve(strPath);
    }

}
