/*
 * Keeps the application in a static field for getAppContext, and reads assets/config.json into
 * ConfigData.json once at start. A missing file stops the app with IllegalStateException.
 */
package org.sopcast.android;

import android.app.Application;
import android.content.Context;

import app.data.ConfigData;

import java.io.IOException;

public class SopApplication extends Application {
    public static SopApplication instance;

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        try {
            ConfigData.json = ConfigData.readText(getAssets().open("config.json"));
        } catch (IOException e) {
            throw new IllegalStateException("assets/config.json is missing", e);
        }
    }
}
