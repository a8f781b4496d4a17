/*
 * Defines the string constants that name app-wide messages, plus four short keys. Each message
 * value is the package name, a dot and an upper-case tag, mostly with a BROADCAST_MSG_ infix. Most
 * constant names follow a subject plus DID plus past-tense verb pattern for something that has
 * happened, while a few, such as HIDE_FOOTER or REQUEST_USER_LOGIN, are phrased as commands.
 * Nothing here is computed: other code refers to these fields so that the code producing a message
 * and the code checking for it use exactly the same text.
 */
package com.talmedor.edutube.main;

/**
 * Holds only static final String fields set from literals, so they are compile-time constants that
 * the Java compiler copies into each class that uses them. After a value changes, every user must
 * be recompiled or it keeps the old text. Every value in the class is distinct, and a new entry
 * needs its own value, otherwise two messages become indistinguishable to code that compares the
 * text.
 */
public final class BroadcastMessage {
	/**
	 * The three ACTION_ constants carry ACTION_ in the value as well as in the name. The lock and
	 * unlock pair differ only in that one word, so mixing them up still compiles as a valid,
	 * different message.
	 */
	public static final String ACTION_STOP_APP = "com.talmedor.edutube.BROADCAST_MSG_ACTION_STOP_APP";
	public static final String ACTION_LOCK_SIDE_MENU = "com.talmedor.edutube.BROADCAST_MSG_ACTION_LOCK_SIDE_MENU";
	public static final String ACTION_UNLOCK_SIDE_MENU = "com.talmedor.edutube.BROADCAST_MSG_ACTION_UNLOCK_SIDE_MENU";
	public static final String APP_WILL_GET_UPDATE = "com.talmedor.edutube.BROADCAST_MSG_APP_WILL_GET_UPDATE";

    public static final String ADVERTISEMENT_DID_UPDATE = "com.talmedor.edutube.BROADCAST_MSG_ADVERTISEMENT_DID_UPDATE";
	public static final String CELEBRITY_DID_UPDATE = "com.talmedor.edutube.BROADCAST_MSG_CELEBRITY_DID_UPDATE";
    public static final String LESSON_PROGRESS_DID_UPDATE = "com.talmedor.edutube.BROADCAST_MSG_LESSON_PROGRESS_DID_UPDATE";
    public static final String LESSON_STUDENT_DID_FETCH = "com.talmedor.edutube.BROADCAST_MSG_LESSON_STUDENT_DID_FETCH";
    public static final String LESSON_QUESTION_DID_DOWNLOAD = "com.talmedor.edutube.BROADCAST_MSG_LESSON_QUESTTION_DID_DOWNLOAD";
    public static final String LESSON_SUBRIP_DID_DOWNLOAD = "com.talmedor.edutube.BROADCAST_MSG_LESSON_SUBRIP_DID_DOWNLOAD";
    public static final String LESSON_VIDEO_DID_DOWNLOAD = "com.talmedor.edutube.BROADCAST_MSG_LESSON_VIDEO_DID_DOWNLOAD";
    /**
     * Download messages come in pairs, a progress name beside a completion name for the same item:
     * here for the lesson video, and further down for shop stickers and assignment files.
     */
    public static final String LESSON_VIDEO_DOWNLOAD_PROGRESS_DID_UPDATE = "com.talmedor.edutube.BROADCAST_MSG_LESSON_VIDEO_DOWNLOAD_PROGRESS_DID_UPDATE";
    public static final String LESSON_PDF_DID_DOWNLOAD = "com.talmedor.edutube.BROADCAST_MSG_LESSON_PDF_DID_DOWNLOAD";
    public static final String LESSON_SUGGEST_DID_FETCH = "com.talmedor.edutube.BROADCAST_MSG_LESSON_SUGGEST_DID_FETCH";
    public static final String LESSON_DID_UPDATE = "com.talmedor.edutube.BROADCAST_MSG_LESSON_DID_UPDATE";
    public static final String FACEBOOK_FEED_DID_UPDATE = "com.talmedor.edutube.BROADCAST_MSG_FACEBOOK_FEED_DID_UPDATE";
    /**
     * This value says SNS_COMMENT rather than FACEBOOK_COMMENT, so anything matching on the
     * literal text must use that spelling. Referring to the constant avoids the mismatch.
     */
    public static final String FACEBOOK_COMMENT_DID_UPDATE = "com.talmedor.edutube.BROADCAST_MSG_SNS_COMMENT_DID_UPDATE";
    public static final String WEIBO_COMMENT_DID_UPDATE = "com.talmedor.edutube.BROADCAST_MSG_WEIBO_COMMENT_DID_UPDATE";
    public static final String WEIBO_FEED_DID_UPDATE = "com.talmedor.edutube.BROADCAST_MSG_WEIBO_FEED_DID_UPDATE";
    public static final String USER_INFO_DID_FETCH = "com.talmedor.edutube.BROADCAST_MSG_USER_INFO_DID_FETCH";
    public static final String USER_PROFILE_IMG_DID_UPDATE = "com.talmedor.edutube.BROADCAST_MSG_USER_PROFILE_IMG_DID_UPDATE";
    public static final String USER_PROFILE_COVER_DID_UPDATE = "com.talmedor.edutube.BROADCAST_MSG_USER_PROFILE_COVER_DID_UPDATE";
    public static final String USER_DETAILS_DID_UPDATE = "com.talmedor.edutube.BROADCAST_MSG_USER_DETAILS_DID_UPDATE";
    public static final String APP_FILE_DID_DOWNLOAD = "com.talmedor.edutube.BROADCAST_MSG_APP_FILE_DID_DOWNLOAD";
	public static final String LESSON_FRAGMENT_DID_STOP = "com.talmedor.edutube.BROADCAST_MSG_LESSON_FRAGMENT_DID_STOP";

