package com.taobao.gcanvas;

public final class R {
    public static final class attr {
        public static final int actualImageResource=0x7f010327;
        public static final int actualImageScaleType=0x7f01025a;
        public static final int actualImageUri=0x7f010326;
        public static final int backgroundImage=0x7f01025b;
        public static final int fadeDuration=0x7f01024f;
        public static final int failureImage=0x7f010255;
        public static final int failureImageScaleType=0x7f010256;
        public static final int overlayImage=0x7f01025c;
        public static final int placeholderImage=0x7f010251;
        public static final int placeholderImageScaleType=0x7f010252;
        public static final int pressedStateOverlayImage=0x7f01025d;
        public static final int progressBarAutoRotateInterval=0x7f010259;
        public static final int progressBarImage=0x7f010257;
        public static final int progressBarImageScaleType=0x7f010258;
        public static final int retryImage=0x7f010253;
        public static final int retryImageScaleType=0x7f010254;
        public static final int roundAsCircle=0x7f01025e;
        public static final int roundedCornerRadius=0x7f01025f;
        public static final int roundTopLeft=0x7f010260;
        public static final int roundTopRight=0x7f010261;
        public static final int roundBottomRight=0x7f010262;
        public static final int roundBottomLeft=0x7f010263;
        public static final int roundTopStart=0x7f010264;
        public static final int roundTopEnd=0x7f010265;
        public static final int roundBottomStart=0x7f010266;
        public static final int roundBottomEnd=0x7f010267;
        public static final int roundWithOverlayColor=0x7f010268;
        public static final int roundingBorderWidth=0x7f010269;
        public static final int roundingBorderColor=0x7f01026a;
        public static final int roundingBorderPadding=0x7f01026b;
        public static final int viewAspectRatio=0x7f010250;
    }
    public static final class styleable {
        public static final int[] GenericDraweeHierarchy = {
            0x7f01024f, 0x7f010250, 0x7f010251, 0x7f010252,
            0x7f010253, 0x7f010254, 0x7f010255, 0x7f010256,
            0x7f010257, 0x7f010258, 0x7f010259, 0x7f01025a,
            0x7f01025b, 0x7f01025c, 0x7f01025d, 0x7f01025e,
            0x7f01025f, 0x7f010260, 0x7f010261, 0x7f010262,
            0x7f010263, 0x7f010264, 0x7f010265, 0x7f010266,
            0x7f010267, 0x7f010268, 0x7f010269, 0x7f01026a,
            0x7f01026b
        };
        public static final int GenericDraweeHierarchy_roundBottomEnd = 24;
        public static final int GenericDraweeHierarchy_roundBottomLeft = 20;
        public static final int GenericDraweeHierarchy_roundBottomRight = 19;
        public static final int GenericDraweeHierarchy_roundBottomStart = 23;
        public static final int GenericDraweeHierarchy_roundTopEnd = 22;
        public static final int GenericDraweeHierarchy_roundTopLeft = 17;
        public static final int GenericDraweeHierarchy_roundTopRight = 18;
        public static final int GenericDraweeHierarchy_roundTopStart = 21;
        public static final int GenericDraweeHierarchy_roundWithOverlayColor = 25;
        public static final int GenericDraweeHierarchy_roundingBorderColor = 27;
        public static final int GenericDraweeHierarchy_roundingBorderPadding = 28;
        public static final int GenericDraweeHierarchy_roundingBorderWidth = 26;
        public static final int GenericDraweeHierarchy_fadeDuration = 0;
        public static final int GenericDraweeHierarchy_backgroundImage = 12;
        public static final int GenericDraweeHierarchy_failureImage = 6;
        public static final int GenericDraweeHierarchy_pressedStateOverlayImage = 14;
        public static final int GenericDraweeHierarchy_overlayImage = 13;
        public static final int GenericDraweeHierarchy_placeholderImage = 2;
        public static final int GenericDraweeHierarchy_progressBarImage = 8;
        public static final int GenericDraweeHierarchy_retryImage = 4;
        public static final int GenericDraweeHierarchy_actualImageScaleType = 11;
        public static final int GenericDraweeHierarchy_placeholderImageScaleType = 3;
        public static final int GenericDraweeHierarchy_failureImageScaleType = 7;
        public static final int GenericDraweeHierarchy_retryImageScaleType = 5;
        public static final int GenericDraweeHierarchy_progressBarAutoRotateInterval = 10;
        public static final int GenericDraweeHierarchy_progressBarImageScaleType = 9;
        public static final int GenericDraweeHierarchy_roundAsCircle = 15;
        public static final int GenericDraweeHierarchy_roundedCornerRadius = 16;
        public static final int GenericDraweeHierarchy_viewAspectRatio = 1;
        public static final int[] SimpleDraweeView = {
            0x7f01024f, 0x7f010250, 0x7f010251, 0x7f010252,
            0x7f010253, 0x7f010254, 0x7f010255, 0x7f010256,
            0x7f010257, 0x7f010258, 0x7f010259, 0x7f01025a,
            0x7f01025b, 0x7f01025c, 0x7f01025d, 0x7f01025e,
            0x7f01025f, 0x7f010260, 0x7f010261, 0x7f010262,
            0x7f010263, 0x7f010264, 0x7f010265, 0x7f010266,
            0x7f010267, 0x7f010268, 0x7f010269, 0x7f01026a,
            0x7f01026b, 0x7f010326, 0x7f010327
        };
        public static final int SimpleDraweeView_roundBottomEnd = 24;
        public static final int SimpleDraweeView_roundBottomLeft = 20;
        public static final int SimpleDraweeView_roundBottomRight = 19;
        public static final int SimpleDraweeView_roundBottomStart = 23;
        public static final int SimpleDraweeView_roundTopEnd = 22;
        public static final int SimpleDraweeView_roundTopLeft = 17;
        public static final int SimpleDraweeView_roundTopRight = 18;
        public static final int SimpleDraweeView_roundTopStart = 21;
        public static final int SimpleDraweeView_roundWithOverlayColor = 25;
        public static final int SimpleDraweeView_roundingBorderColor = 27;
        public static final int SimpleDraweeView_roundingBorderPadding = 28;
        public static final int SimpleDraweeView_roundingBorderWidth = 26;
        public static final int SimpleDraweeView_fadeDuration = 0;
        public static final int SimpleDraweeView_backgroundImage = 12;
        public static final int SimpleDraweeView_actualImageUri = 29;
        public static final int SimpleDraweeView_actualImageResource = 30;
        public static final int SimpleDraweeView_failureImage = 6;
        public static final int SimpleDraweeView_pressedStateOverlayImage = 14;
        public static final int SimpleDraweeView_overlayImage = 13;
        public static final int SimpleDraweeView_placeholderImage = 2;
        public static final int SimpleDraweeView_progressBarImage = 8;
        public static final int SimpleDraweeView_retryImage = 4;
        public static final int SimpleDraweeView_actualImageScaleType = 11;
        public static final int SimpleDraweeView_placeholderImageScaleType = 3;
        public static final int SimpleDraweeView_failureImageScaleType = 7;
        public static final int SimpleDraweeView_retryImageScaleType = 5;
        public static final int SimpleDraweeView_progressBarAutoRotateInterval = 10;
        public static final int SimpleDraweeView_progressBarImageScaleType = 9;
        public static final int SimpleDraweeView_roundAsCircle = 15;
        public static final int SimpleDraweeView_roundedCornerRadius = 16;
        public static final int SimpleDraweeView_viewAspectRatio = 1;
    }
    public static final class id {
        public static final int center=0x7f0f0086;
        public static final int centerCrop=0x7f0f008b;
        public static final int centerInside=0x7f0f008c;
        public static final int fitCenter=0x7f0f008d;
        public static final int fitEnd=0x7f0f008e;
        public static final int fitStart=0x7f0f008f;
        public static final int fitXY=0x7f0f0090;
        public static final int fitBottomStart=0x7f0f00eb;
        public static final int focusCrop=0x7f0f00ec;
        public static final int none=0x7f0f0081;
    }
}
