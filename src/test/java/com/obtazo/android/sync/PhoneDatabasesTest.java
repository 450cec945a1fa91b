package com.obtazo.android.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.UserDictionary;

import com.obtazo.android.host.RunningSyncApp;
import com.obtazo.android.stubs.TableProvider;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The phone's databases over HTTP, with the stand-in system providers registered. */
public class PhoneDatabasesTest extends RunningSyncApp {

    private static final String NS = " xmlns=\"urn:android.obtazo.com:xsd\"";

    private Response post(String path, String body) throws Exception {
        return http("POST", path, body.getBytes(StandardCharsets.UTF_8), "Content-Type: text/xml");
    }

    /** A Database body for addRows, updateRows or removeRows: one row per array of name=value. */
    private static String rows(String target, String[]... rows) {
        StringBuilder xml = new StringBuilder("<view" + NS + " target=\"" + target + "\"><rows>");
        for (String[] row : rows) {
            xml.append("<row><values>");
            for (String value : row) {
                String[] pair = value.split("=", 2);
                xml.append("<entry name=\"").append(pair[0]).append("\">").append(pair[1]).append("</entry>");
            }
            xml.append("</values></row>");
        }
        return xml.append("</rows></view>").toString();
    }

    private String upload(String name, String content) throws Exception {
        Response up = http("POST", "/MediaService/uploadMediaFile?dir=Music&filename=" + name + "&overwriting=false",
                content.getBytes(StandardCharsets.UTF_8), "Content-Type: application/octet-stream");
        assertEquals(200, up.code);
        return up.body.trim();
    }

    private String scan(String... paths) throws Exception {
        StringBuilder xml = new StringBuilder("<mediafilenames" + NS + ">");
        for (String path : paths) {
            xml.append("<mediafilename><filename>").append(path).append("</filename></mediafilename>");
        }
        return post("/MediaService/scanMediaFiles", xml.append("</mediafilenames>").toString()).body;
    }

    private int count(Uri uri) {
        try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void contentProviderServiceAddsQueriesUpdatesAndRemovesRows() throws Exception {
        String list = get("/ContentProviderService/getDatabaseList").body;
        assertTrue(list, list.contains("Mms.Messages") && list.contains("Media.Audio.Playlists"));
        assertTrue(get("/ContentProviderService/description").body.contains("<DatabaseDefinitions"));

        String added = post("/ContentProviderService/addRows",
                rows("Sms.Messages", new String[] {"ADDRESS=555", "BODY=first"}, new String[] {"ADDRESS=777", "BODY=second"})).body;
        assertTrue(added, added.contains("<String>1</String>") && added.contains("<String>2</String>"));
        String all = get("/ContentProviderService/query?target=Sms.Messages").body;
        assertTrue(all, all.contains("name=\"BODY\">first<") && all.contains("name=\"BODY\">second<"));
        String window = get("/ContentProviderService/query?target=Sms.Messages&columns=ADDRESS&start=1&count=1&level=1").body;
        assertTrue(window, window.contains("<rowCount>2</rowCount>") && window.contains("name=\"ADDRESS\">777<"));
        assertFalse(window, window.contains(">555<") || window.contains("name=\"BODY\""));
        String past = get("/ContentProviderService/query?target=Sms.Messages&start=5").body;
        assertTrue(past, past.contains("<rowCount>2</rowCount>") && !past.contains("error="));

        post("/ContentProviderService/updateRows", rows("Sms.Messages", new String[] {"_ID=1", "BODY=changed"}));
        post("/ContentProviderService/removeRows", rows("Sms.Messages", new String[] {"_ID=2"}));
        String after = get("/ContentProviderService/query?target=Sms.Messages").body;
        assertTrue(after, after.contains("<rowCount>1</rowCount>") && after.contains("name=\"BODY\">changed<"));

        // a raw contact's entity has one row per data item, each under its own row id
        post("/ContentProviderService/addRows", rows("ContactContracts.RawContacts", new String[] {"AGGREGATION_MODE=0"}));
        post("/ContentProviderService/addRows", rows("ContactContracts.Data",
                new String[] {"RAW_CONTACT_ID=1", "MIMETYPE=vnd.android.cursor.item/note", "DATA1=one"},
                new String[] {"RAW_CONTACT_ID=1", "MIMETYPE=vnd.android.cursor.item/note", "DATA1=two"}));
        String entity = get("/ContentProviderService/query?target=ContactContracts.RawContacts//1/ENTITY").body;
        assertTrue(entity, entity.contains("rowID=\"1:1\"") && entity.contains("rowID=\"1:2\""));
    }

    @Test
    public void contentProviderServiceScansReadsAndWritesMediaStoreFiles() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Scanned");
        dir.mkdirs();
        Files.writeString(new File(dir, "tune.ogg").toPath(), "old sound");
        assertEquals(200, http("POST", "/ContentProviderService/triggerMediaScanner?path=" + dir, new byte[0]).code);
        assertTrue(host.pumpUntil(() -> count(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI) == 1, 10000));

        assertEquals("old sound", get("/ContentProviderService/readMediaStore?target=Media.Audio//1").body);
        http("POST", "/ContentProviderService/writeMediaStore?target=Media.Audio//1", "new sound".getBytes(),
                "Content-Type: application/octet-stream");
        assertEquals("new sound", Files.readString(new File(dir, "tune.ogg").toPath()));
    }