    public static final String CHATROOM_DID_CREATE = "com.talmedor.edutube.BROADCAST_MSG_CHATROOM_DID_CREATE";
    public static final String CHATROOM_DID_ENTER = "com.talmedor.edutube.BROADCAST_MSG_CHATROOM_DID_ENTER";
    public static final String CHATROOM_DID_LEAVE = "com.talmedor.edutube.BROADCAST_MSG_CHATROOM_DID_LEAVE";

    public static final String DATA_CACHE_DID_CLEAR = "com.talmedor.edutube.BROADCAST_MSG_DATA_CACHE_DID_CLEAR";
    public static final String HIDE_FOOTER = "com.talmedor.edutube.BROADCAST_MSG_HIDE_FOOTER";
    public static final String SHOW_FOOTER = "com.talmedor.edutube.BROADCAST_MSG_SHOW_FOOTER";

	/**
	 * Friend requests have separate names for receiving, sending, updating the request and
	 * updating its status. The chatroom request group further down mirrors that split.
	 */
	public static final String USER_DATA_DID_SYNC = "com.talmedor.edutube.BROADCAST_MSG_USER_DATA_DID_SYNC";
    public static final String USER_CHAT_DATA_DID_SYNC = "com.talmedor.edutube.BROADCAST_MSG_USER_CHAT_DATA_DID_SYNC";
    public static final String USER_FRIEND_DATA_DID_SYNC = "com.talmedor.edutube.BROADCAST_MSG_USER_FRIEND_DATA_DID_SYNC";
    public static final String USER_FRIEND_REQUEST_DID_RECEIVE = "com.talmedor.edutube.BROADCAST_MSG_USER_FRIEND_REQUEST_DID_RECEIVE";
	public static final String USER_FRIEND_REQUEST_DID_SEND = "com.talmedor.edutube.BROADCAST_MSG_USER_FRIEND_REQUEST_DID_SEND";
    public static final String USER_FRIEND_REQUEST_DID_UPDATE = "com.talmedor.edutube.BROADCAST_MSG_USER_FRIEND_REQUEST_DID_UPDATE";
    public static final String USER_FRIEND_REQUEST_STATUS_DID_UPDATE = "com.talmedor.edutube.BROADCAST_MSG_USER_FRIEND_REQUEST_STATUS_DID_UPDATE";
    public static final String USER_FRIEND_DID_REMOVE = "com.talmedor.edutube.BROADCAST_MSG_USER_FRIEND_DID_REMOVE";
	public static final String USER_DATA_DID_UPDATE = "com.talmedor.edutube.BROADCAST_MSG_USER_DATA_DID_UPDATE";
    public static final String USER_DID_LOGIN = "com.talmedor.edutube.BROADCAST_MSG_USER_DID_LOGIN";
	public static final String USER_DID_LOGOUT = "com.talmedor.edutube.BROADCAST_MSG_USER_DID_LOGOUT";
	/**
	 * NEED_RELOGIN and REQUEST_USER_LOGIN further down have different values, so code checking for
	 * one does not match the other.
	 */
	public static final String NEED_RELOGIN = "com.talmedor.edutube.BROADCAST_MSG_NEED_RELOGIN";

