/*
 * Lower-case hex digests of UTF-8 text. hex is shared with SignUtil, which passes SHA-1 instead of
 * MD5.
 */
package com.prilaren.library.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
    /**
     * Lower-case hex MD5 of the UTF-8 text.
     */
    public static String md5(String text) {
        return hex("MD5", text);
    }

    /**
     * Package-private, and text must not be null.
     */
    static String hex(String algorithm, String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(Charset.forName("UTF-8")))) {
                // b & 0xff turns the signed byte into 0–255 so %02x prints two digits: byte -1
                // becomes ff rather than ffffffff.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Unchecked, because MD5 and SHA-1 are among the algorithms every Java platform must
            // provide.
            throw new IllegalStateException(e);
        }
    }
}
