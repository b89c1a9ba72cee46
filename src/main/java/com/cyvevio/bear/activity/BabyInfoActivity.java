/*
 * Shows and edits the baby's profile: nickname, current head picture, a picture grid and a box
 * popup with flower and coin counts. onCreate binds the views, fills the nickname and head from
 * the cached user in DDApp, then requests the picture list into the grid. Tapping a grid cell, the
 * nickname button or the box opens a full-screen PopupWindow. Confirming in a popup sends an Ion
 * POST with the token and user id. Each reply is JSON whose Code 0 means success; on success the
 * cached user and the screen are updated, otherwise Msg or a generic network error is toasted.
 */
package com.cyvevio.bear.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyvevio.bear.R;
import com.cyvevio.bear.bean.Head;
import com.cyvevio.bear.core.DDApp;
import com.cyvevio.bear.core.DDEvent;
import com.cyvevio.bear.core.User;
import com.cyvevio.d5.ViewHolder.CommonAdapter;
import com.cyvevio.d5.ViewHolder.ViewHolder;
import com.cyvevio.d5.util.Checking;
import com.cyvevio.d5.util.DT;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

/**
 * 宝贝信息界面
 */
public class BabyInfoActivity extends BaseActivity {
    Button btnBack, btnNickEdit;
    GridView gvHead;
    ImageView ivHead, ivBox, ivBox2;
    TextView tvNick;
    /**
     * Grid adapter bound to heads, so changes to that list show only after notifyDataSetChanged.
     */
    CommonAdapter<Head> adapter;
    /**
     * Backing list for the grid; only the picture-list reply adds to it, and selection changes
     * edit its items in place.
     */
    ArrayList<Head> heads = new ArrayList<>();
    public static void actionStart(Context c) {
        Intent i = new Intent(c, BabyInfoActivity.class);
        c.startActivity(i);
    }

