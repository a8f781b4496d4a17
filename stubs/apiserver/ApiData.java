/*
 * Stands in for the app's server (no build of it can be had): the data that server keeps. The seed
 * (seed.json) is read once; everything the calls change is kept in memory for the process's life.
 * Records are JSON objects whose keys are the model classes' COL_ names.
 */
package apiserver;

import com.talmedor.edutube.advertisement.Advertisement;
import com.talmedor.edutube.badge.Badge;
import com.talmedor.edutube.badge.UserBadge;
import com.talmedor.edutube.celebrity.Celebrity;
import com.talmedor.edutube.chat.UserChatroom;
import com.talmedor.edutube.chat.UserChatroomMember;
import com.talmedor.edutube.lesson.Lesson;
import com.talmedor.edutube.lesson.LessonProgress;
import com.talmedor.edutube.lesson.LessonTransaction;
import com.talmedor.edutube.shop.Sticker;
import com.talmedor.edutube.shop.StickerProduct;
import com.talmedor.edutube.shop.StickerSetConfig;
import com.talmedor.edutube.user.User;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ApiData {

	/** Keys of seed records that only the server reads. */
	static final String SEED_PASSWORD = "password", SEED_DETAILS = "details", SEED_DISPLAY_ORDER = "display_order",
			SEED_SUBTITLES = "subtitles", SEED_STICKERS = "stickers";

	/** What follows a room's dialog id in its jid. */
	static final String ROOM_JID_DOMAIN = "@muc.127.0.0.1";

	final List<JSONObject> categories, celebrities, courses, lessons, questions, assignments, badges, coinProducts,
			stickerProducts, advertisements;
	final Map<Integer, JSONObject> users = new HashMap<Integer, JSONObject>();
	final Map<String, Integer> tokens = new HashMap<String, Integer>();

	final List<JSONObject> lessonTransactions = new ArrayList<JSONObject>();
	final List<JSONObject> progresses = new ArrayList<JSONObject>();
	final List<JSONObject> userBadges = new ArrayList<JSONObject>();
	final List<JSONObject> answers = new ArrayList<JSONObject>();
	final List<JSONObject> submissions = new ArrayList<JSONObject>();
	final List<JSONObject> stickerTransactions = new ArrayList<JSONObject>();
	final List<JSONObject> coinTransactions = new ArrayList<JSONObject>();
	final List<JSONObject> iapTransactions = new ArrayList<JSONObject>();
	final List<JSONObject> friends = new ArrayList<JSONObject>();
	final List<JSONObject> friendRequests = new ArrayList<JSONObject>();
	final List<JSONObject> chatrooms = new ArrayList<JSONObject>();
	final List<JSONObject> members = new ArrayList<JSONObject>();
	final List<JSONObject> chatroomRequests = new ArrayList<JSONObject>();
	/** Searches, play, download and share logs, device registrations: kept, never read back. */
	final List<JSONObject> logs = new ArrayList<JSONObject>();

	/** Files by name: made at start (videos, PDFs, ...) or uploaded (profile images, room photos). */
	final Map<String, byte[]> files = new HashMap<String, byte[]>();

	private int mNextId = 1000;

	ApiData(String seedPath) throws IOException {
		JSONObject seed;
		try {
			seed = new JSONObject(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8));
		}
		catch (JSONException ex) {
			throw new IOException("bad seed file " + seedPath, ex);
		}
		String now = now();

		categories = records(seed, "categories", now);
		celebrities = records(seed, "celebrities", now);
		courses = records(seed, "courses", now);
		lessons = records(seed, "lessons", now);
		questions = records(seed, "questions", now);
		assignments = records(seed, "assignments", now);
		badges = records(seed, "badges", now);
		coinProducts = records(seed, "coin_products", now);
		stickerProducts = records(seed, "sticker_products", now);
		advertisements = records(seed, "advertisements", now);

		for (JSONObject lesson : lessons) {
			int id = lesson.optInt(Lesson.COL_LESSON_ID);
			byte[] file;
			if (lesson.optInt(Lesson.COL_FILE_TYPE) == Lesson.FILE_TYPE_PDF) {
				file = FileMaker.pdf(english(lesson.optString(Lesson.COL_TITLE)));
				put(lesson, Lesson.COL_VIDEO_FILE, "lesson_" + id + ".pdf");
			}
			else {
				file = FileMaker.mp4(lesson.optInt(Lesson.COL_VIDEO_DURATION), id);
				put(lesson, Lesson.COL_VIDEO_FILE, "lesson_" + id + ".mp4");
				files.put("trailer_" + id + ".mp4", FileMaker.mp4(3, id));
			}
			files.put(lesson.optString(Lesson.COL_VIDEO_FILE), file);
			put(lesson, Lesson.COL_VIDEO_FILE_SIZE, file.length);
			put(lesson, Lesson.COL_THUMB_IMG, image("lesson_" + id + ".png", 160, 90, "lesson", id));
			put(lesson, Lesson.COL_SUBRIP, lesson.has(SEED_SUBTITLES) ? 1 : 0);
		}
		for (JSONObject question : questions) {
			String name = "question_" + question.optInt("id") + ".html";
			List<String> choices = new ArrayList<String>();
			JSONArray array = question.optJSONArray("choices");
			for (int i = 0; array != null && i < array.length(); i++) {
				choices.add(array.optString(i));
			}
			files.put(name, FileMaker.questionPage(question.optString("text"), choices, question.optInt("answer")));
			put(question, "question_file", name);
		}

		for (JSONObject celebrity : celebrities) {
			int id = celebrity.optInt(Celebrity.COL_CELEBRITY_ID);
			put(celebrity, Celebrity.COL_PROFILE_IMG, image("celebrity_" + id + ".png", 96, 96, "celebrity", id));
			image("celebrity_" + id + "_cover.png", 160, 100, "celebrity_cover", id);
		}
		for (JSONObject badge : badges) {
			int id = badge.optInt(Badge.COL_BADGE_ID);
			put(badge, Badge.COL_BADGE_IMG, image("badge_" + id + ".png", 96, 96, "badge", id));
		}
		for (JSONObject advertisement : advertisements) {
			int id = advertisement.optInt(Advertisement.COL_ADVERTISEMENT_ID);
			put(advertisement, Advertisement.COL_IMG, image("advertisement_" + id + ".png", 320, 120, "advertisement", id));
		}
		for (JSONObject product : stickerProducts) {
			int setId = product.optInt(StickerProduct.COL_SET_ID);
			image("sticker_set_" + setId + "_main.png", 96, 96, "sticker_main", setId);
			image("sticker_set_" + setId + "_tab.png", 48, 48, "sticker_tab", setId);
			image("sticker_set_" + setId + "_preview.png", 160, 120, "sticker_preview", setId);
			JSONArray stickers = product.optJSONArray(SEED_STICKERS);
			JSONArray configStickers = new JSONArray();
			List<String> names = new ArrayList<String>();
			List<byte[]> contents = new ArrayList<byte[]>();
			for (int i = 0; stickers != null && i < stickers.length(); i++) {
				JSONObject sticker = stickers.optJSONObject(i);
				int stickerId = sticker.optInt(Sticker.KEY_ID);
				String dimension = sticker.optString(Sticker.KEY_DIMENSION);
				String[] size = dimension.split("x");
				String name = "sticker_" + stickerId + ".png";
				byte[] image = FileMaker.png(Integer.parseInt(size[0]), Integer.parseInt(size[1]),
						FileMaker.colour("sticker", stickerId));
				files.put(name, image);
				names.add(name);
				contents.add(image);
				JSONObject entry = put(new JSONObject(), Sticker.KEY_ID, stickerId);
				put(entry, Sticker.KEY_IMAGE_FILE, name);
				configStickers.put(put(entry, Sticker.KEY_DIMENSION, dimension));
			}
			JSONObject config = put(new JSONObject(), StickerSetConfig.KEY_SET_ID, setId);
			names.add("config.json");
			contents.add(put(config, StickerSetConfig.KEY_STICKERS, configStickers).toString()
					.getBytes(StandardCharsets.UTF_8));
			byte[] zip = FileMaker.zip(names, contents);
			files.put("sticker_set_" + setId + ".zip", zip);
			put(product, StickerProduct.COL_STICKERS_FILE_SIZE, zip.length);
			put(product, StickerProduct.COL_INFO_FILE, "config.json");
		}

		for (JSONObject user : records(seed, "users", now)) {
			int id = user.optInt(User.COL_USER_ID);
			if (user.optJSONObject(SEED_DETAILS) == null) {
				put(user, SEED_DETAILS, new JSONObject());
			}
			put(user, User.COL_PROFILE_IMG, "user_" + id + "_profile.png");
			put(user, User.COL_PROFILE_IMG_UPDATE_TIME, now);
			put(user, User.COL_PROFILE_COVER, "user_" + id + "_cover.png");
			put(user, User.COL_PROFILE_COVER_UPDATE_TIME, now);
			image(user.optString(User.COL_PROFILE_IMG), 96, 96, "user", id);
			image(user.optString(User.COL_PROFILE_COVER), 160, 100, "user_cover", id);
			users.put(id, user);
		}

		for (JSONObject seedTransaction : records(seed, "lesson_transactions", now)) {
			int userId = seedTransaction.optInt(LessonTransaction.COL_USER_ID);
			int lessonId = seedTransaction.optInt(LessonTransaction.COL_LESSON_ID);
			addLessonTransaction(userId, lessonId, seedTransaction.optInt(LessonTransaction.COL_COST));
			progress(userId, lessonId, true);
			put(progress(userId, lessonId, false), LessonProgress.COL_PROGRESS,
					seedTransaction.optInt(LessonProgress.COL_PROGRESS));
		}
		for (int userId : users.keySet()) {
			updateBadges(userId);
		}

		JSONArray friendPairs = seed.optJSONArray("friends");
		for (int i = 0; friendPairs != null && i < friendPairs.length(); i++) {
			JSONArray pair = friendPairs.optJSONArray(i);
			makeFriends(pair.optInt(0), pair.optInt(1));
		}
		friendRequests.addAll(records(seed, "friend_requests", now));

		for (JSONObject seedRoom : records(seed, "chatrooms", now)) {
			JSONObject room = addChatroom(seedRoom.optString(UserChatroom.COL_NAME),
					seedRoom.optInt(UserChatroom.COL_CREATOR_ID), seedRoom.optInt(UserChatroom.COL_ROOM_ID));
			JSONArray memberIds = seedRoom.optJSONArray("members");
			for (int i = 0; memberIds != null && i < memberIds.length(); i++) {
				if (memberIds.optInt(i) != room.optInt(UserChatroom.COL_CREATOR_ID)) {
					addMember(room.optInt(UserChatroom.COL_ROOM_ID), memberIds.optInt(i),
							UserChatroomMember.STATUS_JOINED);
				}
			}
		}
	}

	/** The seed's array under name; nested objects (multi-language texts) become JSON strings. */
	private static List<JSONObject> records(JSONObject seed, String name, String now) {
		List<JSONObject> records = new ArrayList<JSONObject>();
		JSONArray array = seed.optJSONArray(name);
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject record = array.optJSONObject(i);
			Iterator<String> keys = record.keys();
			List<String> texts = new ArrayList<String>();
			while (keys.hasNext()) {
				String key = keys.next();
				if (!key.equals(SEED_DETAILS) && !key.equals(SEED_SUBTITLES) && record.optJSONObject(key) != null) {
					texts.add(key);
				}
			}
			for (String key : texts) {
				put(record, key, record.optJSONObject(key).toString());
			}
			if (!record.has("active")) {
				put(record, "active", 1);
			}
			if (!record.has("available")) {
				put(record, "available", 1);
			}
			put(record, "creation_time", now);
			put(record, "update_time", now);
			records.add(record);
		}
		return records;
	}

	// Helpers -------------------------------------------------------------------------------------

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	int nextId() {
		return mNextId++;
	}

	/** Makes a solid-colour PNG for the kind and id and keeps it under name; answers the name. */
	String image(String name, int width, int height, String kind, int id) {
		files.put(name, FileMaker.png(width, height, FileMaker.colour(kind, id)));
		return name;
	}

	static JSONObject put(JSONObject object, String key, Object value) {
		try {
			return object.put(key, value);
		}
		catch (JSONException ex) {
			throw new IllegalArgumentException(ex);
		}
	}

	/** A copy of record without the given keys. */
	static JSONObject copy(JSONObject record, String... dropped) {
		JSONObject copy = new JSONObject();
		Iterator<String> keys = record.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			put(copy, key, record.opt(key));
		}
		for (String key : dropped) {
			copy.remove(key);
		}
		return copy;
	}

	/** A new record with the given key/value pairs and creation and update times. */
	JSONObject record(Object... pairs) {
		JSONObject record = new JSONObject();
		String now = now();
		put(record, "creation_time", now);
		put(record, "update_time", now);
		for (int i = 0; i < pairs.length; i += 2) {
			put(record, (String) pairs[i], pairs[i + 1]);
		}
		return record;
	}

	static JSONObject find(List<JSONObject> records, String key, int value) {
		for (JSONObject record : records) {
			if (record.optInt(key) == value) {
				return record;
			}
		}
		return null;
	}

	static List<JSONObject> filter(List<JSONObject> records, String key, int value) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject record : records) {
			if (record.optInt(key) == value) {
				found.add(record);
			}
		}
		return found;
	}

	/** The English text of a multi-language JSON string, or the text itself. */
	static String english(String text) {
		try {
			return new JSONObject(text).optString("en", text);
		}
		catch (JSONException ex) {
			return text;
		}
	}

	// Users -------------------------------------------------------------------------------------

	JSONObject userByEmail(String email) {
		for (JSONObject user : users.values()) {
			if (user.optString(User.COL_EMAIL).equalsIgnoreCase(email)) {
				return user;
			}
		}
		return null;
	}

	/** The user whose id and token these are, or null. */
	JSONObject userForToken(String userId, String token) {
		Integer id = token == null ? null : tokens.get(token);
		return id != null && String.valueOf(id).equals(userId) ? users.get(id) : null;
	}

	void addCoinTransaction(JSONObject user, String action, int delta) {
		int userId = user.optInt(User.COL_USER_ID);
		put(user, User.COL_COINS, user.optInt(User.COL_COINS) + delta);
		put(user, User.COL_UPDATE_TIME, now());
		coinTransactions.add(record("id", nextId(), "user_id", userId, "action", action, "delta", delta));
	}

	// Lessons -----------------------------------------------------------------------------------

	JSONObject lessonTransaction(int userId, int lessonId) {
		for (JSONObject transaction : filter(lessonTransactions, LessonTransaction.COL_USER_ID, userId)) {
			if (transaction.optInt(LessonTransaction.COL_LESSON_ID) == lessonId) {
				return transaction;
			}
		}
		return null;
	}

	JSONObject addLessonTransaction(int userId, int lessonId, int cost) {
		JSONObject transaction = record(LessonTransaction.COL_TRANSACTION_ID, nextId(),
				LessonTransaction.COL_LESSON_ID, lessonId, LessonTransaction.COL_USER_ID, userId,
				LessonTransaction.COL_COST, cost);
		lessonTransactions.add(transaction);
		return transaction;
	}

	/** The user's progress on the lesson; made (at 0) when create is set and there is none. */
	JSONObject progress(int userId, int lessonId, boolean create) {
		for (JSONObject progress : filter(progresses, LessonProgress.COL_USER_ID, userId)) {
			if (progress.optInt(LessonProgress.COL_LESSON_ID) == lessonId) {
				return progress;
			}
		}
		if (!create) {
			return null;
		}
		JSONObject progress = record(LessonProgress.COL_PROGRESS_ID, nextId(), LessonProgress.COL_LESSON_ID, lessonId,
				LessonProgress.COL_USER_ID, userId, LessonProgress.COL_PROGRESS, 0);
		progresses.add(progress);
		return progress;
	}

	/**
	 * Works out the user's progress on every course badge (type 1: best lesson of the course,
	 * 2: share of the course's questions last answered right, 3: mean of the course's lessons) and
	 * answers the user badges that have just reached 100.
	 */
	List<JSONObject> updateBadges(int userId) {
		List<JSONObject> awards = new ArrayList<JSONObject>();
		for (JSONObject badge : badges) {
			List<JSONObject> courseLessons = filter(lessons, Lesson.COL_COURSE_ID, badge.optInt(Badge.COL_COURSE_ID));
			int best = 0, sum = 0, asked = 0, right = 0;
			for (JSONObject lesson : courseLessons) {
				int lessonId = lesson.optInt(Lesson.COL_LESSON_ID);
				JSONObject progress = progress(userId, lessonId, false);
				int value = progress == null ? 0 : progress.optInt(LessonProgress.COL_PROGRESS);
				best = Math.max(best, value);
				sum += value;
				for (JSONObject question : filter(questions, "lesson_id", lessonId)) {
					asked++;
					JSONObject last = null;
					for (JSONObject answer : filter(answers, "question_id", question.optInt("id"))) {
						if (answer.optInt("user_id") == userId) {
							last = answer;
						}
					}
					right += last != null && last.optBoolean("correct") ? 1 : 0;
				}
			}
			int value;
			switch (badge.optInt(Badge.COL_TYPE)) {
				case Badge.TYPE_LESSON_COMPLETED:
					value = best;
					break;
				case Badge.TYPE_LESSON_ALL_CORRECT:
					value = asked == 0 ? 0 : right * 100 / asked;
					break;
				case Badge.TYPE_COURSE_COMPLETED:
					value = courseLessons.isEmpty() ? 0 : sum / courseLessons.size();
					break;
				default:
					continue;
			}
			JSONObject userBadge = null;
			for (JSONObject candidate : filter(userBadges, UserBadge.COL_USER_ID, userId)) {
				if (candidate.optInt(UserBadge.COL_BADGE_ID) == badge.optInt(Badge.COL_BADGE_ID)) {
					userBadge = candidate;
				}
			}
			if (userBadge == null) {
				if (value == 0) {
					continue;
				}
				userBadge = record(UserBadge.COL_RECORD_ID, nextId(), UserBadge.COL_USER_ID, userId,
						UserBadge.COL_BADGE_ID, badge.optInt(Badge.COL_BADGE_ID), UserBadge.COL_PROGRESS, 0);
				userBadges.add(userBadge);
			}
			int old = userBadge.optInt(UserBadge.COL_PROGRESS);
			if (value != old) {
				put(userBadge, UserBadge.COL_PROGRESS, value);
				put(userBadge, UserBadge.COL_UPDATE_TIME, now());
				if (value >= 100 && old < 100) {
					awards.add(userBadge);
				}
			}
		}
		return awards;
	}

	// Friends -----------------------------------------------------------------------------------

	/** The user_friend row of userId for friendId, or null. */
	JSONObject friendRow(int userId, int friendId) {
		for (JSONObject row : filter(friends, "user_id", userId)) {
			if (row.optInt("friend_id") == friendId) {
				return row;
			}
		}
		return null;
	}

	void makeFriends(int userId, int friendId) {
		for (int[] pair : new int[][] { { userId, friendId }, { friendId, userId } }) {
			JSONObject row = friendRow(pair[0], pair[1]);
			if (row == null) {
				friends.add(record("user_id", pair[0], "friend_id", pair[1], "black_list", 0));
			}
			else {
				put(row, "black_list", 0);
				put(row, "update_time", now());
			}
		}
	}

	// Chat rooms --------------------------------------------------------------------------------

	/** A new room with its creator as the owner and a joined member; roomId 0 takes a new id. */
	JSONObject addChatroom(String name, int creatorId, int roomId) {
		int id = roomId > 0 ? roomId : nextId();
		JSONObject room = record(UserChatroom.COL_ROOM_ID, id, UserChatroom.COL_NAME, name,
				UserChatroom.COL_CREATOR_ID, creatorId, UserChatroom.COL_DIALOG_ID, "room_" + id,
				UserChatroom.COL_ROOM_JID, "room_" + id + ROOM_JID_DOMAIN, UserChatroom.COL_PHOTO, "room_" + id + ".png",
				UserChatroom.COL_ACTIVE, true);
		chatrooms.add(room);
		image(room.optString(UserChatroom.COL_PHOTO), 96, 96, "room", id);
		JSONObject owner = addMember(id, creatorId, UserChatroomMember.STATUS_JOINED);
		put(owner, UserChatroomMember.COL_IS_OWNER, true);
		return room;
	}

	JSONObject member(int roomId, int userId) {
		for (JSONObject member : filter(members, UserChatroomMember.COL_ROOM_ID, roomId)) {
			if (member.optInt(UserChatroomMember.COL_USER_ID) == userId) {
				return member;
			}
		}
		return null;
	}

	/** Adds the user to the room with the status, or sets the status of the member already there. */
	JSONObject addMember(int roomId, int userId, int status) {
		JSONObject member = member(roomId, userId);
		if (member == null) {
			member = record(UserChatroomMember.COL_RECORD_ID, nextId(), UserChatroomMember.COL_ROOM_ID, roomId,
					UserChatroomMember.COL_USER_ID, userId, UserChatroomMember.COL_IS_OWNER, false);
			members.add(member);
		}
		put(member, UserChatroomMember.COL_STATUS, status);
		put(member, UserChatroomMember.COL_UPDATE_TIME, now());
		return member;
	}
}
