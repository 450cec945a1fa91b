package com.obtazo.android.nccore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.obtazo.android.stubs.CloudRegistrar;

import org.apache.http.client.HttpClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.URI;
import java.util.Map;

/** nccore's calls that no app makes, driven against the registrar stand-in (the README's example). */
@RunWith(RobolectricTestRunner.class)
public class NeroConnectCallsTest {

    @Test
    public void userItemAndDeviceCalls() throws Exception {
        CloudRegistrar registrar = new CloudRegistrar(0, 60);
        try {
            HttpClient client = NCUtils.createHttpClient(RuntimeEnvironment.getApplication(), null);
            INCNetwork network = request -> {
                try {
                    return client.execute(request);
                } catch (IOException e) {
                    return null;
                }
            };
            URI root = URI.create("http://127.0.0.1:" + registrar.port() + "/");

            NeroConnectUser users = new NeroConnectUser(root, network);
            URI captcha = users.getCaptchaUrl();
            Bundle anna = new Bundle();
            anna.putString(NeroConnectUser.DATA_USER_NICKNAME, "anna");
            anna.putString(NeroConnectUser.DATA_USER_PASSWORDNEW, "secret");
            anna.putString(NeroConnectUser.DATA_USER_EMAIL, "anna@example.org");
            anna.putString(NeroConnectUser.DATA_USER_CAPTCHA, "wrong");
            assertTrue(users.registerUser(anna).containsKey("user:register:captcha"));
            // the user reads the code off the captcha image
            String code = new String(captcha.toURL().openStream().readAllBytes());
            anna.putString(NeroConnectUser.DATA_USER_CAPTCHA, code);
            assertEquals(Map.of(), users.registerUser(anna));

            NeroConnectItem items = new NeroConnectItem(root, network);
            assertEquals("de", items.getLanguages().get("German"));
            assertTrue(items.setConfigCountries(true, null, null));
            assertTrue(items.getCountries().containsKey("-"));

            NeroConnectDevice devices = new NeroConnectDevice(root, network);
            for (int i = 0; i <= 10; i++) {
                assertNull(devices.getQuota()); // more refusals than the 10 connections per host
            }
            new RegistrarClient("127.0.0.1", registrar.port(), false, null, "anna", "secret", network).login();
            assertEquals(Long.valueOf(0), devices.getQuota().quota.files);
        } finally {
            registrar.stop();
        }
    }
}
