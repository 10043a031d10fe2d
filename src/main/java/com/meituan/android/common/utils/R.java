package com.meituan.android.common.utils;

public final class R {
	public static final class string {
        public static final int commonutil_data_loading = 0x7f0900e7;
        public static final int commonutil_complete = 0x7f0900e6;
    }

    public static final class id {
        public static final int content = 0x7f0f01f8;
        public static final int bar = 0x7f0f0304;
    }

    public static final class layout {
        public static final int commonutil_progress_custome = 0x7f0400a4;
	}
	
	public static final class drawable {
		public static final int commonutil_dialog_body = 0x7f0201d7;
		public static final int commonutil_progress_bar = 0x7f0201da;
		public static final int commonutil_ic_progress = 0x7f0201d8;
		public static final int commonutil_ic_unknown_image = 0x7f0201d9;
        public static final int commonutil_default_text_color = 0x7f0201d6;
	}
	
	public static final class style {
		public static final int commonutil_progress_bar_style_small = 0x7f0b027a;
		public static final int commonutil_giftcardDialog = 0x7f0b0279;
		public static final int commonutil_text_black = 0x7f0b027b;
		public static final int commonutil_text_black_large = 0x7f0b027c;
	}
}
