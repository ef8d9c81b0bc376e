package com.mibenia.composetemplate;

public final class R {
  private R() {}

  public static final class color {
    public static final int black = 0x7f060027;
    public static final int ic_launcher_background = 0x7f06007b;
    public static final int purple_200 = 0x7f06035e;
    public static final int purple_500 = 0x7f06035f;
    public static final int purple_700 = 0x7f060360;
    public static final int teal_200 = 0x7f06036d;
    public static final int teal_700 = 0x7f06036e;
    public static final int white = 0x7f060374;

    private color() {}
  }

  public static final class drawable {
    public static final int chris = 0x7f08008d;
    public static final int continue_google_pill = 0x7f0800a3;
    public static final int continue_with_google = 0x7f0800a4;
    public static final int ic_high_five = 0x7f08020a;
    public static final int ic_launcher_background = 0x7f08020c;
    public static final int ic_launcher_foreground = 0x7f08020d;
    public static final int nav_graph_root = 0x7f0802d3;
    public static final int profile_image = 0x7f0802e2;
    public static final int cloud_white = 0x7f0802e3;

    private drawable() {}
  }

  public static final class mipmap {
    public static final int ic_launcher = 0x7f0f0000;
    public static final int ic_launcher_round = 0x7f0f0001;

    private mipmap() {}
  }

  public static final class string {
    public static final int app_name = 0x7f120024;
    public static final int bio_label = 0x7f120026;
    public static final int block_user = 0x7f120027;
    public static final int cancel = 0x7f120035;
    public static final int com_google_firebase_crashlytics_mapping_file_id = 0x7f12003d;
    public static final int comment_label = 0x7f12003e;
    public static final int confirmation_block_user = 0x7f120051;
    public static final int confirmation_delete_comment = 0x7f120052;
    public static final int confirmation_delete_post = 0x7f120053;
    public static final int confirmation_flag_user = 0x7f120054;
    public static final int confirmation_unblock_user = 0x7f120055;
    public static final int daily_spending_label = 0x7f12005a;
    public static final int default_web_client_id = 0x7f12005d;
    public static final int delete_comment = 0x7f12005e;
    public static final int delete_post = 0x7f12005f;
    public static final int edit_comment = 0x7f120062;
    public static final int edit_comment_success = 0x7f120063;
    public static final int edit_post = 0x7f120064;
    public static final int edit_post_success = 0x7f120065;
    public static final int edit_profile = 0x7f120066;
    public static final int edit_profile_save_btn = 0x7f120067;
    public static final int edit_profile_title = 0x7f120068;
    public static final int editing_comment = 0x7f120069;
    public static final int editing_post = 0x7f12006a;
    public static final int email_label = 0x7f12006b;
    public static final int error_invalid_comment = 0x7f12006e;
    public static final int error_invalid_email = 0x7f12006f;
    public static final int error_invalid_password = 0x7f120070;
    public static final int error_invalid_phone = 0x7f120071;
    public static final int error_invalid_username = 0x7f120072;
    public static final int firebase_database_url = 0x7f1200ac;
    public static final int flag_sent = 0x7f1200ad;
    public static final int flag_user = 0x7f1200ae;
    public static final int follow = 0x7f1200af;
    public static final int followers = 0x7f1200b0;
    public static final int following = 0x7f1200b1;
    public static final int followings = 0x7f1200b2;
    public static final int gcm_defaultSenderId = 0x7f1200b3;
    public static final int go_back = 0x7f1200b4;
    public static final int go_to_screen = 0x7f1200b5;
    public static final int google_api_key = 0x7f1200b6;
    public static final int google_app_id = 0x7f1200b7;
    public static final int google_auth_web_client = 0x7f1200b8;
    public static final int google_crash_reporting_api_key = 0x7f1200b9;
    public static final int google_storage_bucket = 0x7f1200ba;
    public static final int in_this_community_no_member_has_ever_gone_without_support_typically_people_respond_in_minutes_if_not_seconds_to_show_you_that = 0x7f1200be;
    public static final int label_placeholder = 0x7f12025d;
    public static final int logout = 0x7f12025e;
    public static final int message = 0x7f1202be;
    public static final int no = 0x7f1202fe;
    public static final int parse_api_key = 0x7f120304;
    public static final int parse_client_key = 0x7f120305;
    public static final int parse_server_url = 0x7f120306;
    public static final int password_label = 0x7f120307;
    public static final int phone_label = 0x7f12030d;
    public static final int post_label = 0x7f12030e;
    public static final int preference_file_key = 0x7f12030f;
    public static final int project_id = 0x7f120310;
    public static final int screen_name = 0x7f12031c;
    public static final int set_sober_date = 0x7f120324;
    public static final int sidekick_email = 0x7f120327;
    public static final int sidekick_password = 0x7f120328;
    public static final int sidekick_username = 0x7f120329;
    public static final int sober_since = 0x7f12032a;
    public static final int support_is_on_the_way = 0x7f12032f;
    public static final int unblock = 0x7f120335;
    public static final int unblock_user = 0x7f120336;
    public static final int username_label = 0x7f120337;
    public static final int welcome_message = 0x7f120338;
    public static final int yes = 0x7f120339;
    public static final int you_are_coming_from = 0x7f12033a;
    public static final int you_re_never_alone = 0x7f12033b;
    public static final int your_post_is_live = 0x7f12033c;
    public static final int notion_base_url = 0x7f12033d;
    public static final int notion_token = 0x7f12033e;
    public static final int ip_location_url = 0x7f12033f;
    public static final int google_sign_in_account = 0x7f120340;

    private string() {}
  }

  public static final class style {
    public static final int Theme_AppTheme = 0x7f13026a;
    public static final int Theme_AppTheme_Splash = 0x7f13026b;

    private style() {}
  }

  public static final class xml {
    public static final int backup_rules = 0x7f150001;
    public static final int data_extraction_rules = 0x7f150002;

    private xml() {}
  }
}
