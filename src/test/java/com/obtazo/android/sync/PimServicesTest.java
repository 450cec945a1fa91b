package com.obtazo.android.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.AccountManager;

import com.obtazo.android.host.RunningSyncApp;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** ContactsService and CalendarsService through HTTP on the running sync app, on the stand-in providers. */
public class PimServicesTest extends RunningSyncApp {

    private static final String TYPE = "com.obtazo.android.sync.account";
    private static final String ACCOUNT = "accountName=me&accountType=" + TYPE;
    private static final String NS = " xmlns=\"urn:android.obtazo.com:xsd\"";
    private static final String CONTACT = "<PSRawContact" + NS + "><metadata><sAccountName>me</sAccountName>"
            + "<sAccountType>" + TYPE + "</sAccountType><sSync1>remote-1</sSync1></metadata>"
            + "<emails><email><sEmailAddr>ann@example.com</sEmailAddr><iEmailType>1</iEmailType></email></emails>"
            + "<phones><phone><sNumber>555 1234</sNumber><iType>2</iType></phone></phones>"
            + "<structuredName><sDisplayName>Ann Lee</sDisplayName><sGivenName>Ann</sGivenName>"
            + "<sFamilyName>Lee</sFamilyName></structuredName>"
            + "<structuredPostals><structuredPostal><sStreet>Main St 1</sStreet><sCity>Town</sCity>"
            + "</structuredPostal></structuredPostals>"
            + "<organizations><organization><sCompany>Acme</sCompany><sTitle>Boss</sTitle></organization></organizations>"
            + "<notes><note><sNote>met at work</sNote></note></notes>%s"
            + "<photo><bytePhoto>AQID</bytePhoto></photo></PSRawContact>";
    private static final String CALENDAR = "<PSCalendar" + NS + "><sName>%s</sName><sDisplayName>%s</sDisplayName>"
            + "<sOwnerAccount>me</sOwnerAccount><sSyncAccount>me</sSyncAccount>"
            + "<sSyncAccounType>" + TYPE + "</sSyncAccounType></PSCalendar>";

    private Response call(String method, String path, String xmlBody) throws Exception {
        return http(method, path, xmlBody == null ? null : xmlBody.getBytes(StandardCharsets.UTF_8),
                "Content-Type: text/xml");
    }

    /** The body of a call that must succeed. */
    private String ok(String method, String path, String xmlBody) throws Exception {
        Response response = call(method, path, xmlBody);
        assertEquals(path + ": " + response.body, 200, response.code);
        return response.body;
    }

    private static List<String> all(String regex, String text) {
        List<String> found = new ArrayList<>();
        for (Matcher matcher = Pattern.compile(regex).matcher(text); matcher.find(); ) {
            found.add(matcher.group(1));
        }
        return found;
    }

    private static String first(String regex, String text) {
        List<String> found = all(regex, text);
        assertFalse(regex + " in " + text, found.isEmpty());
        return found.get(0);
    }

    /** Asserts that the text holds each part, in any order (the serializer keeps no field order). */
    private static void has(String text, String... parts) {
        for (String part : parts) {
            assertTrue(part + " in " + text, text.contains(part));
        }
    }

