package com.obtazo.android.nccore;

import android.text.TextUtils;
import android.util.Log;

import com.obtazo.android.nccore.ncmsgs.MyNeroData;
import com.obtazo.android.nccore.ncmsgs.MyNeroDataUser;
import com.obtazo.android.nccore.ncmsgs.MyNeroDeviceSpec;
import com.obtazo.android.nccore.ncmsgs.MyNeroError;
import com.obtazo.android.nccore.ncmsgs.MyNeroRequestDefault;
import com.obtazo.android.nccore.ncmsgs.MyNeroResponseDefault;
import com.obtazo.android.nccore.ncmsgs.MyNeroResponseUser;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.ProtocolException;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

/** Client for communicating with a registrar.
 *
 * <p>An instance handles one device.  
 *
 */
public class RegistrarClient {

    // Registrar paths
    private static final String REGISTRAR_USR_LOGIN_PATH = "/user/login/";
    private static final String REGISTRAR_USR_LOGOUT_PATH = "/user/logout/";
    private static final String REGISTRAR_REG_DEV_SVC_PATH = "/ncdvc/register/";
    private static final String REGISTRAR_UNREG_DEV_SVC_PATH = "/ncdvc/unregister/";
    private static final String REGISTRAR_ADD_DEV_SVC_PATH = "/ncdvc/add/";
    private static final String REGISTRAR_REMOVE_DEV_SVC_PATH = "/ncdvc/remove/";
    private static final String REGISTRAR_LIST_DEV_SVC_SERVICELIST_PATH = "/ncdvc/list/routelist/servicelist";
    private static final String REGISTRAR_UST_DEV_SVC_PATH = "/ncdvc/ust/";

    // Member variables
    private static final String LOG_TAG = RegistrarClient.class.getSimpleName();
    private String mUsername;       ///< Login username.
    private String mPassword;       ///< Login password.

    private String mRegistrarUserLoginURL;      ///< Url for login.
    private String mRegistrarUserLogoutURL;     ///< Url for logout
    private String mRegistrarDevRegisterURL;    ///< Url for registration.
    private String mRegistrarDevUnregisterURL;  ///< Url for unregistration.
    private String mRegistrarDevAddURL;         ///< Url for device addition.
    private String mRegistrarDevRemoveURL;      ///< Url for device removal.
    private String mRegistrarDevListURL;        ///< Url for device listing.
    private String mRegistrarDevUstURL;         ///< Url for fetching UST token from the registrar.

    private String mNickname;                   ///< User nickname.
    private INCNetwork mNetwork;                ///< Network connection.
    private MyNeroDeviceSpec mLocalDeviceSpec;  ///< Device specification.

    /** Constructs a new registrar client.
     *
     * @param sRegistrarAddr The registrar address.
     * @param iRegistrarPort The registrar port.
     * @param bUsingSSL Whether SSL connection is used.
     * @param devSpec Device specification.
     * @param username Username.
     * @param password Password.
     * @param network Network connection.
     */
    public RegistrarClient(String sRegistrarAddr, int iRegistrarPort, 
            boolean bUsingSSL, MyNeroDeviceSpec devSpec, 
            String username, String password, INCNetwork network) {
        mLocalDeviceSpec = devSpec;
        mNetwork = network;
        mUsername = username;
        mPassword = password;

        // The register and unregister URLs end with the device id, so they are built only when a
        // device spec is given. Without one they stay null, and registerDevice and
        // unregisterDevice need a device spec.
        if (devSpec != null) {
            mRegistrarDevRegisterURL = NCUtils.constructReqUrl(sRegistrarAddr, iRegistrarPort, 
                    REGISTRAR_REG_DEV_SVC_PATH, bUsingSSL) + devSpec.id;
            mRegistrarDevUnregisterURL = NCUtils.constructReqUrl(sRegistrarAddr, iRegistrarPort, 
                    REGISTRAR_UNREG_DEV_SVC_PATH, bUsingSSL) + devSpec.id;
        }
        // The remaining URLs do not depend on the device and are always built.
        mRegistrarDevAddURL = NCUtils.constructReqUrl(sRegistrarAddr, iRegistrarPort, 
                REGISTRAR_ADD_DEV_SVC_PATH, bUsingSSL);
        mRegistrarDevRemoveURL = NCUtils.constructReqUrl(sRegistrarAddr, iRegistrarPort, 
                REGISTRAR_REMOVE_DEV_SVC_PATH, bUsingSSL);
        mRegistrarDevListURL = NCUtils.constructReqUrl(sRegistrarAddr, iRegistrarPort, 
                REGISTRAR_LIST_DEV_SVC_SERVICELIST_PATH, bUsingSSL);

        mRegistrarDevUstURL = NCUtils.constructReqUrl(sRegistrarAddr, iRegistrarPort, 
                REGISTRAR_UST_DEV_SVC_PATH, bUsingSSL);
        
        mRegistrarUserLoginURL = NCUtils.constructReqUrl(sRegistrarAddr, iRegistrarPort, 
                REGISTRAR_USR_LOGIN_PATH, bUsingSSL);
        mRegistrarUserLogoutURL = NCUtils.constructReqUrl(sRegistrarAddr, iRegistrarPort, 
                REGISTRAR_USR_LOGOUT_PATH, bUsingSSL);
    }

