package com.qq.e.union.util;

public final class R {
  public static final class raw {
    public static final int keep=0x7f110001;
    public static final int zeus_keep_res_live=0x7f110000;
  }
  public static final class integer {
    public static final int abc_config_activityDefaultDur=0x7f030003;
    public static final int abc_config_activityShortDur=0x7f030001;
    public static final int app_bar_elevation_anim_duration=0x7f03000f;
    public static final int bottom_sheet_slide_duration=0x7f030008;
    public static final int cancel_button_image_alpha=0x7f030004;
    public static final int config_tooltipAnimTime=0x7f030002;
    public static final int design_snackbar_text_max_lines=0x7f03000e;
    public static final int design_tab_indicator_anim_duration_ms=0x7f030010;
    public static final int hide_password_duration=0x7f03000c;
    public static final int min_screen_width_bucket=0x7f030006;
    public static final int mtrl_btn_anim_delay_ms=0x7f03000a;
    public static final int mtrl_btn_anim_duration_ms=0x7f030007;
    public static final int mtrl_chip_anim_duration=0x7f03000b;
    public static final int mtrl_tab_indicator_anim_duration_ms=0x7f030009;
    public static final int show_password_duration=0x7f03000d;
    public static final int status_bar_notification_info_maxnum=0x7f030000;
  }
  public static final class styleable {
    public static final int ActionBar_background=24;
    public static final int ActionBar_backgroundSplit=17;
    public static final int ActionBar_backgroundStacked=15;
    public static final int ActionBar_contentInsetEnd=13;
    public static final int ActionBar_contentInsetEndWithActions=7;
    public static final int ActionBar_contentInsetLeft=18;
    public static final int ActionBar_contentInsetRight=0;
    public static final int ActionBar_contentInsetStart=14;
    public static final int ActionBar_contentInsetStartWithNavigation=23;
    public static final int ActionBar_customNavigationLayout=1;
    public static final int ActionBar_displayOptions=19;
    public static final int ActionBar_divider=12;
    public static final int ActionBar_elevation=27;
    public static final int ActionBar_height=2;
    public static final int ActionBar_hideOnContentScroll=5;
    public static final int ActionBar_homeAsUpIndicator=11;
    public static final int ActionBar_homeLayout=8;
    public static final int ActionBar_icon=4;
    public static final int ActionBar_indeterminateProgressStyle=9;
    public static final int ActionBar_itemPadding=21;
    public static final int ActionBar_logo=22;
    public static final int ActionBar_navigationMode=28;
    public static final int ActionBar_popupTheme=16;
    public static final int ActionBar_progressBarPadding=26;
    public static final int ActionBar_progressBarStyle=25;
    public static final int ActionBar_subtitle=20;
    public static final int ActionBar_subtitleTextStyle=6;
    public static final int ActionBar_title=10;
    public static final int ActionBar_titleTextStyle=3;

    public static final int ActionBarLayout_android_layout_gravity=0;

    public static final int ActionMenuItemView_android_minWidth=0;
    public static final int[] ActionMenuView=null;

    public static final int ActionMode_background=5;
    public static final int ActionMode_backgroundSplit=4;
    public static final int ActionMode_closeItemLayout=3;
    public static final int ActionMode_height=0;
    public static final int ActionMode_subtitleTextStyle=2;
    public static final int ActionMode_titleTextStyle=1;

    public static final int ActivityChooserView_expandActivityOverflowButtonDrawable=1;
    public static final int ActivityChooserView_initialActivityCount=0;

    public static final int AlertDialog_android_layout=0;
    public static final int AlertDialog_buttonIconDimen=4;
    public static final int AlertDialog_buttonPanelSideLayout=2;
    public static final int AlertDialog_listItemLayout=5;
    public static final int AlertDialog_listLayout=7;
    public static final int AlertDialog_multiChoiceItemLayout=1;
    public static final int AlertDialog_showTitle=3;
    public static final int AlertDialog_singleChoiceItemLayout=6;

    public static final int AnimatedStateListDrawableCompat_android_constantSize=3;
    public static final int AnimatedStateListDrawableCompat_android_dither=0;
    public static final int AnimatedStateListDrawableCompat_android_enterFadeDuration=4;
    public static final int AnimatedStateListDrawableCompat_android_exitFadeDuration=5;
    public static final int AnimatedStateListDrawableCompat_android_variablePadding=2;
    public static final int AnimatedStateListDrawableCompat_android_visible=1;

