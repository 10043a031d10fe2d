package com.sankuai.xm.video;

/*
 * 自动生成的R，请勿修改
 */
public final class R {
	public static final class attr {
		public static final int video_progressColor = 2130772713;
		public static final int video_progress_max = 2130772718;
		public static final int video_roundColor = 2130772712;
		public static final int video_roundMargin = 2130772715;
		public static final int video_roundWidth = 2130772714;
		public static final int video_style = 2130772720;
		public static final int video_textColor = 2130772716;
		public static final int video_textIsDisplayable = 2130772719;
		public static final int video_textSize = 2130772717;
	}
	public static final class color {
		public static final int videolib_black = 2131624341;
		public static final int videolib_main_color = 2131624342;
		public static final int videolib_play_download_bg = 2131624343;
		public static final int videolib_play_download_progress_color = 2131624344;
		public static final int videolib_play_text_disclaimer_color = 2131624345;
		public static final int videolib_record_bg = 2131624346;
		public static final int videolib_record_remind_cancel_bg = 2131624347;
		public static final int videolib_record_remind_text = 2131624348;
		public static final int videolib_text_color_white = 2131624349;
		public static final int videolib_transparent = 2131624350;
	}
	public static final class dimen {
		public static final int videolib_play_choose_text_size = 2131362812;
		public static final int videolib_play_download_progress_round_margin = 2131362813;
		public static final int videolib_play_download_progress_round_width = 2131362814;
		public static final int videolib_play_download_progress_size = 2131362815;
		public static final int videolib_play_left_btn_height = 2131362816;
		public static final int videolib_play_left_btn_margin_left = 2131362817;
		public static final int videolib_play_left_btn_margin_top = 2131362818;
		public static final int videolib_play_left_btn_padding = 2131362819;
		public static final int videolib_play_left_btn_width = 2131362820;
		public static final int videolib_play_right_btn_margin_right = 2131362821;
		public static final int videolib_play_right_btn_margin_top = 2131362822;
		public static final int videolib_play_text_disclaimer_margin_bottom = 2131362823;
		public static final int videolib_play_text_disclaimer_margin_right = 2131362824;
		public static final int videolib_play_text_disclaimer_size = 2131362825;
		public static final int videolib_play_text_touch_margin_bottom = 2131362826;
		public static final int videolib_play_text_touch_margin_top = 2131362827;
		public static final int videolib_play_text_touch_size = 2131362828;
		public static final int videolib_progress_bar_height = 2131362829;
		public static final int videolib_record_btn_size = 2131362830;
		public static final int videolib_record_btn_text_size = 2131362831;
		public static final int videolib_record_left_btn_height = 2131362832;
		public static final int videolib_record_left_btn_margin_bottom = 2131362833;
		public static final int videolib_record_left_btn_margin_left = 2131362834;
		public static final int videolib_record_left_btn_margin_top = 2131362835;
		public static final int videolib_record_left_btn_padding = 2131362836;
		public static final int videolib_record_left_btn_width = 2131362837;
		public static final int videolib_record_remind_text_size = 2131362838;
		public static final int videolib_rl_record_area_min_height = 2131362839;
		public static final int videolib_tv_record_remind_margin_bottom = 2131362840;
		public static final int videolib_tv_record_remind_padding_bottom = 2131362841;
		public static final int videolib_tv_record_remind_padding_left = 2131362842;
		public static final int videolib_tv_record_remind_padding_top = 2131362843;
		public static final int videolib_tv_record_remindpadding_right = 2131362844;
		public static final int videolib_video_height_default = 2131362845;
		public static final int videolib_video_width_default = 2131362846;
	}
	public static final class drawable {
		public static final int videolib_play_left_btn_bg = 2130838778;
		public static final int videolib_play_video_loading_bg = 2130838779;
		public static final int videolib_play_video_loading_progress = 2130838780;
		public static final int videolib_play_video_touch_bg = 2130838781;
		public static final int videolib_progress_play_video = 2130838782;
		public static final int videolib_record_left_btn_bg = 2130839082;
		public static final int videolib_ring_record_bg = 2130838783;
	}
	public static final class id {
		public static final int FILL = 2131689726;
		public static final int STROKE = 2131689727;
		public static final int btn_video_record = 2131691007;
		public static final int progress_bar_record_video = 2131691006;
		public static final int rl_video_record = 2131691003;
		public static final int videolib_img_download_bg = 2131690997;
		public static final int videolib_img_play_screenshot = 2131690995;
		public static final int videolib_img_record_return = 2131691001;
		public static final int videolib_progress_play = 2131690996;
		public static final int videolib_progress_play_download = 2131690998;
		public static final int videolib_rl_play_video = 2131690991;
		public static final int videolib_rl_record_view = 2131691002;
		public static final int videolib_surface_record = 2131691004;
		public static final int videolib_tv_play_choose = 2131690992;
		public static final int videolib_tv_play_disclaimer = 2131691000;
		public static final int videolib_tv_play_return = 2131690993;
		public static final int videolib_tv_play_touch = 2131690999;
		public static final int videolib_tv_record_remind = 2131691005;
		public static final int videolib_videoview_play_video = 2131690994;
	}
	public static final class layout {
		public static final int videolib_activity_play_video = 2130969126;
		public static final int videolib_activity_record_video = 2130969127;
	}
	public static final class string {
		public static final int app_name = 2131296308;
		public static final int videolib_play_allow_to_use_sdcard = 2131296875;
		public static final int videolib_play_request_permission_cancel = 2131296876;
		public static final int videolib_play_request_permission_ok = 2131296877;
		public static final int videolib_play_right_btn_text = 2131296878;
		public static final int videolib_play_touch_to_exit = 2131296879;
		public static final int videolib_record_do_not_release_finger = 2131296880;
		public static final int videolib_record_move_to_cancel = 2131296881;
		public static final int videolib_record_pressed_to_record = 2131296882;
		public static final int videolib_record_release_to_cancel = 2131296883;
		public static final int videolib_record_return = 2131296884;
	}
	public static final class styleable {
		public static final int[] RoundProgressBar = {
			2130772712, 2130772713, 2130772714, 2130772715,
			2130772716, 2130772717, 2130772718, 2130772719,
			2130772720, 2130772721, 2130772722, 2130772723,
			2130772724, 2130772725, 2130772726, 2130772727,
			2130772728
		};
		public static final int RoundProgressBar_video_progressColor = 1;
		public static final int RoundProgressBar_video_progress_max = 6;
		public static final int RoundProgressBar_video_roundColor = 0;
		public static final int RoundProgressBar_video_roundMargin = 3;
		public static final int RoundProgressBar_video_roundWidth = 2;
		public static final int RoundProgressBar_video_style = 8;
		public static final int RoundProgressBar_video_textColor = 4;
		public static final int RoundProgressBar_video_textIsDisplayable = 7;
		public static final int RoundProgressBar_video_textSize = 5;
	}
}
