package com.iss.taporic;

public final class R {
    public static final class array {
        public static final int channel_pref = 2131296257;
        public static final int freq_pref = 2131296256;
        public static final int speed_pref = 2131296259;
        public static final int wave_pref = 2131296258;
    }

    public static final class attr {
        public static final int gradient_center = 2130771973;
        public static final int gradient_end = 2130771972;
        public static final int gradient_start = 2130771971;
        public static final int gradient_transparent = 2130771970;
        public static final int gravity = 2130772021;
        public static final int ic_android = 2130771976;
        public static final int ic_any = 2130771977;
        public static final int ic_audiotrack = 2130771978;
        public static final int ic_autorenew = 2130771979;
        public static final int ic_build = 2130771980;
        public static final int ic_close = 2130771981;
        public static final int ic_exit = 2130771982;
        public static final int ic_eye = 2130771983;
        public static final int ic_eye_off = 2130771984;
        public static final int ic_file_upload = 2130771985;
        public static final int ic_floppy = 2130771986;
        public static final int ic_folder = 2130771987;
        public static final int ic_frame = 2130771988;
        public static final int ic_graphic_eq = 2130771989;
        public static final int ic_home = 2130771990;
        public static final int ic_menu = 2130771991;
        public static final int ic_more_horiz = 2130771992;
        public static final int ic_more_vert = 2130771993;
        public static final int ic_mouse = 2130771994;
        public static final int ic_navigate_before = 2130771995;
        public static final int ic_navigate_next = 2130771996;
        public static final int ic_navigate_off = 2130771997;
        public static final int ic_photo = 2130771998;
        public static final int ic_picture = 2130771999;
        public static final int ic_play_arrow_off = 2130772000;
        public static final int ic_play_arrow_on = 2130772001;
        public static final int ic_play_off = 2130772009;
        public static final int ic_play_on = 2130772010;
        public static final int ic_player_next = 2130772002;
        public static final int ic_player_play = 2130772003;
        public static final int ic_player_prev = 2130772004;
        public static final int ic_player_stop = 2130772005;
        public static final int ic_playlist_auto = 2130772006;
        public static final int ic_playlist_pause = 2130772007;
        public static final int ic_playlist_play = 2130772008;
        public static final int ic_power = 2130772011;
        public static final int ic_run_off = 2130772012;
        public static final int ic_run_on = 2130772013;
        public static final int ic_search = 2130772014;
        public static final int ic_settings = 2130772015;
        public static final int ic_tape = 2130772017;
        public static final int ic_tape_bad = 2130772016;
        public static final int maxLinesPerItem = 2130772022;
        public static final int maxValue = 2130771969;
        public static final int minValue = 2130771968;
        public static final int text = 2130772018;
        public static final int textColor = 2130772019;
        public static final int textSize = 2130772020;
        public static final int trackpad_background_color = 2130771974;
        public static final int trackpad_drawing_color = 2130771975;
    }

    public static final class color {
        public static final int gray_dark = 2131099651;
        public static final int gray_light = 2131099649;
        public static final int gray_middle = 2131099650;
        public static final int transparent = 2131099648;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165185;
        public static final int activity_vertical_margin = 2131165186;
        public static final int basic_viewer_padding = 2131165192;
        public static final int hex_viewer_padding = 2131165194;
        public static final int hires_viewer_padding = 2131165193;
        public static final int list_item_button_padding = 2131165188;
        public static final int list_item_button_small_padding = 2131165189;
        public static final int list_item_padding = 2131165187;
        public static final int music_player_progress_bar_margin = 2131165191;
        public static final int music_player_side_button_margin = 2131165190;
        public static final int zero = 2131165184;
    }

