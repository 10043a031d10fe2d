/*
 * Collects the string keys the module code uses to name fields, grouped by prefix: layout,
 * separators, sections, callbacks, hover, arrows, tabs, scroll attach, title bar, paging, loading,
 * pop views, page settings, sharing, gradients and margins. Each is a static final String literal,
 * so Java inlines its value into every class that reads it; changing a value means recompiling
 * those callers, not just this class. Any lookup by these strings depends on exact spelling and
 * case, so a changed letter breaks the match.
 */
package com.dianping.picassomodule.utils;

/**
 * Holds only constants; an instance carries no state.
 */
public class PMKeys {
    /**
     * Values do not always echo the constant's name. This one is "moduleKeys", while
     * KEY_TAB_SELECT_INDEX below maps to "selectIndex" with no tab prefix.
     */
    public static final String KEY_MODULE_KEYS = "moduleKeys";
    public static final String KEY_TAB_SELECT_INDEX = "selectIndex";

    /**
     * "type" is also the value of KEY_SHARE_INFO_TYPE, so the two constants are interchangeable as
     * keys; the distinct names only record which group reads them.
     */
    public static final String KEY_TYPE = "type";
    public static final String KEY_IDENTIFIER = "identifier";
    public static final String KEY_REUSE_IDENTIFIER = "reuseIdentifier";
    public static final String KEY_VIEW_TYPE = "viewType";
    public static final String KEY_VIEW_INFO = "viewInfo";
    public static final String KEY_VIEW_INFOS = "viewInfos";
    public static final String KEY_ROWCOUNT = "rowCount";
    public static final String KEY_COLCOUNT = "colCount";
    public static final String KEY_XGAP = "xGap";
    public static final String KEY_YGAP = "yGap";
    public static final String KEY_SCROLL_STYLE = "scrollStyle";
    public static final String KEY_SCROLL_DIRECTION = "scrollDirection";
    public static final String KEY_AUTO_LOOP_INTERVAL = "autoLoopInterval";
    public static final String KEY_SCROLL_GALLERY_GAP = "galleryGap";

    /**
     * Separator and selection keys. The margin values drop the LINE part of the constant name, so
     * KEY_LINE_LEFT_SEPARATOR_MARGIN is just "leftSeparatorMargin".
     */
    public static final String KEY_CELL_INFOS = "cellInfos";
    public static final String KEY_SEPARATOR_LINE_INFO = "separatorLineInfo";
    public static final String KEY_SEPARATOR_LINE_STYLE = "separatorLineStyle";
    public static final String KEY_GRID_SEPARATOR_LINE_COLOR = "gridSeparatorLineColor";
    public static final String KEY_GRID_SEPARATOR_LINE_STYLE = "gridSeparatorLineStyle";
    public static final String KEY_GRID_SELECTION_STYLE = "gridSelectionStyle";
    public static final String KEY_SELECTION_STYLE = "selectionStyle";
    public static final String KEY_LINE_LEFT_SEPARATOR_MARGIN = "leftSeparatorMargin";
    public static final String KEY_LINE_RIGHT_SEPARATOR_MARGIN = "rightSeparatorMargin";
    public static final String KEY_LINE_TOP_LINE_COLOR = "topLineColor";
    public static final String KEY_LINE_BOTTOM_LINE_COLOR = "bottomLineColor";
    public static final String KEY_LINE_MIDDLE_LINE_COLOR = "middleLineColor";
    public static final String KEY_HEADER_CELL_INFO = "headerCellInfo";
    public static final String KEY_FOOTER_CELL_INFO = "footerCellInfo";

    /**
     * Background colour and height keys for section headers and footers, one of each per side.
     */
    public static final String KEY_SECTION_HEADER_BACKGROUND_COLOR = "sectionHeaderBackgroundColor";
    public static final String KEY_SECTION_FOOTER_BACKGROUND_COLOR = "sectionFooterBackgroundColor";
    public static final String KEY_SECTION_HEADER_HEIGHT = "sectionHeaderHeight";
    public static final String KEY_SECTION_FOOTER_HEIGHT = "sectionFooterHeight";

