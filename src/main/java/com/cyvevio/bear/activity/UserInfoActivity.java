/*
 * Shows the signed-in user's profile (baby name, age, birthday, area, coin and flower counts),
 * lets the user edit it, and lets them recharge coins through Alipay or WeChat Pay. Profile data
 * comes from the GetUserInfo request and is copied into the application-wide DDApp user object.
 * refreshBabyInfo then copies that object into the text views; this happens on start, on event 9,
 * and after a successful edit. The edit popup hands off to a date picker and an area picker, whose
 * select listeners reopen the popup and write into its fields. Every server reply is checked the
 * same way: an exception or JSON null shows the network error, a nonzero Code shows Msg when
 * present, and only Code 0 reads Result.
 */
package com.cyvevio.bear.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.cyvevio.bear.R;
import com.cyvevio.bear.alipay.AuthResult;
import com.cyvevio.bear.alipay.PayResult;
import com.cyvevio.bear.bean.PickerViewData;
import com.cyvevio.bear.core.DDApp;
import com.cyvevio.bear.core.DDEvent;
import com.cyvevio.bear.core.User;
import com.cyvevio.d5.util.Checking;
import com.cyvevio.d5.util.DT;
import com.cyvevio.d5.view.DialogUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/**
 * Relies on inherited members mContext, mLoadingDialog and the base click and event dispatch, all
 * of which come from BaseActivity or above.
 */
public class UserInfoActivity extends BaseActivity {
    public static final String APPID = "YOUR_ALIPAY_APP_ID";
    public static final String RSA_PRIVATE = "";
    public static final String PID = "";
    /**
     * Value of Message.what that the Alipay worker thread uses so mHandler routes its result map
     * into the payment branch.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    public static final String TARGET_ID = "";

    Button btnBack;
    Button btnEdit;
    Button btnSet;
    ImageView ivRecharge;
    TextView tvName;
    TextView tvAge;
    TextView tvBirthday;
    TextView tvAddress;
    TextView tvFlower;
    TextView tvCoin;

    /**
     * Each popup is rebuilt every time it opens, and these fields hold the latest instance so that
     * later callbacks can dismiss it.
     */
    PopupWindow popRecharge;
    PopupWindow popExchange;
    /**
     * These three fields are bound only inside showEditPop, so they stay null until the edit popup
     * has been opened once. reqEditBabyInfo and both picker listeners read them.
     */
    EditText etName;
    TextView etAge;
    TextView etAddress;
    PopupWindow popEdit;
    TimePickerView pvTime;
    OptionsPickerView pvOptions;
    /**
     * Keeps its initial value unless the area picker's select listener runs; whatever it holds is
     * posted as AreaID by reqEditBabyInfo.
     */
    String areaId = "";
    /**
     * Backing list given to pvOptions through setPicker. The select listener indexes this list by
     * options1, so its order must match the entries the picker shows.
     */
    private ArrayList<PickerViewData> optionsItems = new ArrayList<>();

