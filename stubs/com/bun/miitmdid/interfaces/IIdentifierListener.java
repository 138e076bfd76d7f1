/*
 * Stand-in for the MSA OAID SDK's listener interface (the SDK is not served anywhere).
 */
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