    public static final String KEY_SECTION_INFOS = "sectionInfos";
    public static final String KEY_SECTION_INDEX_TITLE = "sectionIndexTitle";
    /**
     * Callback keys use short generic words; "data" here has the same value as KEY_DATA further
     * down.
     */
    public static final String KEY_CALLBACK_INDEX = "index";
    public static final String KEY_CALLBACK_SECTION = "section";
    public static final String KEY_CALLBACK_ROW = "row";
    public static final String KEY_CALLBACK_DATA = "data";

    public static final String KEY_USER_INTERACTION_ENABLED = "userInteractionEnabled";
    public static final String KEY_SHOW_ARROW = "showArrow";
    public static final String KEY_LINK_TYPE = "linkType";
    public static final String KEY_VIEW_MGE_INFO = "viewMgeInfo";
    public static final String KEY_CLICK_MGE_INFO = "clickMgeInfo";
    public static final String KEY_SELECTED = "selected";
    /**
     * Spelled with a lower-case b ("exposeCallback"). Several later callback keys, such as
     * hoverStatusChangedCallBack, pageChangedCallBack and attachTriggeredCallBack, use a capital
     * B, so each must be matched with its own casing.
     */
    public static final String KEY_EXPOSE_CALLBACK = "exposeCallback";
    public static final String KEY_ENABLE_ON_SCREEN_NOTICE = "enableOnScreenNotice";
    public static final String KEY_DID_SELECT_CALLBACK = "didSelectCallback";

    public static final String KEY_BACKGROUND_VIEW_INFO = "backgroundViewInfo";
    public static final String KEY_HOVER_VIEW_INFO = "hoverViewInfo";
    public static final String KEY_MASK_VIEW_INFO = "maskViewInfo";
    public static final String KEY_CONTEXT = "context";
    public static final String KEY_CATEGORY = "category";

    /**
     * Hover keys. Most values carry no hover prefix ("alwaysHover", "showShadow", "zPosition",
     * "autoOffset"); only hoverStatusChangedCallBack, hoverStatus and hoverOffset do, so the
     * constant name, not the value, marks the group.
     */
    public static final String KEY_HOVER_AUTO_STOP_HOVER = "autoStopHover";
    public static final String KEY_HOVER_STATUS_CHANGED_CALLBACK = "hoverStatusChangedCallBack";
    public static final String KEY_HOVER_CHANGED_INFO_STATUS = "hoverStatus";
    public static final String KEY_HOVER_ALWAYS = "alwaysHover";
    public static final String KEY_HOVER_OFFSET = "hoverOffset";
    public static final String KEY_HOVER_SHOW_SHADOW = "showShadow";
    public static final String KEY_HOVER_SHOW_TOP_LINE = "showTopLine";
    public static final String KEY_HOVER_SHOW_BOTTOM_LINE = "showBottomLine";
    public static final String KEY_HOVER_Z_POSITION = "zPosition";
    public static final String KEY_HOVER_AUTO_STOP_HOVER_TYPE = "autoStopHoverType";
    public static final String KEY_HOVER_AUTO_OFFSET = "autoOffset";

    /**
     * Arrow placement, offset and tint keys, plus the animation type key that follows them.
     */
    public static final String KEY_ARROW_POSITION_TYPE = "arrowPositionType";
    public static final String KEY_ARROW_OFFSET = "arrowOffset";
    public static final String KEY_ARROW_TINT_COLOR = "arrowTintColor";
    public static final String KEY_ANIMATION_TYPE = "animationType";

