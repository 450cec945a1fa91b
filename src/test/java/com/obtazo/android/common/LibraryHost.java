package com.obtazo.android.common;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.obtazo.android.common.http.ResponseBuilder;
import com.obtazo.android.common.ui.BrowserFragmentBase;
import com.obtazo.android.common.ui.BrowserFragmentDevices;
import com.obtazo.android.common.ui.actionbar.ActionBarHelper;
import com.obtazo.android.common.ui.widget.CursorHeaderAdapter;
import com.obtazo.android.common.ui.widget.HeaderFrameLayout;
import com.obtazo.android.common.ui.widget.HeaderGridView;

import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The host's part for the common library: what an app's manifest, activities and adapter
 * subclasses would give it. The library's own classes do the work.
 */
public final class LibraryHost {

    private LibraryHost() {
    }

    /** Registers DevicesContentProvider as a manifest {@code <provider>} entry would. */
    public static DevicesContentProvider registerDevicesProvider(Context ctx) {
        ProviderInfo info = new ProviderInfo();
        info.authority = ctx.getPackageName() + ".devices";
        info.name = DevicesContentProvider.class.getName();
        info.packageName = ctx.getPackageName();
        shadowOf(ctx.getPackageManager()).addOrUpdateProvider(info);
        return Robolectric.buildContentProvider(DevicesContentProvider.class).create(info).get();
    }

    /** Adds a device of the given kind and status with one service; returns the service's id. */
    public static long addDevice(Context ctx, String name, int kind, int status, String serviceType) {
        ContentValues dev = new ContentValues();
        dev.put(MediaLibraryContract.Devices.DEVICE_KEY, "key-" + name);
        dev.put(MediaLibraryContract.Devices.DEVICE_NAME, name);
        dev.put(MediaLibraryContract.Devices.DEVICE_TYPE, "PC");
        dev.put(MediaLibraryContract.Devices.DEVICE_STATUS, status);
        dev.put(MediaLibraryContract.Devices.KIND, kind);
        Uri uriDev = ctx.getContentResolver().insert(MediaLibraryContract.Devices.getContentUri(), dev);
        ContentValues svc = new ContentValues();
        svc.put(MediaLibraryContract.Services.DEVICE_ID, Long.parseLong(uriDev.getLastPathSegment()));
        svc.put(MediaLibraryContract.Services.SERVICE_KEY, "svc-" + name);
        svc.put(MediaLibraryContract.Services.SERVICE_NAME, name + " media");
        svc.put(MediaLibraryContract.Services.SERVICE_TYPE, serviceType);
        return Long.parseLong(ctx.getContentResolver()
                .insert(MediaLibraryContract.Services.getContentUri(), svc).getLastPathSegment());
    }

    /** The query the device browser is given: services of devices not offline, by device name. */
    /** Starts a loader of the devices of kind 1 and of browserQuery(); each load is added to the list. */
    public static CursorArrayLoader startDeviceLoader(Context ctx, List<Cursor[]> loaded) {
        CursorArrayLoader loader = new CursorArrayLoader(ctx, 2);
        loader.setQuery(0, new QueryParameter(MediaLibraryContract.Devices.getContentUri(), "kind=?", new String[] {"1"}, null));
        loader.setQuery(1, browserQuery());
        loader.registerListener(0, (l, cursors) -> loaded.add(cursors));
        loader.startLoading();
        return loader;
    }

    public static QueryParameter browserQuery() {
        QueryParameter query = new QueryParameter();
        query.setUri(MediaLibraryContract.Services.getContentUri());
        query.addSelection("AND", MediaLibraryContract.Devices.DEVICE_STATUS, "!=",
                String.valueOf(MediaLibraryContract.Devices.STATUS_NONE));
        query.setSortOrder("device_name COLLATE NOCASE");
        return query;
    }

    /** An app's screen hosting the device browser; it hears which row was chosen. */
    public static class BrowserActivity extends FragmentActivity implements BrowserFragmentBase.SelectionListener {
        public BrowserFragmentDevices browser;
        public long selectedId = -1;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout frame = new FrameLayout(this);
            frame.setId(0x7e000001);
            setContentView(frame);
            browser = new BrowserFragmentDevices();
            Bundle args = new Bundle();
            args.putParcelable(MediaLibraryContract.EXTRA_QUERY_PARAMS, browserQuery());
            browser.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(frame.getId(), browser).commit();
        }

        public void onItemSelected(Uri uriBrowse, int position) {
        }

