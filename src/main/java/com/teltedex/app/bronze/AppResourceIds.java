/*
 * Gives fixed int values names, one public static final field per name, all held in the nested Ids
 * class inside a final outer class with no methods. Nothing here runs at start-up or holds
 * changing state. Each field is a literal compile-time constant, so callers read it as
 * AppResourceIds.Ids.NAME with no object to create and no call order to follow. Because the values
 * are constant expressions, the Java compiler copies them into the classes that refer to them, and
 * they are legal as case labels in a switch. The fields are listed by name, not by value, so where
 * a field sits in the list says nothing about how large its number is.
 */
package com.teltedex.app.bronze;

/**
 * This helper class contains static integer references
 * to the ids that are defined in the xml layouts.
 */
public final class AppResourceIds {

  /**
   * Ids is a static nested class, so it can be reached without an instance of AppResourceIds, and
   * it declares only fields. Because each value is inlined where it is used, a referring class
   * sees a changed literal only after that class is compiled again; one compiled against the old
   * number keeps the old number at run time.
   */
  public static final class Ids {

    /**
     * The list is ordered by character code, so upper-case names such as ALT, CTRL and SYM come
     * before lower-case ones, and CTRL precedes CropOverlayView because T sorts before r. Values
     * run from 2131820657 for ALT to 2131820662 for SYM, one apart, while the three other
     * capitalised names placed between them take unrelated numbers.
     */
    public static final int ALT = 2131820657;
    public static final int CTRL = 2131820658;
    /**
     * CropOverlayView is 2131820748 and CropProgressBar 2131820749, with ImageView_image at
     * 2131820747 just below and cropImageView, much further down the list, at 2131820746; these
     * four numbers are adjacent although the names are far apart.
     */
    public static final int CropOverlayView = 2131820748;
    public static final int CropProgressBar = 2131820749;
    public static final int FUNCTION = 2131820659;
    public static final int ImageView_image = 2131820747;
    public static final int META = 2131820660;
    public static final int SHIFT = 2131820661;
    public static final int SYM = 2131820662;
    /**
     * Name order and value order differ here: action0 sorts before action_bar because the digit 0
     * comes before the underscore, yet its value 2131820772 is larger than action_bar's
     * 2131820720.
     */
    public static final int action0 = 2131820772;
    public static final int action_bar = 2131820720;
    /**
     * action_bar_activity_content (2131820544), action_bar_spinner (2131820545),
     * action_menu_divider (2131820546) and action_menu_presenter (2131820547) form four
     * consecutive values; the run exists only in the literals, since each field is its own
     * constant and editing one leaves its neighbours unchanged.
     */
    public static final int action_bar_activity_content = 2131820544;
    public static final int action_bar_container = 2131820719;
    public static final int action_bar_root = 2131820715;
    public static final int action_bar_spinner = 2131820545;
    public static final int action_bar_subtitle = 2131820687;
    public static final int action_bar_title = 2131820686;
    public static final int action_container = 2131820769;
    public static final int action_context_bar = 2131820721;
    public static final int action_divider = 2131820776;
    public static final int action_image = 2131820770;
    public static final int action_menu_divider = 2131820546;
    public static final int action_menu_presenter = 2131820547;
    /**
     * action_mode_bar_stub is listed after action_mode_bar but holds the smaller value, 2131820716
     * against 2131820717.
     */
    public static final int action_mode_bar = 2131820717;
    public static final int action_mode_bar_stub = 2131820716;
    public static final int action_mode_close_button = 2131820688;
    public static final int action_text = 2131820771;
    public static final int actions = 2131820785;
    public static final int activity_chooser_view_content = 2131820689;
    public static final int add = 2131820605;
    public static final int address = 2131821012;
    public static final int address_example = 2131821032;
    public static final int address_field = 2131820965;
    public static final int address_frame = 2131821044;
    public static final int address_title = 2131821031;
    public static final int adjust_height = 2131820652;
    public static final int adjust_width = 2131820653;
    public static final int alertTitle = 2131820708;
    public static final int all = 2131820582;
    public static final int alternative_receiver_frame = 2131820972;
    public static final int alternative_receiver_label = 2131820973;
    public static final int alternative_receiver_name = 2131820974;
    /**
     * always, collapseActionView, ifRoom, never and withText are scattered across the list yet
     * hold 2131820663 to 2131820667 in that order, one apart.
     */
    public static final int always = 2131820663;
    public static final int app_info_label = 2131821025;
    public static final int app_theme_label = 2131821023;
    public static final int app_theme_spinner = 2131821024;
    public static final int app_version_label = 2131821026;
    public static final int app_version_value = 2131821027;
    public static final int appbar = 2131820740;
    public static final int arrival_time = 2131820858;
    public static final int arrival_time_label = 2131820857;
    /**
     * arrow_down at 2131821011 and arrow_up at 2131821008 bracket selected_bg (2131821009) and
     * normal_bg (2131821010), so the gap of three between the two arrows comes from these literals
     * alone.
     */
    public static final int arrow_down = 2131821011;
    public static final int arrow_up = 2131821008;
    /**
     * async (2131820634), blocking (2131820635), forever (2131820636) and italic (2131820637) are
     * consecutive values, in the same order as their names.
     */
    public static final int async = 2131820634;
    /**
     * From attachment_frame at 2131821061 the values climb by one through attachment_label,
     * btn_select_attachment, attachment_photo_frame, attachment_photo and btn_delete_attachment to
     * btn_send at 2131821067.
     */
    public static final int attachment_frame = 2131821061;
    public static final int attachment_label = 2131821062;
    public static final int attachment_photo = 2131821065;
    public static final int attachment_photo_frame = 2131821064;
    public static final int auth_error_message = 2131820804;
    public static final int auto = 2131820608;
    /**
     * background_end is 2131820919 and background_start 2131820922, so the start value is the
     * larger one; cancel_icon (2131820920) and cancel_label (2131820921) sit between them.
     */
    public static final int background_end = 2131820919;
    public static final int background_start = 2131820922;
    public static final int badge = 2131820789;
    public static final int badge_new = 2131820906;
    public static final int base_address = 2131820850;
    public static final int basic = 2131820583;
    public static final int basic_info_label = 2131820992;
    public static final int beginning = 2131820650;
    public static final int blocking = 2131820635;
    public static final int bottom = 2131820609;
    public static final int bottom_frame = 2131820902;
    public static final int bottom_margin = 2131821028;
    public static final int btn_address_toggle = 2131821043;
    public static final int btn_alternative_receiver = 2131820971;
    public static final int btn_apply = 2131821003;
    public static final int btn_back = 2131820742;
    public static final int btn_call = 2131820847;
    public static final int btn_camera = 2131820986;
    /**
     * btn_cancel (2131820876) and btn_cancel_internal (2131820877) are neighbours in both name and
     * value, while btn_complete_internal takes 2131820875 and btn_group 2131820874 just below
     * them.
     */
    public static final int btn_cancel = 2131820876;
    public static final int btn_cancel_internal = 2131820877;
    public static final int btn_change = 2131821073;
    public static final int btn_change_local_address_type = 2131821016;
    public static final int btn_change_reserved_datetime = 2131821055;
    public static final int btn_change_runsheet = 2131820886;
    public static final int btn_clear_alternative_receiver = 2131820975;
    public static final int btn_close = 2131820940;
    public static final int btn_close_order_detail = 2131820829;
    public static final int btn_complete = 2131820815;
    public static final int btn_complete_internal = 2131820875;
    public static final int btn_confirm = 2131821046;
    /**
     * btn_date_pick_cancel (2131821081) and btn_date_pick_confirm (2131821082) follow date_picker
     * (2131821078), time_picker (2131821079) and invalid_text (2131821080) in value.
     */
    public static final int btn_date_pick_cancel = 2131821081;
    public static final int btn_date_pick_confirm = 2131821082;
    public static final int btn_delete = 2131820987;
    public static final int btn_delete_attachment = 2131821066;
    public static final int btn_email_delete = 2131820798;
    public static final int btn_end_shipment = 2131821040;
    public static final int btn_fit_map_to_center = 2131821004;
    public static final int btn_global_ship_all = 2131821041;
    public static final int btn_group = 2131820874;
    public static final int btn_left = 2131820765;
    /**
     * btn_login is 2131820803, the eighth value in a run that starts at email_frame (2131820796),
     * passes email_icon, btn_email_delete, password_frame, password_icon, password and
     * btn_password_delete, and ends at auth_error_message (2131820804).
     */
    public static final int btn_login = 2131820803;
    public static final int btn_logout = 2131820767;
    public static final int btn_map = 2131820745;
    /**
     * The three btn_modify_ names reverse their value order against name order: delete_all is
     * 2131821075, confirm 2131821076 and cancel 2131821077, with tab_index (2131821074) and
     * btn_change (2131821073) directly below.
     */
    public static final int btn_modify_cancel = 2131821077;
    public static final int btn_modify_confirm = 2131821076;
    public static final int btn_modify_delete_all = 2131821075;
    public static final int btn_more = 2131820979;
    public static final int btn_mylocation = 2131820824;
    public static final int btn_nav = 2131820849;
    public static final int btn_negative = 2131820792;
    public static final int btn_neutral = 2131820793;
    /**
     * The three password delete buttons lie four apart in value: btn_old_password_delete is
     * 2131820949, btn_new_password_delete 2131820953 and btn_new_password_confirm_delete
     * 2131820957, the opposite of the order in which they are listed by name.
     */
    public static final int btn_new_password_confirm_delete = 2131820957;
    public static final int btn_new_password_delete = 2131820953;
    public static final int btn_old_password_delete = 2131820949;
    public static final int btn_order_ship_all = 2131821045;
    public static final int btn_order_submit = 2131820866;
    public static final int btn_order_submit_frame = 2131820865;
    public static final int btn_password = 2131820996;
    public static final int btn_password_delete = 2131820802;
    public static final int btn_phone_number = 2131820999;
    public static final int btn_positive = 2131820794;
    public static final int btn_process = 2131821033;
    public static final int btn_reorder = 2131820908;
    public static final int btn_reset = 2131821005;
    public static final int btn_right = 2131820885;
    public static final int btn_scroll_to_top = 2131820895;
    public static final int btn_select_attachment = 2131821063;
    public static final int btn_send = 2131821067;
    public static final int btn_send_bug_reporting = 2131821029;
    public static final int btn_sms = 2131820848;
    public static final int btn_start_shipment = 2131820938;
    public static final int btn_submit = 2131820884;
    public static final int btn_working = 2131820764;
    public static final int buttonPanel = 2131820695;
    public static final int cancel_action = 2131820773;
    public static final int cancel_icon = 2131820920;
    public static final int cancel_label = 2131820921;
    public static final int cancel_reason = 2131820883;
    public static final int center = 2131820610;
    /**
     * centerCrop (2131820628), centerInside (2131820629), fitCenter (2131820630), oval
     * (2131820631), rectangle (2131820632) and mini (2131820633) are consecutive.
     */
    public static final int centerCrop = 2131820628;
    public static final int centerInside = 2131820629;
    public static final int center_horizontal = 2131820611;
    public static final int center_vertical = 2131820612;
    public static final int chains = 2131820584;
    public static final int change_error_message = 2131820959;
    public static final int change_local_address_type_frame = 2131821015;
    public static final int checkbox = 2131820711;
    /**
     * checkbox_push_sound (2131821022) is listed before checkbox_push_vibrate (2131821020) but
     * holds the larger value; push_vibrate_label (2131821019) and push_sound_label (2131821021)
     * fall on either side of the vibrate value.
     */
    public static final int checkbox_push_sound = 2131821022;
    public static final int checkbox_push_vibrate = 2131821020;
    public static final int checkbox_reserved_send = 2131821053;
    public static final int chronometer = 2131820781;
    public static final int click_content = 2131820897;
    public static final int clip_horizontal = 2131820621;
    public static final int clip_vertical = 2131820622;
    public static final int collapseActionView = 2131820664;
    public static final int company = 2131821002;
    public static final int company_info_label = 2131821000;
    public static final int company_label = 2131821001;
    public static final int complete_icon = 2131820923;
    public static final int complete_label = 2131820924;
    public static final int completed_at_label = 2131820903;
    public static final int completed_at_value = 2131820904;
    public static final int config_label = 2131821014;
    public static final int contact = 2131820647;
    public static final int contact_error_message = 2131820810;
    public static final int container = 2131820736;
    public static final int content = 2131821013;
    public static final int contentPanel = 2131820698;
    public static final int content_frame = 2131820821;
    public static final int content_select_label = 2131821058;
    public static final int coordinator = 2131820752;
    public static final int count = 2131820925;
    public static final int crash_reporting_present = 2131820548;
    public static final int cropImageView = 2131820746;
    /**
     * The six crop_image_menu_ values span 2131821085 to 2131821090: rotate_left and rotate_right
     * hold the two lowest, flip and its horizontal and vertical forms the middle three, and crop
     * the highest, although crop is listed first. At 2131821090 a field has only 15662557 of
     * headroom below Integer.MAX_VALUE (2147483647), so adding more than that to it in int
     * arithmetic wraps to a negative number.
     */
    public static final int crop_image_menu_crop = 2131821090;
    public static final int crop_image_menu_flip = 2131821087;
    public static final int crop_image_menu_flip_horizontally = 2131821088;
    public static final int crop_image_menu_flip_vertically = 2131821089;
    public static final int crop_image_menu_rotate_left = 2131821085;
    public static final int crop_image_menu_rotate_right = 2131821086;
    public static final int custom = 2131820705;
    public static final int customPanel = 2131820704;
    public static final int custom_view_frame = 2131820791;
    /**
     * icon_only (2131820679), standard, wide, dark, light, fixed and scrollable run one apart up
     * to 2131820685, with dark at 2131820682 and light at 2131820683.
     */
    public static final int dark = 2131820682;
    public static final int dataBinding = 2131820549;
    public static final int date = 2131820668;
    public static final int date_group = 2131821054;
    public static final int date_picker = 2131821078;
    public static final int decor_content_parent = 2131820718;
    public static final int default_activity_button = 2131820692;
    public static final int delivered_time = 2131820977;
    public static final int delivered_to = 2131820970;
    public static final int delivery_arrival_at = 2131820841;
    /**
     * delivery_req_label (2131820914) and delivery_req_value (2131820915) are followed in value by
     * est_arrival_label (2131820916), est_arrival_value (2131820917) and inprogress_indicator
     * (2131820918).
     */
    public static final int delivery_req_label = 2131820914;
    public static final int delivery_req_value = 2131820915;
    public static final int delivery_requested_at = 2131820839;
    public static final int demote_common_words = 2131820673;
    public static final int demote_rfc822_hostnames = 2131820674;
    public static final int departure_time = 2131820937;
    public static final int description = 2131820768;
    public static final int description_frame = 2131820863;
    public static final int design_bottom_sheet = 2131820754;
    public static final int design_menu_item_action_area = 2131820761;
    public static final int design_menu_item_action_area_stub = 2131820760;
    public static final int design_menu_item_text = 2131820759;
    public static final int design_navigation_view = 2131820758;
    public static final int detail_address = 2131820851;
    public static final int disableHome = 2131820589;
    public static final int drawer = 2131820738;
    public static final int drawer_layout = 2131820735;
    public static final int driver_name = 2131820763;
    public static final int driver_progress = 2131820910;
    public static final int edit_query = 2131820722;
    public static final int email = 2131820648;
    public static final int email_frame = 2131820796;
    public static final int email_icon = 2131820797;
    public static final int empty = 2131820896;
    public static final int end = 2131820613;
    public static final int end_guideline = 2131820806;
    public static final int end_padder = 2131820787;
    /**
     * enterAlways, enterAlwaysCollapsed, exitUntilCollapsed, scroll and snap hold 2131820595 to
     * 2131820599, and the run continues through multiply, screen, src_atop, src_in, src_over, add
     * and uniform up to wrap_content at 2131820607.
     */
    public static final int enterAlways = 2131820595;
    public static final int enterAlwaysCollapsed = 2131820596;
    public static final int error_layout = 2131820816;
    public static final int error_message = 2131820817;
    public static final int est_arrival_label = 2131820916;
    public static final int est_arrival_value = 2131820917;
    public static final int etc_form = 2131820882;
    public static final int exitUntilCollapsed = 2131820597;
    public static final int expand_activities_button = 2131820690;
    public static final int expanded_menu = 2131820710;
    public static final int feature_container = 2131820868;
    public static final int feature_name = 2131820946;
    public static final int fill = 2131820623;
    public static final int fill_horizontal = 2131820624;
    public static final int fill_vertical = 2131820614;
    public static final int fitCenter = 2131820630;
    public static final int fixed = 2131820684;
    public static final int foreground = 2131820912;
    public static final int forever = 2131820636;
    public static final int fragment_container = 2131820744;
    public static final int frame = 2131820889;
    public static final int frame_drawer = 2131820737;
    public static final int ghost_view = 2131820550;
    public static final int global_content_frame = 2131820820;
    public static final int guide = 2131820814;
    public static final int guideline = 2131820795;
    /**
     * guideline_left (2131820926), guideline_right (2131820927), guideline_top (2131820928) and
     * guideline_bottom (2131820929) run in that order, but warehouse_name takes 2131820930 before
     * guideline_vertical_center at 2131820931, so the guideline_ names do not form one block of
     * values.
     */
    public static final int guideline_bottom = 2131820929;
    public static final int guideline_front = 2131820961;
    public static final int guideline_left = 2131820926;
    public static final int guideline_rear = 2131820962;
    public static final int guideline_right = 2131820927;
    public static final int guideline_top = 2131820928;
    public static final int guideline_vertical_center = 2131820931;
    public static final int head_frame = 2131820944;
    public static final int head_line = 2131820881;
    public static final int helpline = 2131820960;
    public static final int home = 2131820551;
    public static final int homeAsUp = 2131820590;
    public static final int html = 2131820669;
    public static final int hybrid = 2131820654;
    public static final int ic_driver = 2131820909;
    public static final int icon = 2131820694;
    public static final int icon_clock = 2131821068;
    public static final int icon_group = 2131820786;
    public static final int icon_only = 2131820679;
    public static final int icon_uri = 2131820638;
    public static final int ifRoom = 2131820665;
    public static final int image = 2131820691;
    public static final int index = 2131820818;
    public static final int index_entity_types = 2131820675;
    public static final int index_indicator = 2131820894;
    public static final int index_scroller = 2131820893;
    public static final int info = 2131820782;
    public static final int inprogress_indicator = 2131820918;
    public static final int input_field = 2131820969;
    public static final int instant_message = 2131820649;
    /**
     * The intent_ fields run from intent_action at 2131820639 to intent_extra_data at 2131820643,
     * framed by icon_uri (2131820638) and large_icon_uri (2131820644); text1, thing_proto,
     * contact, email and instant_message continue the sequence up to 2131820649.
     */
    public static final int intent_action = 2131820639;
    public static final int intent_activity = 2131820640;
    public static final int intent_data = 2131820641;
    public static final int intent_data_id = 2131820642;
    public static final int intent_extra_data = 2131820643;
    public static final int invalid_text = 2131821080;
    public static final int italic = 2131820637;
    public static final int item_touch_helper_previous_elevation = 2131820552;
    public static final int label = 2131820967;
    public static final int label_alternate_rept = 2131820963;
    public static final int label_delivery_arrival_at = 2131820840;
    public static final int label_delivery_requested_at = 2131820838;
    public static final int label_error_code = 2131820880;
    public static final int label_etc = 2131820943;
    public static final int label_guideline = 2131820991;
    public static final int label_signature = 2131820985;
    /**
     * largeLabel is 2131820751 and smallLabel 2131820750, so the pair is adjacent in value
     * although the two names are far apart in the list.
     */
    public static final int largeLabel = 2131820751;
    public static final int large_icon_uri = 2131820644;
    public static final int left = 2131820615;
    public static final int light = 2131820683;
    public static final int line1 = 2131820553;
    public static final int line3 = 2131820554;
    public static final int list = 2131820766;
    public static final int listMode = 2131820586;
    public static final int list_item = 2131820693;
    public static final int list_view = 2131821070;
    public static final int local_address_type = 2131821017;
    public static final int local_address_type_example = 2131821018;
    public static final int login_id = 2131820995;
    public static final int login_id_label = 2131820994;
    public static final int map_frame = 2131820822;
    public static final int map_overlay = 2131820823;
    /**
     * masked (2131821084) is one above visible (2131821083), although visible is listed much
     * later.
     */
    public static final int masked = 2131821084;
    public static final int match_global_nicknames = 2131820676;
    public static final int media_actions = 2131820775;
    public static final int message = 2131820790;
    public static final int middle = 2131820651;
    public static final int mini = 2131820633;
    public static final int multiply = 2131820600;
    public static final int name = 2131820900;
    public static final int name_divider = 2131820901;
    public static final int name_field = 2131820964;
    public static final int name_label = 2131820993;
    public static final int name_number_group = 2131820899;
    public static final int navigation_header_container = 2131820757;
    public static final int never = 2131820666;
    public static final int new_password = 2131820952;
    public static final int new_password_bottom_line = 2131820954;
    public static final int new_password_confirm = 2131820956;
    public static final int new_password_confirm_bottom_line = 2131820958;
    public static final int new_password_confirm_label = 2131820955;
    public static final int new_password_label = 2131820951;
    public static final int new_phone_number = 2131820811;
    public static final int new_phone_number_bottom_line = 2131820813;
    public static final int none = 2131820585;
    public static final int nonempty = 2131820892;
    public static final int normal = 2131820587;
    public static final int normal_bg = 2131821010;
    public static final int notification_background = 2131820783;
    public static final int notification_main_column = 2131820778;
    public static final int notification_main_column_container = 2131820777;
    /**
     * off (2131820625) is one below on (2131820626), with onTouch at 2131820627 after it;
     * clip_horizontal, clip_vertical, fill and fill_horizontal take 2131820621 to 2131820624 just
     * before.
     */
    public static final int off = 2131820625;
    /**
     * old_password at 2131820948 is second in a run of thirteen consecutive values from
     * old_password_label (2131820947) to change_error_message (2131820959). The run steps through
     * label, field, delete button and bottom line for the old password, then for the new one, then
     * for its confirmation.
     */
    public static final int old_password = 2131820948;
    public static final int old_password_bottom_line = 2131820950;
    public static final int old_password_label = 2131820947;
    /**
     * old_phone_number (2131820809) sits in a run from page_label (2131820807) through
     * old_phone_number_label, contact_error_message, new_phone_number and success_check to
     * new_phone_number_bottom_line (2131820813).
     */
    public static final int old_phone_number = 2131820809;
    public static final int old_phone_number_label = 2131820808;
    public static final int omnibox_title_section = 2131820677;
    public static final int omnibox_url_section = 2131820678;
    public static final int on = 2131820626;
    public static final int onAttachStateChangeListener = 2131820555;
    public static final int onDateChanged = 2131820556;
    public static final int onTouch = 2131820627;
    public static final int order_arrival_remain_time = 2131820844;
    public static final int order_background_frame = 2131820907;
    public static final int order_cancelled = 2131821036;
    public static final int order_cancelled_fg = 2131820905;
    public static final int order_content = 2131820913;
    public static final int order_count = 2131820932;
    public static final int order_detail = 2131820828;
    public static final int order_footer_divider = 2131820837;
    public static final int order_frame = 2131821034;
    /**
     * order_index (2131820830) starts a run through parcel_count, order_number_divider,
     * order_number, receiver_name, receiver_address and receiver_detail_address that ends at
     * order_footer_divider (2131820837). The four delivery_requested_at and delivery_arrival_at
     * fields and their labels follow at 2131820838 to 2131820841.
     */
    public static final int order_index = 2131820830;
    public static final int order_index_divider = 2131820846;
    public static final int order_label = 2131820933;
    public static final int order_list = 2131821006;
    public static final int order_number = 2131820833;
    public static final int order_number_divider = 2131820832;
    public static final int order_parcel_divider = 2131820934;
    public static final int order_parcel_list = 2131820864;
    public static final int order_selector = 2131820827;
    public static final int order_selector_filter = 2131821007;
    public static final int order_selector_frame = 2131820825;
    public static final int order_selector_handle = 2131820826;
    public static final int order_status = 2131820845;
    public static final int order_total = 2131821035;
    public static final int oval = 2131820631;
    public static final int over_time = 2131820859;
    /**
     * parent (2131820577), spread (2131820578), wrap (2131820579), packed (2131820580) and
     * spread_inside (2131820581) are consecutive, so spread and spread_inside, which sit next to
     * each other by name, are three apart in value.
     */
    public static final int packed = 2131820580;
    public static final int page_label = 2131820807;
    public static final int pager = 2131820891;
    public static final int parallax = 2131820619;
    public static final int parcel_cancelled = 2131821039;
    public static final int parcel_cancelled_fg = 2131821049;
    public static final int parcel_cmb_value = 2131820870;
    public static final int parcel_completed = 2131820879;
    public static final int parcel_count = 2131820831;
    public static final int parcel_error = 2131820878;
    public static final int parcel_error_detail = 2131820873;
    public static final int parcel_error_frame = 2131820871;
    public static final int parcel_error_name = 2131820872;
    public static final int parcel_frame = 2131821037;
    public static final int parcel_info = 2131820945;
    public static final int parcel_label = 2131820935;
    public static final int parcel_list = 2131820978;
    public static final int parcel_number = 2131820867;
    public static final int parcel_total = 2131821038;
    public static final int parcel_type = 2131820869;
    public static final int parcel_weight = 2131820984;
    public static final int parent = 2131820577;
    public static final int parentPanel = 2131820697;
    public static final int parent_matrix = 2131820557;
    public static final int password = 2131820801;
    public static final int password_frame = 2131820799;
    public static final int password_icon = 2131820800;
    public static final int phone_field = 2131820966;
    public static final int phone_number = 2131820998;
    public static final int phone_number_label = 2131820997;
    public static final int pin = 2131820620;
    public static final int plain = 2131820670;
    public static final int prefix_parcel = 2131820942;
    public static final int preparing_shipment_msg = 2131820936;
    public static final int preset_content = 2131821072;
    public static final int preset_index = 2131821071;
    public static final int preset_indicator = 2131821059;
    public static final int preset_recycler = 2131821060;
    public static final int process_time = 2131820862;
    public static final int process_time_label = 2131820861;
    public static final int progress_bar = 2131820739;
    public static final int progress_circular = 2131820558;
    public static final int progress_horizontal = 2131820559;
    public static final int push_sound_label = 2131821021;
    public static final int push_vibrate_label = 2131821019;
    public static final int radio = 2131820713;
    public static final int receiver_address = 2131820835;
    public static final int receiver_detail_address = 2131820836;
    public static final int receiver_name = 2131820834;
    public static final int receiver_phone = 2131820976;
    public static final int rectangle = 2131820632;
    public static final int recycler_view = 2131821030;
    public static final int refresh_layout = 2131820843;
    public static final int remain_time = 2131820911;
    public static final int req_time = 2131820856;
    public static final int req_time_label = 2131820855;
    public static final int required_label = 2131820968;
    /**
     * reserved_label_group (2131821051), reserved_send_label, checkbox_reserved_send, date_group,
     * btn_change_reserved_datetime and reserved_date lead up to reserved_time at 2131821057, one
     * apart each.
     */
    public static final int reserved_date = 2131821056;
    public static final int reserved_label_group = 2131821051;
    public static final int reserved_send_label = 2131821052;
    public static final int reserved_time = 2131821057;
    public static final int rfc822 = 2131820671;
    public static final int right = 2131820616;
    public static final int right_icon = 2131820784;
    public static final int right_side = 2131820779;
    public static final int runsheet_change_icon = 2131820888;
    public static final int runsheet_name = 2131820887;
    public static final int rvp_fragment_container = 2131820788;
    /**
     * adjust_height (2131820652), adjust_width, hybrid, satellite and terrain (2131820656) are
     * consecutive, and the run continues directly into ALT at 2131820657.
     */
    public static final int satellite = 2131820655;
    public static final int save_image_matrix = 2131820560;
    public static final int save_non_transition_alpha = 2131820561;
    public static final int save_scale_type = 2131820562;
    public static final int screen = 2131820601;
    public static final int scroll = 2131820598;
    public static final int scrollIndicatorDown = 2131820703;
    public static final int scrollIndicatorUp = 2131820699;
    public static final int scrollView = 2131820700;
    public static final int scroll_content = 2131821050;
    public static final int scrollable = 2131820685;
    /**
     * search_badge is listed before search_bar but holds the larger value, 2131820724 against
     * 2131820723. The search_ values then continue through 2131820733 for search_voice_btn, with
     * submit_area taking 2131820731 between search_close_btn and search_go_btn.
     */
    public static final int search_badge = 2131820724;
    public static final int search_bar = 2131820723;
    public static final int search_button = 2131820725;
    public static final int search_close_btn = 2131820730;
    public static final int search_edit_frame = 2131820726;
    public static final int search_go_btn = 2131820732;
    public static final int search_mag_icon = 2131820727;
    public static final int search_plate = 2131820728;
    public static final int search_src_text = 2131820729;
    public static final int search_voice_btn = 2131820733;
    public static final int select_dialog_listview = 2131820734;
    public static final int selected_bg = 2131821009;
    public static final int selected_indicator = 2131820939;
    public static final int sender_address = 2131820982;
    public static final int sender_detail = 2131820981;
    public static final int sender_name = 2131820980;
    public static final int sent_time = 2131820983;
    public static final int shipment_status = 2131821048;
    public static final int shipment_time = 2131821047;
    public static final int shortcut = 2131820712;
    public static final int showCustom = 2131820591;
    public static final int showHome = 2131820592;
    public static final int showTitle = 2131820593;
    public static final int signature_divider = 2131820988;
    public static final int signature_hint = 2131820990;
    public static final int signature_pad = 2131820989;
    public static final int smallLabel = 2131820750;
    public static final int snackbar_action = 2131820756;
    public static final int snackbar_text = 2131820755;
    public static final int snap = 2131820599;
    public static final int spacer = 2131820696;
    public static final int split_action_bar = 2131820563;
    public static final int spread = 2131820578;
    public static final int spread_inside = 2131820581;
    public static final int src_atop = 2131820602;
    public static final int src_in = 2131820603;
    public static final int src_over = 2131820604;
    public static final int standard = 2131820680;
    public static final int start = 2131820617;
    public static final int start_guideline = 2131820805;
    public static final int status_bar_latest_event_content = 2131820774;
    public static final int submenuarrow = 2131820714;
    public static final int submit_area = 2131820731;
    public static final int success_check = 2131820812;
    /**
     * tab (2131820890), pager, nonempty, index_scroller, index_indicator, btn_scroll_to_top and
     * empty (2131820896) are consecutive, which puts nonempty and empty four apart.
     */
    public static final int tab = 2131820890;
    public static final int tabMode = 2131820588;
    public static final int tab_index = 2131821074;
    public static final int task_id = 2131821042;
    public static final int terrain = 2131820656;
    public static final int text = 2131820564;
    public static final int text1 = 2131820645;
    public static final int text2 = 2131820565;
    public static final int textSpacerNoButtons = 2131820702;
    public static final int textSpacerNoTitle = 2131820701;
    public static final int textWatcher = 2131820566;
    public static final int text_input_password_toggle = 2131820762;
    public static final int text_send = 2131821069;
    public static final int textinput_counter = 2131820567;
    public static final int textinput_error = 2131820568;
    public static final int thing_proto = 2131820646;
    public static final int time = 2131820780;
    /**
     * time_block (2131820852) opens a run through time_block_inprogress, time_divider,
     * req_time_label, req_time, arrival_time_label, arrival_time and over_time to
     * time_block_completed (2131820860). process_time_label and process_time then take 2131820861
     * and 2131820862.
     */
    public static final int time_block = 2131820852;
    public static final int time_block_completed = 2131820860;
    public static final int time_block_inprogress = 2131820853;
    public static final int time_divider = 2131820854;
    public static final int time_picker = 2131821079;
    public static final int timeover = 2131820842;
    public static final int title = 2131820569;
    public static final int titleDividerNoCustom = 2131820709;
    public static final int title_error_code = 2131820941;
    public static final int title_template = 2131820707;
    public static final int toolbar = 2131820741;
    public static final int toolbar_title = 2131820743;
    public static final int top = 2131820618;
    public static final int topPanel = 2131820706;
    public static final int top_frame = 2131820898;
    public static final int total = 2131820819;
    public static final int touch_outside = 2131820753;
    /**
     * The five transition_ fields hold 2131820570 to 2131820574 in name order, directly after
     * title (2131820569) and before up (2131820575) and view_offset_helper (2131820576).
     */
    public static final int transition_current_scene = 2131820570;
    public static final int transition_layout_save = 2131820571;
    public static final int transition_position = 2131820572;
    public static final int transition_scene_layoutid_cache = 2131820573;
    public static final int transition_transform = 2131820574;
    public static final int uniform = 2131820606;
    public static final int up = 2131820575;
    public static final int url = 2131820672;
    public static final int useLogo = 2131820594;
    public static final int view_offset_helper = 2131820576;
    public static final int visible = 2131821083;
    public static final int warehouse_name = 2131820930;
    public static final int wide = 2131820681;
    public static final int withText = 2131820667;
    /**
     * wrap (2131820579) and wrap_content (2131820607) sit next to each other in the list yet are
     * 28 apart in value.
     */
    public static final int wrap = 2131820579;
    public static final int wrap_content = 2131820607;
  }
}
