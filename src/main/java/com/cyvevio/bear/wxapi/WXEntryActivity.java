/*
 * Receives the WeChat SDK's callbacks for login and sharing and always closes itself once a
 * response is handled. Both onCreate and onNewIntent pass the launching intent to the shared API
 * object, which calls back onReq or onResp on this activity. An auth success stores the returned
 * code on the application singleton and posts it as event 7 on the EventBus. A share success sends
 * the user's token to the server in the background. Every other outcome shows a short toast, and
 * every branch of a recognised response type ends in finish().
 */
package com.cyvevio.bear.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cyvevio.bear.R;
import com.cyvevio.bear.core.DDApp;
import com.cyvevio.bear.core.DDEvent;
import com.cyvevio.d5.util.DT;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.way.util.L;
import com.ypy.eventbus.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
    /**
     * Taken from the application singleton when the activity is constructed, so that singleton
     * must already hold the API object by then.
     */
    private IWXAPI api = DDApp.getInstance().getWXApi();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_login);
        // handleIntent parses the SDK extras and calls onReq or onResp on this handler.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setContentView(R.layout.a_login);
        // setIntent makes getIntent() return the newest intent rather than the one the activity
        // was first launched with.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Incoming requests are all ignored; only responses are acted on.
        switch (baseReq.getType()) {
            default:
                break;
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        int result;
        // 1: auth response
        if(baseResp.getType()==1){
            // The cast relies on type 1 only ever arriving as a SendAuth.Resp.
            SendAuth.Resp re = (SendAuth.Resp) baseResp;
            switch (baseResp.errCode) {

                case BaseResp.ErrCode.ERR_OK:
                    // The code is stored on the singleton and also posted as event 7, so a
                    // subscriber gets it right away and later readers can still fetch it.
                    DDApp.getInstance().WXCode= re.code;
                    L.e(re.code);
                    EventBus.getDefault().post(new DDEvent(7,re.code));
                    finish();
                    break;
                // Each failure shows a toast with a string resource and then closes, just like the
                // success path.
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    result = R.string.errcode_cancel;
                    DT.showShort(getApplicationContext(), result);
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    result = R.string.errcode_deny;
                    DT.showShort(getApplicationContext(), result);
                    finish();
                    break;
                default:
                    result = R.string.errcode_unknown;
                    DT.showShort(getApplicationContext(), result);
                    finish();
                    break;
            }
        }
        // 2: share message response
        if(baseResp.getType()==2){

            switch (baseResp.errCode) {

                case BaseResp.ErrCode.ERR_OK:
                    // The request runs asynchronously and the activity finishes right after, so
                    // it is tied to the application context, which outlives the activity, and the
                    // callback uses only that context for toasts.
                    Ion.with(getApplicationContext(), "https://api.bear-app.example/Video/FirstShare").setBodyParameter("token", DDApp.getInstance().token).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject json) {
                            // Ion gives a null result when the request fails, so both null and
                            // JSON null count as a network error.
                            if(json == null || json.isJsonNull()){
                                DT.showShort(getApplicationContext(),"网络错误，请稍后重试。");
                                return;
                            }
                            // A non-zero Code with no Msg field gets the generic network message.
                            if (json.get("Code").getAsInt()!=0 && !json.has("Msg")){
                                DT.showShort(getApplicationContext(),"网络错误，请稍后重试。");
                                return;
                            }
                            // A non-zero Code with a Msg field shows the server's own text. A Code
                            // of 0 shows nothing.
                            if (json.get("Code").getAsInt()!=0){
                                if(!json.has("Msg")){
                                    DT.showShort(getApplicationContext(),R.string.net_error);
                                }else{
                                    DT.showShort(getApplicationContext(),json.get("Msg").getAsString());
                                    return;
                                }


                            }


                        }
                    });
                    // finish() runs right after the request starts, without waiting for its
                    // callback.
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    result = R.string.errcode_cancel;
                    DT.showShort(getApplicationContext(), result);
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    result = R.string.errcode_deny;
                    DT.showShort(getApplicationContext(), result);
                    finish();
                    break;
                default:
                    result = R.string.errcode_unknown;
                    DT.showShort(getApplicationContext(), result);
                    finish();
                    break;
            }

        }
    }
}
