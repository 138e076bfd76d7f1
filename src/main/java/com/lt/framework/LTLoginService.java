/*
 * Sets the contract for a login provider: init with an Activity, forward activity results, report
 * a platform ID, log in and out, and react when the user agrees to the privacy terms.
 */
package com.lt.framework;

import android.app.Activity;
import android.content.Intent;

public interface LTLoginService
{
    public void init(Activity activity);
    public void onActivityResult(int requestCode, int resultCode, Intent data);
    public int getPlatformId();
    public void login();
    public void logout();
    public void onPrivacyAgreed();
}
