/*
 * Checks that the Wi-Fi monitor GameActivity registers tells native code about Wi-Fi coming and
 * going only while the activity lives. It covers both paths: a NetworkCallback at the default API
 * level, and a NETWORK_STATE_CHANGED broadcast when SDK_INT is lowered to M. Each test builds the
 * activity, drives the path, destroys the activity, and expects NativeSide.received to hold
 * exactly one true followed by one false.
 */
package com.altevel.hotupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;

import com.epicgames.ue4.GameActivity;
import com.epicgames.ue4.NativeSide;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WiFiStateMonitorTest {

  @Before
  public void clearNative() {
    // received is static and shared by all tests, so it is emptied before each one.
    NativeSide.received.clear();
  }

  @Test
  public void wifiNetworkComingAndGoingIsToldToNativeUntilDestroyed() {
    ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
    ConnectivityManager connectivity = controller.get().getSystemService(ConnectivityManager.class);
    // onCreate must register exactly one callback; a second one would double every native call.
    assertEquals(1, shadowOf(connectivity).getNetworkCallbacks().size());
    ConnectivityManager.NetworkCallback callback = shadowOf(connectivity).getNetworkCallbacks().iterator().next();

    // Both calls use network 7, and available-then-lost should give true and then false.
    callback.onAvailable(ShadowNetwork.newInstance(7));
    callback.onLost(ShadowNetwork.newInstance(7));
    // destroy must unregister the callback, which the empty callback list checked below confirms.
    controller.destroy();

    assertEquals(List.of("nativeOnWiFiStateChanged(true)", "nativeOnWiFiStateChanged(false)"), NativeSide.received);
    assertTrue(shadowOf(connectivity).getNetworkCallbacks().isEmpty());
  }

  @Test
  public void belowApi24TheBroadcastTellsConnectedAndDisconnected() {
    // SDK_INT is lowered before the activity is built, so the monitor takes the broadcast path and
    // registers no NetworkCallback, as the next assertion checks.
    ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
    try {
      ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
      assertTrue(shadowOf(controller.get().getSystemService(ConnectivityManager.class)).getNetworkCallbacks().isEmpty());
      broadcast(controller.get(), NetworkInfo.State.CONNECTED);
      broadcast(controller.get(), NetworkInfo.State.DISCONNECTED);
      controller.destroy();
      // This broadcast arrives after destroy and must not reach native code; the final assertion
      // still expects only two calls.
      broadcast(controller.get(), NetworkInfo.State.CONNECTED);
    } finally {
      // SDK_INT is a static field, so it is restored in finally, even on failure, before other
      // tests in the JVM see it lowered.
      ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
    }
    assertEquals(List.of("nativeOnWiFiStateChanged(true)", "nativeOnWiFiStateChanged(false)"), NativeSide.received);
  }

  private static void broadcast(GameActivity activity, NetworkInfo.State state) {
    // Builds an available TYPE_WIFI NetworkInfo in the given state, with no detailed state and
    // subtype 0.
    NetworkInfo info = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state);
    activity.getApplicationContext().sendBroadcast(
        new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
    // Broadcasts are delivered on the main looper, so idling it runs the receiver before the next
    // broadcast is sent.
    shadowOf(Looper.getMainLooper()).idle();
  }
}
