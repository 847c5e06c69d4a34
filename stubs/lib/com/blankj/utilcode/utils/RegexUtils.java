/*
 * Stand-in for AndroidUtilCode 1.x (com.blankj:utilcode, package com.blankj.utilcode.utils), which the
 * Maven registry does not serve: only the members this app calls.
 */
package com.blankj.utilcode.utils;

import java.util.regex.Pattern;

public class RegexUtils {
    private static final String REGEX_EMAIL = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";

    public static boolean isEmail(CharSequence input) {
        return input != null && input.length() > 0 && Pattern.matches(REGEX_EMAIL, input);
    }
}
