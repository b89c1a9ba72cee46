/* Stand-in for the QQ Connect SDK's Tencent: sign-in answers as QQ does after the user agrees (an openid kept per install and a fresh access token); share answers success. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.UUID;

public class Tencent {
    private static final String PREFS = "tencent_connect_standin";

    private final String mAppId;
    private final Context mContext;
    private final Handler mMain = new Handler(Looper.getMainLooper());

    private Tencent(String appId, Context context) {
        mAppId = appId;
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        JSONObject answer = new JSONObject();
        try {
            answer.put("ret", 0);
            answer.put("openid", openId());
            answer.put("access_token", newId());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        answer(listener, answer);
        return 0;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        JSONObject answer = new JSONObject();
        try {
            answer.put("ret", 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        answer(listener, answer);
    }

    /** Answers on the main looper, as the QQ app's result comes back. */
    private void answer(final IUiListener listener, final JSONObject answer) {
        mMain.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(answer);
            }
        });
    }

    /**
     * Always false in this stub. In the QQ SDK it hands a sign-in or share result in data to the
     * listener.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    /** The openid of this install's QQ user for this app id: made once, then kept. */
    private String openId() {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String key = "openid_" + mAppId;
        String openId = prefs.getString(key, null);
        if (openId == null) {
            openId = newId();
            prefs.edit().putString(key, openId).apply();
        }
        return openId;
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US);
    }
}