    public static final int AnimatedStateListDrawableItem_android_drawable=1;
    public static final int AnimatedStateListDrawableItem_android_id=0;
    public static final int AnimatedStateListDrawableTransition_android_drawable=0;
    public static final int AnimatedStateListDrawableTransition_android_fromId=2;
    public static final int AnimatedStateListDrawableTransition_android_reversible=3;
    public static final int AnimatedStateListDrawableTransition_android_toId=1;

    public static final int AppBarLayout_android_background=0;
    public static final int AppBarLayout_android_keyboardNavigationCluster=2;
    public static final int AppBarLayout_android_touchscreenBlocksFocus=1;
    public static final int AppBarLayout_elevation=3;
    public static final int AppBarLayout_expanded=5;
    public static final int AppBarLayout_liftOnScroll=4;

    public static final int AppBarLayoutStates_state_collapsed=3;
    public static final int AppBarLayoutStates_state_collapsible=0;
    public static final int AppBarLayoutStates_state_liftable=1;
    public static final int AppBarLayoutStates_state_lifted=2;

    public static final int AppBarLayout_Layout_layout_scrollFlags=1;
    public static final int AppBarLayout_Layout_layout_scrollInterpolator=0;

    public static final int AppCompatImageView_android_src=0;
    public static final int AppCompatImageView_srcCompat=1;
    public static final int AppCompatImageView_tint=2;
    public static final int AppCompatImageView_tintMode=3;

    public static final int AppCompatSeekBar_android_thumb=0;
    public static final int AppCompatSeekBar_tickMark=2;
    public static final int AppCompatSeekBar_tickMarkTint=3;
    public static final int AppCompatSeekBar_tickMarkTintMode=1;

    public static final int AppCompatTextHelper_android_drawableBottom=2;
    public static final int AppCompatTextHelper_android_drawableEnd=6;
    public static final int AppCompatTextHelper_android_drawableLeft=3;
    public static final int AppCompatTextHelper_android_drawableRight=4;
    public static final int AppCompatTextHelper_android_drawableStart=5;
    public static final int AppCompatTextHelper_android_drawableTop=1;
    public static final int AppCompatTextHelper_android_textAppearance=0;

    public static final int AppCompatTextView_android_textAppearance=0;
    public static final int AppCompatTextView_autoSizeMaxTextSize=1;
    public static final int AppCompatTextView_autoSizeMinTextSize=10;
    public static final int AppCompatTextView_autoSizePresetSizes=4;
    public static final int AppCompatTextView_autoSizeStepGranularity=7;
    public static final int AppCompatTextView_autoSizeTextType=3;
    public static final int AppCompatTextView_firstBaselineToTopHeight=8;
    public static final int AppCompatTextView_fontFamily=6;
    public static final int AppCompatTextView_lastBaselineToBottomHeight=2;
    public static final int AppCompatTextView_lineHeight=5;
    public static final int AppCompatTextView_textAllCaps=9;

