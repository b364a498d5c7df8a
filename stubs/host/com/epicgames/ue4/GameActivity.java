/*
 * Stand-in for the game engine's activity, the host that loads this plug-in. It is not rebuilt
 * here: it does the host's part and no more, registering the Wi-Fi monitor while it lives and
 * handing every activity result to the image picker and the image cropper.
 */
package com.epicgames.ue4;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.altevel.hotupdate.WiFiStateMonitor;
import com.altevel.platutils.ImageCropper;
import com.altevel.platutils.ImagePicker;

public class GameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WiFiStateMonitor.register(this);
    }

    @Override
    protected void onDestroy() {
        WiFiStateMonitor.unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ImagePicker.getInstance().onActivityResult(this, requestCode, resultCode, data);
        ImageCropper.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }
}
