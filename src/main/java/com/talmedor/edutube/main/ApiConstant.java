/*
 * Holds the string constants the app uses with its API server: host names and an API root, PATH_
 * constants named after user, friend, chatroom, sticker, lesson, purchase and logging operations,
 * lowercase key names, two value constants, and one format string, file_%d, which String.format
 * turns into file_0 or file_3 for the indices 0 and 3. Every field is a public static final String
 * set to a literal, so the compiler copies each value into the classes that read it; after
 * changing a value, recompile those classes or they keep the old string.
 */
package com.talmedor.edutube.main;

/**
 * Only static fields and no methods; no constructor is declared, so the implicit public one
 * exists, but nothing here needs an instance.
 */
public class ApiConstant {

    /**
     * A value rather than a key name.
     */
    public static final String VALUE_PHOTO = "photo";
    /**
     * Not the same string as AppSetting.PLATFORM_NAME, which is "android", so the two constants
     * cannot be swapped for each other.
     */
    public static final String VALUE_PLATFORM_ANDROID
            = "API_CONSTANT_VALUE_PLATFORM_ANDROID";
    /**
     * Its own literal, not built from any host constant below.
     */
    public static final String API_ROOT
            = "API_CONSTANT_API_ROOT";

    // API server
    public static final String DEV_SERVER_HOST
            = "API_CONSTANT_DEV_SERVER_HOST";
    public static final String PRO_SERVER_HOST
            = "API_CONSTANT_PRO_SERVER_HOST";
    /**
     * SERVER_HOST is a literal of its own rather than a reference to DEV_SERVER_HOST or
     * PRO_SERVER_HOST, so editing either of those leaves SERVER_HOST unchanged.
     */
    public static final String SERVER_HOST
            = "API_CONSTANT_SERVER_HOST";

