/*
 * Checks the utilities with fixed inputs: AES round trips under a 16-character key, MD5 with two
 * hex encoders that differ in letter case, JSON conversion of int and string maps, permission
 * checks against the Robolectric application, and the executor manager. The executor test swaps in
 * its own ExecutorService. It resets the manager with setExecutor(null) and shuts the swapped
 * service down in finally, so the swap does not outlast the test even when an assertion fails.
 */
package com.tencent.gatherer.core.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.BadPaddingException;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
  /**
   * Sixteen ASCII characters give a 16-byte AES key through getBytes().
   */
  private static final String KEY = "0123456789abcdef";

  @Test
  public void aesRoundTripsWithItsKeyAndAWrongKeyFails() throws Exception {
    String hex = AesCrypto.encryptString(KEY, "hello gatherer");
    // 32 hex digits are 16 bytes of cipher text for the 14-byte text "hello gatherer".
    assertEquals(32, hex.length());
    assertEquals("hello gatherer", AesCrypto.decryptString(KEY, hex));
    byte[] plain = {0, 1, 2, (byte) 0xff};
    // The input includes 0xff, a negative Java byte, so the round trip must keep the sign bit
    // intact.
    assertArrayEquals(plain, AesCrypto.decrypt(KEY.getBytes(), AesCrypto.encrypt(KEY.getBytes(), plain)));
    try {
      // A wrong key either decrypts to different text or throws BadPaddingException, and the test
      // accepts both outcomes.
      assertNotEquals("hello gatherer", AesCrypto.decryptString("fedcba9876543210", hex));
    } catch (BadPaddingException expected) {
      // A wrong key mostly fails on the padding.
    }
  }

  @Test
  public void digestAndHex() {
    assertEquals("5d41402abc4b2a76b9719d911017c592", DigestUtil.md5("hello"));
    // toHex gives two lowercase digits per byte and keeps the leading zeros: 0 becomes "00" and
    // 0x0f becomes "0f".
    assertEquals("000fa0ff", DigestUtil.toHex(new byte[] {0, 0x0f, (byte) 0xa0, (byte) 0xff}));
    // The same bytes through HexUtil come out in uppercase.
    assertEquals("000FA0FF", HexUtil.bytesToHex(new byte[] {0, 0x0f, (byte) 0xa0, (byte) 0xff}));
    // hexToBytes accepts mixed-case input and yields the same four bytes.
    assertArrayEquals(new byte[] {0, 0x0f, (byte) 0xa0, (byte) 0xff}, HexUtil.hexToBytes("000fA0FF"));
  }

  @Test
  public void jsonMapsRoundTripAndNullGivesAnEmptyMap() {
    Map<Integer, Integer> ints = Map.of(101, 0, 404, -401);
    JSONObject intJson = JsonMapUtil.toJsonFromIntMap(ints);
    // JSON keys are strings, so the int key 404 is read back under "404".
    assertEquals(-401, intJson.optInt("404"));
    assertEquals(ints, JsonMapUtil.toIntMapFromJson(intJson));
    Map<String, String> strings = Map.of("brand", "Xiaomi", "model", "Mi 9");
    assertEquals(strings, JsonMapUtil.toStringMapFromJson(JsonMapUtil.toJsonFromStringMap(strings)));
    // A null JSONObject gives an empty map for both map kinds.
    assertTrue(JsonMapUtil.toIntMapFromJson(null).isEmpty());
    assertTrue(JsonMapUtil.toStringMapFromJson(null).isEmpty());
  }

  @Test
  public void deniedPermissionsLeaveTheGrantedOnesOut() {
    Application context = RuntimeEnvironment.getApplication();
    shadowOf(context).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
    assertTrue(PermissionUtil.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE));
    assertFalse(PermissionUtil.hasPermission(context, Manifest.permission.READ_PHONE_STATE));
    // Only READ_PHONE_STATE, the permission not granted, is returned; the granted
    // ACCESS_NETWORK_STATE is left out.
    assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE}, PermissionUtil.getDeniedPermissions(
        context, new String[] {Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE}));
  }

  @Test
  public void executorRunsOnNamedThreadsOrTheGivenExecutor() throws Exception {
    ExecutorManager manager = ExecutorManager.getInstance();
    String thread = manager.getExecutor().submit(() -> Thread.currentThread().getName()).get();
    // The thread name has to match gatherer-<n>-thread<m>, and it is used as the assertion message
    // so a mismatch shows the actual name.
    assertTrue(thread, thread.matches("gatherer-\\d+-thread\\d+"));
    ExecutorService given = Executors.newSingleThreadExecutor();
    try {
      manager.setExecutor(given);
      assertSame(given, manager.getExecutor());
    } finally {
      manager.setExecutor(null);
      given.shutdown();
    }
  }
}
