/*
 * Receives the result of a WeChat payment, reports it to Unity and then closes. Like the login
 * entry activity, it hands each intent to the static wxapi on LTTapTapUnityPlayerActivity, which
 * calls onResp here.
 */
package com.lt.mhzy.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.lt.framework.LTTapTapUnityPlayerActivity;
import com.lt.framework.LTTool;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    public static final String TAG = "微信支付";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LTTapTapUnityPlayerActivity.wxapi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so later getIntent calls see the newest intent.
        setIntent(intent);
        LTTapTapUnityPlayerActivity.wxapi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // Only pay responses are examined; any other type finishes with nothing sent.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Log.d(TAG, "onResp: " + resp.errCode);
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // On success only a log line goes to Unity; this activity sends no purchase
                // message for it.
                LTTool.sendLogToUnity("支付成功");
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                JSONObject obj = new JSONObject();
                obj.put("Code", resp.errCode);
                obj.put("Msg", "取消支付");
                LTTool.sendMessageToUnity("PurchaseFailed", obj.toString());
            } else {
                JSONObject obj = new JSONObject();
                obj.put("Code", resp.errCode);
                obj.put("Msg", "支付失败");
                LTTool.sendMessageToUnity("PurchaseFailed", obj.toString());
            }
        }
        finish();
    }
}