    // API path
    public static final String PATH_USER_SYNC
            = "API_CONSTANT_PATH_USER_SYNC";
    /**
     * Each PATH_ value is its constant's name with API_CONSTANT_ in front, for example
     * PATH_USER_LOGIN holds "API_CONSTANT_PATH_USER_LOGIN", so no two path constants share a
     * value.
     */
    public static final String PATH_USER_LOGIN
            = "API_CONSTANT_PATH_USER_LOGIN";
    /**
     * A separate path from PATH_USER_LOGIN above.
     */
    public static final String PATH_USER_LOGIN_EMAIL
            = "API_CONSTANT_PATH_USER_LOGIN_EMAIL";
    public static final String PATH_USER_BIND_ACCOUNT
            = "API_CONSTANT_PATH_USER_BIND_ACCOUNT";
    public static final String PATH_USER_SYNC_FRIEND
            = "API_CONSTANT_PATH_USER_SYNC_FRIEND";
    public static final String PATH_GET_USER_INFO
            = "API_CONSTANT_PATH_GET_USER_INFO";
    public static final String PATH_USER_SYNC_CHAT
            = "API_CONSTANT_PATH_USER_SYNC_CHAT";
    public static final String PATH_GET_USER_PROFILE
            = "API_CONSTANT_PATH_GET_USER_PROFILE";
    public static final String PATH_UPDATE_USER_DETAILS
            = "API_CONSTANT_PATH_UPDATE_USER_DETAILS";
    public static final String PATH_UPDATE_USER_CHAT_ID
            = "API_CONSTANT_PATH_UPDATE_USER_CHAT_ID";
    public static final String PATH_ADD_FRIEND
            = "API_CONSTANT_PATH_ADD_FRIEND";
    public static final String PATH_GET_USER_FRIEND_REQUEST
            = "API_CONSTANT_PATH_GET_USER_FRIEND_REQUEST";
    public static final String PATH_REMOVE_FRIEND
            = "API_CONSTANT_PATH_REMOVE_FRIEND";
    public static final String PATH_UPDATE_FRIEND_REQUEST
            = "API_CONSTANT_PATH_UPDATE_FRIEND_REQUEST";
    public static final String PATH_REGISTER_DEVICE
            = "API_CONSTANT_PATH_REGISTER_DEVICE";
    public static final String PATH_USER_LOGOUT
            = "API_CONSTANT_PATH_USER_LOGOUT";
    public static final String PATH_DOWNLOAD_FILE
            = "API_CONSTANT_PATH_DOWNLOAD_FILE";
    public static final String PATH_UPLOAD_USER_ICON
            = "API_CONSTANT_PATH_UPLOAD_USER_ICON";
    public static final String PATH_GET_USER_COVER
            = "API_CONSTANT_PATH_GET_USER_COVER";
    public static final String PATH_UPLOAD_USER_COVER
            = "API_CONSTANT_PATH_UPLOAD_USER_COVER";
    public static final String PATH_GET_CELEBRITY_DATA
            = "API_CONSTANT_PATH_GET_CELEBRITY_DATA";
    public static final String PATH_GET_CELEBRITY_COVER
            = "API_CONSTANT_PATH_GET_CELEBRITY_COVER";
    public static final String PATH_GET_CELEBRITY_PROFILE
            = "API_CONSTANT_PATH_GET_CELEBRITY_PROFILE";
    public static final String PATH_GET_FACEBOOK_PROFILE
            = "API_CONSTANT_PATH_GET_FACEBOOK_PROFILE";
    public static final String PATH_GET_FACEBOOK_FEED
            = "API_CONSTANT_PATH_GET_FACEBOOK_FEED";
    public static final String PATH_GET_FACEBOOK_COMMENT
            = "API_CONSTANT_PATH_GET_FACEBOOK_COMMENT";
    public static final String PATH_GET_BADGE_DATA
            = "API_CONSTANT_PATH_GET_BADGE_DATA";
    public static final String PATH_CREATE_CHATROOM
            = "API_CONSTANT_PATH_CREATE_CHATROOM";
    public static final String PATH_GET_CHATROOM_PROFILE
            = "API_CONSTANT_PATH_GET_CHATROOM_PROFILE";
    public static final String PATH_UPDATE_CHATROOM
            = "API_CONSTANT_PATH_UPDATE_CHATROOM";
    public static final String PATH_GET_CHATROOM_REQUEST
            = "API_CONSTANT_PATH_GET_CHATROOM_REQUEST";
    public static final String PATH_CHATROOM_INVITE
            = "API_CONSTANT_PATH_CHATROOM_INVITE";
    public static final String PATH_JOIN_LESSON_CHATROOM
            = "API_CONSTANT_PATH_JOIN_LESSON_CHATROOM";
    public static final String PATH_UPDATE_CHATROOM_REQUEST
            = "API_CONSTANT_PATH_UPDATE_CHATROOM_REQUEST";
    public static final String PATH_LEAVE_CHATROOM
            = "API_CONSTANT_PATH_LEAVE_CHATROOM";
    public static final String PATH_DOWNLOAD_STICKER
            = "API_CONSTANT_PATH_DOWNLOAD_STICKER";
    public static final String PATH_GET_STICKER_PRODUCT_DATA
            = "API_CONSTANT_PATH_GET_STICKER_PRODUCT_DATA";
    public static final String PATH_GET_STICKER_IMAGE
            = "API_CONSTANT_PATH_GET_STICKER_IMAGE";
    public static final String PATH_PURCHASE_STICKER_PRODUCT
            = "API_CONSTANT_PATH_PURCHASE_STICKER_PRODUCT";
    public static final String PATH_GET_BADGE_IMAGE
            = "API_CONSTANT_PATH_GET_BADGE_IMAGE";
    public static final String PATH_GET_WEIBO_PROFILE
            = "API_CONSTANT_PATH_GET_WEIBO_PROFILE";
    public static final String PATH_GET_LESSON_DATA
            = "API_CONSTANT_PATH_GET_LESSON_DATA";
    public static final String PATH_GET_LESSON_TRAILER
            = "API_CONSTANT_PATH_GET_LESSON_TRAILER";
    public static final String PATH_GET_COIN_PRODUCT_DATA
            = "API_CONSTANT_PATH_GET_COIN_PRODUCT_DATA";
    public static final String PATH_PURCHASE_COIN_PRODUCT
            = "API_CONSTANT_PATH_PURCHASE_COIN_PRODUCT";
    public static final String PATH_CANCEL_COIN_PURCHASE
            = "API_CONSTANT_PATH_CANCEL_COIN_PURCHASE";
    public static final String PATH_GET_ADVERTISEMENT_DATA
            = "API_CONSTANT_PATH_GET_ADVERTISEMENT_DATA";
    public static final String PATH_GET_ADVERTISEMENT_IMAGE
            = "API_CONSTANT_PATH_GET_ADVERTISEMENT_IMAGE";
    public static final String PATH_GET_LESSON_THUMB
            = "API_CONSTANT_PATH_GET_LESSON_THUMB";
    public static final String PATH_APP_UPDATE
            = "API_CONSTANT_PATH_APP_UPDATE";
    public static final String PATH_DOWNLOAD_LESSON_SUBRIP
            = "API_CONSTANT_PATH_DOWNLOAD_LESSON_SUBRIP";
    public static final String PATH_GET_LESSON_VIDEO
            = "API_CONSTANT_PATH_GET_LESSON_VIDEO";
    public static final String PATH_ASSIGNMENT_SUBMISSION
            = "API_CONSTANT_PATH_ASSIGNMENT_SUBMISSION";
    public static final String PATH_GET_PURCHASE_RECORD
            = "API_CONSTANT_PATH_GET_PURCHASE_RECORD";
    public static final String PATH_PURCHASE_LESSON
            = "API_CONSTANT_PATH_PURCHASE_LESSON";
    public static final String PATH_GET_LESSON_SUGGEST
            = "API_CONSTANT_PATH_GET_LESSON_SUGGEST";
    public static final String PATH_GET_LESSON_STUDENT
            = "API_CONSTANT_PATH_GET_LESSON_STUDENT";
    public static final String PATH_UPDATE_LESSON_PROGRESS
            = "API_CONSTANT_PATH_UPDATE_LESSON_PROGRESS";
    public static final String PATH_VERIFY_IAP_TRANSACTION
            = "API_CONSTANT_PATH_VERIFY_IAP_TRANSACTION";
    public static final String PATH_PURCHASE_COURSE
            = "API_CONSTANT_PATH_PURCHASE_COURSE";
    public static final String PATH_RECORD_ANSWER_SUBMISSION
            = "API_CONSTANT_PATH_RECORD_ANSWER_SUBMISSION";
    public static final String PATH_UPDATE_VIDEO_DOWNLOAD_LOG
            = "API_CONSTANT_PATH_UPDATE_VIDEO_DOWNLOAD_LOG";
    public static final String PATH_UPDATE_VIDEO_PLAY_LOG
            = "API_CONSTANT_PATH_UPDATE_VIDEO_PLAY_LOG";
    public static final String PATH_UPDATE_VIDEO_SHARE_LOG
            = "API_CONSTANT_PATH_UPDATE_VIDEO_SHARE_LOG";
    public static final String PATH_RECORD_CELEBRITY_SEARCH
            = "API_CONSTANT_PATH_RECORD_CELEBRITY_SEARCH";
    public static final String PATH_RECORD_LESSON_SEARCH
            = "API_CONSTANT_PATH_RECORD_LESSON_SEARCH";

