package com.prilaren.library.utils;

public class SignUtil {
    /**
     * Lower-case hex SHA-1 of the UTF-8 text.
     */
    public static String sha1(String text) {
        // Same hex encoding as MD5.md5, giving 40 lower-case characters.
        return MD5.hex("SHA-1", text);
    }
}
