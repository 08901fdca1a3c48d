package com.bytedance.sdk.openadsdk;

public final class R {
    public static final class layout {
        public static final int abc_action_bar_title_item = 2130837515;
        public static final int abc_action_bar_up_container = 2130837512;
        public static final int abc_action_menu_item_layout = 2130837542;
        public static final int abc_action_menu_layout = 2130837517;
        public static final int abc_action_mode_bar = 2130837518;
        public static final int abc_action_mode_close_item_material = 2130837513;
        public static final int abc_activity_chooser_view = 2130837523;
        public static final int abc_activity_chooser_view_list_item = 2130837522;
        public static final int abc_alert_dialog_button_bar_material = 2130837527;
        public static final int abc_alert_dialog_material = 2130837519;
        public static final int abc_alert_dialog_title_material = 2130837530;
        public static final int abc_cascading_menu_item_layout = 2130837533;
        public static final int abc_dialog_title_material = 2130837538;
        public static final int abc_expanded_menu_layout = 2130837531;
        public static final int abc_list_menu_item_checkbox = 2130837532;
        public static final int abc_list_menu_item_icon = 2130837541;
        public static final int abc_list_menu_item_layout = 2130837516;
        public static final int abc_list_menu_item_radio = 2130837539;
        public static final int abc_popup_menu_header_item_layout = 2130837534;
        public static final int abc_popup_menu_item_layout = 2130837524;
        public static final int abc_screen_content_include = 2130837536;
        public static final int abc_screen_simple = 2130837535;
        public static final int abc_screen_simple_overlay_action_mode = 2130837525;
        public static final int abc_screen_toolbar = 2130837529;
        public static final int abc_search_dropdown_item_icons_2line = 2130837521;
        public static final int abc_search_view = 2130837511;
        public static final int abc_select_dialog_material = 2130837514;
        public static final int abc_tooltip = 2130837537;
        public static final int activity_simulate = 2130837585;
        public static final int design_bottom_navigation_item = 2130837589;
        public static final int design_bottom_sheet_dialog = 2130837581;
        public static final int design_layout_snackbar = 2130837576;
        public static final int design_layout_snackbar_include = 2130837578;
        public static final int design_layout_tab_icon = 2130837599;
        public static final int design_layout_tab_text = 2130837580;
        public static final int design_menu_item_action_area = 2130837584;
        public static final int design_navigation_item = 2130837591;
        public static final int design_navigation_item_header = 2130837592;
        public static final int design_navigation_item_separator = 2130837582;
        public static final int design_navigation_item_subheader = 2130837586;
        public static final int design_navigation_menu = 2130837579;
        public static final int design_navigation_menu_item = 2130837594;
        public static final int design_text_input_password_icon = 2130837583;
        public static final int mtrl_layout_snackbar = 2130837574;
        public static final int mtrl_layout_snackbar_include = 2130837587;
        public static final int notification_action = 2130837505;
        public static final int notification_action_tombstone = 2130837506;
        public static final int notification_media_action = 2130837595;
        public static final int notification_media_cancel_action = 2130837596;
        public static final int notification_template_big_media = 2130837593;
        public static final int notification_template_big_media_custom = 2130837575;
        public static final int notification_template_big_media_narrow = 2130837588;
        public static final int notification_template_big_media_narrow_custom = 2130837577;
        public static final int notification_template_custom_big = 2130837507;
        public static final int notification_template_icon_group = 2130837508;
        public static final int notification_template_lines_media = 2130837597;
        public static final int notification_template_media = 2130837590;
        public static final int notification_template_media_custom = 2130837598;
        public static final int notification_template_part_chronometer = 2130837509;
        public static final int notification_template_part_time = 2130837510;
        public static final int select_dialog_item_material = 2130837540;
        public static final int select_dialog_multichoice_material = 2130837520;
        public static final int select_dialog_singlechoice_material = 2130837526;
        public static final int support_simple_spinner_dropdown_item = 2130837528;
        public static final int tt_appdownloader_notification_layout = 2130837562;
        public static final int ttdownloader_activity_app_detail_info = 2130837565;
        public static final int ttdownloader_activity_app_privacy_policy = 2130837563;
        public static final int ttdownloader_dialog_appinfo = 2130837561;
        public static final int ttdownloader_dialog_select_operation = 2130837566;
        public static final int ttdownloader_item_permission = 2130837564;
    }

    public static final class interpolator {
        public static final int mtrl_fast_out_linear_in = 2131427337;
        public static final int mtrl_fast_out_slow_in = 2131427338;
        public static final int mtrl_linear = 2131427335;
        public static final int mtrl_linear_out_slow_in = 2131427336;
    }

