/*
 * Central table of shared names and values: string keys (mostly lowercase snake-case labels such
 * as "category_id" or "test_id"), user-facing message texts, integer codes, a database file name
 * and version, and a few mutable static flags. Nothing here runs logic. Other code reads these
 * fields directly, so a value written under one of these keys in one place can be read back
 * elsewhere through the same constant. Several distinct constants hold identical strings, so they
 * address the same slot in any map or store keyed by them. The non-final fields act as
 * process-wide shared state that any caller can reassign.
 */
package com.TalviMex.android.examprep.util;

/**
 * Every member is static, so the class is used through its name without creating an instance.
 * Final fields initialised with literals are compile-time constants that Java copies into each
 * reading class, so an edited value takes effect only where those classes are recompiled. The
 * non-final fields are read at run time instead.
 */
public class Constants {

    /**
     * APP and APP_NAME hold the same text, so either yields the same label.
     */
    public static final String APP = "ExamPrep";
    public static final String APP_NAME = "ExamPrep";
    public static final String DATATRANSFERFLAG = "DTflag";
    public static final String NO_DB_ENTRY = "no_entry_in_database";
    /**
     * Not final, so this message can be replaced at run time, and every later reader sees the
     * replacement rather than the literal.
     */
    public static String TCY_NOT_WORKING = "we are experiencing some network problems, please wait for a few seconds then click on ok to check again";

    /**
     * Mutable key name: reassigning it changes which key later readers use, so a value stored
     * under the old name is no longer reached through this field.
     */
    public static String New_Category_Detail = "New_Category_Detail";
    /**
     * APP_FLAG, DEV, DOMAIN_TYPE and DAYS_FOR_FLEXIBLE_UPDATE all hold 0, so a comparison against
     * one of them matches the others as well.
     */
    public static final int APP_FLAG = 0;
    public static final int APP_FLAG_FINAL = 23;
    /**
     * The three permission request codes are distinct (camera 691, storage 692, microphone 693),
     * so one result handler comparing the returned code can tell which request it answers. A new
     * code needs a value not already used here, including the 123 below.
     */
    public static final int PERMISSION_REQUEST_CAMERA = 691;
    public static final int PERMISSION_REQUEST_MICROPHONE = 693;
    public static final int PERMISSION_REQUEST_STORAGE = 692;
    public static final String PLATFORM = "android";
    public static final String DEVICE_ID = "device_id";

