package com.dianping.picassomodule.utils;

/**
 * Constants shared with the module scripts. Scripts send and receive most of these as ordinals,
 * so the order of each enum is part of the protocol.
 */
public class PMConstant {

    /** The cell type a module's section declares. */
    public enum PicassoModuleCellType {
        PicassoModuleCellTypeNormal,
        PicassoModuleCellTypeScroll,
        PicassoModuleCellTypeGrid,
        PicassoModuleCellTypeTab,
        PicassoModuleCellTypeHoverTop,
        PicassoModuleCellTypeHoverBottom
    }

    /** The view type a cell is shown with (PMUtils.changeCellType). */
    public enum PicassoModuleViewCellType {
        PicassoModuleCellTypeNormal,
        PicassoModuleCellTypeScrollNormal,
        PicassoModuleCellTypeScrollViewPager,
        PicassoModuleCellTypeGrid,
        PicassoModuleCellTypeTab,
        PicassoModuleCellTypeHoverTop,
        PicassoModuleCellTypeHoverBottom
    }

    public enum PicassoModuleViewType {
        PicassoView,
        PicassoVCView
    }

    public enum DefaultCellType {
        HEADER,
        CELL,
        FOOTER
    }

    public enum HoverType {
        TOP,
        BOTTOM
    }

    public enum HoverStatus {
        StartHover,
        EndHover
    }

    /** Where a hovering cell stops; shifted by one onto TopPositionInterface.AutoStopTop. */
    public enum AutoStopHoverType {
        Module,
        Section,
        Cell
    }

    public enum PopAnimationType {
        PopAnimationTypeNone,
        PopAnimationTypeFade,
        PopAnimationTypeTop,
        PopAnimationTypeBottom,
        PopAnimationTypeLeft,
        PopAnimationTypeRight
    }

    public enum ModuleOnAppearType {
        Appear,
        ScrollInFromTop,
        ScrollInFromBottom,
        PageBack
    }

    public enum ModuleOnDisappearType {
        Disappear,
        ScrollOutFromTop,
        ScrollOutFromBottom,
        Goahead,
        Goback
    }

    public enum ScrollStyle {
        Normal,
        Page,
        LoopPage,
        GalleryPage
    }

    public enum LoadingStatus {
        Success,
        Loading,
        Fail
    }

    public enum SendMsgType {
        SendEvent,
        CallModuleMethod
    }

    public enum ArrowPositionType {
        CellCenter,
        ContentTop,
        ContentCenter,
        ContentBottom
    }

    public enum ShareResultStatus {
        Success,
        Fail,
        Cancel
    }
}
