/*
 * Starts WeChat login for the framework's login-service interface. init must run first, because
 * login uses the stored activity to get an IWXAPI. login checks that the WeChat app is installed,
 * then sends an authorization request whose reply arrives at WXEntryActivity.
 */
package com.lt.mhzy.wxapi;

import android.app.Activity;
import android.content.Intent;

import com.lt.framework.LTConstant;
import com.lt.framework.LTLoginService;
import com.lt.framework.LTTapTapUnityPlayerActivity;
import com.lt.framework.LTTool;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

public class WeChatLoginService implements LTLoginService {

    private LTTapTapUnityPlayerActivity activity;
    private IWXAPI wxapi;

    @Override
    public void init(Activity activity) {
        this.activity = (LTTapTapUnityPlayerActivity) activity;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void login() {
        //获取IWXAPI实例
        wxapi = activity.initWxapi();

        // A missing app is reported with the same failure callback WXEntryActivity uses, so Unity
        // handles both alike.
        if (!wxapi.isWXAppInstalled()) {
            LTTool.log("未安装微信客户端");
            LTTool.sendMessageToUnity("LoginIntentCallback_Failed", "未安装微信客户端");
            return;
        }
        final SendAuth.Req req = new SendAuth.Req();
        // The snsapi_userinfo scope is what allows the later profile lookup to return nickname and
        // avatar.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        // false means the request never left, so no reply will reach WXEntryActivity and the
        // failure has to be reported here.
        if (!wxapi.sendReq(req)) {
            LTTool.log("微信启动失败");
            LTTool.sendMessageToUnity("LoginIntentCallback_Failed", "微信启动失败");
        }
    }

    @Override
    public void logout() {

    }

    @Override
    public void onPrivacyAgreed() {

    }

    @Override
    public int getPlatformId() {
        return LTConstant.Platform_Wechat;
    }
}