    public static final String APP_IN_BACKGROUND = "app_in_bg";
    public static final String PUSH_NOTIFICATION = "pushNotification";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String NEW_NOTIFICATION_RECEIVED_LISTENER = "NEW_NOTIFICATION_RECEIVED_LISTENER";
    /**
     * NOTIFICATION_TITLE equals TITLE ("title"), NOTIFICATION_MESSAGE equals MESSAGE and
     * NOTIFICATION_TYPE equals TYPE. Writing a pair of these into one container therefore stores a
     * single entry, and the later write replaces the earlier one.
     */
    public static final String NOTIFICATION_TITLE = "title";
    public static final String NOTIFICATION_ID_TPC = "nid";
    public static final String NOTIFICATION_MESSAGE = "message";
    public static final String NOTIFICATION_URL = "url";
    public static final String NOTIFICATION_TYPE = "type";
    public static final String TIME = "time";
    public static final String DTIME = "stamptime";
    /**
     * Mutable shared flag that starts false. Nothing in this class resets it, so whoever sets it
     * must also clear it.
     */
    public static boolean NEW_NOTIFICATION_RECEIVED = false;
    public static final String TYPE = "type";
    public static final String VIDEO_LINK = "video_link";
    /**
     * Mutable flag, false at class load, with the same process-wide visibility as the other
     * non-final fields.
     */
    public static boolean GRERMATISMOCK= false;
    public static final String IS_MOCK = "isMock";
    public static final String RESUME_QUESTION = "resume_question";
    public static final String RESUME_TEST = "resume_test";
    public static final String CATEGORY = "category";
    public static final String CATEGORY_ID = "categoryId";
    /**
     * CATEGORY_ID ("categoryId") and CATEGORY_ID_ ("category_id") differ only in spelling, so they
     * name two separate keys. Reading with one does not find a value written with the other.
     */
    public static final String CATEGORY_ID_ = "category_id";
    public static final String LATLANG = "lat_lng";
    /**
     * ID and REFERRAL both hold "id", so they refer to the same key.
     */
    public static final String ID = "id";
    public static final String INSECTION_COUNTER = "insection_counter";
    public static final String PREF_NAME = "main_cat_name";
    public static  final String SUB_ID = "sub_id";
    public static final String PREF_ID = "main_cat_id";
    public static final String SELECTED_FONT = "selected_font";
    public static final String POSBTN = "posbtn";
    public static final String DESCRIPTION = "description";
    public static final String TITLE = "title";
    public static final String MESSAGE = "message";
    public static final String NEGBTN = "negbtn";
    /**
     * Message texts like this are plain Java literals rather than resources, so they appear in
     * English regardless of the device locale.
     */
    public static final String MEMORY = "Not enough memory to store files.";
    public static final String CORRECT = "correct";
    public static final String INCORRECT = "incorrect";
    public static final String OPTIONS = "options";
    public static final String ANSWER = "answer";
    public static final String ATTENDANCE = "attendance";
    public static final String QUESTION = "question";
    public static final String QUESTIONS = "questions";
    public static final String QUESTION_NOT_VISITED = "question_not_visited";
    public static final String USER_ANS = "answer_given";
    public static final String MARKED  = "is_marked";
    public static final String RESULT  = "result";
    public static final String ATTEMPTED  = "attempted";
    public static final String TEST_TAKEN  = "test_taken";
    public static final String COMMENT  = "comment";
    public static final String MODULE = "module";
    public static final String SAVE = "save";
    public static final String SCORE = "score";
    public static final String ACTION = "action";
    public static final String SECTIONS  = "sections";
    public static final String SOME_WRONG  = "Something went wrong.";
    /**
     * SOME_WRONG and SOMETHING_WRONG have different wording, so changing one does not alter
     * messages shown through the other.
     */
    public static final String SOMETHING_WRONG = "An error occurred! Please try again.";
    public static final String TRY_AGAIN_BTN  = "Try Again";
    public static final String GCM_TOKEN = "gcmToken";
    public static final String TOKEN = "token";
    public static final int DEV = 0;
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String DATA = "extra_data";
    public static final String JSON = "json";
    public static final String JSON_STRING = "Jsonstring";
    public static final String JSONCOUNT = "jsoncount_for_db";
    public static final String SETTINGS = "settings";
    public static final String VERSION_KEY = "version_key";
    public static final String SUBCATEGORY = "subcategory";
    public static final String PRODUCT_ID = "product_id";
    public static final String CHLNG_ID = "challenge_id";
    public static final String CHALLENGE_FLAG = "challenge_flag";
    public static final String CHLNG_TYPE = "challenge_type";
    public static final String FREE_TESTS = "free_tests";
    public static final String ONLINE_TEST = "online_test";
    public static final String MOB_NUM = "mobile_num";
    public static final String USER_TYPE = "user_type";
    public static final String SHOW_SECTIONAL_ANALYSIS = "show_sectional_analysis";
    public static final String SHOW_COMPARATIVE = "show_comparative_analysis";
    public static final String SHOW_ONLINE_TEST = "show_online_test";
    public static final String SHOW_GK = "show_gk";
    public static final String COUNTER_FLAG = "counter_flag";
    public static final String SUBCAT_ID = "subcat_id";
    public static final String TEST_NAME = "test_name";
    public static final String TEST_TYPE = "test_type";
    public static final String CAT_ID = "cat_id";
    public static final String CAT_NAME = "cat_name";
    public static final String FORUM_ID = "forum_id";
    public static final String TEST_ID = "test_id";
    public static final String QUES_ID = "question_id";
    public static final String PDF_LIST_SERVICE = "pdf_list_service";
    public static final String TEST_LIST_SERVICE = "test_list_service";
    public static final String VIDEO_LIST_SERVICE = "video_list_service";
    public static final String EXAM_LEVEL_SERVICE = "exam_level_service";
    public static final String EXAM_LEVEL_TOPIC_SERVICE = "exam_level_topic_service";
    public static final String EXAM_SUB_LEVEL_SERVICE = "exam_sub_level_service";
    public static final String SCHDULE_TOPIC_SERVICE = "schdule_topic_service";
    public static final String CATEGORY_NAME = "category_name";
    public static final String TRY_AGAIN = "Please try again.";
    public static final String TEST_GEN_TABLE = "test_generator_table";
    public static final String ALL_CATS = "All_Cat_table";
    public static final String UPDATE_CATEGORY = "update_cats_in_db";
    public static final String TEST_LIST = "test_list";
    public static final String TEST_JSON = "test_json";
    public static final String TEST_QUESTIONS = "test_questions";

