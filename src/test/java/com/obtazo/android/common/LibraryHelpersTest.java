package com.obtazo.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.obtazo.android.common.http.SocketObserver;
import com.obtazo.android.common.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LibraryHelpersTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void processorsRunTasksAndReportThroughReceivers() throws Exception {
        List<String> heard = LibraryHost.runCopyTasks(app);
        assertEquals(List.of("copy -1", "copy 0 disk full"), heard);

        heard.clear();
        CountDownLatch busy = new CountDownLatch(1);
        LibraryHost.StackProcessor stack = new LibraryHost.StackProcessor(app);
        stack.onStart();
        stack.queue(LibraryHost.busyUntil(busy), LibraryHost.receiver(heard, "busy"));
        for (String name : new String[] {"A", "B", "C"}) {
            stack.queue(() -> heard.add("ran " + name), LibraryHost.receiver(heard, name));
        }
        assertEquals(2, stack.getTasksCount());
        busy.countDown();
        assertTrue(LibraryHost.pumpUntil(() -> heard.size() == 6));
        stack.onStop();
        assertEquals(List.of("A 1", "busy -1", "ran C", "C -1", "ran B", "B -1"), heard);

        CountDownLatch three = new CountDownLatch(3);
        LibraryHost.Scheduled scheduled = new LibraryHost.Scheduled(app);
        scheduled.onStart();
        scheduled.every(three::countDown, 10);
        assertTrue(three.await(5, TimeUnit.SECONDS));
        scheduled.onStop();
    }

    @Test
    public void socketObserverAnswersAnHttpRequestThroughItsResponseBuilder() throws Exception {
        SocketObserver observer = new SocketObserver();
        observer.init(InetAddress.getByName("127.0.0.1"), LibraryHost.hello());
        assertTrue(observer.isRunning());
        new Thread(observer).start();
        try {
            HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + observer.getPort() + "/ping").openConnection();
            assertEquals(200, http.getResponseCode());
            assertEquals("hello /ping", new String(http.getInputStream().readAllBytes()));
        } finally {
            observer.terminate();
        }
    }

    @Test
    public void fileAndIntentHelpersWorkOnAPicture() throws Exception {
        File picture = LibraryHost.pictureFile(app, R.drawable.app_icon, "shot.png");
        MediaFileHelper media = new MediaFileHelper(app, Uri.fromFile(picture));
        assertEquals(Uri.fromFile(picture), media.getUri());
        assertEquals("image/png", media.getMimeType());
        assertEquals(List.of(Uri.fromFile(picture).toString()), IntentUtils.parseIntent(
                new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture))));
        assertEquals(48, DrawableUtils.createDrawable(app, Uri.fromFile(picture).toString()).getIntrinsicWidth());

        File dir = new File(Environment.getExternalStorageDirectory(), app.getPackageName() + "/logs");
        assertTrue(dir.mkdirs());
        StructuredLogFile log = new StructuredLogFile(app, "logs", "import");
        log.prepareDebugFile();
        ContentValues values = new ContentValues();
        values.put("title", "Caf\u00e9 <live>");
        log.writeEntryStartToDebugFile("import");
        log.writeValuesToDebugFile(values);
        log.writeEntryEndToDebugFile("import");
        log.closeDebugFile();
        assertEquals("<import>\n<values>\n<entry key=\"title\" value=\"Caf&#233; &lt;live&gt;\" />\n</values>\n</import>\n",
                new String(Files.readAllBytes(new File(dir, "import.log.xml").toPath())));
    }
}
