/*
 * Blank checks for strings in which whitespace-only counts as empty; areNotEmpty applies isEmpty
 * to every argument.
 */
package com.milevia.callcenter.utils;

/**
 * 字符串判空工具（SignatureUtil、RSAUtils 使用）
 */
public class StringUtils {

    /**
     * null、空串或只含空白字符都算空
     */
    public static boolean isEmpty(String value) {
        int strLen;
        if (value == null || (strLen = value.length()) == 0) {
            return true;
        }
        // Stops at the first non-whitespace character, so only an all-whitespace string reaches
        // the final true.
        for (int i = 0; i < strLen; i++) {
            if (!Character.isWhitespace(value.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 所有参数都不为空时返回true
     */
    public static boolean areNotEmpty(String... values) {
        // A null or empty argument list returns false rather than true. For example,
        // areNotEmpty("a", " ") is false because the second value is blank.
        if (values == null || values.length == 0) {
            return false;
        }
        for (String value : values) {
            if (isEmpty(value)) {
                return false;
            }
        }
        return true;
    }
}