    public static final class drawable {
        public static final int cases = 2130837504;
        public static final int cases_land = 2130837505;
        public static final int cases_trans = 2130837506;
        public static final int cases_trans_land = 2130837507;
        public static final int ic_android_black = 2130837508;
        public static final int ic_android_white = 2130837509;
        public static final int ic_any_black = 2130837510;
        public static final int ic_any_white = 2130837511;
        public static final int ic_audiotrack_black = 2130837512;
        public static final int ic_audiotrack_white = 2130837513;
        public static final int ic_autorenew_black = 2130837514;
        public static final int ic_autorenew_white = 2130837515;
        public static final int ic_build_black = 2130837516;
        public static final int ic_build_white = 2130837517;
        public static final int ic_close_black = 2130837518;
        public static final int ic_close_white = 2130837519;
        public static final int ic_empty = 2130837520;
        public static final int ic_exit_black = 2130837521;
        public static final int ic_exit_white = 2130837522;
        public static final int ic_eye_black = 2130837523;
        public static final int ic_eye_off_black = 2130837524;
        public static final int ic_eye_off_white = 2130837525;
        public static final int ic_eye_white = 2130837526;
        public static final int ic_file_upload_black = 2130837527;
        public static final int ic_file_upload_white = 2130837528;
        public static final int ic_floppy_black = 2130837529;
        public static final int ic_floppy_white = 2130837530;
        public static final int ic_folder_black = 2130837531;
        public static final int ic_folder_white = 2130837532;
        public static final int ic_frame_black = 2130837533;
        public static final int ic_frame_white = 2130837534;
        public static final int ic_graphic_eq_black = 2130837535;
        public static final int ic_graphic_eq_white = 2130837536;
        public static final int ic_home_black = 2130837537;
        public static final int ic_home_white = 2130837538;
        public static final int ic_launcher = 2130837539;
        public static final int ic_launcher_light = 2130837540;
        public static final int ic_menu = 2130837541;
        public static final int ic_menu_black = 2130837542;
        public static final int ic_menu_white = 2130837543;
        public static final int ic_more_horiz_black = 2130837544;
        public static final int ic_more_horiz_white = 2130837545;
        public static final int ic_more_vert_black = 2130837546;
        public static final int ic_more_vert_white = 2130837547;
        public static final int ic_mouse_black = 2130837548;
        public static final int ic_mouse_white = 2130837549;
        public static final int ic_navigate_before_black = 2130837550;
        public static final int ic_navigate_before_white = 2130837551;
        public static final int ic_navigate_next_black = 2130837552;
        public static final int ic_navigate_next_white = 2130837553;
        public static final int ic_navigate_off_black = 2130837554;
        public static final int ic_navigate_off_white = 2130837555;
        public static final int ic_photo_black = 2130837556;
        public static final int ic_photo_white = 2130837557;
        public static final int ic_picture_black = 2130837558;
        public static final int ic_picture_white = 2130837559;
        public static final int ic_play_arrow_off_black = 2130837560;
        public static final int ic_play_arrow_off_white = 2130837561;
        public static final int ic_play_arrow_on_black = 2130837562;
        public static final int ic_play_arrow_on_white = 2130837563;
        public static final int ic_play_off_black = 2130837564;
        public static final int ic_play_off_white = 2130837565;
        public static final int ic_play_on_black = 2130837566;
        public static final int ic_play_on_white = 2130837567;
        public static final int ic_player_next_black = 2130837568;
        public static final int ic_player_next_white = 2130837569;
        public static final int ic_player_play_black = 2130837570;
        public static final int ic_player_play_white = 2130837571;
        public static final int ic_player_prev_black = 2130837572;
        public static final int ic_player_prev_white = 2130837573;
        public static final int ic_player_stop_black = 2130837574;
        public static final int ic_player_stop_white = 2130837575;
        public static final int ic_playlist_auto_black = 2130837576;
        public static final int ic_playlist_auto_white = 2130837577;
        public static final int ic_playlist_pause_black = 2130837578;
        public static final int ic_playlist_pause_white = 2130837579;
        public static final int ic_playlist_play_black = 2130837580;
        public static final int ic_playlist_play_white = 2130837581;
        public static final int ic_power_black = 2130837582;
        public static final int ic_power_white = 2130837583;
        public static final int ic_run_off_black = 2130837584;
        public static final int ic_run_off_white = 2130837585;
        public static final int ic_run_on_black = 2130837586;
        public static final int ic_run_on_white = 2130837587;
        public static final int ic_search_black = 2130837588;
        public static final int ic_search_white = 2130837589;
        public static final int ic_settings_black = 2130837590;
        public static final int ic_settings_white = 2130837591;
        public static final int ic_tape_bad_black = 2130837592;
        public static final int ic_tape_bad_white = 2130837593;
        public static final int ic_tape_black = 2130837594;
        public static final int ic_tape_white = 2130837595;
        public static final int new_back_black = 2130837596;
        public static final int new_back_white = 2130837597;
    }