    /**
     * Tab keys. Only tabHeight, tabWidth and tabConfigs begin with "tab" in their value; the rest
     * are plain words such as "textSize" or "lazyLoad".
     */
    public static final String KEY_TAB_HEIGHT = "tabHeight";
    public static final String KEY_TAB_WIDTH = "tabWidth";
    public static final String KEY_TAB_MIN_SHOW_TAB_COUNT = "minShowTabCount";
    public static final String KEY_TAB_TEXT_SIZE = "textSize";
    public static final String KEY_TAB_SELECTED_TITLE_COLOR = "selectedTitleColor";
    public static final String KEY_TAB_TITLE_COLOR = "titleColor";
    public static final String KEY_TAB_BUTTON_TITLES = "buttonTitles";
    /**
     * The constant names mix SLIDEBAR and SLIDE_BAR, but the values all write it as one
     * camel-cased word.
     */
    public static final String KEY_TAB_SLIDEBAR_COLOR = "slideBarColor";
    public static final String KEY_TAB_SLIDEBAR_HEIGHT = "slideBarHeight";
    public static final String KEY_TAB_SLIDEBAR_WIDTH = "slideBarWidth";
    public static final String KEY_TAB_RATIO_FOR_SLIDE_BAR_WIDTH = "ratioForSlideBarWidth";
    public static final String KEY_TAB_SLIDE_BAR_IS_ROUNDED = "slideBarIsRounded";
    public static final String KEY_TAB_SLIDE_BAR_VIEW_INFO = "slideBarViewInfo";
    public static final String KEY_TAB_ANCHOR_INDEX_PATH = "anchorIndexPath";
    public static final String KEY_TAB_LAZY_LOAD = "lazyLoad";
    public static final String KEY_TAB_ENABLE_HOVER = "enableHover";
    public static final String KEY_TAB_CONFIGS = "tabConfigs";
    public static final String KEY_TAB_EXTRA_MODULE_KEYS = "extraModuleKeys";
    public static final String KEY_TAB_EXTRA_CONFIG_KEY = "extraConfigKey";
    public static final String KEY_TAB_EXTRA_INFO = "extraInfo";
    public static final String KEY_TAB_INITIAL_SELECTED_INDEX = "initialSelectedIndex";
    public static final String KEY_TAB_INDEPENDENT_WHITEBOARD = "independentWhiteBoard";

    /**
     * Scroll attach keys. The callback value "attachTriggeredCallBack" differs from its constant
     * name KEY_SCROLL_ATTACH_CALLBACK.
     */
    public static final String KEY_SCROLL_ATTACH_CALLBACK = "attachTriggeredCallBack";
    public static final String KEY_SCROLL_ATTACH_TRIGGERED = "triggered";
    public static final String KEY_SCROLL_ATTACH_TRIGGER_DISTANCE = "attachTriggerDistance";
    public static final String KEY_SCROLL_ATTACH_SUB_VIEW_WIDTH = "subViewWidth";
    public static final String KEY_SCROLL_ATTACH_VIEW_INFO = "attachViewInfo";

    /**
     * General keys. KEY_SEND_EVENT_INFO_METHOD is simply "method", and KEY_DATA repeats the value
     * of KEY_CALLBACK_DATA.
     */
    public static final String KEY_TITLE = "title";
    public static final String KEY_LABS = "labs";
    public static final String KEY_EVENTS = "events";
    public static final String KEY_SEND_EVENT_INFO_METHOD = "method";
    public static final String KEY_DATA = "data";
    public static final String KEY_BACKGROUND_COLOR = "backgroundColor";
    public static final String KEY_GRADIENT_BACKGROUND_COLOR = "gradientBackgroundColor";

    /**
     * Title bar keys; the style value is the bare word "style".
     */
    public static final String KEY_TITLE_BAR_BAR_COLOR = "barColor";
    public static final String KEY_TITLE_BAR_BAR_ALPHA_THRESHOLD = "barAlphaThreshold";
    public static final String KEY_TITLE_BAR_STYLE = "style";

    /**
     * Paging callback key and its two info keys, current and total.
     */
    public static final String KEY_PAGE_CHANGED_CALLBACK = "pageChangedCallBack";
    public static final String KEY_PAGE_CHANGED_CALLBACK_INFO_CURRENT = "current";
    public static final String KEY_PAGE_CHANGED_CALLBACK_INFO_TOTAL = "total";

    public static final String KEY_IS_EMPTY = "isEmpty";
    public static final String KEY_LOADING_MORE_STATUS = "loadingMoreStatus";
    public static final String KEY_LOADING_STATUS = "loadingStatus";

