/*
 * Stand-in for the game engine's C++ side of the plug-in's native methods, which is not here.
 * Robolectric shadows, registered in robolectric.properties, receive every call; each call is kept
 * in received and printed, so that a run shows what native code was told.
 */
package com.epicgames.ue4;

import com.altevel.hotupdate.WiFiStateMonitor;
import com.altevel.platutils.ImageCropper;
import com.altevel.platutils.ImagePicker;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class NativeSide {
    public static final List<String> received = new CopyOnWriteArrayList<>();

    private static void receive(String call) {
        received.add(call);
        System.out.println("native <- " + call);
    }

    @Implements(WiFiStateMonitor.class)
    public static class WiFiStateMonitorNative {
        @Implementation
        protected static void nativeOnWiFiStateChanged(boolean isConnected) {
            receive("nativeOnWiFiStateChanged(" + isConnected + ")");
        }
    }

    @Implements(ImagePicker.class)
    public static class ImagePickerNative {
        @Implementation
        protected void nativeOnImagePickResult(boolean isSuccess, String outputPath) {
            receive("nativeOnImagePickResult(" + isSuccess + ", " + outputPath + ")");
        }
    }

    @Implements(ImageCropper.class)
    public static class ImageCropperNative {
        @Implementation
        protected void nativeOnImageCropResult(boolean isSuccess, String outputPath) {
            receive("nativeOnImageCropResult(" + isSuccess + ", " + outputPath + ")");
        }
    }
}
