package com.lt.fs.google;

public final class R {

    private R() {}

    public static final class mipmap {
        private mipmap() {}

        public static int app_icon=2131492864;

        public static int ic_launcher_background=2131492866;

        public static int ic_launcher_foreground=2131492867;
    }

    public static final class string {
        private string() {}

        public static int app_name=2131558436;

        public static int game_view_content_description=2131558458;
    }

    public static final class xml {
        private xml() {}

        public static int network_security_config=2131755009;
    }
}