    /** Try to login.
     * 
     * @return Returns user data which is in done. Value NULL is returned in case of an
     * error.
     *
     * @throws ProtocolException
     * @throws IOException
     */
    public MyNeroDataUser login() throws ProtocolException, IOException {
        HttpPost loginMethod = new HttpPost(mRegistrarUserLoginURL);
        
        MyNeroDataUser dataUser = null;
        // Cleared first so that any failed login leaves getNickname returning null.
        mNickname = null;

        // serialize the request body to xml
        MyNeroRequestDefault reqBody = new MyNeroRequestDefault();
        reqBody.data = new MyNeroData();
        // The username goes out in the nickname field of the request.
        reqBody.data.nickname = mUsername;
        reqBody.data.password = mPassword;
        StringWriter writer = new StringWriter();
        boolean succ = false;
        try {
            succ = NCUtils.serialize(reqBody, writer);
            if (succ) {
                loginMethod.setEntity(new StringEntity(writer.toString()));
            }
        } catch (Exception e) {
            Log.e(getClass().getName(), "failed to serialize the login request", e);
            // A serialization failure returns null without sending anything.
            return dataUser;
        }

        // Try to access the network.
        HttpResponse response = mNetwork.sendRequest(loginMethod);
        // Integer division by 100 accepts every 2xx code, e.g. 204/100 = 2, and rejects 301/100 =
        // 3. Exceptions from sendRequest are not caught here and reach the caller.
        if (response != null && response.getStatusLine().getStatusCode()/100 == 2) {
            // No network access or if status grade is not 2xx the request fails.
            InputStream is = response.getEntity().getContent();

            if (is != null) {
                try {
                    // deserialize the response from xml
                    MyNeroResponseUser respBody = NCUtils
                            .deserialize(is, MyNeroResponseUser.class);

                    if (respBody != null) {
                        if ("OK".equals(respBody.status)){
                            // if the request succeed, return the user data
                            dataUser = respBody.data;
                            if (dataUser != null){
                                mNickname = dataUser.displayvalue;
                                // Falls back to forename when displayvalue is null or empty.
                                if (TextUtils.isEmpty(mNickname)){
                                    mNickname = dataUser.forename;
                                }
                            }
                        } else if (respBody.errors != null){
                            // if the request fails, log the errors
                            for (MyNeroError error : respBody.errors) {
                                // Errors are only logged; the caller sees nothing but a null
                                // result.
                                Log.e(getClass().getName(), error.toString());
                            }
                        }
                    }

                } catch (Exception e) {
                    Log.e(getClass().getName(), 
                            "thread-id: " + String.valueOf(Thread.currentThread().getId()) 
                            + e.toString());

                    e.printStackTrace();
                } finally {
                    try {
                        // Closed on every path, after a successful parse as well as after an
                        // exception.
                        is.close();
                    } catch (IOException e) {
                        Log.e(getClass().getName(), 
                                "thread-id: " + String.valueOf(Thread.currentThread().getId()) 
                                + e.getMessage());
                    }
                }
            }
        } else if (response != null) {
            loginMethod.abort();
        }

        // Null on a non-2xx status, a non-OK status, a missing body or a parse error.
        return dataUser;
    }

