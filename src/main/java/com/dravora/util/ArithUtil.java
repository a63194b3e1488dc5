package com.dravora.util;

import java.math.BigDecimal;

/**
 * Exact decimal arithmetic for money.
 */
public class ArithUtil {

    /**
     * value × times, exact, rounded half-up to a whole number: mul("12.34", 100) is 1234 (yuan to
     * fen). The value must be a decimal number.
     */
    public static long mul(String value, int times) {
        return new BigDecimal(value.trim()).multiply(BigDecimal.valueOf(times))
                .setScale(0, BigDecimal.ROUND_HALF_UP).longValue();
    }
}