    public static final class style {
        public static final int AlertDialog_AppCompat = 2131296562;
        public static final int AlertDialog_AppCompat_Light = 2131296472;
        public static final int AlphaAnimation = 2131297126;
        public static final int Animation_AppCompat_Dialog = 2131296481;
        public static final int Animation_AppCompat_DropDownUp = 2131296588;
        public static final int Animation_AppCompat_Tooltip = 2131296297;
        public static final int Animation_Design_BottomSheetDialog = 2131297047;
        public static final int Base_AlertDialog_AppCompat = 2131296446;
        public static final int Base_AlertDialog_AppCompat_Light = 2131296370;
        public static final int Base_Animation_AppCompat_Dialog = 2131296418;
        public static final int Base_Animation_AppCompat_DropDownUp = 2131296276;
        public static final int Base_Animation_AppCompat_Tooltip = 2131296346;
        public static final int Base_CardView = 2131296610;
        public static final int Base_DialogWindowTitleBackground_AppCompat = 2131296471;
        public static final int Base_DialogWindowTitle_AppCompat = 2131296518;
        public static final int Base_TextAppearance_AppCompat = 2131296313;
        public static final int Base_TextAppearance_AppCompat_Body1 = 2131296360;
        public static final int Base_TextAppearance_AppCompat_Body2 = 2131296364;
        public static final int Base_TextAppearance_AppCompat_Button = 2131296304;
        public static final int Base_TextAppearance_AppCompat_Caption = 2131296317;
        public static final int Base_TextAppearance_AppCompat_Display1 = 2131296582;
        public static final int Base_TextAppearance_AppCompat_Display2 = 2131296576;
        public static final int Base_TextAppearance_AppCompat_Display3 = 2131296577;
        public static final int Base_TextAppearance_AppCompat_Display4 = 2131296579;
        public static final int Base_TextAppearance_AppCompat_Headline = 2131296287;
        public static final int Base_TextAppearance_AppCompat_Inverse = 2131296334;
        public static final int Base_TextAppearance_AppCompat_Large = 2131296543;
        public static final int Base_TextAppearance_AppCompat_Large_Inverse = 2131296500;
        public static final int Base_TextAppearance_AppCompat_Light_Widget_PopupMenu_Large = 2131296378;
        public static final int Base_TextAppearance_AppCompat_Light_Widget_PopupMenu_Small = 2131296270;
        public static final int Base_TextAppearance_AppCompat_Medium = 2131296524;
        public static final int Base_TextAppearance_AppCompat_Medium_Inverse = 2131296568;
        public static final int Base_TextAppearance_AppCompat_Menu = 2131296371;
        public static final int Base_TextAppearance_AppCompat_SearchResult = 2131296444;
        public static final int Base_TextAppearance_AppCompat_SearchResult_Subtitle = 2131296596;
        public static final int Base_TextAppearance_AppCompat_SearchResult_Title = 2131296476;
        public static final int Base_TextAppearance_AppCompat_Small = 2131296571;
        public static final int Base_TextAppearance_AppCompat_Small_Inverse = 2131296462;
        public static final int Base_TextAppearance_AppCompat_Subhead = 2131296501;
        public static final int Base_TextAppearance_AppCompat_Subhead_Inverse = 2131296420;
        public static final int Base_TextAppearance_AppCompat_Title = 2131296453;
        public static final int Base_TextAppearance_AppCompat_Title_Inverse = 2131296483;
        public static final int Base_TextAppearance_AppCompat_Tooltip = 2131296459;
        public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Menu = 2131296300;
        public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Subtitle = 2131296381;
        public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse = 2131296356;
        public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Title = 2131296295;
        public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse = 2131296256;
        public static final int Base_TextAppearance_AppCompat_Widget_ActionMode_Subtitle = 2131296260;
        public static final int Base_TextAppearance_AppCompat_Widget_ActionMode_Title = 2131296583;
        public static final int Base_TextAppearance_AppCompat_Widget_Button = 2131296376;
        public static final int Base_TextAppearance_AppCompat_Widget_Button_Borderless_Colored = 2131296348;
        public static final int Base_TextAppearance_AppCompat_Widget_Button_Colored = 2131296542;
        public static final int Base_TextAppearance_AppCompat_Widget_Button_Inverse = 2131296311;
        public static final int Base_TextAppearance_AppCompat_Widget_DropDownItem = 2131296265;
        public static final int Base_TextAppearance_AppCompat_Widget_PopupMenu_Header = 2131296314;
        public static final int Base_TextAppearance_AppCompat_Widget_PopupMenu_Large = 2131296469;
        public static final int Base_TextAppearance_AppCompat_Widget_PopupMenu_Small = 2131296292;
        public static final int Base_TextAppearance_AppCompat_Widget_Switch = 2131296597;
        public static final int Base_TextAppearance_AppCompat_Widget_TextView_SpinnerItem = 2131296393;
        public static final int Base_TextAppearance_Widget_AppCompat_ExpandedMenu_Item = 2131296275;
        public static final int Base_TextAppearance_Widget_AppCompat_Toolbar_Subtitle = 2131296495;
        public static final int Base_TextAppearance_Widget_AppCompat_Toolbar_Title = 2131296487;
        public static final int Base_ThemeOverlay_AppCompat = 2131296419;
        public static final int Base_ThemeOverlay_AppCompat_ActionBar = 2131296283;
        public static final int Base_ThemeOverlay_AppCompat_Dark = 2131296331;
        public static final int Base_ThemeOverlay_AppCompat_Dark_ActionBar = 2131296464;
        public static final int Base_ThemeOverlay_AppCompat_Dialog = 2131296548;
        public static final int Base_ThemeOverlay_AppCompat_Dialog_Alert = 2131296414;
        public static final int Base_ThemeOverlay_AppCompat_Light = 2131296598;
        public static final int Base_ThemeOverlay_MaterialComponents_Dialog = 2131297005;
        public static final int Base_ThemeOverlay_MaterialComponents_Dialog_Alert = 2131297152;
        public static final int Base_Theme_AppCompat = 2131296301;
        public static final int Base_Theme_AppCompat_CompactMenu = 2131296566;
        public static final int Base_Theme_AppCompat_Dialog = 2131296493;
        public static final int Base_Theme_AppCompat_DialogWhenLarge = 2131296369;
        public static final int Base_Theme_AppCompat_Dialog_Alert = 2131296373;
        public static final int Base_Theme_AppCompat_Dialog_FixedSize = 2131296277;
        public static final int Base_Theme_AppCompat_Dialog_MinWidth = 2131296430;
        public static final int Base_Theme_AppCompat_Light = 2131296510;
        public static final int Base_Theme_AppCompat_Light_DarkActionBar = 2131296460;
        public static final int Base_Theme_AppCompat_Light_Dialog = 2131296383;
        public static final int Base_Theme_AppCompat_Light_DialogWhenLarge = 2131296485;
        public static final int Base_Theme_AppCompat_Light_Dialog_Alert = 2131296450;
        public static final int Base_Theme_AppCompat_Light_Dialog_FixedSize = 2131296358;
        public static final int Base_Theme_AppCompat_Light_Dialog_MinWidth = 2131296551;
        public static final int Base_Theme_MaterialComponents = 2131297150;
        public static final int Base_Theme_MaterialComponents_Bridge = 2131297018;
        public static final int Base_Theme_MaterialComponents_CompactMenu = 2131297086;
        public static final int Base_Theme_MaterialComponents_Dialog = 2131297122;
        public static final int Base_Theme_MaterialComponents_DialogWhenLarge = 2131297045;
        public static final int Base_Theme_MaterialComponents_Dialog_Alert = 2131297156;
        public static final int Base_Theme_MaterialComponents_Dialog_FixedSize = 2131297167;
        public static final int Base_Theme_MaterialComponents_Dialog_MinWidth = 2131297043;
        public static final int Base_Theme_MaterialComponents_Light = 2131297007;
        public static final int Base_Theme_MaterialComponents_Light_Bridge = 2131297066;
        public static final int Base_Theme_MaterialComponents_Light_DarkActionBar = 2131297079;
        public static final int Base_Theme_MaterialComponents_Light_DarkActionBar_Bridge = 2131297056;
        public static final int Base_Theme_MaterialComponents_Light_Dialog = 2131297103;
        public static final int Base_Theme_MaterialComponents_Light_DialogWhenLarge = 2131297083;
        public static final int Base_Theme_MaterialComponents_Light_Dialog_Alert = 2131297151;
        public static final int Base_Theme_MaterialComponents_Light_Dialog_FixedSize = 2131297127;
        public static final int Base_Theme_MaterialComponents_Light_Dialog_MinWidth = 2131297164;
        public static final int Base_V14_ThemeOverlay_MaterialComponents_Dialog = 2131297162;
        public static final int Base_V14_ThemeOverlay_MaterialComponents_Dialog_Alert = 2131297132;
        public static final int Base_V14_Theme_MaterialComponents = 2131297012;
        public static final int Base_V14_Theme_MaterialComponents_Bridge = 2131297019;
        public static final int Base_V14_Theme_MaterialComponents_Dialog = 2131297142;
        public static final int Base_V14_Theme_MaterialComponents_Light = 2131297088;
        public static final int Base_V14_Theme_MaterialComponents_Light_Bridge = 2131297023;
        public static final int Base_V14_Theme_MaterialComponents_Light_DarkActionBar_Bridge = 2131297064;
        public static final int Base_V14_Theme_MaterialComponents_Light_Dialog = 2131297129;
        public static final int Base_V21_ThemeOverlay_AppCompat_Dialog = 2131296511;
        public static final int Base_V21_Theme_AppCompat = 2131296491;
        public static final int Base_V21_Theme_AppCompat_Dialog = 2131296375;
        public static final int Base_V21_Theme_AppCompat_Light = 2131296416;
        public static final int Base_V21_Theme_AppCompat_Light_Dialog = 2131296560;
        public static final int Base_V22_Theme_AppCompat = 2131296540;
        public static final int Base_V22_Theme_AppCompat_Light = 2131296494;
        public static final int Base_V23_Theme_AppCompat = 2131296395;
        public static final int Base_V23_Theme_AppCompat_Light = 2131296563;
        public static final int Base_V26_Theme_AppCompat = 2131296389;
        public static final int Base_V26_Theme_AppCompat_Light = 2131296541;
        public static final int Base_V26_Widget_AppCompat_Toolbar = 2131296410;
        public static final int Base_V28_Theme_AppCompat = 2131296507;
        public static final int Base_V28_Theme_AppCompat_Light = 2131296350;
        public static final int Base_V7_ThemeOverlay_AppCompat_Dialog = 2131296428;
        public static final int Base_V7_Theme_AppCompat = 2131296461;
        public static final int Base_V7_Theme_AppCompat_Dialog = 2131296467;
        public static final int Base_V7_Theme_AppCompat_Light = 2131296489;
        public static final int Base_V7_Theme_AppCompat_Light_Dialog = 2131296486;
        public static final int Base_V7_Widget_AppCompat_AutoCompleteTextView = 2131296523;
        public static final int Base_V7_Widget_AppCompat_EditText = 2131296398;
        public static final int Base_V7_Widget_AppCompat_Toolbar = 2131296298;
        public static final int Base_Widget_AppCompat_ActionBar = 2131296267;
        public static final int Base_Widget_AppCompat_ActionBar_Solid = 2131296392;
        public static final int Base_Widget_AppCompat_ActionBar_TabBar = 2131296437;
        public static final int Base_Widget_AppCompat_ActionBar_TabText = 2131296335;
        public static final int Base_Widget_AppCompat_ActionBar_TabView = 2131296431;
        public static final int Base_Widget_AppCompat_ActionButton = 2131296447;
        public static final int Base_Widget_AppCompat_ActionButton_CloseMode = 2131296272;
        public static final int Base_Widget_AppCompat_ActionButton_Overflow = 2131296320;
        public static final int Base_Widget_AppCompat_ActionMode = 2131296349;
        public static final int Base_Widget_AppCompat_ActivityChooserView = 2131296549;
        public static final int Base_Widget_AppCompat_AutoCompleteTextView = 2131296312;
        public static final int Base_Widget_AppCompat_Button = 2131296422;
        public static final int Base_Widget_AppCompat_ButtonBar = 2131296366;
        public static final int Base_Widget_AppCompat_ButtonBar_AlertDialog = 2131296455;
        public static final int Base_Widget_AppCompat_Button_Borderless = 2131296424;
        public static final int Base_Widget_AppCompat_Button_Borderless_Colored = 2131296426;
        public static final int Base_Widget_AppCompat_Button_ButtonBar_AlertDialog = 2131296310;
        public static final int Base_Widget_AppCompat_Button_Colored = 2131296425;
        public static final int Base_Widget_AppCompat_Button_Small = 2131296361;
        public static final int Base_Widget_AppCompat_CompoundButton_CheckBox = 2131296293;
        public static final int Base_Widget_AppCompat_CompoundButton_RadioButton = 2131296290;
        public static final int Base_Widget_AppCompat_CompoundButton_Switch = 2131296564;
        public static final int Base_Widget_AppCompat_DrawerArrowToggle = 2131296531;
    }

