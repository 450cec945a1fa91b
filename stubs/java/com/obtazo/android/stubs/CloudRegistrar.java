package com.obtazo.android.stubs;

// Stand-in for the cloud registrar server that the apps' cloud interface (nccore's RegistrarClient,
// NeroConnPoint, NeroConnSession, NeroConnectUser/Item/Device) talks to over HTTP, with its tunnel
// proxy for PCs. It speaks the protocol as those calls use it and keeps real state: users,
// sessions, devices with their registrations, captchas, item settings and PCs' requests waiting in
// the tunnel. Start it on its own with
//   java -cp target/test-classes com.obtazo.android.stubs.CloudRegistrar PORT [EXPIRE] [USER:PASSWORD ...]

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Answers in the registrar's envelope, {@code <response><status>OK|ERROR</status>[<errors>]
 * [<data>]</response>}, with HTTP 200; 401 when a call needs a login. A registration holds for
 * three times the expiry it gives, so a device that re-registers after each expiry stays online.
 * A PC's request to {@code /proxy.svc/request/TOKEN/DEVICE/PATH} (the token is not checked; 503
 * while the device is not registered) waits for that device: a poll of
 * the device's {@code notification.svc} URL tells it the request id, a GET there with the id
 * fetches the raw request and a POST with the id gives the raw answer, replied to with the
 * device's next waiting request, or 204 when there is none.
 */
public class CloudRegistrar {

    private static final String ID_HEADER = "X-NC-ProxyRequestID";

    /** One device in a user's container. */
    public static class Device {
        public final String id;
        public final String user;
        public String type;
        public String name;
        public final List<String[]> routes = new ArrayList<>();
        public final List<String[]> services = new ArrayList<>();
        public int registrations;
        long onlineUntil;
        final String ust1 = UUID.randomUUID().toString();
        final String ust2 = UUID.randomUUID().toString();

        Device(String id, String user) {
            this.id = id;
            this.user = user;
        }

        public boolean online() {
            return System.currentTimeMillis() < onlineUntil;
        }
    }

    /** A PC's request waiting in the tunnel for its device. */
    private static class Relay {
        final String id = UUID.randomUUID().toString();
        final String device;
        final byte[] request;
        byte[] response;
        boolean notified;

        Relay(String device, byte[] request) {
            this.device = device;
            this.request = request;
        }
    }

    private final int mExpire;
    private final HttpServer mServer;
    private final ExecutorService mThreads = Executors.newCachedThreadPool();
    private final Map<String, Map<String, String>> mUsers = new HashMap<>();
    private final Map<String, String> mSessions = new HashMap<>();
    private final Map<String, Device> mDevices = new LinkedHashMap<>();
    private final Set<String> mCaptchas = new HashSet<>();
    private final Map<String, Map<String, String>> mItemSettings = new HashMap<>();
    private final Map<String, Relay> mRelays = new LinkedHashMap<>();

    /** Serves on 127.0.0.1:port (0 = a free port), asking devices to re-register every expire s. */
    public CloudRegistrar(int port, int expireSeconds) throws IOException {
        mExpire = expireSeconds;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        mServer.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        mServer.setExecutor(mThreads);
        mServer.start();
    }

    public static void main(String[] args) throws Exception {
        CloudRegistrar registrar = new CloudRegistrar(Integer.parseInt(args[0]),
                args.length > 1 ? Integer.parseInt(args[1]) : 60);
        for (int i = 2; i < args.length; i++) {
            registrar.addUser(args[i].substring(0, args[i].indexOf(':')), args[i].substring(args[i].indexOf(':') + 1));
        }
        System.out.println("registrar on http://127.0.0.1:" + registrar.port() + "/");
    }