    /** Logout and clear internal nickname-variable.
     * 
     * @throws ProtocolException
     * @throws IOException Errors are ignored, throws only when 
     * some network abstraction error occurs.
     */
    public void logout() throws ProtocolException, IOException {
        HttpPost logoutMethod = new HttpPost(mRegistrarUserLogoutURL);
        // Cleared before the request so the nickname is gone even if sending throws.
        mNickname = null;

        HttpResponse response = mNetwork.sendRequest(logoutMethod);
        if (response != null) {
            HttpEntity responseEntity = response.getEntity();
            // Consuming the entity releases the connection for reuse. A null entity has nothing to
            // release.
            if (responseEntity != null) {
                // The response is not important
                responseEntity.consumeContent();
            }
        } else {
            Log.e(LOG_TAG, "Missing response from logout request");
        }
    }

    /** Add device to virtual device container.
     * 
     * @return returns UST-tokens if they exist in the response data.
     * If the response carries the error code "ncdvc:add:1", try to get 
     * the UST tokens from the dedicated UST token service. 
     * 
     * @throws ProtocolException
     * @throws IOException
     */
    public String[] addDevice() throws ProtocolException, IOException {
        // Create POST
        HttpPost method = new HttpPost(mRegistrarDevAddURL);
        method.setHeader("Content-Type", "text/xml; charset=UTF8");

        // serialize the request body to xml
        MyNeroRequestDefault reqBody = new MyNeroRequestDefault();
        reqBody.data = new MyNeroData();
        reqBody.data.devSpec = mLocalDeviceSpec;
        StringWriter writer = new StringWriter();
        boolean succ = false;
        try {
            succ = NCUtils.serialize(reqBody, writer);
            if (succ) {
                method.setEntity(new StringEntity(writer.toString()));
            }
        } catch (Exception e) {
            Log.e(getClass().getName(), "failed to serialize the request", e);
            return null;
        }

        // Stays null if sending throws. The request is then aborted and the method returns null
        // instead of passing the exception on.
        HttpResponse resp = null;
        // Try to access the network.
        try {
            Log.w(getClass().getName(), 
                    "thread-id: " + String.valueOf(Thread.currentThread().getId())
                    + "sending add device request");
            resp = mNetwork.sendRequest(method);
            Log.w(getClass().getName(), "thread-id: " 
                    + String.valueOf(Thread.currentThread().getId())
                    + "finished sending add device request");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(getClass().getName(), "thread-id: " 
                    + String.valueOf(Thread.currentThread().getId()) + e.getMessage());

            // Aborting releases the connection held by the failed request.
            method.abort();
        }

        if (resp != null && resp.getStatusLine().getStatusCode()/100 == 2) {
            // No network access or if status grade is not 2xx the request fails.
            InputStream is = resp.getEntity().getContent();

            if (is != null) {
                try {
                    // deserialize the response from xml
                    MyNeroResponseDefault respBody = NCUtils
                            .deserialize(is, MyNeroResponseDefault.class);

                    // A null body, a status other than OK or missing data all skip token
                    // extraction.
                    if (respBody != null && "OK".equals(respBody.status)
                            && respBody.data != null) {
                        // if the request succeed, return the access ust tokens
                        Vector<String> result = new Vector<String>();
                        
                        if (respBody.data.ust1 != null) {
                            result.add(respBody.data.ust1.token);
                        }
                        if (respBody.data.ust2 != null) {
                            result.add(respBody.data.ust2.token);
                        }
                        // Both tokens are needed, in the order ust1 then ust2. The count is of
                        // entries, so a token value of null still counts. A response carrying only
                        // one token gives null and does not fall back to queryUsts.
                        if (result.size() == 2) {
                            return result.toArray(new String[2]);
                        }
                        
                        // return null, the returned ust data don't exist
                        // or not fully specified.
                        return null;
                    }
                    // Reached when status is not OK or data is missing. For error "ncdvc:add:1" a
                    // second request fetches the tokens. This response's stream is closed by the
                    // finally block only after queryUsts returns.
                    if (NCUtils.containsErrorCode(
                                    respBody.errors, "ncdvc:add:1")) {
                        // Try to get the ust from the 
                        // dedicated ust registrar service.
                        return queryUsts();
                    }

                } catch (Exception e) {
                    Log.e(getClass().getName(), "thread-id: " + 
                            String.valueOf(Thread.currentThread().getId()) + e.toString(), e);
                } finally {
                    try {
                        is.close();
                        // Consuming the entity after closing the stream releases the connection.
                        // If either step throws, the request is aborted instead.
                        resp.getEntity().consumeContent();
                    } catch (IOException e) {
                        Log.e(getClass().getName(), "thread-id: " 
                                + String.valueOf(Thread.currentThread().getId()) + e.getMessage());
                        method.abort();
                    }
                }
            } else {
                // With no content stream the entity is still consumed to release the connection.
                resp.getEntity().consumeContent();
            }
        } else if (resp != null) {
            method.abort();
        }

        return null;
    }