    public static final class styleable {
        public static final int[] Chip = {
            16842804, 16842923, 16843039, 16843087, 16843237, 2131230955,
            2131231312, 2131231313, 2131231320, 2131231328, 2131231332, 2131231360,
            2131231362, 2131231366, 2131231373, 2131231378, 2131231380, 2131231387,
            2131231388, 2131231389, 2131231394, 2131231397, 2131231399, 2131231401,
            2131231408, 2131231424, 2131231430, 2131231441, 2131231445, 2131231447,
            2131231460, 2131231464, 2131231476, 2131231489
        };
        public static final int[] StateListDrawable = { 16843036, 16843156, 16843157, 16843158, 16843532, 16843533 };
        public static final int[] MaterialButton = {
            16843191, 16843192, 16843193, 16843194, 2131230772, 2131230783,
            2131230828, 2131230837, 2131230870, 2131231310, 2131231333, 2131231339,
            2131231359, 2131231379, 2131231384, 2131231441
        };
        public static final int[] ActivityChooserView = { 2131230786, 2131230926 };
        public static final int[] ViewStubCompat = { 16842960, 16842994, 16842995 };
        public static final int[] ListPopupWindow = { 16843436, 16843437 };
        public static final int[] BottomNavigationView = {
            2131230915, 2131230983, 2131231347, 2131231364, 2131231382, 2131231386,
            2131231409, 2131231466, 2131231479, 2131231481
        };
        public static final int[] TabLayout = {
            2131231308, 2131231311, 2131231316, 2131231318, 2131231323, 2131231334,
            2131231346, 2131231361, 2131231374, 2131231381, 2131231390, 2131231391,
            2131231398, 2131231421, 2131231434, 2131231437, 2131231439, 2131231443,
            2131231444, 2131231446, 2131231461, 2131231465, 2131231472, 2131231480,
            2131231487
        };
        public static final int[] TextAppearance = {
            16842901, 16842902, 16842903, 16842904, 16842906, 16842907,
            16843105, 16843106, 16843107, 16843108, 16843692, 2131230938,
            2131230967
        };
        public static final int[] FloatingActionButton = {
            2131230783, 2131230828, 2131230983, 2131231306, 2131231317, 2131231345,
            2131231371, 2131231408, 2131231441, 2131231457, 2131231464, 2131231488, 2131231492
        };
        public static final int[] SnackbarLayout = { 16843039, 2131230983, 2131231483 };
        public static final int[] MenuGroup = { 16842766, 16842960, 16843156, 16843230, 16843231, 16843232 };
        public static final int[] FontFamily = { 2131230722, 2131230723, 2131230724, 2131230725, 2131230726, 2131230727 };
        public static final int[] ThemeEnforcement = { 16842804, 2131231453, 2131231471 };
        public static final int[] AppBarLayoutStates = { 2131231395, 2131231423, 2131231427, 2131231494 };
        public static final int[] MenuItem = {
            16842754, 16842766, 16842960, 16843014, 16843156, 16843230,
            16843231, 16843233, 16843234, 16843235, 16843236, 16843237,
            16843375, 2131230741, 2131230756, 2131230820,
            2131230827, 2131230837, 2131230867, 2131230870, 2131230914, 2131230979, 2131230988
        };
        public static final int[] AnimatedStateListDrawableTransition = { 16843161, 16843849, 16843850, 16843851 };
        public static final int[] View = { 16842752, 16842970, 2131230775, 2131230779, 2131230905 };
        public static final int[] BottomAppBar = {
            2131230783, 2131231324, 2131231433, 2131231458, 2131231467, 2131231475
        };
        public static final int[] CoordinatorLayout = { 2131231426, 2131231478 };
        public static final int[] FontFamilyFont = { 16844082, 16844083, 16844095, 16844143, 16844144, 2131230721, 2131230728, 2131230729, 2131230730, 2131230731 };
        public static final int[] DesignTheme = { 2131231327, 2131231455 };
        public static final int[] LinearLayoutCompat = {
            16842927, 16842948, 16843046, 16843047, 16843048, 2131230795,
            2131230842, 2131230909, 2131230943
        };
        public static final int[] FloatingActionButton_Behavior_Layout = { 2131231491 };
        public static final int[] SearchView = {
            16842970, 16843039, 16843296, 16843364, 2131230734, 2131230743,
            2131230807, 2131230854, 2131230864, 2131230885, 2131230892, 2131230893,
            2131230928, 2131230955, 2131230974, 2131230985, 2131230995
        };
        public static final int[] RecyclerView = {
            16842948, 16842993, 2131231001, 2131231002, 2131231003, 2131231004,
            2131231005, 2131231006, 2131231007, 2131231008, 2131231009
        };
        public static final int[] ChipGroup = { 2131231402, 2131231411, 2131231416, 2131231438, 2131231442, 2131231448 };
        public static final int[] CompoundButton = { 16843015, 2131230742, 2131230757 };
        public static final int[] AppCompatTextHelper = { 16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667 };
    }
}