    private static int count(String part, String text) {
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    private void prepareAccount() throws Exception {
        assertTrue(ok("POST", "/ContactsService/prepareForSyncing?" + ACCOUNT + "&clearContacts=false", null)
                .contains(">true<"));
    }

    @Test
    public void accountsComeFromTheManifestAndTheAppsOwnAccount() throws Exception {
        assertTrue(ok("GET", "/ContactsService/getSyncAccountType", null).contains(">" + TYPE + "<"));
        assertTrue(ok("GET", "/ContactsService/getSyncAccountType?json=true", null)
                .contains("{\"syncAccountType\":\"" + TYPE + "\"}"));
        assertFalse(ok("GET", "/ContactsService/getAllAccounts", null).contains("<accountname>"));

        prepareAccount();

        assertEquals("me", AccountManager.get(app).getAccountsByType(TYPE)[0].name);
        has(ok("GET", "/ContactsService/getAllAccounts", null), "<accountname>me</accountname>",
                "<accounttype>" + TYPE + "</accounttype>");
        has(ok("GET", "/ContactsService/getAllAccounts?json=true", null), "\"accountname\":\"me\"",
                "\"accounttype\":\"" + TYPE + "\"");
    }

    @Test
    public void rawContactIsAddedReadUpdatedAndRemoved() throws Exception {
        prepareAccount();
        String added = ok("POST", "/ContactsService/addRawContact", String.format(CONTACT, ""));
        String id = first("<lID>(\\d+)</lID>", added);

        has(ok("GET", "/ContactsService/getRawContact?contactId=" + id + "&bIncludingMetadata=true", null), "<sAccountName>me</sAccountName>", "<sSync1>remote-1</sSync1>",
                "<sEmailAddr>ann@example.com</sEmailAddr>", "<iEmailType>1</iEmailType>", "<sNumber>555 1234</sNumber>",
                "<sDisplayName>Ann Lee</sDisplayName>", "<sFamilyName>Lee</sFamilyName>", "<sStreet>Main St 1</sStreet>",
                "<sCity>Town</sCity>", "<sCompany>Acme</sCompany>", "<sTitle>Boss</sTitle>",
                "<sNote>met at work</sNote>", "<bytePhoto>AQID</bytePhoto>");
        String bare = first("<lID>(\\d+)</lID>", ok("POST", "/ContactsService/addRawContact",
                String.format(CONTACT, "").replaceAll("<metadata>.*?</metadata>", "")));
        has(ok("GET", "/ContactsService/getRawContact?contactId=" + bare + "&bIncludingMetadata=false", null), "<sNumber>555 1234</sNumber>");
        String json = ok("GET", "/ContactsService/getRawContact?contactId=" + id + "&bIncludingMetadata=false&json=true", null);
        has(json, "\"sNumber\":\"555 1234\"", "\"iType\":2", "\"bytePhoto\":\"AQID\"", "\"sDisplayName\":\"Ann Lee\"");
        assertFalse(json, json.contains("\"metadata\""));
        assertTrue(ok("GET", "/ContactsService/getMetaDataOfRawContacts?" + ACCOUNT, null).contains("<lID>" + id + "</lID>"));

        String version = first(">(\\d+)</lastVersionOfContact>", ok("POST",
                "/ContactsService/updateRawContact?fullUpdate=true", "<PSRawContact" + NS + "><metadata><lID>" + id
                        + "</lID><iStarred>1</iStarred></metadata><phones><phone><sNumber>555 9999</sNumber></phone>"
                        + "</phones></PSRawContact>"));
        String xml = ok("GET", "/ContactsService/getRawContact?contactId=" + id + "&bIncludingMetadata=true", null);
        has(xml, "<sNumber>555 9999</sNumber>", "<iStarred>1</iStarred>", "<iVersion>" + version + "</iVersion>",
                "<sEmailAddr>ann@example.com</sEmailAddr>");
        assertFalse(xml, xml.contains("555 1234"));

        assertTrue(ok("POST", "/ContactsService/removeRawContact?rawContactId=" + id, null).contains(">true<"));
        assertFalse(ok("GET", "/ContactsService/getRawContact?contactId=" + id + "&bIncludingMetadata=true", null)
                .contains("<lID>"));
    }

    @Test
    public void manyRawContactsAreAddedUpdatedRemovedAndCleared() throws Exception {
        prepareAccount();
        String one = String.format(CONTACT, "").replace(NS, "");
        String added = ok("POST", "/ContactsService/addRawContacts", "<rawContacts" + NS + ">" + one + one + one + "</rawContacts>");
        List<String> ids = all("<lID>(\\d+)</lID>", added);
        assertEquals(added, 3, ids.size());

        String versions = ok("POST", "/ContactsService/updateRawContacts?fullUpdate=false", "<rawContacts" + NS + ">"
                + "<PSRawContact><metadata><lID>" + ids.get(0) + "</lID><sSync2>x</sSync2></metadata></PSRawContact>"
                + "<PSRawContact><metadata><lID>" + ids.get(1) + "</lID><sSync2>y</sSync2></metadata></PSRawContact></rawContacts>");
        assertEquals(versions, 2, count("<String>", versions));
        assertTrue(ok("GET", "/ContactsService/getRawContact?contactId=" + ids.get(1) + "&bIncludingMetadata=true", null)
                .contains("<sSync2>y</sSync2>"));

        assertTrue(ok("POST", "/ContactsService/removeRawContacts", "<rawContactIds" + NS + "><long>" + ids.get(0)
                + "</long><long>" + ids.get(1) + "</long></rawContactIds>").contains(">2<"));
        String left = ok("GET", "/ContactsService/getMetaDataOfRawContacts?" + ACCOUNT, null);
        assertEquals(left, 1, count("<lID>", left));

        ok("GET", "/ContactsService/clearAllRawContacts?" + ACCOUNT, null);
        assertFalse(ok("GET", "/ContactsService/getMetaDataOfRawContacts?" + ACCOUNT, null).contains("<lID>"));
    }

    @Test
    public void groupIsMadeChangedHoldsTheContactAndIsRemoved() throws Exception {
        prepareAccount();
        String group = ok("POST", "/ContactsService/addContactGroup", "<PSContactGroup" + NS + "><sTitle>Friends</sTitle>"
                + "<sAccountName>me</sAccountName><sAccountType>" + TYPE + "</sAccountType></PSContactGroup>");
        String groupId = first("<lID>(\\d+)</lID>", group);
        assertTrue(ok("GET", "/ContactsService/getAllContactGroupIDs?" + ACCOUNT, null)
                .contains("<longValue>" + groupId + "</longValue>"));

        assertNotEquals("", ok("POST", "/ContactsService/updateContactGroup", "<PSContactGroup" + NS + "><lID>" + groupId
                + "</lID><sTitle>Family</sTitle></PSContactGroup>").trim());
        has(ok("GET", "/ContactsService/getContactGroup?groupId=" + groupId, null), "<sTitle>Family</sTitle>",
                "<iGroupVisible>1</iGroupVisible>");

        String contactId = first("<lID>(\\d+)</lID>", ok("POST", "/ContactsService/addRawContact", String.format(CONTACT,
                "<groupMemberships><groupMembership><lGroupRowID>" + groupId + "</lGroupRowID></groupMembership>"
                        + "</groupMemberships>")));
        ok("POST", "/ContactsService/addRawContact", String.format(CONTACT, ""));
        String members = ok("GET", "/ContactsService/getRawContactsInGroup?groupId=" + groupId + "&bIncludingMetadata=true", null);
        assertEquals(members, 1, count("<RawContact ", members));
        has(members, "<lID>" + contactId + "</lID>", "<lGroupRowID>" + groupId + "<");
        String metadata = ok("GET", "/ContactsService/getRawContactMetaDatasInGroup?groupId=" + groupId, null);
        assertEquals(metadata, 1, count("<contactsMetaData ", metadata));

        assertTrue(ok("POST", "/ContactsService/removeContactGroup?ContactGroupID=" + groupId, null).contains(">true<"));
        assertFalse(ok("GET", "/ContactsService/getAllContactGroupIDs?" + ACCOUNT, null).contains("<longValue>"));
    }

    @Test
    public void syncControlItemsAndMappingsSurviveAReadBack() throws Exception {
        prepareAccount();
        String item = "<controlItems" + NS + "><SyncControlItem><localEntryID>7</localEntryID><remoteEntryID>r7"
                + "</remoteEntryID><localVersionR>%d</localVersionR><remoteVersionR>3</remoteVersionR>"
                + "<localVersionW>4</localVersionW><remoteVersionW>5</remoteVersionW></SyncControlItem></controlItems>";
        ok("POST", "/ContactsService/addSyncControl?" + ACCOUNT, String.format(item, 2));
        String read = ok("GET", "/ContactsService/getSyncControl?" + ACCOUNT + "&json=true", null);
        has(read, "\"localEntryID\":\"7\"", "\"remoteEntryID\":\"r7\"", "\"localVersionR\":2", "\"remoteVersionR\":3",
                "\"localVersionW\":4", "\"remoteVersionW\":5");
        ok("POST", "/ContactsService/updateSyncControl?" + ACCOUNT, String.format(item, 9));
        read = ok("GET", "/ContactsService/getSyncControl?" + ACCOUNT, null);
        assertEquals(read, 1, count("<syncControlItem ", read));
        has(read, "<localVersionR>9</localVersionR>");
        ok("POST", "/ContactsService/deleteSyncControl?" + ACCOUNT, "<controlIDs" + NS + "><ControlID><localEntryID>7"
                + "</localEntryID><remoteEntryID>r7</remoteEntryID></ControlID></controlIDs>");
        assertFalse(ok("GET", "/ContactsService/getSyncControl?" + ACCOUNT, null).contains("<syncControlItem "));

        String mapping = first(">(\\d+)</NewMappingId>", ok("POST", "/ContactsService/createMapping?" + ACCOUNT
                + "&mappingName=Friends", null));
        assertTrue(ok("GET", "/ContactsService/getAllMapping?" + ACCOUNT, null).contains("<longValue>" + mapping + "<"));
        String mappingOf = "?" + ACCOUNT + "&mappingId=" + mapping;
        assertTrue(ok("POST", "/ContactsService/addContentToMapping" + mappingOf, "<GroupIDPairs" + NS + "><GroupIDPair>"
                + "<pcId>pc-1</pcId><deviceId>11</deviceId></GroupIDPair></GroupIDPairs>").contains(">true<"));
        has(ok("GET", "/ContactsService/getMapping" + mappingOf, null), "<name>Friends</name>", "<pcId>pc-1</pcId>",
                "<deviceId>11</deviceId>");
        assertTrue(ok("POST", "/ContactsService/removeMappingContents" + mappingOf, null).contains(">true<"));
        assertFalse(ok("GET", "/ContactsService/getMapping" + mappingOf, null).contains("<pcId>"));
        assertTrue(ok("POST", "/ContactsService/removeMapping" + mappingOf, null).contains(">true<"));
        assertFalse(ok("GET", "/ContactsService/getAllMapping?" + ACCOUNT, null).contains("<longValue>"));
    }

    @Test
    public void calendarIsAddedListedUpdatedAndRemoved() throws Exception {
        assertTrue(ok("POST", "/CalendarsService/prepareForSyncing?" + ACCOUNT, null).contains(">true<"));
        assertTrue(ok("GET", "/CalendarsService/getSyncAccountType", null).contains(">" + TYPE + "<"));
        has(ok("GET", "/CalendarsService/getAllAccounts", null), "<accountname>me</accountname>",
                "<accounttype>" + TYPE + "</accounttype>");

        String id = first("<_ID>(\\d+)</_ID>", ok("POST", "/CalendarsService/addCalendar", String.format(CALENDAR, "work", "Work")));
        String two = String.format(CALENDAR, "home", "Home").replace("PSCalendar" + NS, "item").replace("/PSCalendar", "/item");
        String added = ok("POST", "/CalendarsService/addCalendars", "<PSCalcendarsList" + NS + ">" + two + "</PSCalcendarsList>");
        String secondId = first("<_ID>(\\d+)</_ID>", added);
        has(ok("GET", "/CalendarsService/getAllCalendars?" + ACCOUNT + "&ownedOnly=true", null), "<sName>work</sName>",
                "<sName>home</sName>");

        has(ok("POST", "/CalendarsService/updateCalendar", "<PSCalendar" + NS + "><_ID>" + id
                + "</_ID><sDisplayName>Office</sDisplayName></PSCalendar>"), "<_ID>" + id + "</_ID>", "<sDisplayName>Office<");
        has(ok("GET", "/CalendarsService/getCalendar?calendarID=" + id + "&json=true", null), "\"sName\":\"work\"",
                "\"sDisplayName\":\"Office\"");
        String updated = ok("POST", "/CalendarsService/updateCalendars", "<PSCalcendarsList" + NS + "><item><_ID>" + secondId
                + "</_ID><sDisplayName>House</sDisplayName></item></PSCalcendarsList>");
        has(updated, "<sDisplayName>House<");

        assertTrue(ok("POST", "/CalendarsService/removeCalendar?accountType=" + TYPE + "&calendarID=" + id, null)
                .contains("true"));
        assertTrue(ok("POST", "/CalendarsService/removeCalendars?accountType=" + TYPE, "<calendarIDs" + NS + "><long>"
                + secondId + "</long></calendarIDs>").contains("1"));
        assertFalse(ok("GET", "/CalendarsService/getAllCalendars?" + ACCOUNT + "&ownedOnly=false", null).contains("<item "));
    }

    @Test
    public void unknownEntriesAndForeignOrMissingAccountTypesAreRefused() throws Exception {
        String contact = ok("GET", "/ContactsService/getRawContact?contactId=404&bIncludingMetadata=true", null);
        assertFalse(contact, contact.contains("<metadata"));
        assertTrue(ok("POST", "/ContactsService/removeRawContact?rawContactId=404", null).contains(">false<"));
        assertFalse(ok("POST", "/ContactsService/updateRawContact?fullUpdate=false", "<PSRawContact" + NS
                + "><metadata><lID>404</lID><iStarred>1</iStarred></metadata></PSRawContact>").matches("(?s).*>\\d+<.*"));

        assertTrue(ok("POST", "/ContactsService/prepareForSyncing?accountName=me&accountType=other.type&clearContacts=false",
                null).contains(">false<"));
        assertTrue(ok("POST", "/CalendarsService/prepareForSyncing?accountName=me&accountType=other.type", null)
                .contains(">false<"));
        assertEquals(0, AccountManager.get(app).getAccounts().length);
        assertNotEquals(200, call("POST", "/ContactsService/prepareForSyncing?accountName=me&clearContacts=false", null).code);
        has(ok("POST", "/ContactsService/createMapping?" + ACCOUNT + "&mappingName=x", null), ">-1</NewMappingId>");

        for (String invalid : new String[] {ok("GET", "/CalendarsService/getCalendar?calendarID=404", null),
                ok("POST", "/CalendarsService/updateCalendar", "<PSCalendar" + NS + "><_ID>404</_ID><sDisplayName>x"
                        + "</sDisplayName></PSCalendar>")}) {
            has(invalid, "</PSCalendar>");
            assertFalse(invalid, invalid.contains("<_ID>"));
        }
        assertNotEquals(200, call("POST", "/CalendarsService/updateCalendar", "<PSCalendar" + NS
                + "><sDisplayName>x</sDisplayName></PSCalendar>").code);
    }
}