    /** 
     * Removes the device from virtual device container. 
     * This method returns void, errors are ignored.
     * 
     * @throws ProtocolException
     * @throws IOException
     */
    public void removeDevice() throws ProtocolException, IOException {
        // Errors are not reported to the caller; only a successful removal is logged.
        HttpPost method = new HttpPost(mRegistrarDevRemoveURL);
        method.setHeader("Content-Type", "text/xml; charset=UTF8");

        // serialize the request body to xml
        MyNeroRequestDefault reqBody = new MyNeroRequestDefault();
        reqBody.data = new MyNeroData();
        // Needs a non-null device spec from the constructor. Here the id travels in the body,
        // while register and unregister carry it in the URL.
        reqBody.data.deviceID = mLocalDeviceSpec.id;
        StringWriter writer = new StringWriter();
        boolean succ = false;
        try {
            succ = NCUtils.serialize(reqBody, writer);
            if (succ) {
                method.setEntity(new StringEntity(writer.toString()));
            }
        } catch (Exception e) {
            Log.e(getClass().getName(), "failed to serialize the request", e);
            return;
        }

        HttpResponse resp = null;
        // Try to access the network.
        try {
            Log.w(getClass().getName(), "thread-id: " + 
                    String.valueOf(Thread.currentThread().getId()) 
                    + "sending remove device request");
            resp = mNetwork.sendRequest(method);
            Log.w(getClass().getName(), "thread-id: " 
                    + String.valueOf(Thread.currentThread().getId()) 
                    + "finished sending remove device request");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(getClass().getName(), "thread-id: " 
                    + String.valueOf(Thread.currentThread().getId()) + e.getMessage());

            method.abort();
        }

        if (resp != null && resp.getStatusLine().getStatusCode()/100 == 2) {
            // No network access or if status grade is not 2xx the request fails.
            InputStream is = resp.getEntity().getContent();

            if (is != null) {
                try {
                    // deserialize the response from xml
                    MyNeroResponseDefault respBody = NCUtils.deserialize(
                            is, MyNeroResponseDefault.class);

                    // Any status other than OK, or no status at all, is ignored without a log
                    // entry.
                    if (respBody != null){
                        if (respBody.status != null){
                            if ("OK".equals(respBody.status)) {
                                Log.i(getClass().getName(), 
                                        "device removed: " + mLocalDeviceSpec.id);
                            }
                        }
                    }

                } catch (Exception e) {
                    Log.e(getClass().getName(), "thread-id: " 
                            + String.valueOf(Thread.currentThread().getId()) + e.toString());
                } finally {
                    try {
                        is.close();
                        resp.getEntity().consumeContent();
                    } catch (IOException e) {
                        Log.e(getClass().getName(), "thread-id: " 
                                + String.valueOf(Thread.currentThread().getId()) + e.getMessage());
                        method.abort();
                    }
                }
            }
        } else if (resp != null) {
            method.abort();
        }
    }