    public static final String NAME = "name";
    public static final String MOBILE = "mobile";
    public static final String EMAIL = "email";
    public static final String COUNTRY_CODE = "country_code";
    public static final String CENTER_NAME = "center_name";
    public static final String CENTER_LOGO = "logo";
    /**
     * Same value as ID, so this is not a separate key.
     */
    public static final String REFERRAL = "id";
    public static final String CMS_ID = "cms_id";
    public static final String TEST_MODE = "test_mode";
    /**
     * USER_ID and K12_LINKED_ID share "user_id", and USER_ID_ANDROID matches CMS_ID ("cms_id"), so
     * each pair addresses one key.
     */
    public static final String USER_ID = "user_id";
    public static final String USER_ID_ANDROID = "cms_id";
    public static final String UID = "uId";

    public static final String ASSIGN_COURSE = "assign_course";
    public static final String ASSIGN_COURSES = "assign_courses";
    public static final String ASSIGN_PPT = "assign_ppt";
    public static final String USER_NAME = "name_of_user";
    public static final String USER_IMG = "user_profile_img";
    public static final String COURSE_ASSIGNED = "course_assigned";
    /**
     * Unlike CLIENT_ID just below, this key is mutable, so its current value depends on any
     * earlier reassignment.
     */
    public static String CLIENT_ID_NEW = "client_id_new";
    public static final String CLIENT_ID = "client_id";

    public static final String PROFILE_PIC = "profile_pic";

    public static final String GROUP_ID = "group_id";
    public static final String GROUP_NAME = "group_name";
    public static final String FRANCHISE_ID = "franchise_id";
    public static final String DATABASE_NAME = "testanalysis.db";
    public static final String USERNAME = "user_name";
    public static final String TEMP_USERNAME = "temp_username";
    public static final String PASSWORD = "password";
    public static final String GET_AUTO_LOGIN = "get_auto_login";
    public static final String TESTXMLID = "testxmlid";
    public static final String FILE_NAME  = "file_name";
    public static final String FIRST_LOGIN  = "login_first_tym";
    public static final String DUMMY_TOGGGLE  = "dummy_toggle";
    public static final String DUMMY_TOGGGLE_PW  = "valid_internal_pass";
    public static final String NOTIFICATIONS = "Notifications";
    public static final String NOTIFICATION_ID = "notification_id";
    public static final String NOTIFICATION_STATUS  = "status";
    public static final String NOTIFICATION_DATE  = "date";
    /**
     * DATE and NOTIFICATION_DATE both hold "date", so they collide in one container.
     */
    public static final String DATE = "date";
    public static final String HOME_MENU  = "home_menu";
    public static final String EXTRA_BUNDLE  = "bundle";
    public static final String INVOKE_FLAG  = "frag_flag";
    public static final String USER_RECOGNITION  = "user_detail";
    public static final String K12_LINKED_ID  = "user_id";
    public static final String POST_ID  ="post_id";
    public static final String REPLY_ID  = "reply_id";
    /**
     * 123 differs from the permission codes 691–693, so a shared result handler can still tell
     * this request apart.
     */
    public static final int FLEXIBLE_APP_UPDATE_REQ_CODE = 123;
    public static final String NO_INTERNET  = "Please check your internet connection.";
    /**
     * NO_INTERNET and NO_NETWORK carry identical text, so either produces the same message.
     */
    public static final String NO_NETWORK  = "Please check your internet connection.";
    public static final String NO_RECORD  = "No record found.";
    public static final String HEADER_TITLE  = "headertitle";
    public static final String DISCUSSION_ID = "discussion_id";
    public static final String DISCUSSION_TOPIC = "discussion_topic";
    public static final String DISCUSSION_ANSWERED = "total_discussion_answered";
    public static final String TOTALQUESTIONS = "totalquestions";
    public static final String TOTALSCORE = "totalscore";
    public static final String TOTALSECTIONS = "totalsections";
    public static final String USER_CATEGORY_ARR = "user_cat_arr";
    public static final String TEST_DETAILS = "test_details";
    public static final String SECTION_COUNTER = "section_counter";
    /**
     * SECTION_TIME and TIME_SEC both hold "time_sec", so they are one key under two names.
     */
    public static final String SECTION_TIME = "time_sec";
    public static final String TIME_SEC = "time_sec";
    public static final String QUES_ARR = "question_array";
    public static final String SECTIONAL_TIMING = "sectional_timing";
    public static final String QUES_TYPE  = "ques_type";
    public static final String COUNTRY  = "country";
    public static final String CAT_STATUS  = "cat_status";
    public static final String CAT1_SHOW_GK = "cat1_show_gk";
    public static final String CAT2_SHOW_GK  = "cat2_show_gk";
    public static final String CAT1_SHOW_TG  = "cat1_show_tg";
    public static final String CAT2_SHOW_TG  = "cat2_show_tg";
    public static final String SHOW_REFER  = "show_refer";
    public static final String CAT1_CLASS_ID  = "cat1_class_id";
    public static final String CAT2_CLASS_ID  = "cat2_class_id";
    public static final String CAT1_ID  = "cat1_id";
    public static final String CAT2_ID  = "cat2_id";
    public static final String CAT1_NAME  = "cat1_name";
    public static final String CAT2_NAME  = "cat2_name";
    public static final String TEST_INFO  = "test_info";