    public static final int AppCompatTheme_actionBarDivider=34;
    public static final int AppCompatTheme_actionBarItemBackground=119;
    public static final int AppCompatTheme_actionBarPopupTheme=69;
    public static final int AppCompatTheme_actionBarSize=75;
    public static final int AppCompatTheme_actionBarSplitStyle=95;
    public static final int AppCompatTheme_actionBarStyle=24;
    public static final int AppCompatTheme_actionBarTabBarStyle=44;
    public static final int AppCompatTheme_actionBarTabStyle=33;
    public static final int AppCompatTheme_actionBarTabTextStyle=108;
    public static final int AppCompatTheme_actionBarTheme=15;
    public static final int AppCompatTheme_actionBarWidgetTheme=38;
    public static final int AppCompatTheme_actionButtonStyle=103;
    public static final int AppCompatTheme_actionDropDownStyle=109;
    public static final int AppCompatTheme_actionMenuTextAppearance=11;
    public static final int AppCompatTheme_actionMenuTextColor=35;
    public static final int AppCompatTheme_actionModeBackground=10;
    public static final int AppCompatTheme_actionModeCloseButtonStyle=101;
    public static final int AppCompatTheme_actionModeCloseDrawable=83;
    public static final int AppCompatTheme_actionModeCopyDrawable=93;
    public static final int AppCompatTheme_actionModeCutDrawable=12;
    public static final int AppCompatTheme_actionModeFindDrawable=116;
    public static final int AppCompatTheme_actionModePasteDrawable=58;
    public static final int AppCompatTheme_actionModePopupWindowStyle=62;
    public static final int AppCompatTheme_actionModeSelectAllDrawable=66;
    public static final int AppCompatTheme_actionModeShareDrawable=47;
    public static final int AppCompatTheme_actionModeSplitBackground=28;
    public static final int AppCompatTheme_actionModeStyle=64;
    public static final int AppCompatTheme_actionModeWebSearchDrawable=105;
    public static final int AppCompatTheme_actionOverflowButtonStyle=2;
    public static final int AppCompatTheme_actionOverflowMenuStyle=52;
    public static final int AppCompatTheme_activityChooserViewStyle=21;
    public static final int AppCompatTheme_alertDialogButtonGroupStyle=30;
    public static final int AppCompatTheme_alertDialogCenterButtons=56;
    public static final int AppCompatTheme_alertDialogStyle=7;
    public static final int AppCompatTheme_alertDialogTheme=4;
    public static final int AppCompatTheme_android_windowAnimationStyle=1;
    public static final int AppCompatTheme_android_windowIsFloating=0;
    public static final int AppCompatTheme_autoCompleteTextViewStyle=118;
    public static final int AppCompatTheme_borderlessButtonStyle=102;
    public static final int AppCompatTheme_buttonBarButtonStyle=80;
    public static final int AppCompatTheme_buttonBarNegativeButtonStyle=70;
    public static final int AppCompatTheme_buttonBarNeutralButtonStyle=57;
    public static final int AppCompatTheme_buttonBarPositiveButtonStyle=115;
    public static final int AppCompatTheme_buttonBarStyle=25;
    public static final int AppCompatTheme_buttonStyle=112;
    public static final int AppCompatTheme_buttonStyleSmall=82;
    public static final int AppCompatTheme_checkboxStyle=5;
    public static final int AppCompatTheme_checkedTextViewStyle=72;
    public static final int AppCompatTheme_colorAccent=48;
    public static final int AppCompatTheme_colorBackgroundFloating=120;
    public static final int AppCompatTheme_colorButtonNormal=13;
    public static final int AppCompatTheme_colorControlActivated=86;
    public static final int AppCompatTheme_colorControlHighlight=26;
    public static final int AppCompatTheme_colorControlNormal=6;
    public static final int AppCompatTheme_colorError=63;
    public static final int AppCompatTheme_colorPrimary=65;
    public static final int AppCompatTheme_colorPrimaryDark=87;
    public static final int AppCompatTheme_colorSwitchThumbNormal=94;
    public static final int AppCompatTheme_controlBackground=36;
    public static final int AppCompatTheme_dialogCornerRadius=79;
    public static final int AppCompatTheme_dialogPreferredPadding=73;
    public static final int AppCompatTheme_dialogTheme=99;
    public static final int AppCompatTheme_dividerHorizontal=117;
    public static final int AppCompatTheme_dividerVertical=111;
    public static final int AppCompatTheme_dropDownListViewStyle=97;
    public static final int AppCompatTheme_dropdownListPreferredItemHeight=106;
    public static final int AppCompatTheme_editTextBackground=8;
    public static final int AppCompatTheme_editTextColor=84;
    public static final int AppCompatTheme_editTextStyle=31;
    public static final int AppCompatTheme_homeAsUpIndicator=49;
    public static final int AppCompatTheme_imageButtonStyle=42;
    public static final int AppCompatTheme_listChoiceBackgroundIndicator=60;
    public static final int AppCompatTheme_listDividerAlertDialog=55;
    public static final int AppCompatTheme_listMenuViewStyle=32;
    public static final int AppCompatTheme_listPopupWindowStyle=59;
    public static final int AppCompatTheme_listPreferredItemHeight=77;
    public static final int AppCompatTheme_listPreferredItemHeightLarge=68;
    public static final int AppCompatTheme_listPreferredItemHeightSmall=89;
    public static final int AppCompatTheme_listPreferredItemPaddingLeft=96;
    public static final int AppCompatTheme_listPreferredItemPaddingRight=17;
    public static final int AppCompatTheme_panelBackground=3;
    public static final int AppCompatTheme_panelMenuListTheme=98;
    public static final int AppCompatTheme_panelMenuListWidth=110;
    public static final int AppCompatTheme_popupMenuStyle=20;
    public static final int AppCompatTheme_popupWindowStyle=14;
    public static final int AppCompatTheme_radioButtonStyle=107;
    public static final int AppCompatTheme_ratingBarStyle=29;
    public static final int AppCompatTheme_ratingBarStyleIndicator=54;
    public static final int AppCompatTheme_ratingBarStyleSmall=22;
    public static final int AppCompatTheme_searchViewStyle=81;
    public static final int AppCompatTheme_seekBarStyle=43;
    public static final int AppCompatTheme_selectableItemBackground=16;
    public static final int AppCompatTheme_selectableItemBackgroundBorderless=85;
    public static final int AppCompatTheme_spinnerDropDownItemStyle=51;
    public static final int AppCompatTheme_spinnerStyle=23;
    public static final int AppCompatTheme_switchStyle=39;
    public static final int AppCompatTheme_textAppearanceLargePopupMenu=67;
    public static final int AppCompatTheme_textAppearanceListItem=74;
    public static final int AppCompatTheme_textAppearanceListItemSecondary=113;
    public static final int AppCompatTheme_textAppearanceListItemSmall=76;
    public static final int AppCompatTheme_textAppearancePopupMenuHeader=53;
    public static final int AppCompatTheme_textAppearanceSearchResultSubtitle=45;
    public static final int AppCompatTheme_textAppearanceSearchResultTitle=37;
    public static final int AppCompatTheme_textAppearanceSmallPopupMenu=100;
    public static final int AppCompatTheme_textColorAlertDialogListItem=40;
    public static final int AppCompatTheme_textColorSearchUrl=9;
    public static final int AppCompatTheme_toolbarNavigationButtonStyle=92;
    public static final int AppCompatTheme_toolbarStyle=114;
    public static final int AppCompatTheme_tooltipForegroundColor=41;
    public static final int AppCompatTheme_tooltipFrameBackground=104;
    public static final int AppCompatTheme_viewInflaterClass=88;
    public static final int AppCompatTheme_windowActionBar=50;
    public static final int AppCompatTheme_windowActionBarOverlay=78;
    public static final int AppCompatTheme_windowActionModeOverlay=61;
    public static final int AppCompatTheme_windowFixedHeightMajor=71;
    public static final int AppCompatTheme_windowFixedHeightMinor=46;
    public static final int AppCompatTheme_windowFixedWidthMajor=18;
    public static final int AppCompatTheme_windowFixedWidthMinor=19;
    public static final int AppCompatTheme_windowMinWidthMajor=90;
    public static final int AppCompatTheme_windowMinWidthMinor=91;
    public static final int AppCompatTheme_windowNoTitle=27;

