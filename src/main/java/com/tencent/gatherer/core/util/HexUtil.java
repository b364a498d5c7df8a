/*
 * Converts between byte arrays and hex strings: bytesToHex writes two uppercase digits per byte,
 * and hexToBytes parses pairs of digits back into bytes.
 */
package com.tencent.gatherer.core.util;

/**
 * hex工具包
 *
 */
@SuppressWarnings("unused")
public class HexUtil {

    /**
     * 将一个字节以两位大写十六进制字符追加到sb
     */
    private static void appendHexByte(StringBuffer sb, byte b) {
        // Masking with 15 after the shift drops the sign-extension bits, so byte -1 gives index 15
        // twice, i.e. "FF".
        sb.append("0123456789ABCDEF".charAt((b >> 4) & 15));
        sb.append("0123456789ABCDEF".charAt(b & 15));
    }

    /**
     * hex转化为byte数组
     */
    public static byte[] hexToBytes(String code) {
        // An odd-length string loses its last character; a pair that is not hex makes
        // Integer.valueOf throw NumberFormatException.
        int iter = code.length() / 2;
        byte[] bytes = new byte[iter];

        for (int i = 0; i < iter; ++i) {
            // The parsed value is 0..255, and byteValue folds values above 127 into negatives,
            // e.g. "FF" gives -1.
            bytes[i] = Integer.valueOf(code.substring(i * 2, i * 2 + 2), 16).byteValue();
        }

        return bytes;
    }

    /**
     * 将字节数组转换成16进制的字符串
     */
    public static String bytesToHex(byte[] bytes) {
        // A null input gives an empty string rather than an exception.
        if (bytes == null) {
            return "";
        } else {
            StringBuffer sb = new StringBuffer(bytes.length * 2);

            for (int i = 0; i < bytes.length; ++i) {
                appendHexByte(sb, bytes[i]);
            }

            return sb.toString();
        }
    }
}
