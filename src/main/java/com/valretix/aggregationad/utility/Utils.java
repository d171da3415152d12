/*
 * A hashing helper used to build file names.
 */
package com.valretix.aggregationad.utility;

import java.security.MessageDigest;

public class Utils {

    /**
     * 字符串的MD5（32位小写十六进制），用作本地文件名
     */
    public static String md5(String str) {
        // Treating null as an empty string makes null and "" hash to the same name.
        if (str == null) {
            str = "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff maps each byte to 0..255, so every byte gives exactly two hex
                // digits; for example, -1 becomes "ff".
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // If MD5 or UTF-8 is unavailable, the decimal hashCode is returned instead.
            return String.valueOf(str.hashCode());
        }
    }
}
