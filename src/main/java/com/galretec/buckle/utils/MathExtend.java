/*
 * Multiplies or subtracts decimal strings with BigDecimal, so no floating-point rounding occurs.
 */
package com.galretec.buckle.utils;

import java.math.BigDecimal;

/** Exact money arithmetic on decimal strings. */
public class MathExtend {

    public static String multiply(String a, String b) {
        // toPlainString never uses an exponent: 1E+3 comes back as "1000".
        return new BigDecimal(a).multiply(new BigDecimal(b)).toPlainString();
    }

    public static String subtract(String a, String b) {
        return new BigDecimal(a).subtract(new BigDecimal(b)).toPlainString();
    }
}
