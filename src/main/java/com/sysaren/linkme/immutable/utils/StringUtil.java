package com.sysaren.linkme.immutable.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * String helpers for amounts and numbers typed by the user.
 */
public final class StringUtil {

    private StringUtil() {
    }

    /**
     * Parses a number from any object's text (a String, an Editable, a Double...). Spaces and
     * thousands separators are ignored, so "1,000.50" gives 1000.5. Null, empty or unparsable text
     * gives defValue.
     */
    public static double convertToDouble(Object value, double defValue) {
        if (value == null) {
            return defValue;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        String text = value.toString().replace(",", "").replaceAll("\\s", "");
        if (text.length() == 0) {
            return defValue;
        }
        try {
            double result = Double.parseDouble(text);
            return Double.isNaN(result) || Double.isInfinite(result) ? defValue : result;
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    /**
     * True for null and for text that is empty or only whitespace.
     */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }

    /**
     * The length of the text; 0 for null.
     */
    public static int length(String text) {
        return text == null ? 0 : text.length();
    }

    /**
     * True when the text is not empty and holds only the digits 0-9.
     */
    public static boolean isNumeric(String text) {
        if (text == null || text.length() == 0) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    /**
     * Removes the formatting the input fields add for reading, i.e. the spaces that group the
     * digits of card and phone numbers: "6222 0212 3456" gives "622202123456". Null stays null.
     */
    public static String reductionNumber(String text) {
        if (text == null) {
            return null;
        }
        return text.replaceAll("[\\s\\u00A0\\u3000]", "");
    }

    /**
     * Formats a value the way net values are shown: four decimals, rounded half up
     * ("1.0" gives "1.0000", "0.123456" gives "0.1235"). Text that is not a number is returned as
     * it is; null gives "".
     */
    public static String getNetvalueFormat(String value) {
        if (value == null) {
            return "";
        }
        try {
            return new BigDecimal(value.trim()).setScale(4, RoundingMode.HALF_UP).toPlainString();
        } catch (NumberFormatException e) {
            return value;
        }
    }
}
