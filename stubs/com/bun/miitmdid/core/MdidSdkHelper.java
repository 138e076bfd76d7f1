/*
 * Stand-in for the MSA OAID SDK (the phone's id service, not served anywhere). InitSdk answers the
 * listener on the main looper with a supplier whose OAID is the device's ANDROID_ID.
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public class MdidSdkHelper {
    public static final int INIT_OK = 0;

    public static int InitSdk(Context context, boolean isLogOn, final IIdentifierListener listener) {
        final String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        final IdSupplier supplier = new IdSupplier() {
            @Override
            public boolean isSupported() {
                return id != null;
            }

            @Override
            public String getOAID() {
                return id == null ? "" : id;
            }
        };
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.OnSupport(supplier.isSupported(), supplier);
            }
        });
        // Always returns INIT_OK, even when no id exists, unlike the MSA SDK, which returns an
        // error code when it cannot initialise.
        return INIT_OK;
    }
}
