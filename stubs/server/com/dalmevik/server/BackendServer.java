/*
 * Stand-in for the app's HTTP backend (HttpUtils.BASE_URL), which cannot be had here. A JDK HTTP
 * server on a free loopback port, compiled with the test sources and started by the tests and the
 * start. It answers the endpoints the app posts to from real state (members, codes, tokens,
 * devices, performers, dispatches, usage, messages), seeded from seed.json beside it. There is no
 * SMS gateway: codeFor(mobile, type) hands out the code that send_verification_code issued. A call
 * puts the device into its RTC room (get_the_video_connection) and its camera streams a moment
 * after the room number arrives (send_room_number), unless the device is marked camera_off.
 */
package com.dalmevik.server;

import com.alibaba.fastjson.JSON;
import com.dalmevik.app.entity.ResultEntity;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Every change the endpoints make, from members and login tokens to dispatches, tasks, messages
 * and uploaded files, lives only in the JSONObject parsed from seed.json and in this object's
 * maps. So stop() loses it all, and each start() begins again from the seed, whereas the backend
 * it imitates keeps its accounts and records between runs.
 */
public class BackendServer {
    private static final int OK = ResultEntity.STATUS_OK;
    private static final int FAILED = 0;
    private static final int LOGIN_EXPIRES = ResultEntity.STATUS_LOGIN_EXPIRES;

    private interface Endpoint {
        Object handle(JSONObject params, JSONObject member) throws Failure;
    }

    /** A refused request: its message goes back as info. */
    static class Failure extends Exception {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final HttpServer http;
    private final String secretKey;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Endpoint> publicEndpoints = new HashMap<>();
    private final Map<String, Endpoint> memberEndpoints = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> rtcTokens = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final JSONObject data;
    /** The devices' side: a camera starts a moment after it is asked to. */
    private final ScheduledExecutorService devicesClock = Executors.newSingleThreadScheduledExecutor();
    private RtcServer rtc;
    private int nextId = 1000;