    public static final String FRIEND_REQUEST_ALL_READ = "com.talmedor.edutube.BROADCAST_MSG_FRIEND_REQUEST_ALL_READ";

    public static final String CHATROOM_DID_UPDATE = "com.talmedor.edutube.BROADCAST_MSG_CHATROOM_DID_UPDATE";

    public static final String CHATROOM_REQUEST_DID_UPDATE = "com.talmedor.edutube.BROADCAST_MSG_CHATROOM_REQUEST_DID_UPDATE";
    public static final String CHATROOM_REQUEST_STATUS_DID_UPDATE = "com.talmedor.edutube.BROADCAST_MSG_CHATROOM_REQUEST_STATUS_DID_UPDATE";
    public static final String CHATROOM_REQUEST_DID_RECEIVE = "com.talmedor.edutube.BROADCAST_MSG_CHATROOM_REQUEST_DID_RECEIVE";
    public static final String CHATROOM_INVITE_DID_COMPLETE = "com.talmedor.edutube.BROADCAST_MSG_CHATROOM_INVITE_DID_COMPLETE";
    public static final String CHATROOM_REQUEST_ALL_READ = "com.talmedor.edutube.BROADCAST_MSG_CHATROOM_REQUEST_ALL_READ";

    /**
     * The QB_CHAT_DIALOG names form their own set, apart from the CHATROOM names above. For
     * example, CHATROOM_DID_UPDATE and QB_CHAT_DIALOG_DID_UPDATE have different values.
     */
    public static final String QB_CHAT_DIALOG_DID_CREATE = "com.talmedor.edutube.BROADCAST_MSG_QB_CHAT_DIALOG_DID_CREATE";
    public static final String QB_CHAT_DIALOG_DID_JOIN = "com.talmedor.edutube.BROADCAST_MSG_QB_CHAT_DIALOG_DID_JOIN";
    public static final String QB_CHAT_DIALOG_DID_LEAVE = "com.talmedor.edutube.BROADCAST_MSG_QB_CHAT_DIALOG_DID_LEAVE";
    public static final String QB_CHAT_DIALOG_DID_UPDATE = "com.talmedor.edutube.BROADCAST_MSG_QB_CHAT_DIALOG_DID_UPDATE";

    public static final String CHAT_USER_DID_LOGIN = "com.talmedor.edutube.BROADCAST_MSG_CHAT_USER_DID_LOGIN";
    public static final String CHAT_MESSAGE_DID_RECEIVE = "com.talmedor.edutube.BROADCAST_MSG_CHAT_MESSAGE_DID_RECEIVE";

    public static final String GROUP_CHAT_MESSAGE_DID_RECEIVE = "com.talmedor.edutube.BROADCAST_MSG_GROUP_CHAT_MESSAGE_DID_RECEIVE";

    public static final String LESSON_CHAT_MESSAGE_DID_RECEIVE = "com.talmedor.edutube.BROADCAST_MSG_LESSON_CHAT_MESSAGE_DID_RECEIVE";
    public static final String LESSON_CHATROOM_INFO_DID_RECEIVE = "com.talmedor.edutube.BROADCAST_MSG_LESSON_CHATROOM_INFO_DID_RECEIVE";
    public static final String LESSON_HISTORY_DID_RECEIVE = "com.talmedor.edutube.BROADCAST_MSG_LESSON_HISTORY_DID_RECEIVE";

    public static final String REQUEST_USER_LOGIN = "com.talmedor.edutube.BROADCAST_MSG_REQUEST_USER_LOGIN";

    /**
     * These two values lack the BROADCAST_MSG_ infix, as does SHOP_COIN_TRANSACTION_DID_READY, so
     * a test on the common prefix com.talmedor.edutube.BROADCAST_MSG_ does not match them.
     */
    public static final String IMAGE_MESSAGE_UPLOAD_PROGRESS = "com.talmedor.edutube.IMAGE_MESSAGE_UPLOAD_PROGRESS";
    public static final String IMAGE_MESSAGE_HAS_SENT = "com.talmedor.edutube.IMAGE_MESSAGE_HAS_SENT";

