package com.lt.mhzy;

public final class R {

    private R() {}

    public static final class color {
        private color() {}

        public static int black=2131034145;

        public static int black_100=2131034146;

        public static int common_text_content_color=2131034170;

        public static int common_text_content_second_color=2131034171;

        public static int common_text_hint_color=2131034172;

        public static int common_yellow_color=2131034173;

        public static int purple_200=2131034206;

        public static int purple_500=2131034207;

        public static int purple_700=2131034208;

        public static int teal_200=2131034221;

        public static int teal_700=2131034222;

        public static int transparent=2131034225;

        public static int white=2131034226;
    }

    public static final class drawable {
        private drawable() {}

        public static int dialog_button_shape=2131165292;

        public static int dialog_shape=2131165293;

        public static int dialog_user_agreement_shape=2131165294;

        public static int icon_back=2131165298;

        public static int icon_close=2131165299;

        public static int notification_192=2131165300;

        public static int notification_48=2131165301;

        public static int share_icon=2131165314;

        public static int unity_static_splash=2131165332;
    }

    public static final class id {
        private id() {}

        public static int backward=2131230789;

        public static int backward_img=2131230790;

        public static int close=2131230801;

        public static int close_img=2131230802;

        public static int dialog_btn1=2131230813;

        public static int dialog_btn2=2131230814;

        public static int dialog_msg_txt=2131230816;

        public static int dialog_title_txt=2131230817;

        public static int linearLayout3=2131230848;

        public static int title_bar_rel=2131230932;

        public static int title_layout=2131230933;

        public static int title_name_txt=2131230934;

        public static int unitySurfaceView=2131230951;

        public static int web_view=2131230958;
    }

    public static final class layout {
        private layout() {}

        public static int activity_base_title=2131427356;

        public static int activity_webview=2131427357;

        public static int dialog_user_agreement=2131427361;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int app_icon=2131492864;

        public static int ic_launcher=2131492865;

        public static int ic_launcher_background=2131492866;

        public static int ic_launcher_foreground=2131492867;
    }

    public static final class string {
        private string() {}

        public static int FreeformWindowOrientation_landscape=2131558400;

        public static int FreeformWindowOrientation_portrait=2131558401;

        public static int FreeformWindowSize_maximize=2131558402;

        public static int FreeformWindowSize_phone=2131558403;

        public static int FreeformWindowSize_tablet=2131558404;

        public static int agree=2131558432;

        public static int app_name=2131558436;

        public static int dialog_tips_user_agreement=2131558455;

        public static int dialog_title_user_agreement=2131558456;

        public static int disagree=2131558457;

        public static int privacy_policy=2131558459;

        public static int user_agreement=2131558462;

        public static int wechatAppId=2131558463;

        public static int wechatAppSecret=2131558464;
    }

    public static final class style {
        private style() {}

        public static int BaseUnityTheme=2131624098;

        public static int UnityThemeSelector=2131624216;

        public static int UnityThemeSelector_Translucent=2131624217;
    }

    public static final class xml {
        private xml() {}

        public static int file_path=2131755008;
    }
}