    /**
     * Pop view keys. The tap-mask callback value uses a lower-case b, unlike pageChangedCallBack
     * above.
     */
    public static final String KEY_POP_VIEW_INFO = "popViewInfo";
    public static final String KEY_POP_VIEW_INFO_SHOW_ANIMATION_TYPE = "showAnimationType";
    public static final String KEY_POP_VIEW_INFO_DISMISS_ANIMATION_TYPE = "dismissAnimationType";
    public static final String KEY_POP_VIEW_INFO_TAP_MASK_CALLBACK = "tapMaskCallback";

    /**
     * Top-level page info sections, followed by two setting keys for extra first-header and
     * last-footer heights.
     */
    public static final String KEY_VC_INFO_SETTING_INFO = "settingInfo";
    public static final String KEY_VC_INFO_TITLE_BAR_INFO = "titleBarInfo";
    public static final String KEY_VC_INFO_DRAG_REFRESH_INFO = "dragRefreshInfo";
    public static final String KEY_VC_INFO_MPT_INFO = "mptInfo";

    public static final String KEY_VC_SETTING_HEIGHT_FOR_EXTRA_FIRST_SECTION_HEADER = "heightForExtraFirstSectionHeader";
    public static final String KEY_VC_SETTING_HEIGHT_FOR_EXTRA_LAST_SECTION_FOOTER = "heightForExtraLastSectionFooter";
    
    public static final String KEY_PICASSO_JSNAME = "jsName";

    /**
     * Drag refresh keys. "offset" is generic and is not the same key as "hoverOffset" or
     * "autoOffset".
     */
    public static final String KEY_DRAG_INFO_HAS_DRAG_REFRESH = "hasDragRefresh";
    public static final String KEY_DRAG_INFO_OFFSET = "offset";

    public static final String KEY_EMPTY_MESSAGE = "emptyMessage";

    /**
     * Share keys reuse common words ("desc", "url", "image", "type", "source", "animated"); "type"
     * has the same value as KEY_TYPE.
     */
    public static final String KEY_SHARE_INFO_DESC = "desc";
    public static final String KEY_SHARE_INFO_URL = "url";
    public static final String KEY_SHARE_INFO_IMAGE = "image";
    public static final String KEY_SHARE_INFO_TYPE = "type";
    public static final String KEY_SHARE_INFO_SOURCE = "source";
    public static final String KEY_SHARE_INFO_ANIMATED = "animated";

    public static final String KEY_CONFIG_KEY = "configKey";

    public static final String KEY_FIXED_MARGIN_INFO = "fixedMarginInfo";

    /**
     * Keys inside a gradient colour entry: orientation plus start and end colours.
     */
    public static final String KEY_GRADIENT_COLOR_INFO_ORIENTATION = "orientation";
    public static final String KEY_GRADIENT_COLOR_INFO_START_COLOR = "startColor";
    public static final String KEY_GRADIENT_COLOR_INFO_END_COLOR = "endColor";

    public static final String KEY_SLIDE_BAR_GRADIENT_COLOR = "slideBarGradientColor";

    /**
     * Margin keys. The four side values are the plain names topMargin, leftMargin, bottomMargin
     * and rightMargin, with autoMargin beside them.
     */
    public static final String KEY_MARGIN_INFO = "marginInfo";
    public static final String KEY_MARGIN_TOP_MARGIN = "topMargin";
    public static final String KEY_MARGIN_LEFT_MARGIN = "leftMargin";
    public static final String KEY_MARGIN_BOTTOM_MARGIN = "bottomMargin";
    public static final String KEY_MARGIN_RIGHT_MARGIN = "rightMargin";
    public static final String KEY_AUTO_MARGIN = "autoMargin";

    /**
     * Two short keys whose values are their lower-cased constant suffix.
     */
    public static final String KEY_CID = "cid";
    public static final String KEY_BID = "bid";

    public static final String KEY_JUMP_URL = "jumpUrl";
}
