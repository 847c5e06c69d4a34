/*
 * Static helpers for Android text: they put a foreground colour or an absolute size on index
 * ranges of a SpannableStringBuilder, test strings, lists and EditText content for emptiness, mask
 * parts of strings and e-mail addresses, and check input formats with regular expressions. String
 * variants of the span methods wrap the text in a new builder. Builder variants add the span to
 * the builder passed in and return that same builder. Span indices that fall outside the text are
 * ignored rather than thrown on. hideZero builds on changeTextPartColor, and every check method
 * tests its whole argument with Pattern.matches, so that argument must not be null.
 */
package com.prilaren.library.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;

import java.math.BigDecimal;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 字符工具类
 */
public class StringUtil {
    /**
     * 改变字符串的颜色
     *
     * @param text       文本内容
     * @param startIndex 开始地点
     * @param endIndex   结束地点
     * @param color      颜色值
     * @return 包括颜色设置的SpannableStringBuilder
     */
    public static SpannableStringBuilder changeTextPartColor(String text, int startIndex, int endIndex, int color) {
        // Null and "" both give a fresh empty builder; any other text is wrapped and handed to the
        // builder variant below.
        if (TextUtils.isEmpty(text)) {
            return new SpannableStringBuilder("");
        }
        return changeTextPartColor(new SpannableStringBuilder(text), startIndex, endIndex, color);
    }

    /**
     * 改变字符串的颜色
     *
     * @param text       文本内容
     * @param startIndex 开始地点
     * @param endIndex   结束地点
     * @param color      颜色值
     * @return 包括颜色设置的SpannableStringBuilder
     */

