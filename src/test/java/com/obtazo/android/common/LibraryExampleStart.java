package com.obtazo.android.common;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.View;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.GridView;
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

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTypeface;

/**
 * Runs the common library's parts that neither app uses, under Robolectric with the sync app's
 * manifest, and prints what each part did. Run it with the README's example command.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExampleStart {

    private final Application app = RuntimeEnvironment.getApplication();

    private static void say(String line) {
        System.out.println("[example] " + line);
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
        say("devices provider authority (read back by ContextUtils): "
                + ContextUtils.getProviderAuthority(app, DevicesContentProvider.class));
        LibraryHost.BrowserActivity screen = Robolectric.buildActivity(LibraryHost.BrowserActivity.class).setup().get();
        ListView list = (ListView) screen.browser.getListView();
        LibraryHost.pumpUntil(() -> list.getEmptyView().getVisibility() == 0);
        say("browser with no devices shows: " + ((TextView) list.getEmptyView()).getText());

        ConnectionStock.addService(1, new Intent().setComponent(LibraryHost.kindService(app)));
        ConnectionStock stock = ConnectionStock.addReference(screen);
        long svcPc = LibraryHost.addDevice(app, "Living room PC", 1, MediaLibraryContract.Devices.STATUS_ONLINE, "UPnP");
        long svcNas = LibraryHost.addDevice(app, "attic nas", 2, MediaLibraryContract.Devices.STATUS_OFFLINE, "DAV");
        LibraryHost.pumpUntil(() -> list.getCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            say("browser row " + i + ": " + text(row, R.id.title) + " | " + text(row, R.id.type) + " | "
                    + text(row, R.id.protocol));
        }
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        say("tapping row 1 tells the screen service id " + screen.selectedId);

        ConnectionStock.ResultListener listener = new ConnectionStock.ResultListener() {
            public void onDropIntend(String action, long code) {
                say("connection stock dropped " + action + " (same request pending)");
            }
            public void onSendIntent(String action, long code) {
                say("connection stock sent " + action);
            }
            public void onReceiveResult(int resultCode, Bundle data) {
                say("connection stock result " + resultCode);
            }
        };
        stock.selectService(svcPc, listener);
        stock.selectService(svcPc, listener);
        say("service of a kind with no registered intent sent: "
                + stock.sendIntentService(svcNas, MediaLibraryContract.ACTION_SERVICE_UPDATE, null, listener));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getAction() == null) {
                say("kind 1's service bound by the connection stock");
                continue;
            }
            say("kind 1's service got " + started.getAction() + " for " + started.getData());
            ((ResultReceiver) started.getParcelableExtra(MediaLibraryContract.EXTRA_RESULT_RECEIVER))
                    .send(MediaLibraryContract.RESULT_OK, null);
        }
        shadowOf(Looper.getMainLooper()).idle();
        ConnectionStock.remReference();

        ContentValues con = MediaLibraryContract.Connections.getDefaultValues();
        con.put(MediaLibraryContract.Connections.TYPE, 7);
        app.getContentResolver().insert(MediaLibraryContract.Connections.getContentUri(), con);
        say("connection of type 7 stored with id "
                + MediaLibraryContract.Connections.getIdForType(app.getContentResolver(), 7));

        CursorArrayLoader loader = new CursorArrayLoader(app, 2);
        loader.setQuery(0, new QueryParameter(MediaLibraryContract.Devices.getContentUri(), "kind=?", new String[] {"1"}, null));
        loader.setQuery(1, LibraryHost.browserQuery());
        List<Cursor[]> loaded = new ArrayList<>();
        loader.registerListener(0, (l, cursors) -> loaded.add(cursors));
        loader.startLoading();
        LibraryHost.pumpUntil(() -> loaded.size() == 1);
        say("cursor array loader: " + loaded.get(0)[0].getCount() + " device(s) of kind 1, "
                + loaded.get(0)[1].getCount() + " listed service(s)");
        LibraryHost.addDevice(app, "Kitchen tablet", 1, MediaLibraryContract.Devices.STATUS_ONLINE, "UPnP");
        LibraryHost.pumpUntil(() -> loaded.size() == 2);
        say("after a new device it loaded again: " + loaded.get(1)[0].getCount() + " device(s) of kind 1, "
                + loaded.get(1)[1].getCount() + " listed service(s); the browser lists " + list.getCount());
        loader.reset();
    }

    private void headerGrid() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        MatrixCursor headers = new MatrixCursor(new String[] {"_id", "name", "n_items"});
        headers.addRow(new Object[] {1, "Music", 3});
        headers.addRow(new Object[] {2, "Photos", 1});
        MatrixCursor children = new MatrixCursor(new String[] {"_id", "title"});
        for (String title : new String[] {"song a", "song b", "song c", "beach"}) {
            children.addRow(new Object[] {children.getCount() + 1, title});
        }
        HeaderGridView grid = new HeaderGridView(screen);
        grid.setNumColumns(GridView.AUTO_FIT);
        grid.setColumnWidth(150);
        LibraryHost.GroupAdapter adapter = new LibraryHost.GroupAdapter(screen, headers, "n_items", children);
        grid.setAdapter(adapter);
        screen.setContentView(grid);
        layout(grid);
        say("header grid, 480 px wide, columns of 150 px: " + grid.getNumColumns() + " columns; " + cells(grid));
        MatrixCursor regrouped = new MatrixCursor(new String[] {"_id", "name", "n_items"});
        regrouped.addRow(new Object[] {1, "Songs", 2});
        regrouped.addRow(new Object[] {2, "More", 2});
        adapter.changeCursorHeader(regrouped);
        layout(grid);
        say("new header cursor: " + cells(grid));
        grid.performItemClick(grid.getChildAt(0), 0, 1);
        layout(grid);
        say("tapping a header folds the groups: " + cells(grid));
        adapter.changeCursorHeader(null);
        adapter.changeCursorChild(null);

        ThumbnailSwitcher thumb = new ThumbnailSwitcher(screen);
        thumb.setFactory(() -> new ImageView(screen));
        screen.setContentView(thumb);
        thumb.setImageURI(Uri.parse("android.resource://" + app.getPackageName() + "/" + R.drawable.type_unknown));
        LibraryHost.pumpUntil(() -> ((ImageView) thumb.getCurrentView()).getDrawable() != null);
        File picture = LibraryHost.pictureFile(app, R.drawable.app_icon, "picture.png");
        Object placeholder = ((ImageView) thumb.getCurrentView()).getDrawable();
        thumb.setImageURI(Uri.parse(picture.getPath()));
        LibraryHost.pumpUntil(() -> ((ImageView) thumb.getCurrentView()).getDrawable() != placeholder);
        Animation out = thumb.getOutAnimation(), in = thumb.getInAnimation();
        say("thumbnail flipped from the placeholder to the picture: " + out.getClass().getSimpleName() + " turns the old one away ("
                + out.getDuration() + " ms), " + in.getClass().getSimpleName() + " turns the new one in after "
                + in.getStartOffset() + " ms");
    }

    private void actionBar() throws Exception {
        LibraryHost.RefreshActivity screen = Robolectric.buildActivity(LibraryHost.RefreshActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        say("action bar helper for SDK " + Build.VERSION.SDK_INT + ": " + screen.helper.getClass().getSimpleName()
                + ", menu " + screen.menu);
        screen.helper.setInProgress(true);
        MenuItem refresh = screen.menu.findItem(R.id.refresh);
        say("refreshing: the refresh item shows " + refresh.getActionView());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        say("after 2.5 s: popup " + (popup == null ? "none" : popup.isShowing() + " " + ((TextView) popup.getContentView()).getText()));
        screen.helper.setInProgress(false);
        say("done: the refresh item shows " + refresh.getActionView() + ", popup showing " + (popup != null && popup.isShowing()));

        IconPreferenceScreen pref = new IconPreferenceScreen(screen);
        pref.setTitle("Server");
        pref.setIconResource(R.drawable.app_icon);
        View row = pref.getView(null, new ListView(screen));
        ImageView icon = (ImageView) row.findViewById(android.R.id.icon);
        say("icon preference row shows its " + icon.getDrawable().getIntrinsicWidth() + " px icon: "
                + (icon.getVisibility() == View.VISIBLE));

        new CustomFontHelper().initialize(screen, null);
        View item = screen.getLayoutInflater().inflate(R.layout.browse_devices_list_item, null);
        Typeface font = ((TextView) item.findViewById(R.id.title)).getPaint().getTypeface();
        say("custom font helper: an inflated title is drawn with "
                + ((ShadowTypeface) Shadow.extract(font)).getFontDescription().getFamilyName());
    }

    private void helpers() throws Exception {
        List<String> heard = Collections.synchronizedList(new ArrayList<>());
        ResultReceiver receiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int code, Bundle data) {
                heard.add(code + (data == null ? "" : " " + data.getString(MediaLibraryContract.EXTRA_ERROR_MSG)));
            }
        };
        var processor = new BaseProcessor(app) {
            Future<?> add(Runnable task) {
                return addTask(task);
            }
        };
        processor.onStart();
        processor.add(task("copy", false, receiver)).get();
        processor.add(task("broken copy", true, receiver)).get();
        processor.onStop();
        say("base processor ran two base tasks; their receiver heard: " + heard);

        var scheduled = new ScheduledBaseProcessor(app) {
            ScheduledFuture<?> every(Runnable task, long ms) {
                return addPeriodicTask(task, ms);
            }
        };
        CountDownLatch three = new CountDownLatch(3);
        scheduled.onStart();
        scheduled.every(three::countDown, 10);
        say("scheduled processor ran its periodic task 3 times: " + three.await(5, TimeUnit.SECONDS));
        scheduled.onStop();

        heard.clear();
        CountDownLatch busy = new CountDownLatch(1);
        var stack = new GenericBaseProcessor<ThreadPoolExecutor>(app) {
            public void onStart() {
                mExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingStack<Runnable>(2),
                        new BaseProcessor.DiscardLastPolicy());
            }
            void queue(ResultFuture future) {
                mExecutor.execute(future);
            }
        };
        stack.onStart();
        stack.queue(new ResultFuture(() -> awaitQuietly(busy), null, 0, null));
        for (String name : new String[] {"A", "B", "C"}) {
            stack.queue(new ResultFuture(() -> heard.add("ran " + name), null, 0,
                    new ResultReceiver(null) {
                        @Override
                        protected void onReceiveResult(int code, Bundle data) {
                            heard.add(name + " done " + code);
                        }
                    }));
        }
        busy.countDown();
        LibraryHost.pumpUntil(() -> heard.size() == 5);
        stack.onStop();
        say("a stack of 2 behind a busy thread, A, B, C queued: " + heard);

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

        File picture = LibraryHost.pictureFile(app, R.drawable.app_icon, "shot.png");
        MediaFileHelper media = new MediaFileHelper(app, Uri.fromFile(picture));
        say("media file helper: " + media.getUri() + " is " + media.getMimeType() + ", image: "
                + MediaFileHelper.isTypeOfImage(media.getMimeType()));
        say("intent utils: a shared picture gives " + IntentUtils.parseIntent(new Intent(Intent.ACTION_SEND)
                .setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture))));
        Drawable drawable = DrawableUtils.createDrawable(app, Uri.fromFile(picture).toString());
        say("drawable utils: " + drawable.getIntrinsicWidth() + "x" + drawable.getIntrinsicHeight() + " drawable");

        SocketObserver observer = new SocketObserver();
        observer.init(InetAddress.getByName("127.0.0.1"), request -> {
            BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
            try {
                response.setEntity(new StringEntity("hello from " + request.getRequestLine().getUri()));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            return response;
        });
        new Thread(observer).start();
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + observer.getPort() + "/ping").openConnection();
        say("socket observer on port " + observer.getPort() + " answered " + http.getResponseCode() + ": "
                + new String(http.getInputStream().readAllBytes()));
        observer.terminate();
    }

    private static BaseTask task(String name, boolean fail, ResultReceiver receiver) {
        return new BaseTask(RuntimeEnvironment.getApplication(), null, 0, receiver) {
            @Override
            protected void onRun() throws IOException {
                if (fail) {
                    throw new IOException(name + " failed: disk full");
                }
            }
        };
    }

    private static void awaitQuietly(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    private static String cells(HeaderGridView grid) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            TextView text = cell instanceof TextView ? (TextView) cell
                    : cell instanceof ViewGroup ? (TextView) ((ViewGroup) cell).getChildAt(0) : null;
            out.append(i % grid.getNumColumns() == 0 ? " |" : "").append(" [")
                    .append(text == null ? "" : text.getText()).append(" ").append(cell.getWidth()).append("px]");
        }
        return out.toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
