/*
 * Stands in for the app's server (no build of it can be had): answers each ApiConstant.PATH_ the
 * way JSONParser and the model classes read it, from the data in
 * ApiData.
 */
package apiserver;

import com.talmedor.android.library.BZNetwork;
import com.talmedor.edutube.badge.Badge;
import com.talmedor.edutube.badge.UserBadge;
import com.talmedor.edutube.celebrity.Celebrity;
import com.talmedor.edutube.celebrity.CelebritySequence;
import com.talmedor.edutube.chat.UserChatroom;
import com.talmedor.edutube.chat.UserChatroomMember;
import com.talmedor.edutube.chat.UserChatroomRequest;
import com.talmedor.edutube.lesson.AssignmentSubmission;
import com.talmedor.edutube.lesson.Course;
import com.talmedor.edutube.lesson.CourseSequence;
import com.talmedor.edutube.lesson.Lesson;
import com.talmedor.edutube.lesson.LessonChatroom;
import com.talmedor.edutube.lesson.LessonProgress;
import com.talmedor.edutube.lesson.LessonSequence;
import com.talmedor.edutube.lesson.LessonTransaction;
import com.talmedor.edutube.main.ApiConstant;
import com.talmedor.edutube.shop.CoinProduct;
import com.talmedor.edutube.shop.IapTransaction;
import com.talmedor.edutube.shop.StickerProduct;
import com.talmedor.edutube.shop.StickerTransaction;
import com.talmedor.edutube.user.User;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

final class ApiHandler {

	/** What goes back: HTTP status, content type and body. */
	static final class Response {
		final int status;
		final String type;
		final byte[] body;