    /** Fetches the ust tokens from the dedicated ust token service.
     *
     * @return both ust tokens, or null if they are not available.
     * @throws ProtocolException
     * @throws IOException
     */
    public String[] queryUsts() throws ProtocolException, IOException {
        // Unlike addDevice, exceptions from sendRequest are not caught here and reach the caller.
        HttpGet method = new HttpGet(mRegistrarDevUstURL);

        HttpResponse resp = null;
        // Try to access the network.
        resp = mNetwork.sendRequest(method);

        if (resp != null && resp.getStatusLine().getStatusCode()/100 == 2) {
            // No network access or if status grade is not 2xx the request fails.
            InputStream is = resp.getEntity().getContent();

            if (is != null) {
                try {
                    // deserialize the response from xml
                    MyNeroResponseDefault respBody = NCUtils.deserialize(
                            is, MyNeroResponseDefault.class);

                    // Both token objects must be present. The token strings inside them are
                    // returned as they are, even if null.
                    if (respBody != null && respBody.data != null 
                            && respBody.data.ust1 != null 
                            && respBody.data.ust2 != null) {
                        return new String[] {
                                respBody.data.ust1.token , 
                                respBody.data.ust2.token
                                };
                    }
                } catch (Exception e) {
                    Log.e(getClass().getName(), "thread-id: " 
                            + String.valueOf(Thread.currentThread().getId()) + e.toString());
                } finally {
                    try {
                        is.close();
                        resp.getEntity().consumeContent();
                    } catch (IOException e) {
                        Log.e(getClass().getName(), "thread-id: " 
                                + String.valueOf(Thread.currentThread().getId()) + e.getMessage());
                        method.abort();
                    }
                }
            }
        } else if (resp != null) {
            method.abort();
        }

        return null;
    }

    /** Fetches the available virtual devices from the virtual device container.
     *
     * @return a list of all available devices including itself.
     * @throws ProtocolException
     * @throws IOException
     */
    public MyNeroDeviceSpec[] listDevices() throws ProtocolException, IOException {
        HttpGet method = new HttpGet(
                mRegistrarDevListURL);
        MyNeroDeviceSpec[] result = null;

        HttpResponse resp = null;
        // Try to access the network.
        resp = mNetwork.sendRequest(method);

        if (resp != null && resp.getStatusLine().getStatusCode()/100 == 2) {
            // No network access or if status grade is not 2xx the request fails.
            InputStream is = resp.getEntity().getContent();

            if (is != null) {
                try {
                    // deserialize the response from xml
                    MyNeroResponseDefault respBody = NCUtils.deserialize(
                            is, MyNeroResponseDefault.class);
                    if (respBody != null && respBody.data != null) {
                        // May be null when the response has no device list. Per the description
                        // the list includes this device.
                        result = respBody.data.devSpecs;
                    }
                } catch (Exception e) {
                    Log.e(getClass().getName(), "thread-id: " 
                            + String.valueOf(Thread.currentThread().getId()) + e.toString());
                } finally {
                    try {
                        is.close();
                        resp.getEntity().consumeContent();
                    } catch (IOException e) {
                        Log.e(getClass().getName(), "thread-id: " 
                                + String.valueOf(Thread.currentThread().getId()) + e.getMessage());
                        method.abort();
                    }
                }
            }
        } else if (resp != null) {
            method.abort();
        }

        // Null on any failure, so callers must check before iterating.
        return result;
    }

    /** Disconnects device from the registrar and network.
     * 
     * This method is called only when user doesn't want to be available 
     * for others, but still wants to be a part of the virtual device container.
     * 
     * To remove from the container, use <code>removeDevice()</code>.
     * @throws ProtocolException
     * @throws IOException
     */
    public void unregisterDevice() throws ProtocolException, IOException {
        HttpPost method = new HttpPost(mRegistrarDevUnregisterURL);
        method.setHeader("Content-Type", "text/xml; charset=UTF8");

        // serialize the request body to xml
        MyNeroRequestDefault reqBody = new MyNeroRequestDefault();
        // The body carries no data, because the device is identified by the id at the end of the
        // URL.
        reqBody.data = new MyNeroData();
        StringWriter writer = new StringWriter();
        boolean succ = false;
        try {
            succ = NCUtils.serialize(reqBody, writer);
            if (succ) {
                method.setEntity(new StringEntity(writer.toString()));
            }
        } catch (Exception e) {
            Log.e(getClass().getName(), "failed to serialize the request"
                    + " for dev-unregister", e);
            return;
        }

        // Try to access the network.
        try {
            Log.w(getClass().getName(), "thread-id: " 
                    + String.valueOf(Thread.currentThread().getId())
                    + "sending device unregistration request");
            // A send failure lands in the catch below and is only logged. Unlike register, the
            // request is not aborted there.
            final HttpResponse response = mNetwork.sendRequest(method);
            HttpEntity responseEntity = response.getEntity();
            if (responseEntity != null) {
                responseEntity.consumeContent();
            }
            Log.w(getClass().getName(), "thread-id: " 
                    + String.valueOf(Thread.currentThread().getId()) 
                    + "finished sending device unregistration request");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(getClass().getName(), "thread-id: " 
                    + String.valueOf(Thread.currentThread().getId()) + e.getMessage());
        }
    }
    
