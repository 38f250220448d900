package com.pelveria.bomberbotfree;

public final class R {
    public static final class attr {
        public static final int adSize = 2130771968;
        public static final int adSizes = 2130771969;
        public static final int adUnitId = 2130771970;
        public static final int buttonSize = 2130771974;
        public static final int circleCrop = 2130771973;
        public static final int colorScheme = 2130771975;
        public static final int imageAspectRatio = 2130771972;
        public static final int imageAspectRatioAdjust = 2130771971;
        public static final int scopeUris = 2130771976;
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 2131034128;
        public static final int common_google_signin_btn_text_dark_default = 2131034112;
        public static final int common_google_signin_btn_text_dark_disabled = 2131034113;
        public static final int common_google_signin_btn_text_dark_focused = 2131034114;
        public static final int common_google_signin_btn_text_dark_pressed = 2131034115;
        public static final int common_google_signin_btn_text_light = 2131034129;
        public static final int common_google_signin_btn_text_light_default = 2131034116;
        public static final int common_google_signin_btn_text_light_disabled = 2131034117;
        public static final int common_google_signin_btn_text_light_focused = 2131034118;
        public static final int common_google_signin_btn_text_light_pressed = 2131034119;
        public static final int common_plus_signin_btn_text_dark = 2131034130;
        public static final int common_plus_signin_btn_text_dark_default = 2131034120;
        public static final int common_plus_signin_btn_text_dark_disabled = 2131034121;
        public static final int common_plus_signin_btn_text_dark_focused = 2131034122;
        public static final int common_plus_signin_btn_text_dark_pressed = 2131034123;
        public static final int common_plus_signin_btn_text_light = 2131034131;
        public static final int common_plus_signin_btn_text_light_default = 2131034124;
        public static final int common_plus_signin_btn_text_light_disabled = 2131034125;
        public static final int common_plus_signin_btn_text_light_focused = 2131034126;
        public static final int common_plus_signin_btn_text_light_pressed = 2131034127;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837504;
        public static final int common_google_signin_btn_icon_dark = 2130837505;
        public static final int common_google_signin_btn_icon_dark_disabled = 2130837506;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837507;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837508;
        public static final int common_google_signin_btn_icon_dark_pressed = 2130837509;
        public static final int common_google_signin_btn_icon_light = 2130837510;
        public static final int common_google_signin_btn_icon_light_disabled = 2130837511;
        public static final int common_google_signin_btn_icon_light_focused = 2130837512;
        public static final int common_google_signin_btn_icon_light_normal = 2130837513;
        public static final int common_google_signin_btn_icon_light_pressed = 2130837514;
        public static final int common_google_signin_btn_text_dark = 2130837515;
        public static final int common_google_signin_btn_text_dark_disabled = 2130837516;
        public static final int common_google_signin_btn_text_dark_focused = 2130837517;
        public static final int common_google_signin_btn_text_dark_normal = 2130837518;
        public static final int common_google_signin_btn_text_dark_pressed = 2130837519;
        public static final int common_google_signin_btn_text_light = 2130837520;
        public static final int common_google_signin_btn_text_light_disabled = 2130837521;
        public static final int common_google_signin_btn_text_light_focused = 2130837522;
        public static final int common_google_signin_btn_text_light_normal = 2130837523;
        public static final int common_google_signin_btn_text_light_pressed = 2130837524;
        public static final int common_ic_googleplayservices = 2130837525;
        public static final int common_plus_signin_btn_icon_dark = 2130837526;
        public static final int common_plus_signin_btn_icon_dark_disabled = 2130837527;
        public static final int common_plus_signin_btn_icon_dark_focused = 2130837528;
        public static final int common_plus_signin_btn_icon_dark_normal = 2130837529;
        public static final int common_plus_signin_btn_icon_dark_pressed = 2130837530;
        public static final int common_plus_signin_btn_icon_light = 2130837531;
        public static final int common_plus_signin_btn_icon_light_disabled = 2130837532;
        public static final int common_plus_signin_btn_icon_light_focused = 2130837533;
        public static final int common_plus_signin_btn_icon_light_normal = 2130837534;
        public static final int common_plus_signin_btn_icon_light_pressed = 2130837535;
        public static final int common_plus_signin_btn_text_dark = 2130837536;
        public static final int common_plus_signin_btn_text_dark_disabled = 2130837537;
        public static final int common_plus_signin_btn_text_dark_focused = 2130837538;
        public static final int common_plus_signin_btn_text_dark_normal = 2130837539;
        public static final int common_plus_signin_btn_text_dark_pressed = 2130837540;
        public static final int common_plus_signin_btn_text_light = 2130837541;
        public static final int common_plus_signin_btn_text_light_disabled = 2130837542;
        public static final int common_plus_signin_btn_text_light_focused = 2130837543;
        public static final int common_plus_signin_btn_text_light_normal = 2130837544;
        public static final int common_plus_signin_btn_text_light_pressed = 2130837545;
        public static final int ic_plusone_medium_off_client = 2130837546;
        public static final int ic_plusone_small_off_client = 2130837547;
        public static final int ic_plusone_standard_off_client = 2130837548;
        public static final int ic_plusone_tall_off_client = 2130837549;
        public static final int icon = 2130837550;
    }

