/*
 * Turns hexadecimal text into an int, for example "FF" into 255.
 */
package com.daltetia.util;

public class ConvertUtil {

    /**
     * 十六进制字符串转整数，例如 "012C" 为 300。
     */
    public static int hexToInt(String hex) {
        return Integer.parseInt(hex, 16);
    }
}
