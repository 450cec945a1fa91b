/*
 * Configures and reads two server-side lists, countries and languages. Each setConfig method packs
 * its flags into a MyNeroDataItem and hands it to setConfiguration, which POSTs it and reports
 * whether the status was "OK". Each get method calls getList, which sends a GET and turns the
 * returned items into a map from label to value. No exception from the request reaches the caller,
 * since I/O errors are caught and logged.
 */
package com.obtazo.android.nccore;

import android.util.Log;

import com.obtazo.android.nccore.ncmsgs.MyNeroDataItem;
import com.obtazo.android.nccore.ncmsgs.MyNeroItem;
import com.obtazo.android.nccore.ncmsgs.MyNeroRequestItem;
import com.obtazo.android.nccore.ncmsgs.MyNeroResponse;
import com.obtazo.android.nccore.ncmsgs.MyNeroResponseItem;

import java.io.IOException;
import java.net.URI;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;

public class NeroConnectItem extends NeroConnectBase {
	private static final String PATH_ITEM               = "/item";
    private static final String PATH_ITEM_LANGUAGE      = PATH_ITEM + "/lang";
    private static final String PATH_ITEM_COUNTRY       = PATH_ITEM + "/country";

    public NeroConnectItem(URI uriRoot, INCNetwork network) {
        super(uriRoot, network);
    }

    /**
     * The boxed flags go to the data object's setters and strFeatured into its featured field
     * unchanged.
     */
    public boolean setConfigCountries(Boolean bWithEmpty,
                                      Boolean bWithFeatured,
                                      String  strFeatured) throws IOException {

        MyNeroDataItem dataItem = new MyNeroDataItem();
        dataItem.setWithEmpty(bWithEmpty);
        dataItem.setWithFeatured(bWithFeatured);
        dataItem.featured = strFeatured;

        return setConfiguration(PATH_ITEM_COUNTRY, dataItem);
    }

    public Map<String, String> getCountries() throws IOException {
        return getList(PATH_ITEM_COUNTRY);
    }

    /**
     * Unlike the country variant, this sets the all and C flags and no featured value.
     */
    public boolean setConfigLanguages(Boolean bWithEmpty,
                                      Boolean bWithC,
                                      Boolean bAll) throws IOException {

        MyNeroDataItem dataItem = new MyNeroDataItem();
        dataItem.setAll(bAll);
        dataItem.setWithC(bWithC);
        dataItem.setWithEmpty(bWithEmpty);

        return setConfiguration(PATH_ITEM_LANGUAGE, dataItem);
    }

    public Map<String, String> getLanguages() throws IOException {
        return getList(PATH_ITEM_LANGUAGE);
    }

    /**
     * An I/O failure is logged and treated like a missing response, so the result is false rather
     * than an exception.
     */
    private boolean setConfiguration(String strPath, MyNeroDataItem dataConfig) {
        boolean bRet = false;
        HttpRequestBase     httpRequest;
        MyNeroResponse      bodyResponse;
        MyNeroRequestItem   bodyRequest;

        bRet                = false;
        httpRequest         = new HttpPost(getUriForPath(strPath));
        bodyRequest         = new MyNeroRequestItem();
        bodyRequest.data    = dataConfig;
        bodyResponse        = null;

        try {
            bodyResponse = sendRequest(httpRequest, bodyRequest, MyNeroResponse.class);
        }
        catch (IOException e) {
            Log.e(LOG_TAG, "Could not serialize register user request", e);
        }

        if(bodyResponse != null) {
            Log.d(LOG_TAG, "Got response with status " + bodyResponse.status);
            if(NeroConnectBase.STATUS_OK.equals(bodyResponse.status)) {
                bRet = true;
            }
        }
        return bRet;
    }

    /**
     * Only the presence of items matters here; the status is logged but not checked.
     */
    private Map<String, String> getList(String strPath) throws IOException {
        Map<String, String> mapReturn = null;

        HttpRequestBase     httpRequest         = new HttpGet(getUriForPath(strPath));
        MyNeroResponseItem  bodyResponse         = null;

        try {
            bodyResponse = (MyNeroResponseItem) sendRequest(httpRequest, null, MyNeroResponseItem.class);
        }
        catch (IOException e) {
            Log.e(LOG_TAG, "Could not serialize list request", e);
        }

        if(bodyResponse != null) {
            Log.d(LOG_TAG, "Got response with status " + bodyResponse.status);
            if(bodyResponse.items != null) {
                // A TreeMap keeps labels sorted and a repeated label keeps the last value: items
                // (b,2), (a,1), (a,3) give {a=3, b=2}. No response or no items gives null.
                mapReturn = new TreeMap<String, String>();
                for(MyNeroItem item : bodyResponse.items) {
                    mapReturn.put(item.label, item.value);
                }
            }
        }
        return mapReturn;
    }
}
