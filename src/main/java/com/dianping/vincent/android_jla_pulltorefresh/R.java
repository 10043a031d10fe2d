package com.dianping.vincent.android_jla_pulltorefresh;

public final class R {
    public static final class anim {
        public static final int slide_in_from_bottom = 2131034194;
        public static final int slide_in_from_left = 2131034195;
        public static final int slide_in_from_right = 2131034196;
        public static final int slide_in_from_top = 2131034197;
        public static final int slide_out_to_bottom = 2131034199;
        public static final int slide_out_to_left = 2131034200;
        public static final int slide_out_to_right = 2131034201;
        public static final int slide_out_to_top = 2131034202;
    }

    public static final class attr {
        public static final int _textAllCaps = 2130772839;
        public static final int centered = 2130771969;
        public static final int clipPadding = 2130772851;
        public static final int dividernova = 2130772819;
        public static final int edit_color = 2130772258;
        public static final int edit_hint = 2130772256;
        public static final int edit_icon = 2130772252;
        public static final int edit_length = 2130772259;
        public static final int edit_size = 2130772257;
        public static final int edit_title = 2130772253;
        public static final int edit_titleColor = 2130772255;
        public static final int edit_titleSize = 2130772254;
        public static final int factor = 2130772664;
        public static final int fadeDelay = 2130772888;
        public static final int fadeLength = 2130772889;
        public static final int fades = 2130772887;
        public static final int fillColor = 2130772341;
        public static final int footerColor = 2130772852;
        public static final int footerIndicatorHeight = 2130772855;
        public static final int footerIndicatorStyle = 2130772854;
        public static final int footerIndicatorUnderlinePadding = 2130772856;
        public static final int footerLineHeight = 2130772853;
        public static final int footerPadding = 2130772857;
        public static final int gapWidth = 2130772608;
        public static final int group_divider = 2130772820;
        public static final int item_count = 2130772269;
        public static final int item_countColor = 2130772271;
        public static final int item_countSize = 2130772270;
        public static final int item_icon = 2130772260;
        public static final int item_indicator = 2130772272;
        public static final int item_subTitle = 2130772265;
        public static final int item_subTitleColor = 2130772268;
        public static final int item_subTitleHint = 2130772266;
        public static final int item_subTitleSize = 2130772267;
        public static final int item_title = 2130772261;
        public static final int item_titleColor = 2130772264;
        public static final int item_titleHint = 2130772262;
        public static final int item_titleSize = 2130772263;
        public static final int linePosition = 2130772858;
        public static final int lineWidth = 2130772607;
        public static final int maxTextSize = 2130772236;
        public static final int minTextSize = 2130772237;
        public static final int pageColor = 2130772342;
        public static final int ptrAdapterViewBackground = 2130772689;
        public static final int ptrAnimationStyle = 2130772685;
        public static final int ptrDrawable = 2130772679;
        public static final int ptrDrawableBottom = 2130772691;
        public static final int ptrDrawableEnd = 2130772681;
        public static final int ptrDrawableStart = 2130772680;
        public static final int ptrDrawableTop = 2130772690;
        public static final int ptrHeaderBackground = 2130772674;
        public static final int ptrHeaderSubTextColor = 2130772676;
        public static final int ptrHeaderTextAppearance = 2130772683;
        public static final int ptrHeaderTextColor = 2130772675;
        public static final int ptrListViewExtrasEnabled = 2130772687;
        public static final int ptrMode = 2130772677;
        public static final int ptrOverScroll = 2130772682;
        public static final int ptrRefreshableViewBackground = 2130772673;
        public static final int ptrRotateDrawableWhilePulling = 2130772688;
        public static final int ptrScrollingWhileRefreshingEnabled = 2130772686;
        public static final int ptrShowIndicator = 2130772678;
        public static final int ptrSubHeaderTextAppearance = 2130772684;
        public static final int radius = 2130772343;
        public static final int selectedBold = 2130772859;
        public static final int selectedColor = 2130772046;
        public static final int snap = 2130772344;
        public static final int strokeColor = 2130772345;
        public static final int strokeWidth = 2130772050;
        public static final int textStyle = 2130772837;
        public static final int titlePadding = 2130772860;
        public static final int topPadding = 2130772861;
        public static final int typeface = 2130772838;
        public static final int unselectedColor = 2130772052;
    }

    public static final class dimen {
        public static final int header_footer_left_right_padding = 2131362663;
        public static final int header_footer_top_bottom_padding = 2131362664;
        public static final int indicator_corner_radius = 2131362677;
        public static final int indicator_internal_padding = 2131362678;
        public static final int indicator_right_padding = 2131362679;
    }

