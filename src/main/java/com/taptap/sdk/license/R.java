package com.taptap.sdk.license;

public final class R {
    private R() {}

    public static final class color {
        public static int color_tap=0x7f020000;
        public static int color_title=0x7f020001;

        private color() {}
    }

    public static final class drawable {
        public static int bg_button=0x7f030004;
        public static int bg_dialog_open=0x7f030005;
        public static int bg_divider=0x7f030006;
        public static int bg_test_mode_tips=0x7f030009;
        public static int ic_close=0x7f030019;
        public static int ic_tap=0x7f03001a;
        public static int ic_tap_logo=0x7f03001b;
        public static int ic_test_mode_tips=0x7f03001c;

        private drawable() {}
    }

    public static final class id {
        public static int dialog_check_license_tv=0x7f05000a;
        public static int dialog_choose_cn_iv=0x7f05000b;
        public static int dialog_choose_cn_tv=0x7f05000c;
        public static int dialog_choose_container=0x7f05000d;
        public static int dialog_choose_global_iv=0x7f05000e;
        public static int dialog_choose_global_tv=0x7f05000f;
        public static int dialog_close_button=0x7f050010;
        public static int dialog_install_button=0x7f050011;
        public static int dialog_install_container=0x7f050012;
        public static int dialog_install_message=0x7f050013;
        public static int dialog_loading_container=0x7f050014;
        public static int dialog_open_cn_button=0x7f050015;
        public static int dialog_open_global_button=0x7f050016;
        public static int dialog_root=0x7f050017;
        public static int license_dialog_choose_title_tv=0x7f05001f;

        private id() {}
    }

    public static final class layout {
        public static int layout_dialog=0x7f06000b;
        public static int layout_test_mode_tips=0x7f06000d;

        private layout() {}
    }

    public static final class string {
        public static int license_alert_download_taptap=0x7f08000e;
        public static int license_alert_license_no=0x7f08000f;
        public static int license_checking_license=0x7f080010;
        public static int license_dialog_choose_tap_cn=0x7f080011;
        public static int license_dialog_choose_tap_global=0x7f080012;
        public static int license_dialog_choose_title=0x7f080013;
        public static int license_download_taptap=0x7f080014;
        public static int license_open_taptap=0x7f080015;
        public static int license_test_tips=0x7f080016;

        private string() {}
    }
}