    // api key
    public static final String KEY_EMAIL
            = "email";
    /**
     * From here on the KEY_ values are lowercase snake_case, and a value is not always the
     * constant's name lowercased, so read the literal instead of deriving it from the name.
     */
    public static final String KEY_PASSWORD
            = "password";
    public static final String KEY_DEVICE_ID
            = "device_id";
    public static final String KEY_OS_VERSION
            = "os_version";
    public static final String KEY_DEVICE_PLATFORM
            = "device_platform";
    public static final String KEY_APP_VERSION
            = "app_version";
    public static final String KEY_DEVICE_MODEL
            = "device_model";
    public static final String KEY_USER_ID
            = "user_id";
    public static final String KEY_ACCESS_TOKEN
            = "access_token";
    public static final String KEY_USERNAME
            = "username";
    /**
     * Paired with KEY_FIRST_UPDATE_TIME below; the two differ only in their first word.
     */
    public static final String KEY_LAST_UPDATE_TIME
            = "last_update_time";
    public static final String KEY_FIRST_UPDATE_TIME
            = "first_update_time";
    /**
     * The value is "with_pending", shorter than the constant's name suggests.
     */
    public static final String KEY_WITH_PENDING_REQUEST
            = "with_pending";
    public static final String KEY_STATUS
            = "status";
    public static final String KEY_QB_CHAT_ID
            = "qb_chat_id";
    public static final String KEY_SNS_ACCESS_TOKEN
            = "sns_access_token";
    public static final String KEY_SNS_ID
            = "sns_id";
    public static final String KEY_LOGIN_TYPE
            = "login_type";
    public static final String KEY_FRIEND_ID
            = "friend_id";
    /**
     * A different string from KEY_APP_LANGUAGE, which is "app_lang", so the two keys name
     * different fields.
     */
    public static final String KEY_LANGUAGE
            = "language";
    public static final String KEY_PUSH_TOKEN
            = "push_token";
    /**
     * Same text as the COL_CREATION_TIME columns of AppFile and AppPreference, but a separate
     * constant, so changing one does not change the others.
     */
    public static final String KEY_CREATION_TIME
            = "creation_time";
    /**
     * The value is "room_name", and the next two keys likewise begin with "room_", not
     * "chatroom_".
     */
    public static final String KEY_CHATROOM_NAME
            = "room_name";
    public static final String KEY_CHATROOM_JID
            = "room_jid";
    public static final String KEY_CHATROOM_MEMBER
            = "room_member";
    /**
     * Same text as AppUpdateResult.KEY_TIME_STAMP; the two are defined independently.
     */
    public static final String KEY_TIME_STAMP
            = "time_stamp";
    public static final String KEY_FILE_COUNT
            = "file_count";
    public static final String KEY_ASSIGNMENT_ID
            = "assignment_id";
    public static final String KEY_PROGRESS_ID
            = "progress_id";
    public static final String KEY_CURRENT_PROGRESS
            = "current_progress";
    public static final String KEY_PRODUCT_KEY
            = "product_key";
    public static final String KEY_TRANSACTION_ID
            = "transaction_id";
    public static final String KEY_TRANSACTION_RECEIPT
            = "transaction_receipt";
    public static final String KEY_COURSE_ID
            = "course_id";
    public static final String KEY_SIGNATURE
            = "signature";
    /**
     * The value is the shortened "multi_lang".
     */
    public static final String KEY_MULTI_LANGUAGE
            = "multi_lang";
    public static final String KEY_LESSON_ID
            = "lesson_id";
    public static final String KEY_QUESTION_ID
            = "question_id";
    public static final String KEY_SELECTED_ANS
            = "selected_ans";
    public static final String KEY_CORRECT
            = "correct";
    public static final String KEY_SENDER_ID
            = "sender_id";
    public static final String KEY_RECIPIENT_ID
            = "recipient_id";
    /**
     * Shortened to "app_lang"; see KEY_LANGUAGE for the unshortened "language".
     */
    public static final String KEY_APP_LANGUAGE
            = "app_lang";
    public static final String KEY_POST_ID
            = "post_id";
    public static final String KEY_AFTER
            = "after";
    public static final String KEY_KEYWORD
            = "keyword";
    public static final String KEY_DIALOG_ID
            = "dialog_id";
    public static final String KEY_STICKER_ID
            = "sticker_id";
    public static final String KEY_LAST_ID
            = "last_id";
    /**
     * A plain word with no prefix, like "after", "until" and "skip" nearby.
     */
    public static final String KEY_LIMIT
            = "limit";
    public static final String KEY_SHARE_PLATFORM
            = "share_platform";
    public static final String KEY_SHARE_TIME
            = "share_time";
    public static final String KEY_END_TIME
            = "end_time";
    public static final String KEY_START_TIME
            = "start_time";
    public static final String KEY_FIRST_ID
            = "first_id";
    public static final String KEY_UNTIL
            = "until";
    public static final String KEY_SKIP
            = "skip";

    // API constant variable
    public static final String KEY_ASSIGNMENT_FILE_NAME_FORMAT
            = "file_%d";
}