		Response(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	/** A refused call: its error code and message. */
	static final class ApiException extends Exception {
		private static final long serialVersionUID = 1L;
		final int code;

		ApiException(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	// Request fields and parameters that no ApiConstant names
	private static final String PARAM_CELEBRITY_ID = "celebrity_id", PARAM_BADGE_ID = "badge_id",
			PARAM_ADVERTISEMENT_ID = "advertisement_id", PARAM_ROOM_ID = "room_id", PARAM_SET_ID = "set_id",
			PARAM_FILE = "file", PARAM_IMAGE = "image";

	private static final String TYPE_JSON = "application/json; charset=utf-8";

	private final ApiData mData;
	private final String mSecretKey;

	ApiHandler(ApiData data, String secretKey) {
		mData = data;
		mSecretKey = secretKey;
	}

	/**
	 * Answers the call to path (the part after "/" + API_ROOT). params holds the query and form
	 * fields, files the multipart file parts; baseUrl is the address of the API root as the caller
	 * sees it, for the URLs put into answers.
	 */
	synchronized Response handle(String path, Map<String, String> params, Map<String, byte[]> files, String baseUrl) {
		try {
			Response file = file(path, params);
			if (file != null) {
				return file;
			}
			JSONObject answer = data(path, params, files, baseUrl);
			if (answer == null) {
				return new Response(404, TYPE_JSON, error(404, "Unknown path").toString().getBytes(StandardCharsets.UTF_8));
			}
			return new Response(200, TYPE_JSON, answer.toString().getBytes(StandardCharsets.UTF_8));
		}
		catch (ApiException ex) {
			// A refused file comes with the code as its HTTP status (403 for the shop codes).
			int status = isFilePath(path) ? (ex.code < 1000 ? ex.code : 403) : 200;
			return new Response(status, TYPE_JSON, error(ex.code, ex.getMessage()).toString()
					.getBytes(StandardCharsets.UTF_8));
		}
	}

	private static JSONObject error(int code, String message) {
		JSONObject error = ApiData.put(new JSONObject(), "code", code);
		return ApiData.put(new JSONObject(), "error", ApiData.put(error, "message", message));
	}

	// Files and images ------------------------------------------------------------------------------

	private static boolean isFilePath(String path) {
		switch (path) {
			case ApiConstant.PATH_GET_LESSON_THUMB:
			case ApiConstant.PATH_GET_USER_PROFILE:
			case ApiConstant.PATH_GET_USER_COVER:
			case ApiConstant.PATH_GET_CELEBRITY_PROFILE:
			case ApiConstant.PATH_GET_CELEBRITY_COVER:
			case ApiConstant.PATH_GET_BADGE_IMAGE:
			case ApiConstant.PATH_GET_ADVERTISEMENT_IMAGE:
			case ApiConstant.PATH_GET_CHATROOM_PROFILE:
			case ApiConstant.PATH_GET_STICKER_IMAGE:
			case ApiConstant.PATH_GET_LESSON_VIDEO:
			case ApiConstant.PATH_DOWNLOAD_LESSON_SUBRIP:
			case ApiConstant.PATH_GET_LESSON_TRAILER:
			case ApiConstant.PATH_DOWNLOAD_STICKER:
			case ApiConstant.PATH_DOWNLOAD_FILE:
				return true;
			default:
				return false;
		}
	}

	/** The file a GET path serves, or null for the data paths. */
	private Response file(String path, Map<String, String> p) throws ApiException {
		if (!isFilePath(path)) {
			return null;
		}
		String name;
		switch (path) {
			case ApiConstant.PATH_GET_LESSON_THUMB:
				name = lesson(p).optString(Lesson.COL_THUMB_IMG);
				break;
			case ApiConstant.PATH_GET_USER_PROFILE:
				name = found(mData.users.get(intParam(p, ApiConstant.KEY_USER_ID)), "user").optString(User.COL_PROFILE_IMG);
				break;
			case ApiConstant.PATH_GET_USER_COVER:
				name = found(mData.users.get(intParam(p, ApiConstant.KEY_USER_ID)), "user").optString(User.COL_PROFILE_COVER);
				break;
			case ApiConstant.PATH_GET_CELEBRITY_PROFILE:
				name = celebrity(p).optString(Celebrity.COL_PROFILE_IMG);
				break;
			case ApiConstant.PATH_GET_CELEBRITY_COVER:
				name = "celebrity_" + celebrity(p).optInt(Celebrity.COL_CELEBRITY_ID) + "_cover.png";
				break;
			case ApiConstant.PATH_GET_BADGE_IMAGE:
				name = found(ApiData.find(mData.badges, Badge.COL_BADGE_ID, intParam(p, PARAM_BADGE_ID)), "badge")
						.optString(Badge.COL_BADGE_IMG);
				break;
			case ApiConstant.PATH_GET_ADVERTISEMENT_IMAGE:
				name = found(ApiData.find(mData.advertisements, "id", intParam(p, PARAM_ADVERTISEMENT_ID)), "advertisement")
						.optString("img");
				break;
			case ApiConstant.PATH_GET_CHATROOM_PROFILE:
				name = found(ApiData.find(mData.chatrooms, UserChatroom.COL_ROOM_ID, intParam(p, PARAM_ROOM_ID)), "room")
						.optString(UserChatroom.COL_PHOTO);
				break;
			case ApiConstant.PATH_GET_STICKER_IMAGE:
				int setId = stickerProduct(p, PARAM_SET_ID).optInt(StickerProduct.COL_SET_ID);
				name = p.containsKey(PARAM_IMAGE) ? "sticker_set_" + setId + "_" + p.get(PARAM_IMAGE) + ".png"
						: "sticker_" + intParam(p, ApiConstant.KEY_STICKER_ID) + ".png";
				break;
			case ApiConstant.PATH_GET_LESSON_VIDEO:
				JSONObject lesson = lesson(p);
				if (mData.lessonTransaction(userId(signedIn(p)), lesson.optInt(Lesson.COL_LESSON_ID)) == null) {
					throw new ApiException(403, "Lesson not bought");
				}
				name = lesson.optString(Lesson.COL_VIDEO_FILE);
				break;
			case ApiConstant.PATH_DOWNLOAD_LESSON_SUBRIP:
				JSONObject subtitles = lesson(p).optJSONObject(ApiData.SEED_SUBTITLES);
				String language = p.containsKey(ApiConstant.KEY_LANGUAGE) ? p.get(ApiConstant.KEY_LANGUAGE) : Lesson.SUBRIP_LANG_EN;
				if (subtitles == null) {
					throw new ApiException(404, "No subtitles");
				}
				JSONArray entries = subtitles.optJSONArray(language);
				return new Response(200, "application/x-subrip; charset=utf-8",
						FileMaker.srt(entries != null ? entries : subtitles.optJSONArray(Lesson.SUBRIP_LANG_EN)));
			case ApiConstant.PATH_GET_LESSON_TRAILER:
				name = "trailer_" + lesson(p).optInt(Lesson.COL_LESSON_ID) + ".mp4";
				break;
			case ApiConstant.PATH_DOWNLOAD_STICKER:
				int stickerSetId = stickerProduct(p, ApiConstant.KEY_STICKER_ID).optInt(StickerProduct.COL_SET_ID);
				if (stickerTransaction(userId(signedIn(p)), stickerSetId) == null) {
					throw new ApiException(403, "Stickers not bought");
				}
				name = "sticker_set_" + stickerSetId + ".zip";
				break;
			default: // PATH_DOWNLOAD_FILE: question pages and PDFs
				name = need(p, PARAM_FILE);
				if (!name.endsWith(".html") && !name.endsWith(".pdf")) {
					throw new ApiException(404, "No such file");
				}
				// A PDF lesson is a lesson's file: it goes only to a user who bought it.
				if (name.endsWith(".pdf") && mData.lessonTransaction(userId(signedIn(p)), lesson(p).optInt(Lesson.COL_LESSON_ID)) == null) {
					throw new ApiException(403, "Lesson not bought");
				}
				break;
		}
		byte[] body = mData.files.get(name);
		if (body == null) {
			throw new ApiException(404, "No such file");
		}
		return new Response(200, contentType(name, body), body);
	}

	private static String contentType(String name, byte[] body) {
		if (body.length > 2 && (body[0] & 0xFF) == 0xFF && (body[1] & 0xFF) == 0xD8) {
			return "image/jpeg"; // an uploaded photo
		}
		String extension = name.substring(name.lastIndexOf('.') + 1);
		switch (extension) {
			case "png":
				return "image/png";
			case "mp4":
				return "video/mp4";
			case "pdf":
				return "application/pdf";
			case "html":
				return "text/html; charset=utf-8";
			case "zip":
				return "application/zip";
			default:
				return "application/octet-stream";
		}
	}

	// Data paths ------------------------------------------------------------------------------------

	/** The answer of a data path, or null when the path is unknown. */
	private JSONObject data(String path, Map<String, String> p, Map<String, byte[]> files, String baseUrl)
			throws ApiException {
		JSONObject user = null;
		if (p.containsKey(ApiConstant.KEY_USER_ID) && !p.get(ApiConstant.KEY_USER_ID).isEmpty()) {
			user = signedIn(p);
		}

		// Paths open to guests
		switch (path) {
			case ApiConstant.PATH_APP_UPDATE:
				JSONObject update = stamped();
				ApiData.put(update, "preferences", new JSONArray());
				return ApiData.put(update, "files", new JSONArray());
			case ApiConstant.PATH_USER_LOGIN_EMAIL:
				return login(p);
			case ApiConstant.PATH_GET_LESSON_DATA:
				return lessonData(baseUrl);
			case ApiConstant.PATH_GET_CELEBRITY_DATA:
				return celebrityData();
			case ApiConstant.PATH_GET_BADGE_DATA:
				return ApiData.put(stamped(), "badges", new JSONArray(mData.badges));
			case ApiConstant.PATH_GET_ADVERTISEMENT_DATA:
				return ApiData.put(stamped(), "advertisements", new JSONArray(mData.advertisements));
			case ApiConstant.PATH_GET_COIN_PRODUCT_DATA:
				return ApiData.put(stamped(), "products", new JSONArray(mData.coinProducts));
			case ApiConstant.PATH_GET_STICKER_PRODUCT_DATA:
				return stickerProductData(baseUrl);
			case ApiConstant.PATH_GET_LESSON_STUDENT:
				return lessonStudents(p);
			case ApiConstant.PATH_GET_LESSON_SUGGEST:
				return lessonSuggest(p, baseUrl);
			case ApiConstant.PATH_RECORD_LESSON_SEARCH:
			case ApiConstant.PATH_RECORD_CELEBRITY_SEARCH:
				log(path, user, p, ApiConstant.KEY_KEYWORD, ApiConstant.KEY_CREATION_TIME);
				return flag("uploaded");
			case ApiConstant.PATH_REGISTER_DEVICE:
				log(path, user, p, ApiConstant.KEY_PUSH_TOKEN, ApiConstant.KEY_DEVICE_ID, ApiConstant.KEY_DEVICE_PLATFORM);
				return flag("success");
			case ApiConstant.PATH_JOIN_LESSON_CHATROOM:
				return lessonChatroom(p);
			default:
				break;
		}

		if (user == null) {
			throw new ApiException(401, "Sign in first");
		}
		switch (path) {
			case ApiConstant.PATH_USER_LOGOUT:
				mData.tokens.remove(p.get(ApiConstant.KEY_ACCESS_TOKEN));
				return flag("success");
			case ApiConstant.PATH_USER_SYNC:
				return userSync(user, p);
			case ApiConstant.PATH_USER_SYNC_CHAT:
				return chatSync(user);
			case ApiConstant.PATH_USER_SYNC_FRIEND:
				return ApiData.put(stamped(), "friends", friendRows(user));
			case ApiConstant.PATH_UPDATE_USER_DETAILS:
				return updateDetails(user, p);
			case ApiConstant.PATH_UPLOAD_USER_ICON:
				return upload(user, files, User.COL_PROFILE_IMG, User.COL_PROFILE_IMG_UPDATE_TIME);
			case ApiConstant.PATH_UPLOAD_USER_COVER:
				return upload(user, files, User.COL_PROFILE_COVER, User.COL_PROFILE_COVER_UPDATE_TIME);
			case ApiConstant.PATH_GET_USER_INFO:
				return userInfo(user, p, baseUrl);
			case ApiConstant.PATH_ADD_FRIEND:
				return addFriend(user, p);
			case ApiConstant.PATH_UPDATE_FRIEND_REQUEST:
				return updateFriendRequest(user, p);
			case ApiConstant.PATH_REMOVE_FRIEND:
				return removeFriend(user, p);
			case ApiConstant.PATH_GET_USER_FRIEND_REQUEST:
				return requestPage(mData.friendRequests, user, p);
			case ApiConstant.PATH_UPDATE_USER_CHAT_ID:
				ApiData.put(user, User.COL_QB_CHAT_ID, intParam(p, ApiConstant.KEY_QB_CHAT_ID));
				ApiData.put(user, User.COL_UPDATE_TIME, ApiData.now());
				return flag("success");
			case ApiConstant.PATH_PURCHASE_LESSON:
				return purchaseLesson(user, p);
			case ApiConstant.PATH_PURCHASE_COURSE:
				return purchaseCourse(user, p);
			case ApiConstant.PATH_UPDATE_LESSON_PROGRESS:
				return updateProgress(user, p);
			case ApiConstant.PATH_RECORD_ANSWER_SUBMISSION:
				return answerSubmission(user, p);
			case ApiConstant.PATH_UPDATE_VIDEO_PLAY_LOG:
			case ApiConstant.PATH_UPDATE_VIDEO_DOWNLOAD_LOG:
				lesson(p);
				log(path, user, p, ApiConstant.KEY_LESSON_ID, ApiConstant.KEY_START_TIME, ApiConstant.KEY_END_TIME);
				return flag("uploaded");
			case ApiConstant.PATH_UPDATE_VIDEO_SHARE_LOG:
				lesson(p);
				log(path, user, p, ApiConstant.KEY_LESSON_ID, ApiConstant.KEY_SHARE_PLATFORM, ApiConstant.KEY_SHARE_TIME,
						ApiConstant.KEY_POST_ID);
				return flag("uploaded");
			case ApiConstant.PATH_ASSIGNMENT_SUBMISSION:
				return assignmentSubmission(user, p, files);
			case ApiConstant.PATH_PURCHASE_COIN_PRODUCT:
				return purchaseCoinProduct(user, p);
			case ApiConstant.PATH_VERIFY_IAP_TRANSACTION:
				return verifyIapTransaction(user, p);
			case ApiConstant.PATH_CANCEL_COIN_PURCHASE:
				return cancelCoinPurchase(user, p);
			case ApiConstant.PATH_GET_PURCHASE_RECORD:
				return purchaseRecord(user, p);
			case ApiConstant.PATH_PURCHASE_STICKER_PRODUCT:
				return purchaseSticker(user, p);
			case ApiConstant.PATH_CREATE_CHATROOM:
				return createChatroom(user, p, files);
			case ApiConstant.PATH_UPDATE_CHATROOM:
				return updateChatroom(user, p, files);
			case ApiConstant.PATH_CHATROOM_INVITE:
				return inviteToChatroom(user, p);
			case ApiConstant.PATH_LEAVE_CHATROOM:
				return leaveChatroom(user, p);
			case ApiConstant.PATH_GET_CHATROOM_REQUEST:
				return requestPage(mData.chatroomRequests, user, p);
			case ApiConstant.PATH_UPDATE_CHATROOM_REQUEST:
				return updateChatroomRequest(user, p);
			default:
				return null;
		}
	}

	// Parameters and lookups ------------------------------------------------------------------------

	private static String need(Map<String, String> p, String key) throws ApiException {
		String value = p.get(key);
		if (value == null || value.isEmpty()) {
			throw new ApiException(400, "Missing " + key);
		}
		return value;
	}

	private static int intParam(Map<String, String> p, String key) throws ApiException {
		try {
			return Integer.parseInt(need(p, key).trim());
		}
		catch (NumberFormatException ex) {
			throw new ApiException(400, "Bad " + key);
		}
	}

	private static int intParam(Map<String, String> p, String key, int fallback) throws ApiException {
		return p.containsKey(key) && !p.get(key).isEmpty() ? intParam(p, key) : fallback;
	}

	/** A 1/0 (or true/false) field. */
	private static boolean isSet(Map<String, String> p, String key) {
		return "1".equals(p.get(key)) || "true".equalsIgnoreCase(p.get(key));
	}

	private static JSONObject found(JSONObject record, String what) throws ApiException {
		if (record == null) {
			throw new ApiException(404, "No such " + what);
		}
		return record;
	}

	/** The user whose user_id and access_token the call carries. */
	private JSONObject signedIn(Map<String, String> p) throws ApiException {
		JSONObject user = mData.userForToken(p.get(ApiConstant.KEY_USER_ID), p.get(ApiConstant.KEY_ACCESS_TOKEN));
		if (user == null) {
			throw new ApiException(401, "Invalid access token");
		}
		return user;
	}

	private static int userId(JSONObject user) {
		return user.optInt(User.COL_USER_ID);
	}

	private JSONObject lesson(Map<String, String> p) throws ApiException {
		return found(ApiData.find(mData.lessons, Lesson.COL_LESSON_ID, intParam(p, ApiConstant.KEY_LESSON_ID)), "lesson");
	}

	private JSONObject celebrity(Map<String, String> p) throws ApiException {
		return found(ApiData.find(mData.celebrities, Celebrity.COL_CELEBRITY_ID, intParam(p, PARAM_CELEBRITY_ID)),
				"celebrity");
	}

	private JSONObject stickerProduct(Map<String, String> p, String key) throws ApiException {
		return found(ApiData.find(mData.stickerProducts, StickerProduct.COL_SET_ID, intParam(p, key)), "sticker set");
	}

	private JSONObject stickerTransaction(int userId, int setId) {
		for (JSONObject transaction : ApiData.filter(mData.stickerTransactions, StickerTransaction.COL_USER_ID, userId)) {
			if (transaction.optInt(StickerTransaction.COL_STICKER_SET_ID) == setId) {
				return transaction;
			}
		}
		return null;
	}

	/** A room the user has joined. */
	private JSONObject joinedRoom(JSONObject user, Map<String, String> p) throws ApiException {
		JSONObject room = found(ApiData.find(mData.chatrooms, UserChatroom.COL_ROOM_ID, intParam(p, PARAM_ROOM_ID)), "room");
		JSONObject member = mData.member(room.optInt(UserChatroom.COL_ROOM_ID), userId(user));
		if (member == null || member.optInt(UserChatroomMember.COL_STATUS) != UserChatroomMember.STATUS_JOINED) {
			throw new ApiException(404, "Not a member of the room");
		}
		return room;
	}

	private static JSONObject stamped() {
		return ApiData.put(new JSONObject(), "time_stamp", ApiData.now());
	}

	private static JSONObject flag(String name) {
		return ApiData.put(new JSONObject(), name, true);
	}

	private void log(String path, JSONObject user, Map<String, String> p, String... keys) {
		JSONObject entry = mData.record("path", path, "user_id", user == null ? 0 : userId(user));
		for (String key : keys) {
			ApiData.put(entry, key, p.get(key));
		}
		mData.logs.add(entry);
	}

	/** The logged calls of a path (device registrations, searches, play/share logs), oldest first. */
	synchronized List<JSONObject> logs(String path) {
		List<JSONObject> entries = new ArrayList<JSONObject>();
		for (JSONObject entry : mData.logs) {
			if (path.equals(entry.optString("path"))) {
				entries.add(entry);
			}
		}
		return entries;
	}

	// Rendering -------------------------------------------------------------------------------------

	/** The signed-in user as the user's own calls show it. */
	private static JSONObject self(JSONObject user) {
		return ApiData.copy(user, ApiData.SEED_PASSWORD, ApiData.SEED_DETAILS, "available");
	}

	/** Another user as others see them: no email, coins or token. */
	private static JSONObject other(JSONObject user) {
		return ApiData.copy(user, ApiData.SEED_PASSWORD, ApiData.SEED_DETAILS, "available", User.COL_EMAIL,
				User.COL_COINS, User.COL_ACCESS_TOKEN);
	}

	/** Only the coins, as the purchase parsers read them. */
	private static JSONObject coins(JSONObject user) {
		return ApiData.put(new JSONObject(), User.COL_COINS, user.optInt(User.COL_COINS));
	}

	private static JSONObject lesson(JSONObject lesson, String baseUrl) {
		JSONObject copy = ApiData.copy(lesson, ApiData.SEED_SUBTITLES, ApiData.SEED_DISPLAY_ORDER, "available");
		boolean video = lesson.optInt(Lesson.COL_FILE_TYPE) == Lesson.FILE_TYPE_VIDEO;
		return ApiData.put(copy, Lesson.COL_TRAILER_FILE, video ? baseUrl + ApiConstant.PATH_GET_LESSON_TRAILER + "?"
				+ ApiConstant.KEY_LESSON_ID + "=" + lesson.optInt(Lesson.COL_LESSON_ID) : "");
	}

	private JSONArray friendRows(JSONObject user) {
		JSONArray rows = new JSONArray();
		for (JSONObject row : ApiData.filter(mData.friends, "user_id", userId(user))) {
			rows.put(friendRow(row));
		}
		return rows;
	}

	/** A user_friend row with the friend's chat id, name and status message. */
	private JSONObject friendRow(JSONObject row) {
		JSONObject friend = mData.users.get(row.optInt("friend_id"));
		JSONObject copy = ApiData.copy(row);
		ApiData.put(copy, User.COL_QB_CHAT_ID, friend.optInt(User.COL_QB_CHAT_ID));
		ApiData.put(copy, User.COL_USERNAME, friend.optString(User.COL_USERNAME));
		return ApiData.put(copy, User.COL_STATUS_MESSAGE, friend.optString(User.COL_STATUS_MESSAGE));
	}

	/** A friend or room request as the user sees it: the other party's name (and chat id). */
	private JSONObject request(JSONObject request, JSONObject user) {
		JSONObject copy = ApiData.copy(request, "active", "available");
		int opponentId = request.optInt(UserChatroomRequest.COL_SENDER_ID) == userId(user)
				? request.optInt(UserChatroomRequest.COL_RECIPIENT_ID) : request.optInt(UserChatroomRequest.COL_SENDER_ID);
		JSONObject opponent = mData.users.get(opponentId);
		ApiData.put(copy, UserChatroomRequest.COL_OPPONENT_NAME, opponent.optString(User.COL_USERNAME));
		if (request.has(UserChatroomRequest.COL_ROOM_ID)) {
			JSONObject room = ApiData.find(mData.chatrooms, UserChatroom.COL_ROOM_ID, request.optInt(UserChatroomRequest.COL_ROOM_ID));
			ApiData.put(copy, UserChatroomRequest.COL_ROOM_NAME, room.optString(UserChatroom.COL_NAME));
		}
		else {
			ApiData.put(copy, "opponent_qb_chat_id", opponent.optInt(User.COL_QB_CHAT_ID));
		}
		if (!copy.has(UserChatroomRequest.COL_READ)) {
			ApiData.put(copy, UserChatroomRequest.COL_READ, 0);
		}
		return copy;
	}

	/** A room as the user sees it: active while the user is a joined member. */
	private JSONObject chatroom(JSONObject room, JSONObject user) {
		JSONObject member = mData.member(room.optInt(UserChatroom.COL_ROOM_ID), userId(user));
		boolean joined = member != null && member.optInt(UserChatroomMember.COL_STATUS) == UserChatroomMember.STATUS_JOINED;
		return ApiData.put(ApiData.copy(room), UserChatroom.COL_ACTIVE, room.optBoolean(UserChatroom.COL_ACTIVE) && joined);
	}

	private JSONArray members(int roomId) {
		JSONArray members = new JSONArray();
		for (JSONObject member : ApiData.filter(mData.members, UserChatroomMember.COL_ROOM_ID, roomId)) {
			JSONObject user = mData.users.get(member.optInt(UserChatroomMember.COL_USER_ID));
			JSONObject copy = ApiData.copy(member);
			ApiData.put(copy, UserChatroomMember.COL_QB_CHAT_ID, user.optInt(User.COL_QB_CHAT_ID));
			members.put(ApiData.put(copy, UserChatroomMember.COL_USERNAME, user.optString(User.COL_USERNAME)));
		}
		return members;
	}

	/** The "chatroom" and "members" answer of the room calls. */
	private JSONObject chatroomAnswer(JSONObject room, JSONObject user) {
		JSONObject answer = ApiData.put(new JSONObject(), "chatroom", chatroom(room, user));
		return ApiData.put(answer, "members", members(room.optInt(UserChatroom.COL_ROOM_ID)));
	}

	// User ------------------------------------------------------------------------------------------

	private JSONObject login(Map<String, String> p) throws ApiException {
		JSONObject user = mData.userByEmail(need(p, ApiConstant.KEY_EMAIL));
		String password = need(p, ApiConstant.KEY_PASSWORD);
		if (user == null
				|| !password.equals(BZNetwork.encodeStringWithKey2(user.optString(ApiData.SEED_PASSWORD), mSecretKey))) {
			throw new ApiException(401, "Wrong email or password");
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		mData.tokens.put(token, userId(user));
		log(ApiConstant.PATH_USER_LOGIN_EMAIL, user, p, ApiConstant.KEY_DEVICE_ID, ApiConstant.KEY_OS_VERSION,
				ApiConstant.KEY_DEVICE_PLATFORM, ApiConstant.KEY_APP_VERSION, ApiConstant.KEY_DEVICE_MODEL);
		return ApiData.put(self(user), User.COL_ACCESS_TOKEN, token);
	}

	private JSONObject userSync(JSONObject user, Map<String, String> p) {
		int id = userId(user);
		String since = p.containsKey(ApiConstant.KEY_LAST_UPDATE_TIME) ? p.get(ApiConstant.KEY_LAST_UPDATE_TIME) : "";
		JSONObject answer = self(user);
		ApiData.put(answer, "time_stamp", ApiData.now());
		ApiData.put(answer, User.KEY_DETAILS, user.optJSONObject(ApiData.SEED_DETAILS));
		ApiData.put(answer, "profile_img_updated", !user.optString(User.COL_PROFILE_IMG).isEmpty()
				&& user.optString(User.COL_PROFILE_IMG_UPDATE_TIME).compareTo(since) >= 0);
		ApiData.put(answer, "profile_cover_updated", !user.optString(User.COL_PROFILE_COVER).isEmpty()
				&& user.optString(User.COL_PROFILE_COVER_UPDATE_TIME).compareTo(since) >= 0);
		ApiData.put(answer, "lessons", new JSONArray(ApiData.filter(mData.lessonTransactions, LessonTransaction.COL_USER_ID, id)));
		ApiData.put(answer, "progresses", new JSONArray(ApiData.filter(mData.progresses, LessonProgress.COL_USER_ID, id)));
		ApiData.put(answer, "badges", new JSONArray(ApiData.filter(mData.userBadges, UserBadge.COL_USER_ID, id)));
		ApiData.put(answer, "submissions", new JSONArray(ApiData.filter(mData.submissions, AssignmentSubmission.COL_USER_ID, id)));
		return ApiData.put(answer, "stickers", new JSONArray(ApiData.filter(mData.stickerTransactions,
				StickerTransaction.COL_USER_ID, id)));
	}

	private JSONObject chatSync(JSONObject user) {
		JSONArray rooms = new JSONArray();
		JSONArray members = new JSONArray();
		for (JSONObject member : ApiData.filter(mData.members, UserChatroomMember.COL_USER_ID, userId(user))) {
			int roomId = member.optInt(UserChatroomMember.COL_ROOM_ID);
			JSONObject room = ApiData.find(mData.chatrooms, UserChatroom.COL_ROOM_ID, roomId);
			if (member.optInt(UserChatroomMember.COL_STATUS) == UserChatroomMember.STATUS_JOINED
					|| member.optInt(UserChatroomMember.COL_STATUS) == UserChatroomMember.STATUS_LEFT) {
				rooms.put(chatroom(room, user));
			}
			if (member.optInt(UserChatroomMember.COL_STATUS) == UserChatroomMember.STATUS_JOINED) {
				JSONArray roomMembers = members(roomId);
				for (int i = 0; i < roomMembers.length(); i++) {
					members.put(roomMembers.opt(i));
				}
			}
		}
		JSONObject answer = ApiData.put(stamped(), "friends", friendRows(user));
		ApiData.put(answer, "chatrooms", rooms);
		return ApiData.put(answer, "members", members);
	}

	private JSONObject updateDetails(JSONObject user, Map<String, String> p) {
		JSONObject details = user.optJSONObject(ApiData.SEED_DETAILS);
		for (Map.Entry<String, String> field : p.entrySet()) {
			String key = field.getKey();
			if (key.equals(User.COL_USERNAME) || key.equals(User.COL_STATUS_MESSAGE)) {
				ApiData.put(user, key, field.getValue());
			}
			else if (!key.equals(ApiConstant.KEY_USER_ID) && !key.equals(ApiConstant.KEY_ACCESS_TOKEN)) {
				ApiData.put(details, key, field.getValue());
			}
		}
		ApiData.put(user, User.COL_UPDATE_TIME, ApiData.now());
		return flag("success");
	}

	private JSONObject upload(JSONObject user, Map<String, byte[]> files, String imageKey, String timeKey)
			throws ApiException {
		byte[] photo = files.get(ApiConstant.VALUE_PHOTO);
		if (photo == null || photo.length == 0) {
			throw new ApiException(400, "Missing " + ApiConstant.VALUE_PHOTO);
		}
		String name = "user_" + userId(user) + (imageKey.equals(User.COL_PROFILE_IMG) ? "_profile.png" : "_cover.png");
		mData.files.put(name, photo);
		ApiData.put(user, imageKey, name);
		ApiData.put(user, timeKey, ApiData.now());
		return flag("success");
	}

	private JSONObject userInfo(JSONObject user, Map<String, String> p, String baseUrl) throws ApiException {
		JSONObject shown = found(mData.users.get(intParam(p, ApiConstant.KEY_FRIEND_ID)), "user");
		int shownId = userId(shown);
		JSONObject answer = other(shown);

		JSONArray badges = new JSONArray();
		for (JSONObject userBadge : ApiData.filter(mData.userBadges, UserBadge.COL_USER_ID, shownId)) {
			JSONObject badge = ApiData.find(mData.badges, Badge.COL_BADGE_ID, userBadge.optInt(UserBadge.COL_BADGE_ID));
			badges.put(ApiData.put(ApiData.copy(badge), "progress", userBadge.optInt(UserBadge.COL_PROGRESS)));
		}
		ApiData.put(answer, "badges", badges);

		JSONArray lessons = new JSONArray();
		JSONArray celebrities = new JSONArray();
		Set<Integer> celebrityIds = new HashSet<Integer>();
		for (JSONObject transaction : ApiData.filter(mData.lessonTransactions, LessonTransaction.COL_USER_ID, shownId)) {
			JSONObject lesson = ApiData.find(mData.lessons, Lesson.COL_LESSON_ID, transaction.optInt(LessonTransaction.COL_LESSON_ID));
			lessons.put(lesson(lesson, baseUrl));
			JSONObject course = ApiData.find(mData.courses, Course.COL_COURSE_ID, lesson.optInt(Lesson.COL_COURSE_ID));
			if (celebrityIds.add(course.optInt(Course.COL_CELEBRITY_ID))) {
				celebrities.put(ApiData.copy(ApiData.find(mData.celebrities, Celebrity.COL_CELEBRITY_ID,
						course.optInt(Course.COL_CELEBRITY_ID)), ApiData.SEED_DISPLAY_ORDER));
			}
		}
		ApiData.put(answer, "lessons", lessons);
		ApiData.put(answer, "celebrities", celebrities);

		JSONObject row = mData.friendRow(userId(user), shownId);
		int status = 0;
		if (row != null && row.optInt("black_list") == 0) {
			status = UserChatroomRequest.STATUS_ACCEPTED;
		}
		else if (pendingRequest(userId(user), shownId) != null) {
			status = UserChatroomRequest.STATUS_WAITING;
		}
		return ApiData.put(answer, "friend_status", status);
	}

	// Friends ---------------------------------------------------------------------------------------

	private JSONObject pendingRequest(int senderId, int recipientId) {
		for (JSONObject request : ApiData.filter(mData.friendRequests, UserChatroomRequest.COL_SENDER_ID, senderId)) {
			if (request.optInt(UserChatroomRequest.COL_RECIPIENT_ID) == recipientId
					&& request.optInt(UserChatroomRequest.COL_STATUS) == UserChatroomRequest.STATUS_WAITING) {
				return request;
			}
		}
		return null;
	}

	private JSONObject addFriend(JSONObject user, Map<String, String> p) throws ApiException {
		int me = userId(user);
		int friendId = userId(found(mData.users.get(intParam(p, ApiConstant.KEY_FRIEND_ID)), "user"));
		JSONObject row = mData.friendRow(me, friendId);
		if (friendId == me || row != null && row.optInt("black_list") == 0) {
			throw new ApiException(409, "Already friends");
		}
		JSONObject answer = new JSONObject();
		JSONObject request = pendingRequest(me, friendId);
		JSONObject theirs = pendingRequest(friendId, me);
		if (theirs != null) {
			// Asking someone who has already asked: both are friends now.
			request = setStatus(theirs, UserChatroomRequest.STATUS_ACCEPTED);
			mData.makeFriends(me, friendId);
			ApiData.put(answer, "friend", friendRow(mData.friendRow(me, friendId)));
		}
		else if (request == null) {
			request = mData.record(UserChatroomRequest.COL_REQUEST_ID, mData.nextId(), UserChatroomRequest.COL_SENDER_ID, me,
					UserChatroomRequest.COL_RECIPIENT_ID, friendId, UserChatroomRequest.COL_STATUS,
					UserChatroomRequest.STATUS_WAITING, UserChatroomRequest.COL_READ, 0);
			mData.friendRequests.add(request);
		}
		return ApiData.put(answer, "request", request(request, user));
	}

	private static JSONObject setStatus(JSONObject request, int status) {
		ApiData.put(request, UserChatroomRequest.COL_STATUS, status);
		ApiData.put(request, UserChatroomRequest.COL_READ, 0);
		return ApiData.put(request, UserChatroomRequest.COL_UPDATE_TIME, ApiData.now());
	}

	/**
	 * The waiting request from sender_id to recipient_id (and of room_id) that the user may answer
	 * with status: the sender cancels (2), the recipient accepts (3) or declines (4).
	 */
	private JSONObject answerableRequest(List<JSONObject> requests, JSONObject user, Map<String, String> p, int roomId)
			throws ApiException {
		int senderId = intParam(p, ApiConstant.KEY_SENDER_ID);
		int recipientId = intParam(p, ApiConstant.KEY_RECIPIENT_ID);
		int status = intParam(p, ApiConstant.KEY_STATUS);
		JSONObject found = null;
		for (JSONObject request : ApiData.filter(requests, UserChatroomRequest.COL_SENDER_ID, senderId)) {
			if (request.optInt(UserChatroomRequest.COL_RECIPIENT_ID) == recipientId
					&& request.optInt(UserChatroomRequest.COL_STATUS) == UserChatroomRequest.STATUS_WAITING
					&& request.optInt(UserChatroomRequest.COL_ROOM_ID) == roomId) {
				found = request;
			}
		}
		found(found, "waiting request");
		boolean mayAnswer = status == UserChatroomRequest.STATUS_CANCELED ? senderId == userId(user)
				: (status == UserChatroomRequest.STATUS_ACCEPTED || status == UserChatroomRequest.STATUS_IGNORED)
						&& recipientId == userId(user);
		if (!mayAnswer) {
			throw new ApiException(400, "Bad " + ApiConstant.KEY_STATUS);
		}
		return setStatus(found, status);
	}

	private JSONObject updateFriendRequest(JSONObject user, Map<String, String> p) throws ApiException {
		JSONObject request = answerableRequest(mData.friendRequests, user, p, 0);
		JSONObject answer = ApiData.put(new JSONObject(), "request", request(request, user));
		if (request.optInt(UserChatroomRequest.COL_STATUS) == UserChatroomRequest.STATUS_ACCEPTED) {
			int senderId = request.optInt(UserChatroomRequest.COL_SENDER_ID);
			mData.makeFriends(senderId, userId(user));
			ApiData.put(answer, "friend", friendRow(mData.friendRow(userId(user), senderId)));
		}
		return answer;
	}

	private JSONObject removeFriend(JSONObject user, Map<String, String> p) throws ApiException {
		int friendId = intParam(p, ApiConstant.KEY_FRIEND_ID);
		JSONObject row = mData.friendRow(userId(user), friendId);
		if (row == null || row.optInt("black_list") != 0) {
			throw new ApiException(404, "Not a friend");
		}
		for (JSONObject each : new JSONObject[] { row, mData.friendRow(friendId, userId(user)) }) {
			ApiData.put(each, "black_list", 1);
			ApiData.put(each, "update_time", ApiData.now());
		}
		return ApiData.put(new JSONObject(), "friend", friendRow(row));
	}

	/**
	 * Friend or room requests of the user: the waiting ones received (with_pending=1) and a page of
	 * the others (sent ones, and received ones already answered; never cancelled ones), newest
	 * first, after first_id/first_update_time and before last_id/last_update_time.
	 */
	private JSONObject requestPage(List<JSONObject> requests, JSONObject user, Map<String, String> p)
			throws ApiException {
		int me = userId(user);
		int firstId = intParam(p, ApiConstant.KEY_FIRST_ID, 0);
		int lastId = intParam(p, ApiConstant.KEY_LAST_ID, 0);
		int limit = intParam(p, ApiConstant.KEY_LIMIT, 0);
		String firstTime = p.containsKey(ApiConstant.KEY_FIRST_UPDATE_TIME) ? p.get(ApiConstant.KEY_FIRST_UPDATE_TIME) : "";
		String lastTime = p.containsKey(ApiConstant.KEY_LAST_UPDATE_TIME) ? p.get(ApiConstant.KEY_LAST_UPDATE_TIME) : "";

		List<JSONObject> sorted = new ArrayList<JSONObject>(requests);
		Collections.sort(sorted, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				int byTime = b.optString(UserChatroomRequest.COL_UPDATE_TIME).compareTo(a.optString(UserChatroomRequest.COL_UPDATE_TIME));
				return byTime != 0 ? byTime : b.optInt(UserChatroomRequest.COL_REQUEST_ID) - a.optInt(UserChatroomRequest.COL_REQUEST_ID);
			}
		});
		JSONArray pending = new JSONArray();
		JSONArray histories = new JSONArray();
		boolean next = false;
		for (JSONObject request : sorted) {
			int status = request.optInt(UserChatroomRequest.COL_STATUS);
			int id = request.optInt(UserChatroomRequest.COL_REQUEST_ID);
			String time = request.optString(UserChatroomRequest.COL_UPDATE_TIME);
			boolean received = request.optInt(UserChatroomRequest.COL_RECIPIENT_ID) == me;
			if (received && status == UserChatroomRequest.STATUS_WAITING) {
				if ("1".equals(p.get(ApiConstant.KEY_WITH_PENDING_REQUEST))) {
					pending.put(request(request, user));
				}
				continue;
			}
			if (!received && request.optInt(UserChatroomRequest.COL_SENDER_ID) != me
					|| status == UserChatroomRequest.STATUS_CANCELED
					|| firstId > 0 && !firstTime.isEmpty() && (time.compareTo(firstTime) < 0 || id == firstId)
					|| lastId > 0 && !lastTime.isEmpty() && (time.compareTo(lastTime) > 0 || id == lastId)) {
				continue;
			}
			if (limit > 0 && histories.length() == limit) {
				next = true;
				break;
			}
			histories.put(request(request, user));
		}
		JSONObject answer = ApiData.put(new JSONObject(), "pending_requests", pending);
		ApiData.put(answer, "request_histories", histories);
		return ApiData.put(answer, "next", next);
	}

	// Lessons ---------------------------------------------------------------------------------------

	private JSONObject lessonData(String baseUrl) {
		JSONArray courses = new JSONArray();
		JSONArray courseSequences = new JSONArray();
		for (JSONObject course : mData.courses) {
			courses.put(ApiData.copy(course, ApiData.SEED_DISPLAY_ORDER, "available"));
			JSONObject sequence = ApiData.put(new JSONObject(), CourseSequence.COL_COURSE_ID, course.optInt(Course.COL_COURSE_ID));
			ApiData.put(sequence, CourseSequence.COL_UPDATE_TIME, course.optString(Course.COL_UPDATE_TIME));
			courseSequences.put(ApiData.put(sequence, CourseSequence.COL_DISPLAY_ORDER, course.optInt(ApiData.SEED_DISPLAY_ORDER)));
		}
		JSONArray lessons = new JSONArray();
		JSONArray lessonSequences = new JSONArray();
		for (JSONObject lesson : mData.lessons) {
			lessons.put(lesson(lesson, baseUrl));
			JSONObject sequence = ApiData.put(new JSONObject(), LessonSequence.COL_LESSON_ID, lesson.optInt(Lesson.COL_LESSON_ID));
			ApiData.put(sequence, LessonSequence.COL_UPDATE_TIME, lesson.optString(Lesson.COL_UPDATE_TIME));
			lessonSequences.put(ApiData.put(sequence, LessonSequence.COL_DISPLAY_ORDER, lesson.optInt(ApiData.SEED_DISPLAY_ORDER)));
		}
		JSONArray questions = new JSONArray();
		for (JSONObject question : mData.questions) {
			questions.put(ApiData.copy(question, "text", "choices", "answer", "available"));
		}
		JSONObject answer = ApiData.put(stamped(), "categories", new JSONArray(mData.categories));
		ApiData.put(answer, "courses", courses);
		ApiData.put(answer, "course_sequences", courseSequences);
		ApiData.put(answer, "lessons", lessons);
		ApiData.put(answer, "lesson_sequences", lessonSequences);
		ApiData.put(answer, "questions", questions);
		return ApiData.put(answer, "assigmenets", new JSONArray(mData.assignments));
	}

	private JSONObject celebrityData() {
		JSONArray celebrities = new JSONArray();
		JSONArray sequences = new JSONArray();
		for (JSONObject celebrity : mData.celebrities) {
			celebrities.put(ApiData.copy(celebrity, ApiData.SEED_DISPLAY_ORDER, "available"));
			JSONObject sequence = ApiData.put(new JSONObject(), CelebritySequence.COL_CELEBRITY_ID,
					celebrity.optInt(Celebrity.COL_CELEBRITY_ID));
			ApiData.put(sequence, CelebritySequence.COL_UPDATE_TIME, celebrity.optString(Celebrity.COL_UPDATE_TIME));
			sequences.put(ApiData.put(sequence, CelebritySequence.COL_DISPLAY_ORDER, celebrity.optInt(ApiData.SEED_DISPLAY_ORDER)));
		}
		return ApiData.put(ApiData.put(stamped(), "celebrities", celebrities), "celebrity_sequences", sequences);
	}

	private JSONObject lessonStudents(Map<String, String> p) throws ApiException {
		int lessonId = lesson(p).optInt(Lesson.COL_LESSON_ID);
		int limit = intParam(p, ApiConstant.KEY_LIMIT, 0);
		JSONArray students = new JSONArray();
		for (JSONObject transaction : ApiData.filter(mData.lessonTransactions, LessonTransaction.COL_LESSON_ID, lessonId)) {
			if (limit > 0 && students.length() == limit) {
				break;
			}
			students.put(other(mData.users.get(transaction.optInt(LessonTransaction.COL_USER_ID))));
		}
		return ApiData.put(new JSONObject(), "students", students);
	}

	/** Other lessons of the same course, then of the same category. */
	private JSONObject lessonSuggest(Map<String, String> p, String baseUrl) throws ApiException {
		JSONObject lesson = lesson(p);
		int limit = intParam(p, ApiConstant.KEY_LIMIT, 0);
		int courseId = lesson.optInt(Lesson.COL_COURSE_ID);
		int categoryId = ApiData.find(mData.courses, Course.COL_COURSE_ID, courseId).optInt(Course.COL_CATEGORY_ID);
		List<JSONObject> suggested = new ArrayList<JSONObject>();
		for (JSONObject candidate : mData.lessons) {
			if (candidate.optInt(Lesson.COL_COURSE_ID) == courseId && candidate != lesson) {
				suggested.add(candidate);
			}
		}
		for (JSONObject candidate : mData.lessons) {
			JSONObject course = ApiData.find(mData.courses, Course.COL_COURSE_ID, candidate.optInt(Lesson.COL_COURSE_ID));
			if (course.optInt(Course.COL_CATEGORY_ID) == categoryId && candidate.optInt(Lesson.COL_COURSE_ID) != courseId) {
				suggested.add(candidate);
			}
		}
		JSONArray lessons = new JSONArray();
		for (JSONObject candidate : suggested) {
			if (limit > 0 && lessons.length() == limit) {
				break;
			}
			lessons.put(lesson(candidate, baseUrl));
		}
		return ApiData.put(new JSONObject(), "lessons", lessons);
	}

	private JSONObject purchaseLesson(JSONObject user, Map<String, String> p) throws ApiException {
		JSONObject lesson = lesson(p);
		int lessonId = lesson.optInt(Lesson.COL_LESSON_ID);
		int price = lesson.optInt(Lesson.COL_PRICE);
		if (mData.lessonTransaction(userId(user), lessonId) != null) {
			throw new ApiException(15001, "Lesson already bought");
		}
		if (user.optInt(User.COL_COINS) < price) {
			throw new ApiException(15002, "Not enough coins");
		}
		if (price > 0) {
			mData.addCoinTransaction(user, "Lesson: " + ApiData.english(lesson.optString(Lesson.COL_TITLE)), -price);
		}
		JSONObject answer = ApiData.put(new JSONObject(), "transaction", mData.addLessonTransaction(userId(user), lessonId, price));
		ApiData.put(answer, "progress", mData.progress(userId(user), lessonId, true));
		return ApiData.put(answer, "user", coins(user));
	}

	/**
	 * Buys the course's lessons not bought yet, for the course price less what the user has paid
	 * for its lessons already; the charge is spread over the new transactions.
	 */
	private JSONObject purchaseCourse(JSONObject user, Map<String, String> p) throws ApiException {
		int me = userId(user);
		JSONObject course = found(ApiData.find(mData.courses, Course.COL_COURSE_ID, intParam(p, ApiConstant.KEY_COURSE_ID)),
				"course");
		List<JSONObject> missing = new ArrayList<JSONObject>();
		int paid = 0;
		for (JSONObject lesson : ApiData.filter(mData.lessons, Lesson.COL_COURSE_ID, course.optInt(Course.COL_COURSE_ID))) {
			JSONObject transaction = mData.lessonTransaction(me, lesson.optInt(Lesson.COL_LESSON_ID));
			if (transaction == null) {
				missing.add(lesson);
			}
			else {
				paid += transaction.optInt(LessonTransaction.COL_COST);
			}
		}
		if (missing.isEmpty()) {
			throw new ApiException(15001, "Course already bought");
		}
		int charge = Math.max(0, course.optInt(Course.COL_PRICE) - paid);
		if (user.optInt(User.COL_COINS) < charge) {
			throw new ApiException(15002, "Not enough coins");
		}
		if (charge > 0) {
			mData.addCoinTransaction(user, "Course: " + ApiData.english(course.optString(Course.COL_TITLE)), -charge);
		}
		JSONArray transactions = new JSONArray();
		JSONArray progresses = new JSONArray();
		int left = charge;
		for (int i = 0; i < missing.size(); i++) {
			int lessonId = missing.get(i).optInt(Lesson.COL_LESSON_ID);
			int cost = i == missing.size() - 1 ? left : Math.min(left, missing.get(i).optInt(Lesson.COL_PRICE));
			left -= cost;
			transactions.put(mData.addLessonTransaction(me, lessonId, cost));
			progresses.put(mData.progress(me, lessonId, true));
		}
		JSONObject answer = ApiData.put(new JSONObject(), "transactions", transactions);
		ApiData.put(answer, "progresses", progresses);
		return ApiData.put(answer, "user", coins(user));
	}

	private JSONObject updateProgress(JSONObject user, Map<String, String> p) throws ApiException {
		int lessonId = lesson(p).optInt(Lesson.COL_LESSON_ID);
		JSONObject progress = found(mData.progress(userId(user), lessonId, false), "progress");
		int current = Math.max(0, Math.min(100, intParam(p, ApiConstant.KEY_CURRENT_PROGRESS)));
		if (current > progress.optInt(LessonProgress.COL_PROGRESS)) {
			ApiData.put(progress, LessonProgress.COL_PROGRESS, current);
			ApiData.put(progress, LessonProgress.COL_UPDATE_TIME, ApiData.now());
		}
		return awarded(flag("updated"), user);
	}

	/** Adds "awards" when badges have just been earned. */
	private JSONObject awarded(JSONObject answer, JSONObject user) {
		List<JSONObject> awards = mData.updateBadges(userId(user));
		return awards.isEmpty() ? answer : ApiData.put(answer, "awards", new JSONArray(awards));
	}

	private JSONObject answerSubmission(JSONObject user, Map<String, String> p) throws ApiException {
		int lessonId = lesson(p).optInt(Lesson.COL_LESSON_ID);
		JSONObject question = found(ApiData.find(mData.questions, "id", intParam(p, ApiConstant.KEY_QUESTION_ID)), "question");
		mData.answers.add(mData.record("id", mData.nextId(), "user_id", userId(user), "lesson_id", lessonId,
				"question_id", question.optInt("id"), "selected_ans", p.get(ApiConstant.KEY_SELECTED_ANS),
				"correct", isSet(p, ApiConstant.KEY_CORRECT), "skip", isSet(p, ApiConstant.KEY_SKIP)));
		return awarded(flag("uploaded"), user);
	}

	private JSONObject assignmentSubmission(JSONObject user, Map<String, String> p, Map<String, byte[]> files)
			throws ApiException {
		int assignmentId = found(ApiData.find(mData.assignments, "id", intParam(p, ApiConstant.KEY_ASSIGNMENT_ID)),
				"assignment").optInt("id");
		int count = intParam(p, ApiConstant.KEY_FILE_COUNT);
		for (int i = 0; i < count; i++) {
			byte[] file = files.get(String.format(ApiConstant.KEY_ASSIGNMENT_FILE_NAME_FORMAT, i));
			if (file == null) {
				throw new ApiException(400, "Missing " + String.format(ApiConstant.KEY_ASSIGNMENT_FILE_NAME_FORMAT, i));
			}
			int id = mData.nextId();
			String name = "assignment_" + id;
			mData.files.put(name, file);
			mData.submissions.add(mData.record(AssignmentSubmission.COL_RECORD_ID, id,
					AssignmentSubmission.COL_ASSIGNMENT_ID, assignmentId, AssignmentSubmission.COL_USER_ID, userId(user),
					AssignmentSubmission.COL_ASSIGNMENT_FILE, name, AssignmentSubmission.COL_ASSIGNMENT_FILE_SIZE, file.length));
		}
		JSONArray records = new JSONArray();
		for (JSONObject submission : ApiData.filter(mData.submissions, AssignmentSubmission.COL_USER_ID, userId(user))) {
			if (submission.optInt(AssignmentSubmission.COL_ASSIGNMENT_ID) == assignmentId) {
				records.put(submission);
			}
		}
		return ApiData.put(new JSONObject(), "lessons", records);
	}

	private JSONObject lessonChatroom(Map<String, String> p) throws ApiException {
		JSONObject lesson = lesson(p);
		int id = lesson.optInt(Lesson.COL_LESSON_ID);
		JSONObject room = mData.record(LessonChatroom.COL_LESSON_ID, id, LessonChatroom.COL_DIALOG_ID, "lesson_" + id,
				LessonChatroom.COL_ROOM_JID, "lesson_" + id + ApiData.ROOM_JID_DOMAIN, LessonChatroom.COL_NAME,
				ApiData.english(lesson.optString(Lesson.COL_TITLE)), LessonChatroom.COL_PHOTO, lesson.optString(Lesson.COL_THUMB_IMG),
				LessonChatroom.COL_ACTIVE, true);
		ApiData.put(room, LessonChatroom.COL_CREATION_TIME, lesson.optString(Lesson.COL_CREATION_TIME));
		return ApiData.put(new JSONObject(), "chatroom", room);
	}

	// Shop ------------------------------------------------------------------------------------------

	private JSONObject iapTransaction(JSONObject user, Map<String, String> p) throws ApiException {
		JSONObject transaction = found(ApiData.find(mData.iapTransactions, IapTransaction.COL_TRANSACTION_ID,
				intParam(p, ApiConstant.KEY_TRANSACTION_ID)), "transaction");
		if (transaction.optInt(IapTransaction.COL_USER_ID) != userId(user)) {
			throw new ApiException(404, "No such transaction");
		}
		if (p.containsKey(ApiConstant.KEY_PRODUCT_KEY)
				&& !p.get(ApiConstant.KEY_PRODUCT_KEY).equals(transaction.optString(IapTransaction.COL_PRODUCT_KEY))) {
			throw new ApiException(400, "Bad " + ApiConstant.KEY_PRODUCT_KEY);
		}
		if (transaction.optInt(IapTransaction.COL_STATE) != 1) { // STARTED
			throw new ApiException(15001, "Transaction already closed");
		}
		return transaction;
	}

	private JSONObject purchaseCoinProduct(JSONObject user, Map<String, String> p) throws ApiException {
		String key = need(p, ApiConstant.KEY_PRODUCT_KEY);
		JSONObject product = null;
		for (JSONObject candidate : mData.coinProducts) {
			if (candidate.optString(CoinProduct.COL_PRODUCT_KEY).equals(key)) {
				product = candidate;
			}
		}
		found(product, "product");
		JSONObject transaction = mData.record(IapTransaction.COL_TRANSACTION_ID, mData.nextId(), IapTransaction.COL_USER_ID,
				userId(user), IapTransaction.COL_PRODUCT_KEY, key, IapTransaction.COL_STATE, 1, // STARTED
				IapTransaction.COL_COMPLETION_TIME, "", IapTransaction.COL_RECEIPT, "");
		mData.iapTransactions.add(transaction);
		return ApiData.put(ApiData.put(new JSONObject(), "transaction", transaction), "user", coins(user));
	}

	/** A transaction with a receipt is paid: the product's coins are added. */
	private JSONObject verifyIapTransaction(JSONObject user, Map<String, String> p) throws ApiException {
		JSONObject transaction = iapTransaction(user, p);
		String receipt = p.containsKey(ApiConstant.KEY_TRANSACTION_RECEIPT) ? p.get(ApiConstant.KEY_TRANSACTION_RECEIPT) : "";
		ApiData.put(transaction, IapTransaction.COL_COMPLETION_TIME, ApiData.now());
		if (receipt.isEmpty()) {
			ApiData.put(transaction, IapTransaction.COL_STATE, -2); // INVALID_RECEPIT
			JSONObject answer = error(400, "Missing " + ApiConstant.KEY_TRANSACTION_RECEIPT);
			return ApiData.put(ApiData.put(answer, "transaction", transaction), "user", coins(user));
		}
		ApiData.put(transaction, IapTransaction.COL_STATE, 3); // COMPLETED
		ApiData.put(transaction, IapTransaction.COL_RECEIPT, receipt);
		for (JSONObject product : mData.coinProducts) {
			if (product.optString(CoinProduct.COL_PRODUCT_KEY).equals(transaction.optString(IapTransaction.COL_PRODUCT_KEY))) {
				mData.addCoinTransaction(user, "Bought " + product.optString(CoinProduct.COL_TITLE),
						product.optInt(CoinProduct.COL_COIN_VALUE));
			}
		}
		return ApiData.put(ApiData.put(new JSONObject(), "transaction", transaction), "user", coins(user));
	}

	private JSONObject cancelCoinPurchase(JSONObject user, Map<String, String> p) throws ApiException {
		JSONObject transaction = iapTransaction(user, p);
		ApiData.put(transaction, IapTransaction.COL_STATE, -1); // CANCELED
		ApiData.put(transaction, IapTransaction.COL_COMPLETION_TIME, ApiData.now());
		return ApiData.put(ApiData.put(new JSONObject(), "transaction", transaction), "user", coins(user));
	}

	/** The user's coin records, newest first, with ids above first_id and below last_id. */
	private JSONObject purchaseRecord(JSONObject user, Map<String, String> p) throws ApiException {
		int after = intParam(p, ApiConstant.KEY_FIRST_ID, 0);
		int before = intParam(p, ApiConstant.KEY_LAST_ID, 0);
		int limit = intParam(p, ApiConstant.KEY_LIMIT, 0);
		List<JSONObject> records = ApiData.filter(mData.coinTransactions, "user_id", userId(user));
		JSONArray page = new JSONArray();
		boolean next = false;
		for (int i = records.size() - 1; i >= 0; i--) {
			int id = records.get(i).optInt("id");
			if (after > 0 && id <= after || before > 0 && id >= before) {
				continue;
			}
			if (limit > 0 && page.length() == limit) {
				next = true;
				break;
			}
			page.put(records.get(i));
		}
		return ApiData.put(ApiData.put(new JSONObject(), "transactions", page), "next", next);
	}

	private JSONObject stickerProductData(String baseUrl) {
		JSONArray products = new JSONArray();
		for (JSONObject product : mData.stickerProducts) {
			String image = baseUrl + ApiConstant.PATH_GET_STICKER_IMAGE + "?" + PARAM_SET_ID + "="
					+ product.optInt(StickerProduct.COL_SET_ID) + "&" + ApiConstant.KEY_STICKER_ID + "=0&" + PARAM_IMAGE + "=";
			JSONObject copy = ApiData.copy(product, ApiData.SEED_STICKERS);
			ApiData.put(copy, StickerProduct.COL_MAIN_IMG, image + "main");
			ApiData.put(copy, StickerProduct.COL_TAB_IMG, image + "tab");
			products.put(ApiData.put(copy, StickerProduct.COL_PREVIEW_IMG, image + "preview"));
		}
		return ApiData.put(stamped(), "products", products);
	}

	private JSONObject purchaseSticker(JSONObject user, Map<String, String> p) throws ApiException {
		JSONObject product = stickerProduct(p, ApiConstant.KEY_STICKER_ID);
		int setId = product.optInt(StickerProduct.COL_SET_ID);
		int price = product.optInt(StickerProduct.COL_PRICE);
		if (stickerTransaction(userId(user), setId) != null) {
			throw new ApiException(15001, "Stickers already bought");
		}
		if (user.optInt(User.COL_COINS) < price) {
			throw new ApiException(15002, "Not enough coins");
		}
		if (price > 0) {
			mData.addCoinTransaction(user, "Stickers: " + product.optString(StickerProduct.COL_TITLE), -price);
		}
		JSONObject transaction = mData.record(StickerTransaction.COL_TRANSACTION_ID, mData.nextId(),
				StickerTransaction.COL_STICKER_SET_ID, setId, StickerTransaction.COL_USER_ID, userId(user));
		mData.stickerTransactions.add(transaction);
		return ApiData.put(ApiData.put(new JSONObject(), "transaction", transaction), "user", coins(user));
	}

	// Chat rooms ------------------------------------------------------------------------------------

	/** Invites the comma-separated room_member users who are not in the room yet. */
	private void invite(JSONObject user, JSONObject room, Map<String, String> p) throws ApiException {
		int roomId = room.optInt(UserChatroom.COL_ROOM_ID);
		String list = p.containsKey(ApiConstant.KEY_CHATROOM_MEMBER) ? p.get(ApiConstant.KEY_CHATROOM_MEMBER) : "";
		for (String each : list.split(",")) {
			if (each.trim().isEmpty()) {
				continue;
			}
			int memberId;
			try {
				memberId = Integer.parseInt(each.trim());
			}
			catch (NumberFormatException ex) {
				throw new ApiException(400, "Bad " + ApiConstant.KEY_CHATROOM_MEMBER);
			}
			found(mData.users.get(memberId), "user");
			JSONObject member = mData.member(roomId, memberId);
			int status = member == null ? UserChatroomMember.STATUS_NONE : member.optInt(UserChatroomMember.COL_STATUS);
			if (status == UserChatroomMember.STATUS_JOINED || status == UserChatroomMember.STATUS_WAITING) {
				continue;
			}
			mData.addMember(roomId, memberId, UserChatroomMember.STATUS_WAITING);
			mData.chatroomRequests.add(mData.record(UserChatroomRequest.COL_REQUEST_ID, mData.nextId(),
					UserChatroomRequest.COL_SENDER_ID, userId(user), UserChatroomRequest.COL_RECIPIENT_ID, memberId,
					UserChatroomRequest.COL_ROOM_ID, roomId, UserChatroomRequest.COL_STATUS, UserChatroomRequest.STATUS_WAITING,
					UserChatroomRequest.COL_READ, 0));
		}
	}

	private void setPhoto(JSONObject room, Map<String, byte[]> files) {
		byte[] photo = files.get(ApiConstant.VALUE_PHOTO);
		if (photo != null && photo.length > 0) {
			mData.files.put(room.optString(UserChatroom.COL_PHOTO), photo);
		}
	}

	private JSONObject createChatroom(JSONObject user, Map<String, String> p, Map<String, byte[]> files)
			throws ApiException {
		JSONObject room = mData.addChatroom(need(p, ApiConstant.KEY_CHATROOM_NAME), userId(user), 0);
		setPhoto(room, files);
		invite(user, room, p);
		return chatroomAnswer(room, user);
	}

	private JSONObject updateChatroom(JSONObject user, Map<String, String> p, Map<String, byte[]> files)
			throws ApiException {
		JSONObject room = joinedRoom(user, p);
		if (p.containsKey(ApiConstant.KEY_CHATROOM_NAME) && !p.get(ApiConstant.KEY_CHATROOM_NAME).isEmpty()) {
			ApiData.put(room, UserChatroom.COL_NAME, p.get(ApiConstant.KEY_CHATROOM_NAME));
		}
		setPhoto(room, files);
		ApiData.put(room, UserChatroom.COL_UPDATE_TIME, ApiData.now());
		return chatroomAnswer(room, user);
	}

	private JSONObject inviteToChatroom(JSONObject user, Map<String, String> p) throws ApiException {
		JSONObject room = joinedRoom(user, p);
		invite(user, room, p);
		return chatroomAnswer(room, user);
	}

	private JSONObject leaveChatroom(JSONObject user, Map<String, String> p) throws ApiException {
		JSONObject room = joinedRoom(user, p);
		mData.addMember(room.optInt(UserChatroom.COL_ROOM_ID), userId(user), UserChatroomMember.STATUS_LEFT);
		return chatroomAnswer(room, user);
	}

	/** Accepting joins the room, declining ignores it, cancelling takes the invitee out. */
	private JSONObject updateChatroomRequest(JSONObject user, Map<String, String> p) throws ApiException {
		int roomId = intParam(p, PARAM_ROOM_ID);
		JSONObject room = found(ApiData.find(mData.chatrooms, UserChatroom.COL_ROOM_ID, roomId), "room");
		JSONObject request = answerableRequest(mData.chatroomRequests, user, p, roomId);
		int status = request.optInt(UserChatroomRequest.COL_STATUS);
		int memberStatus = status == UserChatroomRequest.STATUS_ACCEPTED ? UserChatroomMember.STATUS_JOINED
				: status == UserChatroomRequest.STATUS_IGNORED ? UserChatroomMember.STATUS_IGNORED
						: UserChatroomMember.STATUS_NONE;
		mData.addMember(roomId, request.optInt(UserChatroomRequest.COL_RECIPIENT_ID), memberStatus);
		return ApiData.put(chatroomAnswer(room, user), "request", request(request, user));
	}
}