    public static final int BottomAppBar_backgroundTint=0;
    public static final int BottomAppBar_fabAlignmentMode=1;
    public static final int BottomAppBar_fabCradleMargin=3;
    public static final int BottomAppBar_fabCradleRoundedCornerRadius=5;
    public static final int BottomAppBar_fabCradleVerticalOffset=4;
    public static final int BottomAppBar_hideOnScroll=2;

    public static final int BottomNavigationView_elevation=1;
    public static final int BottomNavigationView_itemBackground=4;
    public static final int BottomNavigationView_itemHorizontalTranslationEnabled=9;
    public static final int BottomNavigationView_itemIconSize=3;
    public static final int BottomNavigationView_itemIconTint=6;
    public static final int BottomNavigationView_itemTextAppearanceActive=2;
    public static final int BottomNavigationView_itemTextAppearanceInactive=8;
    public static final int BottomNavigationView_itemTextColor=5;
    public static final int BottomNavigationView_labelVisibilityMode=7;
    public static final int BottomNavigationView_menu=0;

    public static final int BottomSheetBehavior_Layout_behavior_fitToContents=1;
    public static final int BottomSheetBehavior_Layout_behavior_hideable=2;
    public static final int BottomSheetBehavior_Layout_behavior_peekHeight=3;
    public static final int BottomSheetBehavior_Layout_behavior_skipCollapsed=0;

    public static final int ButtonBarLayout_allowStacking=0;

    public static final int CardView_android_minHeight=1;
    public static final int CardView_android_minWidth=0;
    public static final int CardView_cardBackgroundColor=12;
    public static final int CardView_cardCornerRadius=9;
    public static final int CardView_cardElevation=7;
    public static final int CardView_cardMaxElevation=6;
    public static final int CardView_cardPreventCornerOverlap=11;
    public static final int CardView_cardUseCompatPadding=8;
    public static final int CardView_contentPadding=3;
    public static final int CardView_contentPaddingBottom=10;
    public static final int CardView_contentPaddingLeft=2;
    public static final int CardView_contentPaddingRight=5;
    public static final int CardView_contentPaddingTop=4;

    public static final int ChipGroup_checkedChip=5;
    public static final int ChipGroup_chipSpacing=2;
    public static final int ChipGroup_chipSpacingHorizontal=4;
    public static final int ChipGroup_chipSpacingVertical=1;
    public static final int ChipGroup_singleLine=0;
    public static final int ChipGroup_singleSelection=3;

