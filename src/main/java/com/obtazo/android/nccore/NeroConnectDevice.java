/*
 * Fetches the device quota: getQuota sends a GET to the quota path under the root URI and returns
 * the response's data only when the status equals "OK". I/O errors are logged rather than thrown,
 * and a missing, unparsed or non-OK response yields null; for example a status "ERROR" returns
 * null even when data is present.
 */
package com.obtazo.android.nccore;

import android.util.Log;

import com.obtazo.android.nccore.ncmsgs.MyNeroDataDeviceQuota;
import com.obtazo.android.nccore.ncmsgs.MyNeroResponseDeviceQuota;

import java.io.IOException;
import java.net.URI;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

public class NeroConnectDevice extends NeroConnectBase {
    private final static String PATH_DEVICE = "/ncdvc";
    private final static String PATH_DEVICE_QUOTA       = PATH_DEVICE + "/quota";

    public NeroConnectDevice(URI uriRoot, INCNetwork network) {
        super(uriRoot, network);
    }

    public MyNeroDataDeviceQuota getQuota() throws IOException {
        Log.d(LOG_TAG, "getQuota() called");

        MyNeroDataDeviceQuota dataQuota = null;

        HttpRequestBase     httpRequest         = new HttpGet(getUriForPath(PATH_DEVICE_QUOTA));
        MyNeroResponseDeviceQuota bodyResponse  = null;

        try {
            bodyResponse = (MyNeroResponseDeviceQuota) sendRequest(httpRequest, null, MyNeroResponseDeviceQuota.class);
        }
        catch (IOException e) {
            Log.e(LOG_TAG, "Could not serialize list request", e);
        }

        if(bodyResponse != null) {
            Log.d(LOG_TAG, "Got response with status " + bodyResponse.status);
            if(NeroConnectBase.STATUS_OK.equals(bodyResponse.status)) {
                dataQuota = bodyResponse.data;
            }
        }
        return dataQuota;
    }
}
