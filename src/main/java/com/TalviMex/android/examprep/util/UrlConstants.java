/*
 * Holds the server paths and action names the app builds its web requests from, as String
 * constants with no logic or state. Values starting with a slash are host-relative paths to PHP
 * scripts or pages, and none includes a scheme or host. The bare words are action names. Paths
 * ending in a slash or in action= are open-ended, so an action name can be appended to them; the
 * others are complete as written. Every field is static final and set from a literal, so Java
 * inlines each value into the classes that read it, and a changed value only takes effect once
 * those classes are recompiled.
 */
package com.TalviMex.android.examprep.util;

public class UrlConstants {
	 /**
	  * BASE_URL, BASE_URL1 and BASE_URL_SM hold the same string but are separate constants, so
	  * editing one leaves the other two unchanged. With the trailing slash, appending LOGIN gives
	  * /app/exam_prep_app_upgraded/exam_prep.php/login.
	  */
	 public static final String BASE_URL = "/app/exam_prep_app_upgraded/exam_prep.php/";

    public static final String BASE_URL1 = "/app/exam_prep_app_upgraded/exam_prep.php/";

	 public static final String BASE_URL_SM = "/app/exam_prep_app_upgraded/exam_prep.php/";
    /**
     * These scripts sit in the same directory as BASE_URL but are different scripts. Each also
     * ends in a slash, so a path segment can follow.
     */
    public static final String BASE_URL_ARSH = "/app/exam_prep_app_upgraded/exam_prep_arsh.php/";
    public static final String BASE_URL_SUBMIT = "/app/exam_prep_app_upgraded/exam_prep_submit.php/";
    /**
     * Has no trailing slash or query, so this path is complete as written.
     */
    public static final String TEST_PLATFORM_HTML = "/app/test_platform/html.php";
    public static final String MODULE_USER_DETAILS = "/app/common_services/module_userdetails_services.php/";

    public static final String SCHEDULE_BASE_URL = "/app/common_services/module_student_records.php/";
    /**
     * Unlike the neighbouring service bases, this one already ends in the segment common_url, so
     * it is a full path rather than a prefix.
     */
    public static final String COMMON_URL = "/app/common_services/module_common_services.php/common_url";
    public static final String FORGOT_PASSWORD_BASE_URL = "/app/common_services/module_forgot_password.php/";
    public static final String NOTIFICATION_SERVICES = "/app/common_services/module_notification_services.php/";
    public static final String MODULE_RATING_SERVICES = "/app/common_services/module_rating_services.php/";
    /**
     * The challenge-zone paths start at the site root, outside /app, so they share no prefix with
     * the exam-prep scripts.
     */
    public static final String JOIN_CHALLENGE_BASE="/challenge-zone/join_challenge.php";
    public static final String DISCUSSION_BASE = "/app/exam_prep_app_upgraded/discussions.php";
    public static final String REMEDIAL_TEST_SERVICES = "/app/common_services/remedial_test_services.php";
    public static final String CHALLENGE_SCORE_CARD = "/challenge-zone/mobAppCZ/scorecard.php";



    public static final String DISCUSSION_NEW_BASE = "/app/exam_prep_app_upgraded/discussions-new.php";
    public static final String TOP_SCORER = "/challenge-zone/top_scorer.php";
    public static final String PAY_BASE = "/app/exam_prep_app_upgraded/connection/pay.php";
    public static final String PTE_RECORDINGS = "/app/exam_prep_app_upgraded/pte_recordings.php";