    public static final String VOCKET_DETAIL_HINT = "vocket_detail_hint";
    public static final String TG_TUT  = "show_tg_tutorial";
    public static final String TG_TREE  = "tg_tree";

    public static final String PCAT_NAME = "pcat_name";
    public static final String BETA_ID_ANDROID = "beta_id";
    /**
     * BETA_ID and BETA_ID_ANDROID share "beta_id".
     */
    public static final String BETA_ID = "beta_id";

    public static final String HELP_NOT_SHOW = "do_not_show";

    public static final String CAT1_SHOW_ENOTIFICTION = "cat1_show_exam_notification";
    public static final String CAT2_SHOW_ENOTIFICTION  = "cat2_show_exam_notification";
    public static final String EALERT_RESTRICTION  = "filter_type";
    public static final String COLOR = "color";
    public static final String TOPIC__ID = "topic_id";
    public static final String TTKAEN_TABLE  ="ttaken_table";
    public static final String TTAKEN = "ttaken";
    public static final String TTAKEN_ID = "ttakenId";
    public static final String TEST_STARTED = "test_started";
    public static final String PID = "pid";

    public static final String LANGUAGE = "language";

    public static final String PP_GROUP_TABLE  = "plan_pricing_group_table";
    public static final String NOT_AVAILABLE  = "NA";

    public static final String EXAM_LEVEL_ID  ="exam_level_id";

    public static final String GROUP_ENTRYDATE = "entry_date_of_group_table_in_db";
    public static final String LINK  = "link";
    public static final String QUESTION_DETAIL = "question_detail";
    public static  final String CAME_FROM_NOTIFICATION = "came_from_notifications";
    public static final String RETRY = "Retry";


    public static final String PP_LAST_UPDATE = "ppLastUpdate";

    public static final String ALLOW_SECTION_SWITCH  = "allow_section_switch";
    public static final String NEGATIVE_MARKING = "negative_marking";
    /**
     * The field is named SECTION_ID but holds "section_no". The stored key is the string, not the
     * field name.
     */
    public static final String SECTION_ID = "section_no";
    public static final String SECTION_MARKS = "section_marks";
    public static final String TOTAL_TIME_IN_SEC = "total_time_in_sec";

