package com.taptap.sdk.achievement;

public final class R {
    private R() {}

    public static final class drawable {
        public static int achv_toast_icon=0x7f030000;
        public static int bg_achievement_toast=0x7f030002;
        public static int bg_web_loading=0x7f03000a;

        private drawable() {}
    }

    public static final class id {
        public static int achv_toast_achievement_name=0x7f050000;
        public static int achv_toast_achievement_tips=0x7f050001;
        public static int achv_toast_content=0x7f050002;
        public static int achv_toast_icon=0x7f050003;
        public static int achv_web_close=0x7f050004;
        public static int achv_web_container=0x7f050005;
        public static int achv_web_webview=0x7f050006;
        public static int container=0x7f050009;

        private id() {}
    }

    public static final class layout {
        public static int fragment_achievement_web=0x7f060008;
        public static int layout_achievement_toast=0x7f06000a;

        private layout() {}
    }

    public static final class string {
        public static int achievement_tips_text=0x7f080005;

        private string() {}
    }
}
