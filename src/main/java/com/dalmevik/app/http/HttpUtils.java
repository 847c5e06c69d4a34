/*
 * Builds every backend request of the app. Each public method fills a fresh string map with its
 * fields, usually adding the current user's id from UserManage. It then hands the map to the
 * two-argument post, which appends a token-derived sign and posts the map as JSON to BASE_URL plus
 * the endpoint path. Nothing here reads responses; each method only returns the Call it gets from
 * the shared OkHttpUtils instance. uploadFile and rongToken take other routes: the first goes
 * through OkHttpUtils.upload, the second signs its own headers for an absolute URL outside
 * BASE_URL.
 */
package com.dalmevik.app.http;

import com.alibaba.fastjson.JSON;
import com.dalmevik.app.app.Constants;
import com.dalmevik.app.app.UserManage;
import com.prilaren.library.http.OkHttpUtils;
import com.prilaren.library.utils.MD5;
import com.prilaren.library.utils.SignUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import okhttp3.Call;

public class HttpUtils {
    public static final String BASE_URL_PROD = "https://web.service.example";
    public static final String BASE_URL_DEV = "https://dev.service.example";

    /**
     * The host is picked once, when the class loads, from DEBUG at that moment. Because this is a
     * non-final public field, code that reassigns it changes the host for every later request and
     * upload URL, since all of them read it at call time.
     */
    public static String BASE_URL = Constants.DEBUG ? BASE_URL_DEV : BASE_URL_PROD;

    /**
     * Only getSign mixes this key into the request signature; it is never sent as a field or
     * header of its own.
     */
    private static final String SERCET_KEY = "YOUR_SECRET_KEY";

    /**
     * Not derived from BASE_URL, so switching between the debug and production hosts leaves this
     * address unchanged.
     */
    public static final String WEB_SOCKET_URL = "ws://203.0.113.10:2347";

    /**
     * Concatenated on each call, so it follows the current BASE_URL value.
     */
    public static String getUploadUrl() {
        return BASE_URL + "/Public/Upload/";
    }

