package com.dianping.dpqrcode.generator;

public final class R {
    public static final class dimen {
        public static final int text_size_18 = 2131361807;
    }

    public static final class string {
        public static final int app_name = 2131296308;

        public static final int button_add_calendar = 2131296406;

        public static final int button_add_contact = 2131296407;

        public static final int button_book_search = 2131296408;

        public static final int button_custom_product_search = 2131296409;

        public static final int button_dial = 2131296410;

        public static final int button_email = 2131296411;

        public static final int button_get_directions = 2131296412;

        public static final int button_mms = 2131296413;

        public static final int button_ok = 2131296414;

        public static final int button_open_browser = 2131296415;

        public static final int button_product_search = 2131296416;

        public static final int button_share_by_email = 2131296417;

        public static final int button_share_by_sms = 2131296418;

        public static final int button_show_map = 2131296419;

        public static final int button_sms = 2131296420;

        public static final int button_web_search = 2131296421;

        public static final int button_wifi = 2131296422;

        public static final int contents_contact = 2131296492;

        public static final int contents_email = 2131296493;

        public static final int contents_location = 2131296494;

        public static final int contents_phone = 2131296495;

        public static final int contents_sms = 2131296496;

        public static final int contents_text = 2131296497;

        public static final int flash_light_turn_off = 2131296522;

        public static final int flash_light_turn_on = 2131296523;

        public static final int msg_bulk_mode_scanned = 2131296601;

        public static final int msg_camera_framework_bug = 2131296602;

        public static final int msg_default_format = 2131296603;

        public static final int msg_default_meta = 2131296604;

        public static final int msg_default_mms_subject = 2131296605;

        public static final int msg_default_status = 2131296606;

        public static final int msg_default_time = 2131296607;

        public static final int msg_default_type = 2131296608;

        public static final int msg_google_books = 2131296609;

        public static final int msg_google_product = 2131296610;

        public static final int msg_intent_failed = 2131296611;

        public static final int msg_redirect = 2131296612;

        public static final int preferences_actions_title = 2131296672;

        public static final int preferences_auto_focus_title = 2131296673;

        public static final int preferences_auto_open_web_title = 2131296674;

        public static final int preferences_bulk_mode_summary = 2131296675;

        public static final int preferences_bulk_mode_title = 2131296676;

        public static final int preferences_copy_to_clipboard_title = 2131296677;

        public static final int preferences_custom_product_search_summary = 2131296678;

        public static final int preferences_custom_product_search_title = 2131296679;

        public static final int preferences_decode_1D_industrial_title = 2131296680;

        public static final int preferences_decode_1D_product_title = 2131296681;

        public static final int preferences_decode_Aztec_title = 2131296682;

        public static final int preferences_decode_Data_Matrix_title = 2131296683;

        public static final int preferences_decode_PDF417_title = 2131296684;

        public static final int preferences_decode_QR_title = 2131296685;

        public static final int preferences_device_bug_workarounds_title = 2131296686;

        public static final int preferences_disable_barcode_scene_mode_title = 2131296687;

        public static final int preferences_disable_continuous_focus_summary = 2131296688;

        public static final int preferences_disable_continuous_focus_title = 2131296689;

        public static final int preferences_disable_exposure_title = 2131296690;

        public static final int preferences_disable_metering_title = 2131296691;

        public static final int preferences_front_light_auto = 2131296692;

        public static final int preferences_front_light_off = 2131296693;

        public static final int preferences_front_light_on = 2131296694;

        public static final int preferences_front_light_summary = 2131296695;

        public static final int preferences_front_light_title = 2131296696;

        public static final int preferences_general_title = 2131296697;

        public static final int preferences_history_summary = 2131296698;

        public static final int preferences_history_title = 2131296699;

        public static final int preferences_invert_scan_summary = 2131296700;

        public static final int preferences_invert_scan_title = 2131296701;

        public static final int preferences_orientation_title = 2131296702;

        public static final int preferences_play_beep_title = 2131296703;

        public static final int preferences_remember_duplicates_summary = 2131296704;

        public static final int preferences_remember_duplicates_title = 2131296705;

        public static final int preferences_result_title = 2131296706;

        public static final int preferences_scanning_title = 2131296707;

        public static final int preferences_search_country = 2131296708;

        public static final int preferences_supplemental_summary = 2131296709;

        public static final int preferences_supplemental_title = 2131296710;

        public static final int preferences_vibrate_title = 2131296711;

        public static final int result_address_book = 2131296755;

        public static final int result_calendar = 2131296756;

        public static final int result_email_address = 2131296757;

        public static final int result_geo = 2131296758;

        public static final int result_isbn = 2131296759;

        public static final int result_product = 2131296760;

        public static final int result_sms = 2131296761;

        public static final int result_tel = 2131296762;

        public static final int result_text = 2131296763;

        public static final int result_uri = 2131296764;

        public static final int result_wifi = 2131296765;

        public static final int title_bar_title = 2131296831;

        public static final int wifi_changing_network = 2131296931;
    }
}
