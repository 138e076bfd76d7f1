/*
 * Receives the result of a WeChat authorization request and turns it into a login outcome for
 * Unity. The static wxapi held by LTTapTapUnityPlayerActivity parses each incoming intent and
 * calls back onReq or onResp here, so that field must already be set when this activity starts. On
 * success the authorization code is exchanged for an access token and openid, and those are used
 * to fetch the user's profile. Any failure sends LoginIntentCallback_Failed to Unity: a cancelled
 * or denied request, an errcode in either JSON reply, or a request exception. Only a full success
 * sends LoginIntentCallback_Successful.
 */
package com.lt.mhzy.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.lt.framework.LTLoginInfo;
import com.lt.framework.LTTapTapUnityPlayerActivity;
import com.lt.framework.LTTool;
import com.lt.mhzy.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private final static String TAG = "微信登录";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LTTapTapUnityPlayerActivity.wxapi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so later getIntent calls see the newest intent rather than the one the activity
        // was created with.
        setIntent(intent);
        LTTapTapUnityPlayerActivity.wxapi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        Log.d(TAG, "onReq: " + req.toString());
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onResp: " + resp.errCode);
        // Only authorization responses are handled; any other response type just closes the
        // activity and sends nothing to Unity.
        if (resp instanceof SendAuth.Resp) {
            switch (resp.errCode) {
                // ERR_OK starts the two-step HTTP exchange, and Unity hears the outcome only when
                // the last step answers.
                case BaseResp.ErrCode.ERR_OK:
                    SendAuth.Resp auth_resp = (SendAuth.Resp) resp;
                    String code = auth_resp.code;
                    Log.d(TAG, "onResp code = " + code);
                    getAccess_token(code);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    Log.d(TAG, "onResp: 用户取消");
                    LTTool.sendMessageToUnity("LoginIntentCallback_Failed", "用户取消");
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    Log.d(TAG, "onResp: 用户拒绝");
                    LTTool.sendMessageToUnity("LoginIntentCallback_Failed", "用户拒绝");
                    break;
                default:
                    Log.d(TAG, "onResp: 失败");
                    LTTool.sendMessageToUnity("LoginIntentCallback_Failed", "失败");
                    break;
            }
        }
        // Runs for every response, so the activity closes right away; the token and profile
        // lookups report to Unity only through their own callbacks, not through this method.
        finish();
    }

    /**
     * 获取授权凭证 access_token
     *
     * @param code 授权码 code
     */
    private void getAccess_token(String code) {
        // The token request is a GET URL built by concatenating the app id and app secret string
        // resources with the code from the response.
        String path = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="
                + getString(R.string.wechatAppId) +
                "&secret=" + getString(R.string.wechatAppSecret) +
                "&code=" + code +
                "&grant_type=authorization_code";
        Log.d(TAG, "getAccess_token: request sent");
        HttpUtil.sendHttpRequest(path, new HttpCallBackListener() {
            @Override
            public void onFinish(String response) {
                Log.d(TAG, "getAccess_token: response received");
                // A reply without an errcode key counts as success, and its access_token and
                // openid go straight into the profile request.
                JSONObject obj = JSONObject.parseObject(response);
                String errorCode = obj.getString("errcode");
                if (errorCode == null) {
                    String access_token = obj.getString("access_token");
                    String openid = obj.getString("openid");
                    getUserInfo(access_token, openid);
                } else {
                    Log.d(TAG, "getAccess_token: errorCode =" + errorCode);
                    LTTool.sendMessageToUnity("LoginIntentCallback_Failed", "异常");
                }
            }

            @Override
            public void onError(Exception e) {
                Log.d(TAG, "getAccess_token: exception =" + e.getMessage());
                // The transport error and the errcode reply both send the same generic message, so
                // Unity cannot tell them apart.
                LTTool.sendMessageToUnity("LoginIntentCallback_Failed", "异常");
            }
        });
    }


    /**
     * 获取用户个人信息UnionID机制
     *
     * @param access_token 授权凭证
     * @param openid       授权用户唯一标识
     */
    private void getUserInfo(String access_token, String openid) {
        String path = "https://api.weixin.qq.com/sns/userinfo?access_token=" + access_token + "&openid=" + openid;
        Log.d(TAG, "getUserInfo: openid = " + openid);
        HttpUtil.sendHttpRequest(path, new HttpCallBackListener() {
            @Override
            public void onFinish(String response) {
                Log.d(TAG, "getUserInfo: response = " + response);
                JSONObject obj = JSONObject.parseObject(response);
                String errorCode = obj.getString("errcode");
                // The LTLoginInfo sent to Unity carries nickname, avatar URL and id, in whatever
                // form its toString produces.
                if (errorCode == null) {
                    LTLoginInfo info = new LTLoginInfo();
                    info.nickName = obj.getString("nickname");
                    info.avatarUrl = obj.getString("headimgurl");
                    // The id is taken from unionid rather than openid; fastjson's getString yields
                    // null if the reply lacks that key.
                    info.id = obj.getString("unionid");
                    LTTool.sendMessageToUnity("LoginIntentCallback_Successful", info.toString());
                } else {
                    Log.d(TAG, "getUserInfo: errorCode =" + errorCode);
                    LTTool.sendMessageToUnity("LoginIntentCallback_Failed", "异常");
                }
            }

            @Override
            public void onError(Exception e) {
                Log.d(TAG, "getUserInfo: exception =" + e.getMessage());
                LTTool.sendMessageToUnity("LoginIntentCallback_Failed", "异常");
            }
        });
    }

}