    public static final class drawable {
        public static final int default_ptr_flip = 2130837995;
        public static final int default_ptr_rotate = 2130837996;
        public static final int indicator_arrow = 2130838266;
        public static final int indicator_bg_bottom = 2130838267;
        public static final int indicator_bg_top = 2130838268;
    }

    public static final class id {
        public static final int bold = 2131689690;
        public static final int both = 2131689658;
        public static final int bottom = 2131689651;
        public static final int black = 2131689730;
        public static final int condensed = 2131689731;
        public static final int disabled = 2131689659;
        public static final int fl_inner = 2131690198;
        public static final int flip = 2131689665;
        public static final int gridview = 2131689503;
        public static final int italic = 2131689705;
        public static final int light = 2131689732;
        public static final int manualOnly = 2131689660;
        public static final int medium = 2131689733;
        public static final int none = 2131689601;
        public static final int normal = 2131689627;
        public static final int pull_to_refresh_image = 2131690199;
        public static final int pull_to_refresh_progress = 2131690200;
        public static final int pull_to_refresh_sub_text = 2131690202;
        public static final int pull_to_refresh_text = 2131690201;
        public static final int pullDownFromTop = 2131689661;
        public static final int pullFromEnd = 2131689662;
        public static final int pullFromStart = 2131689663;
        public static final int pullUpFromBottom = 2131689664;
        public static final int rotate = 2131689666;
        public static final int scrollview = 2131689557;
        public static final int thin = 2131689734;
        public static final int top = 2131689652;
        public static final int triangle = 2131689738;
        public static final int underline = 2131689739;
        public static final int webview = 2131689586;
    }

    public static final class integer {
        public static final int activity_anim_time = 2131558403;
    }

    public static final class layout {
        public static final int pull_to_refresh_header_horizontal = 2130968998;
        public static final int pull_to_refresh_header_vertical = 2130968999;
    }

    public static final class string {
        public static final int action_settings = 2131296304;
        public static final int app_name = 2131296308;
        public static final int hello_world = 2131296531;
        public static final int listview_footer_hint_normal = 2131296552;
        public static final int listview_footer_hint_ready = 2131296553;
        public static final int listview_header_hint_loading = 2131296554;
        public static final int listview_header_hint_normal = 2131296555;
        public static final int listview_header_hint_ready = 2131296556;
        public static final int listview_header_last_time = 2131296557;
        public static final int pull_to_refresh_from_bottom_pull_label = 2131296726;
        public static final int pull_to_refresh_from_bottom_refreshing_label = 2131296727;
        public static final int pull_to_refresh_from_bottom_release_label = 2131296728;
        public static final int pull_to_refresh_pull_label = 2131296277;
        public static final int pull_to_refresh_refreshing_label = 2131296278;
        public static final int pull_to_refresh_release_label = 2131296279;
    }

