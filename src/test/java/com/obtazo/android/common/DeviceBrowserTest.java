package com.obtazo.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obtazo.android.common.ui.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceBrowserTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void registerProvider() {
        LibraryHost.registerDevicesProvider(app);
    }

    @After
    public void releaseStock() {
        // the stock lives 5 s past its last reference; let it end before the next test
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    }

    @Test
    public void browserListsStoredServicesByDeviceNameAndShowsEmptyTextWithout() {
        LibraryHost.BrowserActivity screen = Robolectric.buildActivity(LibraryHost.BrowserActivity.class).setup().get();
        ListView list = (ListView) screen.browser.getListView();
        assertTrue(LibraryHost.pumpUntil(() -> list.getEmptyView().getVisibility() == View.VISIBLE));
        assertEquals(app.getString(R.string.msg_no_device), ((TextView) list.getEmptyView()).getText().toString());

        long svcPc = LibraryHost.addDevice(app, "Living room PC", 1, MediaLibraryContract.Devices.STATUS_ONLINE, "UPnP");
        LibraryHost.addDevice(app, "attic nas", 2, MediaLibraryContract.Devices.STATUS_OFFLINE, "DAV");
        assertTrue(LibraryHost.pumpUntil(() -> list.getCount() == 2));
        assertEquals(View.GONE, list.getEmptyView().getVisibility());
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        View second = list.getChildAt(1);
        assertEquals("Living room PC", ((TextView) second.findViewById(R.id.title)).getText().toString());
        assertEquals("online PC ", ((TextView) second.findViewById(R.id.type)).getText().toString());
        assertEquals("UPnP", ((TextView) second.findViewById(R.id.protocol)).getText().toString());
        assertEquals("offline PC ", ((TextView) list.getChildAt(0).findViewById(R.id.type)).getText().toString());

        list.performItemClick(second, 1, list.getItemIdAtPosition(1));
        assertEquals(svcPc, screen.selectedId);
    }

    @Test
    public void connectionStockRoutesServiceIntentsByDeviceKindOnePendingAtATime() {
        ConnectionStock.addService(1, new Intent().setComponent(LibraryHost.kindService(app)));
        ConnectionStock stock = ConnectionStock.addReference(app);
        long svcPc = LibraryHost.addDevice(app, "PC", 1, MediaLibraryContract.Devices.STATUS_ONLINE, "UPnP");
        long svcNas = LibraryHost.addDevice(app, "nas", 2, MediaLibraryContract.Devices.STATUS_ONLINE, "DAV");
        List<String> heard = new ArrayList<>();
        ConnectionStock.ResultListener listener = new ConnectionStock.ResultListener() {
            public void onDropIntend(String action, long code) {
                heard.add("dropped");
            }
            public void onSendIntent(String action, long code) {
                heard.add("sent");
            }
            public void onReceiveResult(int resultCode, Bundle data) {
                heard.add("result " + resultCode);
            }
        };

        assertTrue(stock.sendIntentService(svcPc, MediaLibraryContract.ACTION_SERVICE_SELECT, null, listener));
        assertFalse(stock.sendIntentService(svcPc, MediaLibraryContract.ACTION_SERVICE_SELECT, null, listener));
        assertFalse("kind 2 has no service", stock.sendIntentService(svcNas, MediaLibraryContract.ACTION_SERVICE_SELECT, null, listener));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("sent", "dropped"), heard);
        assertEquals(LibraryHost.kindService(app), shadowOf(app).getNextStartedService().getComponent()); // the binding
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MediaLibraryContract.ACTION_SERVICE_SELECT, started.getAction());
        assertEquals(ContentUris.withAppendedId(MediaLibraryContract.Services.getContentUri(), svcPc), started.getData());
        ((ResultReceiver) started.getParcelableExtra(MediaLibraryContract.EXTRA_RESULT_RECEIVER))
                .send(MediaLibraryContract.RESULT_OK, null);
        assertEquals(List.of("sent", "dropped", "result -1"), heard);
        assertTrue("sent again once answered", stock.sendIntentService(svcPc, MediaLibraryContract.ACTION_SERVICE_SELECT, null, null));
        ConnectionStock.remReference();
    }

    @Test
    public void cursorArrayLoaderLoadsEachQueryAndReloadsOnChange() {
        LibraryHost.addDevice(app, "PC", 1, MediaLibraryContract.Devices.STATUS_ONLINE, "UPnP");
        List<Cursor[]> loaded = new ArrayList<>();
        CursorArrayLoader loader = LibraryHost.startDeviceLoader(app, loaded);
        assertTrue(LibraryHost.pumpUntil(() -> loaded.size() == 1));
        assertEquals(1, loaded.get(0)[0].getCount());
        assertEquals(1, loaded.get(0)[1].getCount());

        LibraryHost.addDevice(app, "Tablet", 1, MediaLibraryContract.Devices.STATUS_ONLINE, "UPnP");
        assertTrue(LibraryHost.pumpUntil(() -> loaded.size() == 2));
        assertEquals(2, loaded.get(1)[0].getCount());
        assertTrue("replaced cursors are closed", loaded.get(0)[0].isClosed());
        loader.reset();
    }

    @Test
    public void providerAddressesItemsAndCleansUpAfterUsersAndDevices() {
        assertEquals(app.getPackageName() + ".devices", ContextUtils.getProviderAuthority(app, DevicesContentProvider.class));
        ContentResolver cr = app.getContentResolver();
        ContentValues user = new ContentValues();
        user.put(MediaLibraryContract.Users.USER_KEY, "u1");
        user.put(MediaLibraryContract.Users.STATUS, MediaLibraryContract.Users.STATUS_LOGGED_IN);
        long idUser = ContentUris.parseId(cr.insert(MediaLibraryContract.Users.getContentUri(), user));
        assertEquals(idUser, MediaLibraryContract.Users.getIdForCurrentUser(cr));
        long svc = LibraryHost.addDevice(app, "PC", 1, MediaLibraryContract.Devices.STATUS_ONLINE, "UPnP");
        long idDev = MediaLibraryContract.Services.getDeviceIdForServiceId(app, svc);
        ContentValues owner = new ContentValues();
        owner.put(MediaLibraryContract.Devices.USER_ID, idUser);
        Uri uriDev = ContentUris.withAppendedId(MediaLibraryContract.Devices.getContentUri(), idDev);
        assertEquals(1, cr.update(uriDev, owner, null, null));
        assertEquals("PC", MediaLibraryContract.Devices.getDeviceNameForId(app, idDev));
        assertEquals(MediaLibraryContract.Devices.CONTENT_TYPE_ITEM, cr.getType(uriDev));

        cr.delete(ContentUris.withAppendedId(MediaLibraryContract.Users.getContentUri(), idUser), null, null);
        try (Cursor services = cr.query(MediaLibraryContract.Services.getContentUri(), null, null, null, null);
                Cursor devices = cr.query(MediaLibraryContract.Devices.getContentUri(), null, null, null, null)) {
            assertEquals(0, devices.getCount());
            assertEquals(0, services.getCount());
        }
        Uri unknown = Uri.parse("content://" + MediaLibraryContract.AUTHORITY + "/nothing");
        try {
            cr.getType(unknown);
            throw new AssertionError("unknown URI accepted");
        } catch (IllegalArgumentException expected) {
            assertNotNull(expected.getMessage());
        }
    }
}
