/*
 * Tests the WeChat login and pay flows end to end without a network or the WeChat app. Before each
 * test, a loopback server plays WeChat's OAuth API, an https handler routes that API's host to it,
 * and a static inside the SDK is cleared. Tests that need the app call installWeChat. Replies from
 * WeChat are built in the SDK's own Bundle format and delivered by starting WXEntryActivity or
 * WXPayEntryActivity. Results are read from the Unity log entries through unityMessage.
 */
package com.lt.mhzy.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.lt.framework.LTConstant;
import com.lt.framework.LTPayProductInfoWrapper;
import com.lt.framework.LTTapTapUnityPlayerActivity;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WeChatTest {
    /**
     * System property that holds the current server's port; the https handler reads it on each
     * connection because the handler outlives this test instance.
     */
    private static final String PORT_PROPERTY = "test.wechat.api.port";
    private HttpServer server;

    /**
     * WeChat's OAuth API: a loopback server answering from the request's own query values. Only
     * https://api.weixin.qq.com is routed to it; no other https host is reached from the tests.
     */
    @Before
    public void startApiServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/sns/oauth2/access_token", exchange -> {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            JSONObject reply = new JSONObject();
            // A code starting with expired gets an error reply instead of a token, which drives
            // the login failure path.
            if (query.get("code").startsWith("expired")) {
                reply.put("errcode", 40163);
                reply.put("errmsg", "code been used");
            } else {
                // Tokens and ids are derived from the code, so code c42 gives access_token
                // token-c42 and openid openid-c42, which lets the user-info step be traced.
                reply.put("access_token", "token-" + query.get("code"));
                reply.put("openid", "openid-" + query.get("code"));
            }
            answer(exchange, reply);
        });
        server.createContext("/sns/userinfo", exchange -> {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            JSONObject reply = new JSONObject();
            // Fields are built from the query: openid openid-c42 gives nickname 玩家openid-c42 and
            // unionid union-openid-c42, and the avatar URL ends in the access token.
            reply.put("nickname", "玩家" + query.get("openid"));
            reply.put("unionid", "union-" + query.get("openid"));
            reply.put("headimgurl", "https://img.example/" + query.get("access_token"));
            answer(exchange, reply);
        });
        server.start();
        // The port is published before the handler is installed, because the handler factory can
        // be set only once per JVM and later tests reach their own server only through this
        // property.
        System.setProperty(PORT_PROPERTY, String.valueOf(server.getAddress().getPort()));
        try {
            // Returning null for other protocols keeps the default handlers; an https request to
            // any other host throws, so no test reaches a real server.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    if (!"api.weixin.qq.com".equals(u.getHost())) {
                        throw new IOException("no network in tests: " + u.getHost());
                    }
                    // The path and query of the https URL are kept and sent over plain http to the
                    // loopback server.
                    return new URL("http", "127.0.0.1", Integer.getInteger(PORT_PROPERTY), u.getFile()).openConnection();
                }
            });
        } catch (Error alreadySetInThisJvm) {
            // the factory reads the port at each call
        }
        // the SDK keeps WeChat's pay entry in a static: each test installs its own WeChat
        Field entry = Class.forName("com.tencent.mm.opensdk.openapi.BaseWXApiImplV10").getDeclaredField("wxappPayEntryClassname");
        entry.setAccessible(true);
        // set(null, null) clears the static field, since a static field needs no target object.
        entry.set(null, null);
    }

    @After
    public void stopApiServer() {
        server.stop(0);
    }

    /**
     * Splits the raw query on & and on the first =; values stay percent-encoded, and a pair
     * without = would throw.
     */
    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(kv[0], kv[1]);
        }
        return map;
    }

    private static void answer(com.sun.net.httpserver.HttpExchange exchange, JSONObject reply) throws IOException {
        byte[] body = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        // The length passed to sendResponseHeaders must equal the bytes written, so the body is
        // encoded before the headers go out.
        exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** The WeChat app, as the SDK checks it: package, signature and pay entry. */
    private static void installWeChat() throws Exception {
        // The expected signature is read from the SDK by reflection, so the installed package
        // passes the SDK's signature check without the test holding its own copy.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.signatures = new Signature[]{new Signature((String) signature.get(null))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.tencent.mm";
        info.applicationInfo.metaData = new Bundle();
        // Meta-data that names a pay entry class, part of what the SDK checks on the installed
        // package before a pay request.
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
                "com.tencent.mm.plugin.base.stub.WXPayEntryActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** WeChat's reply to the app, built with the SDK's own API. */
    private static Intent replyFromWeChat(BaseResp resp, Class<?> entry) {
        Bundle bundle = new Bundle();
        // The response fields go into the Bundle through the SDK's toBundle, so the entry
        // activities read them back in the SDK's own format.
        resp.toBundle(bundle);
        String content = "weixin://sendresp?appid=" + "wx0000000000000000";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), entry);
        intent.putExtras(bundle);
        intent.putExtra(ConstantsAPI.CONTENT, content);
        intent.putExtra(ConstantsAPI.SDK_VERSION, Build.SDK_INT);
        intent.putExtra(ConstantsAPI.APP_PACKAGE, "com.tencent.mm");
        // The checksum call takes the same content string, SDK version and package as the extras
        // above, so changing one of them means changing this call too.
        intent.putExtra(ConstantsAPI.CHECK_SUM, com.tencent.mm.opensdk.channel.a.b.a(content, Build.SDK_INT, "com.tencent.mm"));
        intent.putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        return intent;
    }

    private static LTTapTapUnityPlayerActivity startGame() {
        return Robolectric.buildActivity(LTTapTapUnityPlayerActivity.class).setup().get();
    }

    /** Waits, a few seconds at most, for the engine to receive method; returns its message. */
    private static String unityMessage(String method) throws InterruptedException {
        // Up to 100 rounds with 50 ms sleeps, about 5 seconds, idling the main looper each round
        // so posted callbacks are delivered. Returning null after that time is how the tests show
        // that a message never came.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
                String prefix = "LTFramework." + method + "(";
                if (item.msg.startsWith(prefix)) {
                    return item.msg.substring(prefix.length(), item.msg.length() - 1);
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static Intent nextStartedByGame() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Drains the application's queue of started activities and drops those not aimed at the
        // com.tencent.mm package; the dropped intents are consumed.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if ("com.tencent.mm".equals(intent.getComponent() == null ? null : intent.getComponent().getPackageName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void loginWithoutWeChatFailsAndUnknownIdIsOnlyLogged() throws Exception {
        LTTapTapUnityPlayerActivity game = startGame();
        // 99 is not a login platform id, so nothing reaches Unity; the null check waits its full 5
        // seconds.
        game.loginIntent(99);
        assertNull(unityMessage("LoginIntentCallback_Failed"));
        game.loginIntent(LTConstant.Platform_Wechat);
        assertEquals("未安装微信客户端", unityMessage("LoginIntentCallback_Failed"));
    }

    @Test
    public void loginWithWeChatSendsAuthRequest() throws Exception {
        installWeChat();
        startGame().loginIntent(LTConstant.Platform_Wechat);
        Intent request = nextStartedByGame();
        SendAuth.Req req = new SendAuth.Req(request.getExtras());
        assertEquals("snsapi_userinfo", req.scope);
        assertNull(unityMessage("LoginIntentCallback_Failed"));
    }

    @Test
    public void authReplyOkReachesSuccessfulWithLoginInfo() throws Exception {
        installWeChat();
        startGame().loginIntent(LTConstant.Platform_Wechat);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "c42";
        // WXEntryActivity handles the reply and finishes. With code c42, the game is expected to
        // fetch the token and user info from the loopback server and send the combined result.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, replyFromWeChat(resp, WXEntryActivity.class)).setup().get();
        assertTrue(entry.isFinishing());
        JSONObject info = JSONObject.parseObject(unityMessage("LoginIntentCallback_Successful"));
        // nickname maps to nickName, unionid to id and headimgurl to avatarUrl, following the
        // server replies built above.
        assertEquals("玩家openid-c42", info.getString("nickName"));
        assertEquals("union-openid-c42", info.getString("id"));
        assertEquals("https://img.example/token-c42", info.getString("avatarUrl"));
    }

    @Test
    public void authReplyCancelAndApiErrorFail() throws Exception {
        installWeChat();
        startGame().loginIntent(LTConstant.Platform_Wechat);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Robolectric.buildActivity(WXEntryActivity.class, replyFromWeChat(resp, WXEntryActivity.class)).setup();
        assertEquals("用户取消", unityMessage("LoginIntentCallback_Failed"));

        // Clears the log so the cancel failure just read is not found again for the second reply.
        ShadowLog.clear();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // A code starting with expired makes the token request return errcode, so the test expects
        // a failure with 异常 and no success.
        resp.code = "expired-1";
        Robolectric.buildActivity(WXEntryActivity.class, replyFromWeChat(resp, WXEntryActivity.class)).setup();
        assertEquals("异常", unityMessage("LoginIntentCallback_Failed"));
        assertNull(unityMessage("LoginIntentCallback_Successful"));
    }

    @Test
    public void wechatPurchaseSendsPayReqWithTheOrder() throws Exception {
        installWeChat();
        JSONObject order = new JSONObject();
        order.put("partnerid", "1900000109");
        order.put("prepayid", "wx201410272009395522657a690389285100");
        order.put("noncestr", "5K8264ILTKCH16CQ2502SI8ZNMTM67VS");
        order.put("timestamp", "1412000000");
        order.put("sign", "C380BEC2BFD727A4B6845133519F3AD6");
        LTPayProductInfoWrapper wrapper = new LTPayProductInfoWrapper();
        wrapper.productId = "gem_60";
        wrapper.serverParam = order.toJSONString();

        startGame().purchase(LTConstant.PayPlatform_WeChat, wrapper.productId, wrapper.toString());
        Bundle sent = nextStartedByGame().getExtras();
        assertEquals("wx201410272009395522657a690389285100", sent.getString("_wxapi_payreq_prepayid"));
        assertEquals("wx0000000000000000", sent.getString("_wxapi_payreq_appid"));
    }

    @Test
    public void payReplyCancelIsPurchaseFailed() throws Exception {
        installWeChat();
        // initWxapi sets the static wxapi that the pay entry page uses, so it must run before that
        // page is created.
        startGame().initWxapi();
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, replyFromWeChat(resp, WXPayEntryActivity.class)).setup().get();
        assertTrue(entry.isFinishing());
        JSONObject failed = JSONObject.parseObject(unityMessage("PurchaseFailed"));
        // The failure is expected to carry the reply's cancel code as Code and its text as Msg.
        assertEquals(-2, failed.getIntValue("Code"));
        assertEquals("取消支付", failed.getString("Msg"));
    }
}
