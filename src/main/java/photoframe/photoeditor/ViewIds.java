/*
 * Holds a fixed table of named int constants and nothing else: no methods, no mutable state and no
 * order of calls to keep. Each name maps to one value, starting at 2131296256 and rising by
 * exactly one per declaration to 2131296720, so all 465 values are distinct. The names run in
 * character-code order, which puts uppercase letters before lowercase ones and digits before
 * underscores, and the values follow that same order. Other code reads these fields directly, and
 * as compile-time constants they are copied into each referencing class when that class is
 * compiled.
 */
package photoframe.photoeditor;

/**
 * The class is final, so no subclass can add or shadow entries, and every member is static, so
 * callers use the class name rather than an instance. Because no two values are equal, any of
 * these fields can appear together as case labels in one switch statement; a duplicate value would
 * stop such a switch from compiling. Changing a value means recompiling every class that uses it,
 * since the old number stays inlined in their compiled code.
 */
public final class ViewIds {
    /**
     * Lowest value in the table. Every later constant equals 2131296256 plus the number of
     * constants declared before it, so a value can be checked by counting: the sixth entry,
     * FUNCTION, is 2131296256 + 5 = 2131296261.
     */
    public static final int ALT = 2131296256;
    /**
     * Follows ALT because names compare by character code. The second characters are 'L' and 'd',
     * and uppercase 'L' comes first, which gives this entry 2131296257.
     */
    public static final int AdIconLayout = 2131296257;
    public static final int CTRL = 2131296258;
    public static final int CropOverlayView = 2131296259;
    public static final int CropProgressBar = 2131296260;
    public static final int FUNCTION = 2131296261;
    public static final int FrameImage = 2131296262;
    public static final int ImageView_image = 2131296263;
    public static final int META = 2131296264;
    public static final int SHIFT = 2131296265;
    public static final int SYM = 2131296266;
    /**
     * Sorted ahead of every action_ name because the digit '0' has a lower code than '_'. Its
     * value, 2131296267, is the base plus the eleven entries before it.
     */
    public static final int action0 = 2131296267;
    public static final int action_bar = 2131296268;
    public static final int action_bar_activity_content = 2131296269;
    public static final int action_bar_container = 2131296270;
    public static final int action_bar_root = 2131296271;
    public static final int action_bar_spinner = 2131296272;
    public static final int action_bar_subtitle = 2131296273;
    public static final int action_bar_title = 2131296274;
    public static final int action_container = 2131296275;
    public static final int action_context_bar = 2131296276;
    public static final int action_divider = 2131296277;
    public static final int action_image = 2131296278;
    public static final int action_menu_divider = 2131296279;
    public static final int action_menu_presenter = 2131296280;
    public static final int action_mode_bar = 2131296281;
    public static final int action_mode_bar_stub = 2131296282;
    public static final int action_mode_close_button = 2131296283;
    public static final int action_save = 2131296284;
    public static final int action_text = 2131296285;
    public static final int actions = 2131296286;
    public static final int activity_chooser_view_content = 2131296287;
    public static final int ad_app_icon = 2131296288;
    public static final int ad_attribution = 2131296289;
    public static final int ad_body = 2131296290;
    public static final int ad_call_to_action = 2131296291;
    public static final int ad_choices_container = 2131296292;
    public static final int ad_headline = 2131296293;
    public static final int ad_icon = 2131296294;
    public static final int ad_media = 2131296295;
    public static final int ad_price = 2131296296;
    public static final int ad_unit = 2131296297;
    public static final int ad_view = 2131296298;
    public static final int add = 2131296299;
    public static final int adjust_height = 2131296300;
    public static final int adjust_width = 2131296301;
    public static final int after_download_ly = 2131296302;
    public static final int alertTitle = 2131296303;
    public static final int all = 2131296304;
    public static final int always = 2131296305;
    /**
     * appBar and appbar, three lines below, are separate fields because Java names are
     * case-sensitive; they hold 2131296306 and 2131296309. appImage and appName sit between them
     * because uppercase 'I' and 'N' come before lowercase 'b'.
     */
    public static final int appBar = 2131296306;
    public static final int appImage = 2131296307;
    public static final int appName = 2131296308;
    public static final int appbar = 2131296309;
    public static final int async = 2131296310;
    public static final int auto = 2131296311;
    public static final int backdrop = 2131296312;
    public static final int banner_ad_container = 2131296313;
    public static final int before_download_ly = 2131296314;
    public static final int beginning = 2131296315;
    public static final int bgLayout = 2131296316;
    public static final int bg_more = 2131296317;
    public static final int bg_recycler_view = 2131296318;
    public static final int blocking = 2131296319;
    public static final int borderLayout = 2131296320;
    public static final int border_more = 2131296321;
    public static final int border_recycler_view = 2131296322;
    public static final int bottom = 2131296323;
    /**
     * bottomLayout and bottom_layout differ only by case and an underscore, yet they are distinct
     * constants one apart, 2131296324 and 2131296325. A reference to the wrong one still compiles
     * without error.
     */
    public static final int bottomLayout = 2131296324;
    public static final int bottom_layout = 2131296325;
    public static final int bottom_menu = 2131296326;
    public static final int browser_actions_header_text = 2131296327;
    public static final int browser_actions_menu_item_icon = 2131296328;
    public static final int browser_actions_menu_item_text = 2131296329;
    public static final int browser_actions_menu_items = 2131296330;
    public static final int browser_actions_menu_view = 2131296331;
    /**
     * btnDone precedes all btn_ names because 'D' sorts before '_'. A new camel-case btn name
     * would land near this slot, and keeping the one-per-step numbering would then raise every
     * later value by one.
     */
    public static final int btnDone = 2131296332;
    public static final int btn_align_horizontal = 2131296333;
    public static final int btn_align_vertical = 2131296334;
    public static final int btn_bg = 2131296335;
    public static final int btn_border = 2131296336;
    public static final int btn_camera = 2131296337;
    public static final int btn_change_pic = 2131296338;
    public static final int btn_cl = 2131296339;
    public static final int btn_close = 2131296340;
    public static final int btn_close1 = 2131296341;
    public static final int btn_download = 2131296342;
    public static final int btn_edit = 2131296343;
    public static final int btn_effect = 2131296344;
    public static final int btn_erase = 2131296345;
    public static final int btn_flip = 2131296346;
    public static final int btn_flip_horizontal = 2131296347;
    public static final int btn_flip_horizontal_normal = 2131296348;
    public static final int btn_flip_vertical = 2131296349;
    public static final int btn_flip_vertical_normal = 2131296350;
    public static final int btn_frames = 2131296351;
    public static final int btn_gallery = 2131296352;
    public static final int btn_manage = 2131296353;
    /**
     * btn_opp_1 through btn_opp_5 hold the five consecutive values 2131296354 to 2131296358, so
     * btn_opp_1 + k - 1 equals btn_opp_k for k from 1 to 5. Code that relies on that arithmetic
     * would break if a name were ever sorted in between them.
     */
    public static final int btn_opp_1 = 2131296354;
    public static final int btn_opp_2 = 2131296355;
    public static final int btn_opp_3 = 2131296356;
    public static final int btn_opp_4 = 2131296357;
    public static final int btn_opp_5 = 2131296358;
    public static final int btn_permission_give = 2131296359;
    public static final int btn_permission_ok = 2131296360;
    public static final int btn_photo_grid = 2131296361;
    public static final int btn_remove = 2131296362;
    /**
     * Comes before btn_rotate_0 because the first differing character is 'e' here against 't'
     * there, giving 2131296363 and 2131296364.
     */
    public static final int btn_rotae_90 = 2131296363;
    public static final int btn_rotate_0 = 2131296364;
    public static final int btn_save = 2131296365;
    public static final int btn_shape = 2131296366;
    public static final int btn_sticker = 2131296367;
    public static final int btn_try_now = 2131296368;
    public static final int btn_uninstall = 2131296369;
    public static final int buttonPanel = 2131296370;
    public static final int cancel_action = 2131296371;
    public static final int card_view = 2131296372;
    /**
     * center is a prefix of the next four names, so it sorts first at 2131296373. centerCrop and
     * centerInside then precede center_horizontal, because 'C' and 'I' have lower codes than '_'.
     */
    public static final int center = 2131296373;
    public static final int centerCrop = 2131296374;
    public static final int centerInside = 2131296375;
    public static final int center_horizontal = 2131296376;
    public static final int center_vertical = 2131296377;
    public static final int changeLayout = 2131296378;
    public static final int checkbox = 2131296379;
    public static final int chronometer = 2131296380;
    public static final int clip_horizontal = 2131296381;
    public static final int clip_vertical = 2131296382;
    public static final int collapseActionView = 2131296383;
    public static final int collapsing_toolbar = 2131296384;
    public static final int container = 2131296385;
    public static final int content = 2131296386;
    public static final int contentPanel = 2131296387;
    public static final int coordinator = 2131296388;
    /**
     * cropImageView and crop_image_menu_crop spell the same words, but they are different fields
     * one apart, 2131296389 and 2131296390.
     */
    public static final int cropImageView = 2131296389;
    public static final int crop_image_menu_crop = 2131296390;
    public static final int crop_image_menu_flip = 2131296391;
    public static final int crop_image_menu_flip_horizontally = 2131296392;
    public static final int crop_image_menu_flip_vertically = 2131296393;
    public static final int crop_image_menu_rotate_left = 2131296394;
    public static final int crop_image_menu_rotate_right = 2131296395;
    public static final int custom = 2131296396;
    public static final int customPanel = 2131296397;
    /**
     * The four cv_ names occupy 2131296398 through 2131296401 in spelling order, not in the order
     * they might appear on screen.
     */
    public static final int cv_normal_effect = 2131296398;
    public static final int cv_photo_collage = 2131296399;
    public static final int cv_photo_frame = 2131296400;
    public static final int cv_whats_new = 2131296401;
    public static final int dark = 2131296402;
    public static final int decor_content_parent = 2131296403;
    public static final int default_activity_button = 2131296404;
    public static final int deleteClick = 2131296405;
    public static final int deleteImage = 2131296406;
    public static final int design_bottom_sheet = 2131296407;
    public static final int design_menu_item_action_area = 2131296408;
    public static final int design_menu_item_action_area_stub = 2131296409;
    public static final int design_menu_item_text = 2131296410;
    public static final int design_navigation_view = 2131296411;
    public static final int disableHome = 2131296412;
    public static final int downloadLayout = 2131296413;
    public static final int editLayout = 2131296414;
    public static final int edit_query = 2131296415;
    public static final int effectLayout = 2131296416;
    public static final int effectLayout1 = 2131296417;
    public static final int effect_image = 2131296418;
    public static final int effect_name = 2131296419;
    public static final int end = 2131296420;
    public static final int end_padder = 2131296421;
    public static final int enterAlways = 2131296422;
    public static final int enterAlwaysCollapsed = 2131296423;
    public static final int eraseLayout = 2131296424;
    public static final int exitUntilCollapsed = 2131296425;
    public static final int expand_activities_button = 2131296426;
    public static final int expanded_menu = 2131296427;
    public static final int fill = 2131296428;
    public static final int fill_horizontal = 2131296429;
    public static final int fill_vertical = 2131296430;
    public static final int filled = 2131296431;
    public static final int filter_recycler_view = 2131296432;
    public static final int fitCenter = 2131296433;
    public static final int fixed = 2131296434;
    public static final int flipLayout1 = 2131296435;
    public static final int forever = 2131296436;
    public static final int frameLayout = 2131296437;
    public static final int frameLayout1 = 2131296438;
    public static final int frame_effect_ly = 2131296439;
    public static final int frame_mainLayout = 2131296440;
    public static final int frame_more = 2131296441;
    public static final int frame_recycler_view = 2131296442;
    public static final int ghost_view = 2131296443;
    public static final int give_us_a_review_landmine_button = 2131296444;
    public static final int give_us_a_review_landmine_main_layout = 2131296445;
    public static final int give_us_a_review_landmine_text_1 = 2131296446;
    public static final int give_us_a_review_landmine_text_2 = 2131296447;
    public static final int glide_custom_view_target_tag = 2131296448;
    public static final int group_divider = 2131296449;
    /**
     * home is a prefix of homeAsUp, so it sorts first; the pair holds 2131296450 and 2131296451.
     */
    public static final int home = 2131296450;
    public static final int homeAsUp = 2131296451;
    public static final int icon = 2131296452;
    public static final int icon_group = 2131296453;
    public static final int icon_only = 2131296454;
    public static final int ifRoom = 2131296455;
    /**
     * image starts a run of six names that share its prefix. images comes last, after
     * image_normal, because 's' has a higher code than '_', which puts the plural five values past
     * image at 2131296461.
     */
    public static final int image = 2131296456;
    public static final int imageFrame = 2131296457;
    public static final int imageSticker = 2131296458;
    public static final int image_item = 2131296459;
    public static final int image_normal = 2131296460;
    public static final int images = 2131296461;
    public static final int img_download = 2131296462;
    public static final int img_no_connection = 2131296463;
    public static final int img_pac = 2131296464;
    public static final int img_permission = 2131296465;
    public static final int info = 2131296466;
    public static final int italic = 2131296467;
    public static final int item_touch_helper_previous_elevation = 2131296468;
    /**
     * The iv names with number words follow spelling, not counting. ivEight is 2131296469, while
     * ivOne is 2131296474 and ivTwo is 2131296479, so no arithmetic maps a count to one of these
     * fields.
     */
    public static final int ivEight = 2131296469;
    public static final int ivFive = 2131296470;
    public static final int ivFour = 2131296471;
    public static final int ivFrame = 2131296472;
    public static final int ivNine = 2131296473;
    public static final int ivOne = 2131296474;
    /**
     * ivRedo1 falls between ivOne and ivSeven only because of its letter 'R'. ivUndo1, five lines
     * down, likewise lands after ivTwo.
     */
    public static final int ivRedo1 = 2131296475;
    public static final int ivSeven = 2131296476;
    public static final int ivSix = 2131296477;
    public static final int ivThree = 2131296478;
    public static final int ivTwo = 2131296479;
    public static final int ivUndo1 = 2131296480;
    public static final int labeled = 2131296481;
    public static final int largeLabel = 2131296482;
    public static final int layout_bottom = 2131296483;
    public static final int left = 2131296484;
    public static final int light = 2131296485;
    public static final int line1 = 2131296486;
    public static final int line3 = 2131296487;
    public static final int linearLayout = 2131296488;
    public static final int listMode = 2131296489;
    public static final int list_item = 2131296490;
    public static final int llBackground = 2131296491;
    public static final int ll_header = 2131296492;
    public static final int loadProgressBar = 2131296493;
    public static final int ly_btn_cancel = 2131296494;
    public static final int ly_btn_download = 2131296495;
    public static final int ly_dowload = 2131296496;
    public static final int ly_gallery = 2131296497;
    public static final int ly_no_data = 2131296498;
    /**
     * mainLayout, mainLayout1, main_content and main_ly take 2131296499 to 2131296502. The digit
     * and the camel case keep mainLayout1 ahead of both underscore forms.
     */
    public static final int mainLayout = 2131296499;
    public static final int mainLayout1 = 2131296500;
    public static final int main_content = 2131296501;
    public static final int main_ly = 2131296502;
    public static final int masked = 2131296503;
    public static final int media_actions = 2131296504;
    public static final int menu_sort = 2131296505;
    public static final int message = 2131296506;
    public static final int middle = 2131296507;
    public static final int mini = 2131296508;
    public static final int moreAppsItemLayout = 2131296509;
    public static final int more_app_ly = 2131296510;
    public static final int more_presets_text = 2131296511;
    public static final int more_text = 2131296512;
    public static final int mostPopularItemLayout = 2131296513;
    public static final int mtrl_child_content_container = 2131296514;
    public static final int mtrl_internal_children_alpha_tag = 2131296515;
    public static final int multiply = 2131296516;
    public static final int native_ad_call_to_action = 2131296517;
    public static final int native_ad_call_to_action2 = 2131296518;
    public static final int native_ad_container = 2131296519;
    public static final int native_ad_description = 2131296520;
    public static final int native_ad_icon = 2131296521;
    public static final int native_ad_layout = 2131296522;
    public static final int native_ad_media = 2131296523;
    public static final int native_ad_sponsored_label = 2131296524;
    public static final int native_ad_title = 2131296525;
    public static final int native_ad_unit = 2131296526;
    public static final int navigation_header_container = 2131296527;
    public static final int never = 2131296528;
    public static final int newImage = 2131296529;
    public static final int newText = 2131296530;
    public static final int none = 2131296531;
    public static final int normal = 2131296532;
    public static final int normal_effect_ly = 2131296533;
    public static final int normal_saveLayout = 2131296534;
    public static final int normal_stickerLayout = 2131296535;
    public static final int notification_background = 2131296536;
    public static final int notification_main_column = 2131296537;
    public static final int notification_main_column_container = 2131296538;
    public static final int off = 2131296539;
    public static final int on = 2131296540;
    public static final int onTouch = 2131296541;
    public static final int outline = 2131296542;
    public static final int oval = 2131296543;
    public static final int pager = 2131296544;
    public static final int parallax = 2131296545;
    public static final int parentPanel = 2131296546;
    public static final int parent_matrix = 2131296547;
    public static final int photoFrameItemLayout = 2131296548;
    /**
     * The photoSortrView names also follow spelling, so matching them to the iv names by number
     * word means matching names, not values. The gap between matching pairs is not fixed: ivEight
     * to photoSortrViewEight is 80, ivOne to photoSortrViewOne is 79, and ivTwo to
     * photoSortrViewTwo is 78, because ivFrame and ivRedo1 sit among the iv names.
     */
    public static final int photoSortrViewEight = 2131296549;
    public static final int photoSortrViewFive = 2131296550;
    public static final int photoSortrViewFour = 2131296551;
    public static final int photoSortrViewNine = 2131296552;
    public static final int photoSortrViewOne = 2131296553;
    public static final int photoSortrViewSeven = 2131296554;
    public static final int photoSortrViewSix = 2131296555;
    public static final int photoSortrViewThree = 2131296556;
    public static final int photoSortrViewTwo = 2131296557;
    public static final int photo_collage = 2131296558;
    public static final int photo_frame_ly = 2131296559;
    public static final int photo_type = 2131296560;
    public static final int pin = 2131296561;
    public static final int preset_img = 2131296562;
    public static final int presets_ly = 2131296563;
    public static final int preview_image = 2131296564;
    public static final int progress = 2131296565;
    public static final int progress_circular = 2131296566;
    public static final int progress_horizontal = 2131296567;
    public static final int progressbar = 2131296568;
    public static final int radio = 2131296569;
    public static final int rectangle = 2131296570;
    public static final int rel_main = 2131296571;
    public static final int right = 2131296572;
    public static final int right_icon = 2131296573;
    public static final int right_side = 2131296574;
    public static final int rl_main_fragment = 2131296575;
    public static final int rl_progress = 2131296576;
    public static final int root_ly = 2131296577;
    /**
     * The rv_ names fill 2131296578 through 2131296591 without gaps. A check such as id >=
     * rv_album_list && id <= rv_sticker_effect matches exactly these fourteen fields, but only
     * while no other name sorts into that span.
     */
    public static final int rv_album_list = 2131296578;
    public static final int rv_frame_effect = 2131296579;
    public static final int rv_gride = 2131296580;
    public static final int rv_image_list = 2131296581;
    public static final int rv_more_apps = 2131296582;
    public static final int rv_normal_effect = 2131296583;
    public static final int rv_package = 2131296584;
    public static final int rv_package_list = 2131296585;
    public static final int rv_photo_files = 2131296586;
    public static final int rv_photo_frame = 2131296587;
    public static final int rv_presets_effect = 2131296588;
    public static final int rv_select_images = 2131296589;
    public static final int rv_smart_effect = 2131296590;
    public static final int rv_sticker_effect = 2131296591;
    public static final int save_image_matrix = 2131296592;
    public static final int save_non_transition_alpha = 2131296593;
    public static final int save_scale_type = 2131296594;
    public static final int savedLayout = 2131296595;
    /**
     * The two sb_ names are adjacent at 2131296596 and 2131296597, with nothing else sharing their
     * prefix.
     */
    public static final int sb_effect_opacity = 2131296596;
    public static final int sb_sticker_opacity = 2131296597;
    public static final int screen = 2131296598;
    public static final int scroll = 2131296599;
    public static final int scrollIndicatorDown = 2131296600;
    public static final int scrollIndicatorUp = 2131296601;
    public static final int scrollView = 2131296602;
    public static final int scrollable = 2131296603;
    public static final int search_badge = 2131296604;
    public static final int search_bar = 2131296605;
    public static final int search_button = 2131296606;
    public static final int search_close_btn = 2131296607;
    public static final int search_edit_frame = 2131296608;
    public static final int search_go_btn = 2131296609;
    public static final int search_mag_icon = 2131296610;
    public static final int search_plate = 2131296611;
    public static final int search_src_text = 2131296612;
    public static final int search_voice_btn = 2131296613;
    public static final int select_dialog_listview = 2131296614;
    /**
     * selected is a prefix of selected_view, so it comes first; they hold 2131296615 and
     * 2131296616.
     */
    public static final int selected = 2131296615;
    public static final int selected_view = 2131296616;
    public static final int setWallClick = 2131296617;
    public static final int shapeBar = 2131296618;
    public static final int shapeLayout = 2131296619;
    public static final int shareClick = 2131296620;
    public static final int shortcut = 2131296621;
    public static final int showCustom = 2131296622;
    public static final int showHome = 2131296623;
    public static final int showTitle = 2131296624;
    public static final int smallLabel = 2131296625;
    public static final int smart_effect_ly = 2131296626;
    public static final int snackbar_action = 2131296627;
    public static final int snackbar_text = 2131296628;
    public static final int snap = 2131296629;
    public static final int snapMargins = 2131296630;
    public static final int spacer = 2131296631;
    public static final int split_action_bar = 2131296632;
    public static final int squareFrameLayout = 2131296633;
    public static final int src_atop = 2131296634;
    public static final int src_in = 2131296635;
    public static final int src_over = 2131296636;
    public static final int standard = 2131296637;
    public static final int start = 2131296638;
    public static final int status_bar_latest_event_content = 2131296639;
    public static final int stickerEdit = 2131296640;
    public static final int stickerLayout = 2131296641;
    public static final int stickerLayout1 = 2131296642;
    public static final int stickerViewLayout = 2131296643;
    public static final int sticker_effect_ly = 2131296644;
    public static final int sticker_more = 2131296645;
    public static final int sticker_recycler_view = 2131296646;
    public static final int stretch = 2131296647;
    public static final int submenuarrow = 2131296648;
    public static final int submit_area = 2131296649;
    public static final int tabLayout = 2131296650;
    public static final int tabMode = 2131296651;
    public static final int tag_transition_group = 2131296652;
    public static final int tag_unhandled_key_event_manager = 2131296653;
    public static final int tag_unhandled_key_listeners = 2131296654;
    public static final int temp_img = 2131296655;
    /**
     * text and text2 are one apart, 2131296656 and 2131296657. The text-prefixed names that follow
     * show the ordering rule: textStart comes before text_input_password_toggle, which comes
     * before textinput_counter, because 'S' < '_' < 'i' by character code.
     */
    public static final int text = 2131296656;
    public static final int text2 = 2131296657;
    public static final int textSpacerNoButtons = 2131296658;
    public static final int textSpacerNoTitle = 2131296659;
    public static final int textStart = 2131296660;
    public static final int text_input_password_toggle = 2131296661;
    public static final int textinput_counter = 2131296662;
    public static final int textinput_error = 2131296663;
    public static final int textinput_helper_text = 2131296664;
    public static final int thumbnail = 2131296665;
    public static final int time = 2131296666;
    /**
     * title, titleDividerNoCustom and title_config take 2131296667 to 2131296669. The camel-case
     * name sits between the bare name and the underscore one because 'D' sorts below '_'.
     */
    public static final int title = 2131296667;
    public static final int titleDividerNoCustom = 2131296668;
    public static final int title_config = 2131296669;
    public static final int title_desc = 2131296670;
    public static final int title_desc2 = 2131296671;
    public static final int title_permission = 2131296672;
    public static final int title_template = 2131296673;
    public static final int toolbar = 2131296674;
    public static final int toolbar_sticker = 2131296675;
    public static final int top = 2131296676;
    public static final int topLayout = 2131296677;
    public static final int topPanel = 2131296678;
    /**
     * touch_image is a prefix of touch_imageview and so precedes it, at 2131296679 against
     * 2131296680.
     */
    public static final int touch_image = 2131296679;
    public static final int touch_imageview = 2131296680;
    public static final int touch_outside = 2131296681;
    public static final int transition_current_scene = 2131296682;
    public static final int transition_layout_save = 2131296683;
    public static final int transition_position = 2131296684;
    public static final int transition_scene_layoutid_cache = 2131296685;
    public static final int transition_transform = 2131296686;
    public static final int tryAgain = 2131296687;
    public static final int tv_frame_more = 2131296688;
    public static final int tv_normal_more = 2131296689;
    public static final int tv_photo_frame_more = 2131296690;
    public static final int tv_smart_more = 2131296691;
    public static final int tv_sticker_more = 2131296692;
    /**
     * txtTotalImage precedes every txt_ name because 'T' sorts below '_', which places it at
     * 2131296693, one before txt_note.
     */
    public static final int txtTotalImage = 2131296693;
    public static final int txt_note = 2131296694;
    public static final int txt_note1 = 2131296695;
    public static final int txt_note_config = 2131296696;
    public static final int txt_pack_name = 2131296697;
    public static final int txt_per = 2131296698;
    public static final int txt_permission_config = 2131296699;
    public static final int txt_title = 2131296700;
    public static final int uniform = 2131296701;
    public static final int unlabeled = 2131296702;
    public static final int up = 2131296703;
    public static final int useLogo = 2131296704;
    /**
     * Unlike the iv and photoSortrView groups, view1 through view9 use digits, so their order
     * matches counting. view1 + k - 1 equals viewk for k from 1 to 9, with values 2131296705 to
     * 2131296713.
     */
    public static final int view1 = 2131296705;
    public static final int view2 = 2131296706;
    public static final int view3 = 2131296707;
    public static final int view4 = 2131296708;
    public static final int view5 = 2131296709;
    public static final int view6 = 2131296710;
    public static final int view7 = 2131296711;
    public static final int view8 = 2131296712;
    public static final int view9 = 2131296713;
    /**
     * viewPager follows view9 because uppercase 'P' has a higher code than '9'; view_offset_helper
     * comes next because '_' is higher still.
     */
    public static final int viewPager = 2131296714;
    public static final int view_offset_helper = 2131296715;
    public static final int visible = 2131296716;
    public static final int whats_new_ly = 2131296717;
    public static final int wide = 2131296718;
    public static final int withText = 2131296719;
    /**
     * Highest value in the table: 2131296720 is the base plus 464, the 465th and last entry.
     * Keeping the one-per-step numbering, a name sorted after this one would take 2131296721.
     */
    public static final int wrap_content = 2131296720;
}
