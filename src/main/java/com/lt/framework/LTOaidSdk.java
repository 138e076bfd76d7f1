/*
 * Gets the device OAID through the MdidSdkHelper SDK. init hands an LTOAIDListener to InitSdk, and
 * the SDK later calls OnSupport, which stores the IdSupplier in a static field. After that, the
 * static getOAID reads the ID from the stored supplier. Before that callback arrives, getOAID
 * returns "". All state is static, so it is shared by every instance.
 */
package com.lt.framework;

import android.app.Activity;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public class LTOaidSdk
{
    public static class LTOAIDListener implements IIdentifierListener {

        @Override
        public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
            // Every later getOAID call depends on this assignment; until it happens, getOAID
            // returns "".
            m_IdSupplier = idSupplier;
            Log.d(TAG, "移动安全联盟SDK初始化结果:" + isSupport);
            Log.d(TAG, "移动安全联盟SDK isSupported:" + idSupplier.isSupported());
            Log.d(TAG, "获取的oaid值:" + getOAID());
        }
    }

    static Activity m_Activity;

    private static final String TAG = "OAID";
    private static IdSupplier m_IdSupplier = null;

    public static String getOAID()
    {
        if (m_IdSupplier != null)
        {
            return m_IdSupplier.getOAID();
        }
        else{
            Log.d(TAG, "移动安全联盟SDK初始化失败");
            return "";
        }
    }

    public void init(Activity activity)
    {
        m_Activity = activity;
        // The code returned by InitSdk is only logged; the ID itself arrives through the listener.
        int cert = MdidSdkHelper.InitSdk(activity, true, new LTOAIDListener());
        Log.d(TAG, "移动安全联盟SDK初始化结果:" + cert);
    }
}