    public static final class styleable {
        public static final int[] AutoResizeTextView = {2130772236, 2130772237};
        public static final int AutoResizeTextView_maxTextSize = 0;
        public static final int AutoResizeTextView_minTextSize = 1;
        public static final int[] BasicSingleEditItemStyle = {2130772252, 2130772253, 2130772254, 2130772255, 2130772256, 2130772257, 2130772258, 2130772259};
        public static final int BasicSingleEditItemStyle_edit_color = 6;
        public static final int BasicSingleEditItemStyle_edit_hint = 4;
        public static final int BasicSingleEditItemStyle_edit_icon = 0;
        public static final int BasicSingleEditItemStyle_edit_length = 7;
        public static final int BasicSingleEditItemStyle_edit_size = 5;
        public static final int BasicSingleEditItemStyle_edit_title = 1;
        public static final int BasicSingleEditItemStyle_edit_titleColor = 3;
        public static final int BasicSingleEditItemStyle_edit_titleSize = 2;
        public static final int[] BasicSingleItem = {2130772260, 2130772261, 2130772262, 2130772263, 2130772264, 2130772265, 2130772266, 2130772267, 2130772268, 2130772269, 2130772270, 2130772271, 2130772272};
        public static final int BasicSingleItem_item_count = 9;
        public static final int BasicSingleItem_item_countColor = 11;
        public static final int BasicSingleItem_item_countSize = 10;
        public static final int BasicSingleItem_item_icon = 0;
        public static final int BasicSingleItem_item_indicator = 12;
        public static final int BasicSingleItem_item_subTitle = 5;
        public static final int BasicSingleItem_item_subTitleColor = 8;
        public static final int BasicSingleItem_item_subTitleHint = 6;
        public static final int BasicSingleItem_item_subTitleSize = 7;
        public static final int BasicSingleItem_item_title = 1;
        public static final int BasicSingleItem_item_titleColor = 4;
        public static final int BasicSingleItem_item_titleHint = 2;
        public static final int BasicSingleItem_item_titleSize = 3;
        public static final int[] CirclePageIndicator = {16842948, 16842964, 2130771969, 2130772050, 2130772341, 2130772342, 2130772343, 2130772344, 2130772345};
        public static final int CirclePageIndicator_android_background = 1;
        public static final int CirclePageIndicator_android_orientation = 0;
        public static final int CirclePageIndicator_centered = 2;
        public static final int CirclePageIndicator_fillColor = 4;
        public static final int CirclePageIndicator_pageColor = 5;
        public static final int CirclePageIndicator_radius = 6;
        public static final int CirclePageIndicator_snap = 7;
        public static final int CirclePageIndicator_strokeColor = 8;
        public static final int CirclePageIndicator_strokeWidth = 3;
        public static final int[] LinePageIndicator = {16842964, 2130771969, 2130772046, 2130772050, 2130772052, 2130772607, 2130772608};
        public static final int LinePageIndicator_android_background = 0;
        public static final int LinePageIndicator_centered = 1;
        public static final int LinePageIndicator_gapWidth = 6;
        public static final int LinePageIndicator_lineWidth = 5;
        public static final int LinePageIndicator_selectedColor = 2;
        public static final int LinePageIndicator_strokeWidth = 3;
        public static final int LinePageIndicator_unselectedColor = 4;
        public static final int[] ParallaxLayout = {2130772664};
        public static final int ParallaxLayout_factor = 0;
        public static final int[] PullToRefresh = {2130772673, 2130772674, 2130772675, 2130772676, 2130772677, 2130772678, 2130772679, 2130772680, 2130772681, 2130772682, 2130772683, 2130772684, 2130772685, 2130772686, 2130772687, 2130772688, 2130772689, 2130772690, 2130772691};
        public static final int PullToRefresh_ptrAdapterViewBackground = 16;
        public static final int PullToRefresh_ptrAnimationStyle = 12;
        public static final int PullToRefresh_ptrDrawable = 6;
        public static final int PullToRefresh_ptrDrawableBottom = 18;
        public static final int PullToRefresh_ptrDrawableEnd = 8;
        public static final int PullToRefresh_ptrDrawableStart = 7;
        public static final int PullToRefresh_ptrDrawableTop = 17;
        public static final int PullToRefresh_ptrHeaderBackground = 1;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
        public static final int PullToRefresh_ptrHeaderTextColor = 2;
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
        public static final int PullToRefresh_ptrMode = 4;
        public static final int PullToRefresh_ptrOverScroll = 9;
        public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
        public static final int PullToRefresh_ptrShowIndicator = 5;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
        public static final int[] TableView = {2130772819, 2130772820, 2130772821, 2130772822};
        public static final int TableView_dividernova = 0;
        public static final int TableView_group_divider = 1;
        public static final int[] TextView = {2130772837, 2130772838, 2130772839};
        public static final int TextView_textStyle = 0;
        public static final int TextView_typeface = 1;
        public static final int TextView__textAllCaps = 2;
        public static final int[] TitlePageIndicator = {16842901, 16842904, 16842964, 2130772046, 2130772851, 2130772852, 2130772853, 2130772854, 2130772855, 2130772856, 2130772857, 2130772858, 2130772859, 2130772860, 2130772861};
        public static final int TitlePageIndicator_android_background = 2;
        public static final int TitlePageIndicator_android_textColor = 1;
        public static final int TitlePageIndicator_android_textSize = 0;
        public static final int TitlePageIndicator_clipPadding = 4;
        public static final int TitlePageIndicator_footerColor = 5;
        public static final int TitlePageIndicator_footerIndicatorHeight = 8;
        public static final int TitlePageIndicator_footerIndicatorStyle = 7;
        public static final int TitlePageIndicator_footerIndicatorUnderlinePadding = 9;
        public static final int TitlePageIndicator_footerLineHeight = 6;
        public static final int TitlePageIndicator_footerPadding = 10;
        public static final int TitlePageIndicator_linePosition = 11;
        public static final int TitlePageIndicator_selectedBold = 12;
        public static final int TitlePageIndicator_selectedColor = 3;
        public static final int TitlePageIndicator_titlePadding = 13;
        public static final int TitlePageIndicator_topPadding = 14;
        public static final int[] UnderlinePageIndicator = {16842964, 2130772046, 2130772887, 2130772888, 2130772889};
        public static final int UnderlinePageIndicator_android_background = 0;
        public static final int UnderlinePageIndicator_fadeDelay = 3;
        public static final int UnderlinePageIndicator_fadeLength = 4;
        public static final int UnderlinePageIndicator_fades = 2;
        public static final int UnderlinePageIndicator_selectedColor = 1;
    }
}
