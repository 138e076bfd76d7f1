/*
 * Tests the first launch. A fresh start asks for the user agreement through startActivityForResult
 * and registers the channel's services. Agreeing keeps the game running and is remembered, so a
 * later start skips the screen. Disagreeing or pressing back finishes the game. answerAgreement
 * plays the screen and relays its result as the system would.
 */
package com.lt.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.lt.mhzy.R;
import com.lt.mhzy.wxapi.WeChatLoginService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private LTTapTapUnityPlayerActivity start() {
        return Robolectric.buildActivity(LTTapTapUnityPlayerActivity.class).setup().get();
    }

    /** Runs the agreement screen the game asked for and hands its result back to the game. */
    private void answerAgreement(LTTapTapUnityPlayerActivity game, boolean agree, boolean back) {
        ShadowActivity.IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(LTUserAgreementActivity.class.getName(), request.intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(LTUserAgreementActivity.class, request.intent).setup().get();
        if (back) {
            // Back is tested apart from the disagree button; both must finish the screen and, as
            // the last test checks, the game.
            screen.onBackPressed();
        } else {
            screen.findViewById(agree ? R.id.dialog_btn2 : R.id.dialog_btn1).performClick();
        }
        assertTrue(screen.isFinishing());
        shadowOf(game).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void freshStartAsksForAgreementAndRegistersServices() {
        LTTapTapUnityPlayerActivity game = start();
        assertEquals(LTUserAgreementActivity.class.getName(),
                shadowOf(game).peekNextStartedActivityForResult().intent.getComponent().getClassName());
        assertTrue(game.loginServiceMap.containsKey(LTConstant.Platform_Wechat));
        assertTrue(game.payServiceMap.containsKey(LTConstant.PayPlatform_WeChat));
        assertTrue(game.payServiceMap.containsKey(LTConstant.PayPlatform_AliPay));
    }

    /** The channel activity with one more login service, which records the privacy callback. */
    public static class RecordingGame extends LTTapTapUnityPlayerActivity {
        /**
         * heard is static because Robolectric creates the activity and the test cannot reach the
         * service instance; it is reset before each launch.
         */
        static boolean heard;

        @Override
        protected void registerService() {
            super.registerService();
            // This anonymous WeChatLoginService is registered after the channel's own services and
            // does nothing but record onPrivacyAgreed.
            registerLoginService(new WeChatLoginService() {
                @Override
                public void onPrivacyAgreed() {
                    heard = true;
                }
            });
        }
    }

    @Test
    public void agreeingIsStoredAndLaterStartsSkipTheScreen() {
        RecordingGame.heard = false;
        LTTapTapUnityPlayerActivity game = Robolectric.buildActivity(RecordingGame.class).setup().get();
        answerAgreement(game, true, false);
        assertTrue(RecordingGame.heard);
        assertFalse(game.isFinishing());

        RecordingGame.heard = false;
        // The second launch queues no agreement request yet still calls onPrivacyAgreed, so the
        // earlier agreement must have been kept between activity instances.
        assertNull(shadowOf(Robolectric.buildActivity(RecordingGame.class).setup().get()).getNextStartedActivityForResult());
        assertTrue(RecordingGame.heard);
    }

    @Test
    public void disagreeOrBackFinishesTheGame() {
        LTTapTapUnityPlayerActivity game = start();
        answerAgreement(game, false, false);
        assertTrue(game.isFinishing());

        game = start();
        answerAgreement(game, false, true);
        assertTrue(game.isFinishing());
    }
}
