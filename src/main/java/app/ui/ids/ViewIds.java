/*
 * Holds a fixed table of named int identifiers, one public static final field per name, with no
 * methods and no state that changes. Other code reads a field to get a number it can compare,
 * store or pass along. Each field is a compile-time constant, so its number is copied into every
 * referencing class when that class is compiled, and an edited value here reaches callers only
 * after they are recompiled too. The values start at 2131230720 and rise by one per field down to
 * 2131231148, so no two names share a number, and an int comparison or switch over them can always
 * tell them apart.
 */
package app.ui.ids;

/**
 * Declared final so it cannot be subclassed. With no constructor written, Java still supplies a
 * public no-argument one, so an instance could be created, but it would carry nothing because
 * every member is static; fields are read as ViewIds.NAME or through a static import.
 */
public final class ViewIds {
    /**
     * The six upper-case names come first because in Java's character order every upper-case
     * letter sorts before every lower-case one. ALT holds the base value 2131230720, and each
     * later field equals this base plus its distance in fields from ALT; SHIFT, four fields on, is
     * 2131230724.
     */
    public static final int ALT = 2131230720;
    public static final int CTRL = 2131230721;
    public static final int FUNCTION = 2131230722;
    public static final int META = 2131230723;
    public static final int SHIFT = 2131230724;
    public static final int SYM = 2131230725;
    /**
     * Sits directly before the numbered custom-action series and takes 2131230726, one past SYM's
     * 2131230725, so the numbering runs straight on from the upper-case group with no gap.
     */
    public static final int accessibility_action_clickable_span = 2131230726;
    /**
     * The 32 numbered names, suffixes 0 through 31, are listed in string order rather than numeric
     * order, so _10 through _19 come between _1 and _2. The suffix is therefore not an offset from
     * _0: _0 is 2131230727 and _1 is 2131230728, but _2 is 2131230739, twelve past _0, and _31 is
     * 2131230752. The field for a given index cannot be reached by adding that index to the value
     * of _0.
     */
    public static final int accessibility_custom_action_0 = 2131230727;
    public static final int accessibility_custom_action_1 = 2131230728;
    public static final int accessibility_custom_action_10 = 2131230729;
    public static final int accessibility_custom_action_11 = 2131230730;
    public static final int accessibility_custom_action_12 = 2131230731;
    public static final int accessibility_custom_action_13 = 2131230732;
    public static final int accessibility_custom_action_14 = 2131230733;
    public static final int accessibility_custom_action_15 = 2131230734;
    public static final int accessibility_custom_action_16 = 2131230735;
    public static final int accessibility_custom_action_17 = 2131230736;
    public static final int accessibility_custom_action_18 = 2131230737;
    public static final int accessibility_custom_action_19 = 2131230738;
    /**
     * Follows _19 rather than _1 because string order compares the characters '2' and '1' before
     * it considers length; its value 2131230739 is one past the 2131230738 held by _19.
     */
    public static final int accessibility_custom_action_2 = 2131230739;
    public static final int accessibility_custom_action_20 = 2131230740;
    public static final int accessibility_custom_action_21 = 2131230741;
    public static final int accessibility_custom_action_22 = 2131230742;
    public static final int accessibility_custom_action_23 = 2131230743;
    public static final int accessibility_custom_action_24 = 2131230744;
    public static final int accessibility_custom_action_25 = 2131230745;
    public static final int accessibility_custom_action_26 = 2131230746;
    public static final int accessibility_custom_action_27 = 2131230747;
    public static final int accessibility_custom_action_28 = 2131230748;
    public static final int accessibility_custom_action_29 = 2131230749;
    public static final int accessibility_custom_action_3 = 2131230750;
    public static final int accessibility_custom_action_30 = 2131230751;
    public static final int accessibility_custom_action_31 = 2131230752;
    public static final int accessibility_custom_action_4 = 2131230753;
    public static final int accessibility_custom_action_5 = 2131230754;
    public static final int accessibility_custom_action_6 = 2131230755;
    public static final int accessibility_custom_action_7 = 2131230756;
    public static final int accessibility_custom_action_8 = 2131230757;
    public static final int accessibility_custom_action_9 = 2131230758;
    /**
     * The account-prefixed fields form one contiguous block of fifteen values, 2131230759 through
     * 2131230773. accountEditBasicPassword is ALT plus 39, matching its place 39 fields after ALT.
     */
    public static final int accountEditBasicPassword = 2131230759;
    public static final int accountEditBasicSwitch = 2131230760;
    public static final int accountEditBasicUser = 2131230761;
    public static final int accountEditDeleteButton = 2131230762;
    public static final int accountEditLoginID = 2131230763;
    public static final int accountEditPassword = 2131230764;
    public static final int accountEditSaveButton = 2131230765;
    public static final int accountEditServer = 2131230766;
    public static final int accountEditTitle = 2131230767;
    public static final int accountFooterDemoButton = 2131230768;
    public static final int accountFooterHelpButton = 2131230769;
    public static final int accountListAddButton = 2131230770;
    public static final int accountListChangeButton = 2131230771;
    public static final int accountListDetailContainer = 2131230772;
    public static final int accountToolBar = 2131230773;
    /**
     * The action_ fields run from 2131230774 to 2131230790, seventeen names in all. Those that
     * share the action_bar stem sit side by side because a shorter name sorts directly before any
     * longer name that extends it.
     */
    public static final int action_bar = 2131230774;
    public static final int action_bar_activity_content = 2131230775;
    public static final int action_bar_container = 2131230776;
    public static final int action_bar_root = 2131230777;
    public static final int action_bar_spinner = 2131230778;
    public static final int action_bar_subtitle = 2131230779;
    public static final int action_bar_title = 2131230780;
    public static final int action_container = 2131230781;
    public static final int action_context_bar = 2131230782;
    public static final int action_divider = 2131230783;
    public static final int action_image = 2131230784;
    public static final int action_menu_divider = 2131230785;
    public static final int action_menu_presenter = 2131230786;
    public static final int action_mode_bar = 2131230787;
    public static final int action_mode_bar_stub = 2131230788;
    public static final int action_mode_close_button = 2131230789;
    public static final int action_text = 2131230790;
    /**
     * Follows action_text, not the other action_ names, because '_' (code 95) sorts below 's'
     * (code 115). Its value is 2131230791.
     */
    public static final int actions = 2131230791;
    public static final int activity_chooser_view_content = 2131230792;
    /**
     * Plain-word names such as add, all, always and auto share the single numbering run with the
     * prefixed names. add is 2131230793, so a value depends only on a name's position in this list
     * and not on any group it seems to belong to.
     */
    public static final int add = 2131230793;
    public static final int adjust_height = 2131230794;
    public static final int adjust_width = 2131230795;
    public static final int alertTitle = 2131230796;
    public static final int all = 2131230797;
    public static final int always = 2131230798;
    public static final int async = 2131230799;
    public static final int auto = 2131230800;
    public static final int barrier = 2131230801;
    public static final int beginning = 2131230802;
    public static final int blocking = 2131230803;
    public static final int bottom = 2131230804;
    public static final int browser_actions_header_text = 2131230805;
    public static final int browser_actions_menu_item_icon = 2131230806;
    public static final int browser_actions_menu_item_text = 2131230807;
    public static final int browser_actions_menu_items = 2131230808;
    public static final int browser_actions_menu_view = 2131230809;
    public static final int buttonPanel = 2131230810;
    public static final int center = 2131230811;
    public static final int center_horizontal = 2131230812;
    public static final int center_vertical = 2131230813;
    public static final int chains = 2131230814;
    public static final int checkbox = 2131230815;
    public static final int checked = 2131230816;
    public static final int chronometer = 2131230817;
    public static final int clip_horizontal = 2131230818;
    public static final int clip_vertical = 2131230819;
    public static final int collapseActionView = 2131230820;
    /**
     * The two common-prefixed names take the adjacent values 2131230821 and 2131230822, and they
     * share the run with the surrounding plain words such as collapseActionView and container.
     */
    public static final int commonAdView = 2131230821;
    public static final int commonToolbar = 2131230822;
    public static final int container = 2131230823;
    public static final int content = 2131230824;
    public static final int contentPanel = 2131230825;
    public static final int coordinator = 2131230826;
    public static final int custom = 2131230827;
    public static final int customPanel = 2131230828;
    public static final int dark = 2131230829;
    public static final int decor_content_parent = 2131230830;
    public static final int default_activity_button = 2131230831;
    public static final int design_bottom_sheet = 2131230832;
    public static final int design_menu_item_action_area = 2131230833;
    public static final int design_menu_item_action_area_stub = 2131230834;
    public static final int design_menu_item_text = 2131230835;
    public static final int design_navigation_view = 2131230836;
    public static final int dialog_button = 2131230837;
    public static final int dimensions = 2131230838;
    public static final int direct = 2131230839;
    public static final int disableHome = 2131230840;
    public static final int edit_query = 2131230841;
    public static final int end = 2131230842;
    public static final int enterAlways = 2131230843;
    public static final int enterAlwaysCollapsed = 2131230844;
    public static final int exitUntilCollapsed = 2131230845;
    public static final int expand_activities_button = 2131230846;
    public static final int expanded_menu = 2131230847;
    /**
     * The three fileView fields hold 2131230848, 2131230849 and 2131230850. fileViewDeleteButton
     * precedes fileViewDeleteLayout because 'B' sorts below 'L'.
     */
    public static final int fileViewDeleteButton = 2131230848;
    public static final int fileViewDeleteLayout = 2131230849;
    public static final int fileViewWebView = 2131230850;
    public static final int fill = 2131230851;
    public static final int fill_horizontal = 2131230852;
    public static final int fill_vertical = 2131230853;
    public static final int filled = 2131230854;
    public static final int fixed = 2131230855;
    public static final int forever = 2131230856;
    public static final int ghost_view = 2131230857;
    public static final int glide_custom_view_target_tag = 2131230858;
    public static final int gone = 2131230859;
    public static final int group_divider = 2131230860;
    public static final int groups = 2131230861;
    public static final int home = 2131230862;
    public static final int homeAsUp = 2131230863;
    public static final int icon = 2131230864;
    public static final int icon_group = 2131230865;
    public static final int icon_only = 2131230866;
    public static final int ifRoom = 2131230867;
    public static final int image = 2131230868;
    public static final int info = 2131230869;
    public static final int invisible = 2131230870;
    /**
     * The issueCell fields take nine consecutive values, 2131230871 to 2131230879. A range test
     * from issueCellDateIcon to issueCellUpdatedOn would match exactly these nine, but only while
     * no other name is numbered inside that span.
     */
    public static final int issueCellDateIcon = 2131230871;
    public static final int issueCellIcon = 2131230872;
    public static final int issueCellIssueId = 2131230873;
    public static final int issueCellName = 2131230874;
    public static final int issueCellPriority = 2131230875;
    public static final int issueCellStatus = 2131230876;
    public static final int issueCellTitle = 2131230877;
    public static final int issueCellTracker = 2131230878;
    public static final int issueCellUpdatedOn = 2131230879;
    /**
     * The issueDetail fields run from 2131230880 to 2131230923, 44 values. Names sharing a longer
     * stem, such as the Attachment, Item, Journal and Relation ones, sit together only because
     * string order places them side by side.
     */
    public static final int issueDetailAssigned = 2131230880;
    public static final int issueDetailAttachmentDescription = 2131230881;
    public static final int issueDetailAttachmentIcon = 2131230882;
    public static final int issueDetailAttachmentList = 2131230883;
    public static final int issueDetailAttachmentName = 2131230884;
    public static final int issueDetailAttachmentSize = 2131230885;
    public static final int issueDetailAttachmentWrapper = 2131230886;
    public static final int issueDetailAuthor = 2131230887;
    public static final int issueDetailCategory = 2131230888;
    public static final int issueDetailContainer = 2131230889;
    public static final int issueDetailCreateDate = 2131230890;
    public static final int issueDetailDescription = 2131230891;
    public static final int issueDetailDoneRatio = 2131230892;
    public static final int issueDetailDueDate = 2131230893;
    public static final int issueDetailEditButton = 2131230894;
    public static final int issueDetailEstimateHours = 2131230895;
    public static final int issueDetailId = 2131230896;
    public static final int issueDetailItemChevronRight = 2131230897;
    public static final int issueDetailItemContents = 2131230898;
    public static final int issueDetailItemImage = 2131230899;
    public static final int issueDetailItemList = 2131230900;
    public static final int issueDetailItemTitle = 2131230901;
    public static final int issueDetailJournalDate = 2131230902;
    public static final int issueDetailJournalDetail = 2131230903;
    public static final int issueDetailJournalImage = 2131230904;
    public static final int issueDetailJournalList = 2131230905;
    public static final int issueDetailJournalNote = 2131230906;
    public static final int issueDetailJournalUserName = 2131230907;
    public static final int issueDetailJournalWrapper = 2131230908;
    public static final int issueDetailParent = 2131230909;
    public static final int issueDetailPriority = 2131230910;
    public static final int issueDetailProject = 2131230911;
    public static final int issueDetailRelationList = 2131230912;
    public static final int issueDetailRelationWrapper = 2131230913;
    public static final int issueDetailSpentHours = 2131230914;
    public static final int issueDetailStartDate = 2131230915;
    public static final int issueDetailStatus = 2131230916;
    public static final int issueDetailSubject = 2131230917;
    public static final int issueDetailTracker = 2131230918;
    public static final int issueDetailUpdateDate = 2131230919;
    public static final int issueDetailUpdatedIcon = 2131230920;
    public static final int issueDetailUpdatedOn = 2131230921;
    public static final int issueDetailVersion = 2131230922;
    public static final int issueDetailWebButton = 2131230923;
    /**
     * The issueEdit fields take 2131230924 through 2131230948, 25 values. issueEditSubjectTitle
     * follows issueEditSubject because a name that extends another sorts right after it.
     */
    public static final int issueEditAddAttachment = 2131230924;
    public static final int issueEditAssigned = 2131230925;
    public static final int issueEditAttachmentList = 2131230926;
    public static final int issueEditCategory = 2131230927;
    public static final int issueEditComment = 2131230928;
    public static final int issueEditCustomFieldList = 2131230929;
    public static final int issueEditDeleteButton = 2131230930;
    public static final int issueEditDescription = 2131230931;
    public static final int issueEditDoneRatio = 2131230932;
    public static final int issueEditDueDate = 2131230933;
    public static final int issueEditEstimateHours = 2131230934;
    public static final int issueEditId = 2131230935;
    public static final int issueEditItemContents = 2131230936;
    public static final int issueEditItemTitle = 2131230937;
    public static final int issueEditParent = 2131230938;
    public static final int issueEditPriority = 2131230939;
    public static final int issueEditProject = 2131230940;
    public static final int issueEditSaveButton = 2131230941;
    public static final int issueEditSpentHours = 2131230942;
    public static final int issueEditStartDate = 2131230943;
    public static final int issueEditStatus = 2131230944;
    public static final int issueEditSubject = 2131230945;
    public static final int issueEditSubjectTitle = 2131230946;
    public static final int issueEditTracker = 2131230947;
    public static final int issueEditVersion = 2131230948;
    /**
     * The eleven issueFilter fields hold 2131230949 through 2131230959 and lie directly between
     * the issueEdit block and the issueList block, with no other names between them.
     */
    public static final int issueFilterCategories = 2131230949;
    public static final int issueFilterClearButton = 2131230950;
    public static final int issueFilterContents = 2131230951;
    public static final int issueFilterCustomQueryList = 2131230952;
    public static final int issueFilterOrder = 2131230953;
    public static final int issueFilterPriorities = 2131230954;
    public static final int issueFilterSort = 2131230955;
    public static final int issueFilterStatus = 2131230956;
    public static final int issueFilterTrackers = 2131230957;
    public static final int issueFilterUsers = 2131230958;
    public static final int issueFilterVersions = 2131230959;
    /**
     * The five issueList fields take 2131230960 to 2131230964; issueListAddButton comes first
     * because 'A' is the lowest of the letters that follow the shared stem.
     */
    public static final int issueListAddButton = 2131230960;
    public static final int issueListContainer = 2131230961;
    public static final int issueListContents = 2131230962;
    public static final int issueListFilterButton = 2131230963;
    public static final int issueListHeaderView = 2131230964;
    /**
     * The seventeen issueSpentHours fields run from 2131230965 to 2131230981. The Cell, Edit and
     * List sub-groups follow one another in that order because 'C' sorts before 'E' and 'E' before
     * 'L'.
     */
    public static final int issueSpentHoursCellActivityName = 2131230965;
    public static final int issueSpentHoursCellDate = 2131230966;
    public static final int issueSpentHoursCellHours = 2131230967;
    public static final int issueSpentHoursCellHoursIcon = 2131230968;
    public static final int issueSpentHoursCellUserIcon = 2131230969;
    public static final int issueSpentHoursCellUserName = 2131230970;
    public static final int issueSpentHoursEditActivity = 2131230971;
    public static final int issueSpentHoursEditComments = 2131230972;
    public static final int issueSpentHoursEditDeleteButton = 2131230973;
    public static final int issueSpentHoursEditDeleteSection = 2131230974;
    public static final int issueSpentHoursEditHours = 2131230975;
    public static final int issueSpentHoursEditIssueId = 2131230976;
    public static final int issueSpentHoursEditIssueSubject = 2131230977;
    public static final int issueSpentHoursEditSaveButton = 2131230978;
    public static final int issueSpentHoursEditSpentOn = 2131230979;
    public static final int issueSpentHoursListAddButton = 2131230980;
    public static final int issueSpentHoursListListView = 2131230981;
    public static final int italic = 2131230982;
    public static final int item_touch_helper_previous_elevation = 2131230983;
    public static final int labeled = 2131230984;
    public static final int largeLabel = 2131230985;
    public static final int left = 2131230986;
    /**
     * The license-prefixed fields are five consecutive values, 2131230987 through 2131230991.
     * licenseBuyButton precedes licenseBuyUpIcon because 'B' sorts below 'U'.
     */
    public static final int licenseBuyButton = 2131230987;
    public static final int licenseBuyUpIcon = 2131230988;
    public static final int licenseItemName = 2131230989;
    public static final int licenseRestoreButton = 2131230990;
    public static final int licenseStatus = 2131230991;
    public static final int light = 2131230992;
    public static final int line1 = 2131230993;
    public static final int line3 = 2131230994;
    public static final int listMode = 2131230995;
    public static final int list_item = 2131230996;
    public static final int masked = 2131230997;
    public static final int message = 2131230998;
    public static final int middle = 2131230999;
    public static final int mini = 2131231000;
    public static final int mtrl_child_content_container = 2131231001;
    public static final int mtrl_internal_children_alpha_tag = 2131231002;
    /**
     * These five fields write their modifiers as final static instead of static final. Java treats
     * both orders the same, so they are compile-time constants like their neighbours.
     * multiTitleClickableItemChevron, at 2131231003, sorts after mtrl_internal_children_alpha_tag
     * because 'u' follows 't', and the group precedes multiply because upper-case 'T' has a lower
     * code than 'p'.
     */
    public final static int multiTitleClickableItemChevron = 2131231003;
    public final static int multiTitleClickableItemRootLayout = 2131231004;
    public final static int multiTitleClickableItemSeparator = 2131231005;
    public final static int multiTitleClickableItemSubtitle = 2131231006;
    public final static int multiTitleClickableItemTitle = 2131231007;
    public static final int multiply = 2131231008;
    public static final int navigation_header_container = 2131231009;
    public static final int never = 2131231010;
    public static final int none = 2131231011;
    public static final int normal = 2131231012;
    public static final int notification_background = 2131231013;
    public static final int notification_main_column = 2131231014;
    public static final int notification_main_column_container = 2131231015;
    public static final int off = 2131231016;
    public static final int on = 2131231017;
    public static final int outline = 2131231018;
    public static final int packed = 2131231019;
    public static final int parallax = 2131231020;
    public static final int parent = 2131231021;
    public static final int parentPanel = 2131231022;
    public static final int parent_matrix = 2131231023;
    public static final int percent = 2131231024;
    public static final int pin = 2131231025;
    public static final int progressBarHolder = 2131231026;
    public static final int progress_circular = 2131231027;
    public static final int progress_horizontal = 2131231028;
    /**
     * The three project-prefixed fields hold 2131231029, 2131231030 and 2131231031.
     * projectListContainer and projectListSettingsButton come before projectSettingsShowEndSwitch
     * because 'L' sorts below 'S'.
     */
    public static final int projectListContainer = 2131231029;
    public static final int projectListSettingsButton = 2131231030;
    public static final int projectSettingsShowEndSwitch = 2131231031;
    public static final int radio = 2131231032;
    public static final int right = 2131231033;
    public static final int right_icon = 2131231034;
    public static final int right_side = 2131231035;
    public static final int save_image_matrix = 2131231036;
    public static final int save_non_transition_alpha = 2131231037;
    public static final int save_scale_type = 2131231038;
    public static final int screen = 2131231039;
    public static final int scroll = 2131231040;
    public static final int scrollIndicatorDown = 2131231041;
    public static final int scrollIndicatorUp = 2131231042;
    public static final int scrollView = 2131231043;
    public static final int scrollable = 2131231044;
    /**
     * The searchKeyword and searchMenuKeyword fields come before the search_ fields because the
     * upper-case letters 'K' (75) and 'M' (77) sort below '_' (95). searchKeywordContainer is
     * 2131231045.
     */
    public static final int searchKeywordContainer = 2131231045;
    public static final int searchKeywordListHeader = 2131231046;
    public static final int searchKeywordSearchView = 2131231047;
    public static final int searchMenuKeyword = 2131231048;
    public static final int search_badge = 2131231049;
    public static final int search_bar = 2131231050;
    public static final int search_button = 2131231051;
    public static final int search_close_btn = 2131231052;
    public static final int search_edit_frame = 2131231053;
    public static final int search_go_btn = 2131231054;
    public static final int search_mag_icon = 2131231055;
    public static final int search_plate = 2131231056;
    public static final int search_src_text = 2131231057;
    public static final int search_voice_btn = 2131231058;
    public static final int select_dialog_listview = 2131231059;
    public static final int selected = 2131231060;
    /**
     * The ten settings fields occupy 2131231061 through 2131231070 in one unbroken run. Like every
     * field here, each is matched only by its exact int value.
     */
    public static final int settingsAccountList = 2131231061;
    public static final int settingsCompany = 2131231062;
    public static final int settingsContent = 2131231063;
    public static final int settingsCurrentAccount = 2131231064;
    public static final int settingsFacebook = 2131231065;
    public static final int settingsFaq = 2131231066;
    public static final int settingsPurchaseItem = 2131231067;
    public static final int settingsReview = 2131231068;
    public static final int settingsSyncMaster = 2131231069;
    public static final int settingsVersion = 2131231070;
    public static final int shortcut = 2131231071;
    public static final int showCustom = 2131231072;
    public static final int showHome = 2131231073;
    public static final int showTitle = 2131231074;
    public static final int smallLabel = 2131231075;
    public static final int snackbar_action = 2131231076;
    public static final int snackbar_text = 2131231077;
    public static final int snap = 2131231078;
    public static final int snapMargins = 2131231079;
    public static final int spacer = 2131231080;
    public static final int split_action_bar = 2131231081;
    public static final int spread = 2131231082;
    public static final int spread_inside = 2131231083;
    public static final int src_atop = 2131231084;
    public static final int src_in = 2131231085;
    public static final int src_over = 2131231086;
    public static final int standard = 2131231087;
    public static final int start = 2131231088;
    public static final int stretch = 2131231089;
    public static final int submenuarrow = 2131231090;
    public static final int submit_area = 2131231091;
    /**
     * tabFrame, tabItems, tabLayout and tabMode precede tabsIssue because their upper-case fourth
     * letters sort below 's'. The five tabs-prefixed names then follow at 2131231096 through
     * 2131231100.
     */
    public static final int tabFrame = 2131231092;
    public static final int tabItems = 2131231093;
    public static final int tabLayout = 2131231094;
    public static final int tabMode = 2131231095;
    public static final int tabsIssue = 2131231096;
    public static final int tabsMyTask = 2131231097;
    public static final int tabsSearch = 2131231098;
    public static final int tabsSetup = 2131231099;
    public static final int tabsWiki = 2131231100;
    /**
     * The eight tag_ fields take 2131231101 to 2131231108. Because they are plain ints, one of
     * them can be used wherever another numbered identifier would be, and its distinct value keeps
     * it from clashing with any other name in this class.
     */
    public static final int tag_accessibility_actions = 2131231101;
    public static final int tag_accessibility_clickable_spans = 2131231102;
    public static final int tag_accessibility_heading = 2131231103;
    public static final int tag_accessibility_pane_title = 2131231104;
    public static final int tag_screen_reader_focusable = 2131231105;
    public static final int tag_transition_group = 2131231106;
    public static final int tag_unhandled_key_event_manager = 2131231107;
    public static final int tag_unhandled_key_listeners = 2131231108;
    public static final int text = 2131231109;
    public static final int text2 = 2131231110;
    public static final int textSpacerNoButtons = 2131231111;
    public static final int textSpacerNoTitle = 2131231112;
    public static final int textStart = 2131231113;
    public static final int text_input_password_toggle = 2131231114;
    public static final int textinput_counter = 2131231115;
    public static final int textinput_error = 2131231116;
    public static final int textinput_helper_text = 2131231117;
    public static final int time = 2131231118;
    public static final int title = 2131231119;
    public static final int titleDividerNoCustom = 2131231120;
    public static final int title_template = 2131231121;
    public static final int top = 2131231122;
    public static final int topPanel = 2131231123;
    public static final int touch_outside = 2131231124;
    public static final int trackerViewText = 2131231125;
    /**
     * The five transition_ fields hold 2131231126 through 2131231130. transition_current_scene
     * comes first because 'c' is the lowest letter after the shared stem.
     */
    public static final int transition_current_scene = 2131231126;
    public static final int transition_layout_save = 2131231127;
    public static final int transition_position = 2131231128;
    public static final int transition_scene_layoutid_cache = 2131231129;
    public static final int transition_transform = 2131231130;
    public static final int unchecked = 2131231131;
    public static final int uniform = 2131231132;
    public static final int unlabeled = 2131231133;
    public static final int up = 2131231134;
    public static final int useLogo = 2131231135;
    public static final int view_offset_helper = 2131231136;
    public static final int visible = 2131231137;
    public static final int webViewHelp = 2131231138;
    public static final int wide = 2131231139;
    /**
     * The six wiki-prefixed fields run from 2131231140 to 2131231145. wikiDetail comes before
     * wikiEdit, and wikiEdit before wikiList, by the letters 'D', 'E' and 'L'.
     */
    public static final int wikiDetailEditButton = 2131231140;
    public static final int wikiDetailWebView = 2131231141;
    public static final int wikiEditSaveButton = 2131231142;
    public static final int wikiEditTextComments = 2131231143;
    public static final int wikiEditTextContents = 2131231144;
    public static final int wikiListListView = 2131231145;
    public static final int withText = 2131231146;
    public static final int wrap = 2131231147;
    /**
     * wrap_content is the last field and holds the highest value, 2131231148. That is ALT plus
     * 428, matching 429 fields counted from ALT, and it leaves 16252499 below Integer.MAX_VALUE
     * (2147483647), so further consecutive values would still fit in an int.
     */
    public static final int wrap_content = 2131231148;
}
