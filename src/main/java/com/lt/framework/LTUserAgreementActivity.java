/*
 * Shows the user-agreement dialog layout and hands the user's choice back to the caller through
 * setResult: a boolean extra named result, true for confirm and false for cancel or back, with
 * RESULT_OK in each case. Inside the tips text, the privacy-policy and user-agreement phrases
 * become tappable spans. Each span opens LTWebViewActivity with a TITLE and a URL chosen from the
 * channel name and id that LTUnityCallNative reports.
 */
package com.lt.framework;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.lt.mhzy.R;

public class LTUserAgreementActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_user_agreement);

        TextView title = findViewById(R.id.dialog_title_txt);
        TextView message = findViewById(R.id.dialog_msg_txt);
        TextView cancel = findViewById(R.id.dialog_btn1);
        TextView confirm = findViewById(R.id.dialog_btn2);
        //设置点击效果
        String tips = getString(R.string.dialog_tips_user_agreement);

        String privacyPolicy = getString(R.string.privacy_policy);
        String userAgreement = getString(R.string.user_agreement);

        // Both phrases must appear verbatim in the tips string, because each span covers index up
        // to index plus the phrase length.
        int privacyPolicyIndex = tips.indexOf(privacyPolicy);
        int userAgreementIndex = tips.indexOf(userAgreement);
        SpannableStringBuilder stylesBuilder = new SpannableStringBuilder(tips);
        // Type 1 marks the privacy-policy link and type 2 the user-agreement link;
        // MyClickableSpan.onClick branches on this value.
        stylesBuilder.setSpan(new MyClickableSpan(1), privacyPolicyIndex, privacyPolicyIndex + privacyPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        stylesBuilder.setSpan(new MyClickableSpan(2), userAgreementIndex, userAgreementIndex + userAgreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        message.setText(stylesBuilder);
        // LinkMovementMethod is what makes the ClickableSpans respond to taps.
        message.setMovementMethod(LinkMovementMethod.getInstance());
        // Tapping a link leaves no highlight box.
        message.setHighlightColor(Color.TRANSPARENT);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss(false);
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss(true);
            }
        });
    }

    /**
     * 返回键时判定为没有同意用户协议
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("result", false);
        // Declining by back still uses RESULT_OK; the caller tells accept from decline only by the
        // result extra.
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    /**
     * 关闭dialog
     */
    public void dismiss(Boolean userAgreementChecked){
        Intent intent = new Intent();
        intent.putExtra("result", userAgreementChecked);
        setResult(RESULT_OK, intent);
        finish();
    }

    class MyClickableSpan extends ClickableSpan {

        /**
         * Set by the constructor; a value other than 1 or 2 leaves the bundle empty, so the web
         * page gets no TITLE or URL.
         */
        int type = 1;

        public MyClickableSpan(int type) {
            this.type = type;
        }

        @Override
        public void onClick(@NonNull View view) {
            Bundle bundle = new Bundle();

            if(type == 1) {
                bundle.putString("TITLE",getString(R.string.privacy_policy));
                // The channel-name check comes first, so lt_cloud_game gets its own link even if
                // its id equalled the XiaoMi constant.
                if (LTUnityCallNative.getChannelName().equals("lt_cloud_game")) {
                    bundle.putString("URL", "https://policy.studio.example/privacy?isCloudGame=1");
                }else if(LTUnityCallNative.getChannelID() == LTConstant.Channel_XiaoMi){
                    //小米渠道
                    bundle.putString("URL", "https://docs.studio.example/privacy/xiaomi.html");
                }else{
                    bundle.putString("URL", "https://policy.studio.example/privacy");
                }
            }else if(type == 2){
                bundle.putString("TITLE",getString(R.string.user_agreement));
                if (LTUnityCallNative.getChannelName().equals("lt_cloud_game")) {
                    bundle.putString("URL", "https://policy.studio.example/service?isCloudGame=1");
                }else{
                    bundle.putString("URL", "https://policy.studio.example/service");
                }
            }

            // TITLE and URL are the keys LTWebViewActivity reads in its onCreate.
            Intent intent = new Intent(LTUserAgreementActivity.this, LTWebViewActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(ContextCompat.getColor(LTUserAgreementActivity.this, R.color.common_yellow_color));
            // Links are drawn in the common yellow colour with no underline.
            ds.setUnderlineText(false);
        }
    }
}
