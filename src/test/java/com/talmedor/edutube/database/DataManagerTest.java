/*
 * Tests DataManager against a fresh database in each test, writing rows through its update methods
 * and reading them back as the screens would. One test stores a course, two lessons, and a
 * purchase plus progress for lesson 2 by user 1, then checks which reads mark a cell as bought.
 * The other checks several friend rules: blacklisted friends are hidden, updates add friends
 * without dropping others, and friends can be excluded by id. It also checks that a read request
 * stays read when the server sends it again.
 */
package com.talmedor.edutube.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talmedor.edutube.lesson.Course;
import com.talmedor.edutube.lesson.Lesson;
import com.talmedor.edutube.lesson.LessonCellData;
import com.talmedor.edutube.lesson.LessonProgress;
import com.talmedor.edutube.lesson.LessonTransaction;
import com.talmedor.edutube.user.UserFriend;
import com.talmedor.edutube.user.UserFriendRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Writes through DataManager into the schema bzEdutube_v1.sql and reads back what the screens show.
 */
@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {
	private DataManager mDataManager;

	@Before
	public void openFreshDatabase() throws Exception {
		// the singleton may still hold an earlier test's application and its database
		Field instance = DataManager.class.getDeclaredField("sDataManager");
		// The singleton field is private, so reflection clears it; getInstance then builds a
		// DataManager on this test's application.
		instance.setAccessible(true);
		instance.set(null, null);
		mDataManager = DataManager.getInstance(RuntimeEnvironment.getApplication());
	}

	@Test
	public void aLessonCellIsBoughtWhereItsQueryAsksTheTransactions() throws Exception {
		mDataManager.updateCourses(Collections.singletonList(new Course(new JSONObject(
				"{\"id\":1,\"celebrity_id\":7,\"category_id\":3,\"title\":\"English\",\"introduction\":\"\","
				+ "\"keyword\":\"\",\"creation_time\":\"\",\"update_time\":\"\",\"active\":1}"))));
		mDataManager.updateLessons(Arrays.asList(lesson(1), lesson(2)));
		// Only lesson 2 has a transaction and a progress row for user 1. It is therefore the
		// single bought cell, with progress 40 and the course's celebrity 7 and category 3.
		mDataManager.updateLessonTransactions(Collections.singletonList(new LessonTransaction(new JSONObject(
				"{\"id\":10,\"lesson_id\":2,\"user_id\":1,\"cost\":40,\"creation_time\":\"\",\"update_time\":\"\"}"))));
		mDataManager.updateLessonProgresses(Collections.singletonList(new LessonProgress(new JSONObject(
				"{\"id\":20,\"lesson_id\":2,\"user_id\":1,\"progress\":40,\"creation_time\":\"\",\"update_time\":\"\"}"))));

		List<LessonCellData> bought = mDataManager.getUserPurchasedLessonCellData(1);
		assertEquals(1, bought.size());
		assertEquals(2, bought.get(0).getLesson().getLessonId());
		assertTrue(bought.get(0).isPurchased());
		assertEquals(40, bought.get(0).getProgress());
		assertEquals(7, bought.get(0).getCelebrityId());
		assertEquals(3, bought.get(0).getCategoryId());

		// Purchase is per lesson and user. Lesson 1 has no transaction; user 2 has none for lesson
		// 2 and reads progress 0; unknown lesson 3 gives null.
		assertTrue(mDataManager.getLessonCellDataByLessonIdForUser(2, 1).isPurchased());
		assertFalse(mDataManager.getLessonCellDataByLessonIdForUser(1, 1).isPurchased());
		assertFalse(mDataManager.getLessonCellDataByLessonIdForUser(2, 2).isPurchased());
		assertEquals(0, mDataManager.getLessonCellDataByLessonIdForUser(2, 2).getProgress());
		assertNull(mDataManager.getLessonCellDataByLessonIdForUser(3, 1));

		// the list of all lessons doesn't ask: every cell reads as not bought
		List<LessonCellData> all = mDataManager.getAllAvailableLessonCellDataForUser(0, 1);
		assertEquals(2, all.size());
		assertFalse(all.get(0).isPurchased() || all.get(1).isPurchased());
	}

	@Test
	public void aRemovedFriendIsHiddenAndARequestReadStaysRead() throws Exception {
		mDataManager.updateUserFriends(Arrays.asList(friend(3, "Carol"), friend(2, "Bob")));
		UserFriend bob = friend(2, "Bob");
		// Resending Bob with blacklist 1 updates his row, so he drops out of getFriends.
		bob.setBlackList(1);
		mDataManager.updateUserFriends(Collections.singletonList(bob));
		assertEquals("Carol", names(mDataManager.getFriends(1, null)));
		// An update holding only Dave adds him without removing Carol, so updates merge rather
		// than replace.
		mDataManager.updateUserFriends(Collections.singletonList(friend(4, "Dave")));
		assertEquals("Carol Dave", names(mDataManager.getFriends(1, null)));
		// The list argument excludes friend ids: excluding 3 removes Carol and leaves only Dave.
		assertEquals("Dave", names(mDataManager.getFriends(1, Collections.singletonList(3))));

		mDataManager.updateUserFriendRequests(Collections.singletonList(request(5)));
		assertEquals(1, mDataManager.getUnreadFriendRequestCount());
		assertEquals(1, mDataManager.getPendingFriendRequests(1).size());
		// Marking all requests read clears the unread count but leaves the request pending.
		mDataManager.setFriendRequestsAllread();
		assertEquals(0, mDataManager.getUnreadFriendRequestCount());

		// the server sends the same request again, and a new one
		mDataManager.updateUserFriendRequests(Arrays.asList(request(5), request(6)));
		// Request 5 keeps its read mark when resent; only the new request 6 is unread. So the
		// count is 1 while both requests are pending.
		assertEquals(1, mDataManager.getUnreadFriendRequestCount());
		assertEquals(2, mDataManager.getPendingFriendRequests(1).size());
	}

	private static Lesson lesson(int id) {
		Lesson lesson = new Lesson();
		lesson.setLessonId(id);
		lesson.setCourseId(1);
		lesson.setActive(1);
		return lesson;
	}

	/**
	 * Every friend belongs to user 1 with empty text and time fields; only the friend id and the
	 * name vary.
	 */
	private static UserFriend friend(int friendId, String name) throws Exception {
		return new UserFriend(new JSONObject("{\"user_id\":1,\"friend_id\":" + friendId + ",\"username\":\"" + name
				+ "\",\"status_message\":\"\",\"creation_time\":\"\",\"update_time\":\"\"}"));
	}

	/**
	 * Every request goes from sender 4 to user 1 with status 1; only the id varies, so equal ids
	 * stand for the same request.
	 */
	private static UserFriendRequest request(int id) throws Exception {
		return new UserFriendRequest(new JSONObject("{\"id\":" + id + ",\"sender_id\":4,\"recipient_id\":1,"
				+ "\"opponent_name\":\"Dave\",\"status\":1,\"creation_time\":\"\",\"update_time\":\"\"}"));
	}

	/**
	 * Joins the names with single spaces in list order; an empty list gives an empty string.
	 */
	private static String names(List<UserFriend> friends) {
		StringBuilder names = new StringBuilder();
		for (UserFriend friend : friends) {
			names.append(names.length() > 0 ? " " : "").append(friend.getUsername());
		}
		return names.toString();
	}
}
