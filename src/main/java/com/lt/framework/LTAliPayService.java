/*
 * Runs an Alipay payment and reports its outcome to Unity. purchase parses serverParam as JSON
 * into LTPayProductInfoWrapper and takes that object's own serverParam field as the Alipay order
 * string. PayTask.payV2 runs on a new thread, and its result map is passed back through mHandler.
 * handleMessage then sends either "EndPurchase" or "PurchaseFailed" to Unity through
 * LTTool.sendMessageToUnity. init must run before purchase, because PayTask is built from
 * m_Activity. The other lifecycle methods do nothing.
 */
package com.lt.framework;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;

import java.util.Map;

public class LTAliPayService implements LTPayService
{
    /**
     * Set by init and read on the payment thread when PayTask is created; it is null until init
     * has run.
     */
    Activity m_Activity;

    @Override
    public void init(Activity activity)
    {
        this.m_Activity = activity;
    }

    @Override
    public void resumePurchase()
    {

    }

    @Override
    public void checkUnfinishedOrders()
    {

    }

    @Override
    public void continueTicket(String serverParam)
    {

    }

    @Override
    public void deleteTicket(String serverParam)
    {

    }

    @Override
    public void purchase(String productId, String serverParam)
    {
        // The incoming string is a JSON wrapper; its nested serverParam, not the whole string, is
        // what goes to Alipay.
        LTPayProductInfoWrapper wrapper = JSONObject.parseObject(serverParam, LTPayProductInfoWrapper.class);
        LTTool.log("Unity透传的参数：" + wrapper.toString());

        final String orderInfo = wrapper.serverParam;   // 订单信息

        LTTool.log(orderInfo);

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(m_Activity);
                // Each purchase gets its own thread and PayTask, so several purchases can be
                // running at the same time.
                Map<String, String> result = alipay.payV2(orderInfo, true);

                Message msg = new Message();
                // The tag lets handleMessage tell this result apart from any other message; other
                // tags fall through to default and are dropped.
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    public void onActivityResult(int resultCode, int requestCode, Intent data)
    {

    }

    @Override
    public int getPlatformId()
    {
        return LTConstant.PayPlatform_AliPay;
    }

    final int SDK_PAY_FLAG = 888;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    Map<String, String> result = (Map<String, String>) msg.obj;

                    String resultStatus = result.get("resultStatus");
                    LTTool.log("支付宝支付返回状态码:" + resultStatus);
                    // Only the status string "9000" counts as success here; every other status, or
                    // a different string, takes the failure branch.
                    if (resultStatus.equals("9000"))
                    {
                        LTTool.sendMessageToUnity("EndPurchase", "");
                    }
                    else
                    {
                        // The failure payload carries the raw status and the result text, for
                        // example {"Code":"<status>","Msg":"<result>"}.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("Code", result.get("resultStatus"));
                        jsonObject.put("Msg", result.get("result"));
                        LTTool.sendMessageToUnity("PurchaseFailed", jsonObject.toString());
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
