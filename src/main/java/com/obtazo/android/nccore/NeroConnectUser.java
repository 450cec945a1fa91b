/*
 * Registers users and finds the captcha image URI through the server API. registerUser copies
 * named string fields from a Bundle into a request body, PUTs it to the register path and returns
 * the server's errors as a map from code to message. getCaptchaUrl asks the captcha path for
 * captcha data and builds a URI from it, preferring a full path and otherwise resolving a relative
 * path against a fixed default host. Both log I/O failures instead of throwing them.
 */
package com.obtazo.android.nccore;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.obtazo.android.nccore.ncmsgs.MyNeroDataUser;
import com.obtazo.android.nccore.ncmsgs.MyNeroError;
import com.obtazo.android.nccore.ncmsgs.MyNeroRequestUser;
import com.obtazo.android.nccore.ncmsgs.MyNeroResponse;
import com.obtazo.android.nccore.ncmsgs.MyNeroResponseUser;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;

public class NeroConnectUser extends NeroConnectBase {
	private static final String PATH_USER              = "/user";
    private static final String PATH_USER_REGISTER     = PATH_USER + "/register";
    private final static String PATH_CAPTCHA           = "/captcha";
    private final static String HOST_CAPTCHA_DEFAULT   = "captcha.example";


    /**
     * Bundle keys read by registerUser; a missing key leaves the matching field null.
     */
    public final static String DATA_USER_CAPTCHA       = "captcha";
    public final static String DATA_USER_COUNTRY       = "country";
    public final static String DATA_USER_EMAIL         = "email";
    public final static String DATA_USER_FORENAME      = "forename";
    public final static String DATA_USER_SURNAME       = "surname";
    public final static String DATA_USER_LANGUAGE      = "language";
    public final static String DATA_USER_NEWSLETTER    = "newsletter";
    public final static String DATA_USER_NICKNAME      = "nickname";
    public final static String DATA_USER_PASSWORDNEW   = "passwordnew";


    public NeroConnectUser(URI uriRoot, INCNetwork network) {
        super(uriRoot, network);
    }

    /**
     * Returns null when no response was parsed, and otherwise a map of error code to message,
     * empty when the server listed no errors. The status is only logged, and a repeated code keeps
     * its last message.
     */
    public Map<String, String>  registerUser(Bundle bndUserData) throws IOException {
        Map<String, String> mapReturn = null;

        HttpRequestBase     httpRequest     = new HttpPut(getUriForPath(PATH_USER_REGISTER));
        MyNeroResponse      bodyResponse;
        MyNeroRequestUser   bodyRequest     = new MyNeroRequestUser();
        bodyRequest.data                    = new MyNeroDataUser();

        bodyRequest.data.captcha            = bndUserData.getString(DATA_USER_CAPTCHA);
        bodyRequest.data.country            = bndUserData.getString(DATA_USER_COUNTRY);
        bodyRequest.data.email              = bndUserData.getString(DATA_USER_EMAIL);
        bodyRequest.data.forename           = bndUserData.getString(DATA_USER_FORENAME);
        bodyRequest.data.surname            = bndUserData.getString(DATA_USER_SURNAME);
        bodyRequest.data.language           = bndUserData.getString(DATA_USER_LANGUAGE);
        bodyRequest.data.newsletter         = bndUserData.getString(DATA_USER_NEWSLETTER);
        bodyRequest.data.nickname           = bndUserData.getString(DATA_USER_NICKNAME);
        bodyRequest.data.passwordnew        = bndUserData.getString(DATA_USER_PASSWORDNEW);
        bodyResponse                        = null;

        try {
            bodyResponse = sendRequest(httpRequest, bodyRequest, MyNeroResponse.class);
        }
        catch (IOException e) {
            Log.e(LOG_TAG, "Could not serialize register user request", e);
        }

        if(bodyResponse != null) {
            Log.d(LOG_TAG, "Got response with status " + bodyResponse.status);
            mapReturn = new HashMap<String, String>();
            if(bodyResponse.errors != null) {
                for(MyNeroError err : bodyResponse.errors) {
                    mapReturn.put(err.code, err.message);
                }
            }
        }
        return mapReturn;
    }

    public URI getCaptchaUrl() throws IOException {
        URI uriCaptcha = null;

        HttpRequestBase     httpRequest         = new HttpGet(getUriForPath(PATH_CAPTCHA));
        // sendRequest ignores this body because a GET does not enclose an entity.
        MyNeroRequestUser   bodyRequest         = new MyNeroRequestUser();
        MyNeroResponseUser  bodyResponse         = null;

        try {
            bodyResponse = (MyNeroResponseUser) sendRequest(httpRequest, bodyRequest, MyNeroResponseUser.class);
        }
        catch (IOException e) {
            Log.e(LOG_TAG, "Could not serialize register user request", e);
        }

        // TextUtils.equals is null-safe, so a response with no status gives null.
        if(bodyResponse != null && TextUtils.equals("OK", bodyResponse.status)) {
            if(bodyResponse.data != null) {
                String strHostCaptcha = HOST_CAPTCHA_DEFAULT;
                String strPathCaptcha = null;


                // A fullpath that URI.create rejects is only logged, leaving uriCaptcha null so
                // the captcha path is tried next.
                if(!TextUtils.isEmpty(bodyResponse.data.fullpath)) {
                    try {
                        uriCaptcha = URI.create(bodyResponse.data.fullpath);
                    }
                    catch(IllegalArgumentException e) {
                        Log.e(LOG_TAG, "Invalid capture URI", e);
                    }
                }
                // The captcha path is taken only when no full URI was obtained; otherwise
                // strPathCaptcha stays null and the block below is skipped.
                if(uriCaptcha == null) {
                    if(!TextUtils.isEmpty(bodyResponse.data.captcha)) {
                        strPathCaptcha = bodyResponse.data.captcha;
                    }
                }
                // The host is a constant, so this depends only on the path; an absolute path such
                // as "/c/1.png" yields that path on the default host over http.
                if(!TextUtils.isEmpty(strHostCaptcha) && !TextUtils.isEmpty(strPathCaptcha)) {
                    try {
                        uriCaptcha = new URI("http", strHostCaptcha, null, null);
                        uriCaptcha = uriCaptcha.resolve(strPathCaptcha);
                    }
                    catch (URISyntaxException e) {
                        Log.e(LOG_TAG, "Invalid capture URI", e);
                    }
                    catch (IllegalArgumentException e) {
                        // Resets the host-only URI built above so a path that cannot be resolved
                        // returns null.
                        uriCaptcha = null;
                        Log.e(LOG_TAG, "Invalid capture URI", e);
                    }
                }
            }
        }
        return uriCaptcha;
    }

}
