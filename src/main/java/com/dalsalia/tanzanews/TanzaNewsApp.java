package com.dalsalia.tanzanews;

import android.app.Application;
import android.provider.Settings;

import com.dalsalia.utils.AppConfig;
import com.dalsalia.utils.SessionHelper;

/**
 * Sets what every screen reads before any opens: the device id and the stored session's user.
 */
public class TanzaNewsApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppConfig.deviceInfo = new AppConfig.DeviceInfo(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        AppConfig.currentUser = new SessionHelper(this).getUser();
    }
}