    private BackendServer(JSONObject seed) throws Exception {
        data = seed;
        Field key = Class.forName("com.dalmevik.app.http.HttpUtils").getDeclaredField("SERCET_KEY");
        key.setAccessible(true);
        secretKey = (String) key.get(null);
        files.put("/download/app.apk", "stand-in release package".getBytes(StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
        registerUserEndpoints();
        registerDeviceEndpoints();
        registerSystemEndpoints();
        http.start();
    }

    /** Starts on a free loopback port with the seed data. */
    public static BackendServer start() throws Exception {
        try (InputStream in = BackendServer.class.getResourceAsStream("seed.json")) {
            return new BackendServer(JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8)));
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        devicesClock.shutdownNow();
    }

    /** Devices the backend starts on a call are put into rooms of this RTC server. */
    public void setRtcServer(RtcServer rtc) {
        this.rtc = rtc;
        rtc.setBackend(this);
    }

    /** The last code issued to mobile for type (10 login, 20 register, 30 password), or null. */
    public synchronized String codeFor(String mobile, int type) {
        return codes.get(mobile + "/" + type);
    }

    /** The user id that get_token issued token to, or null. */
    public synchronized String rtcUser(String token) {
        return rtcTokens.get(token);
    }

    /** The state by collection name (members, devices, performers, dispatches, tasks, messages, services, version). */
    public synchronized Object state(String name) {
        return data.get(name);
    }

    public synchronized JSONObject member(String mobile) {
        return find("members", "mobile", mobile);
    }

    public synchronized JSONObject device(String number) {
        return find("devices", "equipment_number", number);
    }

    // ------------------------------------------------------------------ transport

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if ("GET".equals(exchange.getRequestMethod())) {
                byte[] file;
                synchronized (this) {
                    file = files.get(path);
                }
                send(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file, "application/octet-stream");
                return;
            }
            byte[] body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            JSONObject params;
            if (type != null && type.startsWith("multipart/form-data")) {
                params = multipart(body, type.substring(type.indexOf("boundary=") + 9));
            } else {
                params = body.length == 0 ? new JSONObject() : JSON.parseObject(new String(body, StandardCharsets.UTF_8));
            }
            JSONObject reply = new JSONObject();
            synchronized (this) {
                try {
                    Endpoint endpoint = publicEndpoints.get(path);
                    JSONObject member = null;
                    if (endpoint == null) {
                        endpoint = memberEndpoints.get(path);
                        if (endpoint == null) {
                            send(exchange, 404, new byte[0], "text/plain");
                            return;
                        }
                        member = signedMember(params);
                    }
                    reply.put("status", OK);
                    reply.put("info", "操作成功");
                    Object result = endpoint.handle(params, member);
                    if (result != null) {
                        reply.put("data", result);
                    }
                } catch (Failure failure) {
                    reply.clear();
                    reply.put("status", failure.status);
                    reply.put("info", failure.getMessage());
                }
            }
            send(exchange, 200, JSON.toJSONString(reply, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    private static void send(HttpExchange exchange, int code, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int length;
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
        return out.toByteArray();
    }

    /** Fields of a multipart body as strings; the file part's bytes under "file". */
    private JSONObject multipart(byte[] body, String boundary) {
        JSONObject params = new JSONObject();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String value = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            int nameAt = headers.indexOf("name=\"");
            String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
            if (headers.contains("filename=")) {
                params.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                params.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /** The member whose login token made the request's sign; anything else is an expired login. */
    private JSONObject signedMember(JSONObject params) throws Failure {
        String sign = params.getString("sign");
        if (sign != null) {
            for (Object item : data.getJSONArray("members")) {
                JSONObject member = (JSONObject) item;
                String token = member.getString("token");
                if (token != null && sign.equals(md5(md5(token) + secretKey))) {
                    return member;
                }
            }
        }
        throw new Failure(LOGIN_EXPIRES, "登录已失效，请重新登录");
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ helpers

    private JSONObject find(String collection, String key, Object value) {
        for (Object item : data.getJSONArray(collection)) {
            JSONObject object = (JSONObject) item;
            if (value != null && value.toString().equals(object.getString(key))) {
                return object;
            }
        }
        return null;
    }

    private List<JSONObject> all(String collection, String key, Object value) {
        List<JSONObject> found = new ArrayList<>();
        for (Object item : data.getJSONArray(collection)) {
            JSONObject object = (JSONObject) item;
            if (key == null || (value != null && value.toString().equals(object.getString(key)))) {
                found.add(object);
            }
        }
        return found;
    }

    private String newId() {
        return String.valueOf(++nextId);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
    }

    private static Date time(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    private static String require(JSONObject params, String key, String message) throws Failure {
        String value = params.getString(key);
        if (value == null || value.trim().isEmpty()) {
            throw new Failure(FAILED, message);
        }
        return value.trim();
    }

    private void checkCode(String mobile, int type, String code) throws Failure {
        if (code == null || !code.equals(codes.get(mobile + "/" + type))) {
            throw new Failure(FAILED, "验证码错误");
        }
        codes.remove(mobile + "/" + type);
    }

    private static JSONObject page(List<?> rows, JSONObject params) {
        int page = Math.max(1, params.getIntValue("page"));
        int pagenum = params.containsKey("pagenum") ? Math.max(1, params.getIntValue("pagenum")) : Math.max(1, rows.size());
        JSONObject result = new JSONObject();
        result.put("data", rows.subList(Math.min(rows.size(), (page - 1) * pagenum), Math.min(rows.size(), page * pagenum)));
        result.put("page", page);
        result.put("pagenum", pagenum);
        result.put("page_count", rows.size());
        return result;
    }

    private void message(String memberId, String title, String content) {
        if (memberId == null) {
            return;
        }
        JSONObject message = new JSONObject();
        message.put("id", newId());
        message.put("member_id", memberId);
        message.put("title", title);
        message.put("content", content);
        message.put("add_time", now());
        message.put("read", false);
        data.getJSONArray("messages").add(message);
    }

    private JSONObject login(JSONObject member) {
        member.put("token", UUID.randomUUID().toString().replace("-", ""));
        member.put("member_last_time", now());
        return loginEntity(member);
    }

    /** The member as the app caches its login (LoginEntity). */
    private static JSONObject loginEntity(JSONObject member) {
        JSONObject login = new JSONObject();
        login.put("token", member.getString("token"));
        login.put("member_id", member.getString("member_id"));
        login.put("mobile", member.getString("mobile"));
        login.put("member_type", member.getIntValue("member_type"));
        return login;
    }

    private JSONObject ownDevice(JSONObject member, String number) throws Failure {
        JSONObject device = device(number);
        if (device == null || !member.getString("member_id").equals(device.getString("owner_id"))) {
            throw new Failure(FAILED, "设备不存在");
        }
        return device;
    }

    private JSONObject performer(String ownerId, String useId) {
        for (JSONObject performer : all("performers", "owner_id", ownerId)) {
            if (performer.getString("use_id").equals(useId)) {
                return performer;
            }
        }
        return null;
    }

    /** Binds a device to a performer and starts its usage record. */
    private void bind(JSONObject device, JSONObject performer, String reason) {
        device.put("use_id", performer.getString("use_id"));
        JSONObject task = new JSONObject();
        task.put("id", newId());
        task.put("equipment_number", device.getString("equipment_number"));
        task.put("owner_id", device.getString("owner_id"));
        task.put("use_id", performer.getString("use_id"));
        task.put("use_reason", reason);
        task.put("start_time", now());
        data.getJSONArray("tasks").add(task);
        String title = "设备匹配";
        String text = "设备" + device.getString("equipment_number") + "已匹配给" + performer.getString("realname");
        message(device.getString("owner_id"), title, text);
        JSONObject user = member(performer.getString("mobile"));
        message(user == null ? null : user.getString("member_id"), title, text);
    }

    private void unbind(JSONObject device) {
        for (JSONObject task : all("tasks", "equipment_number", device.getString("equipment_number"))) {
            if (task.getString("end_time") == null) {
                task.put("end_time", now());
            }
        }
        device.remove("use_id");
    }

    private JSONObject currentTask(JSONObject device) {
        for (JSONObject task : all("tasks", "equipment_number", device.getString("equipment_number"))) {
            if (task.getString("end_time") == null) {
                return task;
            }
        }
        return null;
    }

    private boolean expired(JSONObject dispatch) {
        return !new Date().before(time(dispatch.getString("assign_end_time")));
    }

    private boolean active(JSONObject dispatch) {
        Date end = time(dispatch.getString("assign_end_time"));
        Date start = time(dispatch.getString("assign_start_time"));
        Date now = new Date();
        return dispatch.getIntValue("assign_status") == 10 && start != null && end != null && !now.before(start) && now.before(end);
    }

    /** A device as a row of the device list (IndexEntity). */
    private JSONObject row(JSONObject device, JSONObject dispatch) {
        JSONObject row = new JSONObject();
        for (String key : new String[]{"equipment_number", "equipment_nickname", "is_on_line", "online_time",
                "surplus_flow", "longitude", "latitude", "token_key"}) {
            row.put(key, device.get(key));
        }
        row.put("id", device.getString("equipment_number"));
        row.put("member_id", device.getString("owner_id"));
        row.put("add_time", device.getString("add_time"));
        JSONObject performer = device.getString("use_id") == null ? null : performer(device.getString("owner_id"), device.getString("use_id"));
        if (performer != null) {
            row.put("user_name", performer.getString("realname"));
            row.put("realname", performer.getString("realname"));
            row.put("user_mobile", performer.getString("mobile"));
            row.put("user_member_id", performer.getString("use_id"));
            row.put("post", performer.getString("post"));
            JSONObject task = currentTask(device);
            if (task != null) {
                row.put("id", task.getString("id"));
                row.put("use_reason", task.getString("use_reason"));
                row.put("start_time", task.getString("start_time"));
            }
        }
        if (dispatch != null) {
            row.put("assign_id", dispatch.getString("id"));
            row.put("intercom_permissions", dispatch.getIntValue("intercom_permissions"));
            row.put("start_time", dispatch.getString("assign_start_time"));
            row.put("end_time", dispatch.getString("assign_end_time"));
        }
        return row;
    }

    /** Devices a member sees: an owner its own, a monitor those dispatched to it now, a user those of the companies it performs for. */
    private List<JSONObject> visibleDevices(JSONObject member) {
        List<JSONObject> rows = new ArrayList<>();
        int type = member.getIntValue("member_type");
        if (type == 10) {
            for (JSONObject device : all("devices", "owner_id", member.getString("member_id"))) {
                rows.add(row(device, null));
            }
        } else if (type == 20) {
            for (JSONObject dispatch : all("dispatches", "mobile", member.getString("mobile"))) {
                JSONObject device = device(dispatch.getString("equipment_number"));
                if (device != null && active(dispatch)) {
                    rows.add(row(device, dispatch));
                }
            }
        } else {
            for (JSONObject performer : all("performers", "mobile", member.getString("mobile"))) {
                for (JSONObject device : all("devices", "owner_id", performer.getString("owner_id"))) {
                    rows.add(row(device, null));
                }
            }
        }
        return rows;
    }

    private JSONObject userInfo(JSONObject member) {
        JSONObject info = new JSONObject();
        for (String key : new String[]{"realname", "mobile", "member_pictures", "member_type", "mailbox", "company"}) {
            info.put(key, member.get(key));
        }
        return info;
    }

    // ------------------------------------------------------------------ endpoints

    private void registerUserEndpoints() {
        publicEndpoints.put("/User/send_verification_code", (params, member) -> {
            String mobile = require(params, "mobile", "请输入手机号");
            int type = params.getIntValue("type");
            boolean registered = member(mobile) != null;
            if (type == 20 && registered) {
                throw new Failure(FAILED, "该手机号已注册");
            }
            if (type != 20 && !registered) {
                throw new Failure(FAILED, "该手机号未注册");
            }
            codes.put(mobile + "/" + type, String.format("%06d", random.nextInt(1000000)));
            return null;
        });
        publicEndpoints.put("/User/user_login", (params, member) -> {
            String mobile = require(params, "mobile", "请输入手机号");
            JSONObject found = member(mobile);
            if (found == null) {
                throw new Failure(FAILED, "该手机号未注册");
            }
            if (params.containsKey("verification_code")) {
                checkCode(mobile, 10, params.getString("verification_code"));
            } else if (!found.getString("password").equals(params.getString("password"))) {
                throw new Failure(FAILED, "密码错误");
            }
            return login(found);
        });
        publicEndpoints.put("/User/register", (params, member) -> {
            String mobile = require(params, "mobile", "请输入手机号");
            String password = require(params, "password", "请输入密码");
            if (!password.equals(params.getString("confirm_password"))) {
                throw new Failure(FAILED, "两次密码输入不一致");
            }
            if (member(mobile) != null) {
                throw new Failure(FAILED, "该手机号已注册");
            }
            checkCode(mobile, 20, params.getString("verification_code"));
            JSONObject created = new JSONObject();
            created.put("member_id", newId());
            created.put("mobile", mobile);
            created.put("password", password);
            created.put("member_type", 20);
            data.getJSONArray("members").add(created);
            return null;
        });
        publicEndpoints.put("/User/forget_password", (params, member) -> {
            String mobile = require(params, "mobile", "请输入手机号");
            String password = require(params, "password", "请输入密码");
            JSONObject found = member(mobile);
            if (found == null) {
                throw new Failure(FAILED, "该手机号未注册");
            }
            checkCode(mobile, 30, params.getString("verification_code"));
            found.put("password", password);
            found.remove("token");
            return null;
        });
        memberEndpoints.put("/User/user_info", (params, member) -> userInfo(member));
        memberEndpoints.put("/User/update_user_info", (params, member) -> {
            member.put("realname", params.getString("realname"));
            member.put("mailbox", params.getString("mailbox"));
            if (params.getString("member_pictures") != null) {
                member.put("member_pictures", params.getString("member_pictures"));
            }
            return null;
        });
        memberEndpoints.put("/User/image_upload", (params, member) -> {
            byte[] file = params.getBytes("file");
            if (file == null || file.length == 0) {
                throw new Failure(FAILED, "请选择图片");
            }
            String path = "/uploads/" + newId() + ".jpg";
            files.put(path, file);
            return baseUrl() + path;
        });
        memberEndpoints.put("/User/log_out", (params, member) -> {
            member.remove("token");
            return null;
        });
    }

    private void registerDeviceEndpoints() {
        memberEndpoints.put("/Owner/owner_index", (params, member) -> page(visibleDevices(member), params));
        memberEndpoints.put("/Use/researcher_index", (params, member) -> page(visibleDevices(member), params));
        memberEndpoints.put("/Use/use_index", (params, member) -> page(visibleDevices(member), params));
        memberEndpoints.put("/System/equipment_list", (params, member) -> {
            List<JSONObject> devices = new ArrayList<>();
            for (JSONObject row : visibleDevices(member)) {
                JSONObject device = new JSONObject();
                device.put("equipment_number", row.get("equipment_number"));
                device.put("equipment_nickname", row.get("equipment_nickname"));
                devices.add(device);
            }
            return devices;
        });
        memberEndpoints.put("/Use/update_member_type", (params, member) -> {
            int type = params.getIntValue("member_type");
            if (member.getIntValue("member_type") == 10 || (type != 20 && type != 30)) {
                throw new Failure(FAILED, "不能切换到该角色");
            }
            member.put("member_type", type);
            return loginEntity(member);
        });
        memberEndpoints.put("/Owner/user_list", (params, member) -> {
            Map<String, JSONObject> users = new HashMap<>();
            for (JSONObject dispatch : all("dispatches", "owner_id", member.getString("member_id"))) {
                JSONObject user = new JSONObject();
                JSONObject registered = member(dispatch.getString("mobile"));
                user.put("mobile", dispatch.getString("mobile"));
                user.put("realname", registered == null ? null : registered.getString("realname"));
                users.put(dispatch.getString("mobile"), user);
            }
            return new ArrayList<>(users.values());
        });
        memberEndpoints.put("/Owner/dispatch_equipment", (params, member) -> {
            JSONObject device = ownDevice(member, params.getString("equipment_number"));
            String mobile = require(params, "mobile", "请输入手机号");
            Date start = time(params.getString("assign_start_time"));
            Date end = time(params.getString("assign_end_time"));
            if (start == null || end == null || !end.after(start)) {
                throw new Failure(FAILED, "分派时间不正确");
            }
            JSONObject dispatch = new JSONObject();
            dispatch.put("id", newId());
            dispatch.put("owner_id", member.getString("member_id"));
            dispatch.put("mobile", mobile);
            dispatch.put("equipment_number", device.getString("equipment_number"));
            dispatch.put("assign_start_time", params.getString("assign_start_time"));
            dispatch.put("assign_end_time", params.getString("assign_end_time"));
            dispatch.put("intercom_permissions", params.getIntValue("intercom_permissions"));
            dispatch.put("assign_status", 10);
            dispatch.put("add_time", now());
            data.getJSONArray("dispatches").add(dispatch);
            String text = "设备" + device.getString("equipment_number") + "已分派给" + mobile;
            message(member.getString("member_id"), "设备分派", text);
            JSONObject user = member(mobile);
            message(user == null ? null : user.getString("member_id"), "设备分派", text);
            return null;
        });
        memberEndpoints.put("/Owner/del_dispatch", (params, member) -> {
            JSONObject dispatch = find("dispatches", "id", params.getString("id"));
            if (dispatch == null || !member.getString("member_id").equals(dispatch.getString("owner_id"))) {
                throw new Failure(FAILED, "分派不存在");
            }
            if (dispatch.getIntValue("assign_status") != 10 || expired(dispatch)) {
                throw new Failure(FAILED, "该分派已失效");
            }
            dispatch.put("assign_status", 40);
            return null;
        });
        memberEndpoints.put("/Owner/authority_management", (params, member) -> {
            JSONArray groups = new JSONArray();
            for (JSONObject device : all("devices", "owner_id", member.getString("member_id"))) {
                JSONArray content = new JSONArray();
                for (JSONObject dispatch : all("dispatches", "equipment_number", device.getString("equipment_number"))) {
                    JSONObject item = new JSONObject();
                    item.putAll(dispatch);
                    item.put("member_id", dispatch.getString("owner_id"));
                    item.put("equipment_nickname", device.getString("equipment_nickname"));
                    if (item.getIntValue("assign_status") == 10 && expired(dispatch)) {
                        item.put("assign_status", 30);
                    }
                    JSONObject user = member(dispatch.getString("mobile"));
                    item.put("supervisor", user == null ? null : user.getString("realname"));
                    item.put("is_register", user == null ? 0 : 1);
                    long days = (time(dispatch.getString("assign_end_time")).getTime() - time(dispatch.getString("assign_start_time")).getTime()) / 86400000L;
                    item.put("assign_time", Math.max(1, days));
                    content.add(item);
                }
                if (!content.isEmpty()) {
                    JSONObject group = new JSONObject();
                    group.put("equipment_number", device.getString("equipment_number"));
                    group.put("equipment_nickname", device.getString("equipment_nickname"));
                    group.put("content", content);
                    groups.add(group);
                }
            }
            return groups;
        });
        memberEndpoints.put("/Owner/performer_list", (params, member) -> {
            JSONObject result = new JSONObject();
            result.put("enterprise_name", member.getString("company"));
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject performer : all("performers", "owner_id", member.getString("member_id"))) {
                JSONObject person = new JSONObject();
                person.putAll(performer);
                JSONObject user = member(performer.getString("mobile"));
                person.put("member_last_time", user == null ? null : user.getString("member_last_time"));
                list.add(person);
            }
            result.put("list", list);
            return result;
        });
        memberEndpoints.put("/Owner/get_performer_realname", (params, member) -> {
            String mobile = params.getString("mobile");
            for (JSONObject performer : all("performers", "mobile", mobile)) {
                return performer;
            }
            JSONObject user = member(mobile);
            if (user == null) {
                return null;
            }
            JSONObject person = new JSONObject();
            person.put("mobile", mobile);
            person.put("realname", user.getString("realname"));
            return person;
        });
        memberEndpoints.put("/Owner/add_match_person", (params, member) -> {
            String mobile = require(params, "mobile", "请输入手机号");
            for (JSONObject existing : all("performers", "mobile", mobile)) {
                if (member.getString("member_id").equals(existing.getString("owner_id"))) {
                    throw new Failure(FAILED, "该人员已添加");
                }
            }
            JSONObject performer = new JSONObject();
            JSONObject user = member(mobile);
            performer.put("use_id", user != null ? user.getString("member_id") : newId());
            performer.put("owner_id", member.getString("member_id"));
            performer.put("mobile", mobile);
            performer.put("realname", require(params, "realname", "请输入姓名"));
            performer.put("post", require(params, "post", "请输入岗位"));
            performer.put("enterprise_name", params.getString("enterprise_name"));
            data.getJSONArray("performers").add(performer);
            return null;
        });
        memberEndpoints.put("/Owner/performer_del", (params, member) -> {
            JSONObject performer = performer(member.getString("member_id"), params.getString("user_id"));
            if (performer == null) {
                throw new Failure(FAILED, "人员不存在");
            }
            for (JSONObject device : all("devices", "use_id", performer.getString("use_id"))) {
                unbind(device);
            }
            data.getJSONArray("performers").remove(performer);
            return null;
        });
        memberEndpoints.put("/Owner/select_match_person", (params, member) -> {
            JSONObject device = ownDevice(member, params.getString("equipment_number"));
            JSONObject performer = performer(member.getString("member_id"), params.getString("user_id"));
            if (performer == null) {
                throw new Failure(FAILED, "人员不存在");
            }
            if (device.getString("use_id") != null) {
                throw new Failure(FAILED, "该设备已匹配人员");
            }
            bind(device, performer, "");
            return null;
        });
        memberEndpoints.put("/Owner/performer_unbundle", (params, member) -> {
            JSONObject device = ownDevice(member, params.getString("equipment_number"));
            if (!params.getString("user_id").equals(device.getString("use_id"))) {
                throw new Failure(FAILED, "该设备未匹配此人员");
            }
            unbind(device);
            return null;
        });
        memberEndpoints.put("/Use/add_task", (params, member) -> {
            JSONObject device = device(params.getString("equipment_number"));
            if (device == null || !device.getString("owner_id").equals(params.getString("member_id"))) {
                throw new Failure(FAILED, "二维码不是该企业的设备");
            }
            JSONObject performer = null;
            for (JSONObject candidate : all("performers", "mobile", member.getString("mobile"))) {
                if (candidate.getString("owner_id").equals(device.getString("owner_id"))) {
                    performer = candidate;
                }
            }
            if (performer == null) {
                throw new Failure(FAILED, "您不是该企业的执行人");
            }
            if (device.getString("use_id") != null) {
                throw new Failure(FAILED, "该设备正在被使用");
            }
            bind(device, performer, params.getString("use_reason"));
            return null;
        });
        memberEndpoints.put("/Owner/user_log_list", (params, member) -> {
            List<JSONObject> logs = new ArrayList<>();
            Date from = params.getString("start_time") == null ? null : time(params.getString("start_time"));
            Date to = params.getString("end_time") == null ? null : time(params.getString("end_time"));
            for (JSONObject task : all("tasks", "owner_id", member.getString("member_id"))) {
                Date started = time(task.getString("start_time"));
                if ((params.getString("equipment_number") != null && !params.getString("equipment_number").equals(task.getString("equipment_number")))
                        || (from != null && started.before(from)) || (to != null && started.after(to))) {
                    continue;
                }
                JSONObject device = device(task.getString("equipment_number"));
                JSONObject performer = performer(task.getString("owner_id"), task.getString("use_id"));
                JSONObject log = new JSONObject();
                log.put("equipment_number", task.getString("equipment_number"));
                log.put("equipment_nickname", device == null ? null : device.getString("equipment_nickname"));
                log.put("user_name", performer == null ? null : performer.getString("realname"));
                log.put("post", performer == null ? null : performer.getString("post"));
                log.put("use_reason", task.getString("use_reason"));
                log.put("start_time", task.getString("start_time"));
                log.put("end_time", task.getString("end_time"));
                logs.add(0, log);
            }
            return page(logs, params);
        });
        memberEndpoints.put("/Use/voice_intercom_access", (params, member) -> {
            JSONObject dispatch = find("dispatches", "id", params.getString("assign_id"));
            if (dispatch == null || !member.getString("mobile").equals(dispatch.getString("mobile"))) {
                throw new Failure(FAILED, "分派不存在");
            }
            JSONObject access = new JSONObject();
            access.put("intercom_permissions", String.valueOf(dispatch.getIntValue("intercom_permissions")));
            return access;
        });
        memberEndpoints.put("/Equipment/get_the_video_connection", (params, member) -> {
            JSONObject device = device(params.getString("equipment_number"));
            boolean visible = false;
            for (JSONObject row : visibleDevices(member)) {
                visible |= row.getString("equipment_number").equals(params.getString("equipment_number"));
            }
            if (device == null || !visible) {
                throw new Failure(FAILED, "没有该设备的权限");
            }
            if (device.getIntValue("is_on_line") != 10) {
                throw new Failure(FAILED, "设备已离线");
            }
            if (rtc != null) {
                String room = "1" + device.getString("equipment_number");
                if (params.getIntValue("action_type") == 10) {
                    rtc.putDevice(room, device.getString("token_key"));
                } else {
                    rtc.removeDevice(room, device.getString("token_key"));
                }
            }
            return null;
        });
        memberEndpoints.put("/IntegratCloud/get_token", (params, member) -> {
            String userId = require(params, "user_id", "缺少用户");
            String token = UUID.randomUUID().toString();
            rtcTokens.put(token, userId);
            JSONObject result = new JSONObject();
            result.put("token", token);
            return result;
        });
        memberEndpoints.put("/IntegratCloud/send_room_number", (params, member) -> {
            JSONObject device = device(params.getString("equipment_number"));
            if (device == null) {
                throw new Failure(FAILED, "设备不存在");
            }
            device.put("room_number", params.getString("room_number"));
            if (rtc != null && !device.getBooleanValue("camera_off")) {
                final String room = "1" + device.getString("equipment_number");
                final String deviceId = device.getString("token_key");
                devicesClock.schedule(() -> rtc.startStream(room, deviceId), 300, TimeUnit.MILLISECONDS);
            }
            return null;
        });
    }

    private void registerSystemEndpoints() {
        publicEndpoints.put("/System/h_detail", (params, member) -> {
            String html = data.getJSONObject("pages").getString(params.getString("type"));
            if (html == null) {
                throw new Failure(FAILED, "页面不存在");
            }
            return html;
        });
        publicEndpoints.put("/System/faq", (params, member) -> page(data.getJSONArray("faq"), params));
        publicEndpoints.put("/System/after_class", (params, member) -> data.getJSONArray("reasons"));
        publicEndpoints.put("/System/get_app_version", (params, member) -> data.getJSONObject("version"));
        memberEndpoints.put("/System/service_add", (params, member) -> {
            JSONObject service = new JSONObject();
            service.putAll(params);
            service.remove("sign");
            service.put("add_time", now());
            data.getJSONArray("services").add(service);
            return null;
        });
        memberEndpoints.put("/System/information_log_list", (params, member) -> {
            List<JSONObject> messages = all("messages", "member_id", member.getString("member_id"));
            java.util.Collections.reverse(messages);
            JSONObject page = page(messages, params);
            for (Object message : page.getJSONArray("data")) {
                ((JSONObject) message).put("read", true);
            }
            return page;
        });
        memberEndpoints.put("/System/information_log_num", (params, member) -> {
            int unread = 0;
            for (JSONObject message : all("messages", "member_id", member.getString("member_id"))) {
                unread += message.getBooleanValue("read") ? 0 : 1;
            }
            JSONObject count = new JSONObject();
            count.put("data", unread);
            return count;
        });
    }
}