    public static final class id {
        public static final int adjust_height = 2131230720;
        public static final int adjust_width = 2131230721;
        public static final int auto = 2131230726;
        public static final int dark = 2131230727;
        public static final int icon_only = 2131230723;
        public static final int light = 2131230728;
        public static final int none = 2131230722;
        public static final int standard = 2131230724;
        public static final int wide = 2131230725;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131099648;
    }

    public static final class raw {
        public static final int alarm = 2130903040;
        public static final int bugedgetile = 2130903041;
        public static final int buglevel = 2130903042;
        public static final int bugtile = 2130903043;
        public static final int cathortile = 2130903044;
        public static final int catlevel = 2130903045;
        public static final int catsheet0 = 2130903046;
        public static final int catsheet1 = 2130903047;
        public static final int catsheet2 = 2130903048;
        public static final int catsheet3 = 2130903049;
        public static final int catsheet4 = 2130903050;
        public static final int catsheet5 = 2130903051;
        public static final int cattile = 2130903052;
        public static final int catverttile = 2130903053;
        public static final int charsheet = 2130903054;
        public static final int circuitlevel = 2130903055;
        public static final int circuitsides = 2130903056;
        public static final int circuittile = 2130903057;
        public static final int cratehortile = 2130903058;
        public static final int cratelevel = 2130903059;
        public static final int cratetile = 2130903060;
        public static final int desertedgecornervert = 2130903061;
        public static final int desertedgehortile = 2130903062;
        public static final int desertlevel = 2130903063;
        public static final int deserttile = 2130903064;
        public static final int dirttile = 2130903065;
        public static final int electronic_d_turn_around = 2130903066;
        public static final int electronic_q_80s_incarnate = 2130903067;
        public static final int electronic_t_terrible = 2130903068;
        public static final int explosion = 2130903069;
        public static final int flameedgecorner = 2130903070;
        public static final int flameedgehortile = 2130903071;
        public static final int flamelevel = 2130903072;
        public static final int flames = 2130903073;
        public static final int flametile = 2130903074;
        public static final int floppysheet = 2130903075;
        public static final int greycorner = 2130903076;
        public static final int greyhortile = 2130903077;
        public static final int greylevel = 2130903078;
        public static final int greytile = 2130903079;
        public static final int greytilelines = 2130903080;
        public static final int greyverttile = 2130903081;
        public static final int heavily_medicated = 2130903082;
        public static final int hockeycorner = 2130903083;
        public static final int hockeyhortile = 2130903084;
        public static final int hockeylevel = 2130903085;
        public static final int hockeytile = 2130903086;
        public static final int hockeyverttile = 2130903087;
        public static final int horblock = 2130903088;
        public static final int labhortile = 2130903089;
        public static final int lablevel = 2130903090;
        public static final int labtext = 2130903091;
        public static final int labtile = 2130903092;
        public static final int labverttile = 2130903093;
        public static final int level0 = 2130903094;
        public static final int mainsheet = 2130903095;
        public static final int mana = 2130903096;
        public static final int message = 2130903097;
        public static final int outline = 2130903098;
        public static final int punch1 = 2130903099;
        public static final int punch2 = 2130903100;
        public static final int stick2 = 2130903101;
        public static final int suicide = 2130903102;
        public static final int tech_f_grind = 2130903103;
        public static final int trance_a_metal_rush = 2130903104;
        public static final int trance_b_clunk = 2130903105;
        public static final int trance_g_dampen = 2130903106;
        public static final int trance_h_jumper = 2130903107;
        public static final int trance_l_pickitah_motion = 2130903108;
        public static final int treads = 2130903109;
        public static final int vertblock = 2130903110;
    }

