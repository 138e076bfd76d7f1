/*
 * Robolectric tests of the channel activity's services as the Unity side sees them. Each test
 * starts a fresh LTTapTapUnityPlayerActivity and calls the methods Unity would call. What the
 * engine received is read from log entries tagged Unity, written as text such as
 * LTFramework.CheckPermissionFinished(). Tests that change process-wide state, the default
 * ProxySelector and LTGlobalVariable.isPurchasing, restore it in finally.
 */
package com.lt.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChannelServicesTest {

    /**
     * setup() drives create, start and resume, so the agreement request and service registration
     * made at startup have already happened when a test begins.
     */
    private static LTTapTapUnityPlayerActivity startGame() {
        return Robolectric.buildActivity(LTTapTapUnityPlayerActivity.class).setup().get();
    }

    private static List<String> unityMessages() {
        // Idling first runs messages posted to the main looper, so entries sent from callbacks are
        // included; the list holds every Unity entry logged so far, not only new ones.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void alipayPurchaseAnswersUnpaidAndUnknownIdIsOnlyLogged() throws Exception {
        ProxySelector previous = ProxySelector.getDefault();
        // Every HTTP connection goes to a proxy on a closed local port, so the payment SDK's
        // network step fails quickly instead of reaching a real server.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        try {
            LTTapTapUnityPlayerActivity game = startGame();
            LTPayProductInfoWrapper wrapper = new LTPayProductInfoWrapper();
            wrapper.serverParam = "app_id=2021000000000000&biz_content=%7B%22out_trade_no%22%3A%22T1%22%7D&sign=x";
            // 99 is not a registered pay platform, so this purchase must leave no Unity message
            // containing Purchase.
            game.purchase(99, "gem_60", wrapper.toString());
            assertTrue(unityMessages().toString(), unityMessages().stream().noneMatch(m -> m.contains("Purchase")));

            // Advances the simulated uptime before the real Alipay purchase, in the same way
            // LaunchExample does.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
            game.purchase(LTConstant.PayPlatform_AliPay, "gem_60", wrapper.toString());
            String failed = null;
            // Polls for up to 300 rounds of 100 ms, about 30 seconds, because the Alipay result
            // comes from a background thread; every round also checks that no EndPurchase was ever
            // sent.
            for (int i = 0; i < 300 && failed == null; i++) {
                Thread.sleep(100);
                for (String m : unityMessages()) {
                    assertFalse(m.contains("EndPurchase"));
                    if (m.startsWith("LTFramework.PurchaseFailed(")) {
                        // Keeps only the text between the opening parenthesis and the last
                        // character, which is the JSON argument.
                        failed = m.substring("LTFramework.PurchaseFailed(".length(), m.length() - 1);
                    }
                }
            }
            JSONObject result = JSONObject.parseObject(failed);
            assertNotNull(result.getString("Code"));
            assertNotEquals("9000", result.getString("Code"));
            assertTrue(result.containsKey("Msg"));
        } finally {
            ProxySelector.setDefault(previous);
        }
    }

    @Test
    public void queriesOfTheChannel() {
        LTTapTapUnityPlayerActivity game = startGame();
        assertEquals(LTConstant.Platform_Wechat, game.getLoginPlatformId());
        int pay = game.getRechargePlatformId();
        assertTrue(pay == LTConstant.PayPlatform_WeChat || pay == LTConstant.PayPlatform_AliPay);
        assertFalse(game.showNativePayDialog());
        assertFalse(game.showNativeQuitDialog());
        // These static lookups work only because starting the game stored the activity through
        // setChannelActivity; before that, they would throw NullPointerException.
        assertEquals(LTConstant.Channel_Taptap, LTUnityCallNative.getChannelID());
        assertEquals("taptap", LTUnityCallNative.getChannelName());
    }

    @Test
    public void orderCallsAndActivityResultsReachEveryPayService() {
        LTTapTapUnityPlayerActivity game = startGame();
        List<String> calls = new ArrayList<>();
        for (int id : new int[]{LTConstant.PayPlatform_WeChat, LTConstant.PayPlatform_AliPay}) {
            // Replaces the registered services with recording stubs under the two pay platform
            // ids, so each call below can be traced per service.
            game.payServiceMap.put(id, new LTPayService() {
                public void init(Activity activity) {}
                public void resumePurchase() {}
                public void checkUnfinishedOrders() { calls.add(id + ":check"); }
                public void continueTicket(String serverParam) { calls.add(id + ":continue " + serverParam); }
                public void deleteTicket(String serverParam) { calls.add(id + ":delete " + serverParam); }
                public void purchase(String productId, String serverParam) {}
                public void onActivityResult(int resultCode, int requestCode, Intent data) { calls.add(id + ":result " + requestCode); }
                public int getPlatformId() { return id; }
            });
        }
        game.checkUnfinishedOrders();
        game.continueTicket("t1");
        game.deleteTicket("t2");
        // Answers the agreement request the game made at startup; the test expects that result to
        // be passed to every pay service with the agreement request code.
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        // The literals 3 and 12 must be the two pay platform ids used in the loop above, or these
        // checks fail.
        for (int id : new int[]{3, 12}) {
            assertTrue(calls.contains(id + ":check"));
            assertTrue(calls.contains(id + ":continue t1"));
            assertTrue(calls.contains(id + ":delete t2"));
        }
        assertTrue(calls.contains("3:result " + LTUnityPlayerActivity.CHECK_USER_AGREEMENT_REQUEST_CODE));
        assertTrue(calls.contains("12:result " + LTUnityPlayerActivity.CHECK_USER_AGREEMENT_REQUEST_CODE));
    }

    @Test
    public void oaidComesFromTheIdServiceOnceItAnswers() {
        // Sets the device's ANDROID_ID; the test expects getOAID to return this value once the
        // OAID lookup has answered.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        ActivityController<LTTapTapUnityPlayerActivity> controller = Robolectric.buildActivity(LTTapTapUnityPlayerActivity.class);
        // Pausing the main looper before create holds back the work that the OAID SDK posts there,
        // so the first read happens before any answer and must give an empty result.
        shadowOf(Looper.getMainLooper()).pause();
        LTTapTapUnityPlayerActivity game = controller.create().get();
        assertEquals("", game.getOAID());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a1b2c3d4e5f60718", game.getOAID());
    }

    @Test
    public void engineIsNotPausedWhilePurchasing() {
        ActivityController<LTTapTapUnityPlayerActivity> controller = Robolectric.buildActivity(LTTapTapUnityPlayerActivity.class).setup();
        // setup already delivered one resume, so after this cycle the engine has seen resume twice
        // and pause once.
        controller.pause().resume();
        assertEquals(2, Collections.frequency(unityMessages(), "resume"));
        assertEquals(1, Collections.frequency(unityMessages(), "pause"));

        LTGlobalVariable.isPurchasing = true;
        try {
            // With isPurchasing set, this pause and resume do not reach the engine, so both counts
            // stay at 2 and 1.
            controller.pause().resume();
        } finally {
            // Reset in finally because the static flag outlives this test.
            LTGlobalVariable.isPurchasing = false;
        }
        assertEquals(2, Collections.frequency(unityMessages(), "resume"));
        assertEquals(1, Collections.frequency(unityMessages(), "pause"));
    }

    @Test
    public void checkPermissionFinishes() {
        LTTapTapUnityPlayerActivity game = startGame();
        // The finished message is sent as soon as checkPermission runs, and again after a
        // permission result, even a denied one, so Unity is told in both cases.
        game.checkPermission();
        assertEquals(1, Collections.frequency(unityMessages(), "LTFramework.CheckPermissionFinished()"));
        game.onRequestPermissionsResult(LTUnityPlayerActivity.REQUEST_CODE_DYNAMIC_PERMISSION,
                new String[]{"android.permission.CAMERA"}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(2, Collections.frequency(unityMessages(), "LTFramework.CheckPermissionFinished()"));
    }

    @Test
    public void notificationsOffShowsDialogThatOpensSettings() {
        LTTapTapUnityPlayerActivity game = startGame();
        // Drops the activities queued during startup, such as the agreement screen, so the next
        // started activity read below is the one the dialog opens.
        shadowOf(game).clearNextStartedActivities();
        NotificationManager manager = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        game.checkNotifyPermission();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(manager).setNotificationsEnabled(false);
        game.checkNotifyPermission();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("通知权限未启用", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog delivers its button action through the main looper, so the looper is idled
        // before the settings intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals(Uri.fromParts("package", "com.lt.mhzy", null), intent.getData());
    }

    @Test
    public void gotoRateOpensTheMarketPage() {
        LTTapTapUnityPlayerActivity game = startGame();
        // Clears the startup intents so the intent read next is the one gotoRate started.
        shadowOf(game).clearNextStartedActivities();
        game.gotoRate();
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.lt.mhzy", intent.getDataString());
    }
}
