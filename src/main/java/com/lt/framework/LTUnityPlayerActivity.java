/*
 * Base activity for a Unity game build: each channel subclass registers login and pay services
 * keyed by platform id, and this activity routes login, logout, purchase and order-recovery calls
 * to them. onCreate points LTUnityCallNative and LTTool at this activity, starts a logcat child
 * that writes to a dated file, runs registerService and then the user-agreement check. The
 * agreement outcome, either the stored flag or the result from LTUserAgreementActivity, reaches
 * every login service through userAgreedPrivacyAgreement. Activity results go to all registered
 * services, Unity pause and resume are skipped while LTGlobalVariable.isPurchasing is set, and
 * each permission check ends by sending CheckPermissionFinished to Unity.
 */
package com.lt.framework;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;

import androidx.core.app.ActivityCompat;

import com.lt.mhzy.UnityPlayerActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements the permission-result callback so the request made in requestDynamicPermission comes
 * back to onRequestPermissionsResult below.
 */
public abstract class LTUnityPlayerActivity extends UnityPlayerActivity implements ActivityCompat.OnRequestPermissionsResultCallback{

    /**
     * Request code for LTUserAgreementActivity; onActivityResult handles it first, and the
     * services still receive the same code afterwards.
     */
    protected static final int CHECK_USER_AGREEMENT_REQUEST_CODE = 1024;
    /**
     * Matched in onRequestPermissionsResult; results arriving under any other code are ignored
     * there.
     */
    protected static final int REQUEST_CODE_DYNAMIC_PERMISSION = 1334;
    private final String SHAREDPREFERENCE_NAME = "SP";
    /**
     * A stored true means the agreement is not yet accepted, and accepting writes false under this
     * key.
     */
    private final String SP_KEY_AGREEMENT_NOT_ACCEPT = "SP";
    /**
     * Set on the first call to checkUserAgreement, so the agreement screen is launched at most
     * once per activity instance.
     */
    boolean userAgreementChecked = false;
    /**
     * Handle to the logcat child started in onCreate; stays null if exec threw.
     */
    private Process logcatProcess;

    /**
     * Keyed by each service's getPlatformId(); registering a second service with the same id
     * replaces the first in both maps.
     */
    protected Map<Integer, LTLoginService> loginServiceMap = new HashMap<>();
    protected Map<Integer, LTPayService> payServiceMap = new HashMap<>();

    /** 获取渠道id **/
    public abstract int getChannelID();

    /** 获取渠道名 **/
    public abstract String getChannelName();

    /** 注册各支付和登录服务 **/
    protected abstract void registerService();

    /**
     * 根据渠道条件判断是否支持原生充值界面
     * @return true:支持原生去充值界面 false:调用sdk直接进行充值
     */
    public boolean showNativePayDialog(){
        // Example: one registered pay service gives true, two give false; with none registered it
        // is also true.
        return payServiceMap.size() <= 1;
    }

    /**
     * 根据渠道条件判断是否支持原生退出游戏界面
     * @return true:显示原生的退出游戏界面 false:不调用原生的退出游戏界面
     */
    public boolean showNativeQuitDialog(){
        return false;
    }