    private static Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("_cutk", UserManage.getToken());
        return headers;
    }

    /**
     * Hashes the token, appends the key and hashes again: MD5(MD5(TOKEN) + key). The result
     * depends only on the token, not on the request fields, so every request made under the same
     * token carries the same sign. Both callers check TOKEN for null before using it.
     */
    private static String getSign() {
        return MD5.md5(MD5.md5(Constants.TOKEN)+SERCET_KEY);
    }

    /**
     * Entry point for every endpoint method except uploadFile and rongToken. It writes "sign" into
     * the caller's map, so the map is changed in place. When TOKEN is null the request goes out
     * without a sign, and null is passed for headers.
     */
    private static Call post(String url, Map<String, String> params) {
        if (Constants.TOKEN != null) {
            params.put("sign", getSign());
        }
        return post(url, params, null);
    }

    /**
     * Serializes the whole map with fastjson into one JSON body, so every value travels as a JSON
     * string. Paths are appended directly to BASE_URL, so they must start with a slash, e.g.
     * "/User/user_info" becomes BASE_URL + "/User/user_info".
     */
    private static Call post(String url, Map<String, String> params, Map<String, String> headers) {
        return OkHttpUtils.getInstance().postJson(BASE_URL + url, JSON.toJSONString(params), headers);
    }

    /**
     * Applies the same signing rule as post but sends through OkHttpUtils.upload with the full
     * upload endpoint. The fields are handed over as a map next to the file path rather than as a
     * JSON body, and no headers are passed.
     */
    public static Call uploadFile(String filePath) {
        Map<String, String> params = new HashMap<>();
        params.put("member_id", UserManage.getUserId());
        if (Constants.TOKEN != null) {
            params.put("sign", getSign());
        }
        return OkHttpUtils.getInstance().upload(BASE_URL + "/User/image_upload", filePath, params, null);
    }

    /**
     * Both login methods post to the same endpoint; they differ only in sending password versus
     * verification_code.
     */
    public static Call loginByPassword(String mobile, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("password", password);
        return post("/User/user_login", params);
    }

    public static Call loginByCaptcha(String mobile, String captcha) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("verification_code", captcha);
        return post("/User/user_login", params);
    }

    public static Call forgetPassword(String mobile, String password, String captcha) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("password", password);
        // confirm_password is filled from the same argument, as in register, so the two always
        // match; comparing two user entries has to happen before this call.
        params.put("confirm_password", password);
        params.put("verification_code", captcha);
        return post("/User/forget_password", params);
    }

    public static Call register(String mobile, String password, String captcha) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("confirm_password", password);
        params.put("verification_code", captcha);
        return post("/User/register", params);
    }

    /**
     * @param page 页数
     */
    public static Call ownerIndex(int page) {
        Map<String, String> params = new HashMap<>();
        params.put("member_id", UserManage.getUserId());
        params.put("page", String.valueOf(page));
        // Page size is fixed at 10 here and in userLogList, faq, messageList and researcherIndex;
        // the page number is passed through unchanged.
        params.put("pagenum", String.valueOf(10));
        return post("/Owner/owner_index", params);
    }

    /**
     * intercom_permissions true is sent as 10 and false as 40; the start and end times are
     * forwarded as the strings given, with no format check.
     */
    public static Call dispatch(String mobile, String equipment_number, String assign_start_time, String assign_end_time, boolean intercom_permissions) {
        Map<String, String> params = new HashMap<>();
        params.put("member_id", UserManage.getUserId());
        params.put("mobile", mobile);
        params.put("equipment_number", equipment_number);
        params.put("assign_start_time", assign_start_time);
        params.put("assign_end_time", assign_end_time);
        //通话权限  布尔值转普通权限和高级权限  10---普通权限  40---高级权限
        params.put("intercom_permissions", String.valueOf(intercom_permissions ? 10 : 40));
        return post("/Owner/dispatch_equipment", params);
    }

    /**
     * Sends the given id together with the current user's id.
     */
    public static Call delDispatch(String id) {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("member_id", UserManage.getUserId());
        return post("/Owner/del_dispatch", params);
    }

    public static Call userList() {
        Map<String, String> params = new HashMap<>();
        params.put("member_id", UserManage.getUserId());
        return post("/Owner/user_list", params);
    }

    /**
     * The start and end times are passed through as given, so the caller decides their format.
     */
    public static Call userLogList(String equipment_number, String startTime, String endTime, int page) {
        Map<String, String> params = new HashMap<>();
        params.put("member_id", UserManage.getUserId());
        params.put("equipment_number", equipment_number);
        params.put("start_time", startTime);
        params.put("end_time", endTime);
        params.put("page", String.valueOf(page));
        params.put("pagenum", String.valueOf(10));
        return post("/Owner/user_log_list", params);
    }

    public static Call userInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("member_id", UserManage.getUserId());
        return post("/User/user_info", params);
    }

    /**
     * All three profile fields are sent on every call. By default fastjson leaves out entries
     * whose value is null, so a null argument drops that key from the body instead of sending
     * null.
     */
    public static Call userUpdate(String realname, String member_pictures, String mailbox) {
        Map<String, String> params = new HashMap<>();
        params.put("member_id", UserManage.getUserId());
        //用户昵称
        params.put("realname", realname);
        //图片地址
        params.put("member_pictures", member_pictures);
        //邮箱地址
        params.put("mailbox", mailbox);
        return post("/User/update_user_info", params);
    }

    //权限管理列表
    public static Call authorityManagement() {
        Map<String, String> params = new HashMap<>();
        params.put("member_id", UserManage.getUserId());
        return post("/Owner/authority_management", params);
    }

    /**
     * Same request as html("10").
     */
    public static Call htmlGoods() {
        Map<String, String> params = new HashMap<>();
        params.put("type", "10");
        return post("/System/h_detail", params);
    }

    /**
     * @param type 10--->搬运指南  20--->售后政策
     */
    public static Call html(String type) {
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        return post("/System/h_detail", params);
    }

    public static Call reasonList() {
        Map<String, String> params = new HashMap<>();
        params.put("type", "10");
        return post("/System/after_class", params);
    }

    public static Call deviceList() {
        Map<String, String> params = new HashMap<>();
        params.put("member_id", UserManage.getUserId());
        return post("/System/equipment_list", params);
    }


    //售后申请页面申请加入
    public static Call applyAferSale(String equipment_number, String reasonId, String reason, String content) {
        Map<String, String> params = new HashMap<>();
        params.put("apply_member_id", UserManage.getUserId());
        // String.valueOf on the member type gives the text "null" when UserManage has none. This
        // differs from messageList, which leaves type out in that case.
        params.put("member_type", String.valueOf(UserManage.getMemberType()));
        params.put("equipment_number", equipment_number);
        params.put("ids", reasonId);
        // The reason argument fills "application" and content fills "reason".
        params.put("application", reason);
        params.put("reason", content);
        return post("/System/service_add", params);
    }

    //常见问题列表
    public static Call faq(int page) {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("pagenum", String.valueOf(10));
        return post("/System/faq", params);
    }

    public static Call messageList(int page) {
        Map<String, String> params = new HashMap<>();
        params.put("member_id", UserManage.getUserId());
        Integer memberType = UserManage.getMemberType();
        if (null != memberType) {
            // type is left out when the member type is unknown; an owner gets "10" and every other
            // type gets "20".
            params.put("type", memberType == UserManage.USER_OWNER ? "10" : "20");
        }
        params.put("page", String.valueOf(page));
        params.put("pagenum", String.valueOf(10));
        return post("/System/information_log_list", params);
    }

    public static Call messageNum() {
        Map<String, String> params = new HashMap<>();
        params.put("member_id", UserManage.getUserId());
        Integer memberType = UserManage.getMemberType();
        if (null != memberType) {
            // Uses the same type rule as messageList.
            params.put("type", memberType == UserManage.USER_OWNER ? "10" : "20");
        }
        return post("/System/information_log_num", params);
    }

    public static Call logout() {
        Map<String, String> params = new HashMap<>();
        params.put("member_id", UserManage.getUserId());
        return post("/User/log_out", params);
    }

    public static Call useIndex() {
        Map<String, String> params = new HashMap<>();
        // The current user is sent as use_member_id here, as in add_task and update_task, not as
        // member_id.
        params.put("use_member_id", UserManage.getUserId());
        return post("/Use/use_index", params);
    }

    public static Call useAddTask(String member_id, String use_reason, String equipment_number) {
        Map<String, String> params = new HashMap<>();
        params.put("use_member_id", UserManage.getUserId());
        // member_id is the member supplied by the caller, while the current user goes in
        // use_member_id.
        params.put("member_id", member_id);
        params.put("use_reason", use_reason);
        params.put("equipment_number", equipment_number);
        return post("/Use/add_task", params);
    }

    public static Call useUpdateTask(String task_id, String use_reason) {
        Map<String, String> params = new HashMap<>();
        params.put("use_member_id", UserManage.getUserId());
        params.put("task_id", task_id);
        params.put("use_reason", use_reason);
        return post("/Use/update_task", params);
    }

    public static Call researcherIndex(int page) {
        Map<String, String> params = new HashMap<>();
        params.put("member_id", UserManage.getUserId());
        // Besides the user id, this sends the mobile number stored in UserManage.
        params.put("mobile", UserManage.getMobile());
        params.put("page", String.valueOf(page));
        params.put("pagenum", String.valueOf(10));
        return post("/Use/researcher_index", params);
    }

    /**
     * task_id and equipment_number are passed as given; action_type is converted from the int to
     * its decimal string.
     */
    public static Call video(String equipment_number, String task_id, int action_type) {
        Map<String, String> params = new HashMap<>();
        params.put("member_id", UserManage.getUserId());
        params.put("equipment_number", equipment_number);
        params.put("task_id", task_id);
        //1调用视频 2 挂断视频
        params.put("action_type", String.valueOf(action_type));
        return post("/Equipment/get_the_video_connection", params);
    }

    public static Call updateMemberType(int changeMemberType) {
        Map<String, String> params = new HashMap<>();
        params.put("member_id", UserManage.getUserId());
        //  企业用户10  普通用户：20
        params.put("member_type", String.valueOf(changeMemberType));
        return post("/Use/update_member_type", params);
    }

    /**
     * type is sent as the decimal string of the int; its meaning is set by the caller.
     */
    public static Call sendCaptcha(String mobile, int type) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("type", String.valueOf(type));
        return post("/User/send_verification_code", params);
    }

    //修改设备昵称
    public static Call editEquipmentName(String equipment_number, String equipment_nickname) {
        Map<String, String> params = new HashMap<>();
        params.put("member_id", UserManage.getUserId());
        params.put("equipment_number", equipment_number);//  设备编号
        params.put("equipment_nickname", equipment_nickname);
        return post("/Equipment/edit_nickname", params);
    }

    public static Call rongToken(String userId, String appSercet) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        // The nonce is a random integer from 0 to 999999 and the timestamp is in milliseconds.
        // Signature is the SHA-1 of appSercet, nonce and timestamp concatenated in that order,
        // e.g. secret "s", nonce 42 and time 1000 give sha1("s421000"). appSercet itself is not
        // sent.
        String nonce = String.valueOf(new Random().nextInt(1000000));
        long time = System.currentTimeMillis();
        String sign = SignUtil.sha1(appSercet + nonce + time);
        Map<String, String> headers = new HashMap<>();
        headers.put("App-Key", "YOUR_RONG_APP_KEY");
        headers.put("Nonce", nonce);
        headers.put("Timestamp", String.valueOf(time));
        headers.put("Signature", sign);
        // Goes straight to OkHttpUtils.post with an absolute URL and the plain params map, so
        // neither BASE_URL nor the app sign applies here.
        return OkHttpUtils.getInstance().post("http://api.cn.ronghub.com/rtc/user/getToken.json", params, headers);
    }

    //云对讲接入
    public static Call getToken(String equipment_number) {
        Map<String, String> params = new HashMap<>();
        params.put("member_id", UserManage.getUserId());
        params.put("equipment_number", equipment_number);
        // user_id carries the stored mobile number, not the user id.
        params.put("user_id", UserManage.getMobile());
        return post("/IntegratCloud/get_token", params);
    }

    //执行人列表
    public static Call performerList() {
        Map<String, String> params = new HashMap<>();
        params.put("member_id", UserManage.getUserId());
        return post("/Owner/performer_list", params);
    }

    //添加执行人
    public static Call addPerson(String mobile, String realname, String post, String enterprise_name) {
        Map<String, String> params = new HashMap<>();
        params.put("member_id", UserManage.getUserId());
        //执行人电话
        params.put("mobile", mobile);
        //执行人姓名
        params.put("realname", realname);
        //执行人职务：普通分管理人员(1) 仓管总监(2) 仓管经理(3) 分仓经理(4) 仓管员(5)
        params.put("post", post);
        //所在企业：
        params.put("enterprise_name", enterprise_name);
        return post("/Owner/add_match_person", params);
    }

    //删除执行人
    public static Call performerDel(String member_id, String user_id) {
        Map<String, String> params = new HashMap<>();
        // Unlike most owner calls, member_id comes from the caller instead of UserManage.
        params.put("member_id", member_id);
        params.put("user_id", user_id);
        return post("/Owner/performer_del", params);
    }

    //获取执行人姓名
    public static Call getPerformerRealname(String mobile, String enterprise_name) {
        Map<String, String> params = new HashMap<>();
        params.put("member_id", UserManage.getUserId());
        params.put("mobile", mobile);
        params.put("enterprise_name", enterprise_name);
        return post("/Owner/get_performer_realname", params);
    }

    //设备分配执行人
    public static Call performerMatch(String user_id, String equipment_number, String enterprise_name) {
        Map<String, String> params = new HashMap<>();
        params.put("member_id", UserManage.getUserId());
        params.put("user_id", user_id);
        params.put("equipment_number", equipment_number);
        params.put("enterprise_name", enterprise_name);
        return post("/Owner/select_match_person", params);
    }

    //获取公司列表
    public static Call getCompanyList() {
        Map<String, String> params = new HashMap<>();
        params.put("member_id", UserManage.getUserId());
        return post("/User/get_company_list", params);
    }

    //查询设备是否能连接
    public static Call isDeviceOnLine(String equipment_number, String member_id) {
        Map<String, String> params = new HashMap<>();
        // member_id is the caller's argument, and the current user goes in use_member_id.
        params.put("member_id", member_id);
        params.put("equipment_number", equipment_number);
        params.put("use_member_id", UserManage.getUserId());
        return post("/Equipment/isonline_of_device", params);
    }

    //发送房间号
    public static Call sendRoom(String room_number, String equipment_number) {
        Map<String, String> params = new HashMap<>();
        params.put("member_id", UserManage.getUserId());
        //房间号
        params.put("room_number", room_number);
        //设备编号
        params.put("equipment_number", equipment_number);
        return post("/IntegratCloud/send_room_number", params);
    }


    public static Call voice_intercom_access(String assign_id) {
        Map<String, String> params = new HashMap<>();
        params.put("member_id", UserManage.getUserId());
        // Sends the given assign_id together with the current user's id.
        params.put("assign_id", assign_id);
        return post("/Use/voice_intercom_access", params);
    }

    //删除已分配用户
    public static Call performerUnbundle(String user_id, String equipment_number) {
        Map<String, String> params = new HashMap<>();
        params.put("member_id", UserManage.getUserId());
        params.put("equipment_number", equipment_number);
        params.put("user_id", user_id);
        return post("/Owner/performer_unbundle", params);
    }

    //app的更新
    public static Call version() {
        Map<String, String> params = new HashMap<>();
        // Only the user id is sent; no version of the installed app goes with the request.
        params.put("member_id", UserManage.getUserId());
        return post("/System/get_app_version", params);
    }


}