    public static final class id {
        public static final int action_44100 = 2131034178;
        public static final int action_48000 = 2131034177;
        public static final int action_exit = 2131034172;
        public static final int action_home = 2131034170;
        public static final int action_menu = 2131034168;
        public static final int action_refresh = 2131034171;
        public static final int action_settings = 2131034169;
        public static final int action_tap_view = 2131034176;
        public static final int action_upload_chrono = 2131034173;
        public static final int action_upload_demo = 2131034174;
        public static final int action_upload_driver = 2131034175;
        public static final int bottom = 2131034113;
        public static final int button_0 = 2131034160;
        public static final int button_del = 2131034162;
        public static final int button_h = 2131034159;
        public static final int button_l = 2131034161;
        public static final int button_minus = 2131034157;
        public static final int button_plus = 2131034155;
        public static final int center = 2131034120;
        public static final int center_horizontal = 2131034118;
        public static final int center_vertical = 2131034116;
        public static final int check_box_loop = 2131034163;
        public static final int clip_horizontal = 2131034123;
        public static final int clip_vertical = 2131034122;
        public static final int dump = 2131034130;
        public static final int edit_period = 2131034156;
        public static final int edit_samples = 2131034158;
        public static final int end = 2131034125;
        public static final int fill = 2131034121;
        public static final int fill_horizontal = 2131034119;
        public static final int fill_vertical = 2131034117;
        public static final int home_indicator = 2131034167;
        public static final int item_autorun = 2131034126;
        public static final int item_icon = 2131034150;
        public static final int item_info = 2131034141;
        public static final int item_layout_container = 2131034138;
        public static final int item_layout_info_container = 2131034139;
        public static final int item_layout_name_info = 2131034140;
        public static final int item_name = 2131034127;
        public static final int item_progress = 2131034142;
        public static final int joystick = 2131034132;
        public static final int left = 2131034114;
        public static final int listing = 2131034128;
        public static final int music_player_control_view = 2131034143;
        public static final int no_tap_files = 2131034134;
        public static final int no_tap_files_layout = 2131034133;
        public static final int picture = 2131034131;
        public static final int player_button_play = 2131034145;
        public static final int player_button_playlist = 2131034146;
        public static final int player_tap_activity = 2131034135;
        public static final int player_tap_control = 2131034136;
        public static final int player_tap_control_include = 2131034137;
        public static final int player_wav_activity = 2131034147;
        public static final int player_wav_control = 2131034148;
        public static final int player_wav_control_include = 2131034149;
        public static final int progress_loader = 2131034129;
        public static final int right = 2131034115;
        public static final int scope = 2131034153;
        public static final int spectrum = 2131034154;
        public static final int start = 2131034124;
        public static final int synthesizer_control = 2131034164;
        public static final int synthesizer_control_include = 2131034165;
        public static final int top = 2131034112;
        public static final int trackpad = 2131034166;
        public static final int unused = 2131034144;
        public static final int unused_left = 2131034151;
        public static final int unused_right = 2131034152;
    }

    public static final class layout {
        public static final int application_activity_list = 2130903040;
        public static final int application_activity_list_item = 2130903041;
        public static final int basic_viewer_dialog = 2130903042;
        public static final int hex_viewer_dialog = 2130903043;
        public static final int hires_viewer_dialog = 2130903044;
        public static final int joystick_activity = 2130903045;
        public static final int no_tap_files = 2130903046;
        public static final int player_tap_activity_list = 2130903047;
        public static final int player_tap_activity_list_item = 2130903048;
        public static final int player_tap_control = 2130903049;
        public static final int player_wav_activity_list = 2130903050;
        public static final int player_wav_activity_list_item = 2130903051;
        public static final int player_wav_control = 2130903052;
        public static final int scope_activity = 2130903053;
        public static final int synthesizer_activity = 2130903054;
        public static final int synthesizer_control = 2130903055;
        public static final int trackpad_activity = 2130903056;
    }

