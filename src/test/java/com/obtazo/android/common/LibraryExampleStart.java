package com.obtazo.android.common;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obtazo.android.common.http.SocketObserver;
import com.obtazo.android.common.ui.CustomFontHelper;
import com.obtazo.android.common.ui.IconPreferenceScreen;
import com.obtazo.android.common.ui.R;
import com.obtazo.android.common.ui.widget.HeaderGridView;
import com.obtazo.android.common.ui.widget.ThumbnailSwitcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTypeface;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Runs the common library's parts that neither app uses, under Robolectric with the sync app's
 * manifest, and prints what each part did. LibraryHost plays the app's part (manifest entry,
 * screens, adapter and processor subclasses); run it with the README's example command.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExampleStart {

    private final Application app = RuntimeEnvironment.getApplication();

    private static void say(String line) {
        System.out.println("[example] " + line);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() throws Exception {
        deviceBrowser();
        headerGrid();
        actionBar();
        helpers();
    }

    private void deviceBrowser() throws Exception {
        LibraryHost.registerDevicesProvider(app);
        say("devices provider at " + ContextUtils.getProviderAuthority(app, DevicesContentProvider.class));
        LibraryHost.BrowserActivity screen = Robolectric.buildActivity(LibraryHost.BrowserActivity.class).setup().get();
        ListView list = (ListView) screen.browser.getListView();
        LibraryHost.pumpUntil(() -> list.getEmptyView().getVisibility() == View.VISIBLE);
        say("browser without devices shows: " + ((TextView) list.getEmptyView()).getText());

        long svcPc = LibraryHost.addDevice(app, "Living room PC", 1, MediaLibraryContract.Devices.STATUS_ONLINE, "UPnP");
        long svcNas = LibraryHost.addDevice(app, "attic nas", 2, MediaLibraryContract.Devices.STATUS_OFFLINE, "DAV");
        LibraryHost.pumpUntil(() -> list.getCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            say("browser row " + i + ": " + text(row, R.id.title) + " | " + text(row, R.id.type) + "| "
                    + text(row, R.id.protocol));
        }
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        say("tapping row 1 hands the screen service id " + screen.selectedId);

        ConnectionStock.addService(1, new Intent().setComponent(LibraryHost.kindService(app)));
        ConnectionStock stock = ConnectionStock.addReference(screen);
        ConnectionStock.ResultListener listener = new ConnectionStock.ResultListener() {
            public void onDropIntend(String action, long code) {
                say("connection stock dropped " + action + ": the same request is pending");
            }
            public void onSendIntent(String action, long code) {
                say("connection stock sent " + action);
            }
            public void onReceiveResult(int resultCode, Bundle data) {
                say("connection stock got result " + resultCode);
            }
        };
        stock.selectService(svcPc, listener);
        stock.selectService(svcPc, listener);
        say("a request for kind 2, which has no service, sent: "
                + stock.sendIntentService(svcNas, MediaLibraryContract.ACTION_SERVICE_UPDATE, null, listener));
        idle();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            say(started.getAction() == null ? "kind 1's service is bound"
                    : "kind 1's service gets " + started.getAction() + " for " + started.getData());
            if (started.getAction() != null) {
                ((ResultReceiver) started.getParcelableExtra(MediaLibraryContract.EXTRA_RESULT_RECEIVER))
                        .send(MediaLibraryContract.RESULT_OK, null);
            }
        }
        ConnectionStock.remReference();

        ContentValues con = MediaLibraryContract.Connections.getDefaultValues();
        con.put(MediaLibraryContract.Connections.TYPE, 7);
        app.getContentResolver().insert(MediaLibraryContract.Connections.getContentUri(), con);
        say("connection of type 7 stored as id " + MediaLibraryContract.Connections.getIdForType(app.getContentResolver(), 7));

        List<Cursor[]> loaded = new ArrayList<>();
        CursorArrayLoader loader = LibraryHost.startDeviceLoader(app, loaded);
        LibraryHost.pumpUntil(() -> loaded.size() == 1);
        LibraryHost.addDevice(app, "Kitchen tablet", 1, MediaLibraryContract.Devices.STATUS_ONLINE, "UPnP");
        LibraryHost.pumpUntil(() -> loaded.size() == 2 && list.getCount() == 3);
        say("cursor array loader: " + loaded.get(0)[0].getCount() + " device(s) of kind 1 and " + loaded.get(0)[1].getCount()
                + " listed service(s), after a new device " + loaded.get(1)[0].getCount() + " and " + loaded.get(1)[1].getCount()
                + "; the browser lists " + list.getCount());
        loader.reset();
    }

    private void headerGrid() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        HeaderGridView grid = new HeaderGridView(screen);
        LibraryHost.GroupAdapter adapter = LibraryHost.showHeaderGrid(screen, grid, "song a", "song b", "song c", "beach");
        say("header grid, 480 px wide, columns of 150 px:" + cells(grid));
        adapter.changeCursorHeader(LibraryHost.groups(new Object[] {1, "Songs", 2}, new Object[] {2, "More", 2}));
        say("with new header rows:" + cells(grid));
        grid.performItemClick(grid.getChildAt(0), 0, 1);
        say("tapping a header folds the groups:" + cells(grid));
        adapter.changeCursorHeader(null);
        adapter.changeCursorChild(null);

        ThumbnailSwitcher thumb = new ThumbnailSwitcher(screen);
        thumb.setFactory(() -> new ImageView(screen));
        screen.setContentView(thumb);
        thumb.setImageURI(Uri.parse("android.resource://" + app.getPackageName() + "/" + R.drawable.type_unknown));
        LibraryHost.pumpUntil(() -> ((ImageView) thumb.getCurrentView()).getDrawable() != null);
        Object placeholder = ((ImageView) thumb.getCurrentView()).getDrawable();
        thumb.setImageURI(Uri.parse(LibraryHost.pictureFile(app, R.drawable.app_icon, "picture.png").getPath()));
        LibraryHost.pumpUntil(() -> ((ImageView) thumb.getCurrentView()).getDrawable() != placeholder);
        Animation out = thumb.getOutAnimation(), in = thumb.getInAnimation();
        say("thumbnail flips from the placeholder to the picture: " + out.getClass().getSimpleName() + " turns the old one away in "
                + out.getDuration() + " ms, " + in.getClass().getSimpleName() + " the new one in after it");
    }

    private void actionBar() throws Exception {
        LibraryHost.RefreshActivity screen = Robolectric.buildActivity(LibraryHost.RefreshActivity.class).setup().get();
        idle();
        say("action bar helper on SDK " + Build.VERSION.SDK_INT + ": " + screen.helper.getClass().getSimpleName());
        screen.helper.setInProgress(true);
        MenuItem refresh = screen.menu.findItem(R.id.refresh);
        say("refreshing: the refresh item shows " + refresh.getActionView().getClass().getSimpleName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        say("after 2.5 s a popup shows: " + ((TextView) popup.getContentView()).getText() + " " + popup.isShowing());
        screen.helper.setInProgress(false);
        say("done: refresh item shows " + refresh.getActionView() + ", popup showing " + popup.isShowing());

        IconPreferenceScreen pref = new IconPreferenceScreen(screen);
        pref.setIconResource(R.drawable.app_icon);
        ImageView icon = (ImageView) pref.getView(null, new ListView(screen)).findViewById(android.R.id.icon);
        say("icon preference row shows its " + icon.getDrawable().getIntrinsicWidth() + " px icon: "
                + (icon.getVisibility() == View.VISIBLE));

        new CustomFontHelper().initialize(screen, null);
        View item = screen.getLayoutInflater().inflate(R.layout.browse_devices_list_item, null);
        Typeface font = ((TextView) item.findViewById(R.id.title)).getPaint().getTypeface();
        say("custom font helper: inflated text is drawn with "
                + ((ShadowTypeface) Shadow.extract(font)).getFontDescription().getFamilyName());
    }

    private void helpers() throws Exception {
        List<String> heard = LibraryHost.runCopyTasks(app);
        say("base processor ran two base tasks, their receiver heard: " + heard);

        CountDownLatch three = new CountDownLatch(3);
        LibraryHost.Scheduled scheduled = new LibraryHost.Scheduled(app);
        scheduled.onStart();
        scheduled.every(three::countDown, 10);
        say("scheduled processor ran its periodic task 3 times: " + three.await(5, TimeUnit.SECONDS));
        scheduled.onStop();

        heard.clear();
        CountDownLatch busy = new CountDownLatch(1);
        LibraryHost.StackProcessor stack = new LibraryHost.StackProcessor(app);
        stack.onStart();
        stack.queue(LibraryHost.busyUntil(busy), null);
        for (String name : new String[] {"A", "B", "C"}) {
            stack.queue(() -> heard.add("ran " + name), LibraryHost.receiver(heard, name));
        }
        busy.countDown();
        LibraryHost.pumpUntil(() -> heard.size() == 5);
        stack.onStop();
        say("stack of 2 behind a busy thread, A, B, C queued as result futures: " + heard);

        File dir = new File(Environment.getExternalStorageDirectory(), app.getPackageName() + "/logs");
        dir.mkdirs();
        StructuredLogFile log = new StructuredLogFile(app, "logs", "import");
        log.prepareDebugFile();
        ContentValues values = new ContentValues();
        values.put("title", "Caf\u00e9 <live>");
        log.writeEntryStartToDebugFile("import");
        log.writeResolverInsertToDebugFile(values, MediaLibraryContract.Devices.getContentUri());
        log.writeEntryEndToDebugFile("import");
        log.closeDebugFile();
        say("structured log file:\n" + new String(Files.readAllBytes(new File(dir, "import.log.xml").toPath())).trim());

        Uri picture = Uri.fromFile(LibraryHost.pictureFile(app, R.drawable.app_icon, "shot.png"));
        MediaFileHelper media = new MediaFileHelper(app, picture);
        say("media file helper: " + media.getUri() + " is " + media.getMimeType());
        say("intent utils: a shared picture gives "
                + IntentUtils.parseIntent(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, picture)));
        say("drawable utils: " + DrawableUtils.createDrawable(app, picture.toString()).getIntrinsicWidth() + " px drawable");

        SocketObserver observer = new SocketObserver();
        observer.init(InetAddress.getByName("127.0.0.1"), LibraryHost.hello());
        new Thread(observer).start();
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + observer.getPort() + "/ping").openConnection();
        say("socket observer on port " + observer.getPort() + " answered " + http.getResponseCode() + ": "
                + new String(http.getInputStream().readAllBytes()));
        observer.terminate();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Lays the grid out 480 px wide and lists its cells row by row. */
    private static String cells(HeaderGridView grid) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            View text = cell instanceof ViewGroup ? ((ViewGroup) cell).getChildAt(0) : cell;
            out.append(i % grid.getNumColumns() == 0 ? "\n    " : "").append("[")
                    .append(text instanceof TextView ? ((TextView) text).getText() : "").append(" ").append(cell.getWidth())
                    .append("px]");
        }
        return out.toString();
    }
}
