/* Stand-in for the Weibo SDK's SsoHandler: sign-in answers as Weibo does after the user agrees (a uid kept per install, a fresh access token and its lifetime). */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.Random;
import java.util.UUID;

public class SsoHandler {
    private static final String PREFS = "weibo_sso_standin";
    private static final long EXPIRES_IN_SECONDS = 30L * 24 * 3600;

    private final Activity mActivity;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        mActivity = activity;
    }

    public void authorize(final WeiboAuthListener listener) {
        final Bundle values = new Bundle();
        values.putString("uid", uid());
        values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
        values.putString("expires_in", String.valueOf(EXPIRES_IN_SECONDS));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(values);
            }
        });
    }

    /**
     * Does nothing in this stub. In the Weibo SDK it passes the sign-in activity result on to the
     * listener given to authorize.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }

    /** The Weibo uid of this install's user: made once, then kept. */
    private String uid() {
        SharedPreferences prefs = mActivity.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = String.valueOf(1000000000L + (long) (new Random().nextDouble() * 8999999999L));
            prefs.edit().putString("uid", uid).apply();
        }
        return uid;
    }
}