    public static SpannableStringBuilder changeTextPartColor(SpannableStringBuilder text, int startIndex, int endIndex, int color) {
        // This case returns a new empty builder, not the one passed in, so callers should use the
        // return value.
        if (text == null || text.length() == 0) {
            return new SpannableStringBuilder("");
        }

        // Any negative index returns the text unchanged, as changeTextPartSize does.
        if (startIndex < 0 || endIndex < 0) {
            return text;
        }

        // A span is set only if startIndex is a real character index (below length) and endIndex
        // is at most length; otherwise the text comes back without a span. Whether startIndex is
        // at most endIndex is not checked here and is left to setSpan.
        if (startIndex <= text.length() - 1 && endIndex <= text.length()) {
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
            // With SPAN_EXCLUSIVE_EXCLUSIVE, text inserted later at either edge of the range does
            // not take the colour.
            text.setSpan(colorSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    /**
     * 设置某个字符串的大小
     *
     * @param text
     * @param startIndex
     * @param endIndex
     * @param size
     * @return
     */
    public static SpannableStringBuilder changeTextPartSize(Context context, SpannableStringBuilder text, int startIndex, int endIndex, float size) {

        // Nothing here checks for null, so text must not be null when both indices are
        // non-negative, because length() is called on it.
        if (startIndex < 0 || endIndex < 0) {
            return text;
        }

        if (startIndex <= text.length() - 1 && endIndex <= text.length()) {
            // The size goes through ScreenUtil.dpToPxInt before reaching AbsoluteSizeSpan, whose
            // one-argument constructor takes pixels.
            AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(ScreenUtil.dpToPxInt(context, size));
            text.setSpan(absoluteSizeSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    /**
     * Every path returns a new builder, and the String passed in is left as it is; an out-of-range
     * pair gives that builder with no span.
     */
    public static SpannableStringBuilder changeTextPartSize(Context context, String text, int startIndex, int endIndex, float size) {

        if (startIndex < 0 || endIndex < 0) {
            return new SpannableStringBuilder(text);
        }

        SpannableStringBuilder textBuilder;
        if (TextUtils.isEmpty(text)) {
            textBuilder = new SpannableStringBuilder("");
        } else if (startIndex <= text.length() - 1 && endIndex <= text.length()) {
            textBuilder = new SpannableStringBuilder(text);
            AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(ScreenUtil.dpToPxInt(context, size));
            textBuilder.setSpan(absoluteSizeSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            textBuilder = new SpannableStringBuilder(text);
        }
        return textBuilder;
    }

    /**
     * 设置指定字符串的大小
     *
     * @param context
     * @param text
     * @param firstStartIndex
     * @param firstEndIndex
     * @param secondStartIndex
     * @param secondEndIndex
     * @param size
     * @return
     */
    public static SpannableStringBuilder changeTextPartSize(Context context, String text, int firstStartIndex, int firstEndIndex, int secondStartIndex, int secondEndIndex, float size) {

        // Passes the same size for both ranges to the overload below.
        return changeTextPartSize(context, text, firstStartIndex, firstEndIndex, secondStartIndex, secondEndIndex, size, size);

    }

    /**
     * 设置指定字符串的大小，并指定后半段字符串大小
     *
     * @param context
     * @param text
     * @param firstStartIndex
     * @param firstEndIndex
     * @param secondStartIndex
     * @param secondEndIndex
     * @param firstTextSize
     * @param secondTextSize
     * @return
     */
    public static SpannableStringBuilder changeTextPartSize(Context context, String text, int firstStartIndex, int firstEndIndex, int secondStartIndex, int secondEndIndex, float firstTextSize, float secondTextSize) {
        // The second range is used only if the first one is valid. An invalid first range leaves
        // the whole text unstyled, even if the second range is valid.
        SpannableStringBuilder textBuilder;
        if (TextUtils.isEmpty(text)) {
            textBuilder = new SpannableStringBuilder("");
        } else if (firstStartIndex >= 0 && firstEndIndex >= 0 && firstStartIndex <= text.length() - 1 && firstEndIndex <= text.length()) {
            textBuilder = new SpannableStringBuilder(text);
            AbsoluteSizeSpan absoluteSizeSpanFirst = new AbsoluteSizeSpan(ScreenUtil.dpToPxInt(context, firstTextSize));
            textBuilder.setSpan(absoluteSizeSpanFirst, firstStartIndex, firstEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The second indices must be strictly positive, so a second range that starts at 0 is
            // never applied.
            if (secondEndIndex > 0 && secondStartIndex > 0 && secondEndIndex <= text.length() && secondStartIndex <= text.length() - 1) {
                // The second range must start at or after firstEndIndex. For "12.34元" with ranges
                // 0..2 and 2..6, both get a size; with 0..3 and 2..6, only the first does.
                if (secondStartIndex >= firstEndIndex) {
                    AbsoluteSizeSpan absoluteSizeSpanSecond = new AbsoluteSizeSpan(ScreenUtil.dpToPxInt(context, secondTextSize));
                    textBuilder.setSpan(absoluteSizeSpanSecond, secondStartIndex, secondEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

        } else {
            textBuilder = new SpannableStringBuilder(text);
        }
        return textBuilder;
    }

    /**
     * 字符串是否为空。null 或者 "" 都认为是空
     *
     * @param text 字符串
     * @return true代表空，false代表非空
     */
    public static boolean isEmpty(String text) {
        // Whitespace counts as content, so " " is not empty.
        return text == null || text.length() == 0;
    }

    /**
     * list是否为空
     *
     * @param dataList List<?>
     * @return true代表空，false代表非空
     */
    public static boolean isListEmpty(List<?> dataList) {
        return dataList == null || dataList.size() == 0;
    }

    /**
     * 字符串是否为非空。!null 或者 !"" 都认为是非空
     *
     * @param text 字符串
     * @return true代表非空，false代表空
     */
    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    /**
     * EditText的输入内容是否为非空。!null 或者 !"" 都认为是非空
     *
     * @param et 输入框
     * @return true代表非空，false代表空
     */
    public static boolean isNotEmpty(EditText et) {
        // et must not be null; the method reads its current text.
        String text = et.getText().toString();
        return isNotEmpty(text);
    }
    /**
     * 取最后的四个字符串
     *
     * @param str 字符串
     */
    public static String getLastFourStr(String str) {
        if (str != null) {
            // "123456" gives "3456"; a string of four characters or fewer, or null, is returned as
            // it is.
            if (str.length() > 4) {
                str = str.substring(str.length() - 4, str.length());
            } else {
                return str;
            }
        }
        return str;
    }


    /**
     * A null string, or one no longer than headStart + end, comes back unchanged. The mask is
     * always four asterisks, however many characters it hides.
     */
    public static String getCutStr(String str, int headStart, int end) {
        if (str != null) {
            // Head and tail together must be shorter than the string, so for "13812345678" with
            // headStart 3 and end 4 the result is "138****5678", and no character shows twice.
            if (str.length() > headStart + end) {
                str = str.substring(0, headStart) +
                        "****" +
                        str.substring(str.length() - end, str.length());
            } else {
                return str;
            }
        }
        return str;
    }
    /**
     * 截取字符串，长度不足时返回原字符串
     *
     * @param oldStr 原始字符串
     * @param start  开始位置
     * @param end    结束位置
     * @return
     */
    public static String subString(String oldStr, int start, int end) {
        String str;
        if (oldStr == null) {
            str = null;
        } else if (oldStr.length() < end) {
            str = oldStr;
        } else {
            str = oldStr.substring(start, end);
        }
        return str;
    }


    /**
     * 名称：隐藏邮箱@之前的字段，如截取前三位。abcd@163.com 返回效果如：abc****@163.com
     */
    public static String hideEmail(String email) {
        if (email != null) {
            if (email.contains("@")) {
                String[] array = email.split("@");
                String str = array[0];
                if (str.length() > 3) {
                    str = str.substring(0, 3);
                    email = str + "****@" + array[1];
                }
            }
        }
        return email;
    }

    /**
     * 把数字中末尾的0用指定颜色显示，比如0.0313200中末尾的00
     *
     * @param bigDecimal
     * @return 对0位隐藏颜色显示的SpannableStringBuilder
     */
    public static SpannableStringBuilder hideZero(BigDecimal bigDecimal, int hideColor) {
        if (bigDecimal == null) {
            return null;
        }
        // Example: 0.0313200 prints as "0.0313200" (9 characters) and strips to "0.03132" (7
        // characters), so characters 7..9, the "00", get hideColor.
        String price = bigDecimal.toPlainString();
        int strLenth = price.length();
        BigDecimal bigDecimalTrim = bigDecimal.stripTrailingZeros();
        int newStrLenth = bigDecimalTrim.toPlainString().length();
        // For 0, both plain strings are "0", so the range is 1..1; index 1 is not below the
        // length, and no span is set. For any zero value the colour can only start after the
        // leading "0".
        if (strLenth == newStrLenth && bigDecimal.compareTo(BigDecimal.ZERO) == 0) {
            return changeTextPartColor(bigDecimal.toPlainString(), 1, strLenth, hideColor);
        }
        // If nothing was stripped, the range starts at the length and changeTextPartColor sets no
        // span. This also covers 100: stripping gives 1E+2, and its plain string is still "100".
        return changeTextPartColor(bigDecimal.toPlainString(), newStrLenth, strLenth, hideColor);
    }

    /**
     * 清除字符串的HTML标记
     *
     * @param str 带HTML标记的字符串
     * @return 清除HTML标记后的字符串
     */
    public static String clearHtmlTag(String str) {
        // Delegates directly to HtmlUtil.delHTMLTag.
        return HtmlUtil.delHTMLTag(str);
    }


    /**
     * 判断密码是否符合规范，8~20位数字和字母，必须同时包含数字和字母
     *
     * @param password 密码
     * @return true符合规范,false不符合规范
     */
    public static boolean checkPassword(String password) {
        // The two lookaheads reject strings made only of digits or only of letters, so "abc12345"
        // passes and "12345678" fails; lengths run from 8 to 20.
        String regex = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,20}";
        return Pattern.matches(regex, password);
    }

    /**
     * 判断交易密码是否符合规范，6位纯数字
     *
     * @param password 密码，默认都要验证
     * @return true符合规范, false不符合规范
     */
    public static boolean checkPayPassword(String password) {
        // Pattern.matches needs the whole string to match, so the input must be exactly six
        // characters 0-9.
        String regex = "^\\d{6}";
        return Pattern.matches(regex, password);
    }

    /**
     * 判断收款地址是否符合规范，只能是数字和字母
     *
     * @param address 收款地址
     * @return true符合规范, false不符合规范
     */
    public static boolean checkAddress(String address) {
        // One or more ASCII letters or digits and nothing else; "" fails.
        String regex = "^([a-z0-9A-Z]+)";
        return Pattern.matches(regex, address);
    }

    /**
     * 护照、出入境通行证、港澳通行证等证件号验证
     *
     * @param passport 证件号
     * @return true符合规范
     */
    public static boolean checkPassport(String passport) {
        // ^ and $ sit only on the first and last alternatives, but Pattern.matches still needs a
        // single alternative to cover the whole string, so "G12345678" passes and "G12345678x"
        // fails.
        String regex = "^1[45][0-9]{7}|([P|p|S|s]\\d{7})|([S|s|G|g]\\d{8})|([Gg|Tt|Ss|Ll|Qq|Dd|Aa|Ff]\\d{8})|([H|h|M|m]\\d{8,10})$";
        return Pattern.matches(regex, passport);
    }

    /**
     * 身份证验证
     *
     * @param idcard 身份信息
     * @return true符合规范
     */
    public static boolean checkIdcard(String idcard) {
        //^((\s?[A-Za-z])|([A-Za-z]{2})) 表示开头为可选空格加上一个字母，或者两个字母。
        // \d{6} 接下来六个数字
        // (\(?[0-9aA]\)?) 可带括号的0-9的数字或者大小写a。
        //^([1|5|7])([0-9]{6})(\([0-9Aa]\)) 表示以1、5或者7开头，接下来六个数字和括号里的校验位。
        //^[a-zA-Z][0-9]{9}$ 表示一个字母加上九个数字
        String regex =
                "^(^[1-9]\\d{7}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}$)|" +  //15位身份证号码
                        "(^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])" +  //18位身份证号码的地区和出生日期部分
                        "((\\d{4})|\\d{3}[Xx])$)$" +  //18位身份证号码的末尾，校验位可为X或x
                        "|^((\\s?[A-Za-z])|([A-Za-z]{2}))\\d{6}(\\(?[0-9aA]\\)?)$" +
                        "|^([1|5|7])([0-9]{6})(\\([0-9Aa]\\))" +
                        "|^[a-zA-Z][0-9]{9}$";

        // Each alternative must match the whole input. For example, "A123456(7)" passes through
        // the fourth one: a letter, six digits and a bracketed check digit.
        if (Pattern.matches(regex, idcard)) {
            return true;
        }
        return false;
    }

    /**
     * Swift验证
     *
     * @param swift
     * @return true符合规范
     */
    public static boolean checkSwift(String swift) {
        // Any non-empty run of ASCII letters and digits passes; length is not checked.
        String regex = "^[a-zA-Z0-9]+$";
        return Pattern.matches(regex, swift);
    }

    public static boolean checkBankcard(boolean isChina, String bankcard) {
        String regex;
        if (isChina) {
            // A leading 1-9 followed by 14-15 or 17-20 digits, so totals of 15, 16, 18, 19, 20 or
            // 21 pass and 17 fails. The non-China pattern also allows a leading 0.
            regex = "^([1-9]{1})(\\d{14,15}|\\d{17,20})$";
        } else {
            regex = "^[0-9]+$";
        }
        return Pattern.matches(regex, bankcard);
    }

    /**
     * 是否是手机号码，只支持13、15、18、14、17开头的手机
     *
     * @param phone String
     * @return true是，false否
     */
    public static boolean checkPhone(String phone) {
        // An optional 0, 86 or 17951 prefix, then an 11-digit number: "8613812345678" passes;
        // "154…" and "146…" fail because of the second-digit groups.
        String regex = "^(0|86|17951)?(13[0-9]|15[012356789]|17[0-9]|18[0-9]|14[57])[0-9]{8}$";
        return Pattern.matches(regex, phone);
    }

    /**
     * 护照和驾驶证验证，只能是数字和字母
     *
     * @param passport 证件号
     * @return true符合规范
     */
    public static boolean checkPassportOrDrivingCard(String passport) {
        String regex = "^([a-z0-9A-Z]+)";
        return Pattern.matches(regex, passport);
    }

    /**
     * 名称：输入框只能填写数字、空格、字母和",.-"的验证，不能是纯数字
     */
    public static boolean checkLocalAddress(String str) {
        // The lookahead rejects strings made only of digits, so "12345" fails and "12 Main St."
        // passes. A string of only spaces passes.
        String regex = "^(?!\\d+$)[\\d\\sa-zA-Z,.-]+$";
        return Pattern.matches(regex, str);
    }

    /**
     * 是否只包含字母和空格，true是，false否
     */
    public static boolean checkName(String str) {
        // A string of only spaces matches as well.
        String regex = "^[A-Za-z\\s]+$";
        // \s also admits tabs and line breaks; "" fails because of the +.
        return Pattern.matches(regex, str);
    }

    public static boolean checkShuziOrZhimuOrHanzi(String str) {
        // Accepts one or more ASCII letters, digits, or characters from U+4E00 to U+9FA5.
        String regex = "^[a-zA-Z0-9\\u4e00-\\u9fa5]+$";
        return Pattern.matches(regex, str);
    }

}
