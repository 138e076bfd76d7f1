/*
 * Starts a WeChat payment from order fields carried in the product info. purchase needs init to
 * have stored the activity first. It parses productInfo as an LTPayProductInfoWrapper, reads the
 * order fields from that wrapper's serverParam JSON, and sends a PayReq whose result arrives at
 * WXPayEntryActivity. The ticket, resume and unfinished-order methods do nothing.
 */
package com.lt.mhzy.wxapi;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.lt.framework.LTConstant;
import com.lt.framework.LTPayProductInfoWrapper;
import com.lt.framework.LTPayService;
import com.lt.framework.LTTapTapUnityPlayerActivity;
import com.lt.mhzy.R;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

public class WeChatPayService implements LTPayService {

    public LTTapTapUnityPlayerActivity activity;
    private IWXAPI wxapi;

    @Override
    public void init(Activity activity) {
        this.activity = (LTTapTapUnityPlayerActivity) activity;
    }

    @Override
    public void onActivityResult(int resultCode, int requestCode, Intent data) {

    }

    @Override
    public void purchase(String productId, String productInfo) {
        wxapi = activity.initWxapi();

        // productInfo must be JSON for LTPayProductInfoWrapper, and its serverParam must itself be
        // a JSON string holding partnerid, prepayid, noncestr, timestamp and sign.
        LTPayProductInfoWrapper wrapper = JSONObject.parseObject(productInfo, LTPayProductInfoWrapper.class);

        JSONObject orderInfo = JSONObject.parseObject(wrapper.serverParam);

        PayReq payReq = new PayReq();
        // The app id comes from the local string resource, not from the order, so it must match
        // the app the order was signed for.
        payReq.appId = activity.getString(R.string.wechatAppId);
        payReq.partnerId = orderInfo.getString("partnerid");
        payReq.prepayId = orderInfo.getString("prepayid");
        // packageValue is a fixed literal rather than a value read from the order.
        payReq.packageValue = "Sign=WXPay";
        payReq.nonceStr = orderInfo.getString("noncestr");
        payReq.timeStamp = orderInfo.getString("timestamp");
        payReq.sign = orderInfo.getString("sign");
        // The return value of sendReq is not checked; the payment outcome reaches Unity only
        // through WXPayEntryActivity.
        wxapi.sendReq(payReq);
    }

    @Override
    public void continueTicket(String ticket) {

    }

    @Override
    public void deleteTicket(String ticket) {

    }

    @Override
    public void resumePurchase() {

    }

    @Override
    public void checkUnfinishedOrders() {

    }

    @Override
    public int getPlatformId() {
        return LTConstant.PayPlatform_WeChat;
    }
}