    public static final class menu {
        public static final int application_menu = 2131427328;
        public static final int application_menu_overflow = 2131427329;
        public static final int joystick_menu = 2131427330;
        public static final int joystick_menu_overflow = 2131427331;
        public static final int player_tap_menu = 2131427332;
        public static final int player_wav_menu = 2131427333;
        public static final int scope_menu = 2131427334;
        public static final int synthesizer_menu = 2131427335;
        public static final int synthesizer_menu_overflow = 2131427336;
        public static final int trackpad_menu = 2131427337;
        public static final int trackpad_menu_overflow = 2131427338;
    }

    public static final class string {
        public static final int action_exit = 2131230735;
        public static final int action_home = 2131230736;
        public static final int action_play = 2131230752;
        public static final int action_playstop = 2131230753;
        public static final int action_record = 2131230754;
        public static final int action_refresh = 2131230737;
        public static final int action_scope = 2131230738;
        public static final int action_settings = 2131230740;
        public static final int action_synthesizer = 2131230739;
        public static final int action_upload_chrono = 2131230743;
        public static final int action_upload_demo = 2131230741;
        public static final int action_upload_driver = 2131230742;
        public static final int app_name = 2131230720;
        public static final int cancel = 2131230723;
        public static final int empty = 2131230721;
        public static final int failed_to_create = 2131230748;
        public static final int message_bad_tap_file = 2131230756;
        public static final int message_loading = 2131230755;
        public static final int message_not_dsk_file = 2131230757;
        public static final int new_directory = 2131230746;
        public static final int new_directory_name = 2131230747;
        public static final int no_home_directory = 2131230744;
        public static final int no_tap_files = 2131230745;
        public static final int ok = 2131230722;
        public static final int reset_to_default_value = 2131230749;
        public static final int text_0 = 2131230761;
        public static final int text_44100 = 2131230767;
        public static final int text_48000 = 2131230766;
        public static final int text_del = 2131230763;
        public static final int text_h = 2131230760;
        public static final int text_l = 2131230762;
        public static final int text_loop = 2131230768;
        public static final int text_loopback_minitor = 2131230758;
        public static final int text_minus = 2131230765;
        public static final int text_plus = 2131230764;
        public static final int text_sample_period = 2131230759;
        public static final int title_application_activity = 2131230724;
        public static final int title_basic_viewer_dialog = 2131230732;
        public static final int title_hex_viewer_dialog = 2131230734;
        public static final int title_hires_viewer_dialog = 2131230733;
        public static final int title_joystick_activity = 2131230731;
        public static final int title_loading = 2131230751;
        public static final int title_player_tap_activity = 2131230726;
        public static final int title_player_wav_activity = 2131230727;
        public static final int title_preferences_activity = 2131230725;
        public static final int title_scope_activity = 2131230728;
        public static final int title_synthesizer_activity = 2131230729;
        public static final int title_tapfiles = 2131230750;
        public static final int title_trackpad_activity = 2131230730;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131361792;
        public static final int AppTheme = 2131361793;
        public static final int Oric_1 = 2131361795;
        public static final int Oric_Atmos = 2131361794;
    }

    public static final class styleable {
        public static final int[] ListViewText = {2130772018, 2130772019, 2130772020, 2130772021, 2130772022};
        public static final int ListViewText_gravity = 3;
        public static final int ListViewText_maxLinesPerItem = 4;
        public static final int ListViewText_text = 0;
        public static final int ListViewText_textColor = 1;
        public static final int ListViewText_textSize = 2;
        public static final int[] PreferenceInteger = {2130771968, 2130771969};
        public static final int PreferenceInteger_maxValue = 1;
        public static final int PreferenceInteger_minValue = 0;
    }

    public static final class xml {
        public static final int preferences = 2130968576;
    }
}
