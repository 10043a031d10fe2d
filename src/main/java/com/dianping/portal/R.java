package com.dianping.portal;

public final class R {
    public static final class attr {
        public static final int font = 2130772543;
        public static final int fontProviderAuthority = 2130772536;
        public static final int fontProviderCerts = 2130772539;
        public static final int fontProviderFetchStrategy = 2130772540;
        public static final int fontProviderFetchTimeout = 2130772541;
        public static final int fontProviderPackage = 2130772537;
        public static final int fontProviderQuery = 2130772538;
        public static final int fontStyle = 2130772542;
        public static final int fontWeight = 2130772544;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131492864;
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131623936;
        public static final int notification_icon_bg_color = 2131624192;
        public static final int notification_material_background_media_default_color = 2131624193;
        public static final int primary_text_default_material_dark = 2131624220;
        public static final int ripple_material_light = 2131624247;
        public static final int secondary_text_default_material_dark = 2131624254;
        public static final int secondary_text_default_material_light = 2131624255;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131362595;
        public static final int compat_button_inset_vertical_material = 2131362596;
        public static final int compat_button_padding_horizontal_material = 2131362597;
        public static final int compat_button_padding_vertical_material = 2131362598;
        public static final int compat_control_corner_material = 2131362599;
        public static final int notification_action_icon_size = 2131362719;
        public static final int notification_action_text_size = 2131362720;
        public static final int notification_big_circle_margin = 2131362721;
        public static final int notification_content_margin_start = 2131362426;
        public static final int notification_large_icon_height = 2131362722;
        public static final int notification_large_icon_width = 2131362723;
        public static final int notification_main_column_padding_top = 2131362427;
        public static final int notification_media_narrow_margin = 2131362428;
        public static final int notification_right_icon_size = 2131362724;
        public static final int notification_right_side_padding_top = 2131362424;
        public static final int notification_small_icon_background_padding = 2131362725;
        public static final int notification_small_icon_size_as_large = 2131362726;
        public static final int notification_subtext_size = 2131362727;
        public static final int notification_top_pad = 2131362728;
        public static final int notification_top_pad_large_text = 2131362729;
    }

    public static final class drawable {
        public static final int notification_action_background = 2130838404;
        public static final int notification_bg = 2130838405;
        public static final int notification_bg_low = 2130838406;
        public static final int notification_bg_low_normal = 2130838407;
        public static final int notification_bg_low_pressed = 2130838408;
        public static final int notification_bg_normal = 2130838409;
        public static final int notification_bg_normal_pressed = 2130838410;
        public static final int notification_icon_background = 2130838411;
        public static final int notification_template_icon_bg = 2130839077;
        public static final int notification_template_icon_low_bg = 2130839078;
        public static final int notification_tile_bg = 2130838412;
        public static final int notify_panel_notification_icon_bg = 2130838414;
    }

    public static final class id {
        public static final int action0 = 2131690643;
        public static final int action_container = 2131690640;
        public static final int action_divider = 2131690647;
        public static final int action_image = 2131690641;
        public static final int action_text = 2131690642;
        public static final int actions = 2131690655;
        public static final int async = 2131689702;
        public static final int blocking = 2131689703;
        public static final int cancel_action = 2131690644;
        public static final int chronometer = 2131690651;
        public static final int end_padder = 2131690657;
        public static final int forever = 2131689704;
        public static final int icon = 2131689766;
        public static final int icon_group = 2131690656;
        public static final int info = 2131690652;
        public static final int italic = 2131689705;
        public static final int line1 = 2131689531;
        public static final int line3 = 2131689532;
        public static final int media_actions = 2131690646;
        public static final int normal = 2131689627;
        public static final int notification_background = 2131690653;
        public static final int notification_main_column = 2131690649;
        public static final int notification_main_column_container = 2131690648;
        public static final int right_icon = 2131690654;
        public static final int right_side = 2131690650;
        public static final int status_bar_latest_event_content = 2131690645;
        public static final int text = 2131689566;
        public static final int text2 = 2131689567;
        public static final int time = 2131690248;
        public static final int title = 2131689570;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131558406;
        public static final int status_bar_notification_info_maxnum = 2131558416;
    }

    public static final class layout {
        public static final int notification_action = 2130968928;
        public static final int notification_action_tombstone = 2130968929;
        public static final int notification_media_action = 2130968930;
        public static final int notification_media_cancel_action = 2130968931;
        public static final int notification_template_big_media = 2130968932;
        public static final int notification_template_big_media_custom = 2130968933;
        public static final int notification_template_big_media_narrow = 2130968934;
        public static final int notification_template_big_media_narrow_custom = 2130968935;
        public static final int notification_template_custom_big = 2130968936;
        public static final int notification_template_icon_group = 2130968937;
        public static final int notification_template_lines_media = 2130968938;
        public static final int notification_template_media = 2130968939;
        public static final int notification_template_media_custom = 2130968940;
        public static final int notification_template_part_chronometer = 2130968941;
        public static final int notification_template_part_time = 2130968942;
    }

    public static final class string {
        public static final int app_name = 2131296308;
        public static final int status_bar_notification_info_overflow = 2131296276;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131427477;
        public static final int TextAppearance_Compat_Notification_Info = 2131427478;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131427479;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131427733;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131427734;
        public static final int TextAppearance_Compat_Notification_Media = 2131427480;
        public static final int TextAppearance_Compat_Notification_Time = 2131427481;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131427482;
        public static final int TextAppearance_Compat_Notification_Title = 2131427483;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131427484;
        public static final int Widget_Compat_NotificationActionContainer = 2131427485;
        public static final int Widget_Compat_NotificationActionText = 2131427486;
    }

    public static final class styleable {
        public static final int[] FontFamily;
        public static final int FontFamilyFont_font = 1;
        public static final int FontFamilyFont_fontStyle = 0;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 3;
        public static final int FontFamily_fontProviderFetchStrategy = 4;
        public static final int FontFamily_fontProviderFetchTimeout = 5;
        public static final int FontFamily_fontProviderPackage = 1;
        public static final int FontFamily_fontProviderQuery = 2;
        public static final int[] FontFamilyFont;

        static {
            int[] attrs = new int[6];
            attrs[0] = 2130772536;
            attrs[1] = 2130772537;
            attrs[2] = 2130772538;
            attrs[3] = 2130772539;
            attrs[4] = 2130772540;
            attrs[5] = 2130772541;
            FontFamily = attrs;
            attrs = new int[3];
            attrs[0] = 2130772542;
            attrs[1] = 2130772543;
            attrs[2] = 2130772544;
            FontFamilyFont = attrs;
        }
    }
}