    /**
     * Plain launcher; the activity needs no extras because everything it shows comes from DDApp.
     */
    public static void actionStart(Context aContext) {
        Intent intent = new Intent(aContext, UserInfoActivity.class);
        aContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);
        setContentView(R.layout.a_user_info3);
        // Bind the views and start the network loads only after the layout is set, since initView
        // looks every view up in it.
        initView();
    }

    /**
     * 初始化界面
     */
    @Override
    protected void initView() {
        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        btnEdit = (Button) findViewById(R.id.aui_btn_edt);
        btnEdit.setOnClickListener(this);
        btnSet = (Button) findViewById(R.id.aui_btn_set);
        btnSet.setOnClickListener(this);
        ivRecharge = (ImageView) findViewById(R.id.aui_iv_recharge);
        ivRecharge.setOnClickListener(this);
        tvName = (TextView) findViewById(R.id.aui_tv_name);
        tvAge = (TextView) findViewById(R.id.aui_tv_age);
        tvBirthday=(TextView)findViewById(R.id.aui_tv_birthday);
        tvAddress = (TextView)findViewById(R.id.aui_tv_address);
        tvFlower = (TextView)findViewById(R.id.aui_tv_flower);
        tvCoin = (TextView)findViewById(R.id.aui_tv_coin);
        // When not logged in, no profile request is made and the views keep whatever the layout
        // gives them.
        if (User.isLogin()) {
            // Uid and Token are sent as form body fields; the reply carries the full profile under
            // Result.
            Ion.with(mContext, "https://api.service.example/Account/GetUserInfo").setBodyParameter("Uid", DDApp.getInstance().user.getId())
                    .setBodyParameter("Token", DDApp.getInstance().token)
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
                    // Code 0 means success; any other code reports the server's Msg if there is
                    // one, otherwise the generic network error.
                    if (result.get("Code").getAsInt() != 0) {
                        if (!result.has("Msg")) {
                            DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                        } else {
                            DT.showShort(mContext.getApplicationContext(), result.get("Msg").getAsString());
                        }
                    } else {
                        // Overwrites the shared user object first, then redraws, so the views
                        // always show what the object now holds.
                        DDApp.getInstance().user.fromJsonObject(result.get("Result").getAsJsonObject());
                        refreshBabyInfo();
                    }
                }
            });
        }
        //时间选择器
        pvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        // The picker opens on today's date.
        pvTime.setTime(new Date());
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {

                // The birthday field closed popEdit before showing this picker, so selecting a
                // date reopens the same popup instance. Cancelling the picker does not reopen it,
                // because only this listener shows it again.
                popEdit.showAtLocation((View) getWindow().getDecorView().findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
                // Produces a four-digit year, two-digit month and two-digit day joined by hyphens;
                // that text is later posted as BirthDay.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                etAge.setText(sdf.format(date));
            }
        });
        //地点选择器
        pvOptions = new OptionsPickerView<PickerViewData>(this);
        pvOptions.setPicker(optionsItems);
        pvOptions.setTitle("选择地区");
        pvOptions.setCyclic(true);
        // Starts the picker on the entry at index 1.
        pvOptions.setSelectOptions(1);
        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                popEdit.showAtLocation((View) getWindow().getDecorView().findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
                // options1 is the chosen index in optionsItems. The visible name goes to the field
                // and the entry's id goes to areaId, which is what the save request sends.
                etAddress.setText(optionsItems.get(options1).getPickerViewText());
                areaId = optionsItems.get(options1).getId();

            }
        });
        // Four built-in areas give the picker choices before getArea answers. They remain if
        // getArea fails, because that method clears the list only on a successful reply.
        optionsItems.add(new PickerViewData("1", "北京"));
        optionsItems.add(new PickerViewData("2", "上海"));
        optionsItems.add(new PickerViewData("3", "广州"));
        optionsItems.add(new PickerViewData("4", "深圳"));
        getArea();
    }

    @Override
    public void onEvent(DDEvent aEvent) {
        super.onEvent(aEvent);
        // Events 2 and 4 only redraw from the current user object, while event 9 fetches fresh
        // data from the server first.
        switch (aEvent.getEvent()) {
            case 2:
            case 4:
                refreshBabyInfo();
                break;
            case 9: //更新用户信息
                Ion.with(mContext, "https://api.service.example/Account/GetUserInfo").setBodyParameter("Uid", DDApp.getInstance().user.getId())
                        .setBodyParameter("Token", DDApp.getInstance().token)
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
                            } else {
                                DT.showShort(mContext.getApplicationContext(), result.get("Msg").getAsString());
                            }
                        } else {
                            DDApp.getInstance().user.fromJsonObject(result.get("Result").getAsJsonObject());
                            refreshBabyInfo();
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Settings, recharge and edit do nothing when the user is not logged in; back always closes
     * the screen.
     */
    @Override
    public void onClick(View aView) {
        super.onClick(aView);
        switch (aView.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.aui_btn_set:
                if (User.isLogin()) {
                    SetActivity.actionStart(this);
                }
                break;
            case R.id.aui_iv_recharge:
                if (User.isLogin()) {
                    showRechargePop();
                }
                break;
            case R.id.aui_btn_edt:
                if (User.isLogin()) {
                    showEditPop();
                }
                break;
        }
    }

    /**
     * 刷新宝宝信息
     */
    private void refreshBabyInfo() {
        // The ""+ concatenations turn numbers into text, and a null value into the text "null".
        tvName.setText(DDApp.getInstance().user.getB_name());
        tvAge.setText(""+DDApp.getInstance().user.getAge());
        tvAddress.setText(""+DDApp.getInstance().user.getAddress());
        tvBirthday.setText(""+DDApp.getInstance().user.getBirthday());
        tvCoin.setText(""+DDApp.getInstance().user.getCoin_num());
        tvFlower.setText(""+DDApp.getInstance().user.getFlower_num());
    }

    /**
     * 显示充值弹窗
     */
    private void showRechargePop() {
        // A new full-screen, focusable popup is inflated on every call; the previous instance is
        // simply replaced in popRecharge.
        View view = LayoutInflater.from(this).inflate(R.layout.pop_recharge, null);
        popRecharge = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
        popRecharge.setTouchable(true);
        popRecharge.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        popRecharge.setBackgroundDrawable(getResources().getDrawable(R.color.transparent_background));
        popRecharge.showAtLocation((View) getWindow().getDecorView().findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
        final EditText etValue = (EditText) view.findViewById(R.id.pr_rt_value);
        etValue.setTypeface(DDApp.getInstance().getTypeFace());
        //支付宝
        ImageView ivAlipay = (ImageView) view.findViewById(R.id.pr_iv_alipay);
        ivAlipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank entry, or one that Integer.parseInt rejects (such as "12.5", or a number
                // beyond int range), shows the prompt and sends nothing. "30" is passed on as 30
                // coins.
                String value = etValue.getText().toString();
                if (Checking.isNullorBlank(value)) {
                    DT.showShort(mContext.getApplicationContext(), "请编辑金额");
                } else {
                    int iValue;
                    try {
                        iValue = Integer.parseInt(value);
                    } catch (NumberFormatException e) {
                        DT.showShort(mContext.getApplicationContext(), "请编辑金额");
                        return;
                    }
                    // The tapped icon is passed along so payV2 can disable it while the order
                    // request is pending.
                    payV2(v, iValue);
                }
            }
        });
        //微信
        ImageView ivWXpay = (ImageView) view.findViewById(R.id.pr_iv_wxpay);
        ivWXpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = etValue.getText().toString();
                if (Checking.isNullorBlank(value)) {
                    DT.showShort(mContext.getApplicationContext(), "请编辑金额");
                } else {
                    int iValue;
                    try {
                        iValue = Integer.parseInt(value);
                    } catch (NumberFormatException e) {
                        DT.showShort(mContext.getApplicationContext(), "请编辑金额");
                        return;
                    }
                    // Same amount parsing as the Alipay icon, but the order goes through WeChat
                    // Pay instead.
                    wxPay(v, iValue);
                }
            }
        });
    }

    /**
     * 显示编辑信息界面
     */
    private void showEditPop() {
        // The popup is rebuilt on every call, and the text fields are refilled from the shared
        // user object, so unsaved edits from an earlier opening are dropped.
        View view = LayoutInflater.from(this).inflate(R.layout.pop_edit_info, null);
        popEdit = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
        popEdit.setTouchable(true);
        popEdit.setBackgroundDrawable(getResources().getDrawable(R.color.transparent_background));
        popEdit.showAtLocation((View) getWindow().getDecorView().findViewById(android.R.id.content), Gravity.CENTER, 0, 0);

        etName = (EditText) view.findViewById(R.id.pe_et_name);
        etName.setTypeface(DDApp.getInstance().getTypeFace());
        // Limits the name to at most 10 characters while typing.
        etName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        etName.setText(DDApp.getInstance().user.getB_name());
        etAge = (TextView) view.findViewById(R.id.pe_et_age);
        etAge.setTypeface(DDApp.getInstance().getTypeFace());
        // This field shows the birthday despite its name; its text is what reqEditBabyInfo sends
        // as BirthDay.
        etAge.setText(""+DDApp.getInstance().user.getBirthday());

        etAddress=(TextView)view.findViewById(R.id.pe_et_address);
        etAddress.setTypeface(DDApp.getInstance().getTypeFace());
        etAddress.setText(""+DDApp.getInstance().user.getAddress());

        // Both pickers replace the popup while they are shown, and the popup returns only through
        // the pickers' select listeners.
        etAge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popEdit.dismiss();
                pvTime.show();
            }
        });
        etAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popEdit.dismiss();
                pvOptions.show();
            }
        });

        Button btnEdit = (Button) view.findViewById(R.id.pe_btn_edit);
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays the press sound, closes the popup, then validates and submits; the field
                // values stay readable after the popup is dismissed because the field references
                // remain.
                DDApp.getInstance().soundEffectUtil.loadSfx(R.raw.press_icon, 1);
                popEdit.dismiss();
                reqEditBabyInfo();
            }
        });
    }

    /**
     * Shows a full-screen exchange popup whose only wired control is a close button.
     */
    private void showExchangePop() {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_exchange, null);
        popExchange = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
        popExchange.setTouchable(true);
        popExchange.setBackgroundDrawable(getResources().getDrawable(R.color.transparent_background));
        popExchange.showAtLocation((View) getWindow().getDecorView().findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
        Button btnClose = (Button) view.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popExchange.dismiss();
            }
        });
    }

    /**
     * 请求编辑宝宝信息
     */
    private void reqEditBabyInfo() {
        // The fields are checked in order: name, birthday, then area. The first blank one shows
        // its own prompt and stops, so no request is sent and the popup stays closed.
        final String name = etName.getText().toString();
        if (Checking.isNullorBlank(name)) {
            DT.showShort(mContext.getApplicationContext(), "请编辑姓名");
            return;
        }
        final String birthday = etAge.getText().toString();
        if (Checking.isNullorBlank(birthday)) {
            DT.showShort(mContext.getApplicationContext(), "请编辑生日");
            return;
        }
        final String address = etAddress.getText().toString();
        if (Checking.isNullorBlank(address)) {
            DT.showShort(mContext.getApplicationContext(), "请编辑地区");
            return;
        }
        // The loading dialog is anchored on the first child of the content view. The callback
        // dismisses it before anything else, so every outcome, errors included, clears it.
        mLoadingDialog = DialogUtil.createLoadingDialog2(mContext, "loading...");
        mLoadingDialog.showAtLocation(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), Gravity.CENTER, 0, 0);
        // The area is checked above by its visible text, but what is posted is the areaId chosen
        // in the picker.
        Ion.with(mContext, "https://api.service.example/Account/BabyInfo").setBodyParameter("Uid", DDApp.getInstance().user.getId())
                .setBodyParameter("Token", DDApp.getInstance().token)
                .setBodyParameter("NickName", name)
                .setBodyParameter("BirthDay", birthday)
                .setBodyParameter("AreaID",areaId)
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                mLoadingDialog.dismiss();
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
                    } else {
                        DT.showShort(mContext.getApplicationContext(), result.get("Msg").getAsString());
                    }
                } else {
                    // A successful save is followed by a fresh GetUserInfo, so the screen shows
                    // the profile as the server now stores it rather than the values just typed.
                    Ion.with(mContext, "https://api.service.example/Account/GetUserInfo").setBodyParameter("Uid", DDApp.getInstance().user.getId())
                            .setBodyParameter("Token", DDApp.getInstance().token)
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
                                } else {
                                    DT.showShort(mContext.getApplicationContext(), result.get("Msg").getAsString());
                                }
                            } else {
                                DDApp.getInstance().user.fromJsonObject(result.get("Result").getAsJsonObject());
                                refreshBabyInfo();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 获取地区数据集合
     */
    private void getArea() {
        // Token and Uid are the only parameters; the reply's Result is a JSON array of area
        // objects.
        Ion.with(this, "https://api.service.example/Area/Get").setBodyParameter("Token", DDApp.getInstance().token)
                .setBodyParameter("Uid", DDApp.getInstance().user.getId())
                .asJsonObject().setCallback(
                new FutureCallback<JsonObject>() {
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
                            } else {
                                DT.showShort(mContext.getApplicationContext(), result.get("Msg").getAsString());
                            }
                        } else {
                            // Clearing before adding replaces the built-in entries rather than
                            // appending to them. Each array element must be an object, because
                            // PickerViewData is built from it.
                            optionsItems.clear();
                            JsonArray jsonArray = result.get("Result").getAsJsonArray();
                            int size = jsonArray.size();
                            for (int i = 0; i < size; ++i) {
                                optionsItems.add(new PickerViewData(jsonArray.get(i).getAsJsonObject()));
                            }
                        }
                    }
                });
    }

    /**
     * 微信支付
     */
    public void wxPay(final View v, int value) {
        // Disabling the icon blocks repeat taps while the order is requested; the callback
        // re-enables it first, whatever the outcome.
        v.setEnabled(false);
        Toast.makeText(this, "获取订单中...", Toast.LENGTH_SHORT).show();
        Ion.with(this, "https://api.service.example/Pay/UnifiedOrder").setBodyParameter("Token", DDApp.getInstance().token)
                .setBodyParameter("Uid", DDApp.getInstance().user.getId())
                .setBodyParameter("GoldenCoin", "" + value).asJsonObject().setCallback(
                new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        v.setEnabled(true);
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
                            } else {
                                DT.showShort(mContext.getApplicationContext(), result.get("Msg").getAsString());
                            }
                        } else {
                            // Result must be an object holding partnerId, prepayId, nonceStr,
                            // timeStamp, package and sign. Each is copied into the PayReq, and the
                            // appId is fixed in code.
                            JsonObject jo = result.get("Result").getAsJsonObject();
                            PayReq req = new PayReq();
                            req.appId = "YOUR_WX_APP_ID";
                            req.partnerId = jo.get("partnerId").getAsString();
                            req.prepayId = jo.get("prepayId").getAsString();
                            req.nonceStr = jo.get("nonceStr").getAsString();
                            req.timeStamp = jo.get("timeStamp").getAsString();
                            req.packageValue = jo.get("package").getAsString();
                            req.sign = jo.get("sign").getAsString();
                            // Hands the request to WeChat through the app's shared API object and
                            // closes the recharge popup; this method reports nothing about the
                            // payment outcome.
                            DDApp.getInstance().getWXApi().sendReq(req);
                            popRecharge.dismiss();
                        }
                    }
                });
    }

    /**
     * 支付宝支付
     */
    public void payV2(final View v, int value) {
        // Uses the same flow as wxPay, but sends Type "1" and expects Result to be a plain order
        // string rather than an object.
        v.setEnabled(false);
        Toast.makeText(this, "获取订单中...", Toast.LENGTH_SHORT).show();
        Ion.with(this, "https://api.service.example/Pay/UnifiedOrder").setBodyParameter("Token", DDApp.getInstance().token)
                .setBodyParameter("Uid", DDApp.getInstance().user.getId())
                .setBodyParameter("Type", "1")
                .setBodyParameter("GoldenCoin", "" + value).asJsonObject().setCallback(
                new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        v.setEnabled(true);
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
                            } else {
                                DT.showShort(mContext.getApplicationContext(), result.get("Msg").getAsString());
                            }
                        } else {
                            // The order string from the server is passed to PayTask unchanged.
                            final String orderInfo = result.get("Result").getAsString();
                            Runnable payRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    // PayTask.payV2 waits until the Alipay flow ends and returns
                                    // its result map, which is why it runs on the new thread
                                    // below.
                                    PayTask alipay = new PayTask(UserInfoActivity.this);
                                    Map<String, String> result = alipay.payV2(orderInfo, true);
                                    Log.i("msp", result.toString());
                                    Message msg = new Message();
                                    msg.what = SDK_PAY_FLAG;
                                    msg.obj = result;
                                    // The map is posted to mHandler so the result toast is shown
                                    // on the thread that owns mHandler.
                                    mHandler.sendMessage(msg);
                                }
                            };

                            // 在子线程中调用
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                            // The popup closes as soon as the thread starts, without waiting for
                            // the payment result.
                            popRecharge.dismiss();
                        }
                    }
                });
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(UserInfoActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(UserInfoActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

                    }
                    break;
                }
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();
                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Toast.makeText(UserInfoActivity.this, "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();

                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(UserInfoActivity.this, "授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && pvTime.isShowing()) {
            pvTime.dismiss();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
}
