/*
 * Runs the whole launch by hand. It starts the channel activity, shows the agreement screen that
 * was requested, clicks agree and hands the result back. It then makes the calls Unity would make:
 * channel queries, a WeChat login, an Alipay purchase and a permission check. Finally it prints
 * every message the engine received.
 */
package com.lt.framework;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.lt.mhzy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

/**
 * Starts the program as the Android host would and plays the Unity engine's part: README's start
 * command (mvn test -Dtest=LaunchExample). Not a test: the test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {

    @Test
    public void start() throws Exception {
        // No Alipay app or server here: whatever the Alipay SDK sends goes to a closed port.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });

        System.out.println("== 启动 " + LTTapTapUnityPlayerActivity.class.getName());
        LTTapTapUnityPlayerActivity game = Robolectric.buildActivity(LTTapTapUnityPlayerActivity.class).setup().get();
        // The agreement screen is the activity the game started for a result at launch; its intent
        // is reused so the screen is built exactly as the game asked.
        ShadowActivity.IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
        System.out.println("== 用户协议页面: " + request.intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(LTUserAgreementActivity.class, request.intent).setup().get();
        // dialog_btn2 is the agree button, the same one StartTest clicks when agreeing.
        screen.findViewById(R.id.dialog_btn2).performClick();
        // Relays the screen's result code and intent to the game as the system would, so the game
        // reacts to the answer as it would on a device.
        shadowOf(game).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        System.out.println("== 点击同意, 已接受: " + game.isUserAgreedPrivacy() + ", 游戏仍在运行: " + !game.isFinishing());

        System.out.println("== Unity: getChannelName() = " + game.getChannelName() + ", getChannelID() = " + game.getChannelID());
        System.out.println("== Unity: loginIntent(20)");
        // No WeChat app is installed here, so this login is expected to end in a failure message.
        game.loginIntent(LTConstant.Platform_Wechat);
        System.out.println("== Unity: purchase(12, ...)");
        LTPayProductInfoWrapper wrapper = new LTPayProductInfoWrapper();
        wrapper.productId = "gem_60";
        wrapper.serverParam = "app_id=2021000000000000&biz_content=%7B%22out_trade_no%22%3A%22T1%22%7D&sign=x";
        // the Alipay SDK refuses calls in its first 3 s of uptime; a phone has been on longer
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        // The product info goes to the game as the wrapper's JSON text, the same form the tests
        // use.
        game.purchase(LTConstant.PayPlatform_AliPay, wrapper.productId, wrapper.toString());
        // Waits up to 300 rounds of 100 ms, idling the main looper each time so callbacks posted
        // there reach Unity, until either purchase outcome has been sent.
        for (int i = 0; i < 300 && !received("PurchaseFailed") && !received("EndPurchase"); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("== Unity: checkPermission()");
        game.checkPermission();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== Unity 收到的消息:");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("   " + item.msg);
        }
    }

    /**
     * Matches ".method(" anywhere in a message, so it finds the call on any GameObject, not only
     * LTFramework.
     */
    private static boolean received(String method) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.contains("." + method + "(")) {
                return true;
            }
        }
        return false;
    }
}
