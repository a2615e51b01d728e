/*
 * Holds a flat table of named int constants, one public static final field per name, with no
 * methods and no state beyond these values. Nothing here computes, checks or maps a value back to
 * its name; each number can only be reached through its field name. The fields form two blocks.
 * Each block is sorted by name in character-code order, and values rise along with the names. The
 * second block's values fall into numeric gaps left by the first, so declaration order and numeric
 * order agree only within a block.
 */
package com.zoho.creator.ui.form;

/**
 * Every field is static final and set from a literal, which makes it a Java constant variable. The
 * compiler copies such a value into each class that reads it, so editing a number here does not
 * reach already compiled readers until they are rebuilt. The same rule lets these fields serve as
 * switch case labels. No constructor is declared, so the implicit public one exists, but an
 * instance would carry no state.
 */
public final class R$id {
    /**
     * Upper-case names come first because the sort is by character code, where 'A' to 'Z' precede
     * 'a' to 'z'. BOTTOM_END, at 2131361793, is the smallest value in the class, and BOTTOM_START
     * follows at 2131361794.
     */
    public static final int BOTTOM_END = 2131361793;
    /**
     * Every value in the class lies between 2131361793 and 2131364950. So no constant equals 0 or
     * -1, and a comparison against either can never match one of these fields.
     */
    public static final int BOTTOM_START = 2131361794;
    /**
     * The step from 2131361794 to 2131361797 leaves 2131361795 and 2131361796 unassigned in this
     * class. Gaps like this occur throughout, so a constant's value cannot be inferred from its
     * neighbours; read it from its own field.
     */
    public static final int Down_Popup_TooltipArrow = 2131361797;
    public static final int Form_banner_layout = 2131361801;
    public static final int LookUpSpinnerActivityLayout = 2131361802;
    /**
     * NO_DEBUG sits at 2131361804, and the three SHOW_ constants below take the consecutive values
     * 2131361808, 2131361809 and 2131361810, in the same order as their names.
     */
    public static final int NO_DEBUG = 2131361804;
    public static final int SHOW_ALL = 2131361808;
    public static final int SHOW_PATH = 2131361809;
    public static final int SHOW_PROGRESS = 2131361810;
    /**
     * TOP_END (2131361812) and TOP_START (2131361813) are consecutive. They are distinct from the
     * lower-case top (2131364801) further down, because case changes where a name sorts.
     */
    public static final int TOP_END = 2131361812;
    public static final int TOP_START = 2131361813;
    /**
     * Top_Popup_TooltipArrow is eleven above TOP_START. The ten values from 2131361815 to
     * 2131361824 belong to the ToolTip and TooltipArrow fields in the second block, and 2131361814
     * is unused. Comparing characters: in 'TOP' versus 'Too' the 'O' (0x4F) is below 'o' (0x6F),
     * and in 'Too' versus 'Top' the 'o' is below 'p'. That gives TOP_START < ToolTipMessage <
     * Top_Popup_TooltipArrow, matching 2131361813 < 2131361815 < 2131361825.
     */
    public static final int Top_Popup_TooltipArrow = 2131361825;
    /**
     * accelerate opens the lower-case names. The value 2131361826, between it and
     * Top_Popup_TooltipArrow, is not assigned to any field here.
     */
    public static final int accelerate = 2131361827;
    public static final int accessibility_action_clickable_span = 2131361829;
    /**
     * The 32 accessibility_custom_action_ constants take the unbroken run 2131361830 to
     * 2131361861. Their suffixes sort as text, not as numbers, so adding N to action_0 does not
     * give action_N. Worked example: 2131361830 + 2 = 2131361832, which is
     * accessibility_custom_action_10, not _2.
     */
    public static final int accessibility_custom_action_0 = 2131361830;
    public static final int accessibility_custom_action_1 = 2131361831;
    /**
     * _10 follows _1 directly, at 2131361832, because the text "10" sorts before "2". The run
     * continues through _19 before reaching _2.
     */
    public static final int accessibility_custom_action_10 = 2131361832;
    public static final int accessibility_custom_action_11 = 2131361833;
    public static final int accessibility_custom_action_12 = 2131361834;
    public static final int accessibility_custom_action_13 = 2131361835;
    public static final int accessibility_custom_action_14 = 2131361836;
    public static final int accessibility_custom_action_15 = 2131361837;
    public static final int accessibility_custom_action_16 = 2131361838;
    public static final int accessibility_custom_action_17 = 2131361839;
    public static final int accessibility_custom_action_18 = 2131361840;
    public static final int accessibility_custom_action_19 = 2131361841;
    /**
     * accessibility_custom_action_2 is 2131361842. That is twelve above _0, not two, because the
     * ten constants _10 to _19 sort between _1 and _2.
     */
    public static final int accessibility_custom_action_2 = 2131361842;
    public static final int accessibility_custom_action_20 = 2131361843;
    public static final int accessibility_custom_action_21 = 2131361844;
    public static final int accessibility_custom_action_22 = 2131361845;
    public static final int accessibility_custom_action_23 = 2131361846;
    public static final int accessibility_custom_action_24 = 2131361847;
    public static final int accessibility_custom_action_25 = 2131361848;
    public static final int accessibility_custom_action_26 = 2131361849;
    public static final int accessibility_custom_action_27 = 2131361850;
    public static final int accessibility_custom_action_28 = 2131361851;
    public static final int accessibility_custom_action_29 = 2131361852;
    public static final int accessibility_custom_action_3 = 2131361853;
    public static final int accessibility_custom_action_30 = 2131361854;
    public static final int accessibility_custom_action_31 = 2131361855;
    public static final int accessibility_custom_action_4 = 2131361856;
    public static final int accessibility_custom_action_5 = 2131361857;
    public static final int accessibility_custom_action_6 = 2131361858;
    public static final int accessibility_custom_action_7 = 2131361859;
    public static final int accessibility_custom_action_8 = 2131361860;
    /**
     * _9 ends the run at 2131361861. action0 follows at 2131361862, since "action0" sorts after
     * "accessibility_".
     */
    public static final int accessibility_custom_action_9 = 2131361861;
    public static final int action0 = 2131361862;
    public static final int actionBarLayoutReportListing = 2131361865;
    /**
     * actionBarSecondaryTitleView (2131361870) and actionBarTitleReportListing (2131361874)
     * bracket actionBarTitle (2131361871), which is declared in the second block. 'S' sorts before
     * 'T', and a name sorts before any longer name it prefixes.
     */
    public static final int actionBarSecondaryTitleView = 2131361870;
    public static final int actionBarTitleReportListing = 2131361874;
    /**
     * actionBar_View_For_Glow_Animation comes after the other actionBar names because '_' (0x5F)
     * is above every upper-case letter.
     */
    public static final int actionBar_View_For_Glow_Animation = 2131361877;
    public static final int action_add_new_entry = 2131361880;
    /**
     * All the action_ names sort after every actionBar name: 'B' (0x42) is below '_' (0x5F), and
     * the '_' of action_ is compared against that 'B'. This is why action_bar (2131361886) is
     * higher than actionBar_View_For_Glow_Animation (2131361877).
     */
    public static final int action_bar = 2131361886;
    public static final int action_bar_activity_content = 2131361887;
    public static final int action_bar_container = 2131361888;
    public static final int action_bar_root = 2131361890;
    public static final int action_bar_spinner = 2131361891;
    public static final int action_bar_subtitle = 2131361892;
    public static final int action_bar_title = 2131361893;
    public static final int action_container = 2131361897;
    public static final int action_context_bar = 2131361898;
    public static final int action_delete_entry = 2131361903;
    public static final int action_divider = 2131361905;
    public static final int action_fragment_container = 2131361911;
    public static final int action_icon_layout = 2131361914;
    public static final int action_image = 2131361915;
    public static final int action_list_dialog_header = 2131361917;
    public static final int action_menu_divider = 2131361921;
    public static final int action_menu_presenter = 2131361922;
    public static final int action_mode_bar = 2131361923;
    public static final int action_mode_bar_stub = 2131361924;
    public static final int action_mode_close_button = 2131361925;
    public static final int action_more_popup_window = 2131361926;
    public static final int action_more_titleView = 2131361928;
    public static final int action_offline_reclisting = 2131361929;
    public static final int action_overflow_formlisting = 2131361931;
    public static final int action_reveal_item = 2131361935;
    public static final int action_submit = 2131361946;
    public static final int action_text = 2131361947;
    public static final int actionbar_menu_image = 2131361949;
    public static final int actionbar_notifcation_textview = 2131361950;
    public static final int actions = 2131361951;
    /**
     * activityToolBar (2131361953) and activity_toolBar (2131361970, in the second block) differ
     * only by an underscore and letter case. They are separate constants with different values, so
     * choosing the wrong one still compiles.
     */
    public static final int activityToolBar = 2131361953;
    public static final int activity_chooser_view_content = 2131361969;
    /**
     * add is 2131361972. The second block's addNewEntryTextView and addNewEntryTextViewBelowForm
     * take the next two values, 2131361973 and 2131361974.
     */
    public static final int add = 2131361972;
    public static final int addressLayout = 2131361983;
    public static final int adjust_height = 2131361985;
    public static final int adjust_width = 2131361987;
    public static final int alertDailogForImageOptions = 2131361992;
    public static final int alertDialogChoiceListview = 2131361993;
    public static final int alertTitle = 2131361997;
    public static final int aligned = 2131362000;
    public static final int all = 2131362001;
    public static final int always = 2131362014;
    public static final int am_label = 2131362015;
    public static final int ampm_Layout = 2131362016;
    public static final int ampm_label = 2131362017;
    public static final int ampm_label_spinner = 2131362018;
    public static final int anchored = 2131362029;
    /**
     * The second block's androidFormLayoutContainer, androidFormLayoutRightLeft and
     * androidFormLayoutTopBottom take 2131362031 to 2131362033, just below this constant's
     * 2131362034, because 'F' sorts before 'M'.
     */
    public static final int androidMandatoryAlertViewContainer = 2131362034;
    public static final int animateToEnd = 2131362035;
    public static final int animateToStart = 2131362036;
    /**
     * No field in either block uses the 68 values from 2131362037 to 2131362104. arc follows
     * animateToStart (2131362036) at 2131362105, and the second block's arrowshape takes
     * 2131362106.
     */
    public static final int arc = 2131362105;
    public static final int asConfigured = 2131362107;
    public static final int async = 2131362108;
    public static final int auth_status_textview = 2131362112;
    public static final int authname_edittext = 2131362113;
    public static final int authorization_details_container = 2131362114;
    public static final int authorization_option_layout = 2131362115;
    public static final int authorize_info_textview = 2131362116;
    public static final int auto = 2131362120;
    public static final int autoComplete = 2131362121;
    public static final int autoCompleteToEnd = 2131362123;
    public static final int autoCompleteToStart = 2131362124;
    public static final int autoCompleteselectArrowLay = 2131362125;
    /**
     * The second block's backCancelActionIcon, backCancelActionLayout, backCancelActionTextView
     * and backIconLay fill 2131362126 to 2131362129. Together with the autoComplete values above,
     * 2131362123 to 2131362129 form a run split across both blocks.
     */
    public static final int barrier = 2131362134;
    public static final int baseline = 2131362136;
    public static final int blackview = 2131362141;
    public static final int blocking = 2131362142;
    /**
     * blueview (2131362151) is not next to blue (2131362143, in the second block). Names that
     * start with "blue" and sort between them would take the values in between; in this class none
     * do.
     */
    public static final int blueview = 2131362151;
    public static final int bottom = 2131362158;
    public static final int bottom_bar = 2131362161;
    public static final int bottom_sheet_layout = 2131362165;
    public static final int bounce = 2131362172;
    public static final int browser_actions_header_text = 2131362173;
    public static final int browser_actions_menu_item_icon = 2131362174;
    public static final int browser_actions_menu_item_text = 2131362175;
    public static final int browser_actions_menu_items = 2131362176;
    public static final int browser_actions_menu_view = 2131362177;
    public static final int btnSubscribeProfessional = 2131362194;
    public static final int bulk_entries_listview = 2131362205;
    public static final int bulk_entry_submit = 2131362206;
    public static final int bulk_submission_toolbar = 2131362208;
    public static final int bulk_submit_tabLayout = 2131362210;
    public static final int bulksubmit_tabLayout_container = 2131362211;
    public static final int bulksubmit_tab_bottomline = 2131362212;
    public static final int bulksubmit_tab_topline = 2131362213;
    public static final int buttonLayout = 2131362218;
    public static final int buttonLayoutContainer = 2131362219;
    public static final int buttonPanel = 2131362221;
    public static final int button_ChangeCamera = 2131362225;
    public static final int button_bg = 2131362226;
    public static final int button_capture = 2131362228;
    public static final int button_gallery = 2131362229;
    public static final int button_switch = 2131362231;
    public static final int buttonsLayout = 2131362232;
    public static final int cameraCaptureSwitchContainer = 2131362243;
    public static final int cancel_action = 2131362251;
    public static final int cancel_btn = 2131362252;
    public static final int cancel_button = 2131362253;
    public static final int cardScanResultLayout = 2131362263;
    public static final int center = 2131362266;
    public static final int centerlay = 2131362270;
    public static final int chain = 2131362271;
    /**
     * checkBox (2131362276) and checkbox (2131362282) differ only in the case of one letter. Java
     * names are case-sensitive, so these are two unrelated values, as are checkBoxContainer and
     * checkBox_container.
     */
    public static final int checkBox = 2131362276;
    public static final int checkBox_container = 2131362281;
    public static final int checkbox = 2131362282;
    public static final int checked = 2131362291;
    public static final int chip = 2131362292;
    /**
     * chip1 to chip3 directly follow chip (2131362292), at 2131362293 to 2131362295. Adding the
     * digit to chip's value works here only because no suffix has two digits; the
     * accessibility_custom_action_ run shows how that breaks.
     */
    public static final int chip1 = 2131362293;
    public static final int chip2 = 2131362294;
    public static final int chip3 = 2131362295;
    public static final int chip_group = 2131362296;
    public static final int choiceFieldLayout = 2131362302;
    public static final int choiceValueContainer = 2131362308;
    public static final int choicelinearlayout = 2131362314;
    public static final int chronometer = 2131362325;
    public static final int circle_center = 2131362327;
    public static final int clear_text = 2131362332;
    public static final int clickRemove = 2131362334;
    public static final int clockwise = 2131362337;
    public static final int closeCardScanResultLayout = 2131362339;
    public static final int close_button = 2131362341;
    public static final int close_icon = 2131362343;
    public static final int collapsed = 2131362347;
    public static final int colorview = 2131362353;
    public static final int column = 2131362354;
    public static final int column_reverse = 2131362357;
    public static final int comtainerForImageViewer = 2131362385;
    public static final int conditionSelectLayoutContainer = 2131362391;
    public static final int confirm_button = 2131362394;
    public static final int connection_auth_options_viewstub = 2131362396;
    public static final int connection_components_viewstub = 2131362397;
    public static final int connection_formfragment_container = 2131362398;
    public static final int connection_list_container = 2131362399;
    public static final int connections_service_info_components = 2131362400;
    public static final int connections_service_info_permissions = 2131362401;
    /**
     * container is 2131362403. The second block's containerSigLayout (2131362433) and
     * containerSubformEntries (2131362435) fall between containerRemovePhoto (2131362431) and
     * content (2131362461).
     */
    public static final int container = 2131362403;
    public static final int containerForGalleryAndCamera = 2131362410;
    public static final int containerForeditTextFieldValue = 2131362419;
    public static final int containerRemovePhoto = 2131362431;
    public static final int content = 2131362461;
    public static final int contentPanel = 2131362463;
    public static final int contiguous = 2131362468;
    public static final int coordinator = 2131362469;
    public static final int cos = 2131362470;
    public static final int counterclockwise = 2131362473;
    public static final int crmvaluetextview = 2131362488;
    public static final int custom = 2131362495;
    public static final int customPanel = 2131362497;
    public static final int customToolBar_Background = 2131362498;
    public static final int customToolBar_Layout_Selection = 2131362499;
    public static final int customToolbarParent = 2131362500;
    public static final int customToolbarTitleLayout = 2131362501;
    public static final int customToolbarTitleParentLayout = 2131362502;
    public static final int customToolbar_FrameLayout = 2131362503;
    public static final int custom_Search_Layout_Back_ImageView = 2131362504;
    public static final int custom_Search_Layout_Close_ImageView = 2131362505;
    public static final int custom_Search_Layout_EditText_ParentLayout = 2131362506;
    public static final int custom_Search_Layout_Parent = 2131362507;
    public static final int custom_Search_Layout_Search_EditText = 2131362508;
    public static final int custom_recycler_view_adapter_header_id = 2131362513;
    public static final int custom_shadow_drawable_background_for_shadow = 2131362516;
    public static final int custom_shadow_drawable_shaodow = 2131362517;
    public static final int customdialog_progressbar = 2131362521;
    public static final int cut = 2131362538;
    public static final int dark = 2131362546;
    public static final int dateLayout = 2131362567;
    public static final int datePicker = 2131362568;
    public static final int dateSwitcher = 2131362572;
    public static final int date_picker_actions = 2131362575;
    public static final int date_picker_month_and_day = 2131362576;
    public static final int date_picker_year = 2131362577;
    public static final int datetime_picker = 2131362584;
    public static final int decelerate = 2131362605;
    public static final int decelerateAndComplete = 2131362606;
    public static final int decor_content_parent = 2131362607;
    public static final int decorated_disabled = 2131362608;
    public static final int decreasingTimer = 2131362609;
    public static final int decreasingvalue = 2131362610;
    public static final int default_activity_button = 2131362613;
    public static final int defaults = 2131362614;
    public static final int deleteButtonLayout = 2131362617;
    public static final int deleteButtonLayoutRight = 2131362618;
    public static final int deltaRelative = 2131362623;
    /**
     * The nine demo_user_switch_list_item_ constants take the unbroken run 2131362624 to
     * 2131362632, in text order of their suffixes.
     */
    public static final int demo_user_switch_list_item_dot_view = 2131362624;
    public static final int demo_user_switch_list_item_myself_textview = 2131362625;
    public static final int demo_user_switch_list_item_name_textview = 2131362626;
    public static final int demo_user_switch_list_item_parent_layout = 2131362627;
    public static final int demo_user_switch_list_item_profile_details_layout = 2131362628;
    public static final int demo_user_switch_list_item_profile_textview = 2131362629;
    public static final int demo_user_switch_list_item_radioBtn = 2131362630;
    public static final int demo_user_switch_list_item_role_textview = 2131362631;
    public static final int demo_user_switch_list_item_selected_user_divider = 2131362632;
    public static final int deselecttextview = 2131362646;
    public static final int design_menu_item_action_area = 2131362648;
    public static final int design_menu_item_action_area_stub = 2131362649;
    public static final int design_menu_item_text = 2131362650;
    public static final int design_navigation_view = 2131362651;
    public static final int dialog_button = 2131362655;
    public static final int dialogrecicon = 2131362657;
    public static final int dialogreclay = 2131362658;
    public static final int dialogrectext = 2131362659;
    public static final int dialogstopicon = 2131362660;
    public static final int dialogstoplay = 2131362661;
    public static final int dialogstoptext = 2131362662;
    public static final int disjoint = 2131362671;
    public static final int dismiss = 2131362672;
    public static final int divider = 2131362675;
    public static final int divider_view = 2131362684;
    public static final int doneIconForDissmissProgressBar = 2131362691;
    public static final int done_btn = 2131362692;
    public static final int dragDown = 2131362718;
    public static final int dragEnd = 2131362719;
    public static final int dragLeft = 2131362720;
    public static final int dragRight = 2131362721;
    public static final int dragSortImageView = 2131362722;
    public static final int dragStart = 2131362723;
    public static final int dragUp = 2131362724;
    public static final int dropdown = 2131362752;
    public static final int dropdownIconTextView = 2131362754;
    public static final int dropdown_iconview = 2131362756;
    public static final int dropdown_menu = 2131362757;
    public static final int dummyEditText = 2131362762;
    public static final int dummyViewForMatchParent = 2131362763;
    public static final int dummyview_for_popup_location = 2131362768;
    public static final int easeIn = 2131362771;
    public static final int easeInOut = 2131362772;
    public static final int easeOut = 2131362773;
    public static final int editTextContainer = 2131362786;
    public static final int edit_query = 2131362805;
    public static final int elastic = 2131362812;
    /**
     * emptyview (2131362840) is a different constant from the second block's emptyView
     * (2131362838). The upper-case 'V' sorts first, so emptyView has the lower value.
     */
    public static final int emptyview = 2131362840;
    public static final int enable_disable_cardView = 2131362842;
    public static final int enable_switch = 2131362846;
    public static final int end = 2131362847;
    public static final int endToStart = 2131362848;
    public static final int end_padder = 2131362849;
    public static final int env_configure_demo_user_switch_layout_close_view = 2131362852;
    public static final int env_configure_demo_user_switch_layout_recyclerview = 2131362853;
    public static final int environment_configure_layout_env_info = 2131362856;
    public static final int environment_configure_layout_user_fetch_loader = 2131362858;
    public static final int environment_configure_layout_user_info = 2131362859;
    public static final int error_textview = 2131362870;
    public static final int et_address_title = 2131362875;
    public static final int exception_msgs = 2131362881;
    public static final int expandAndCollapsImageView = 2131362883;
    public static final int expand_activities_button = 2131362884;
    public static final int expanded = 2131362885;
    public static final int expanded_menu = 2131362886;
    public static final int fade = 2131362891;
    public static final int failed_entries_layout = 2131362892;
    public static final int failed_entries_notifier = 2131362893;
    public static final int failed_entries_textview = 2131362894;
    public static final int feedbackMessageLayout = 2131362903;
    public static final int fieldDispNameFrmBuild = 2131362909;
    public static final int fieldDisplayNameContainer = 2131362912;
    public static final int fieldDisplayNameLayout = 2131362913;
    public static final int fieldname_container = 2131362948;
    public static final int fieldname_label_textview = 2131362949;
    public static final int filePreviewPager = 2131362953;
    public static final int file_download_menuitem = 2131362959;
    public static final int file_info_menuitem = 2131362961;
    public static final int file_list_menuitem = 2131362963;
    public static final int file_name_text_view = 2131362966;
    public static final int file_share_menuitem = 2131362967;
    public static final int file_type_text_view = 2131362970;
    public static final int fill = 2131362974;
    public static final int filled = 2131362977;
    public static final int filterlistview = 2131362981;
    public static final int fixed = 2131362987;
    public static final int flex_end = 2131362992;
    public static final int flex_start = 2131362993;
    public static final int flingRemove = 2131362994;
    public static final int flip = 2131362995;
    public static final int floating = 2131362996;
    public static final int floatingActionBtnDone = 2131362998;
    public static final int floatingActionBtnDonelay = 2131362999;
    public static final int floating_btn = 2131363006;
    public static final int flowLayout = 2131363007;
    public static final int focus_thief = 2131363008;
    public static final int fontScaleHelper = 2131363009;
    public static final int forever = 2131363034;
    public static final int form_layout_parent = 2131363044;
    public static final int fragmentForMultiSelectListItems = 2131363050;
    public static final int fragment_container_view_tag = 2131363057;
    public static final int frame = 2131363061;
    public static final int frameLayoutCurrentLocation = 2131363062;
    /**
     * The weekday names are spread by spelling, not by day: friday 2131363064, monday 2131363689,
     * saturday 2131364193, sunday 2131364579, thursday 2131364732, tuesday 2131364820, wednesday
     * 2131364896. Their values therefore cannot be compared to order days.
     */
    public static final int friday = 2131363064;
    public static final int ghost_view = 2131363087;
    public static final int ghost_view_holder = 2131363088;
    public static final int glide_custom_view_target_tag = 2131363089;
    public static final int gone = 2131363091;
    public static final int greenview = 2131363095;
    public static final int group_divider = 2131363113;
    public static final int guideline = 2131363127;
    public static final int header = 2131363132;
    public static final int headerLayout = 2131363133;
    public static final int header_title = 2131363155;
    public static final int headermenu_container = 2131363159;
    public static final int hidden = 2131363163;
    public static final int home = 2131363174;
    public static final int honorRequest = 2131363177;
    public static final int horizontal = 2131363178;
    public static final int hours = 2131363182;
    public static final int hybrid = 2131363185;
    public static final int icon = 2131363186;
    public static final int iconContainer = 2131363187;
    public static final int icon_for_error_screen = 2131363189;
    public static final int icon_group = 2131363190;
    public static final int icon_only = 2131363191;
    public static final int ignore = 2131363195;
    public static final int ignoreRequest = 2131363196;
    public static final int image = 2131363197;
    public static final int imageContainer = 2131363198;
    public static final int imageView1 = 2131363203;
    /**
     * imageview (2131363226) and imageView1 (2131363203) are unrelated values despite their
     * similar names. The second block adds imageViewActivityParent (2131363204) and
     * imageViewReloadForNetwork (2131363215) between them.
     */
    public static final int imageview = 2131363226;
    public static final int increasingTimer = 2131363245;
    public static final int increasingvalue = 2131363246;
    public static final int individual_view_title_layout = 2131363255;
    public static final int individual_view_title_textview = 2131363256;
    public static final int info = 2131363257;
    public static final int info_card = 2131363260;
    public static final int info_icon = 2131363261;
    public static final int inlineview_first_action_icon = 2131363266;
    public static final int inlineview_headermenu_anchorview = 2131363267;
    public static final int inlineview_loading_msg = 2131363268;
    public static final int inlineview_moreicon = 2131363269;
    public static final int innerRelLayoutActionLoader = 2131363280;
    public static final int integ_search_icon = 2131363289;
    public static final int invisible = 2131363291;
    public static final int inward = 2131363293;
    public static final int ios_Layout_ToolBar_Bottom_Line = 2131363294;
    public static final int ios_Layout_ToolBar_Bottom_Line_bg = 2131363295;
    public static final int italic = 2131363298;
    public static final int item_for_divider = 2131363306;
    public static final int item_touch_helper_previous_elevation = 2131363310;
    public static final int jumpToEnd = 2131363311;
    public static final int jumpToStart = 2131363312;
    public static final int keyboard_space = 2131363329;
    public static final int label = 2131363330;
    public static final int label_header = 2131363331;
    public static final int labeled = 2131363332;
    public static final int latLngLinLayout = 2131363335;
    public static final int latLngTextView = 2131363336;
    public static final int layout = 2131363341;
    public static final int layout1 = 2131363342;
    public static final int layoutForButton = 2131363353;
    public static final int layoutForFormFragment = 2131363361;
    public static final int layoutForFragment = 2131363362;
    public static final int layoutForListViewLookUpMultiSelect = 2131363365;
    public static final int layoutForMultiSelectListView = 2131363368;
    public static final int layoutForNotes = 2131363369;
    public static final int layoutForSignature = 2131363373;
    public static final int layoutForSubform = 2131363375;
    public static final int layoutScroll = 2131363384;
    public static final int layoutWithToolTip = 2131363385;
    public static final int left = 2131363403;
    public static final int leftToRight = 2131363404;
    public static final int length = 2131363411;
    public static final int length_long = 2131363412;
    public static final int length_short = 2131363413;
    public static final int light = 2131363414;
    public static final int linLayoutAddressField = 2131363415;
    public static final int linLayoutNameField = 2131363426;
    public static final int linLayoutNameField1 = 2131363427;
    public static final int linLayoutNameField2 = 2131363428;
    public static final int linLayoutPhoneNumber = 2131363429;
    public static final int linLayoutmapAddrTitle = 2131363434;
    public static final int line1 = 2131363435;
    public static final int line3 = 2131363436;
    public static final int linear = 2131363437;
    public static final int linearLayout1 = 2131363438;
    public static final int linearlayoutForSubForm = 2131363458;
    public static final int lines = 2131363465;
    public static final int link_new_account_container = 2131363472;
    public static final int linlayoutFieldValueFormBuildSignature = 2131363474;
    public static final int linlayouturl = 2131363477;
    public static final int listMode = 2131363481;
    public static final int listViewContainer = 2131363485;
    public static final int list_choice_item_adapter_checkbox = 2131363494;
    public static final int list_item = 2131363503;
    public static final int list_item_entry_title = 2131363510;
    public static final int list_item_imageview = 2131363516;
    public static final int list_view_deletemultiselectedchoices = 2131363530;
    public static final int list_view_fieldsSelection_editable = 2131363532;
    /**
     * listview (2131363535) and listviewMultiSelect (2131363536) are consecutive. The second
     * block's listViewDeleteSubformEntry (2131363486) and listViewLookUpSpinner (2131363490) sort
     * earlier, because 'V' is below 'v'.
     */
    public static final int listview = 2131363535;
    public static final int listviewMultiSelect = 2131363536;
    public static final int listview_container = 2131363539;
    public static final int listviewdivider = 2131363545;
    public static final int loader = 2131363546;
    public static final int loading_bar = 2131363551;
    public static final int loadmore_layout = 2131363552;
    public static final int loadmore_layout_shadow_view = 2131363553;
    public static final int loadmore_text_view = 2131363554;
    public static final int logo_imageview = 2131363567;
    public static final int main_layout = 2131363587;
    public static final int mapAddrTitle = 2131363604;
    public static final int mapAddrTitle1 = 2131363605;
    public static final int mapAddrTitle2 = 2131363606;
    public static final int mapAddrTitle3 = 2131363607;
    public static final int mapCurrentLocButton = 2131363609;
    public static final int mapDoneButton = 2131363610;
    public static final int mapLayout = 2131363613;
    public static final int markerView = 2131363634;
    public static final int marker_progress = 2131363635;
    public static final int masked = 2131363637;
    public static final int match_parent = 2131363638;
    /**
     * The nineteen material_ constants take the unbroken run 2131363639 to 2131363657, in text
     * order of their suffixes.
     */
    public static final int material_clock_display = 2131363639;
    public static final int material_clock_face = 2131363640;
    public static final int material_clock_hand = 2131363641;
    public static final int material_clock_period_am_button = 2131363642;
    public static final int material_clock_period_pm_button = 2131363643;
    public static final int material_clock_period_toggle = 2131363644;
    public static final int material_hour_text_input = 2131363645;
    public static final int material_hour_tv = 2131363646;
    public static final int material_label = 2131363647;
    public static final int material_minute_text_input = 2131363648;
    public static final int material_minute_tv = 2131363649;
    public static final int material_textinput_timepicker = 2131363650;
    public static final int material_timepicker_cancel_button = 2131363651;
    public static final int material_timepicker_container = 2131363652;
    public static final int material_timepicker_edit_text = 2131363653;
    public static final int material_timepicker_mode_button = 2131363654;
    public static final int material_timepicker_ok_button = 2131363655;
    public static final int material_timepicker_view = 2131363656;
    public static final int material_value_index = 2131363657;
    /**
     * Between material_value_index (2131363657) and mcv_pager (2131363661), 2131363658 and
     * 2131363659 are unused. 2131363660 is maxcount_error_textview in the second block.
     */
    public static final int mcv_pager = 2131363661;
    public static final int media_actions = 2131363667;
    public static final int message = 2131363682;
    public static final int middle = 2131363686;
    public static final int mini = 2131363687;
    public static final int minutes = 2131363688;
    public static final int monday = 2131363689;
    public static final int month = 2131363690;
    public static final int month_grid = 2131363692;
    public static final int month_navigation_bar = 2131363695;
    public static final int month_navigation_fragment_toggle = 2131363696;
    public static final int month_navigation_next = 2131363697;
    public static final int month_navigation_previous = 2131363698;
    public static final int month_title = 2131363699;
    public static final int motion_base = 2131363705;
    public static final int msg_container = 2131363706;
    /**
     * The twenty-three mtrl_ constants take the unbroken run 2131363707 to 2131363729.
     * multiSelOptionsEmpty continues directly at 2131363730.
     */
    public static final int mtrl_anchor_parent = 2131363707;
    public static final int mtrl_calendar_day_selector_frame = 2131363708;
    public static final int mtrl_calendar_days_of_week = 2131363709;
    public static final int mtrl_calendar_frame = 2131363710;
    public static final int mtrl_calendar_main_pane = 2131363711;
    public static final int mtrl_calendar_months = 2131363712;
    public static final int mtrl_calendar_selection_frame = 2131363713;
    public static final int mtrl_calendar_text_input_frame = 2131363714;
    public static final int mtrl_calendar_year_selector_frame = 2131363715;
    public static final int mtrl_card_checked_layer_id = 2131363716;
    public static final int mtrl_child_content_container = 2131363717;
    public static final int mtrl_internal_children_alpha_tag = 2131363718;
    public static final int mtrl_motion_snapshot_view = 2131363719;
    public static final int mtrl_picker_fullscreen = 2131363720;
    public static final int mtrl_picker_header = 2131363721;
    public static final int mtrl_picker_header_selection_text = 2131363722;
    public static final int mtrl_picker_header_title_and_selection = 2131363723;
    public static final int mtrl_picker_header_toggle = 2131363724;
    public static final int mtrl_picker_text_input_date = 2131363725;
    public static final int mtrl_picker_text_input_range_end = 2131363726;
    public static final int mtrl_picker_text_input_range_start = 2131363727;
    public static final int mtrl_picker_title_text = 2131363728;
    public static final int mtrl_view_tag_bottom_padding = 2131363729;
    public static final int multiSelOptionsEmpty = 2131363730;
    public static final int multiply = 2131363735;
    public static final int multiselect_parent_layout = 2131363737;
    public static final int multiselected_parent_layout = 2131363738;
    public static final int name_textview = 2131363740;
    public static final int navigationIcon = 2131363742;
    public static final int navigationLayout = 2131363743;
    public static final int navigation_bar_item_icon_view = 2131363744;
    public static final int navigation_bar_item_labels_group = 2131363745;
    public static final int navigation_bar_item_large_label_view = 2131363746;
    public static final int navigation_bar_item_small_label_view = 2131363747;
    public static final int navigation_header_container = 2131363748;
    public static final int networkerrormessageLicenseError = 2131363754;
    public static final int never = 2131363756;
    public static final int nfc_img = 2131363759;
    public static final int noOptionsAvailableText = 2131363765;
    public static final int noOptionsAvailableTextForMultiSelect = 2131363766;
    public static final int none = 2131363785;
    public static final int normal = 2131363788;
    public static final int notification_background = 2131363794;
    public static final int notification_main_column = 2131363797;
    public static final int notification_main_column_container = 2131363798;
    public static final int nowrap = 2131363802;
    /**
     * off is 2131363805 and on is 2131363852. The 46 values in between are not assigned to any
     * field here, so the two values are unrelated and not a pair that differs by one.
     */
    public static final int off = 2131363805;
    public static final int on = 2131363852;
    public static final int onDown = 2131363855;
    public static final int onLongPress = 2131363856;
    public static final int onMove = 2131363857;
    public static final int operator_container = 2131363860;
    public static final int operator_label_textview = 2131363861;
    public static final int other_months = 2131363870;
    public static final int out_of_range = 2131363872;
    public static final int outerLinearLayout = 2131363873;
    public static final int outline = 2131363874;
    public static final int outward = 2131363876;
    public static final int packed = 2131363880;
    public static final int parallax = 2131363899;
    public static final int parent = 2131363900;
    public static final int parentContainer = 2131363901;
    public static final int parentLayout = 2131363903;
    public static final int parentLinearLayout = 2131363904;
    public static final int parentPanel = 2131363905;
    public static final int parentRelative = 2131363906;
    /**
     * parentLayout (2131363903), parent_layout (2131363910), and the second block's parentlay
     * (2131363916) and parentlayout (2131363917) are four separate constants. Only case and
     * underscores tell them apart.
     */
    public static final int parent_layout = 2131363910;
    public static final int parent_matrix = 2131363913;
    public static final int password_toggle = 2131363930;
    public static final int path = 2131363935;
    public static final int pathRelative = 2131363936;
    public static final int pb1 = 2131363944;
    public static final int pbProgress = 2131363945;
    public static final int pb_loading_indicator = 2131363946;
    public static final int pending_entries_layout = 2131363948;
    public static final int pending_entries_notifier = 2131363949;
    public static final int pending_entries_textview = 2131363950;
    public static final int percent = 2131363951;
    public static final int phonelinearlayout = 2131363953;
    public static final int pin = 2131363954;
    public static final int plabackLayoutContainer = 2131363986;
    public static final int playBackSeekBar = 2131363990;
    public static final int playOrPauseButtonLayout = 2131363994;
    public static final int playOrPauseImageView = 2131363995;
    public static final int pm_label = 2131363997;
    public static final int position = 2131364011;
    public static final int postLayout = 2131364014;
    public static final int preview_parent_layout = 2131364023;
    public static final int profilePicLayoutInToolbar = 2131364040;
    public static final int progressBarImageViewSignature = 2131364051;
    public static final int progress_circular = 2131364057;
    public static final int progress_horizontal = 2131364058;
    public static final int progressbar = 2131364059;
    public static final int proximaNovaTextView = 2131364061;
    public static final int radio = 2131364066;
    public static final int radio_button = 2131364068;
    public static final int recentSearchIconLay = 2131364071;
    public static final int recordsCountTextView = 2131364096;
    public static final int recordsCountTextViewContainer = 2131364097;
    public static final int rectangles = 2131364104;
    public static final int redview = 2131364110;
    public static final int relLayoutRemovePhoto = 2131364124;
    public static final int relativelayout1 = 2131364134;
    public static final int removeButtonLayout = 2131364145;
    public static final int removeImage = 2131364146;
    public static final int resultTextView = 2131364164;
    public static final int reuse_button = 2131364169;
    public static final int reverseSawtooth = 2131364170;
    public static final int right = 2131364171;
    public static final int rightToLeft = 2131364175;
    public static final int right_icon = 2131364177;
    public static final int right_side = 2131364179;
    public static final int root_parent_layout = 2131364180;
    public static final int rounded = 2131364186;
    public static final int row = 2131364187;
    public static final int row_index_key = 2131364188;
    public static final int row_reverse = 2131364189;
    public static final int sampleview = 2131364191;
    public static final int satellite = 2131364192;
    public static final int saturday = 2131364193;
    public static final int save_non_transition_alpha = 2131364199;
    public static final int save_overlay_view = 2131364200;
    public static final int sawtooth = 2131364204;
    public static final int scale = 2131364205;
    public static final int scannedResult = 2131364213;
    public static final int screen = 2131364216;
    public static final int scrollIndicatorDown = 2131364218;
    public static final int scrollIndicatorUp = 2131364219;
    /**
     * scrollView (2131364220) and the second block's scrollview (2131364230) are separate values.
     * scrollable and scrollchild_container sit between them, at 2131364228 and 2131364229.
     */
    public static final int scrollView = 2131364220;
    public static final int scrollable = 2131364228;
    public static final int scrollchild_container = 2131364229;
    public static final int searchDivider = 2131364240;
    public static final int searchIconLay = 2131364246;
    public static final int searchReportListingLayout = 2131364250;
    public static final int searchResultLayout = 2131364251;
    public static final int search_alert_txt = 2131364258;
    public static final int search_badge = 2131364259;
    public static final int search_bar = 2131364260;
    public static final int search_button = 2131364261;
    public static final int search_close_btn = 2131364264;
    public static final int search_condition_layout_container = 2131364267;
    public static final int search_edit_frame = 2131364273;
    public static final int search_go_btn = 2131364275;
    public static final int search_icon = 2131364276;
    public static final int search_mag_icon = 2131364279;
    public static final int search_parent_layout = 2131364281;
    public static final int search_plate = 2131364282;
    public static final int search_src_text = 2131364285;
    public static final int search_value_child_container = 2131364286;
    public static final int search_voice_btn = 2131364289;
    public static final int searchvalue_label_textview = 2131364294;
    public static final int secondary_search_value_textview = 2131364305;
    public static final int seconds = 2131364307;
    public static final int section_add = 2131364312;
    public static final int seek = 2131364323;
    public static final int seeklay = 2131364324;
    public static final int select_dialog_listview = 2131364328;
    public static final int selected = 2131364329;
    public static final int selection_type = 2131364341;
    public static final int separator = 2131364350;
    public static final int separator1 = 2131364351;
    public static final int service_info_item_title = 2131364354;
    public static final int service_info_item_value = 2131364355;
    public static final int service_info_layout = 2131364356;
    public static final int service_info_viewswitcher = 2131364357;
    public static final int service_logo_imageview = 2131364358;
    public static final int service_name_textview = 2131364359;
    public static final int servicename_header_layout = 2131364360;
    public static final int shortcut = 2131364397;
    public static final int signature_parent_layout = 2131364420;
    public static final int signingout = 2131364427;
    public static final int sin = 2131364431;
    public static final int slide = 2131364437;
    public static final int snackbar_action = 2131364450;
    public static final int snackbar_text = 2131364451;
    public static final int space_around = 2131364465;
    public static final int space_between = 2131364466;
    public static final int space_evenly = 2131364467;
    public static final int spacer = 2131364468;
    public static final int spline = 2131364503;
    public static final int split_action_bar = 2131364504;
    public static final int spread = 2131364505;
    public static final int spread_inside = 2131364506;
    public static final int square = 2131364507;
    public static final int src_atop = 2131364508;
    public static final int src_in = 2131364509;
    public static final int src_over = 2131364510;
    public static final int ssl_security_consent_icon = 2131364511;
    public static final int ssl_security_consent_layout_confirm_checkbox = 2131364512;
    public static final int ssl_security_consent_layout_continue_action_btn = 2131364513;
    public static final int ssl_security_consent_layout_learn_more_message = 2131364514;
    public static final int ssl_security_consent_layout_message = 2131364515;
    public static final int ssl_security_consent_layout_message_2 = 2131364516;
    public static final int ssl_security_consent_layout_secondary_action_btn = 2131364517;
    public static final int ssl_security_consent_layout_title = 2131364518;
    public static final int standard = 2131364519;
    public static final int start = 2131364520;
    public static final int startHorizontal = 2131364521;
    public static final int startToEnd = 2131364522;
    public static final int startVertical = 2131364523;
    public static final int staticLayout = 2131364525;
    public static final int staticPostLayout = 2131364526;
    public static final int status_bar_latest_event_content = 2131364528;
    public static final int stop = 2131364529;
    public static final int stretch = 2131364531;
    public static final int subFormAddImageView = 2131364532;
    public static final int subFormFieldsAndRecordsLayout = 2131364533;
    public static final int subFormRecordsDivider = 2131364538;
    public static final int subfields_condition_list_container = 2131364539;
    public static final int subformAddButtonLayout = 2131364540;
    public static final int subformCollapsAndExpandButtonLayout = 2131364541;
    public static final int subformDeleteButtonLayout = 2131364542;
    public static final int subformDeleteButtonLayoutRight = 2131364543;
    public static final int subformRecordCountDivider = 2131364548;
    public static final int subformRecordLayout = 2131364549;
    public static final int subformdone = 2131364551;
    public static final int submenuarrow = 2131364552;
    public static final int submit_area = 2131364553;
    public static final int suggestion1 = 2131364558;
    public static final int summary_image_container = 2131364577;
    public static final int sunday = 2131364579;
    public static final int swipingLayoutDrawable = 2131364586;
    public static final int tabMode = 2131364598;
    public static final int tab_divider = 2131364599;
    public static final int table_divider = 2131364601;
    public static final int tablelayout = 2131364607;
    /**
     * The fourteen tag_ constants take the unbroken run 2131364620 to 2131364633. tag_textview is
     * part of this run because it sorts among the other tag_ names.
     */
    public static final int tag_accessibility_actions = 2131364620;
    public static final int tag_accessibility_clickable_spans = 2131364621;
    public static final int tag_accessibility_heading = 2131364622;
    public static final int tag_accessibility_pane_title = 2131364623;
    public static final int tag_on_apply_window_listener = 2131364624;
    public static final int tag_on_receive_content_listener = 2131364625;
    public static final int tag_on_receive_content_mime_types = 2131364626;
    public static final int tag_screen_reader_focusable = 2131364627;
    public static final int tag_state_description = 2131364628;
    public static final int tag_textview = 2131364629;
    public static final int tag_transition_group = 2131364630;
    public static final int tag_unhandled_key_event_manager = 2131364631;
    public static final int tag_unhandled_key_listeners = 2131364632;
    public static final int tag_window_insets_animation_callback = 2131364633;
    public static final int tapToSignContainerSignature = 2131364635;
    public static final int terrain = 2131364636;
    public static final int test_checkbox_android_button_tint = 2131364637;
    public static final int test_checkbox_app_button_tint = 2131364638;
    public static final int test_radiobutton_android_button_tint = 2131364639;
    public static final int test_radiobutton_app_button_tint = 2131364640;
    public static final int text = 2131364641;
    public static final int text1 = 2131364642;
    public static final int text2 = 2131364643;
    public static final int textSpacerNoButtons = 2131364645;
    public static final int textSpacerNoTitle = 2131364646;
    public static final int textViewRemoveImage = 2131364679;
    public static final int textViewSearchCancel = 2131364681;
    public static final int text_input_end_icon = 2131364697;
    public static final int text_input_error_icon = 2131364698;
    public static final int text_input_start_icon = 2131364699;
    public static final int textinput_counter = 2131364700;
    public static final int textinput_error = 2131364701;
    public static final int textinput_helper_text = 2131364702;
    public static final int textinput_placeholder = 2131364703;
    public static final int textinput_prefix_text = 2131364704;
    public static final int textinput_suffix_text = 2131364705;
    public static final int texture = 2131364710;
    public static final int textview = 2131364711;
    public static final int thumbnail_icon = 2131364730;
    public static final int thumbnail_image = 2131364731;
    public static final int thursday = 2131364732;
    public static final int time = 2131364741;
    public static final int timePicker = 2131364742;
    public static final int timeYearseperator = 2131364746;
    public static final int time_header_values = 2131364747;
    public static final int time_picker = 2131364748;
    public static final int timerImageView = 2131364749;
    public static final int title = 2131364751;
    public static final int titleDividerNoCustom = 2131364754;
    public static final int title_container = 2131364760;
    public static final int title_template = 2131364767;
    public static final int toolBarStartScreen = 2131364778;
    public static final int toolBar_activity = 2131364779;
    public static final int toolTipMessageDate = 2131364781;
    public static final int tool_bar_custom_layout = 2131364785;
    public static final int toolbarProfilePicThumbnail = 2131364787;
    public static final int toolbar_layout = 2131364789;
    /**
     * top (2131364801) is far from TOP_END and TOP_START, which sit near the bottom of the range,
     * because lower-case names sort after all upper-case ones.
     */
    public static final int top = 2131364801;
    public static final int topPanel = 2131364803;
    public static final int touch_outside = 2131364805;
    public static final int transition_current_scene = 2131364808;
    public static final int transition_layout_save = 2131364810;
    public static final int transition_position = 2131364812;
    public static final int transition_scene_layoutid_cache = 2131364813;
    public static final int transition_transform = 2131364814;
    public static final int trialMesOver = 2131364818;
    public static final int triangle = 2131364819;
    public static final int tuesday = 2131364820;
    public static final int txtViewSignature = 2131364842;
    public static final int unchecked = 2131364845;
    public static final int uniform = 2131364847;
    public static final int unlabeled = 2131364848;
    public static final int unsupportfieldsmessage = 2131364849;
    public static final int up = 2131364850;
    public static final int value_dateTime = 2131364861;
    public static final int vertical = 2131364863;
    public static final int viewSpaceForDismissBar = 2131364876;
    public static final int view_offset_helper = 2131364878;
    public static final int viewvertical = 2131364886;
    public static final int visible = 2131364887;
    public static final int visible_removing_fragment_view_tag = 2131364888;
    public static final int webview = 2131364891;
    public static final int webview_Title_TextView = 2131364892;
    public static final int webview_container = 2131364893;
    public static final int webview_frame = 2131364894;
    public static final int wednesday = 2131364896;
    public static final int week = 2131364897;
    public static final int wide = 2131364900;
    public static final int withinBounds = 2131364906;
    public static final int wrap = 2131364911;
    public static final int wrap_content = 2131364912;
    public static final int wrap_reverse = 2131364913;
    public static final int wvWebView = 2131364914;
    public static final int yearPicker = 2131364915;
    public static final int year_element_container = 2131364916;
    public static final int year_textView = 2131364917;
    public static final int yellowview = 2131364919;
    /**
     * The twenty-five zc_file_preview_ constants take the unbroken run 2131364920 to 2131364944.
     * The four zc_preview_menu_ constants continue from 2131364945 to 2131364948.
     */
    public static final int zc_file_preview_audio_view = 2131364920;
    public static final int zc_file_preview_container_layout = 2131364921;
    public static final int zc_file_preview_download_button = 2131364922;
    public static final int zc_file_preview_error_message_text_view = 2131364923;
    public static final int zc_file_preview_image_view = 2131364924;
    public static final int zc_file_preview_info_file_name_text_view = 2131364925;
    public static final int zc_file_preview_info_file_size_label_text_view = 2131364926;
    public static final int zc_file_preview_info_file_size_text_view = 2131364927;
    public static final int zc_file_preview_info_file_type_text_view = 2131364928;
    public static final int zc_file_preview_info_image_dimension_label_text_view = 2131364929;
    public static final int zc_file_preview_info_image_dimension_text_view = 2131364930;
    public static final int zc_file_preview_info_parent_layout = 2131364931;
    public static final int zc_file_preview_list_parent_layout = 2131364932;
    public static final int zc_file_preview_list_recyclerview = 2131364933;
    public static final int zc_file_preview_media_controller_decrease_time_text_view = 2131364934;
    public static final int zc_file_preview_media_controller_increase_time_text_view = 2131364935;
    public static final int zc_file_preview_media_controller_layout = 2131364936;
    public static final int zc_file_preview_media_controller_play_pause_btn = 2131364937;
    public static final int zc_file_preview_media_controller_seek_bar = 2131364938;
    public static final int zc_file_preview_media_view = 2131364939;
    public static final int zc_file_preview_not_supported_layout = 2131364940;
    public static final int zc_file_preview_root_layout = 2131364941;
    public static final int zc_file_preview_text_file_view = 2131364942;
    public static final int zc_media_preview_layout = 2131364943;
    public static final int zc_media_preview_progress_bar = 2131364944;
    public static final int zc_preview_menu_download = 2131364945;
    public static final int zc_preview_menu_info = 2131364946;
    public static final int zc_preview_menu_list = 2131364947;
    public static final int zc_preview_menu_share = 2131364948;
    /**
     * zero_corner_chip, at 2131364950, is the largest value in the class. 2131364949 is not used
     * by any field here.
     */
    public static final int zero_corner_chip = 2131364950;
    /**
     * The second block starts again from upper-case names, with values below those at the end of
     * the first block. Java gives a constant the value written on its line whatever its position
     * in the class, so moving these fields would change nothing. Within this block the values
     * still rise along with the names.
     */
    public static final int ToolTipMessage = 2131361815;
    public static final int ToolTipMessageBottom = 2131361816;
    public static final int ToolTipMessageInAlert = 2131361817;
    public static final int ToolTipMessageTop = 2131361818;
    public static final int ToolTipTextView = 2131361819;
    public static final int ToolTipTextViewLookUp = 2131361820;
    public static final int ToolTipTextViewSubForm = 2131361821;
    public static final int ToolTipView = 2131361822;
    /**
     * TooltipArrow_Down (2131361823) and TooltipArrow_Up (2131361824) are separate from
     * Down_Popup_TooltipArrow (2131361797) and Top_Popup_TooltipArrow (2131361825) in the first
     * block. Of these, only TooltipArrow_Up and Top_Popup_TooltipArrow are adjacent in value.
     */
    public static final int TooltipArrow_Down = 2131361823;
    public static final int TooltipArrow_Up = 2131361824;
    public static final int actionBarTitle = 2131361871;
    public static final int action_add_record = 2131361882;
    public static final int action_delete_choices = 2131361902;
    public static final int activity_toolBar = 2131361970;
    public static final int addNewEntryTextView = 2131361973;
    public static final int addNewEntryTextViewBelowForm = 2131361974;
    public static final int addressLoader = 2131361984;
    public static final int albumIconLayout = 2131361991;
    public static final int alertDialogListview = 2131361995;
    public static final int allowOtherChoiceEdittext = 2131362007;
    public static final int allowOtherChoiceEdittextContainer = 2131362008;
    public static final int androidFormLayoutContainer = 2131362031;
    public static final int androidFormLayoutRightLeft = 2131362032;
    public static final int androidFormLayoutTopBottom = 2131362033;
    public static final int arrowshape = 2131362106;
    public static final int authParamsFieldsContainer = 2131362111;
    public static final int backCancelActionIcon = 2131362126;
    public static final int backCancelActionLayout = 2131362127;
    public static final int backCancelActionTextView = 2131362128;
    public static final int backIconLay = 2131362129;
    public static final int bgview = 2131362139;
    /**
     * black (2131362140) sits directly between the first block's blackview (2131362141) and the
     * bgview above it (2131362139). A name sorts before any longer name it prefixes, so black is
     * below blackview.
     */
    public static final int black = 2131362140;
    public static final int blue = 2131362143;
    public static final int borderView = 2131362157;
    public static final int bottom_sheet_list_view = 2131362166;
    public static final int btnReportThisIssue = 2131362187;
    public static final int btnSearchReportList = 2131362193;
    public static final int bulk_submit_entries_container = 2131362209;
    public static final int buttonBGItem = 2131362216;
    public static final int buttonSubmit = 2131362223;
    public static final int buttonTextView = 2131362224;
    public static final int cameraShutter = 2131362244;
    public static final int cameraSwitchIconLayout = 2131362245;
    public static final int camera_preview = 2131362246;
    public static final int cancelSearchLayout = 2131362250;
    public static final int cancel_icon = 2131362256;
    public static final int cancel_other_icon = 2131362257;
    public static final int cancel_text_view = 2131362261;
    public static final int checkBoxContainer = 2131362278;
    public static final int choiceCheckBox = 2131362299;
    public static final int choice_item = 2131362310;
    public static final int choice_list_item = 2131362311;
    public static final int circle_for_color_in_property_bar_item = 2131362328;
    public static final int circle_for_color_item = 2131362329;
    public static final int circleshape = 2131362330;
    public static final int clearSignature = 2131362331;
    public static final int colorinpropertiesbar = 2131362350;
    public static final int colorinpropertiesbarchild = 2131362351;
    public static final int colorpopup = 2131362352;
    public static final int complayoutparent = 2131362375;
    public static final int contacts_icon_layout = 2131362402;
    public static final int containerSigLayout = 2131362433;
    public static final int containerSubformEntries = 2131362435;
    public static final int content_layout = 2131362465;
    public static final int currentLocationLayout = 2131362492;
    public static final int current_location_icon = 2131362493;
    public static final int custom_shadow_drawable_view_background = 2131362518;
    public static final int customdialog_progressbarview = 2131362522;
    public static final int dateValuesList = 2131362574;
    public static final int datefield_N_value_textview = 2131362583;
    public static final int delete = 2131362616;
    public static final int deleteIconContainer = 2131362619;
    public static final int delete_icon_container = 2131362622;
    public static final int design_bottom_sheet = 2131362647;
    public static final int disabledViewForAudio = 2131362669;
    public static final int dividerView = 2131362677;
    public static final int divider_for_other_choice = 2131362682;
    public static final int doneActionLayout = 2131362689;
    public static final int doneActionTextView = 2131362690;
    public static final int drawer_layout_formActivity = 2131362747;
    public static final int drawingView = 2131362750;
    public static final int dropdownIconLayout = 2131362753;
    public static final int dummyview = 2131362765;
    public static final int dummyview1 = 2131362766;
    public static final int durationTextview = 2131362769;
    public static final int durationTimerTextView = 2131362770;
    public static final int edittextSearch = 2131362806;
    public static final int emptyChoicesInfo_And_ProgressBarLayout = 2131362837;
    public static final int emptyView = 2131362838;
    public static final int environment_configure_layout = 2131362854;
    public static final int errorTextView = 2131362863;
    public static final int extraInfoLayout = 2131362889;
    public static final int fieldDispalyName = 2131362910;
    public static final int fieldExecutionLoader = 2131362914;
    public static final int fieldLayout = 2131362915;
    public static final int fieldLayoutContainer = 2131362916;
    public static final int fieldName_textview = 2131362917;
    public static final int fieldValueAutoCompleteTextView = 2131362918;
    public static final int fieldValueBeforeSelect = 2131362919;
    public static final int fieldValueContainerLayout = 2131362921;
    public static final int fieldValueEditText = 2131362922;
    public static final int fieldValueEditTextAddressLine1 = 2131362923;
    public static final int fieldValueEditTextAddressLine2 = 2131362924;
    public static final int fieldValueEditTextCity = 2131362925;
    public static final int fieldValueEditTextCountry = 2131362926;
    public static final int fieldValueEditTextDialCode = 2131362927;
    public static final int fieldValueEditTextFirstName = 2131362928;
    public static final int fieldValueEditTextLastName = 2131362929;
    /**
     * fieldValueEditTextLastName is 2131362929 and fieldValueEditTextPhoneNumber is 2131362931.
     * 2131362930 is not used by any field in this class.
     */
    public static final int fieldValueEditTextPhoneNumber = 2131362931;
    public static final int fieldValueEditTextPostalCode = 2131362932;
    public static final int fieldValueEditTextPrefix = 2131362933;
    public static final int fieldValueEditTextState = 2131362934;
    public static final int fieldValueEditTextSuffix = 2131362935;
    public static final int fieldValueLatLng = 2131362937;
    public static final int fieldVaue = 2131362939;
    public static final int field_divider = 2131362941;
    public static final int field_parent = 2131362945;
    public static final int fieldname_textview = 2131362950;
    public static final int filePreviewLayout = 2131362952;
    public static final int filePreviewTextView = 2131362954;
    public static final int flashIconImageView = 2131362988;
    public static final int flashIconLayout = 2131362989;
    public static final int flat_theme_banner_bottomline = 2131362990;
    public static final int floatingActionBtnCurrentLocation = 2131362997;
    public static final int footer_layout = 2131363018;
    public static final int footerlayout = 2131363032;
    public static final int formContainerRightLeft = 2131363035;
    public static final int formLayout = 2131363036;
    public static final int form_activity_linearlayout = 2131363037;
    public static final int form_card_scan = 2131363038;
    public static final int form_custom_info_display_layout = 2131363039;
    public static final int form_custom_info_display_layout_action_button = 2131363040;
    public static final int form_custom_info_display_layout_info_textview = 2131363041;
    public static final int form_in_html_view_header_textView = 2131363042;
    public static final int form_in_html_view_loading_message_textview = 2131363043;
    public static final int fragment_place = 2131363058;
    public static final int framelayout = 2131363063;
    public static final int galleryIconLayout = 2131363066;
    /**
     * green (2131363094) and the first block's greenview (2131363095) are consecutive, for the
     * same prefix reason as black and blackview.
     */
    public static final int green = 2131363094;
    public static final int high = 2131363165;
    public static final int highsizelay = 2131363166;
    public static final int hightext = 2131363167;
    public static final int imageDisabledView = 2131363199;
    public static final int imageLinkLayout = 2131363201;
    public static final int imageViewActivityParent = 2131363204;
    public static final int imageViewReloadForNetwork = 2131363215;
    public static final int image_place_holder = 2131363220;
    public static final int image_selection_icon = 2131363221;
    public static final int img = 2131363228;
    public static final int img1 = 2131363229;
    public static final int imgContainerSignature = 2131363232;
    public static final int imgViewForFileIconAfterFileUploaded = 2131363236;
    public static final int imgViewer = 2131363238;
    public static final int inlineChoiceListView = 2131363262;
    public static final int inlineChoiceToolTipViewLayout = 2131363263;
    public static final int innerContainerImgSignature = 2131363278;
    public static final int integ_search_layout = 2131363290;
    public static final int itemTextView = 2131363303;
    public static final int item_for_selected_choices_count_bg = 2131363307;
    public static final int keyboardView = 2131363325;
    public static final int latLngLayout = 2131363334;
    public static final int latLngValueInfo = 2131363337;
    public static final int latitudeTextView = 2131363338;
    public static final int layForclearSignature = 2131363340;
    public static final int layoutBeforeSignature = 2131363343;
    public static final int layoutForBtnSubmit = 2131363352;
    public static final int layoutForListViewLookUpSingleSelect = 2131363366;
    public static final int layout_for_map = 2131363386;
    public static final int linLayoutAddressLine1 = 2131363416;
    public static final int linLayoutAddressLine2 = 2131363417;
    public static final int linLayoutCityDistrict = 2131363422;
    public static final int linLayoutCountry = 2131363423;
    public static final int linLayoutFirstName = 2131363424;
    public static final int linLayoutLastName = 2131363425;
    public static final int linLayoutPostalCode = 2131363430;
    public static final int linLayoutPrefix = 2131363431;
    public static final int linLayoutStateProvince = 2131363432;
    public static final int linLayoutSuffix = 2131363433;
    public static final int linearlayoutForAddressField = 2131363442;
    public static final int linearlayoutForAudioField = 2131363443;
    public static final int linearlayoutForBtnSubmit = 2131363444;
    public static final int linearlayoutForChoiceField = 2131363445;
    public static final int linearlayoutForDecisionField = 2131363448;
    public static final int linearlayoutForMediaField = 2131363451;
    public static final int linearlayoutForNameField = 2131363452;
    public static final int linearlayoutForNotes = 2131363453;
    public static final int linearlayoutForPhoneField = 2131363454;
    public static final int linearlayoutForSection = 2131363455;
    public static final int linearlayoutForSignature = 2131363456;
    public static final int linearlayoutForSingleLine = 2131363457;
    public static final int linearlayout_scrollview = 2131363461;
    public static final int linearrowpopup = 2131363463;
    public static final int linearrowshape = 2131363464;
    public static final int lineshape = 2131363466;
    public static final int linkNameEdittext = 2131363469;
    public static final int linkNameEdittextContainer = 2131363470;
    public static final int linkValueEditText = 2131363471;
    public static final int listViewDeleteSubformEntry = 2131363486;
    public static final int listViewLookUpSpinner = 2131363490;
    public static final int list_view_subformrecordlist = 2131363533;
    public static final int loaderForAudio = 2131363547;
    public static final int locationLayout = 2131363555;
    public static final int location_icon = 2131363558;
    public static final int location_icon_layout = 2131363559;
    public static final int longitudeTextView = 2131363569;
    public static final int lookUpAddLayoutFooter = 2131363570;
    public static final int lookUpAddNewEntryButton = 2131363571;
    public static final int lookup_add_icon = 2131363572;
    public static final int lookup_add_newentry_textview = 2131363573;
    public static final int low = 2131363575;
    public static final int lowsizelay = 2131363576;
    public static final int lowtext = 2131363577;
    public static final int mainLayout = 2131363584;
    /**
     * mandatoryAlertTextView and the thirteen mandatoryAlertView constants take the unbroken run
     * 2131363589 to 2131363602. androidMandatoryAlertViewContainer (2131362034) is far away
     * because its name starts with "android".
     */
    public static final int mandatoryAlertTextView = 2131363589;
    public static final int mandatoryAlertView = 2131363590;
    public static final int mandatoryAlertViewAddressField = 2131363591;
    public static final int mandatoryAlertViewAddressLine1 = 2131363592;
    public static final int mandatoryAlertViewAddressLine2 = 2131363593;
    public static final int mandatoryAlertViewCity = 2131363594;
    public static final int mandatoryAlertViewCountry = 2131363595;
    public static final int mandatoryAlertViewFirstName = 2131363596;
    public static final int mandatoryAlertViewLastName = 2131363597;
    public static final int mandatoryAlertViewNameField = 2131363598;
    public static final int mandatoryAlertViewPostalCode = 2131363599;
    public static final int mandatoryAlertViewPrefix = 2131363600;
    public static final int mandatoryAlertViewState = 2131363601;
    public static final int mandatoryAlertViewSuffix = 2131363602;
    public static final int mapView = 2131363614;
    public static final int maxcount_error_textview = 2131363660;
    public static final int mediaFieldValueEditText = 2131363666;
    public static final int medium = 2131363668;
    public static final int mediumsizelay = 2131363669;
    public static final int mediumtext = 2131363670;
    public static final int multisearch_listview = 2131363736;
    public static final int networkerrorlayout = 2131363751;
    public static final int networkerrormessage = 2131363753;
    public static final int nfc_message = 2131363760;
    public static final int nfc_phone_img = 2131363761;
    public static final int nfcanimlayout = 2131363762;
    public static final int no_bulk_submit_entries = 2131363770;
    public static final int no_bulksubmit_entries = 2131363771;
    public static final int no_choice_available_layout = 2131363773;
    public static final int no_choice_available_text = 2131363774;
    public static final int no_fields_available = 2131363778;
    public static final int norecordsTextView = 2131363786;
    public static final int norecordslayout = 2131363787;
    public static final int numericFieldInfoLayout = 2131363803;
    public static final int numericFieldInfoTextView = 2131363804;
    public static final int operator_value_textview = 2131363862;
    public static final int otherChoiceValueEditText = 2131363866;
    public static final int otherChoiceValueLayout = 2131363867;
    public static final int other_choice_layout = 2131363868;
    public static final int other_choice_value_edit_text = 2131363869;
    public static final int other_radio_button = 2131363871;
    public static final int parentlay = 2131363916;
    public static final int parentlayout = 2131363917;
    public static final int parentlayout_signtaure = 2131363918;
    public static final int pauseBtnLayout = 2131363937;
    public static final int pauseOrRecordTextview = 2131363938;
    public static final int payment_close_button = 2131363939;
    public static final int payment_parent_linear_layout = 2131363940;
    public static final int payment_title_textView = 2131363941;
    public static final int payment_toolbar_layout = 2131363942;
    public static final int payment_webview = 2131363943;
    public static final int playBackLayout = 2131363988;
    public static final int playBackLayoutContainer = 2131363989;
    public static final int playIconImageView = 2131363991;
    public static final int preViewImageView = 2131364015;
    public static final int preViewImageViewContainer = 2131364016;
    public static final int preViewTextViewContainer = 2131364017;
    public static final int previewImageLayout = 2131364019;
    public static final int previewImageView = 2131364020;
    public static final int previewImageview = 2131364021;
    public static final int previewLayoutAfterSelect = 2131364022;
    public static final int progressBarImageViewAfterImageUpload = 2131364050;
    public static final int progressBarSignature = 2131364054;
    public static final int radioButton = 2131364067;
    public static final int recText = 2131364070;
    public static final int recordBtnLayout = 2131364079;
    public static final int recordLayoutContainer = 2131364080;
    public static final int recordValuesTextView = 2131364082;
    public static final int recordingStateLayout = 2131364089;
    public static final int recordsValueLayout = 2131364101;
    public static final int rectcirclepopup = 2131364105;
    public static final int rectcircleshape = 2131364106;
    public static final int rectshape = 2131364107;
    /**
     * red (2131364109) and the first block's redview (2131364110) are consecutive. rectshape, just
     * above, takes 2131364107, and 2131364108 is unused.
     */
    public static final int red = 2131364109;
    public static final int relLayoutActionLoader = 2131364114;
    public static final int relativelayout_progressbar = 2131364136;
    public static final int relativelayoutformessagedisplay = 2131364139;
    public static final int remlayout = 2131364144;
    public static final int removeLink = 2131364147;
    public static final int removeLink_imageView = 2131364149;
    public static final int rightLeftLayoutBackgroundMatcher = 2131364173;
    public static final int rightLeftLayoutBottomView = 2131364174;
    public static final int round_crnr_popupbg_border_item = 2131364182;
    public static final int round_crnr_popupbg_item = 2131364183;
    public static final int scanInputButton = 2131364210;
    public static final int scanInputButton_ImageView = 2131364211;
    public static final int scanned_text = 2131364214;
    public static final int scannerViewContainer = 2131364215;
    /**
     * scrollview (2131364230) is the lower-case twin of the first block's scrollView (2131364220);
     * the two values differ by ten.
     */
    public static final int scrollview = 2131364230;
    public static final int searchLinLayout = 2131364247;
    public static final int searchResultTextView = 2131364252;
    public static final int searchResultValue = 2131364253;
    public static final int search_condition_activity_toolbar = 2131364265;
    public static final int search_condition_delete_icon = 2131364266;
    public static final int search_condition_textview = 2131364268;
    public static final int search_count_badge = 2131364269;
    public static final int search_count_textview = 2131364270;
    public static final int search_edit_Text = 2131364272;
    public static final int search_layout = 2131364278;
    public static final int search_value_container = 2131364287;
    public static final int search_value_textview = 2131364288;
    public static final int searchvalue_edittext = 2131364292;
    public static final int secondaryTitle = 2131364297;
    public static final int secondaryTitleLayout = 2131364303;
    public static final int secondary_search_value_container = 2131364304;
    public static final int selectedColumn = 2131364330;
    public static final int selected_choices_count_layout = 2131364334;
    public static final int selected_choices_count_text_view = 2131364335;
    public static final int selfTimerView = 2131364343;
    public static final int seperatorView = 2131364352;
    public static final int shapeimageicon = 2131364395;
    public static final int signatureAfterSelectLayout = 2131364417;
    public static final int signatureContainerLayout = 2131364418;
    public static final int signatureImageView = 2131364419;
    public static final int singleSelOptionsEmpty = 2131364432;
    public static final int size = 2131364434;
    public static final int sizepopup = 2131364435;
    public static final int softKeyboardLinLayout = 2131364456;
    public static final int statusView = 2131364527;
    public static final int stopButtonLayout = 2131364530;
    public static final int subFormFieldsAndRecordsLayoutContainer = 2131364534;
    public static final int subFormFieldsLayoutContainer = 2131364535;
    public static final int subFormFieldsLinearLayout = 2131364536;
    public static final int subFormLayout = 2131364537;
    public static final int subformEntryContainer = 2131364545;
    public static final int subformImage = 2131364546;
    public static final int subformImageIcon = 2131364547;
    public static final int suggestions_list = 2131364561;
    public static final int suggestions_parent_layout = 2131364563;
    public static final int suggestions_view = 2131364566;
    public static final int switchButton = 2131364587;
    public static final int textViewCamera = 2131364659;
    public static final int textViewGallery = 2131364673;
    public static final int textViewLoadingProgressBar = 2131364675;
    public static final int textshape = 2131364706;
    public static final int textsizeicon = 2131364707;
    public static final int textsizelayout = 2131364708;
    public static final int textsizenum = 2131364709;
    public static final int textviewCountryCode = 2131364712;
    public static final int textviewCountryName = 2131364713;
    public static final int textviewNoEntries = 2131364714;
    public static final int textviewtodisplaymessage = 2131364724;
    public static final int tickIconImageView = 2131364733;
    public static final int tickIconTextViewForBelowAPI21 = 2131364734;
    public static final int tickImg = 2131364737;
    public static final int timerTextView = 2131364750;
    public static final int titleEditText = 2131364755;
    public static final int titleEditTextContainer = 2131364756;
    public static final int titleTextView = 2131364758;
    public static final int title_layout = 2131364763;
    public static final int title_textview = 2131364769;
    /**
     * toolBar (2131364774) and toolbar (2131364786) are separate constants. The first block's
     * toolBar_activity (2131364779) and toolbarProfilePicThumbnail (2131364787) interleave with
     * them.
     */
    public static final int toolBar = 2131364774;
    public static final int toolBarAudioRecord = 2131364776;
    public static final int toolBar_map = 2131364780;
    public static final int toolTipMessageScan = 2131364782;
    public static final int toolTipViewLayout = 2131364783;
    public static final int toolTip_Text_message = 2131364784;
    public static final int toolbar = 2131364786;
    public static final int toolbar_back_imageview = 2131364788;
    public static final int topDividerSectionField = 2131364802;
    public static final int updateLocationView = 2131364851;
    /**
     * veryhigh, high (2131363165), medium (2131363668) and low (2131363575) are spread by
     * spelling. So low is numerically below medium, and the values carry no ranking.
     */
    public static final int veryhigh = 2131364864;
    public static final int veryhighsizelay = 2131364865;
    public static final int veryhightext = 2131364866;
    public static final int view1 = 2131364870;
    public static final int view2 = 2131364871;
    public static final int view3 = 2131364872;
    public static final int webViewForNoteField = 2131364889;
    public static final int webViewForRichTextField = 2131364890;
    /**
     * yellow is the last field declared but not the largest value: at 2131364918 it sits directly
     * below the first block's yellowview (2131364919), and zero_corner_chip remains the maximum.
     */
    public static final int yellow = 2131364918;
}
