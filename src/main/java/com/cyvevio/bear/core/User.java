/*
 * Holds the signed-in user's profile and type, plus the guide progress. The static helpers read
 * the User instance kept in DDApp. isLogin and isVisitor check its type. refreshInfo posts its id
 * and the app token, merges the returned fields into it with fromJsonObject, then posts DDEvent(9)
 * so subscribers can redraw. The guide step is kept separately in the default SharedPreferences.
 */
package com.cyvevio.bear.core;

import android.content.Context;
import android.preference.PreferenceManager;

import com.cyvevio.bear.R;
import com.cyvevio.d5.util.DT;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.ypy.eventbus.EventBus;

/**
 * 当前用户；type 0 为游客，1 为账号用户
 */
public class User {
    private static final String NAME = "name";
    private static final String IMG_URL = "img_url";
    private static final String AGE = "age";
    private static final String ADDRESS = "address";
    private static final String BIRTHDAY = "birthday";
    private static final String COIN_NUM = "coin_num";
    private static final String FLOWER_NUM = "flower_num";
    private static final String GUIDE_STEP = "guide_step";

    private String id = "";
    /**
     * Starts at 0, so a new User counts as a visitor until setType changes it.
     */
    private int type = 0;
    private String b_name = "";
    private String b_head = "";
    private int age;
    private String address = "";
    private String birthday = "";
    private int coin_num;
    private int flower_num;

    /**
     * 缺少的键保持原值
     */
    public void fromJsonObject(JsonObject result) {
        // A key that is present but holds a JSON null, an object or an array makes its getAs call
        // throw, so each present key must carry a plain value.
        if (result.has(NAME)) {
            b_name = result.get(NAME).getAsString();
        }
        if (result.has(IMG_URL)) {
            b_head = result.get(IMG_URL).getAsString();
        }
        if (result.has(AGE)) {
            age = result.get(AGE).getAsInt();
        }
        if (result.has(ADDRESS)) {
            address = result.get(ADDRESS).getAsString();
        }
        if (result.has(BIRTHDAY)) {
            birthday = result.get(BIRTHDAY).getAsString();
        }
        if (result.has(COIN_NUM)) {
            coin_num = result.get(COIN_NUM).getAsInt();
        }
        if (result.has(FLOWER_NUM)) {
            flower_num = result.get(FLOWER_NUM).getAsInt();
        }
    }

    public static boolean isLogin() {
        // Any type other than 0 or 1 makes both isLogin and isVisitor return false.
        return DDApp.getInstance().user.type == 1;
    }

    public static boolean isVisitor() {
        return DDApp.getInstance().user.type == 0;
    }

    public static int getGuideStep(Context context) {
        // Returns 0 until setGuideStep has stored a step.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(GUIDE_STEP, 0);
    }

    public static void setGuideStep(Context context, int step) {
        // apply writes to disk asynchronously, but getGuideStep sees the new value at once through
        // the in-memory preferences.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(GUIDE_STEP, step).apply();
    }

    /**
     * 重新获取用户信息，完成后发出事件 9
     */
    public static void refreshInfo(final Context context) {
        // Sends the current user's id and the app token as form body fields; the result is handled
        // in the callback once the response arrives.
        Ion.with(context, "https://api.service.example/Account/GetUserInfo")
                .setBodyParameter("Uid", DDApp.getInstance().user.getId())
                .setBodyParameter("Token", DDApp.getInstance().token)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // There are three outcomes. A transport error shows the network error
                        // toast. A nonzero Code shows the server's Msg, or the same toast if there
                        // is none. Code 0 updates the user and posts the event. No event is posted
                        // on failure, so listeners keep the old values.
                        if (e != null) {
                            DT.showShort(context.getApplicationContext(), R.string.net_error);
                        } else if (result.get("Code").getAsInt() != 0) {
                            if (!result.has("Msg")) {
                                DT.showShort(context.getApplicationContext(), R.string.net_error);
                            } else {
                                DT.showShort(context.getApplicationContext(), result.get("Msg").getAsString());
                            }
                        } else {
                            DDApp.getInstance().user.fromJsonObject(result.get("Result").getAsJsonObject());
                            // Posted after the merge, so subscribers that read the user on event 9
                            // see the new values.
                            EventBus.getDefault().post(new DDEvent(9));
                        }
                    }
                });
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getB_name() {
        return b_name;
    }

    public void setB_name(String b_name) {
        this.b_name = b_name;
    }

    public String getB_head() {
        return b_head;
    }

    public void setB_head(String b_head) {
        this.b_head = b_head;
    }

    public int getAge() {
        return age;
    }

    public String getAddress() {
        return address;
    }

    public String getBirthday() {
        return birthday;
    }

    public int getCoin_num() {
        return coin_num;
    }

    public int getFlower_num() {
        return flower_num;
    }
}
