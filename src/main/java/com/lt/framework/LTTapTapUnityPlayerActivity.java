/*
 * Channel activity that adds WeChat login, WeChat pay and Alipay to the shared player activity.
 * onCreate starts the OAID SDK once the superclass setup is done, and registerService hands the
 * three services to the superclass registries. getOAID reads whatever that SDK has stored, and
 * initWxapi creates the WeChat API object that the WeChat callback pages use.
 */
package com.lt.framework;

import android.os.Bundle;

import com.lt.mhzy.R;
import com.lt.mhzy.wxapi.WeChatLoginService;
import com.lt.mhzy.wxapi.WeChatPayService;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * TapTap渠道的启动Activity：微信登录、微信支付和支付宝支付
 */
public class LTTapTapUnityPlayerActivity extends LTUnityPlayerActivity
{
    /** 微信回调页面(wxapi)通过它处理微信的返回 **/
    public static IWXAPI wxapi;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        new LTOaidSdk().init(this);
    }

    @Override
    public int getChannelID()
    {
        return LTConstant.Channel_Taptap;
    }

    @Override
    public String getChannelName()
    {
        return "taptap";
    }

    @Override
    protected void registerService()
    {
        registerLoginService(new WeChatLoginService());
        registerPayService(new WeChatPayService());
        registerPayService(new LTAliPayService());
    }

    @Override
    public String getOAID()
    {
        return LTOaidSdk.getOAID();
    }

    /** 获取IWXAPI实例并注册到微信 **/
    public IWXAPI initWxapi()
    {
        String appId = getString(R.string.wechatAppId);
        // Each call replaces the static instance, so the callback pages act on the one made last;
        // it stays null until something calls this method.
        wxapi = WXAPIFactory.createWXAPI(this, appId, true);
        wxapi.registerApp(appId);
        return wxapi;
    }
}
