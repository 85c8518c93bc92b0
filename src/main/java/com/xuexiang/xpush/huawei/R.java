package com.xuexiang.xpush.huawei;

public final class R {
    private R() {}

    public static final class color {
        public static final int emui_color_gray_1 = 2131099867;
        public static final int emui_color_gray_10 = 2131099868;
        public static final int emui_color_gray_7 = 2131099869;
        public static final int upsdk_color_gray_1 = 2131100065;
        public static final int upsdk_color_gray_10 = 2131100066;
        public static final int upsdk_color_gray_7 = 2131100067;

        private color() {}
    }

    public static final class dimen {
        public static final int upsdk_margin_l = 2131165889;
        public static final int upsdk_margin_m = 2131165890;
        public static final int upsdk_margin_xs = 2131165891;
        public static final int upsdk_master_body_2 = 2131165892;
        public static final int upsdk_master_subtitle = 2131165893;

        private dimen() {}
    }

    public static final class drawable {
        public static final int upsdk_cancel_bg = 2131231072;
        public static final int upsdk_cancel_normal = 2131231073;
        public static final int upsdk_cancel_pressed_bg = 2131231074;
        public static final int upsdk_third_download_bg = 2131231075;

        private drawable() {}
    }

    public static final class id {
        public static final int action = 2131296333;
        public static final int allsize_textview = 2131296361;
        public static final int appsize_textview = 2131296364;
        public static final int cancel_bg = 2131296452;
        public static final int cancel_imageview = 2131296454;
        public static final int content_layout = 2131296484;
        public static final int content_textview = 2131296485;
        public static final int divider = 2131296511;
        public static final int download_info_progress = 2131296513;
        public static final int enable_service_text = 2131296529;
        public static final int hms_message_text = 2131296588;
        public static final int hms_progress_bar = 2131296589;
        public static final int hms_progress_text = 2131296590;
        public static final int name_layout = 2131296812;
        public static final int name_textview = 2131296813;
        public static final int scroll_layout = 2131296902;
        public static final int size_layout = 2131296928;
        public static final int third_app_dl_progress_text = 2131297062;
        public static final int third_app_dl_progressbar = 2131297063;
        public static final int third_app_warn_text = 2131297064;
        public static final int version_layout = 2131297188;
        public static final int version_textview = 2131297189;

        private id() {}
    }

    public static final class layout {
        public static final int activity_endisable_service = 2131492901;
        public static final int hms_download_progress = 2131492945;
        public static final int upsdk_app_dl_progress_dialog = 2131493070;
        public static final int upsdk_ota_update_view = 2131493071;

        private layout() {}
    }

    public static final class string {
        public static final int app_name = 2131755092;
        public static final int hms_abort = 2131755162;
        public static final int hms_abort_message = 2131755163;
        public static final int hms_bindfaildlg_message = 2131755164;
        public static final int hms_bindfaildlg_title = 2131755165;
        public static final int hms_cancel = 2131755166;
        public static final int hms_check_failure = 2131755167;
        public static final int hms_checking = 2131755168;
        public static final int hms_confirm = 2131755169;
        public static final int hms_download_failure = 2131755170;
        public static final int hms_download_no_space = 2131755171;
        public static final int hms_download_retry = 2131755172;
        public static final int hms_downloading_loading = 2131755173;
        public static final int hms_install = 2131755174;
        public static final int hms_install_message = 2131755175;
        public static final int hms_is_spoof = 2131755176;
        public static final int hms_push_channel = 2131755177;
        public static final int hms_push_google = 2131755178;
        public static final int hms_push_vmall = 2131755179;
        public static final int hms_retry = 2131755180;
        public static final int hms_spoof_hints = 2131755181;
        public static final int hms_update = 2131755182;
        public static final int hms_update_continue = 2131755183;
        public static final int hms_update_message = 2131755184;
        public static final int hms_update_message_new = 2131755185;
        public static final int hms_update_nettype = 2131755186;
        public static final int hms_update_title = 2131755187;
        public static final int push_cat_body = 2131755270;
        public static final int push_cat_head = 2131755271;
        public static final int upsdk_app_download_info_new = 2131755370;
        public static final int upsdk_app_download_installing = 2131755371;
        public static final int upsdk_app_size = 2131755372;
        public static final int upsdk_app_version = 2131755373;
        public static final int upsdk_appstore_install = 2131755374;
        public static final int upsdk_cancel = 2131755375;
        public static final int upsdk_checking_update_prompt = 2131755376;
        public static final int upsdk_choice_update = 2131755377;
        public static final int upsdk_detail = 2131755378;
        public static final int upsdk_getting_message_fail_prompt_toast = 2131755379;
        public static final int upsdk_mobile_dld_warn = 2131755380;
        public static final int upsdk_no_available_network_prompt_toast = 2131755381;
        public static final int upsdk_ota_app_name = 2131755382;
        public static final int upsdk_ota_cancel = 2131755383;
        public static final int upsdk_ota_force_cancel_new = 2131755384;
        public static final int upsdk_ota_notify_updatebtn = 2131755385;
        public static final int upsdk_ota_title = 2131755386;
        public static final int upsdk_storage_utils = 2131755387;
        public static final int upsdk_store_url = 2131755388;
        public static final int upsdk_third_app_dl_cancel_download_prompt_ex = 2131755389;
        public static final int upsdk_third_app_dl_install_failed = 2131755390;
        public static final int upsdk_third_app_dl_sure_cancel_download = 2131755391;
        public static final int upsdk_update_check_no_new_version = 2131755392;
        public static final int xpush_huawei_client_name = 2131755426;

        private string() {}
    }

    public static final class style {
        public static final int Base_Translucent = 2131820781;

        private style() {}
    }
}