    public static final int Chip_android_checkable=4;
    public static final int Chip_android_ellipsize=1;
    public static final int Chip_android_maxWidth=2;
    public static final int Chip_android_text=3;
    public static final int Chip_android_textAppearance=0;
    public static final int Chip_checkedIcon=30;
    public static final int Chip_checkedIconEnabled=15;
    public static final int Chip_checkedIconVisible=6;
    public static final int Chip_chipBackgroundColor=21;
    public static final int Chip_chipCornerRadius=33;
    public static final int Chip_chipEndPadding=23;
    public static final int Chip_chipIcon=20;
    public static final int Chip_chipIconEnabled=7;
    public static final int Chip_chipIconSize=22;
    public static final int Chip_chipIconTint=11;
    public static final int Chip_chipIconVisible=18;
    public static final int Chip_chipMinHeight=14;
    public static final int Chip_chipStartPadding=8;
    public static final int Chip_chipStrokeColor=9;
    public static final int Chip_chipStrokeWidth=29;
    public static final int Chip_closeIcon=5;
    public static final int Chip_closeIconEnabled=12;
    public static final int Chip_closeIconEndPadding=16;
    public static final int Chip_closeIconSize=10;
    public static final int Chip_closeIconStartPadding=28;
    public static final int Chip_closeIconTint=32;
    public static final int Chip_closeIconVisible=25;
    public static final int Chip_hideMotionSpec=24;
    public static final int Chip_iconEndPadding=13;
    public static final int Chip_iconStartPadding=19;
    public static final int Chip_rippleColor=27;
    public static final int Chip_showMotionSpec=31;
    public static final int Chip_textEndPadding=26;
    public static final int Chip_textStartPadding=17;

    public static final int CollapsingToolbarLayout_collapsedTitleGravity=15;
    public static final int CollapsingToolbarLayout_collapsedTitleTextAppearance=4;
    public static final int CollapsingToolbarLayout_contentScrim=11;
    public static final int CollapsingToolbarLayout_expandedTitleGravity=9;
    public static final int CollapsingToolbarLayout_expandedTitleMargin=12;
    public static final int CollapsingToolbarLayout_expandedTitleMarginBottom=1;
    public static final int CollapsingToolbarLayout_expandedTitleMarginEnd=5;
    public static final int CollapsingToolbarLayout_expandedTitleMarginStart=10;
    public static final int CollapsingToolbarLayout_expandedTitleMarginTop=3;
    public static final int CollapsingToolbarLayout_expandedTitleTextAppearance=8;
    public static final int CollapsingToolbarLayout_scrimAnimationDuration=14;
    public static final int CollapsingToolbarLayout_scrimVisibleHeightTrigger=13;
    public static final int CollapsingToolbarLayout_statusBarScrim=2;
    public static final int CollapsingToolbarLayout_title=0;
    public static final int CollapsingToolbarLayout_titleEnabled=6;
    public static final int CollapsingToolbarLayout_toolbarId=7;

    public static final int CollapsingToolbarLayout_Layout_layout_collapseMode=0;
    public static final int CollapsingToolbarLayout_Layout_layout_collapseParallaxMultiplier=1;

    public static final int ColorStateListItem_alpha=2;
    public static final int ColorStateListItem_android_alpha=1;
    public static final int ColorStateListItem_android_color=0;

    public static final int CompoundButton_android_button=0;
    public static final int CompoundButton_buttonTint=1;
    public static final int CompoundButton_buttonTintMode=2;

    public static final int CoordinatorLayout_keylines=0;
    public static final int CoordinatorLayout_statusBarBackground=1;

    public static final int CoordinatorLayout_Layout_android_layout_gravity=0;
    public static final int CoordinatorLayout_Layout_layout_anchor=3;
    public static final int CoordinatorLayout_Layout_layout_anchorGravity=4;
    public static final int CoordinatorLayout_Layout_layout_behavior=5;
    public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges=1;
    public static final int CoordinatorLayout_Layout_layout_insetEdge=6;
    public static final int CoordinatorLayout_Layout_layout_keyline=2;

    public static final int DesignTheme_bottomSheetDialogTheme=1;
    public static final int DesignTheme_bottomSheetStyle=0;

    public static final int DrawerArrowToggle_arrowHeadLength=6;
    public static final int DrawerArrowToggle_arrowShaftLength=3;
    public static final int DrawerArrowToggle_barLength=2;
    public static final int DrawerArrowToggle_color=4;
    public static final int DrawerArrowToggle_drawableSize=5;
    public static final int DrawerArrowToggle_gapBetweenBars=7;
  }
}