    /**
     * popHeadInfo holds whichever of the nickname editor or head detail popup was opened last,
     * because both methods assign it.
     */
    PopupWindow popHeadInfo,popBoxInfo;
    EditText etName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_baby_info);

        // Must run first: the two calls below write into tvNick, ivHead and adapter, which
        // initView assigns.
        initView();

        refreshUserInfo();
        reqHeadList();
    }

    @Override
    protected void initView() {
        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        btnNickEdit = (Button) findViewById(R.id.abi_btn_nick);
        btnNickEdit.setOnClickListener(this);
        tvNick = (TextView) findViewById(R.id.abi_tv_nick);
        ivBox = (ImageView) findViewById(R.id.abi_iv_box);
        ivBox.setOnClickListener(this);
        ivBox2 = (ImageView) findViewById(R.id.abi_iv_box2);
        ivBox2.setOnClickListener(this);
        gvHead = (GridView) findViewById(R.id.abi_gv_head);
        ivHead = (ImageView) findViewById(R.id.abi_iv_head);

        // convert runs for each visible cell, including recycled views, so every visual state is
        // set explicitly in both branches.
        gvHead.setAdapter(adapter = new CommonAdapter<Head>(mContext, heads, R.layout.item_head) {
            @Override
            public void convert(ViewHolder helper, final Head item) {
                // Locked pictures show their lock image in the grid; unlocked ones show the normal
                // image.
                if (item.getLock()) {
                    helper.setImageByUrl(R.id.ih_iv_head, item.getLock_url(), 1f, R.mipmap.ic_head_default);
                } else {
                    helper.setImageByUrl(R.id.ih_iv_head, item.getUrl(), 1f, R.mipmap.ic_head_default);
                }
                // The check mark appears on the picture whose is_now flag is set, which
                // reqChangeHead keeps on exactly one item after a change.
                if (item.getIs_now()) {
                    helper.getConvertView().findViewById(R.id.check).setVisibility(View.VISIBLE);
                } else {
                    helper.getConvertView().findViewById(R.id.check).setVisibility(View.GONE);
                }
                // The listener is replaced on every bind so a recycled cell opens the item it now
                // shows.
                helper.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showHeadInfo(item);
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_back:
                super.onBackPressed();
                break;
            case R.id.abi_btn_nick:
                showNickEdit();
                break;
            // Only a logged-in user can open the box; ivBox is swapped for ivBox2 while the popup
            // is up, and the popup's dismiss listener swaps them back.
            case R.id.abi_iv_box:
                if (User.isLogin()) {
                    ivBox.setVisibility(View.GONE);
                    ivBox2.setVisibility(View.VISIBLE);
                    showBoxInfo();
                }
                break;
        }
    }

    private void refreshUserInfo() {
        // Reads the cached user, so any name or head changed by the requests below must be written
        // into that object first to survive a refresh.
        tvNick.setText(DDApp.getInstance().user.getB_name());
        Glide.with(mContext).load(DDApp.getInstance().user.getB_head()).into(ivHead);
    }

    /**
     * 头像列表
     */
    private void reqHeadList() {
        // Posts the token and user id; on Code 0 each element of Result becomes a Head added to
        // the grid.
        Ion.with(this, "https://api.app.example/Account/GetHeaderPicList")
                .setBodyParameter("Token", DDApp.getInstance().token)
                .setBodyParameter("Uid", DDApp.getInstance().user.getId())
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // A transport failure and a JSON null body both fall back to the generic
                        // network-error toast.
                        if (e != null) {
                            DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                        } else if (result.isJsonNull()) {
                            DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                        } else {
                            if (result.get("Code").getAsInt() == 0) {
                                JsonArray array = result.get("Result").getAsJsonArray();
                                // Items are appended without clearing, which is correct here
                                // because this request runs once, from onCreate.
                                for (int i = 0, n = array.size(); i < n; i++) {
                                    heads.add(new Head(array.get(i).getAsJsonObject()));
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                // On a non-zero Code the server's Msg is shown when present,
                                // otherwise the generic error.
                                if (!result.has("Msg")) {
                                    DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                                } else {
                                    DT.showShort(mContext.getApplicationContext(), result.get("Msg").getAsString());
                                }
                            }
                        }
                    }
                });
    }

    private void showNickEdit() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View pop = inflater.inflate(R.layout.pop_nick_edit, null);

        // The popup is focusable and fills the screen, so it takes input until dismissed.
        popHeadInfo = new PopupWindow(pop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popHeadInfo.setTouchable(true);
        popHeadInfo.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        popHeadInfo.setBackgroundDrawable(getResources().getDrawable(R.color.transparent_background));
        popHeadInfo.showAtLocation((View) getWindow().getDecorView().findViewById(android.R.id.content), Gravity.CENTER, 0, 0);

        etName = (EditText) pop.findViewById(R.id.pb_et_nick);
        etName.setTypeface(DDApp.getInstance().getTypeFace());
        // Caps the nickname at 10 characters while typing, so the server never receives a longer
        // one from this field.
        etName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        Button btnChange = (Button) pop.findViewById(R.id.pne_btn_ok);
        btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DDApp.getInstance().soundEffectUtil.loadSfx(R.raw.press_icon, 1);
                String name = etName.getText().toString();
                // A null or blank name keeps the popup open and toasts a prompt; only a non-blank
                // name closes it and is sent.
                if (Checking.isNullorBlank(name)) {
                    DT.showShort(mContext.getApplicationContext(), "请编辑姓名");
                } else {
                    // The popup closes before the request, so a server error is reported with the
                    // editor already gone.
                    popHeadInfo.dismiss();
                    reqEditBabyInfo(name);
                }
            }
        });
    }

    /**
     * 显示头像信息
     * @param head
     */
    private void showHeadInfo(final Head head) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View pop = inflater.inflate(R.layout.pop_head_info, null);

        // Assigned to the same field as the nickname editor so reqChangeHead can close it on
        // success.
        popHeadInfo = new PopupWindow(pop, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, true);
        popHeadInfo.setTouchable(true);
        popHeadInfo.setBackgroundDrawable(getResources().getDrawable(R.color.transparent_background));
        popHeadInfo.showAtLocation((View) getWindow().getDecorView().findViewById(android.R.id.content), Gravity.CENTER, 0, 0);

        ImageView ivHead = (ImageView) pop.findViewById(R.id.phi_iv_head);

        Button btnClose = (Button) pop.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DDApp.getInstance().soundEffectUtil.loadSfx(R.raw.press_icon, 1);
                popHeadInfo.dismiss();
            }
        });

        Button btnChange = (Button) pop.findViewById(R.id.phi_btn_chose);
        btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DDApp.getInstance().soundEffectUtil.loadSfx(R.raw.press_icon, 1);
                // The popup stays open during the request; only a Code 0 reply dismisses it.
                reqChangeHead(head);
            }
        });

        // Locked pictures hide the choose button, so reqChangeHead is reachable only for unlocked
        // ones, and the large locked image is shown instead.
        if (head.getLock()) {
            btnChange.setVisibility(View.GONE);
            Glide.with(mContext).load(head.getBig_lock_url()).into(ivHead);
        } else {
            btnChange.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(head.getBig_url()).into(ivHead);
        }
    }

    /**
     * 显示宝箱信息
     */
    private void showBoxInfo() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View pop = inflater.inflate(R.layout.pop_box, null);

        popBoxInfo = new PopupWindow(pop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popBoxInfo.setTouchable(true);
        // Restores ivBox and hides ivBox2 however the popup closes, by the close button or by
        // touch handling on the window.
        popBoxInfo.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivBox.setVisibility(View.VISIBLE);
                ivBox2.setVisibility(View.GONE);
            }
        });
        popBoxInfo.setBackgroundDrawable(getResources().getDrawable(R.color.transparent_background));
        popBoxInfo.showAtLocation((View) getWindow().getDecorView().findViewById(android.R.id.content), Gravity.CENTER, 0, 0);

        Button btnClose = (Button) pop.findViewById(R.id.pb_btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DDApp.getInstance().soundEffectUtil.loadSfx(R.raw.press_icon, 1);
                popBoxInfo.dismiss();
            }
        });

        TextView tvFlower = (TextView) pop.findViewById(R.id.pb_tv_flower);
        TextView tvCoin = (TextView) pop.findViewById(R.id.pb_tv_coin);

        // Counts come from the cached user at the moment the popup opens; they are not refreshed
        // while it is shown.
        tvFlower.setText(String.valueOf(DDApp.getInstance().user.getFlower_num()));
        tvCoin.setText(String.valueOf(DDApp.getInstance().user.getCoin_num()));
    }

    /**
     * 修改头像
     * @param head
     */
    private void reqChangeHead(final Head head) {
        // Sends the chosen picture id along with the token and user id; on success the local state
        // is updated to match the server.
        Ion.with(this, "https://api.app.example/Account/SetHeaderPic")
                .setBodyParameter("Token", DDApp.getInstance().token)
                .setBodyParameter("Uid", DDApp.getInstance().user.getId())
                .setBodyParameter("HeaderPicId", head.getId())
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (e != null) {
                            DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                        } else if (result.isJsonNull()) {
                            DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                        } else {
                            if (result.get("Code").getAsInt() == 0) {
                                popHeadInfo.dismiss();
                                DT.showShort(mContext.getApplicationContext(), "修改成功");
                                // Stores the head URL on the cached user so refreshUserInfo and
                                // the reload below show the new picture.
                                DDApp.getInstance().user.setB_head(head.getHead_url());
                                // Compares references, so exactly one item, the chosen one, ends
                                // with is_now true; with three heads and the second chosen the
                                // flags become false, true, false.
                                for (Head h : heads) {
                                    h.setIs_now(h == head);
                                }
                                adapter.notifyDataSetChanged();
                                Glide.with(mContext).load(DDApp.getInstance().user.getB_head()).into(ivHead);
                                // Notifies other EventBus subscribers with event code 8 after the
                                // head change.
                                EventBus.getDefault().post(new DDEvent(8));
                            } else {
                                if (!result.has("Msg")) {
                                    DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                                } else {
                                    DT.showShort(mContext.getApplicationContext(), result.get("Msg").getAsString());
                                }
                            }
                        }
                    }
                });
    }

    /**
     * 修改昵称
     * @param name
     */
    private void reqEditBabyInfo(final String name) {
        // Sends the new nickname; the label and cached user change only after Code 0, so a failed
        // request leaves the old name on screen.
        Ion.with(mContext, "https://api.app.example/Account/BabyInfo")
                .setBodyParameter("Uid", DDApp.getInstance().user.getId())
                .setBodyParameter("Token", DDApp.getInstance().token)
                .setBodyParameter("NickName", name)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (e != null) {
                            DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                        } else if (result.isJsonNull()) {
                            DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                        } else {
                            if (result.get("Code").getAsInt() == 0) {
                                // The cached user is updated as well as the label so a later
                                // refreshUserInfo keeps the new name.
                                DDApp.getInstance().user.setB_name(name);
                                tvNick.setText(name);
                            } else {
                                if (!result.has("Msg")) {
                                    DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                                } else {
                                    DT.showShort(mContext.getApplicationContext(), result.get("Msg").getAsString());
                                }
                            }
                        }
                    }
                });
    }
}
