/*
 * Holds the numeric IDs shared across the framework: a log tag, the share icon resource, and three
 * separate numbering groups, Platform_, PayPlatform_ and Channel_. One name can carry a different
 * number in each group. For example, Google is 3 as a Platform_, 2 as a PayPlatform_ and 1 as a
 * Channel_, so a value is only meaningful together with its group. Within each group the values
 * are distinct but have gaps.
 */
package com.lt.framework;

import com.lt.mhzy.R;

public class LTConstant
{
    public static final String TAG = "LTFramework";

    /**
     * This comes from the app's generated R class in com.lt.mhzy, so this constant only compiles
     * inside that app module.
     */
    public static final int shareIconID = R.drawable.share_icon;

    /**
     * Platform_ values skip 6–19 and 30–31; only the listed numbers are defined.
     */
    public static final int Platform_Nil = 0;
    public static final int Platform_Facebook = 1;
    public static final int Platform_Twitter= 2;
    public static final int Platform_Google= 3;
    public static final int Platform_GameCenter = 4;
    public static final int Platform_Apple = 5;
    public static final int Platform_Wechat = 20;
    public static final int Platform_Weibo = 21;
    public static final int Platform_QQ = 22;
    public static final int Platform_VIVO = 23;
    public static final int Platform_XiaoMi = 24;
    public static final int Platform_APP360 = 25;
    public static final int Platform_OPPO = 26;
    public static final int Platform_Huawei = 27;
    public static final int Platform_MyappWechat = 28;
    public static final int Platform_MyappQQ = 29;
    public static final int Platform_Honor = 32;

    /**
     * getPlatformId in a pay service returns one of these; LTAliPayService returns
     * PayPlatform_AliPay, which is 12.
     */
    public static final int PayPlatform_Nil = 0;
    public static final int PayPlatform_Apple = 1;
    public static final int PayPlatform_Google = 2;
    public static final int PayPlatform_WeChat = 3;
    public static final int PayPlatform_PayPal = 4;
    public static final int PayPlatform_Vivo = 5;
    public static final int PayPlatform_Mi = 6;
    public static final int PayPlatform_HuaWei = 7;
    public static final int PayPlatform_Oppo = 8;
    public static final int PayPlatform_YYB = 9;
    public static final int PayPlatform_App360 = 10;
    public static final int PayPlatform_BaiDu = 11;
    public static final int PayPlatform_AliPay = 12;
    public static final int PayPlatform_Honor = 16;
    
    /**
     * Listed out of numeric order: Channel_Google is 1, the smallest value, even though it appears
     * near the end.
     */
    public static final int Channel_Apple = 2;
    public static final int Channel_Tt = 11;
    public static final int Channel_KS = 12;
    public static final int Channel_GDT = 13;
    public static final int Channel_Huawei = 21;
    public static final int Channel_OPPO = 22;
    public static final int Channel_VIVO = 23;
    public static final int Channel_XiaoMi = 24;
    public static final int Channel_Google = 1;
    public static final int Channel_Taptap = 28;
    public static final int Channel_Honor = 35;
}
