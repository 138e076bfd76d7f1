/*
 * Sets the contract for a payment provider. purchase takes a product ID and a JSON serverParam,
 * getPlatformId returns a PayPlatform_ value from LTConstant, and the ticket and order methods
 * take or resume provider work.
 */
package com.lt.framework;

import android.app.Activity;
import android.content.Intent;

public interface LTPayService
{
    public void init(Activity activity);
    public void resumePurchase();
    public void checkUnfinishedOrders();
    public void continueTicket(String serverParam);
    public void deleteTicket(String serverParam);
    public void purchase(String productId, String serverParam);
    public void onActivityResult(int resultCode, int requestCode, Intent data);
    public int getPlatformId();
}
