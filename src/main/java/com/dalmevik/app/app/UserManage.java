/*
 * Reads and clears the logged-in user's data. The data sits in two cache entries: the LoginEntity
 * under CACHE_LOGIN and the UserInfoEntity under CACHE_USER. Each getter reads the cache again on
 * every call instead of keeping a copy. Role codes 10, 20 and 30 are mapped to labels and used to
 * decide whether the role may be switched.
 */
package com.dalmevik.app.app;

import com.dalmevik.app.entity.LoginEntity;
import com.dalmevik.app.entity.UserInfoEntity;
import com.dalmevik.app.utils.CacheUtil;
import com.umeng.analytics.MobclickAgent;

public class UserManage {

    public static final int USER_OWNER = 10;//所有者

    public static final int USER_MONITOR = 20;//监控者

    public static final int USER_USED = 30;//使用者

    /**
     * 退出登录
     */
    public static void logout() {
        // Does nothing unless IS_LOGIN is set, so a repeated call neither clears the cache again
        // nor reports a second sign-off to analytics.
        if (Constants.IS_LOGIN) {
            Constants.IS_LOGIN = false;
            Constants.TOKEN = null;
            CacheUtil.removeObj(Constants.CACHE_LOGIN);
            CacheUtil.removeObj(Constants.CACHE_USER);
            CacheUtil.removeObj(Constants.CACHE_VOLUME_OPEN);
            MobclickAgent.onProfileSignOff();//统计账号登出
        }
    }

    /**
     * Removes the same three keys as logout but leaves the Constants flags and analytics
     * untouched.
     */
    public static void clearUserData() {
        CacheUtil.removeObj(Constants.CACHE_LOGIN);
        CacheUtil.removeObj(Constants.CACHE_USER);
        CacheUtil.removeObj(Constants.CACHE_VOLUME_OPEN);
    }


    public static UserInfoEntity getUser() {
        return CacheUtil.getObj(Constants.CACHE_USER);
    }


    public static String getToken() {
        LoginEntity loginEntity = CacheUtil.getObj(Constants.CACHE_LOGIN);
        return loginEntity != null ? loginEntity.getToken() : null;
    }

    public static String getUserId() {
        LoginEntity loginEntity = CacheUtil.getObj(Constants.CACHE_LOGIN);
        // Returns an empty string when there is no login, unlike the getters beside it, which
        // return null.
        return loginEntity != null ? loginEntity.getMember_id() : "";
    }

    public static String getMobile() {
        LoginEntity loginEntity = CacheUtil.getObj(Constants.CACHE_LOGIN);
        return loginEntity != null ? loginEntity.getMobile() : null;
    }

    public static Integer getMemberType() {
        // Reads the member type from the login entry, while getMemberTypeValue and
        // canChangeMemberType read it from the user entry.
        LoginEntity loginEntity = CacheUtil.getObj(Constants.CACHE_LOGIN);
        return loginEntity != null ? Integer.valueOf(loginEntity.getMember_type()) : null;
    }

    public static void setMemberType(int memberType) {
        UserInfoEntity user = getUser();
        if (user != null) {
            user.setMember_type(memberType);
        }
        // The value is written back under CACHE_USER whether or not a user was found.
        CacheUtil.putObj(Constants.CACHE_USER, user);
    }

    public static String getMemberTypeValue(Integer memberType) {
        String value = "未知角色";
        // Example: given null, with a cached user of type 20, the method returns the label for
        // USER_MONITOR. With neither an argument nor a cached user, it returns the unknown-role
        // label.
        if (memberType == null) {
            UserInfoEntity userInfoEntity = getUser();
            if (userInfoEntity != null) {
                memberType = userInfoEntity.getMember_type();
            }
        }
        if (memberType == null) {
            return value;
        }
        if (memberType == USER_MONITOR) {
            return "监控者";
        }
        if (memberType == USER_OWNER) {
            return "所有者";
        }
        if (memberType == USER_USED) {
            return "使用者";
        }
        return value;
    }

    /**
     * 是否能切换
     */
    public static boolean canChangeMemberType() {
        UserInfoEntity userInfoEntity = getUser();
        // An owner or an unknown type gives false.
        return userInfoEntity != null && (userInfoEntity.getMember_type() == USER_MONITOR || userInfoEntity.getMember_type() == USER_USED);
    }


    /**
     * 用户是否已登录
     */
    public static boolean isLogin() {
        // A cached login whose token is null counts as logged out, even though IS_LOGIN was set
        // from the key's presence.
        return Constants.IS_LOGIN && Constants.TOKEN != null;
    }
}
