/*
 * Shows a horizontally scrolling list of seasons fetched from the server when the screen opens.
 * onCreate inflates the layout. initView then binds the back button and attaches a SeasonAdapter
 * to the list field. req posts the stored token and user id, fills that same list from the reply
 * and tells the adapter to redraw. Failures become short toasts and add nothing to the list.
 */
package com.cyvevio.bear.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.cyvevio.bear.R;
import com.cyvevio.bear.adapter.SeasonAdapter;
import com.cyvevio.bear.bean.Season;
import com.cyvevio.bear.core.DDApp;
import com.cyvevio.d5.util.DT;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

public class SeasonActivity extends BaseActivity {

    Button btnBack;

    RecyclerView rlvMain;

    /**
     * The adapter holds this same list instance, so rows added by req appear once
     * notifyDataSetChanged is called.
     */
    ArrayList<Season> list = new ArrayList<>();


    /**
     * No extras are passed, so the screen always loads seasons for the user currently stored in
     * DDApp.
     */
    public static void actionStart(Context c) {
        Intent i = new Intent(c, SeasonActivity.class);
        c.startActivity(i);
    }

    SeasonAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_cartoon_list);
        initView();
        req();
    }

    @Override
    protected void initView() {

        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);

        rlvMain = (RecyclerView) findViewById(R.id.acl_rlv_main);
        rlvMain.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // The orientation is set before the manager is attached, so the list scrolls sideways from
        // the first layout pass.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rlvMain.setLayoutManager(linearLayoutManager);
        adapter = new SeasonAdapter(this, list);
        rlvMain.setAdapter(adapter);


    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }

    /**
     * The reply is checked in this order. A transport error or a JSON null shows the generic
     * network message. A nonzero Code shows the server's Msg when present, otherwise the generic
     * one. Only Code 0 reaches the parsing below, where each element of the Result array becomes
     * one Season.
     */
    private void req() {
        list.clear();

        Ion.with(mContext, "https://api.cartoon-app.example/Video/GetVideoSeasionList")
               .setBodyParameter("Token", DDApp.getInstance().token)
               .setBodyParameter("Uid", DDApp.getInstance().user.getId())
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {

                if (e != null) {
                    DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                    return;
                }
                if (result.isJsonNull()) {
                    DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                    return;
                }

                if (result.get("Code").getAsInt() != 0) {
                    if (!result.has("Msg")) {
                        DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                        return;
                    } else {
                        DT.showShort(mContext.getApplicationContext(), result.get("Msg").getAsString());
                        return;
                    }
                }

                JsonArray array = result.getAsJsonArray("Result");
                for (JsonElement item : array) {
                    // Each array element must be a JSON object; getAsJsonObject throws for any
                    // other element type.
                    list.add(new Season(item.getAsJsonObject()));
                }
                // Redraws all rows at once, since the whole list may have changed.
                adapter.notifyDataSetChanged();

            }
        });

    }
}
