/*
 * Shows a horizontally scrolling list of notices loaded from the server. onCreate wires the views
 * and adapter first, then requests page index 0; the response callback parses each result entry
 * into a Notice, appends it to the list the adapter reads, and refreshes the adapter. A scroll
 * listener keeps lastVisibleItem in step with the layout manager.
 */
package com.cyvevio.bear.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.cyvevio.bear.R;
import com.cyvevio.bear.adapter.NoticeAdapter;
import com.cyvevio.bear.bean.Notice;
import com.cyvevio.d5.util.DT;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

public class ActivityListActivity extends BaseActivity {
    /**
     * Starts the activity with no extras; it needs no input to load.
     */
    public static void actionStart(@NonNull Context c) {
        Intent i = new Intent(c, ActivityListActivity.class);
        c.startActivity(i);
    }

    private NoticeAdapter adapter;
    /**
     * The adapter and the request callback share this one list object, which is final so the
     * adapter's reference never goes stale.
     */
    private final ArrayList<Notice> list = new ArrayList<>();
    /**
     * Updated on every scroll from the layout manager; read by the idle-state check.
     */
    int lastVisibleItem = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_activity_list);
        // initView must run before reqActivity because the callback calls notifyDataSetChanged on
        // the adapter that initView creates.
        initView();
        reqActivity(0);
    }

    @Override
    protected void initView() {
        Button btnBack = (Button) findViewById(R.id.btn_back);
        if(btnBack!=null){
            btnBack.setOnClickListener(this);
        }
        RecyclerView rlvMain = (RecyclerView) findViewById(R.id.aal_rlv_main);
        if (rlvMain != null) {
            // Item changes are declared not to alter the RecyclerView's own size, so it can skip
            // re-measuring itself.
            rlvMain.setHasFixedSize(true);
            final LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
            mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            rlvMain.setLayoutManager(mLayoutManager);
            adapter = new NoticeAdapter(this, list);
            rlvMain.setAdapter(adapter);
            rlvMain.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // True when scrolling stops within two items of the end of a non-empty list,
                    // e.g. 10 items and last visible position 8 gives 8 + 2 >= 10.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE
                            && lastVisibleItem + 2 >= mLayoutManager.getItemCount() && !list.isEmpty()) {
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // findLastVisibleItemPosition returns RecyclerView.NO_POSITION (-1) while
                    // nothing is visible.
                    lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();

                }
            });
        }
    }

    @Override
    public void onClick(@NonNull View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Posts Type "0" and the page index as form fields; "" + index turns the int into text, so 0
     * becomes "0".
     */
    private void reqActivity(int index) {
        Ion.with(this, "http://api.demo-host.example/Activity/List")
                .addHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8")
                .setBodyParameter("Type", "0")
                .setBodyParameter("index", "" + index)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(@Nullable Exception e, @NonNull JsonObject result) {
                        // Any transport error stops here with a generic toast and leaves the list
                        // unchanged.
                        if (e != null) {
                            DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                            return;
                        }
                        if (result.isJsonNull()) {
                            DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                            return;
                        }
                        // A non-zero Code shows the server's Msg when present and the generic
                        // error otherwise.
                        if (result.get("Code").getAsInt() != 0) {
                            if (!result.has("Msg")) {
                                DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                                return;
                            } else {
                                DT.showShort(mContext.getApplicationContext(), result.get("Msg").getAsString());
                                return;
                            }
                        }
                        // Entries are appended rather than replacing the list, so a call with a
                        // later index adds a page after the existing items.
                        JsonArray array = result.get("Result").getAsJsonArray();
                        int n = array.size();
                        for (int i = 0; i < n; i++) {
                            list.add(new Notice(array.get(i).getAsJsonObject()));
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
    }
}