    /**
     * The four KEY_ values are short plain words with no package prefix, unlike every message name
     * above and below.
     */
    public static final String KEY_ERROR = "error";
    public static final String KEY_SUCCESS = "success";
    public static final String KEY_DATA_OBJECT = "dataObject";
    public static final String KEY_SECOND_DATA_OBJECT = "dataObjectSecond";

	public static final String BADGE_DID_UPDATE = "com.talmedor.edutube.BROADCAST_MSG_BADGE_DID_UPDATE";
	public static final String BADGE_DID_AWARD = "com.talmedor.edutube.BROADCAST_MSG_BADGE_DID_AWARD";
	public static final String BADGE_DID_CLICK = "com.talmedor.edutube.BROADCAST_MSG_BADGE_DID_CLICK";

    /**
     * Shop stickers have separate names for downloaded, unzipped and download progress, and coin
     * and sticker purchases each have their own transaction-complete name.
     */
    public static final String SHOP_COIN_PRODUCT_DID_UPDATE = "com.talmedor.edutube.BROADCAST_MSG_SHOP_COIN_PRODUCT_DID_UPDATE";
    public static final String SHOP_STICKER_PRODUCT_DID_UPDATE = "com.talmedor.edutube.BROADCAST_MSG_SHOP_STICKER_PRODUCT_DID_UPDATE";
    public static final String SHOP_STICKER_DID_DOWNLOAD = "com.talmedor.edutube.BROADCAST_MSG_SHOP_STICKER_DID_DOWNLOAD";
    public static final String SHOP_STICKER_DID_UNZIP = "com.talmedor.edutube.BROADCAST_MSG_SHOP_STICKER_DID_UNZIP";
    public static final String SHOP_STICKER_DOWNLOAD_PROGRESS_DID_UPDATE = "com.talmedor.edutube.BROADCAST_MSG_SHOP_STICKER_DOWNLOAD_PROGRESS_DID_UPDATE";
    public static final String SHOP_COIN_TRANSACTION_DID_COMPLETE = "com.talmedor.edutube.BROADCAST_MSG_SHOP_COIN_TRANSACTION_DID_COMPLETE";
    public static final String SHOP_STICKER_TRANSACTION_DID_COMPLETE = "com.talmedor.edutube.BROADCAST_MSG_SHOP_STICKER_TRANSACTION_DID_COMPLETE";
    public static final String SHOP_COIN_TRAN_RECORD_DID_FETCH = "com.talmedor.edutube.BROADCAST_MSG_SHOP_COIN_TRAN_RECORD_DID_FETCH";
    public static final String SHOP_COIN_TRANSACTION_DID_READY = "com.talmedor.edutube.SHOP_COIN_TRANSACTION_DID_READY";
    public static final String SHOP_VERIFYING_TRANSACTION = "com.talmedor.edutube.BROADCAST_MSG_SHOP_VERIFYING_TRANSACTION";

    public static final String ASSIGNMENT_FILE_DID_DOWNLOAD = "com.talmedor.edutube.BROADCAST_MSG_ASSIGNMENT_FILE_DID_DOWNLOAD";
    public static final String ASSIGNMENT_FILE_DOWNLOAD_PROGRESS_DID_UPDATE = "com.talmedor.edutube.BROADCAST_MSG_ASSIGNMENT_FILE_DOWNLOAD_PROGRESS_DID_UPDATE";
    public static final String ASSIGNMENT_SUBMIT_DID_COMPLETE = "com.talmedor.edutube.BROADCAST_MSG_ASSIGNMENT_SUBMIT_DID_COMPLETE";

    /**
     * Lesson and course purchases use separate values, so code that cares about both must check
     * both.
     */
    public static final String PURCHASE_LESSON_DID_COMPLETE = "com.talmedor.edutube.BROADCAST_MSG_PURCHASE_LESSON_DID_COMPLETE";
    public static final String PURCHASE_COURSE_DID_COMPLETE = "com.talmedor.edutube.BROADCAST_MSG_PURCHASE_COURSE_DID_COMPLETE";
}