    @Test
    public void genericQueryReadsRowsAddedThroughAddRows() throws Exception {
        post("/ContentProviderService/addRows", rows("Sms.Messages", new String[] {"ADDRESS=555", "BODY=generic"}));
        String rows = get("/GenericContentProviderService/query?uri=content://sms&columns=body").body;
        assertTrue(rows, rows.contains("<rowCount>1</rowCount>") && rows.contains("name=\"body\">generic<"));
    }

    @Test
    public void addedWordIsInTheUserDictionary() throws Exception {
        http("POST", "/UserDictionaryService/addWord?word=obtazo&frequency=200&localeType=LOCALE_TYPE_ALL", new byte[0]);
        try (Cursor word = app.getContentResolver().query(UserDictionary.Words.CONTENT_URI,
                new String[] {UserDictionary.Words.FREQUENCY}, UserDictionary.Words.WORD + " = ?", new String[] {"obtazo"}, null)) {
            assertTrue(word.moveToFirst());
            assertEquals(200, word.getInt(0));
        }
    }

    @Test
    public void mediaServiceFillsListsAndEmptiesAPlaylist() throws Exception {
        String path = upload("song.mp3", "ID3 song");
        String scanned = scan(path, path);
        assertEquals(scanned, 2, scanned.split("<id>1</id>").length - 1);
        assertTrue(scanned, scanned.contains("<mimeType>audio/mpeg</mimeType>"));

        String made = post("/MediaService/addPlaylists", "<Playlists" + NS + "><item><name>Mix</name></item></Playlists>").body;
        assertTrue(made, made.contains("<id>1</id>"));
        http("POST", "/MediaService/addAudioToPlaylist?audioId=1&playOrder=0&playlistId=1", new byte[0]);
        get("/MediaService/updatePlaylist?playlistId=1&playlistName=Road");
        assertTrue(get("/MediaService/getPlaylists").body.contains("<name>Road</name>"));
        String audios = get("/MediaService/getAudios?playlistId=1").body;
        assertTrue(audios, audios.contains("<title>song</title>") && audios.contains("<data>" + path + "</data>"));
        Response file = get("/MediaService/getAudioFile?audioId=1");
        assertEquals("ID3 song", file.body);
        assertEquals("audio/mpeg", file.header("Content-Type"));

        get("/MediaService/removeAudioFromPlaylist?audioId=1&playlistId=1&deleting=false");
        assertFalse(get("/MediaService/getAudios?playlistId=1").body.contains("<item"));
        http("POST", "/MediaService/deletePlaylist?playlistId=1", new byte[0]);
        assertFalse(get("/MediaService/getPlaylists").body.contains("<item"));
    }

    @Test
    public void ringtoneSetIsTheDefault() throws Exception {
        String path = upload("ring.mp3", "ring ring");
        assertTrue(get("/RingtoneService/setFileToCurrentDefaultRingtone?ringtoneType=1&absPathOfFile=" + path).body.contains(">true<"));
        assertEquals("content://media/external/audio/media/1", get("/RingtoneService/getCurrentDefaultRingtone?ringtoneType=1").body.trim());
    }

    @Test
    public void unknownTablesBadTargetsAndFailedUpdatesAreReported() throws Exception {
        Response unknown = get("/ContentProviderService/query?target=Nope.Table");
        assertNotEquals(200, unknown.code);
        assertTrue(unknown.body, unknown.body.contains("Undefined URI for database Nope.Table"));
        Response badView = get("/ContentProviderService/query?target=Sms.Messages/NOPE");
        assertNotEquals(200, badView.code);
        assertTrue(badView.body, badView.body.contains("Undefined view for database Sms.Messages"));
        assertTrue(post("/ContentProviderService/addRows", rows("Nope.Table", new String[] {"A=1"})).body
                .contains("error=\"Undefined URI for database Nope.Table\""));
        assertTrue(post("/ContentProviderService/updateRows", rows("Sms.Messages", new String[] {"_ID=9", "BODY=x"})).body
                .contains("error=\"Can't update unknown database row."));
        assertTrue(post("/ContentProviderService/removeRows", rows("Sms.Messages", new String[] {"BODY=x"})).body
                .contains("error=\"Missing rowID."));
        Response noFile = get("/RingtoneService/setFileToCurrentDefaultRingtone?ringtoneType=1&absPathOfFile=/no/such.mp3");
        assertNotEquals(200, noFile.code);
        assertNotEquals(200, get("/RingtoneService/getCurrentDefaultRingtone?ringtoneType=3").code);
    }

    @Test
    public void tablesSharingOneUriKeepTheirOwnColumnsAndWhereClause() throws Exception {
        Robolectric.setupContentProvider(TableProvider.class, "com.android.contacts");
        post("/ContentProviderService/addRows", rows("ContactContracts.Data",
                new String[] {"MIMETYPE=vnd.android.cursor.item/website", "DATA1=http://a"},
                new String[] {"MIMETYPE=vnd.android.cursor.item/note", "DATA1=a note"}));
        String notes = get("/ContentProviderService/query?target=ContactContracts.Data.Note").body;
        assertTrue(notes, notes.contains("<rowCount>1</rowCount>") && notes.contains(">a note<"));
    }
}
