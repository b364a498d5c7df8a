/*
 * Hashes strings with MD5 over their UTF-8 bytes and renders digests as lowercase hex, two
 * characters per byte.
 */
package com.tencent.gatherer.core.util;

import java.security.MessageDigest;

/**
 * digest工具包
 *
 */
public class DigestUtil {

  private static final String[] HEX_DIGITS = {
      "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"
  };

  public static String toHex(byte[] bytes) {
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < bytes.length; i++) {
      buf.append(byteToHex(bytes[i]));
    }
    return buf.toString();
  }

  private static String byteToHex(byte aByte) {
    int tmp = aByte;
    // Maps the signed byte into 0..255, so -1 becomes 255, which splits into 15 and 15 and gives
    // "ff".
    if (tmp < 0) {
      tmp += 256;
    }
    int n1 = tmp / 16;
    int n2 = tmp % 16;
    return HEX_DIGITS[n1] + HEX_DIGITS[n2];
  }

  public static String md5(String original) {
    String resultString = null;
    try {
      MessageDigest md = MessageDigest.getInstance("MD5");
      // Every exception is swallowed, so the method returns null on failure, including for a null
      // input.
      resultString = toHex(md.digest(original.getBytes("UTF-8")));
    } catch (Exception exception) {
    }
    return resultString;
  }
}