    public int port() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
        mThreads.shutdownNow();
    }

    public synchronized void addUser(String nickname, String password) {
        Map<String, String> user = new HashMap<>();
        user.put("nickname", nickname);
        user.put("passwordnew", password);
        user.put("uid", String.valueOf(mUsers.size() + 1));
        mUsers.put(nickname, user);
    }

    public synchronized boolean loggedIn(String nickname) {
        return mSessions.containsValue(nickname);
    }

    public synchronized Device device(String id) {
        return mDevices.get(id);
    }

    /** Adds a device to the user's container; null when the id is taken. */
    public synchronized Device addDevice(String user, String id, String type, String name, String route) {
        if (mDevices.containsKey(id)) {
            return null;
        }
        Device device = new Device(id, user);
        device.type = type;
        device.name = name;
        if (route != null) {
            device.routes.add(new String[] {route, "1"});
        }
        mDevices.put(id, device);
        return device;
    }

    public synchronized void register(String id) {
        Device device = mDevices.get(id);
        device.registrations++;
        device.onlineUntil = System.currentTimeMillis() + 3000L * mExpire;
    }

    public synchronized void remove(String id) {
        mDevices.remove(id);
    }

    private void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        String call = ex.getRequestMethod() + " " + path;
        byte[] body = ex.getRequestBody().readAllBytes();
        if (path.startsWith("/proxy.svc/request/")) {
            proxy(ex, path.substring(19), body);
            return;
        }
        if (path.startsWith("/notification.svc/")) {
            tunnel(ex, path.substring(18), body);
            return;
        }
        Element data = body.length == 0 ? null : child(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(body)).getDocumentElement(), "data");
        String base = "http://" + ex.getRequestHeaders().getFirst("Host");
        String xml;
        synchronized (this) {
            String user = mSessions.get(cookie(ex));
            if (call.equals("POST /user/login/")) {
                xml = login(ex, data);
            } else if (call.equals("POST /user/logout/")) {
                mSessions.remove(cookie(ex));
                xml = ok("");
            } else if (call.equals("PUT /user/register")) {
                xml = registerUser(data);
            } else if (call.equals("GET /captcha")) {
                String code = UUID.randomUUID().toString().substring(0, 5);
                mCaptchas.add(code);
                xml = ok(el("captcha", "/captcha/" + code) + el("fullpath", base + "/captcha/" + code));
            } else if (path.startsWith("/captcha/") && mCaptchas.contains(path.substring(9))) {
                xml = null;
                reply(ex, 200, "text/plain", path.substring(9).getBytes(StandardCharsets.UTF_8));
            } else if (call.equals("GET /item/lang") || call.equals("GET /item/country")) {
                xml = items(path);
            } else if (call.equals("POST /item/lang") || call.equals("POST /item/country")) {
                mItemSettings.put(path, fields(data));
                xml = ok("");
            } else if (!path.startsWith("/ncdvc/")) {
                xml = null;
                reply(ex, 404, "text/plain", new byte[0]);
            } else if (user == null) {
                xml = null;
                reply(ex, 401, "text/plain", new byte[0]);
            } else {
                xml = container(ex, call, user, data, base);
            }
        }
        if (xml != null) {
            reply(ex, 200, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
        }
    }

    private String login(HttpExchange ex, Element data) {
        Map<String, String> user = mUsers.get(text(data, "nickname"));
        if (user == null || !user.get("passwordnew").equals(text(data, "password"))) {
            return error("user:login:1", null, "Wrong user name or password");
        }
        String session = UUID.randomUUID().toString();
        mSessions.put(session, user.get("nickname"));
        ex.getResponseHeaders().add("Set-Cookie", "NCSESSION=" + session + "; Path=/");
        String display = user.get("forename") == null ? user.get("nickname") : user.get("forename") + " " + user.get("surname");
        return ok(el("uid", user.get("uid")) + el("authenticated", "1") + el("nickname", user.get("nickname"))
                + el("displayvalue", display) + el("forename", user.get("forename")) + el("surname", user.get("surname"))
                + el("email", user.get("email")) + el("lang", user.get("lang")) + el("country", user.get("country")));
    }

    private String registerUser(Element data) {
        Map<String, String> user = fields(data);
        StringBuilder errors = new StringBuilder();
        if (!mCaptchas.remove(String.valueOf(user.get("captcha")))) {
            errors.append(errorItem("user:register:captcha", "captcha", "The captcha does not match"));
        }
        if (user.get("nickname") == null || mUsers.containsKey(user.get("nickname"))) {
            errors.append(errorItem("user:register:nickname", "nickname", "The nickname is missing or taken"));
        }
        if (user.get("passwordnew") == null) {
            errors.append(errorItem("user:register:password", "passwordnew", "The password is missing"));
        }
        if (user.get("email") == null || !user.get("email").contains("@")) {
            errors.append(errorItem("user:register:email", "email", "The e-mail address is not valid"));
        }
        if (errors.length() > 0) {
            return "<response><status>ERROR</status><errors>" + errors + "</errors></response>";
        }
        user.remove("captcha");
        user.put("uid", String.valueOf(mUsers.size() + 1));
        mUsers.put(user.get("nickname"), user);
        return ok(el("uid", user.get("uid")) + el("nickname", user.get("nickname")));
    }

    private String items(String path) {
        Map<String, String> settings = mItemSettings.getOrDefault(path, Map.of());
        StringBuilder items = new StringBuilder();
        if ("1".equals(settings.get("withEmpty"))) {
            items.append("<item><label>-</label><value></value></item>");
        }
        boolean languages = path.endsWith("lang");
        for (String code : languages ? Locale.getISOLanguages() : Locale.getISOCountries()) {
            Locale locale = languages ? new Locale(code) : new Locale("", code);
            String label = languages ? locale.getDisplayLanguage(Locale.ENGLISH) : locale.getDisplayCountry(Locale.ENGLISH);
            items.append("<item>").append(el("label", label)).append(el("value", code)).append("</item>");
        }
        return ok(items.toString());
    }

    private String container(HttpExchange ex, String call, String user, Element data, String base) {
        Element item = child(data, "item");
        String id = call.contains("/register/") || call.contains("/unregister/")
                ? call.substring(call.lastIndexOf('/') + 1)
                : call.endsWith("/ust/") ? ex.getRequestHeaders().getFirst("X-NC-DeviceID")
                : call.endsWith("/add/") ? text(item, "deviceid") : text(data, "deviceid");
        Device device = mDevices.get(id);
        boolean own = device != null && device.user.equals(user);
        if (call.equals("POST /ncdvc/add/")) {
            if (device != null) {
                return error(own ? "ncdvc:add:1" : "ncdvc:add:2", "deviceid", "The device is known already");
            }
            device = addDevice(user, id, null, null, null);
            update(device, item);
            return ok(usts(device));
        } else if (call.equals("GET /ncdvc/list/routelist/servicelist")) {
            StringBuilder devices = new StringBuilder();
            for (Device each : mDevices.values()) {
                if (each.user.equals(user)) {
                    devices.append(describe(each, base));
                }
            }
            return ok("<devices>" + devices + "</devices>");
        } else if (call.equals("GET /ncdvc/quota")) {
            return ok("<quota>" + el("uid", mUsers.get(user).get("uid")) + el("files_max", "10000") + el("files", "0")
                    + el("files_free", "10000") + el("size_max", "5368709120") + el("size", "0")
                    + el("size_free", "5368709120") + el("free", "1") + el("exceeded", "0") + el("allocate", "0")
                    + "</quota>");
        } else if (!own) {
            return error("ncdvc:device:1", "deviceid", "No such device of this user");
        } else if (call.endsWith("/ust/")) {
            return ok(usts(device));
        } else if (call.startsWith("POST /ncdvc/register/")) {
            update(device, item);
            register(id);
            return ok(el("expire", String.valueOf(mExpire)));
        } else if (call.startsWith("POST /ncdvc/unregister/")) {
            device.onlineUntil = 0;
            return ok("");
        } else if (call.equals("POST /ncdvc/remove/")) {
            remove(id);
            return ok("");
        }
        return error("ncdvc:call:1", null, "Unknown call " + call);
    }

    private static void update(Device device, Element item) {
        if (item == null) {
            return;
        }
        device.type = text(item, "devicetype");
        device.name = text(item, "devicename");
        device.routes.clear();
        for (Element route : children(child(item, "routelist"))) {
            device.routes.add(new String[] {text(route, "uri"), text(route, "hopcount")});
        }
        device.services.clear();
        for (Element service : children(child(item, "servicelist"))) {
            device.services.add(new String[] {text(service, "type"), text(service, "protocol"), text(service, "uri")});
        }
    }

    private static String describe(Device device, String base) {
        StringBuilder xml = new StringBuilder("<item>").append(el("deviceid", device.id)).append(el("devicetype", device.type))
                .append(el("status", device.online() ? "online" : "offline")).append(el("devicename", device.name))
                .append("<servicelist>");
        List<String[]> services = new ArrayList<>(device.services);
        services.add(new String[] {"notification.svc", "http", base + "/notification.svc/" + device.id});
        for (String[] service : services) {
            xml.append("<item>").append(el("type", service[0])).append(el("protocol", service[1]))
                    .append(el("uri", service[2])).append("</item>");
        }
        xml.append("</servicelist><routelist>");
        for (String[] route : device.routes) {
            xml.append("<item>").append(el("uri", route[0])).append(el("hopcount", route[1])).append("</item>");
        }
        return xml.append("</routelist></item>").toString();
    }

    private static String usts(Device device) {
        return "<ust1>" + el("token", device.ust1) + "</ust1><ust2>" + el("token", device.ust2) + "</ust2>";
    }

    /** A PC's request for a device: waits up to 60 s for the device's answer through the tunnel. */
    private void proxy(HttpExchange ex, String rest, byte[] body) throws Exception {
        String[] parts = rest.split("/", 3);
        String query = ex.getRequestURI().getRawQuery();
        StringBuilder head = new StringBuilder(ex.getRequestMethod() + " /" + (parts.length > 2 ? parts[2] : "")
                + (query == null ? "" : "?" + query) + " HTTP/1.1\r\n");
        for (Map.Entry<String, List<String>> header : ex.getRequestHeaders().entrySet()) {
            if (!header.getKey().matches("(?i)content-length|transfer-encoding|connection")) {
                for (String value : header.getValue()) {
                    head.append(header.getKey()).append(": ").append(value).append("\r\n");
                }
            }
        }
        head.append(body.length > 0 ? "Content-Length: " + body.length + "\r\n\r\n" : "\r\n");
        Relay relay;
        synchronized (this) {
            Device device = mDevices.get(parts.length > 1 ? parts[1] : "");
            if (device == null || !device.online()) {
                reply(ex, 503, "text/plain", new byte[0]);
                return;
            }
            relay = new Relay(device.id, concat(head.toString().getBytes(StandardCharsets.ISO_8859_1), body));
            mRelays.put(relay.id, relay);
            notifyAll();
            long end = System.currentTimeMillis() + 60000;
            while (relay.response == null && System.currentTimeMillis() < end) {
                wait(end - System.currentTimeMillis());
            }
            mRelays.remove(relay.id);
        }
        if (relay.response == null) {
            reply(ex, 504, "text/plain", new byte[0]);
            return;
        }
        byte[] raw = relay.response;
        int split = indexOf(raw, "\r\n\r\n", 0);
        String[] lines = new String(raw, 0, split, StandardCharsets.ISO_8859_1).split("\r\n");
        boolean chunked = false;
        for (int i = 1; i < lines.length; i++) {
            String name = lines[i].substring(0, lines[i].indexOf(':'));
            String value = lines[i].substring(lines[i].indexOf(':') + 1).trim();
            chunked |= name.equalsIgnoreCase("Transfer-Encoding") && value.equalsIgnoreCase("chunked");
            if (!name.matches("(?i)content-length|transfer-encoding|connection")) {
                ex.getResponseHeaders().add(name, value);
            }
        }
        byte[] content = Arrays.copyOfRange(raw, split + 4, raw.length);
        reply(ex, Integer.parseInt(lines[0].split(" ")[1]), null, chunked ? dechunk(content) : content);
    }

    /** The device's side of the tunnel, at its notification.svc URL. */
    private void tunnel(HttpExchange ex, String device, byte[] body) throws Exception {
        String id = ex.getRequestHeaders().getFirst(ID_HEADER);
        Relay next = null;
        synchronized (this) {
            if (ex.getRequestMethod().equals("POST")) {
                if (body.length > 9 && body[9] == '1') {
                    // an interim 1xx answer; the final one follows in the next POST
                    reply(ex, 204, null, new byte[0]);
                    return;
                }
                Relay answered = mRelays.get(id);
                if (answered != null) {
                    answered.response = body;
                    notifyAll();
                }
                next = waiting(device);
            } else if (id == null) {
                long end = System.currentTimeMillis() + 25000;
                while ((next = waiting(device)) == null && System.currentTimeMillis() < end) {
                    wait(end - System.currentTimeMillis());
                }
                if (next != null) {
                    next.notified = true;
                    ex.getResponseHeaders().add(ID_HEADER, next.id);
                }
                reply(ex, next == null ? 204 : 200, null, new byte[0]);
                return;
            } else if (mRelays.containsKey(id) && mRelays.get(id).response == null) {
                next = mRelays.get(id);
            }
            if (next != null) {
                next.notified = true;
                ex.getResponseHeaders().add(ID_HEADER, next.id);
            }
        }
        reply(ex, next == null ? 204 : 200, "application/octet-stream", next == null ? new byte[0] : next.request);
    }

    private Relay waiting(String device) {
        for (Relay relay : mRelays.values()) {
            if (relay.device.equals(device) && !relay.notified) {
                return relay;
            }
        }
        return null;
    }

    private static byte[] dechunk(byte[] chunked) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (true) {
            int eol = indexOf(chunked, "\r\n", pos);
            int size = Integer.parseInt(new String(chunked, pos, eol - pos, StandardCharsets.ISO_8859_1).split(";")[0].trim(), 16);
            if (size == 0) {
                return out.toByteArray();
            }
            out.write(chunked, eol + 2, size);
            pos = eol + 2 + size + 2;
        }
    }

    private static int indexOf(byte[] data, String what, int from) {
        byte[] pattern = what.getBytes(StandardCharsets.ISO_8859_1);
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] all = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    private static String cookie(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Cookie");
        if (header != null) {
            for (String pair : header.split(";")) {
                if (pair.trim().startsWith("NCSESSION=")) {
                    return pair.trim().substring(10);
                }
            }
        }
        return "";
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private static Element child(Element parent, String name) {
        for (Element each : children(parent)) {
            if (each.getNodeName().equals(name)) {
                return each;
            }
        }
        return null;
    }

    private static List<Element> children(Element parent) {
        List<Element> children = new ArrayList<>();
        for (Node node = parent == null ? null : parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                children.add((Element) node);
            }
        }
        return children;
    }

    private static String text(Element parent, String name) {
        Element child = child(parent, name);
        return child == null || child.getTextContent().trim().isEmpty() ? null : child.getTextContent().trim();
    }

    private static Map<String, String> fields(Element data) {
        Map<String, String> fields = new HashMap<>();
        for (Element each : children(data)) {
            fields.put(each.getNodeName(), text(data, each.getNodeName()));
        }
        return fields;
    }

    private static String ok(String data) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><status>OK</status><data>" + data + "</data></response>";
    }

    private static String error(String code, String field, String message) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><status>ERROR</status><errors>"
                + errorItem(code, field, message) + "</errors></response>";
    }

    private static String errorItem(String code, String field, String message) {
        return "<error>" + el("code", code) + el("field", field) + el("message", message) + "</error>";
    }

    private static String el(String name, String value) {
        if (value == null) {
            return "";
        }
        return "<" + name + ">" + value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + name + ">";
    }
}