        public void onItemSelected(Uri uriBrowse, long id, int position) {
            selectedId = id;
        }
    }

    /** An app's screen with the action bar helper and a refresh item. */
    public static class RefreshActivity extends Activity {
        public ActionBarHelper helper;
        public Menu menu;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            helper = ActionBarHelper.createInstance(this);
            setContentView(new FrameLayout(this));
        }

        @Override
        protected void onPostCreate(Bundle savedInstanceState) {
            super.onPostCreate(savedInstanceState);
            helper.onPostCreate(savedInstanceState);
        }

        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            menu.add(0, com.obtazo.android.common.ui.R.id.refresh, 0, "Refresh");
            return true;
        }

        @Override
        public boolean onPrepareOptionsMenu(Menu menu) {
            this.menu = menu;
            helper.onPreparePanel(menu);
            return true;
        }
    }

    /**
     * A screen's grid of 150 px columns (as many as fit) showing the groups "Music" (3 children)
     * and "Photos" (1 child) with the given child titles; returns its adapter.
     */
    public static GroupAdapter showHeaderGrid(Activity screen, HeaderGridView grid, String... childTitles) {
        grid.setNumColumns(GridView.AUTO_FIT);
        grid.setColumnWidth(150);
        GroupAdapter adapter = new GroupAdapter(screen,
                groups(new Object[] {1, "Music", 3}, new Object[] {2, "Photos", 1}), "n_items", items(childTitles));
        grid.setAdapter(adapter);
        screen.setContentView(grid);
        return adapter;
    }

    /** An app's grouped grid adapter: headers in HeaderFrameLayouts, children as text. */
    public static class GroupAdapter extends CursorHeaderAdapter {
        public GroupAdapter(Context context, Cursor headers, String columnCount, Cursor children) {
            super(context, headers, columnCount, children);
        }

        @Override
        protected View newGroupView(Context context, Cursor cursor, ViewGroup parent) {
            HeaderFrameLayout header = new HeaderFrameLayout(context);
            header.addView(new TextView(context));
            return header;
        }

        @Override
        protected void bindGroupView(View view, Context context, Cursor cursor) {
            ((TextView) ((ViewGroup) view).getChildAt(0)).setText(cursor.getString(1));
        }

        @Override
        protected View newChildView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }

        @Override
        protected void bindChildView(View view, Context context, Cursor cursor) {
            ((TextView) view).setText(cursor.getString(1));
        }
    }

    /** Header rows (_id, name, n_items) for the grouped grid, as an app's query would give. */
    public static MatrixCursor groups(Object[]... rows) {
        MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "name", "n_items"});
        for (Object[] row : rows) {
            cursor.addRow(row);
        }
        return cursor;
    }

    /** Child rows (_id, title), numbered from 1. */
    public static MatrixCursor items(String... titles) {
        MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "title"});
        for (String title : titles) {
            cursor.addRow(new Object[] {cursor.getCount() + 1, title});
        }
        return cursor;
    }

    /** An app's response builder: 200 with "hello <path>". */
    public static ResponseBuilder hello() {
        return request -> {
            BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
            try {
                response.setEntity(new StringEntity("hello " + request.getRequestLine().getUri()));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            return response;
        };
    }

    /** A receiver that notes "<name> <code>[ <error message>]" in the list. */
    public static ResultReceiver receiver(List<String> heard, String name) {
        return new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int code, Bundle data) {
                heard.add(name + " " + code + (data == null ? "" : " " + data.getString(MediaLibraryContract.EXTRA_ERROR_MSG)));
            }
        };
    }

    /** An app's task: copies nothing, or fails with "disk full". */
    public static BaseTask copyTask(Context ctx, boolean fail, ResultReceiver receiver) {
        return new BaseTask(ctx, null, 0, receiver) {
            @Override
            protected void onRun() throws IOException {
                if (fail) {
                    throw new IOException("disk full");
                }
            }
        };
    }

    /** Runs a copy task that succeeds and one that fails on a Processor; returns what their receivers heard. */
    public static List<String> runCopyTasks(Context ctx) throws Exception {
        List<String> heard = Collections.synchronizedList(new ArrayList<>());
        Processor processor = new Processor(ctx);
        processor.onStart();
        processor.add(copyTask(ctx, false, receiver(heard, "copy"))).get();
        processor.add(copyTask(ctx, true, receiver(heard, "copy"))).get();
        processor.onStop();
        return heard;
    }

    /** An app's processor; its tasks go through BaseProcessor's pool. */
    public static class Processor extends BaseProcessor {
        public Processor(Context ctx) {
            super(ctx);
        }

        public Future<?> add(Runnable task) {
            return addTask(task);
        }
    }

    /** An app's processor of periodic tasks. */
    public static class Scheduled extends ScheduledBaseProcessor {
        public Scheduled(Context ctx) {
            super(ctx);
        }

        public void every(Runnable task, long ms) {
            addPeriodicTask(task, ms);
        }
    }

    /** An app's processor on one thread whose waiting tasks form a stack of 2, newest first. */
    public static class StackProcessor extends GenericBaseProcessor<ThreadPoolExecutor> {
        public StackProcessor(Context ctx) {
            super(ctx);
        }

        @Override
        public void onStart() {
            mExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingStack<Runnable>(2),
                    new BaseProcessor.DiscardLastPolicy());
        }

        public void queue(Runnable task, ResultReceiver receiver) {
            mExecutor.execute(new ResultFuture(task, null, 0, receiver));
        }
    }

    /** A task that keeps its thread busy until the latch opens. */
    public static Runnable busyUntil(CountDownLatch latch) {
        return () -> {
            try {
                latch.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        };
    }

    /** Copies a drawable resource of the app to a file, as a picture taken on the phone. */
    public static File pictureFile(Context ctx, int idRes, String name) throws Exception {
        File file = new File(ctx.getExternalFilesDir(null), name);
        try (InputStream in = ctx.getResources().openRawResource(idRes);
                FileOutputStream out = new FileOutputStream(file)) {
            in.transferTo(out);
        }
        return file;
    }

    /** The component a device kind's intents go to (played by the caller, which answers them). */
    public static ComponentName kindService(Context ctx) {
        return new ComponentName(ctx.getPackageName(), "com.obtazo.android.example.DeviceKindService");
    }

    /** Turns the main looper in step with real time until the condition holds (max 10 s). */
    public static boolean pumpUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }
}
