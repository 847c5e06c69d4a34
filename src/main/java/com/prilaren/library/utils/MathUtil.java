/*
 * BigDecimal division, multiplication and scaling helpers whose every rounding step uses
 * ROUND_DOWN, which cuts toward zero. A null first operand gives ZERO, or an empty string for the
 * String variants, instead of an exception. The second operand is used as given, so a null divisor
 * or factor is not caught.
 */
package com.prilaren.library.utils;

import java.math.BigDecimal;

public class MathUtil {
    /**
     * 除法保留两位小数（向下取舍）
     */
    public static String divide2(BigDecimal num1, BigDecimal num2) {
        if (num1 == null) {
            return "";
        }
        // 10 / 3 gives "3.33" and -10 / 3 gives "-3.33", because ROUND_DOWN cuts toward zero. A
        // zero divisor throws ArithmeticException, and toPlainString avoids exponent forms such as
        // "1E+3".
        return num1.divide(num2, 2, BigDecimal.ROUND_DOWN).toPlainString();
    }

    /**
     * 除法，按指定小数位数向下取舍
     */
    public static BigDecimal divide(BigDecimal num1, BigDecimal num2, int scale) {
        if (num1 == null) {
            return BigDecimal.ZERO;
        }
        return num1.divide(num2, scale, BigDecimal.ROUND_DOWN);
    }

    public static BigDecimal divide(BigDecimal num1, BigDecimal num2) {
        if (num1 == null) {
            return BigDecimal.ZERO;
        }
        // Uses a default scale of 8 digits, so 1 / 3 gives 0.33333333.
        return num1.divide(num2, 8, BigDecimal.ROUND_DOWN);
    }

    public static BigDecimal multiply(BigDecimal num1, BigDecimal num2, int scale) {
        if (num1 == null) {
            return BigDecimal.ZERO;
        }
        // The exact product is computed first and truncated once: 1.255 × 2 = 2.510, which becomes
        // 2.51 at scale 2.
        return num1.multiply(num2).setScale(scale, BigDecimal.ROUND_DOWN);
    }

    public static BigDecimal multiply(BigDecimal num1, BigDecimal num2) {
        if (num1 == null) {
            return BigDecimal.ZERO;
        }
        return num1.multiply(num2).setScale(8, BigDecimal.ROUND_DOWN);
    }

    public static BigDecimal formatScale(BigDecimal num1, int scale) {
        if (num1 == null) {
            return BigDecimal.ZERO;
        }
        return num1.setScale(scale, BigDecimal.ROUND_DOWN);
    }

    public static BigDecimal formatScale2(BigDecimal num1) {
        if (num1 == null) {
            return BigDecimal.ZERO;
        }
        return num1.setScale(2, BigDecimal.ROUND_DOWN);
    }

    public static String formatScale2String(BigDecimal num1) {
        if (num1 == null) {
            return "";
        }
        return num1.setScale(2, BigDecimal.ROUND_DOWN).toPlainString();
    }

    public static String formatScale2String(double d) {
        // BigDecimal.valueOf goes through Double.toString, so 0.1 stays 0.1 rather than its binary
        // expansion, and 1.999 gives "1.99".
        return formatScale2String(BigDecimal.valueOf(d));
    }

    public static String formatScale2String(long aLong) {
        // The long starts at scale 0 and is padded to two places, so 5 gives "5.00".
        return formatScale2String(new BigDecimal(aLong));
    }

    /**
     * 判断两个数的最大值 , 任一值为null时返回null
     *
     * @param i1 :第一个数
     * @param i2 :第二个数
     * @return :最大值
     */
    public static BigDecimal max(BigDecimal i1, BigDecimal i2) {
        if (i1 == null || i2 == null) {
            return null;
        }

        // compareTo ignores scale, so max(2.0, 2.00) counts as a tie and returns the first
        // argument, 2.0.
        int result = i1.compareTo(i2);
        switch (result) {
            case 1:
            case 0:
                return i1;
            case -1:
                return i2;
        }
        return i1;
    }

    /**
     * 判断两个数的最小值 , 任一值为null时返回null
     *
     * @param i1 :第一个数
     * @param i2 :第二个数
     * @return :最小值
     */
    public static BigDecimal min(BigDecimal i1, BigDecimal i2) {
        if (i1 == null || i2 == null) {
            return null;
        }

        // On a tie the second argument is returned, the reverse of max: min(2.0, 2.00) gives 2.00.
        int result = i1.compareTo(i2);
        switch (result) {
            case 1:
            case 0:
                return i2;
            case -1:
                return i1;
        }
        return i1;
    }
}
