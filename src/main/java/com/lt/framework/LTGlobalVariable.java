package com.lt.framework;

import android.view.DisplayCutout;

/**
 * Public state that Unity reads and writes directly.
 */
public class LTGlobalVariable
{
    /** 充值中不暂停Unity引擎 **/
    public static boolean isPurchasing = false;

    /** 刘海区域，没有时为null **/
    public static DisplayCutout displayCutout = null;
}