    /** Connects the device to the registrar so it can take requests.
     * 
     * <p>This method can use can be used also in case token is expired and 
     * device needs to be reregistered with a new token.
     * 
     * @return the registration expiry in milliseconds, or -1 on failure.
     * @throws ProtocolException
     * @throws IOException
     */
    public int registerDevice() throws ProtocolException, IOException {
        // Calling again also renews an expired token. Needs the device spec given to the
        // constructor.
        HttpPost method = new HttpPost(mRegistrarDevRegisterURL);
        method.setHeader("Content-Type", "text/xml; charset=UTF8");

        // serialize the request body to xml
        MyNeroRequestDefault reqBody = new MyNeroRequestDefault();
        reqBody.data = new MyNeroData();
        // Sends the full device spec, whose id also ends the URL.
        reqBody.data.devSpec = mLocalDeviceSpec;
        StringWriter writer = new StringWriter();
        boolean succ = false;
        try {
            succ = NCUtils.serialize(reqBody, writer);
            if (succ) {
                method.setEntity(new StringEntity(writer.toString()));
            }
        } catch (Exception e) {
            Log.e(getClass().getName(), "failed to serialize the request", e);
            return -1;
        }

        HttpResponse resp = null;
        // Try to access the network.
        try {
            Log.w(getClass().getName(), "thread-id: " 
                    + String.valueOf(Thread.currentThread().getId()) 
                    + "sending device registration request");
            resp = mNetwork.sendRequest(method);
            Log.w(getClass().getName(), "thread-id: " 
                    + String.valueOf(Thread.currentThread().getId())
                    + "finished sending device registration request");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(getClass().getName(), "thread-id: " 
                    + String.valueOf(Thread.currentThread().getId()) + e.getMessage());
            method.abort();
        }

        // Stays -1 after a send failure, a non-2xx status, a missing expire or a parse error.
        int iRetCode = -1;
        if (resp != null && resp.getStatusLine().getStatusCode()/100 == 2) {
            // No network access or if status grade is not 2xx the request fails.
            InputStream is = resp.getEntity().getContent();

            if (is != null) {
                try {
                    // deserialize the response from xml
                    MyNeroResponseDefault respBody = NCUtils.deserialize(is, 
                            MyNeroResponseDefault.class);

                    if (respBody != null && respBody.data != null
                            && respBody.data.expire != null) {
                        // The registrar sends expire in seconds and it is scaled to milliseconds,
                        // so 3600 becomes 3600000. An expire above 2147483 seconds no longer fits
                        // in an int after scaling and wraps.
                        iRetCode = respBody.data.expire.intValue() * 1000;
                    }

                } catch (Exception e) {
                    Log.e(getClass().getName(), "thread-id: " 
                            + String.valueOf(Thread.currentThread().getId()) + e.toString());
                } finally {
                    try {
                        is.close();
                        resp.getEntity().consumeContent();
                    } catch (IOException e) {
                        Log.e(getClass().getName(), "thread-id: " 
                                + String.valueOf(Thread.currentThread().getId()) 
                                + e.getMessage());
                        method.abort();
                    }
                }
            }
        } else if (resp != null) {
            method.abort();
        }
        return iRetCode;
    }

    /**
     * Get the instance of Nickname from MyNeroResponseData
     * 
     * @return return instance's nickname or NULL.
     */
    public String getNickname(){
        // Null until a successful login, and null again after logout or a failed login.
        return mNickname;
    }
}
