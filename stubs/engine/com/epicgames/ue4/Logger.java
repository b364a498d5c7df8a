/*
 * Stand-in for the game engine's Logger. The engine is the host of this plug-in and is not rebuilt
 * here; this plain replacement writes each message to android.util.Log under the given tag.
 */
package com.epicgames.ue4;

import android.util.Log;

public class Logger {
    private final String tag;
    private final String name;

    public Logger(String tag, String name) {
        this.tag = tag;
        this.name = name;
    }

    public void verbose(String message) {
        Log.v(tag, name + ": " + message);
    }

    public void debug(String message) {
        Log.d(tag, name + ": " + message);
    }

    public void error(String message) {
        Log.e(tag, name + ": " + message);
    }
}