    public static final String CHOOSE_OPPONENTS = "/challenge-zone/mobAppCZ/choose_opponents.php";
    /**
     * Already carries a query string, so any extra parameter has to be joined with & rather than
     * ?.
     */
    public static final String WALLET_WEB_TCY="/mobile/wallet_new.php?hideheader=hide&page=wallet";
    public static final String CHALLENGE_WEB="/mobile/challenge_zone.php";
    /**
     * The api_init.php entries here end in action= with nothing after it, so the action value has
     * to be appended. For example, CENTRE_INFORMATION followed by CENTER_PROFILE gives
     * /api/api_init.php?api=centreInformation&action=centre_information.
     */
    public static final String CENTRE_INFORMATION = "/api/api_init.php?api=centreInformation&action=";
    public static final String MAP_PIN_URL = "/api/api_init.php?api=mapPin&action=";
    public static final String FILTER_URL = "/api/api_init.php?api=filter&action=";
    /**
     * Unlike the api_init.php entries around it, this is a slash-ended script path, so an action
     * joins it as a path segment rather than a query value.
     */
    public static final String CENTRE_LISTING_URL = "/app/common_services/module_centre_listing.php/";
    public static final String CENTRE_LISTING_URL_NEW = "/api/api_init.php?api=centerListing&action=";
    /**
     * These three already name their action, so each is a complete request to api_init.php with
     * api=category_.
     */
    public static final String EXAM_LEVEL_URL = "/api/api_init.php?api=category_&action=get_exams_level";
    public static final String EXAM_LEVEL_TOPIC_URL = "/api/api_init.php?api=category_&action=get_exams_level_topic";
    public static final String TEST_LIST_URL = "/api/api_init.php?api=category_&action=test_list";
    /**
     * Lives under /api/web_app/, a different script from the /api/api_init.php used elsewhere, and
     * both api and action are fixed.
     */
    public static final String PLAN_PRICE_URL = "/api/web_app/api_init.php?api=planspricing&action=allplans";
    /**
     * The value is a bare action word with no path, like the action names further down.
     */
    public static final String CITY_NAME_URL = "get_city_state_country";
    /**
     * COMMON_BASE_URL and BOOK_SOLUTION_BASE_URL are equal strings kept in separate constants.
     */
    public static final String COMMON_BASE_URL = "/app/common_services/mode_test_questions.php/";
    public static final String BOOK_SOLUTION_BASE_URL = "/app/common_services/mode_test_questions.php/";
    public static final String CHECK_WALLET = "check_wallet";
    /**
     * Points into exam_prep_app rather than exam_prep_app_upgraded, so it is not the script
     * BASE_URL names. It also has no trailing slash.
     */
    public static final String UPLOAD_IMAGE = "/app/exam_prep_app/exam_prep.php";
    /**
     * Most values from here on are bare action names. Placed after a slash-ended base, DASHBOARD
     * after BASE_URL yields /app/exam_prep_app_upgraded/exam_prep.php/dashboard.
     */
    public static final String SIGNUP = "signup";
    public static final String LOGIN = "login";
    public static final String CATEGORIES = "categories";
    public static final String CATEGORY_PACKS = "category_packs";
    public static final String MY_PRODUCTS = "my_products";
    public static final String PENDING_ORDER = "my_pending_order";
    public static final String UPDATE_CATEGORY = "update_category";
    public static final String DASHBOARD = "dashboard";
    public static final String GET_SCORE = "get_score";
    public static final String GET_USER_ANSWERS = "get_user_answers";
    public static final String SUBMIT_FEEDBACK = "submit_feedback ";
    public static final String FORGOT_PASSWORD = "forgot_password";
    public static final String SEND_CODE = "send_code";
    public static final String VERIFY_CODE = "verify_resend_code";
    public static final String FORGOT_CHANGE_PASSWORD_URL = "change_password";
    public static final String SCORE_CARD = "score_card";
    public static final String TEST_DETAIL = "test_detail";
    public static final String TEST_HISTORY = "test_history";
    public static final String TEST_LIST = "test_list";
    public static final String CHANGE_PASSWORD = "change_pass";
    public static final String ERROR_REPORT = "crash_report";
    public static final String LOGOUT = "logout";
    public static final String FEEDBACK = "mobile_feedback";
    public static final String FEEDBACK_OPTIONS = "feedback_options ";
    public static final String MARK_ERROR_QUES = "mark_error_ques ";
    public static final String SEARCH_TEST = "search_test";
    public static final String EXAM_LEVELS = "exam_levels";
    public static final String PRODUCT_LIST = "exam_level_products";
    public static final String USER_CATEGORIES = "user_categories";
    public static final String USER_ENROLLMENT = "user_enrollment";
    public static final String BROWSE_IMAGE = "browse_image";
    /**
     * A script path whose query string fixes the MathJax config to MML_HTMLorMML. It names a file
     * to load rather than a service endpoint.
     */
    public static final String MATH_ML_URL = "/india/js/mathml/Scripts/MathJax_2_7_5/MathJax.js?config=MML_HTMLorMML";
    public static final String TIME_ANALYSIS = "time_wise_analysis";
    public static final String SECTIONAL_ANALYSIS = "section_wise_analysis";
    public static final String PEOPLE_PROFILE = "people_profile";
    /**
     * Full paths are mixed in among the action names here; a leading slash is what tells a
     * complete path apart from a name to append.
     */
    public static final String SEND_CHALLENGE = "/challenge-zone/sendChallenge.php";
    public static final String SEND_CHALLENGE_COM = "/challenge-zone/sendChallengecom.php";
    public static final String UPDATE_CHALLENGE = "/challenge-zone/test_zone/updateChallenge.php";
    public static final String SAVE_CHALLENGE_REC = "/challenge-zone/test_zone/save-challenge-rec.php";
    public static final String CHALLENGE_SCORES = "/challenge-zone/test_zone/challenge_scores.php";
    public static final String DIFFICULT_LEVEL = "/challenge-zone/test_zone/difficult_level.php";
    public static final String UPCOMING_CHALLENGE = "/app/utils/upcoming-chalnge.php";
    public static final String GK_UPDATE_URL = "/app/utils/gk-updates.php";
    public static final String MOB_SEARCH_BASE = "/app/utils/mobapp_search.php";
    public static final String MOB_TG_BASE = "/app/utils/mobapp_tg.php";
    public static final String ALERT_BASE = "/challenge-zone/onlineTest/ajax/alert.php";
    /**
     * These values mix camelCase and snake_case, and Java string equality is case-sensitive, so
     * the exact spelling is part of each value.
     */
    public static final String ADD_FRIEND = "sendFriendRequest";
    public static final String FRIEND_REQ_RESPOND = "respondFriendRequest";
    public static final String SUGGESTED_FRIENDS = "suggested_friends";
    public static final String FRIEND_LIST = "friend_list";
    public static final String FRIEND_REQUEST = "friend_requests";
    public static final String CHALLENGE_PLAYED_DATA = "chlng_result";
    public static final String CHALLENGE_HISTORY = "challenge_history";
    public static final String ZIP_IMAGES = "zip_images";
    public static final String TEST_JSON = "test_json";
    public static final String SOCIAL_LOGIN = "social_login";
    public static final String TEST_RATING = "test_rating";
    public static final String CHK_LOGIN_SCREEN = "chkLoginScreen";
    public static final String REFER_LINK = "refer_link";
    public static final String GCM = "checkgcmlogin";
    public static final String MOCK_CHECK = "mock_check";
    public static final String ADD_CATS = "addcats";
    public static final String SUBCATS = "sub_cats";
    public static final String UPDATE_CHALLENGE_ = "update_challenge";
    public static final String MARK_AS_CORRECT = "markUrCorrect";
    public static final String SUBMIT_TEST_JSON = "SubmitTestJson";
    public static final String PROCESS_GENERATE = "ProcessGenerate";
    public static final String REMEDIAL_GENERATE = "remedial_generate";
    public static final String GET_ALL_NOTIFICATION = "get_all_notification";
    public static final String GET_NOTIFICATION_DETAIL = "get_notification_detail";
    public static final String USER_EXAM_ALERT_NOTIFICATION = "user_exam_alert_notification";
    public static final String NOTIFICATION_MGT = "exam_alert_notification";
    public static final String MY_GENERATED_TESTS = "my_generated_tests";
    public static final String GENERATE_TTAKEN = "generate_ttaken";
    public static final String REMEDIAL_TAB_LIST = "remedial_tab_list";
    public static final String REMEDIAL_TESTWISE = "remedial_testwise";
    public static final String REMEDIAL_OVERALL = "remedial_overall";
    public static final String USER_LOGIN_LINK = "userLoginLink ";
    public static final String GET_NOTIFICATION_COUNTER = "get_notification_counter";
    public static final String LIST_NOTIFICATIONS = "list_notification";
    /**
     * Another full path among the action names, this one under /CreaTest. It ends in .php, so it
     * is not a prefix.
     */
    public static final String GENSET_SIMILAR_SW = "/CreaTest/gensetSimilarSoftware.php";
    public static final String CENTRE_LISTING = "center_listing";
    public static final String CENTRE_FILTERS = "filters";
    public static final String CENTRE_MAP_PIN = "map_pin";
    public static final String CENTER_PROFILE = "centre_information";
    public static final String CENTER_REVIEW = "review";
    public static final String CENTER_FACILITIES = "facilities";
    public static final String CENTRE_TESTIMONIALS = "testimonials";

    public static final String CENTRE_COURSES = "centre_courses";
    public static final String CENTRE_ENQUIRY_SUBMIT = "enquiry_submit";
    /**
     * A complete query with api and action already set, in the same api_init.php form as the
     * category_ entries.
     */
    public static final String DELETE_USER = "/api/api_init.php?api=AccountManagement&action=remove_account";
    public static final String MOBILE_VERIFY_FCM = "mobile_verify_fcm";
    public static final String GRE_GMAT_SCORECARD = "score_card_gmat";
    /**
     * Like the other action names, it carries no slash, so it forms a request path only when
     * joined to a base.
     */
    public static final String DISPLAY_NEAREST_CENTRE_BTN="display_nearest_centers_btn";



}