    /**
     * Mutable, so other code can change which key this field yields.
     */
    public static String ENTERED_VIA_ANALYSIS  = "entered_via_analysis";

    public static final String BOOL = "boolFlag";

    public static final String IS_ANALYSIS  = "is_analysis";

    public static final String CACHE_TABLE = "cache_table";
    public static final String CACHE_DATE = "cache_date";
    public static final String CACHE_EXPIRY = "cache_expiry";
    public static final String CACHE_TYPE = "cache_type";
    public static final String CACHE_DATA = "cache_data";
    public static final String TEST_ATTEMPTED  = "test_attempted";
    public static final String IS_MIC_REQ = "is_mic_req";

    public static final String PATH = "selected_path";

    public static final String MATHMLURL = "mathmlUrl";
    public static final String MOBILE_VERIFICATION = "mobile_verification";
    public static final String DOMAIN_1  = "domain1";
    public static final String DOMAIN_2  = "domain2";
    public static final String DOMAIN_3  = "domain3";
    public static final String DOMAIN_4 = "domain4";
    public static final String RUN_CHECK  = "run_check";

    public static final String RESUME_TIME  = "time_to_resume_test";
    public static final String IS_BANNER_SHOW = "isBannerShow";

    public static final String HEADER_TEXT  = "header_text";
    public static final String IS_HEADER  = "is_header";

    public static final String QUESTION_IMG  = "ques_img";

    public static final String IS_STATE_DIALOG_SHOW  = "isStateDialogShow";

    public static final String REFER_IMAGE  = "image";
    public static final String REFER_DESCRIPTION = "description";

    /**
     * ANSCOUNTER and ANS_COUNTER both hold "ans_counter".
     */
    public static final String ANSCOUNTER  = "ans_counter";

    public static final String ANS_COUNTER  = "ans_counter";

    public static final String TRACK_OTP_VALUE = "TRACK_OTP_VALUE";

    /**
     * These five client and sign-up keys are not final. CLIENT_TYPE_NEW currently equals TYPE
     * ("type") and CLIENT_LOGO_NEW equals CENTER_LOGO ("logo"), but a reassignment would separate
     * them.
     */
    public static String SIGNUP_SHOW  = "signup_show";
    public static String SOCIAL_LOGIN_SHOW  = "social_login_show";
    public static String CLIENT_NAME_NEW  = "client_name";
    public static String CLIENT_TYPE_NEW  = "type";
    public static String CLIENT_LOGO_NEW  = "logo";

    public static final String TIME_LEFT  = "time_left";

    /**
     * The only mutable boolean here that starts true. Every other non-final flag starts false.
     */
    public static boolean IS_SHOW_NOTIFICATION = true;

    public static final int DAYS_FOR_FLEXIBLE_UPDATE = 0;
    public static final String RATING = "rating";
    public static final String PASSAGE = "passage";
    public static final String POSITION = "position";
    /**
     * Three mutable flags, all false when the class loads. Static fields keep their value until
     * the class is loaded again, normally in a new process, so a flag left true stays true for the
     * rest of the run.
     */
    public static boolean isReloadRem = false;
    public static boolean isReloadRemedial = false;
    public static boolean flagtohandlesubcat = false;

    public static final int DOMAIN_TYPE = 0;

    // Currencies
    public static final  String CURRENCY_TYPE = "currency_type";
    /**
     * Each currency prefix ends with a space so an amount can be appended directly:
     * CURRENCY_DOLLAR + "150" yields "$ 150".
     */
    public static final  String CURRENCY_DOLLAR = "$ ";
    public static final  String CURRENCY_RUPEE = "\u20B9 ";


    public static final String WALLET_LINK = "wallet_link";
    public static final String ACCEPTERS = "acceptors";
    /**
     * Any two parts of the app that match on this string must use exactly this text, so a change
     * has to reach both at once.
     */
    public static final String BROADCAST_SENDER = "com.TalviMex.android.examprep.image_receiver";
    public static final String YOUTUBE_DEVELOPER_KEY = "YOUR_YOUTUBE_API_KEY";

    public static final int DATABASE_VERSION = 25;

    public static final String ANALYSIS_LINK = "analysis_link";
}
