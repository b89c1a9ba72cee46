/*
 * Application object holding process-wide state: the static instance, the login token and current
 * User, the sound-effect helper, the WeChat API handle, a video cache proxy and the leak watcher.
 * onCreate builds all of it once at startup, so getInstance and the public fields are only valid
 * after it has run.
 */
package com.cyvevio.bear.core;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;

import com.cyvevio.d5.core.D5;
import com.cyvevio.d5.util.SoundEffectUtil;
import com.danikula.videocache.HttpProxyCacheServer;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.way.util.PreferenceUtils;

public class DDApp extends Application {
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";
    private static DDApp instance;

    public String token = "";
    public User user;
    public SoundEffectUtil soundEffectUtil;
    public String WXCode;
    public HttpProxyCacheServer proxy;
    private IWXAPI wxApi;
    private RefWatcher refWatcher;

    public static DDApp getInstance() {
        return instance;
    }

    public static RefWatcher getRefWatcher(Context context) {
        // Reads the watcher through the application context, so any Context of this app works, for
        // example an activity.
        return ((DDApp) context.getApplicationContext()).refWatcher;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        D5.init(this);
        user = new User();
        soundEffectUtil = new SoundEffectUtil(this);
        // 音效开关跟随设置页保存的 "music"
        soundEffectUtil.soundSwitch = PreferenceUtils.getPrefBoolean(this, "music", false);
        wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        // The API is registered with the same app id it was created with.
        wxApi.registerApp(WX_APP_ID);
        proxy = new HttpProxyCacheServer(this);
        refWatcher = LeakCanary.install(this);
    }

    public Typeface getTypeFace() {
        return Typeface.DEFAULT;
    }

    public IWXAPI getWXApi() {
        return wxApi;
    }
}
