package com.cynora.framework;

public final class R {
    public static final class anim {
        public static final int slide_in_from_bottom = 2130771992;
        public static final int slide_in_from_top = 2130771993;
        public static final int slide_out_to_bottom = 2130771996;
        public static final int slide_out_to_top = 2130771997;
    }
    public static final class attr {
        public static final int drawSelectorOnTop = 2130903172;
        public static final int itemMargin = 2130903253;
        public static final int numColumns = 2130903324;
        public static final int ptrAdapterViewBackground = 2130903366;
        public static final int ptrAnimationStyle = 2130903367;
        public static final int ptrDrawable = 2130903368;
        public static final int ptrDrawableBottom = 2130903369;
        public static final int ptrDrawableEnd = 2130903370;
        public static final int ptrDrawableStart = 2130903371;
        public static final int ptrDrawableTop = 2130903372;
        public static final int ptrHeaderBackground = 2130903373;
        public static final int ptrHeaderSubTextColor = 2130903374;
        public static final int ptrHeaderTextAppearance = 2130903375;
        public static final int ptrHeaderTextColor = 2130903376;
        public static final int ptrListViewExtrasEnabled = 2130903377;
        public static final int ptrMode = 2130903378;
        public static final int ptrOverScroll = 2130903379;
        public static final int ptrRefreshableViewBackground = 2130903380;
        public static final int ptrRotateDrawableWhilePulling = 2130903381;
        public static final int ptrScrollingWhileRefreshingEnabled = 2130903382;
        public static final int ptrShowIndicator = 2130903383;
        public static final int ptrSubHeaderTextAppearance = 2130903384;
    }
    public static final class dimen {
        public static final int header_footer_left_right_padding = 2131099745;
        public static final int header_footer_top_bottom_padding = 2131099746;
        public static final int indicator_corner_radius = 2131099754;
        public static final int indicator_internal_padding = 2131099755;
        public static final int indicator_right_padding = 2131099756;
        public static final int title_bar_height = 2131099800;
        public static final int titlebar_text_size = 2131099803;
        public static final int toast_padding_h = 2131099804;
        public static final int toast_padding_v = 2131099805;
    }
    public static final class drawable {
        public static final int blue_bg_3 = 2131165359;
        public static final int border_bg = 2131165372;
        public static final int default_ptr_flip = 2131165539;
        public static final int default_ptr_rotate = 2131165540;
        public static final int indicator_arrow = 2131166334;
        public static final int indicator_bg_bottom = 2131166335;
        public static final int indicator_bg_top = 2131166336;
        public static final int loading_01 = 2131166418;
        public static final int loading_02 = 2131166419;
        public static final int loading_03 = 2131166420;
        public static final int loading_04 = 2131166421;
        public static final int loading_05 = 2131166422;
        public static final int loading_06 = 2131166423;
        public static final int loading_07 = 2131166424;
        public static final int loading_08 = 2131166425;
        public static final int loading_09 = 2131166426;
        public static final int loading_10 = 2131166427;
        public static final int loading_11 = 2131166428;
        public static final int loading_12 = 2131166429;
        public static final int loading_anim = 2131166430;
    }
    public static final class id {
        public static final int dialog_view = 2131231267;
        public static final int fl_inner = 2131231426;
        public static final int gridview = 2131231665;
        public static final int img = 2131231765;
        public static final int left_btn = 2131231945;
        public static final int left_text_btn = 2131231951;
        public static final int leftlayout = 2131231953;
        public static final int listview = 2131231973;
        public static final int pull_to_refresh_image = 2131232517;
        public static final int pull_to_refresh_progress = 2131232518;
        public static final int pull_to_refresh_sub_text = 2131232519;
        public static final int pull_to_refresh_text = 2131232520;
        public static final int right_btn = 2131232619;
        public static final int right_text = 2131232629;
        public static final int right_text_btn = 2131232630;
        public static final int rightlayout = 2131232631;
        public static final int scrollview = 2131232711;
        public static final int tipTextView = 2131233054;
        public static final int title = 2131233061;
        public static final int title_layout = 2131233066;
        public static final int webview = 2131233555;
    }
    public static final class layout {
        public static final int loading_dialog = 2131362166;
        public static final int pull_to_refresh_header_horizontal = 2131362271;
        public static final int pull_to_refresh_header_vertical = 2131362272;
        public static final int title_layout_f = 2131362405;
    }
    public static final class string {
        public static final int desc = 2131558586;
        public static final int loading = 2131558757;
        public static final int no_more_data = 2131558808;
        public static final int promptNetError = 2131558919;
        public static final int pull_to_refresh_from_bottom_pull_label = 2131558921;
        public static final int pull_to_refresh_from_bottom_refreshing_label = 2131558922;
        public static final int pull_to_refresh_from_bottom_release_label = 2131558923;
        public static final int pull_to_refresh_pull_label = 2131558924;
        public static final int pull_to_refresh_refreshing_label = 2131558925;
        public static final int pull_to_refresh_release_label = 2131558926;
    }
    public static final class style {
        public static final int loading_dialog = 2131624340;
    }
    public static final class styleable {
        public static final int[] PullToRefresh;
        public static final int PullToRefresh_ptrAdapterViewBackground = 0;
        public static final int PullToRefresh_ptrAnimationStyle = 1;
        public static final int PullToRefresh_ptrDrawable = 2;
        public static final int PullToRefresh_ptrDrawableBottom = 3;
        public static final int PullToRefresh_ptrDrawableEnd = 4;
        public static final int PullToRefresh_ptrDrawableStart = 5;
        public static final int PullToRefresh_ptrDrawableTop = 6;
        public static final int PullToRefresh_ptrHeaderBackground = 7;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 8;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 9;
        public static final int PullToRefresh_ptrHeaderTextColor = 10;
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 11;
        public static final int PullToRefresh_ptrMode = 12;
        public static final int PullToRefresh_ptrOverScroll = 13;
        public static final int PullToRefresh_ptrRefreshableViewBackground = 14;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 16;
        public static final int PullToRefresh_ptrShowIndicator = 17;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 18;
        public static final int[] StaggeredGridView;
        public static final int StaggeredGridView_drawSelectorOnTop = 0;
        public static final int StaggeredGridView_itemMargin = 1;
        public static final int StaggeredGridView_numColumns = 2;
        static {
            PullToRefresh = new int[] {
                2130903366, 2130903367, 2130903368, 2130903369,
                2130903370, 2130903371, 2130903372, 2130903373,
                2130903374, 2130903375, 2130903376, 2130903377,
                2130903378, 2130903379, 2130903380, 2130903381,
                2130903382, 2130903383, 2130903384
            };
            StaggeredGridView = new int[] {
                2130903172, 2130903253, 2130903324
            };
        }
    }
}