    /**
     * 跳转到应用市场进行评分
     */
    public void gotoRate(){
        try {
            // The market scheme needs an installed store app; without one, startActivity throws
            // ActivityNotFoundException and the catch below only prints it.
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 获取第一个登录渠道id
     */
    public final int getLoginPlatformId(){
        // Returns on whichever entry HashMap iteration yields first, which does not follow
        // registration order; with an empty map the loop never runs and 0 is returned.
        for(Map.Entry<Integer, LTLoginService> entry : loginServiceMap.entrySet()){
            return entry.getValue().getPlatformId();
        }
        return 0;
    }

    /**
     * 获取第一个支付渠道id
     */
    public final int getRechargePlatformId(){
        // Same rule as getLoginPlatformId: first entry in HashMap iteration order, or 0 when no
        // pay service is registered.
        for(Map.Entry<Integer, LTPayService> entry : payServiceMap.entrySet()){
            return entry.getValue().getPlatformId();
        }
        return 0;
    }

    /**
     * 登录入口
     */
    public void loginIntent(int platformId){
        // An id with no registered service is only logged; nothing is thrown.
        if(loginServiceMap.containsKey(platformId)){
            loginServiceMap.get(platformId).login();
        }else{
            LTTool.log("未接入登录平台:" + platformId);
        }
    }

    /**
    登出方法，用于在渠道内点击退出游戏按钮时，进行渠道的退出流程
     */
    public void logout(int platformId){
        if(loginServiceMap.containsKey(platformId)){
            loginServiceMap.get(platformId).logout();
        }else{
            LTTool.log("未接入登录平台:" + platformId);
        }
    }

    /**
     * 发起充值
     * @special_value 充值时的透传字段
     */
    public final void purchase(int platformId, String product_id, String special_value){
        // Purchases go to exactly one service chosen by id, unlike the order methods below, which
        // reach every pay service.
        if(payServiceMap.containsKey(platformId)) {
            payServiceMap.get(platformId).purchase(product_id, special_value);
        }else{
            LTTool.log("未接入支付平台:" + platformId);
        }
    }

    /**
     * 补单方法
     */
    public final void checkUnfinishedOrders(){
        // Sent to every registered pay service regardless of platform id.
        for(Map.Entry<Integer, LTPayService> entry : payServiceMap.entrySet()){
            entry.getValue().checkUnfinishedOrders();
        }
    }

    /**
     * 继续发货
     */
    public final void continueTicket(String ticket_json){
        // The same ticket JSON is handed to every pay service in turn.
        for(Map.Entry<Integer, LTPayService> entry : payServiceMap.entrySet()){
            entry.getValue().continueTicket(ticket_json);
        }
    }

    /**
     * 删除订单票据
     */
    public final void deleteTicket(String ticket_json){
        for(Map.Entry<Integer, LTPayService> entry : payServiceMap.entrySet()){
            entry.getValue().deleteTicket(ticket_json);
        }
    }

    /**
     * 判断当前状态能否pause
     */
    public boolean canUnityBePause(){
        // While a purchase is in progress, onPause and onResume leave the Unity player running
        // instead of pausing or resuming it.
        return !LTGlobalVariable.isPurchasing;
    }

    // ********************* 生命周期方法 ***********************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Done first so both helpers point at this activity before any service is registered or
        // the agreement check runs.
        LTUnityCallNative.setChannelActivity(this);
        LTTool.setActivity(this);

        // Logs go into a Log folder under the app-specific external files directory; mkdir creates
        // only that last folder level.
        String dirPath = getExternalFilesDir(null).getPath() + "/Log";
        File file = new File(dirPath);
        if(!file.exists()){
            file.mkdir();
        }
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.ENGLISH);
        // The start time with dashes and an underscore makes the file name, so each launch opens a
        // new file and names sort by time.
        String date = format.format(new Date());

        String logName = dirPath+"/"+date+".txt";
        try {
            // The logcat -r size is in kilobytes, so each file rotates at 20480 KB (20 MB). -n
            // keeps 25 rotated files plus the live one, about 26 × 20 MB ≈ 520 MB at most. The
            // child process is not waited on. onDestroy stops it.
            logcatProcess = Runtime.getRuntime().exec(new String[]{"logcat", "-f", logName, "-r", "20480", "-n", "25"});
        } catch (IOException e) {
            e.printStackTrace();
        }

        registerService();
        // Runs after registerService(), so an agreement stored on an earlier start reaches the
        // login services at once. When the agreement screen is shown, they hear it through
        // onActivityResult.
        checkUserAgreement();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The logcat child runs until stopped. A recreated activity starts its own.
        if (logcatProcess != null) {
            logcatProcess.destroy();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //暂停Unity引擎
        if (canUnityBePause()){
            mUnityPlayer.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(canUnityBePause()){
            mUnityPlayer.resume();
        }
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //用户协议
        if(requestCode == CHECK_USER_AGREEMENT_REQUEST_CODE && data != null){
            if(data.getBooleanExtra("result", false)){
                SharedPreferences spf = getSharedPreferences(SHAREDPREFERENCE_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = spf.edit();
                // Writing false under the not-accepted key is what isUserAgreedPrivacy reads as
                // agreed on later starts.
                editor.putBoolean(SP_KEY_AGREEMENT_NOT_ACCEPT, false).apply();
                userAgreedPrivacyAgreement();
            }else{
                // Declining the agreement closes this activity.
                finish();
            }
        }

        // Runs for every request code, the agreement code included, so the services see that
        // result as well.
        for(Map.Entry<Integer, LTLoginService> entry : loginServiceMap.entrySet()){
            entry.getValue().onActivityResult(requestCode, resultCode, data);
        }

        // LTPayService takes resultCode first.
        for(Map.Entry<Integer, LTPayService> entry : payServiceMap.entrySet()){
            entry.getValue().onActivityResult(resultCode, requestCode, data);
        }
    }

    /**
     * 获取刘海区域
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 界面挂载到窗口后才能拿到有效的 WindowInsets
        View decorView = getWindow().getDecorView();
        Log.d("getSafeArea", "SDK_INT:"+Build.VERSION.SDK_INT);
        // The cutout is read only on API 28 (P) and up, and only when insets exist; otherwise
        // LTGlobalVariable.displayCutout keeps its earlier value.
        WindowInsets windowInsets = decorView.getRootWindowInsets();
        if(windowInsets != null){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                LTGlobalVariable.displayCutout = windowInsets.getDisplayCutout();
            }
        }
    }

    //********************* 注册方法 ***********************/

    /**注册登录服务*/
    protected final void registerLoginService(LTLoginService service){
        // init receives this activity before the service is stored; calls belong inside
        // registerService so the services exist before checkUserAgreement runs.
        service.init(this);
        loginServiceMap.put(service.getPlatformId(), service);
    }

    /**注册充值服务*/
    protected final void registerPayService(LTPayService service){
        service.init(this);
        payServiceMap.put(service.getPlatformId(), service);
    }

    //********************* 其余方法 ***********************/

    /**
     * 获取oaid
     *
     * @return oaid
     */
    public String getOAID() {
        return "";
    }

    /**
     * 检测需要的权限是否都已经打开，需要重写这个方法来选择需要授权的权限，权限必须在AndroidManifest.xml中已经声明
     */
    public String[] getRequiredPermission(){
        // Returning null makes requestDynamicPermission report finished at once without asking for
        // anything.
        return null;
    }

    /**
     * 统一的发货接口
     */
    public void shipmentSuccessful(String orderNo, String itemId, String amount){}

    /**
     * 微信分享
     * @param title 标题
     * @param imageUrl 图片
     */
    public void shareToWX(String title, String imageUrl){}

    /**
     * 小红书分享
     */
    public void shareToXHS(String title, String tags, String videoUrl){}

    /**
     * 登录完成
     */
    public void loginComplete(boolean isFirstLoginToday){}

    /**
     * 更新游戏
     */
    public void updateGame(){}

    //****************** 用户协议相关 ********************/

    protected boolean isUserAgreedPrivacy() {
        SharedPreferences pref = getSharedPreferences(SHAREDPREFERENCE_NAME, Context.MODE_PRIVATE);
        // A missing key reads as true, so a fresh install counts as not agreed.
        return !pref.getBoolean(SP_KEY_AGREEMENT_NOT_ACCEPT, true);
    }

    protected void checkUserAgreement(){
        if(userAgreementChecked){
            return;
        }
        userAgreementChecked = true;

        // The channel named lt_cloud_game skips the agreement screen and goes straight to the
        // agreed path.
        boolean isCloudGame = getChannelName().equals("lt_cloud_game");
        if(!isUserAgreedPrivacy() && !isCloudGame){
            Intent intent = new Intent(LTUnityPlayerActivity.this, LTUserAgreementActivity.class);
            // The answer comes back in onActivityResult under CHECK_USER_AGREEMENT_REQUEST_CODE.
            startActivityForResult(intent, CHECK_USER_AGREEMENT_REQUEST_CODE);
        }else{
            userAgreedPrivacyAgreement();
        }
    }

    /**
     * 用户同意隐私协议
     */
    public final void userAgreedPrivacyAgreement(){
        // Only services already in loginServiceMap are notified; a service registered later does
        // not get onPrivacyAgreed from this call.
        for(Map.Entry<Integer, LTLoginService> entry : loginServiceMap.entrySet()){
            entry.getValue().onPrivacyAgreed();
        }
    }

    //********************* 权限相关 ***********************/
    public void checkPermission(){

        // Posted to the main looper so callers on other threads are served; getRequiredPermission
        // is read when the posted task runs, not when checkPermission is called.
        new Handler(Looper.getMainLooper()).post(() -> requestDynamicPermission(getRequiredPermission()));

    }

    /**
     * 通知未开启时，提示并跳转至系统的应用详情设置界面
     */
    void checkNotifyPermission(){
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        boolean areNotificationsEnabled = notificationManager.areNotificationsEnabled();

        // The dialog appears only when notifications are off; the positive button opens this app's
        // system details page and cancel just closes the dialog.
        if(!areNotificationsEnabled){
            AlertDialog.Builder builder = new AlertDialog.Builder(LTUnityPlayerActivity.this);
            builder.setTitle("通知权限未启用");
            builder.setMessage("请在设置中启用通知权限以接收重要通知。");
            builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
            });
            builder.setNegativeButton("取消", null);
            builder.show();
        }
    }

    //********************* 动态权限 ***********************/

    /**
     * 申请动态权限
     */
    protected final void requestDynamicPermission(String[] required_permission){
        // A null or empty list ends the check at once with the same Unity message as the
        // all-granted case.
        if (required_permission == null || required_permission.length == 0) {
            checkPermissionFinished();
            return;
        }
        List<String> deniedPermissions = new ArrayList<>();
        for (String permission : required_permission) {
            int permissionstatus = ActivityCompat.checkSelfPermission(this, permission);
            if (permissionstatus != PackageManager.PERMISSION_GRANTED) {
                Log.v("LTFramework", permission + "未批准");
                // Both branches only log; the rationale answer does not change what gets
                // requested.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    //这里也会返回“PackageManager.PERMISSION_DENIED”
                    Log.v("LTFramework", permission + "用户拒绝了，弹出说明窗口");
                } else {
                    Log.v("LTFramework", permission + "可以请求");
                }
                // Every permission not granted is requested again, including ones the user denied
                // before.
                deniedPermissions.add(permission);
            } else{
                Log.v("LTFramework", permission + "已批准");
            }
        }

        if (deniedPermissions.size() > 0) {
            String[] permissions = new String[deniedPermissions.size()];
            deniedPermissions.toArray(permissions);
            // Completion is reported later from onRequestPermissionsResult, not here.
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_DYNAMIC_PERMISSION);
        } else {
            checkPermissionFinished();
        }
    }

    /**
     * 检测权限完毕
     */
    public void checkPermissionFinished(){
        LTTool.sendMessageToUnity("CheckPermissionFinished", "");
    }

    /**
     * 动态申请权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        /**
         * 回调中遍历每个权限的授权结果
         */
        if (requestCode == REQUEST_CODE_DYNAMIC_PERMISSION) {
            LTTool.log("授权结果如下：");

            // If the request was interrupted, grantResults is empty, so only the header is logged
            // and completion is still reported.
            for (int i = 0; i < grantResults.length; i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];

                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    LTTool.log("允许" + permission);
                } else {
                    LTTool.log("拒绝" + permission);
                }
            }
            // Sent whether permissions were granted or not, so Unity learns only that the check
            // ended.
            checkPermissionFinished();
        }
    }
}