    public static final class string {
        public static final int accept = 2130968576;
        public static final int app_id = 2130968613;
        public static final int app_misconfigured = 2130968614;
        public static final int app_name = 2130968615;
        public static final int common_google_play_services_api_unavailable_text = 2130968577;
        public static final int common_google_play_services_enable_button = 2130968578;
        public static final int common_google_play_services_enable_text = 2130968579;
        public static final int common_google_play_services_enable_title = 2130968580;
        public static final int common_google_play_services_install_button = 2130968581;
        public static final int common_google_play_services_install_text_phone = 2130968582;
        public static final int common_google_play_services_install_text_tablet = 2130968583;
        public static final int common_google_play_services_install_title = 2130968584;
        public static final int common_google_play_services_invalid_account_text = 2130968585;
        public static final int common_google_play_services_invalid_account_title = 2130968586;
        public static final int common_google_play_services_network_error_text = 2130968587;
        public static final int common_google_play_services_network_error_title = 2130968588;
        public static final int common_google_play_services_notification_ticker = 2130968589;
        public static final int common_google_play_services_resolution_required_text = 2130968590;
        public static final int common_google_play_services_resolution_required_title = 2130968591;
        public static final int common_google_play_services_restricted_profile_text = 2130968592;
        public static final int common_google_play_services_restricted_profile_title = 2130968593;
        public static final int common_google_play_services_sign_in_failed_text = 2130968594;
        public static final int common_google_play_services_sign_in_failed_title = 2130968595;
        public static final int common_google_play_services_unknown_issue = 2130968596;
        public static final int common_google_play_services_unsupported_text = 2130968597;
        public static final int common_google_play_services_unsupported_title = 2130968598;
        public static final int common_google_play_services_update_button = 2130968599;
        public static final int common_google_play_services_update_text = 2130968600;
        public static final int common_google_play_services_update_title = 2130968601;
        public static final int common_google_play_services_updating_text = 2130968602;
        public static final int common_google_play_services_updating_title = 2130968603;
        public static final int common_google_play_services_wear_update_text = 2130968604;
        public static final int common_open_on_phone = 2130968605;
        public static final int common_signin_button_text = 2130968606;
        public static final int common_signin_button_text_long = 2130968607;
        public static final int create_calendar_message = 2130968608;
        public static final int create_calendar_title = 2130968609;
        public static final int decline = 2130968610;
        public static final int demolition_expert = 2130968616;
        public static final int fifty_wins = 2130968617;
        public static final int gamehelper_app_misconfigured = 2130968618;
        public static final int gamehelper_license_failed = 2130968619;
        public static final int gamehelper_sign_in_failed = 2130968620;
        public static final int gamehelper_unknown_error = 2130968621;
        public static final int hundred_wins = 2130968622;
        public static final int leaderboard_match_wins = 2130968623;
        public static final int license_failed = 2130968624;
        public static final int perfect_match = 2130968625;
        public static final int sign_in_failed = 2130968626;
        public static final int store_picture_message = 2130968611;
        public static final int store_picture_title = 2130968612;
        public static final int talkin_bout_practice = 2130968627;
        public static final int thousand_wins = 2130968628;
        public static final int unknown_error = 2130968629;
    }

    public static final class style {
        public static final int Theme_Default = 2131165184;
        public static final int Theme_FullScreen = 2131165185;
        public static final int Theme_IAPTheme = 2131165186;
        public static final int Theme_NoTitle = 2131165187;
    }

    public static final class styleable {
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        public static final int[] AdsAttrs = {2130771968, 2130771969, 2130771970};
        public static final int[] LoadingImageView = {2130771971, 2130771972, 2130771973};
        public static final int[] SignInButton = {2130771974, 2130771975, 2130771976};
    }
}
