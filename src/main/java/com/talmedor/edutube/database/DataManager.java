/*
 * Keeps the app's local SQLite database behind one shared instance: it caches server data
 * (courses, lessons, badges, shop items, friends, chat rooms), records user activity logs, and
 * assembles view data from joins and views. Every public instance method is synchronized on that
 * one instance and follows the same cycle: openDatabase builds a DatabaseOpenHelper and a writable
 * connection, the method runs its statements or queries, and closeDatabase releases both, so a
 * connection normally lives only for the length of one call. Bulk update methods compile one
 * INSERT OR REPLACE statement, bind each item's fields by position and run it inside a transaction
 * that is committed only after every row has been written. Read methods build SQL with
 * String.format over literal table and column names, pass most values as bound string arguments,
 * and copy each cursor row into model objects through the private parse helpers and the
 * getXFromColumn readers at the end of the class.
 */
package com.talmedor.edutube.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import com.talmedor.android.library.BZDevice;
import com.talmedor.android.library.BZUtils;
import com.talmedor.edutube.advertisement.Advertisement;
import com.talmedor.edutube.badge.Badge;
import com.talmedor.edutube.badge.BadgeProgress;
import com.talmedor.edutube.badge.UserBadge;
import com.talmedor.edutube.category.CourseCategory;
import com.talmedor.edutube.celebrity.Celebrity;
import com.talmedor.edutube.celebrity.CelebrityCellData;
import com.talmedor.edutube.celebrity.CelebritySearch;
import com.talmedor.edutube.celebrity.CelebritySequence;
import com.talmedor.edutube.chat.ChatCellData;
import com.talmedor.edutube.chat.ChatMessage;
import com.talmedor.edutube.chat.GroupChatMessage;
import com.talmedor.edutube.chat.UserChatroom;
import com.talmedor.edutube.chat.UserChatroomMember;
import com.talmedor.edutube.chat.UserChatroomRequest;
import com.talmedor.edutube.lesson.Assignment;
import com.talmedor.edutube.lesson.AssignmentSubmission;
import com.talmedor.edutube.lesson.CategorySummary;
import com.talmedor.edutube.lesson.Course;
import com.talmedor.edutube.lesson.CourseSequence;
import com.talmedor.edutube.lesson.Lesson;
import com.talmedor.edutube.lesson.LessonBookmark;
import com.talmedor.edutube.lesson.LessonCellData;
import com.talmedor.edutube.lesson.LessonProgress;
import com.talmedor.edutube.lesson.LessonQuestion;
import com.talmedor.edutube.lesson.LessonQuestionSubmission;
import com.talmedor.edutube.lesson.LessonSearch;
import com.talmedor.edutube.lesson.LessonSequence;
import com.talmedor.edutube.lesson.LessonTransaction;
import com.talmedor.edutube.lesson.UnlockedLesson;
import com.talmedor.edutube.lesson.VideoDownloadLog;
import com.talmedor.edutube.lesson.VideoPlayLog;
import com.talmedor.edutube.lesson.VideoShareLog;
import com.talmedor.edutube.shop.CoinProduct;
import com.talmedor.edutube.shop.CoinTransaction;
import com.talmedor.edutube.shop.IapTransaction;
import com.talmedor.edutube.shop.StickerProduct;
import com.talmedor.edutube.shop.StickerTransaction;
import com.talmedor.edutube.sns.FacebookFeed;
import com.talmedor.edutube.sns.WeiboFeed;
import com.talmedor.edutube.user.UserFriend;
import com.talmedor.edutube.user.UserFriendRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataManager {

	/**
	 * Log tag used by every debug, info and error message this class writes, so all of them can be
	 * filtered under one name.
	 */
	private static final String DEBUG_TAG = "DataManager";

	/**
	 * File name of the database; the static deleteDatabase removes the file by this name through
	 * whatever Context it is given.
	 */
	private static final String DATABASE_NAME = "bzEdutube.db";

	/**
	 * Column alias that the first query of getAllCategoriesWithSummary writes its per-category
	 * count into and parseCategorySummaryFromCursor reads back; both sides must use this same
	 * string.
	 */
	private static final String COMMON_COL_COUNT = "count";
	/**
	 * The one shared instance, created lazily by the first getInstance call and never replaced
	 * afterwards.
	 */
	private static DataManager sDataManager;

	/**
	 * Returns the stored instance once it exists; only the context given on the very first call is
	 * kept, and the context argument of every later call is ignored.
	 */
	public static DataManager getInstance(Context context) {
		if (sDataManager != null) {
			return sDataManager;
		} else {
			sDataManager = new DataManager(context);
			return sDataManager;
		}
	}

	/**
	 * Static, so it works on the Context passed here rather than on the one held by the singleton,
	 * and it does not touch the helper or connection fields.
	 */
	public static void deleteDatabase(Context context) {
		context.deleteDatabase(DATABASE_NAME);
	}

	/**
	 * Helper and connection are both non-null only between an openDatabase call and the next
	 * closeDatabase; each public method opens and closes them itself, so nothing here survives
	 * between calls.
	 */
	private DatabaseOpenHelper mDatabaseOpenHelper;
	private SQLiteDatabase mDatabase;

	/**
	 * Context from the first getInstance call; a fresh DatabaseOpenHelper is built from it on
	 * every openDatabase.
	 */
	private Context mContext;

	/**
	 * Only stores the context; no database work happens until the first openDatabase call.
	 */
	private DataManager(Context context) {
		Log.d(DEBUG_TAG, "Init: " + context);
		this.mContext = context;
	}

	/**
	 * Opens only when both helper and connection are null, so calling it again while they are set
	 * does nothing. A failure while building the helper or getting the connection is printed and
	 * swallowed, so the method returns normally either way and the SQLException in its signature
	 * is not thrown from here.
	 */
	public synchronized void openDatabase() throws SQLException {
		if (mContext != null) {
			if (mDatabaseOpenHelper == null && mDatabase == null) {
				try {
					mDatabaseOpenHelper = new DatabaseOpenHelper(mContext);
					mDatabase = mDatabaseOpenHelper.getWritableDatabase();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Closes the connection before the helper and nulls each, so the next openDatabase builds a
	 * new pair; a second call in a row finds both null and does nothing.
	 */
	public synchronized void closeDatabase() {
		if (mDatabase != null) {
			mDatabase.close();
			mDatabase = null;
		}

		if (mDatabaseOpenHelper != null) {
			mDatabaseOpenHelper.close();
			mDatabaseOpenHelper = null;
		}
	}

	/************************* Badge Table ************************/
	public synchronized void updateBadges(List<Badge> badges) {
		// A null list does nothing; an empty list still opens the database and commits an empty
		// transaction. Each badge reuses one compiled statement, and INSERT OR REPLACE overwrites
		// a row that collides with an existing key instead of failing.
		if (badges != null) {
			openDatabase();
			// All rows go in one transaction: an exception anywhere in the loop skips
			// setTransactionSuccessful, so endTransaction rolls back every row of this call and
			// the catch only prints the trace.
			mDatabase.beginTransaction();
			try {
				String sql = String
						.format("INSERT OR REPLACE INTO %s (%s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12)",
								"badge",
								"creation_time",
								"update_time",
								"id",
								"course_id",
								"name",
								"description",
								"point",
								"hidden",
								"badge_img",
								"type",
								"active",
								"display_order");
				SQLiteStatement statement = mDatabase.compileStatement(sql);
				for (Badge badge : badges) {
					// Bind indexes match the ?1..?12 markers in column-list order, so adding or
					// removing a column means renumbering these binds in step. bindString throws
					// on a null value, which the catch turns into a rollback of the whole batch.
					statement.bindString(1, badge.getCreationTime());
					statement.bindString(2, badge.getUpdateTime());
					statement.bindLong(3, badge.getBadgeId());
					statement.bindLong(4, badge.getCourseId());
					statement.bindString(5, badge.getName());
					statement.bindString(6, badge.getDescription());
					statement.bindLong(7, badge.getPoint());
					// Flags go in as 0 or 1 through the IntValue accessors; parseBadgeFromCursor
					// hands the stored integers back to setHidden and setActive.
					statement.bindLong(8, badge.isHiddenIntValue());
					statement.bindString(9, badge.getBadgeImg());
					statement.bindLong(10, badge.getType());
					statement.bindLong(11, badge.isActiveIntValue());
					statement.bindLong(12, badge.getDisplayOrder());
					statement.execute();
				}
				mDatabase.setTransactionSuccessful();
				Log.d(DEBUG_TAG, "updateBadges: " + badges.size());
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				// endTransaction runs on every path, committing or rolling back, and closeDatabase
				// follows it so the connection is released even after a failure.
				mDatabase.endTransaction();
				closeDatabase();
			}
		}
	}
	
	/**
	 * Returns every active badge with the given user's progress on it, highest display_order
	 * first; badges the user has no user_badge row for get progress 0 through IFNULL over the LEFT
	 * JOIN.
	 */
	public synchronized List<BadgeProgress> getBadgeWithUserProgress(int userId, int courseId) {
		
		// The user filter sits inside the joined subquery rather than in the outer WHERE, so
		// badges without a matching row still come out, with NULL progress turned into 0, instead
		// of being dropped.
		String sql = String.format("SELECT b.*, IFNULL(ub.%s, 0) "
				+ "AS progress FROM %s AS b "
				+ "LEFT JOIN (SELECT %s, %s FROM %s WHERE %s=?) AS ub "
				+ "ON ub.%s = b.%s "
				+ "WHERE b.%s = 1",
				"progress", 
				"badge",
				"badge_id", 
				"progress", 
				"user_badge", 
				"user_id",
				"badge_id", 
				"id",
				"active");
		// Arguments are collected in the order their ? markers appear in the final SQL: the user
		// id for the subquery first, then the optional course id.
		List<String> argsList = new ArrayList<String>();
		argsList.add(String.valueOf(userId));
		// A courseId of 0 or below means no course filter. Example: userId 4, courseId 2 gives
		// args {"4", "2"} and appends AND b.course_id = ?; courseId 0 gives args {"4"} and lists
		// the active badges of all courses.
		if (courseId > 0) {
			sql += String.format(" AND b.%s = ?", 
					"course_id");
			argsList.add(String.valueOf(courseId));
		}
		
		// ORDER BY is appended after the optional filter so it stays the last clause of the
		// statement.
		sql += String.format(" ORDER BY %s DESC",
				"display_order");
		
		String[] argsArray = argsList.toArray(new String[argsList.size()]);

		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, argsArray);

		List<BadgeProgress> badgeProgressList = new ArrayList<BadgeProgress>();
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			BadgeProgress badgeProgress = new BadgeProgress();
			// parseBadgeFromCursor reads the b.* columns by name, so the extra progress column in
			// the row does not interfere with it.
			Badge b = parseBadgeFromCursor(cursor);
			Integer progress  = getIntFromColumn(cursor, "progress");
			badgeProgress.setBadge(b);
			badgeProgress.setProgress(progress);
			badgeProgressList.add(badgeProgress);
		}

		cursor.close();
		closeDatabase();

		return badgeProgressList;
	}
	
	/**
	 * Marks each active badge as completed (1) when its id is among badgeIds and 0 otherwise. The
	 * ids are joined with commas and placed straight into the SQL text, so each entry must be a
	 * numeric literal.
	 */
	public synchronized List<BadgeProgress> getBadgeWithUserProgressByBadgeIds(List<String> badgeIds) {
		String inStatement = TextUtils.join(", ", badgeIds);
		// Example: badgeIds ["3", "8"] gives CASE WHEN id IN (3, 8); an active badge 3 gets
		// completed 1, an active badge 5 gets 0, and inactive badges are left out.
		String sql = "SELECT *, (CASE WHEN id IN (" + inStatement + ") THEN 1 ELSE 0 END) AS completed FROM badge WHERE active = 1 ORDER BY display_order ASC";

		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, null);

		List<BadgeProgress> badgeProgressList = new ArrayList<BadgeProgress>();
		
		// Walking the cursor backwards from the last row reverses the ascending display_order, so
		// the list comes out highest order first: rows with display_order 1, 2, 3 are added as 3,
		// 2, 1.
		for (cursor.moveToLast(); !cursor.isBeforeFirst(); cursor.moveToPrevious()) {
			BadgeProgress badgeProgress = new BadgeProgress();
			Badge b = parseBadgeFromCursor(cursor);
			Integer completed  = getIntFromColumn(cursor, "completed");
			badgeProgress.setBadge(b);
			badgeProgress.setCompleted(completed);
			badgeProgressList.add(badgeProgress);
		}

		cursor.close();
		closeDatabase();

		return badgeProgressList;
	}
	
	/**
	 * Uses progress values the caller already holds instead of the user_badge table: each entry's
	 * badge id is mapped to its progress, and every active badge is returned with that progress,
	 * or 0 when it is not in the map.
	 */
	public synchronized List<BadgeProgress> getBadgeWithUserProgressByBadgeProgressArray(List<BadgeProgress> badgeProgressArray)
	{
		Map<Integer, Integer> badgeIdProgressMap = new HashMap<Integer, Integer>();
		// Each entry must carry a badge, since its id is read from getBadge(); when two entries
		// share a badge id, the later one's progress overwrites the earlier one in the map.
		for(BadgeProgress badgeProgress : badgeProgressArray)
		{
			int badgeId = badgeProgress.getBadge().getBadgeId();
			int progress = badgeProgress.getProgress();
			badgeIdProgressMap.put(badgeId, progress);
		}
		
		String format = "SELECT * FROM %s WHERE %s = 1 ORDER BY %s ASC ";
		String sql = String.format(format, 
						"badge",
						"active",
						"display_order");
		
		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, null);

		List<BadgeProgress> badgeProgressList = new ArrayList<BadgeProgress>();
		
		// Same backward walk as getBadgeWithUserProgressByBadgeIds, turning the ascending query
		// order into highest display_order first.
		for (cursor.moveToLast(); !cursor.isBeforeFirst(); cursor.moveToPrevious()) {
			BadgeProgress badgeProgress = new BadgeProgress();
			Badge b = parseBadgeFromCursor(cursor);
			badgeProgress.setBadge(b);
			
			// Badge ids missing from the map get 0. Example: a map {7 -> 40} gives badge 7
			// progress 40 and badge 9 progress 0.
			badgeProgress.setProgress(
					badgeIdProgressMap.get(badgeProgress.getBadge().getBadgeId()) == null
					? 0 
					: badgeIdProgressMap.get(badgeProgress.getBadge().getBadgeId())
			);
			badgeProgressList.add(badgeProgress);
		}

		cursor.close();
		closeDatabase();

		return badgeProgressList;
	}

	/**
	 * Returns the badges whose ids are listed, active or not, in whatever order SQLite yields
	 * them; the ids are spliced into the SQL text as in getBadgeWithUserProgressByBadgeIds, and
	 * ids without a badge row are simply absent from the result.
	 */
	public synchronized List<Badge> getBadgeByBadgeIds(List<String> badgeIds) {
		String inStatement = TextUtils.join(", ", badgeIds);
		String sql = "SELECT * FROM badge WHERE id IN (" + inStatement + ")";

		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, null);

		List<Badge> result = new ArrayList<Badge>();
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			Badge b = parseBadgeFromCursor(cursor);
			result.add(b);
		}

		cursor.close();
		closeDatabase();

		return result;
	}

	/**
	 * Reads every badge column by name, so the row must carry all of them (SELECT * or b.*);
	 * getUserBadges, which selects only three columns, fills its Badge objects by hand instead.
	 */
	private Badge parseBadgeFromCursor(Cursor cursor) {
		Badge badge = new Badge();
		badge.setCreationTime(getStringFromColumn(cursor,
				"creation_time"));
		badge.setUpdateTime(getStringFromColumn(cursor,
				"update_time"));
		badge.setBadgeId(getIntFromColumn(cursor,
				"id"));
		badge.setCourseId(getIntFromColumn(cursor,
				"course_id"));
		badge.setName(getStringFromColumn(cursor,
				"name"));
		badge.setDescription(getStringFromColumn(cursor,
				"description"));
		badge.setPoint(getIntFromColumn(cursor, "point"));
		badge.setHidden(getIntFromColumn(cursor,
				"hidden"));
		badge.setBadgeImg(getStringFromColumn(cursor,
				"badge_img"));
		badge.setType(getIntFromColumn(cursor, "type"));
		badge.setActive(getIntFromColumn(cursor,
				"active"));
		badge.setDisplayOrder(getIntFromColumn(cursor,
				"display_order"));
		return badge;
	}

	/************************* UserBadge Table ****************************/
	public synchronized void updateUserBadges(List<UserBadge> userBadges) {
		// Same batched INSERT OR REPLACE cycle as updateBadges for per-user badge progress rows; a
		// null list does nothing and any failure rolls back the whole batch.
		if (userBadges != null) {
			openDatabase();
			mDatabase.beginTransaction();
			try {
				String sql = String
						.format("INSERT OR REPLACE INTO %s (%s, %s, %s, %s, %s, %s) VALUES (?1, ?2, ?3, ?4, ?5, ?6)",
								"user_badge",
								"creation_time",
								"update_time",
								"id",
								"user_id",
								"badge_id",
								"progress");
				SQLiteStatement statement = mDatabase.compileStatement(sql);
				for (UserBadge userBadge : userBadges) {
					statement.bindString(1, userBadge.getCreationTime());
					statement.bindString(2, userBadge.getUpdateTime());
					// The record id from the object is written into the id column rather than left
					// for SQLite to assign.
					statement.bindLong(3, userBadge.getRecordId());
					statement.bindLong(4, userBadge.getUserId());
					statement.bindLong(5, userBadge.getBadgeId());
					statement.bindLong(6, userBadge.getProgress());
					statement.execute();
				}
				mDatabase.setTransactionSuccessful();
				Log.d(DEBUG_TAG, "updateUserBadges: " + userBadges.size());
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				mDatabase.endTransaction();
				closeDatabase();
			}
		}
	}

	/**
	 * Lists the badges a user holds, most recent first by the user_badge row's creation_time; only
	 * id, name and description are selected, so the other Badge fields stay at their defaults.
	 */
	public synchronized List<Badge> getUserBadges(int userId) {
		String sql = String
				.format("SELECT a.%s, a.%s, a.%s FROM %s AS a, %s AS b WHERE a.%s = b.%s AND b.%s = ?1 ORDER BY b.%s DESC",
						"id",
						"name",
						"description",
						"badge",
						"user_badge",
						"id",
						"badge_id",
						"user_id",
						"creation_time");
		// This single value fills ?1, the user id compared against b.user_id.
		String[] args = new String[] { Integer.toString(userId) };

		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, args);

		List<Badge> result = new ArrayList<Badge>();
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			Badge badge = new Badge();
			badge.setBadgeId(getIntFromColumn(cursor,
					"id"));
			badge.setName(getStringFromColumn(cursor,
					"name"));
			badge.setDescription(getStringFromColumn(cursor,
					"description"));
			result.add(badge);
		}

		cursor.close();
		closeDatabase();

		return result;
	}

	/************************* Category Table ************************/
	public synchronized void updateCategories(List<CourseCategory> categories) {
		// Batched INSERT OR REPLACE of course categories in one transaction; a null list does
		// nothing and a failing row rolls back the whole batch while the exception is only
		// printed.
		if (categories != null) {
			openDatabase();
			mDatabase.beginTransaction();
			try {
				String sql = "INSERT OR REPLACE INTO category (creation_time, update_time, id, name, display_order, active) "
						+ "VALUES (?1, ?2, ?3, ?4, ?5, ?6)";
				SQLiteStatement statement = mDatabase.compileStatement(sql);
				for (CourseCategory category : categories) {
					statement.bindString(1, category.getCreationTime());
					statement.bindString(2, category.getUpdateTime());
					statement.bindLong(3, category.getCategoryId());
					statement.bindString(4, category.getName());
					statement.bindLong(5, category.getDisplayOrder());
					statement.bindLong(6, category.isActiveIntValue());
					statement.execute();
				}
				mDatabase.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mDatabase.endTransaction();
				closeDatabase();
			}
		}
	}
	
	/**
	 * Builds the category list in two queries over category_summary_view on one open connection:
	 * the first gives each active category its count, the second finds each category's most
	 * recently updated row and copies its date and lesson id into the matching summary.
	 */
	public synchronized List<CategorySummary> getAllCategoriesWithSummary() {
		// LEFT JOIN keeps active categories that have no view rows; SUM of the CASE counts only
		// view rows whose active is 1. Example: a category with view rows active 1, 1, 0 gets
		// count 2, and one with no rows gets a NULL sum. Results are ordered by the category's
		// display_order, highest first.
		String sql = String
				.format("SELECT a.%s AS %s, a.%s AS %s, " +
						"SUM(CASE WHEN b.%s = 1 THEN 1 ELSE 0 END) AS %s  " +
						"FROM %s AS a " +
						"LEFT JOIN %s AS b " +
						"ON a.%s = b.%s WHERE a.%s = 1 " +
						"GROUP BY a.%s " +
						"ORDER BY a.%s DESC",
						"id", "category_id",
						"name", "name",
						"active", COMMON_COL_COUNT,
						"category",
						"category_summary_view",
						"id", "category_id",
						"active",
						"id",
						"display_order");
		List<CategorySummary> categorySummaries = new ArrayList<CategorySummary>();
		
		Log.i(DEBUG_TAG, sql);
		openDatabase();
		Cursor csLessonCursor = mDatabase.rawQuery(sql, null);
		for (csLessonCursor.moveToFirst(); !csLessonCursor.isAfterLast(); csLessonCursor.moveToNext()) {
			CategorySummary categorySummary = parseCategorySummaryFromCursor(csLessonCursor);
			categorySummaries.add(categorySummary);
		}
		csLessonCursor.close();
		
		// Correlated subquery: for a view row a, the newest update_time among active view rows of
		// the same category.
		String COL_MAX_TIME = "update_time";
		String maxTimeSubQueryString = String
				.format("SELECT MAX(%s) FROM %s AS b WHERE a.%s = b.%s AND b.%s = 1",
						COL_MAX_TIME, 
						"category_summary_view",
						"category_id", 
						"category_id",
						"active");
		
		// Keeps view rows whose update_time equals that maximum and groups by category so each
		// category yields one row; DATE() cuts the timestamp down to its YYYY-MM-DD part, which is
		// what lands in setLastUpdateTime.
		sql = String
				.format("SELECT a.%s AS %s, a.%s AS %s, DATE(a.%s) AS %s FROM %s AS a WHERE a.%s = (%s) GROUP BY a.%s",
						"category_id", "category_id",
						"lesson_id", "lesson_id",
						"update_time", "update_time",
						"category_summary_view",
						COL_MAX_TIME,
						maxTimeSubQueryString,
						"category_id");
		
		Log.i(DEBUG_TAG, sql);
		Cursor lastUpdateLessonCursor = mDatabase.rawQuery(sql, null);
		// Each latest row is matched to its summary by a linear search; a category absent from the
		// first query, for example an inactive one, finds no match and is skipped, and summaries
		// with no latest row keep their default date and lesson id.
		for (lastUpdateLessonCursor.moveToFirst(); !lastUpdateLessonCursor.isAfterLast(); lastUpdateLessonCursor.moveToNext()) {
			int categoryId = getIntFromColumn(lastUpdateLessonCursor, "category_id");
			int lessonId = getIntFromColumn(lastUpdateLessonCursor, "lesson_id"); 
			String lastUpdateTime = getStringFromColumn(lastUpdateLessonCursor, "update_time");
			
			for (CategorySummary categorySummary : categorySummaries) {
				if (categoryId == categorySummary.getId()) {
					categorySummary.setLastUpdateTime(lastUpdateTime);
					categorySummary.setLatestLessonId(lessonId);
					break;
				}
			}
		}
		
		lastUpdateLessonCursor.close();
		closeDatabase();

		return categorySummaries;
	}
	
	/**
	 * Substring match: the name is wrapped in % wildcards, so any category_name containing it
	 * matches, and % or _ inside categoryName also act as wildcards. The first matching row's id
	 * is returned, 0 when nothing matches.
	 */
	public synchronized int getCategoryIdByName(String categoryName) {
		String sql = String
				.format("SELECT %s FROM %s WHERE %s LIKE ?",
						"category_id",
						"category_summary_view",
						"category_name");
		String[] args = new String[] { "%" + categoryName + "%" };
		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, args);
		int categoryId = 0;
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			categoryId = getIntFromColumn(cursor, "category_id");
			break;
		}
		cursor.close();
		closeDatabase();

		return categoryId;
		
	}
	
	/**
	 * Returns the category with that id, or null when no row matches; the break keeps only the
	 * first row.
	 */
	public synchronized CourseCategory getCategoryById(int categoryId) {
		String sql = String
				.format("SELECT * FROM %s WHERE %s = ?",
						"category",
						"id");
		String[] args = new String[] { String.valueOf(categoryId) };
		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, args);
		CourseCategory category = null;
		
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			category = new CourseCategory();
			category.setCreationTime(getStringFromColumn(cursor, "creation_time"));
			category.setUpdateTime(getStringFromColumn(cursor, "update_time"));
			category.setCategoryId(getIntFromColumn(cursor, "id"));
			category.setName(getStringFromColumn(cursor, "name"));
			category.setDisplayOrder(getIntFromColumn(cursor, "display_order"));
			category.setActive(getIntFromColumn(cursor, "active"));
			
			break;
		}
		cursor.close();
		closeDatabase();

		return category;
		
	}
	
	/**
	 * Follows lesson to course to category with inner joins, so null is returned when the lesson,
	 * its course or the course's category row is missing.
	 */
	public synchronized CourseCategory getCategoryByLessonId(int lessonId) {
		// category.* keeps only the category columns in the row, so the id and name read below are
		// the category's own and not the course's or the lesson's.
		String sql = String
				.format("SELECT category.* FROM %s AS category " +
						"INNER JOIN %s AS course ON course.%s = category.%s " +
						"INNER JOIN %s AS lesson ON lesson.%s = course.%s " +
						"WHERE lesson.%s = ?",
						"category",
						
						"course",
						"category_id", "id",
						
						"lesson",
						"course_id", "id",
						"id");
		String[] args = new String[] { String.valueOf(lessonId) };
		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, args);
		CourseCategory category = null;
		
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			category = new CourseCategory();
			category.setCreationTime(getStringFromColumn(cursor, "creation_time"));
			category.setUpdateTime(getStringFromColumn(cursor, "update_time"));
			category.setCategoryId(getIntFromColumn(cursor, "id"));
			category.setName(getStringFromColumn(cursor, "name"));
			category.setDisplayOrder(getIntFromColumn(cursor, "display_order"));
			category.setActive(getIntFromColumn(cursor, "active"));
			
			break;
		}
		cursor.close();
		closeDatabase();

		return category;
		
	}
	
	/**
	 * Maps every lesson id to its category name; the LEFT JOINs keep lessons whose course or
	 * category is missing, and those lessons map to a null name.
	 */
	public synchronized Map<Integer, String> getLessonCategoryMap()
	{
		String sql = String.format("SELECT lesson.%s, category.%s " +
				"FROM %s AS lesson LEFT JOIN %s AS course ON lesson.%s = course.%s " +
				"LEFT JOIN %s AS category ON category.%s = course.%s",
				"id",
				"name",
				
				"lesson",
				
				"course",
				"course_id",
				"id",
				
				"category",
				"id",
				"category_id"
				);
		
		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, null);
		Map<Integer,String> lessonCategoryMap = new HashMap<Integer,String>();
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			// The two selected columns come back named id and name, which is what the reads below
			// look up.
			Integer lessonId = getIntFromColumn(cursor, "id");
			String categoryName = getStringFromColumn(cursor, "name");
			lessonCategoryMap.put(lessonId, categoryName);
		}
		
		cursor.close();
		closeDatabase();
		
		return lessonCategoryMap;
	}

	/**
	 * Reads the aliases made by the first query of getAllCategoriesWithSummary (category_id, name
	 * and the shared count alias); it does not fit plain category rows, whose id column is named
	 * id.
	 */
	private CategorySummary parseCategorySummaryFromCursor(Cursor cursor) {
		CategorySummary categorySummary = new CategorySummary();
		categorySummary.setId(getIntFromColumn(cursor,
				"category_id"));
		categorySummary.setName(getStringFromColumn(cursor,
				"name"));
		categorySummary.setVideoCount(getIntFromColumn(cursor, COMMON_COL_COUNT));
		
		return categorySummary;
	}

	/******************************* Course Table ******************************************/
	public synchronized void updateCourses(List<Course> courses) {
		// Batched INSERT OR REPLACE of courses. Only SQLException is caught here: any other
		// exception, such as bindString rejecting a null title, still ends the transaction without
		// commit in finally and then propagates to the caller.
		if (courses != null) {
			openDatabase();
			mDatabase.beginTransaction();
			try {
				String sql = String
						.format("INSERT OR REPLACE INTO %s (%s, %s, %s, %s, %s, %s, %s, %s, %s, %s) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10)",
								"course",
								"creation_time",
								"update_time",
								"id",
								"title",
								"introduction",
								"price",
								"celebrity_id",
								"category_id",
								"keyword",
								"active");
				SQLiteStatement statement = mDatabase.compileStatement(sql);
				for (Course course : courses) {
					statement.bindString(1, course.getCreationTime());
					statement.bindString(2, course.getUpdateTime());
					statement.bindLong(3, course.getId());
					statement.bindString(4, course.getTitle());
					statement.bindString(5, course.getIntroduction());
					statement.bindLong(6, course.getPrice());
					statement.bindLong(7, course.getCelebrityId());
					statement.bindLong(8, course.getCategoryId());
					statement.bindString(9, course.getKeyword());
					statement.bindLong(10, course.isActiveIntValue());
					statement.execute();
				}
				mDatabase.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				mDatabase.endTransaction();
				closeDatabase();
			}
		}
	}

	/**
	 * Returns the first course with that id, or null when none exists.
	 */
	public synchronized Course getCourseByCourseId(int courseId) {
		String sql = String.format(
				"SELECT * FROM %s WHERE %s = ?",
				"course",
				"id");
		String[] args = new String[] { String.valueOf(courseId) };

		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, args);

		Course course = null;
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			course = parseCourseFromCursor(cursor);
			break;
		}
		cursor.close();
		closeDatabase();

		return course;
	}

	/**
	 * Exact title match, unlike the LIKE search in getCategoryIdByName; returns the first matching
	 * id, or 0 when no course has that title.
	 */
	public synchronized int getCourseIdByTitle(String courseTitle)
	{
		String sql = String.format("SELECT %s FROM %s WHERE %s=?",
				"id",
				"course",
				"title");
		String[] args = new String[] {courseTitle};
		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, args);
		int courseId = 0;
		for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
		{
			courseId = getIntFromColumn(cursor, "id");
			break;
		}
		cursor.close();
		closeDatabase();
		return courseId;
	}
	
	/**
	 * A course counts as purchased only when every one of its lessons has a transaction for the
	 * user. The LEFT JOIN yields one row per lesson, or more when a lesson has several
	 * transactions, with purchased 1 wherever a matching transaction exists.
	 */
	public synchronized boolean isCoursePurchased(int courseId, int userId) {
		String KEY_PURCHASED = "purchased";
		String sql = String
				.format("SELECT a.%s, (CASE WHEN b.%s IS NULL THEN 0 ELSE 1 END) AS %s FROM %s AS a " +
						"LEFT JOIN %s AS b " +
						"ON a.%s = b.%s AND b.%s = ?1 " +
						"WHERE a.%s = ?2",
						"id",
						"creation_time", KEY_PURCHASED,
						"lesson",
						"lesson_transaction",
						"id", "lesson_id",
						"user_id",
						"course_id");
		// ?1 is the user id inside the join condition and ?2 the course id in WHERE, so the array
		// lists the user first. Keeping the user test in ON rather than WHERE lets unbought
		// lessons stay as rows with a NULL creation_time, which the CASE turns into 0.
		String[] selectionArgs = new String[] { String.valueOf(userId),
				String.valueOf(courseId) };
		
		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, selectionArgs);
		
		// Starts at true and ANDs in each lesson's flag. Example: flags 1, 1, 0 give false; a
		// course with no lesson rows yields an empty cursor and so returns true.
		boolean isCoursePurchased = true;
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			boolean isLessonPurchased = getBooleanFromColumn(cursor, KEY_PURCHASED);
			isCoursePurchased = isCoursePurchased & isLessonPurchased;
		}
		
		cursor.close();
		closeDatabase();
		
		return isCoursePurchased;
	}

	/**
	 * Reads every course column by name, so the row must come from SELECT * on the course table or
	 * carry the same column names.
	 */
	private Course parseCourseFromCursor(Cursor cursor) {
		Course course = new Course();
		course.setCreationTime(getStringFromColumn(cursor,
				"creation_time"));
		course.setUpdateTime(getStringFromColumn(cursor,
				"update_time"));
		course.setId(getIntFromColumn(cursor,
				"id"));
		course.setTitle(getStringFromColumn(cursor,
				"title"));
		course.setIntroduction(getStringFromColumn(cursor,
				"introduction"));
		course.setPrice(getIntFromColumn(cursor, "price"));
		course.setCelebrityId(getIntFromColumn(cursor,
				"celebrity_id"));
		course.setCategoryId(getIntFromColumn(cursor,
				"category_id"));
		course.setKeyword(getStringFromColumn(cursor,
				"keyword"));
		course.setActive(getIntFromColumn(cursor,
				"active"));

		return course;
	}

	/************************* CourseSequence Table **********************/
	public synchronized void updateCourseSequences(
			List<CourseSequence> courseSequences) {
		// Stores display orders for courses in one transaction; only SQLException is caught, so
		// other exceptions propagate after the rollback in finally.
		if (courseSequences != null) {
			openDatabase();
			mDatabase.beginTransaction();
			try {
				String sql = "INSERT OR REPLACE INTO course_sequence (update_time, course_id, display_order) VALUES (?1, ?2, ?3)";
				SQLiteStatement statement = mDatabase.compileStatement(sql);
				for (CourseSequence courseSequence : courseSequences) {
					statement.bindString(1, courseSequence.getUpdateTime());
					statement.bindLong(2, courseSequence.getCourseId());
					statement.bindLong(3, courseSequence.getDisplayOrder());
					statement.execute();
				}
				mDatabase.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				mDatabase.endTransaction();
				closeDatabase();
			}
		}
	}

	/****************************** Lesson Table *****************************************/
	public synchronized void updateLessons(List<Lesson> lessons) {
		// Batched INSERT OR REPLACE of lessons across 18 columns; the ?1..?18 markers and the bind
		// indexes below must stay aligned. Only SQLException is caught, so other exceptions
		// propagate after the rollback in finally.
		if (lessons != null) {
			openDatabase();
			mDatabase.beginTransaction();
			try {
				String sql = "INSERT OR REPLACE INTO lesson (creation_time, update_time, id, course_id, title, introduction, keyword, "
						+ "price, file_type, video_file, video_file_size, video_duration, thumb_img, trailer_file, type, active, downloadable, subrip) VALUES "
						+ "(?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12, ?13, ?14, ?15, ?16, ?17, ?18)";
				SQLiteStatement statement = mDatabase.compileStatement(sql);
				for (Lesson lesson : lessons) {
					statement.bindString(1, lesson.getCreationTime());
					statement.bindString(2, lesson.getUpdateTime());
					statement.bindLong(3, lesson.getLessonId());
					statement.bindLong(4, lesson.getCourseId());
					statement.bindString(5, lesson.getTitle());
					statement.bindString(6, lesson.getIntroduction());
					statement.bindString(7, lesson.getKeyword());
					statement.bindLong(8, lesson.getPrice());
					statement.bindLong(9, lesson.getFileType());
					statement.bindString(10, lesson.getVideoFile());
					statement.bindLong(11, lesson.getVideoFileSize());
					// video_duration is bound as a double; parseLessonFromCursor reads it back as
					// a double and narrows it to float.
					statement.bindDouble(12, lesson.getVideoDuration());
					statement.bindString(13, lesson.getThumbImg());
					statement.bindString(14, lesson.getTrailerFile());
					statement.bindLong(15, lesson.getType());
					statement.bindLong(16, lesson.isActiveIntValue());
					statement.bindLong(17,lesson.isDownloadableIntValue());
					statement.bindLong(18,lesson.hasSubRipIntValue());
					statement.execute();
				}
				mDatabase.setTransactionSuccessful();
				Log.d(DEBUG_TAG, "updateLessons: " + lessons.size());
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				mDatabase.endTransaction();
				closeDatabase();
			}
		}
	}

	/**
	 * Returns the first lesson with that id, or null when none exists.
	 */
	public synchronized Lesson getLessonById(int lessonId) {
		String sql = String.format("SELECT * FROM %s WHERE %s = ?",
				"lesson",
				"id");
		String[] selectionArgs = new String[] { String.valueOf(lessonId) };

		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, selectionArgs);
		Lesson lesson = null;
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			lesson = parseLessonFromCursor(cursor);
			break;
		}

		cursor.close();
		closeDatabase();

		return lesson;
	}

	/**
	 * Lessons of the celebrity's courses that are active and have a lesson_sequence row; a limit
	 * of 0 or below returns all of them.
	 */
	public synchronized List<Lesson> getAvailableLessonsByCelebrityIdAndLimit(
			int celebrityId, int limit) {
		// %S upper-cases the substituted name to LESSON_ID, which SQLite accepts because
		// identifiers are case-insensitive, so rows are ordered by b.lesson_id ascending.
		String sqlFormat = "SELECT a.* FROM %s AS a, %s AS b, %s AS c WHERE a.%s=b.%s AND a.%s=c.%s AND c.%s=? AND a.%s=1 ORDER BY b.%S ASC";

		String sql = String.format(sqlFormat,
				"lesson",
				"lesson_sequence",
				"course",
				"id",
				"lesson_id",
				"course_id",
				"id",
				"celebrity_id",
				"active",
				"lesson_id");
		List<String> argList = new ArrayList<String>();
		argList.add(Integer.toString(celebrityId));
		// LIMIT goes in as a bound argument after the celebrity id, matching the order of the
		// markers. Example: celebrityId 3, limit 5 gives args {"3", "5"}.
		if (limit > 0) {
			sql += " LIMIT ?";
			argList.add(Integer.toString(limit));
		}
		String[] args = argList.toArray(new String[argList.size()]);

		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, args);

		List<Lesson> result = new ArrayList<Lesson>();
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			Lesson lesson = parseLessonFromCursor(cursor);
			result.add(lesson);
		}

		cursor.close();
		closeDatabase();

		return result;
	}

	/**
	 * Reads every lesson column by name; it serves SELECT * and a.* rows from the lesson table
	 * and, through parseLessonCellDataFromCursor, rows of lesson_view, which must therefore carry
	 * the same column names.
	 */
	private Lesson parseLessonFromCursor(Cursor cursor) {
		Lesson lesson = new Lesson();
		lesson.setCreationTime(getStringFromColumn(cursor,
				"creation_time"));
		lesson.setUpdateTime(getStringFromColumn(cursor,
				"update_time"));
		lesson.setLessonId(getIntFromColumn(cursor,
				"id"));
		lesson.setCourseId(getIntFromColumn(cursor,
				"course_id"));
		lesson.setTitle(getStringFromColumn(cursor,
				"title"));
		lesson.setIntroduction(getStringFromColumn(cursor,
				"introduction"));
		lesson.setKeyword(getStringFromColumn(cursor,
				"keyword"));
		lesson.setPrice(getIntFromColumn(cursor,
				"price"));
		lesson.setFileType(getIntFromColumn(cursor,
				"file_type"));
		lesson.setVideoFile(getStringFromColumn(cursor,
				"video_file"));
		lesson.setVideoFileSize(getIntFromColumn(cursor,
				"video_file_size"));
		lesson.setVideoDuration((float) getDoubleFromColumn(cursor,
				"video_duration"));
		lesson.setThumbImg(getStringFromColumn(cursor,
				"thumb_img"));
		lesson.setTrailerFile(getStringFromColumn(cursor,
				"trailer_file"));
		lesson.setActive(getIntFromColumn(cursor,
				"active"));
		lesson.setDownloadable(getIntFromColumn(cursor,
				"downloadable"));
		lesson.setSubRip(getIntFromColumn(cursor, "subrip"));
		return lesson;
	}
	
	/**
	 * Every active row of lesson_view with the user's progress joined in; the user test sits in
	 * the ON clause, so lessons the user has no progress row for still appear, with progress NULL.
	 */
	public synchronized List<LessonCellData> getAllAvailableLessonCellDataForUser(int celebrityId,
			int userId) {
		List<String> argList = new ArrayList<String>();
		String sql = "SELECT lv.*, lp.progress AS progress FROM lesson_view AS lv LEFT JOIN lesson_progress AS lp ON lp.lesson_id = lv.id AND lp.user_id = ? WHERE lv.active = 1";

		argList.add(String.valueOf(userId));
		String[] args = argList.toArray(new String[argList.size()]);
		Log.d(DEBUG_TAG, "getAllAvailableLessonCellDataForUser: "
				+ sql);
		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, args);
		
		List<LessonCellData> cellDatas = new ArrayList<LessonCellData>();
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			LessonCellData cellData = parseLessonCellDataFromCursor(cursor);
			cellDatas.add(cellData);
		}
		cursor.close();
		closeDatabase();

		return cellDatas;
	}
	
	/**
	 * Lessons the user has a transaction for, each marked purchased with the constant 1 and given
	 * the user's progress through a correlated subquery that yields NULL when there is none. A
	 * lesson bought in several transactions appears once per transaction.
	 */
	public synchronized List<LessonCellData> getUserPurchasedLessonCellData(
			int userId) {
		String progressSubQueryString = "SELECT progress FROM lesson_progress AS c WHERE user_id = ? AND a.id = c.lesson_id";
		String sql =  " SELECT a.*, 1 AS purchased, (" + progressSubQueryString + ") AS progress FROM lesson_view AS a, lesson_transaction AS b WHERE a.id = b.lesson_id AND b.user_id = ?";
		// The first ? belongs to the progress subquery in the SELECT list and the second to
		// b.user_id in WHERE; both take the same user id.
		String[] args =  new String[] { Integer.toString(userId), Integer.toString(userId) };
		Log.d(DEBUG_TAG, "getUserPurchasedLessonCellData: "
				+ sql);
		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, args);
		List<LessonCellData> cellDatas = new ArrayList<LessonCellData>();
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			LessonCellData cellData = parseLessonCellDataFromCursor(cursor);
			cellDatas.add(cellData);
		}
		cursor.close();
		closeDatabase();

		return cellDatas;
	}

	/**
	 * EXISTS yields 1 or 0, so every row here carries a purchased column. Args follow the marker
	 * order in the text: the user for the purchased subquery, the user for the progress subquery,
	 * then the lesson id; null is returned when the lesson is not in lesson_view.
	 */
	public synchronized LessonCellData getLessonCellDataByLessonIdForUser(
			int lessonId, int userId) {
		String purchasedSubQueryString = "SELECT EXISTS (SELECT 1 FROM lesson_transaction AS b WHERE user_id = ? AND a.id = b.lesson_id)";
		String progressSubQueryString = "SELECT progress FROM lesson_progress AS c WHERE user_id = ? AND a.id = c.lesson_id";
		String sql = "SELECT *, (" + purchasedSubQueryString + ") AS purchased, (" + progressSubQueryString + ") AS progress FROM lesson_view AS a WHERE id = ?";
		String[] args = new String[] { Integer.toString(userId), Integer.toString(userId), Integer.toString(lessonId) };
		Log.d(DEBUG_TAG, "getLessonCellDataByLessonIdForUser: "
				+ sql);
		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, args);
		LessonCellData cellData = null;
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			cellData = parseLessonCellDataFromCursor(cursor);
			break;
		}

		cursor.close();
		closeDatabase();

		return cellData;
	}
	
	/**
	 * Builds on parseLessonFromCursor, so the row must carry every lesson column as well as the
	 * extra cell columns read below.
	 */
	private LessonCellData parseLessonCellDataFromCursor(Cursor cursor) {
		// Needs category_id, celebrity_id and progress in the row on top of the lesson columns. A NULL progress
		// is read as 0.
		LessonCellData cellData = new LessonCellData();
		
		Lesson lesson = parseLessonFromCursor(cursor);
		cellData.setLesson(lesson);

		int categoryId = getIntFromColumn(cursor, "category_id");
		cellData.setCategoryId(categoryId);
		
		int progress = getIntFromColumn(cursor, "progress");
		cellData.setProgress(progress);

		cellData.setCelebrityId(getIntFromColumn(cursor, "celebrity_id"));
		// Only some queries compute purchased; where the row lacks it the lesson reads as not bought.
		int purchasedIndex = cursor.getColumnIndex("purchased");
		cellData.setPurchased(purchasedIndex != -1 && cursor.getInt(purchasedIndex) != 0);
		
		return cellData;
	}

	/************************* LessonSequence Table **********************/
	public synchronized void updateLessonSequences(
			List<LessonSequence> lessonSequences) {
		// Stores lesson display orders; the plain ? markers are numbered left to right, so bind
		// indexes 1..3 follow the column list.
		if (lessonSequences != null) {
			openDatabase();
			mDatabase.beginTransaction();
			try {
				String sql = String.format(
						"INSERT OR REPLACE INTO %s (%s, %s, %s) VALUES (?, ?, ?)",
						"lesson_sequence",
						"update_time",
						"lesson_id",
						"display_order");
				SQLiteStatement statement = mDatabase.compileStatement(sql);
				for (LessonSequence ls : lessonSequences) {
					statement.bindString(1, ls.getUpdateTime());
					statement.bindLong(2, ls.getLessonId());
					statement.bindLong(3, ls.getDisplayOrder());
					statement.execute();
				}
				mDatabase.setTransactionSuccessful();
				Log.d(DEBUG_TAG,
						"updateLessonSequences: " + lessonSequences.size());
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				mDatabase.endTransaction();
				closeDatabase();
			}
		}
	}

	/************************** LessonQuestion Table *************************/
	public synchronized void updateLessonQuestions(
			List<LessonQuestion> lessonQuestions) {
		// Batched INSERT OR REPLACE of lesson questions; time is bound as a double and later both
		// sorted on and narrowed to float by getAvailableLessonQuestionsByLessonId.
		if (lessonQuestions != null) {
			openDatabase();
			mDatabase.beginTransaction();
			try {
				String sql = "INSERT OR REPLACE INTO lesson_question (creation_time, update_time, id, lesson_id, question_file, time, active) "
						+ "VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7)";
				SQLiteStatement statement = mDatabase.compileStatement(sql);

				for (LessonQuestion lessonQuestion : lessonQuestions) {
					statement.bindString(1, lessonQuestion.getCreationTime());
					statement.bindString(2, lessonQuestion.getUpdateTime());
					statement.bindLong(3, lessonQuestion.getQuestionId());
					statement.bindLong(4, lessonQuestion.getLessonId());
					statement.bindString(5, lessonQuestion.getQuestionFile());
					statement.bindDouble(6, lessonQuestion.getTime());
					statement.bindLong(7, lessonQuestion.isActiveIntValue());
					statement.execute();
				}
				mDatabase.setTransactionSuccessful();
				Log.d(DEBUG_TAG,
						"updateLessonQuestions: " + lessonQuestions.size());
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				mDatabase.endTransaction();
				closeDatabase();
			}
		}
	}

	/**
	 * Active questions of one lesson in ascending time order; an empty list when the lesson has
	 * none.
	 */
	public synchronized List<LessonQuestion> getAvailableLessonQuestionsByLessonId(
			int lessonId) {
		String sql = "SELECT * FROM lesson_question WHERE lesson_id = ? AND active = 1 ORDER BY time ASC";
		String[] args = new String[] { Integer.toString(lessonId) };

		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, args);

		List<LessonQuestion> result = new ArrayList<LessonQuestion>();
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			LessonQuestion question = new LessonQuestion();
			question.setCreationTime(getStringFromColumn(cursor,
					"creation_time"));
			question.setUpdateTime(getStringFromColumn(cursor,
					"update_time"));
			question.setQuestionId(getIntFromColumn(cursor,
					"id"));
			question.setLessonId(getIntFromColumn(cursor,
					"lesson_id"));
			question.setQuestionFile(getStringFromColumn(cursor,
					"question_file"));
			question.setTime((float) getDoubleFromColumn(cursor,
					"time"));
			question.setActive(getIntFromColumn(cursor,
					"active"));
			result.add(question);
		}

		cursor.close();
		closeDatabase();

		return result;
	}

	/*********************************UnlockedLesson Table****************************************/
	public synchronized void updateUnlockedLessons(List<UnlockedLesson> unlockedLessons) {}

	/************************ LessonTransaction Table ***************************/
	public synchronized void updateLessonTransactions(
			List<LessonTransaction> lessonTransactions) {
		// Batched INSERT OR REPLACE of lesson purchases; the statement is closed before the
		// commit, and any failure in the loop rolls back the whole batch.
		if (lessonTransactions != null) {
			openDatabase();
			mDatabase.beginTransaction();
			try {
				String sql = String
						.format("INSERT OR REPLACE INTO %s (%s, %s, %s, %s, %s, %s) VALUES (?1, ?2, ?3, ?4, ?5, ?6)",
								"lesson_transaction",
								"creation_time",
								"update_time",
								"id",
								"lesson_id",
								"user_id",
								"cost");
				SQLiteStatement statement = mDatabase.compileStatement(sql);
				for (LessonTransaction lessonTransaction : lessonTransactions) {
					statement.bindString(1,
							lessonTransaction.getCreationTime());
					statement.bindString(2, lessonTransaction.getUpdateTime());
					statement.bindLong(3,
							lessonTransaction.getTransactionId());
					statement.bindLong(4, lessonTransaction.getLessonId());
					statement.bindLong(5, lessonTransaction.getUserId());
					statement.bindLong(6, lessonTransaction.getCost());
					statement.execute();
				}
				statement.close();
				mDatabase.setTransactionSuccessful();
				Log.d(DEBUG_TAG, "updateLessonTransactions: "
						+ lessonTransactions.size());
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				mDatabase.endTransaction();
				closeDatabase();
			}
		}
	}

	/**
	 * Wraps one transaction in a list and delegates. Calling another synchronized method from here
	 * works because Java monitors are reentrant, and since nothing is open yet the callee's open
	 * and close cycle stands on its own; a null argument does nothing.
	 */
	public synchronized void updateLessonTransaction(
			LessonTransaction lessonTransaction) {

		if (lessonTransaction != null) {
			List<LessonTransaction> transactions = new ArrayList<LessonTransaction>();
			transactions.add(lessonTransaction);
			updateLessonTransactions(transactions);
		}

	}

	/**
	 * Sums the user's costs over the lessons of one course. SUM over no rows gives NULL, and the
	 * aggregate always yields exactly one row, which the loop reads and then breaks. Example:
	 * costs 10 and 15 on two lessons of course 3 give 25.
	 */
	public synchronized int getLessonTransactionTotalCost(int courseId, int userId)
	{
		String sql = String.format("SELECT SUM(%s) AS %s FROM %s WHERE %s IN (SELECT %s FROM %s WHERE %s = ?) AND %s = ?",
				"cost",
				"total",
				"lesson_transaction",
				"lesson_id",
				"id",
				"lesson",
				"course_id",
				"user_id");
		Log.v(DEBUG_TAG, sql);
		// Arg order matches the markers: the course id in the subquery comes first, then the user
		// id in the outer WHERE.
		String[] args = new String[] {String.valueOf(courseId), String.valueOf(userId)};
		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, args);
		int total = 0;
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			total = this.getIntFromColumn(cursor, "total");
			break;
		}
		cursor.close();
		this.closeDatabase();
		return total;
	}

	/*********************************** LessonProgress Table ******************************************/
	public synchronized void updateLessonProgresses(List<LessonProgress> lessonProgresses) {
		// Batched INSERT OR REPLACE of lesson progress rows, including the last play position; a
		// null list does nothing and a failing row rolls back the batch.
		if (lessonProgresses != null) {
			openDatabase();
			mDatabase.beginTransaction();
			try {
				String sql = "INSERT OR REPLACE INTO lesson_progress (creation_time, update_time, id, lesson_id, user_id, progress, last_play_progress) "
						+ "VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7)";
				SQLiteStatement statement = mDatabase.compileStatement(sql);
				for (LessonProgress lessonProgress : lessonProgresses) {
					statement.bindString(1,
							lessonProgress.getCreationTime());
					statement.bindString(2, lessonProgress.getUpdateTime());
					statement.bindLong(3, lessonProgress.getProgressId());
					statement.bindLong(4, lessonProgress.getLessonId());
					statement.bindLong(5, lessonProgress.getUserId());
					statement.bindLong(6, lessonProgress.getProgress());
					statement.bindLong(7, lessonProgress.getLastPlayProgress());
					statement.execute();
				}
				mDatabase.setTransactionSuccessful();
				Log.d(DEBUG_TAG, "updateLessonProgresses: "
						+ lessonProgresses.size());
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				mDatabase.endTransaction();
				closeDatabase();
			}
		}
	}

	/**
	 * Wraps one progress record in a list and delegates to the batch method, which opens and
	 * closes the database itself; a null argument does nothing.
	 */
	public synchronized void updateLessonProgress(LessonProgress lessonProgress) {
		if (lessonProgress != null) {
			List<LessonProgress> progresses = new ArrayList<LessonProgress>();
			progresses.add(lessonProgress);
			updateLessonProgresses(progresses);
		}
	}

	/**
	 * Returns the first progress row for the user and lesson, or null when the user has none for
	 * that lesson.
	 */
	public synchronized LessonProgress getLessonProgressByUserIdAndLessonId(int userId,
			int LessonId) {
		String sql = "SELECT * FROM lesson_progress WHERE user_id = ? AND lesson_id = ?";
		String[] args = new String[] { Integer.toString(userId),
				Integer.toString(LessonId) };

		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, args);
		LessonProgress progress = null;
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			progress = new LessonProgress();
			progress.setCreationTime(getStringFromColumn(cursor,
					"creation_time"));
			progress.setUpdateTime(getStringFromColumn(cursor,
					"update_time"));
			progress.setProgressId(getIntFromColumn(cursor,
					"id"));
			progress.setLessonId(getIntFromColumn(cursor,
					"lesson_id"));
			progress.setUserId(getIntFromColumn(cursor,
					"user_id"));
			progress.setProgress(getIntFromColumn(cursor,
					"progress"));
			progress.setLastPlayProgress(getIntFromColumn(cursor,
					"last_play_progress"));
			break;

		}
		cursor.close();
		closeDatabase();
		return progress;
	}

	/**************************** LessonBookmark Table **************************************************/
	public synchronized LessonBookmark createLessonBookmarkRecord(float bookmarkTime, int userId, int lessonId) {
		// Timestamps the bookmark with device local time in yyyy-MM-dd HH:mm:ss form and inserts
		// it without an id so SQLite assigns one; the returned object carries that id, and null is
		// returned when executeInsert reports -1.
		String currentTime = BZDevice
                        .getCurrentTimeStringWithFormat("yyyy-MM-dd HH:mm:ss");
		LessonBookmark bookmark = new LessonBookmark();
		bookmark.setCreationTime(currentTime);
		bookmark.setUserId(userId);
		bookmark.setLessonId(lessonId);
		bookmark.setTime(bookmarkTime);
		
		String sql = String.format("INSERT INTO %s (%s, %s, %s, %s) " +
				"VALUES (?, ?, ?, ?)",
				"lesson_bookmark",
				"creation_time",
				"user_id",
				"lesson_id",
				"time");
		
		openDatabase();
		SQLiteStatement statement = mDatabase.compileStatement(sql);
		statement.bindString(1, bookmark.getCreationTime());
		statement.bindLong(2, bookmark.getUserId());
		statement.bindLong(3, bookmark.getLessonId());
		statement.bindDouble(4, bookmark.getTime());
		long insertId = statement.executeInsert();
		// The id is set before the check, so on failure this object would hold -1, but it is not
		// returned in that case.
		bookmark.setBookmarkId((int) insertId);
		statement.close();
		closeDatabase();

		if (insertId > 0)
			return bookmark;
		else
			return null;
	}

	/**
	 * The ten newest bookmarks by creation_time for the user and lesson; string timestamps sort
	 * correctly as text because of the fixed-width yyyy-MM-dd HH:mm:ss format they are written in.
	 */
	public synchronized List<LessonBookmark> getLessonBookmarsByUserIdAndLessonId(
			int userId, int lessonId) {

		String sql = String.format("SELECT * FROM %s " +
				"WHERE %s = ? AND %s = ? " +
				"ORDER BY %s DESC " +
				"LIMIT 10",
				"lesson_bookmark",
				"user_id",
				"lesson_id",
				"creation_time");
		
		openDatabase();
		String[] args = new String[] { Integer.toString(userId),
				Integer.toString(lessonId) };
		Cursor cursor = mDatabase.rawQuery(sql, args);
		List<LessonBookmark> result = new ArrayList<LessonBookmark>();
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			LessonBookmark bookmark = new LessonBookmark();
			bookmark.setCreationTime(getStringFromColumn(cursor,
					"creation_time"));
			bookmark.setBookmarkId(getIntFromColumn(cursor,
					"id"));
			bookmark.setUserId(getIntFromColumn(cursor,
					"user_id"));
			bookmark.setLessonId(getIntFromColumn(cursor,
					"lesson_id"));
			bookmark.setTime((float) getDoubleFromColumn(cursor,
					"time"));
			result.add(bookmark);
		}
		cursor.close();
		closeDatabase();
		return result;
	}
	
	/*********************** LessonSearch Table *****************************************/

	public synchronized void updateLessonSearch(LessonSearch search) {
		// Writes only the uploaded flag of an existing search row, found by its record id; other
		// fields of the object are ignored.
		String sql = String.format("UPDATE %s SET %s = ? WHERE %s = ?",
				"lesson_search",
				"uploaded",
				"id");
		openDatabase();
		SQLiteStatement statement = mDatabase.compileStatement(sql);
		statement.bindLong(1, search.isUploadedIntValue());
		statement.bindLong(2, search.getRecordId());
		statement.execute();
		closeDatabase();
	}
	
	/**
	 * creation_time comes from SQLite's datetime('now'), which is UTC, unlike the device local
	 * time the other create methods use, and it is not copied back to the returned object. The
	 * object is returned even when the insert fails, with record id -1 and an error logged.
	 */
	public synchronized LessonSearch createLessonSearchRecord(String keyword,
			int userId) {
		LessonSearch lessonSearch = new LessonSearch();
		lessonSearch.setUserId(userId);
		lessonSearch.setSearchKeyword(keyword);
		lessonSearch.setUploaded(false);

		// ?1..?3 map to user_id, search_keyword and uploaded; the first value is the datetime call
		// itself, not a parameter.
		String sql = String.format("INSERT INTO %s (%s, %s, %s, %s) VALUES (datetime('now'), ?1, ?2, ?3)",
				"lesson_search",
				"creation_time",
				"user_id",
				"search_keyword",
				"uploaded");
		openDatabase();
		SQLiteStatement statement = mDatabase.compileStatement(sql);
		statement.bindLong(1, lessonSearch.getUserId());
		statement.bindString(2, lessonSearch.getSearchKeyword());
		statement.bindLong(3, lessonSearch.isUploadedIntValue());

		long lessonSearchId = statement.executeInsert();
		if (lessonSearchId <= 0) {
			Log.e(DEBUG_TAG, "### Error on updateLessonSearch");
		}
		statement.close();
		closeDatabase();

		lessonSearch.setRecordId((int) lessonSearchId);

		return lessonSearch;
	}
	/*********************************VideoDownloadLog Table********************************************/
	public synchronized VideoDownloadLog createVideoDownloadLog(int lessonId, int userId) {
		// Starts a download log: creation and local start time share one device-time string, the
		// row is inserted with no end time, and the returned object carries the new id; null when
		// the insert fails.
		String currentTime = BZDevice
				.getCurrentTimeStringWithFormat("yyyy-MM-dd HH:mm:ss");
		VideoDownloadLog downloadLog = new VideoDownloadLog();
		downloadLog.setCreationTime(currentTime);
		downloadLog.setLessonId(lessonId);
		downloadLog.setUserId(userId);
		downloadLog.setLocalStartTime(currentTime);
		
		String sql = String.format("INSERT INTO %s (%s, %s, %s, %s) VALUES (?1, ?2, ?3, ?4)",
				"video_download_log",
				"creation_time",
				"lesson_id",
				"user_id",
				"local_start_time");

		openDatabase();
		SQLiteStatement statement = mDatabase.compileStatement(sql);
		statement.bindString(1, downloadLog.getCreationTime());
		statement.bindLong(2, downloadLog.getLessonId());
		statement.bindLong(3, downloadLog.getUserId());
		statement.bindString(4, downloadLog.getLocalStartTime());
		long id = statement.executeInsert();
		downloadLog.setRecordId((int) id);
		statement.close();
		closeDatabase();

		if (id > 0)
			return downloadLog;
		else {
			downloadLog = null;
			return null;
		}
	}
			
	/**
	 * Finishes a log by record id, setting its end time and uploaded flag; until local_end_time is
	 * set the row counts as unfinished for getUnfinishedVideoDownloadLogs and
	 * clearAllUnfinishedDownloadLogs.
	 */
	public synchronized void updateVideoDownloadLog(VideoDownloadLog downloadLog) {
		String sql = String.format("UPDATE %s SET %s = ?1, %s = ?2 WHERE %s = ?3",
				"video_download_log",
				"local_end_time",
				"uploaded",
				"id");

		openDatabase();
		SQLiteStatement statement = mDatabase.compileStatement(sql);
		statement.bindString(1, downloadLog.getLocalEndTime());
		statement.bindLong(2, downloadLog.isUploadedIntValue());
		statement.bindLong(3, downloadLog.getRecordId());
		statement.execute();
		closeDatabase();
	}
	
	/**
	 * Same insert as createVideoDownloadLog, but the new id is discarded and nothing is returned.
	 */
	public synchronized void createVideoDownloadLogForLesson(int lessonId, int userId)
	{
		String currentTime = BZDevice
				.getCurrentTimeStringWithFormat("yyyy-MM-dd HH:mm:ss");
		
		VideoDownloadLog downloadLog = new VideoDownloadLog();
		downloadLog.setCreationTime(currentTime);
		downloadLog.setLessonId(lessonId);
		downloadLog.setUserId(userId);
		downloadLog.setLocalStartTime(currentTime);
		
		String sql = String.format("INSERT INTO %s (%s, %s, %s, %s) VALUES (?1, ?2, ?3, ?4)",
				"video_download_log",
				"creation_time",
				"lesson_id",
				"user_id",
				"local_start_time");

		openDatabase();
		SQLiteStatement statement = mDatabase.compileStatement(sql);
		statement.bindString(1, downloadLog.getCreationTime());
		statement.bindLong(2, downloadLog.getLessonId());
		statement.bindLong(3, downloadLog.getUserId());
		statement.bindString(4, downloadLog.getLocalStartTime());
		statement.execute();
		closeDatabase();
	}
	
	/**
	 * GROUP BY on lesson_id, which the WHERE already fixes to one value, folds all of the user's
	 * logs for the lesson into a single result row; null when there are none.
	 */
	public synchronized VideoDownloadLog getLatestVideoDownloadLog(int lessonId, int userId)
	{
		String sql = String.format("SELECT * FROM %s WHERE %s = ? AND %s = ? GROUP BY %s",
				"video_download_log",
				"lesson_id",
				"user_id",
				"lesson_id");
		List<String> args = new ArrayList<String>();
		args.add(String.valueOf(lessonId));
		args.add(String.valueOf(userId));
		
		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, args.toArray(new String[args.size()]));
		VideoDownloadLog downloadLog = null;
		// Starting with moveToNext works because a fresh cursor sits before the first row; the
		// break keeps only that one row.
		for (cursor.moveToNext(); !cursor.isAfterLast(); cursor.moveToNext()) {
			downloadLog = new VideoDownloadLog();

			downloadLog.setCreationTime(getStringFromColumn(cursor, 
					"creation_time"));
			downloadLog.setRecordId(getIntFromColumn(cursor, 
					"id"));
			downloadLog.setLessonId(getIntFromColumn(cursor, 
					"lesson_id"));
			downloadLog.setUserId(getIntFromColumn(cursor, 
					"user_id"));
			downloadLog.setLocalStartTime(getStringFromColumn(cursor, 
					"local_start_time"));
			downloadLog.setLocalEndTime(getStringFromColumn(cursor, 
					"local_end_time"));
			downloadLog.setUploaded(getIntFromColumn(cursor, 
					"uploaded"));
			break;
		}
		cursor.close();
		closeDatabase();
		return downloadLog;
	}
	
	/**
	 * The inner query folds each lesson's logs for the user into one row, and the outer query
	 * keeps the rows whose local_end_time is NULL, giving at most one log per lesson.
	 */
	public synchronized List<VideoDownloadLog> getUnfinishedVideoDownloadLogs(int userId)
	{
		String sql = String.format("SELECT * "
				+ " FROM (SELECT * FROM %s WHERE %s = ? GROUP BY %s) "
				+ "WHERE %s IS NULL",
				"video_download_log",
				"user_id",
				"lesson_id",
				"local_end_time");
		
		String[] args = new String[] { String.valueOf(userId) };
		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, args);
		List<VideoDownloadLog> downloadLogs = new ArrayList<VideoDownloadLog>();
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			VideoDownloadLog downloadLog = new VideoDownloadLog();
			downloadLog.setCreationTime(getStringFromColumn(cursor, 
					"creation_time"));
			downloadLog.setRecordId(getIntFromColumn(cursor, 
					"id"));
			downloadLog.setLessonId(getIntFromColumn(cursor, 
					"lesson_id"));
			downloadLog.setUserId(getIntFromColumn(cursor, 
					"user_id"));
			downloadLog.setLocalStartTime(getStringFromColumn(cursor, 
					"local_start_time"));
			downloadLog.setLocalEndTime(getStringFromColumn(cursor, 
					"local_end_time"));
			downloadLog.setUploaded(getIntFromColumn(cursor, 
					"uploaded"));
			downloadLogs.add(downloadLog);
		}
		cursor.close();
		closeDatabase();
		
		return downloadLogs;
	}
	
	/**
	 * Deletes every user's logs that have no end time, not just one user's.
	 */
	public synchronized void clearAllUnfinishedDownloadLogs()
	{
		openDatabase();
		String sql = String.format("DELETE FROM %s WHERE %s IS NULL",
				"video_download_log",
				"local_end_time");
		mDatabase.execSQL(sql);
		closeDatabase();
	}
	
	/********************************** VideoPlayLog Table **************************/
	public synchronized void updateVideoPlayLog(VideoPlayLog playLog) {
		// Sets end time and uploaded on one row by id; executeUpdateDelete returns the number of
		// rows changed, and anything other than 1, such as 0 for an unknown id, is only logged.
		String sql = "UPDATE video_play_log SET local_end_time = ?, uploaded = ? WHERE id = ?";
		openDatabase();
		SQLiteStatement statement = mDatabase.compileStatement(sql);
		statement.bindString(1, playLog.getLocalEndTime());
		statement.bindLong(2, playLog.isUploadedIntValue());
		statement.bindLong(3, playLog.getRecordId());
		int result = statement.executeUpdateDelete();
		if (result != 1) {
			Log.e(DEBUG_TAG, "### updateVideoPlayLog: result = " + result);
		}
		statement.close();
		closeDatabase();
	}

	/**
	 * Opens a play log the same way createVideoDownloadLog opens a download log: one device-time
	 * string for creation and start, no end time, new id on the returned object, null when the
	 * insert fails.
	 */
	public synchronized VideoPlayLog createVideoPlayLog(int lessonId, int userId) {
		String currentTime = BZDevice
				.getCurrentTimeStringWithFormat("yyyy-MM-dd HH:mm:ss");
		VideoPlayLog playLog = new VideoPlayLog();
		playLog.setCreationTime(currentTime);
		playLog.setLessonId(lessonId);
		playLog.setUserId(userId);
		playLog.setLocalStartTime(currentTime);

		String sql = "INSERT INTO video_play_log (creation_time, lesson_id, user_id, local_start_time) VALUES (?1, ?2, ?3, ?4)";
		openDatabase();
		SQLiteStatement statement = mDatabase.compileStatement(sql);
		statement.bindString(1, playLog.getCreationTime());
		statement.bindLong(2, playLog.getLessonId());
		statement.bindLong(3, playLog.getUserId());
		statement.bindString(4, playLog.getLocalStartTime());
		long id = statement.executeInsert();
		playLog.setRecordId((int) id);
		statement.close();
		closeDatabase();

		if (id > 0)
			return playLog;
		else {
			playLog = null;
			return null;
		}
	}

	/******************** video share log Table ************************/
	public synchronized void updateVideoShareLog(VideoShareLog shareLog) {
		// Updates only the uploaded flag by record id; a changed-row count other than 1 is only
		// logged.
		String sql = "UPDATE video_share_log SET uploaded = ? WHERE id = ?";
		openDatabase();
		SQLiteStatement statement = mDatabase.compileStatement(sql);
		statement.bindLong(1, shareLog.isUploadedIntValue());
		statement.bindLong(2, shareLog.getRecordId());
		int result = statement.executeUpdateDelete();
		if (result != 1) {
			Log.e(DEBUG_TAG, "### updateVideoShareLog: result = " + result);
		}
		statement.close();
		closeDatabase();
	}

	/**
	 * Creation and share time share one device-time string. post_id goes through bindString, so a
	 * null postId makes the bind throw; null is returned when the insert fails.
	 */
	public synchronized VideoShareLog createVideoShareLog(int lessonId, int userId,
			int platform, String postId) {
		String currentTime = BZDevice
				.getCurrentTimeStringWithFormat("yyyy-MM-dd HH:mm:ss");
		VideoShareLog shareLog = new VideoShareLog();
		shareLog.setCreationTime(currentTime);
		shareLog.setLocalShareTime(currentTime);
		shareLog.setUserId(userId);
		shareLog.setLessonId(lessonId);
		shareLog.setSharePlatform(platform);
		shareLog.setPostId(postId);

		String sql = "INSERT INTO video_share_log (creation_time, local_share_time, user_id, lesson_id, share_platform, post_id) VALUES (?1, ?2, ?3, ?4, ?5, ?6)";
		openDatabase();
		SQLiteStatement statement = mDatabase.compileStatement(sql);
		statement.bindString(1, shareLog.getCreationTime());
		statement.bindString(2, shareLog.getLocalShareTime());
		statement.bindLong(3, shareLog.getUserId());
		statement.bindLong(4, shareLog.getLessonId());
		statement.bindLong(5, shareLog.getSharePlatform());
		statement.bindString(6, shareLog.getPostId());
		long id = statement.executeInsert();
		shareLog.setRecordId((int) id);
		statement.close();
		closeDatabase();

		if (id > 0)
			return shareLog;
		else {
			shareLog = null;
			return null;
		}
	}

	/************ Answer Submission Table **********************/
	public synchronized void updateAnswerSubmission(LessonQuestionSubmission submission) {
		// Updates only the uploaded flag of a stored answer by record id; a changed-row count
		// other than 1 is only logged.
		String sql = "UPDATE lesson_question_submission SET uploaded = ? WHERE id = ?";
		openDatabase();
		SQLiteStatement statement = mDatabase.compileStatement(sql);
		statement.bindLong(1, submission.isUploadedIntValue());
		statement.bindLong(2, submission.getRecordId());
		int result = statement.executeUpdateDelete();
		if (result != 1) {
			Log.e(DEBUG_TAG, "### updateAnswerSubmission: result = " + result);
		}
		statement.close();
		closeDatabase();
	}

	/**
	 * Booleans are stored through their IntValue forms and uploaded always starts as 0, so a later
	 * updateAnswerSubmission can mark the row sent; null is returned when the insert fails.
	 */
	public synchronized LessonQuestionSubmission createAnswerSubmissionRecord(
			String answer, boolean isCorrect, boolean isSkip, int userId,
			int questionId) {
		LessonQuestionSubmission submission = new LessonQuestionSubmission();
		submission.setCreationTime(BZDevice
				.getCurrentTimeStringWithFormat("yyyy-MM-dd HH:mm:ss"));
		submission.setUserId(userId);
		submission.setQuestionId(questionId);
		submission.setSelectedAns(answer);
		submission.setCorrect(isCorrect);
		submission.setSkip(isSkip);
		submission.setUploaded(false);

		final String sql = "INSERT INTO lesson_question_submission (creation_time, user_id, question_id, selected_ans, correct, skip, uploaded) "
				+ "VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7)";
		openDatabase();
		SQLiteStatement statement = mDatabase.compileStatement(sql);
		statement.bindString(1, submission.getCreationTime());
		statement.bindLong(2, submission.getUserId());
		statement.bindLong(3, submission.getQuestionId());
		statement.bindString(4, submission.getSelectedAns());
		statement.bindLong(5, submission.isCorrectIntValue());
		statement.bindLong(6, submission.isSkipIntValue());
		statement.bindLong(7, submission.isUploadedIntValue());

		long id = statement.executeInsert();
		submission.setRecordId((int) id);
		statement.close();
		closeDatabase();

		if (id > 0)
			return submission;
		else {
			submission = null;
			return null;
		}
	}

	/************************* Assignment Table ***************************/
	public synchronized void updateAssignments(List<Assignment> assignments) {
		// type is stored as the enum's getValue() code, and getAssignmentByLessonId hands that
		// integer back to setType; a failing row rolls back the whole batch.
		if (assignments != null) {
			openDatabase();
			mDatabase.beginTransaction();
			try {
				String sql = "INSERT OR REPLACE INTO assignment (creation_time, update_time, id, lesson_id, requirement, type, resubmit_day, active) "
						+ "VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8)";
				SQLiteStatement statement = mDatabase.compileStatement(sql);
				for (Assignment assignment : assignments) {
					statement.bindString(1, assignment.getCreationTime());
					statement.bindString(2, assignment.getUpdateTime());
					statement.bindLong(3, assignment.getAssignmentId());
					statement.bindLong(4, assignment.getLessonId());
					statement.bindString(5, assignment.getRequirement());
					statement.bindLong(6, assignment.getType().getValue());
					statement.bindLong(7, assignment.getResubmitDay());
					statement.bindLong(8, assignment.isActiveIntValue());
					statement.execute();
				}
				mDatabase.setTransactionSuccessful();
				Log.d(DEBUG_TAG, "updateAssignments: " + assignments.size());
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				mDatabase.endTransaction();
				closeDatabase();
			}
		}
	}

	/**
	 * Returns the first assignment of the lesson, active or not, or null when the lesson has none.
	 */
	public synchronized Assignment getAssignmentByLessonId(int lessonId) {
		String sql = "SELECT * FROM assignment WHERE lesson_id = ?";
		String[] args = new String[] { Integer.toString(lessonId) };

		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, args);
		Assignment assignment = null;
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			assignment = new Assignment();
			assignment.setCreationTime(getStringFromColumn(cursor,
					"creation_time"));
			assignment.setUpdateTime(getStringFromColumn(cursor,
					"update_time"));
			assignment.setAssignmentId(getIntFromColumn(cursor,
					"id"));
			assignment.setLessonId(getIntFromColumn(cursor,
					"lesson_id"));
			assignment.setRequirement(getStringFromColumn(cursor,
					"requirement"));
			assignment.setType(getIntFromColumn(cursor,
					"type"));
			assignment.setResubmitDay(getIntFromColumn(cursor,
					"resubmit_day"));
			assignment.setActive(getIntFromColumn(cursor,
					"active"));
			break;
		}
		cursor.close();
		closeDatabase();
		return assignment;
	}

	/********************* Assignment Submission Table *********************/
	public synchronized void updateAssignmentSubmissions(
			List<AssignmentSubmission> assignmentSubmissions) {
		// Batched INSERT OR REPLACE of assignment submissions with their server record ids; a null
		// list does nothing and a failure rolls back the batch.
		if (assignmentSubmissions != null) {
			openDatabase();
			mDatabase.beginTransaction();
			try {
				String sql = "INSERT OR REPLACE INTO assignment_submission (creation_time, id, assignment_id, user_id, assignment_file, assignment_file_size) "
						+ "VALUES (?1, ?2, ?3, ?4, ?5, ?6)";
				SQLiteStatement statement = mDatabase.compileStatement(sql);

				for (AssignmentSubmission submission : assignmentSubmissions) {
					statement.bindString(1, submission.getCreationTime());
					statement.bindLong(2, submission.getRecordId());
					statement.bindLong(3, submission.getAssignmentId());
					statement.bindLong(4, submission.getUserId());
					statement.bindString(5, submission.getAssignmentFile());
					statement.bindLong(6, submission.getAssignmentFileSize());
					statement.execute();
				}
				mDatabase.setTransactionSuccessful();
				Log.d(DEBUG_TAG, "updateAssignmentSubmissions: "
						+ assignmentSubmissions.size());
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				mDatabase.endTransaction();
				closeDatabase();
			}
		}
	}

	/**
	 * All submissions of the user for one assignment, oldest first by creation_time.
	 */
	public synchronized List<AssignmentSubmission> getAssignmentSubmissionsByUserIdAndAssignmentId(
			int userId, int assignmentId) {
		String sql = "SELECT * FROM assignment_submission WHERE user_id = ? AND assignment_id = ? ORDER BY creation_time ASC";
		String[] args = new String[] { Integer.toString(userId),
				Integer.toString(assignmentId) };

		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, args);

		List<AssignmentSubmission> result = new ArrayList<AssignmentSubmission>();
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			AssignmentSubmission submission = parseAssignmentSubmissionFromCursor(cursor);
			result.add(submission);
		}

		cursor.close();
		closeDatabase();

		return result;
	}

	/**
	 * ORDER BY creation_time DESC LIMIT 1 leaves at most one row, so the loop without a break
	 * still reads only the newest submission; null when there is none.
	 */
	public synchronized AssignmentSubmission getLastAssignmentSubmissionByUserIdAndAssignmentId(
			int userId, int assignmentId) {
		String sql = "SELECT * FROM assignment_submission WHERE user_id = ? AND assignment_id = ? ORDER BY creation_time DESC LIMIT 1";
		String[] args = new String[] { Integer.toString(userId),
				Integer.toString(assignmentId) };

		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, args);
		AssignmentSubmission submission = null;
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			submission = parseAssignmentSubmissionFromCursor(cursor);
		}
		cursor.close();
		closeDatabase();
		return submission;
	}

	/**
	 * Reads every assignment_submission column by name; shared by both submission queries above.
	 */
	private AssignmentSubmission parseAssignmentSubmissionFromCursor(
			Cursor cursor) {
		AssignmentSubmission submission = new AssignmentSubmission();
		submission
				.setCreationTime(getStringFromColumn(cursor,
						"creation_time"));
		submission
				.setRecordId(getIntFromColumn(cursor,
						"id"));
		submission
				.setAssignmentId(
						getIntFromColumn(cursor,
								"assignment_id"));
		submission.setUserId(getIntFromColumn(cursor,
				"user_id"));
		submission
				.setAssignmentFile(
						getStringFromColumn(cursor,
								"assignment_file"));
		submission
				.setAssignmentFileSize(
						getIntFromColumn(cursor,
								"assignment_file_size"));
		return submission;
	}

	/******************** Celebrity Table ************************/
	public synchronized void updateCelebrities(List<Celebrity> celebrities) {
		// Batched INSERT OR REPLACE of celebrities; any null string field makes its bind throw,
		// which rolls back the whole batch.
		if (celebrities != null) {
			openDatabase();
			mDatabase.beginTransaction();
			try {
				String sql = String
						.format("INSERT OR REPLACE INTO %s (%s, %s, %s, %s, %s, %s, %s, %s, %s) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9)",
								"celebrity",
								"creation_time",
								"update_time",
								"id",
								"celebrity_name",
								"profile_img",
								"introduction",
								"facebook_page",
								"weibo_page",
								"active");
				SQLiteStatement statement = mDatabase.compileStatement(sql);
				for (Celebrity celebrity : celebrities) {
					statement.bindString(1, celebrity.getCreationTime());
					statement.bindString(2, celebrity.getUpdateTime());
					statement.bindLong(3, celebrity.getCelebrityId());
					statement.bindString(4, celebrity.getCelebrityName());
					statement.bindString(5, celebrity.getProfileImg());
					statement.bindString(6, celebrity.getIntroduction());
					statement.bindString(7, celebrity.getFacebookPage());
					statement.bindString(8, celebrity.getWeiboPage());
					statement.bindLong(9, celebrity.isActiveIntValue());
					statement.execute();
				}
				mDatabase.setTransactionSuccessful();
				Log.d(DEBUG_TAG, "updateCelebrities: " + celebrities.size());
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				mDatabase.endTransaction();
				closeDatabase();
			}
		}
	}

	/**
	 * Only active celebrities that have a celebrity_sequence row, highest display_order first; the
	 * inner join drops celebrities without a sequence row.
	 */
	public synchronized List<Celebrity> getAllAvailableCelebrities() {
		String sql = String
				.format("SELECT a.* FROM %s AS a, %s AS b WHERE a.%s = b.%s AND a.%s = 1 ORDER BY b.%s DESC",
						"celebrity",
						"celebrity_sequence",
						"id",
						"celebrity_id",
						"active",
						"display_order");

		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, null);

		List<Celebrity> celebrities = new ArrayList<Celebrity>();
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			Celebrity celebrity = parseCelebrityFromCursor(cursor);
			celebrities.add(celebrity);
		}

		cursor.close();
		closeDatabase();

		return celebrities;
	}

	/**
	 * Builds one cell per available celebrity with the lessons the user may see: active lessons of
	 * that celebrity's courses that are either of public type or unlocked for the user.
	 */
	public synchronized List<CelebrityCellData> getAllAvailableCelebrityCellData(
			int userId) {
		// Called before openDatabase because it opens and closes the database itself; calling it
		// after would leave mDatabase null for the loop below.
		List<Celebrity> celebrities = getAllAvailableCelebrities();
		String COL_UNLOCKED = "unlocked";
		// EXISTS over user_unlocked_lesson gives 1 or 0 per lesson; it is aliased as unlocked and
		// tested in the outer WHERE.
		String unlockedSubQueryString = String
				.format("SELECT EXISTS (SELECT 1 FROM %s AS d WHERE %s = ? AND a.%s = d.%s)",
						"user_unlocked_lesson",
						"user_id",
						"id",
						"lesson_id");
		// Lesson.TYPE_PUBLIC is written into the SQL as a number through %d, so only the user and
		// celebrity ids are bound. The inner join with lesson_sequence drops lessons without a
		// sequence row, and lessons come highest display_order first.
		String sql = String
				.format("SELECT a.*, (%s) AS %s FROM %s AS a, %s AS b, %s AS c WHERE a.%s = b.%s AND a.%s = c.%s AND b.%s = ? AND a.%s = 1 AND (a.%s = %d OR %s = 1) ORDER BY c.%s DESC",
						unlockedSubQueryString, COL_UNLOCKED,
						"lesson",
						"course",
						"lesson_sequence",
						"course_id",
						"id",
						"id",
						"lesson_id",
						"celebrity_id",
						"active",
						"type",
						Lesson.TYPE_PUBLIC,
						COL_UNLOCKED,
						"display_order");

		Log.d(DEBUG_TAG, "getAllAvailableCelebrityCellData: "
				+ sql);

		openDatabase();

		List<CelebrityCellData> celebrityCellDatas = new ArrayList<CelebrityCellData>();

		// One query per celebrity on the same open connection; the args are rebuilt each time
		// because the celebrity id changes, and the user id stays first to match the subquery
		// marker that appears earlier in the text.
		for (Celebrity celebrity : celebrities) {
			String[] args = new String[] { String.valueOf(userId),
					String.valueOf(celebrity.getCelebrityId()) };
			Cursor cursor = mDatabase.rawQuery(sql, args);

			// An empty result leaves the cursor past the end at once, so the celebrity still gets
			// a cell, with an empty lesson list.
			cursor.moveToFirst();
			List<Lesson> lessons = new ArrayList<Lesson>();
			while (!cursor.isAfterLast()) {
				Lesson lesson = parseLessonFromCursor(cursor);
				lessons.add(lesson);
				cursor.moveToNext();
			}

			cursor.close();

			CelebrityCellData cellData = new CelebrityCellData();
			cellData.setLessonList(lessons);
			cellData.setCelebrity(celebrity);
			celebrityCellDatas.add(cellData);
		}

		closeDatabase();

		return celebrityCellDatas;
	}

	/**
	 * Returns the celebrity with that id whether active or not, or null when none exists.
	 */
	public synchronized Celebrity getCelebrityById(int celebrityId) {
		String sql = "SELECT * FROM celebrity WHERE id= ?";
		String[] args = new String[] { Integer.toString(celebrityId) };

		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, args);
		Celebrity celebrity = null;
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			celebrity = parseCelebrityFromCursor(cursor);
			break;
		}

		cursor.close();
		closeDatabase();

		return celebrity;
	}

	/**
	 * Celebrities behind lessons the user has bought, found by joining lesson_view to
	 * lesson_transaction and course; DISTINCT applies to the id and name pair, and the order
	 * follows the purchase creation_time, newest first.
	 */
	public synchronized List<Celebrity> getUserCelebrities(int userId) {
		String sqlFormat = "SELECT DISTINCT(c.%s), a.%s FROM %s AS a, %s AS b, %s AS c WHERE a.%s=b.%s AND b.%s=? AND a.%s=c.%s ORDER BY b.%s DESC";

		String sql = String.format(sqlFormat,
				"celebrity_id",
				"celebrity_name",
				"lesson_view",
				"lesson_transaction",
				"course",
				"id",
				"lesson_id",
				"user_id",
				"course_id",
				"id",
				"creation_time");

		String[] args = new String[] { String.valueOf(userId) };
		
		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, args);
		List<Celebrity> celebrities = new ArrayList<Celebrity>();
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			Celebrity celebrity = new Celebrity();
			// The select list holds only celebrity id and name, so they are read by position 0 and
			// 1 instead of by column name.
			celebrity.setCelebrityId(cursor.getInt(0));
			celebrity.setCelebrityName(cursor.getString(1));
			celebrities.add(celebrity);
		}
		cursor.close();
		closeDatabase();
		
		return celebrities;
		
	}

	/**
	 * Reads every celebrity column by name, so the row must come from the celebrity table or a.*
	 * over it.
	 */
	private Celebrity parseCelebrityFromCursor(Cursor cursor) {
		Celebrity celebrity = new Celebrity();
		celebrity.setCreationTime(getStringFromColumn(cursor,
				"creation_time"));
		celebrity.setUpdateTime(getStringFromColumn(cursor,
				"update_time"));
		celebrity.setCelebrityId(getIntFromColumn(cursor,
				"id"));
		celebrity.setCelebrityName(getStringFromColumn(cursor,
				"celebrity_name"));
		celebrity.setProfileImg(getStringFromColumn(cursor,
				"profile_img"));
		celebrity.setIntroduction(getStringFromColumn(cursor,
				"introduction"));
		celebrity.setFacebookPage(getStringFromColumn(cursor,
				"facebook_page"));
		celebrity.setWeiboPage(getStringFromColumn(cursor,
				"weibo_page"));
		celebrity.setActive(getIntFromColumn(cursor,
				"active"));
		return celebrity;
	}

	/************************ Celebrity Search Table *****************************/
	public synchronized void updateCelebritySearch(CelebritySearch search) {
		// Updates only the uploaded flag by record id; a changed-row count other than 1 is only
		// logged.
		String sql = "UPDATE celebrity_search SET uploaded = ? WHERE id = ?";
		openDatabase();
		SQLiteStatement statement = mDatabase.compileStatement(sql);
		statement.bindLong(1, search.isUploadedIntValue());
		statement.bindLong(2, search.getRecordId());
		int result = statement.executeUpdateDelete();
		if (result != 1) {
			Log.e(DEBUG_TAG, "### updateCelebritySearch: result = " + result);
		}
		statement.close();
		closeDatabase();
	}


	/**
	 * Stamped with device local time; unlike most create methods it returns the object even when
	 * the insert fails, with record id -1 in that case.
	 */
	public synchronized CelebritySearch createCelebritySearchRecord(String keyword,
			int userId) {
		CelebritySearch search = new CelebritySearch();

		search.setCreationTime(BZDevice
				.getCurrentTimeStringWithFormat("yyyy-MM-dd HH:mm:ss"));
		search.setUserId(userId);
		search.setSearchKeyword(keyword);
		search.setUploaded(false);

		final String sql = "INSERT INTO celebrity_search (creation_time, user_id, search_keyword, uploaded) VALUES (?1, ?2, ?3, ?4)";
		openDatabase();
		SQLiteStatement statement = mDatabase.compileStatement(sql);
		statement.bindString(1, search.getCreationTime());
		statement.bindLong(2, search.getUserId());
		statement.bindString(3, search.getSearchKeyword());
		statement.bindLong(4, search.isUploadedIntValue());

		long insertId = statement.executeInsert();
		search.setRecordId((int) insertId);
		statement.close();
		closeDatabase();

		return search;
	}

	/************************* CelebritySequence Table *******************************/
	public synchronized void updateCelebritySequences(List<CelebritySequence> celebritySequences) {
		// The SQL is built before the database is opened; only SQLException is caught, so other
		// exceptions propagate after the rollback in finally.
		if (celebritySequences != null) {
			String sql = String.format("INSERT OR REPLACE INTO %s (%s, %s, %s) VALUES (?1, ?2, ?3)",
					"celebrity_sequence",
					"update_time",
					"celebrity_id",
					"display_order");

			openDatabase();
			mDatabase.beginTransaction();
			try {
				SQLiteStatement statement = mDatabase.compileStatement(sql);
				for (CelebritySequence cs : celebritySequences) {
					statement.bindString(1, cs.getUpdateTime());
					statement.bindLong(2, cs.getCelebrityId());
					statement.bindLong(3, cs.getDisplayOrder());
					statement.execute();
				}
				mDatabase.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				mDatabase.endTransaction();
				closeDatabase();
			}
		}
	}

	/*************************** Coin Product Table **********************************/
	public synchronized void updateCoinProducts(List<CoinProduct> coinProducts) {
		// Batched INSERT OR REPLACE of coin products. localized_price is not in the column list,
		// and REPLACE deletes a colliding row before inserting, so a replaced product loses the
		// value written by updatePriceAndLocalizedPriceForCoinProduct until that method runs
		// again.
		if (coinProducts != null) {
			openDatabase();
			mDatabase.beginTransaction();
			try {
				String sql = String
						.format("INSERT OR REPLACE INTO %s (%s, %s, %s, %s, %s, %s, %s, %s, %s, %s) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10)",
								"coin_product",
								"creation_time",
								"update_time",
								"id",
								"product_key",
								"title",
								"description",
								"price",
								"coin_value",
								"display_order",
								"available");
				SQLiteStatement statement = mDatabase.compileStatement(sql);
				for (CoinProduct coinProduct : coinProducts) {
					statement.bindString(1, coinProduct.getCreationTime());
					statement.bindString(2, coinProduct.getUpdateTime());
					statement.bindLong(3, coinProduct.getProductId());
					statement.bindString(4, coinProduct.getProductKey());
					statement.bindString(5, coinProduct.getTitle());
					statement.bindString(6, coinProduct.getProductDescription());
					// The float price is bound as a double and read back with getDoubleFromColumn,
					// then narrowed to float again.
					statement.bindDouble(7, coinProduct.getPrice());
					statement.bindLong(8, coinProduct.getCoinValue());
					statement.bindLong(9, coinProduct.getDisplayOrder());
					statement.bindLong(10, coinProduct.isAvailableIntValue());
					statement.execute();
				}
				mDatabase.setTransactionSuccessful();
				Log.d(DEBUG_TAG,
						"updateCoinProducts: " + coinProducts.size());
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				mDatabase.endTransaction();
				closeDatabase();
			}
		}
	}

	/**
	 * Finds the product by product_key rather than by id; a changed-row count other than 1, such
	 * as 0 for an unknown key, is only logged.
	 */
	public synchronized void updatePriceAndLocalizedPriceForCoinProduct(
			float price, String localizedPrice, String productKey) {
		String sql = "UPDATE coin_product SET price = ?, localized_price = ? WHERE product_key = ?";
		openDatabase();
		SQLiteStatement statement = mDatabase.compileStatement(sql);
		statement.bindDouble(1, price);
		statement.bindString(2, localizedPrice);
		statement.bindString(3, productKey);
		int result = statement.executeUpdateDelete();
		if (result != 1) {
			Log.e(DEBUG_TAG, "### updatePriceAndLocalizedPriceForCoinProduct: result = "
					+ result);
		}
		statement.close();
		closeDatabase();
	}

	/**
	 * Available products in SQLite's own row order, as no ORDER BY is given; localized_price stays
	 * null for products never priced through updatePriceAndLocalizedPriceForCoinProduct.
	 */
	public synchronized List<CoinProduct> getAllAvailableCoinProducts() {
		String sql = "SELECT * FROM coin_product WHERE available = 1";
		
		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, null);

		List<CoinProduct> coinProducts = new ArrayList<CoinProduct>();
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			CoinProduct coinProduct = new CoinProduct();
			coinProduct.setCreationTime(getStringFromColumn(cursor,
					"creation_time"));
			coinProduct.setUpdateTime(getStringFromColumn(cursor,
					"update_time"));
			coinProduct.setProductId(getIntFromColumn(cursor,
					"id"));
			coinProduct.setProductKey(getStringFromColumn(cursor,
					"product_key"));
			coinProduct.setTitle(getStringFromColumn(cursor,
					"title"));
			coinProduct.setProductDescription(getStringFromColumn(cursor,
					"description"));
			coinProduct
					.setPrice((float) getDoubleFromColumn(cursor,
							"price"));
			coinProduct.setCoinValue(getIntFromColumn(cursor,
					"coin_value"));
			coinProduct.setDisplayOrder(getIntFromColumn(cursor,
					"display_order"));
			coinProduct.setAvailable(getIntFromColumn(cursor,
					"available"));
			coinProduct.setLocalizedPrice(getStringFromColumn(cursor,
					"localized_price"));
			coinProducts.add(coinProduct);
		}

		cursor.close();
		closeDatabase();

		return coinProducts;
	}

	/************************* IAP Transaction Table ************************************/
	public synchronized void updateIapTransaction(IapTransaction iapTransaction) {
		// The state enum is stored by ordinal, so the numbers on disk depend on the declaration
		// order of its constants, and reordering them changes what stored rows mean. A result of
		// -1 from executeInsert, meaning failure, is only logged.
		final String sql = "INSERT OR REPLACE INTO iap_transaction (creation_time, id, user_id, product_key, state, completion_time, receipt) "
				+ "VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7)";
		openDatabase();
		SQLiteStatement statement = mDatabase.compileStatement(sql);
		statement.bindString(1, iapTransaction.getCreationTime());
		statement.bindLong(2, iapTransaction.getTransactionId());
		statement.bindLong(3, iapTransaction.getUserId());
		statement.bindString(4, iapTransaction.getProductKey());
		statement.bindLong(5, iapTransaction.getState().ordinal());
		statement.bindString(6, iapTransaction.getCompletionTime());
		statement.bindString(7, iapTransaction.getReceipt());
		long result = statement.executeInsert();
		if (result <= 0) {
			Log.e(DEBUG_TAG, "### updateIapTransaction: result = " + result);
		}

		statement.close();
		closeDatabase();
	}

	/***************************** Coin Transaction Table *************************************/
	public synchronized void updateCoinTransactions(
			List<CoinTransaction> coinTransactions) {
		// Batched INSERT OR REPLACE of coin transactions with their server ids; a null list does
		// nothing and a failure rolls back the batch.
		if (coinTransactions != null) {
			openDatabase();
			mDatabase.beginTransaction();
			try {
				String sql = "INSERT OR REPLACE INTO coin_transaction (creation_time, id, user_id, action, delta) "
						+ "VALUES (?1, ?2, ?3, ?4, ?5)";
				SQLiteStatement statement = mDatabase.compileStatement(sql);
				for (CoinTransaction coinTransaction : coinTransactions) {
					statement.bindString(1, coinTransaction.getCreationTime());
					statement.bindLong(2, coinTransaction.getTransactionId());
					statement.bindLong(3, coinTransaction.getUserId());
					statement.bindString(4, coinTransaction.getAction());
					statement.bindLong(5, coinTransaction.getDelta());
					statement.execute();
				}
				mDatabase.setTransactionSuccessful();
				Log.d(DEBUG_TAG,
						"updateCoinTransactions: " + coinTransactions.size());
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				mDatabase.endTransaction();
				closeDatabase();
			}
		}
	}

	/**
	 * Pages through a user's coin history newest first: a positive firstTransactionId keeps ids
	 * above it, a positive lastTransactionId keeps ids below it, both exclusive, and a positive
	 * numberOfRecords caps the count; zero or negative values drop each condition.
	 */
	public synchronized List<CoinTransaction> getCoinTransactions(int userId,
			int firstTransactionId, int lastTransactionId, int numberOfRecords) {
		String sql = "SELECT * FROM coin_transaction WHERE user_id = ?";
		List<String> argList = new ArrayList<String>();
		argList.add(Integer.toString(userId));

		if (firstTransactionId > 0) {
			sql += " AND id > ?";
			argList.add(Integer.toString(firstTransactionId));
		}

		if (lastTransactionId > 0) {
			sql += " AND id < ?";
			argList.add(Integer.toString(lastTransactionId));
		}

		sql += " ORDER BY id DESC";

		// The limit is written into the SQL text as a number rather than bound. Example: userId 5,
		// first 0, last 100, count 20 gives WHERE user_id = ? AND id < ? ORDER BY id DESC LIMIT 20
		// with args {"5", "100"}, the 20 newest transactions older than id 100.
		if (numberOfRecords > 0) {
			sql += " LIMIT " + numberOfRecords;
		}

		String[] args = argList.toArray(new String[argList.size()]);
		Log.d(DEBUG_TAG, "getCoinTransactions: " + sql);

		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, args);

		List<CoinTransaction> coinTransactions = new ArrayList<CoinTransaction>();
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			CoinTransaction coinTransaction = new CoinTransaction();
			coinTransaction.setCreationTime(getStringFromColumn(cursor,
					"creation_time"));
			coinTransaction
					.setTransactionId(getIntFromColumn(cursor,
							"id"));
			coinTransaction
					.setUserId(getIntFromColumn(cursor,
							"user_id"));
			coinTransaction.setAction(getStringFromColumn(cursor,
					"action"));
			coinTransaction.setDelta(getIntFromColumn(cursor,
					"delta"));
			coinTransactions.add(coinTransaction);
		}

		cursor.close();
		closeDatabase();

		return coinTransactions;
	}

	/********************** Sticker Product Table **********************************/
	public synchronized void updateStickerProducts(
			List<StickerProduct> stickerProducts) {
		// getSetId is written into the id column, and parseStickerProductFromCursor reads id back
		// into setSetId; a failing row rolls back the whole batch.
		if (stickerProducts != null) {
			openDatabase();
			mDatabase.beginTransaction();
			try {
				String sql = String
						.format("INSERT OR REPLACE INTO %s (%s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12, ?13)",
								"sticker_product",
								"creation_time",
								"update_time",
								"id",
								"title",
								"sub_title",
								"main_img",
								"preview_img",
								"tab_img",
								"info_file",
								"stickers_file_size",
								"price",
								"display_order",
								"available");
				SQLiteStatement statement = mDatabase.compileStatement(sql);
				for (StickerProduct stickerProduct : stickerProducts) {
					statement.bindString(1, stickerProduct.getCreationTime());
					statement.bindString(2, stickerProduct.getUpdateTime());
					statement.bindLong(3, stickerProduct.getSetId());
					statement.bindString(4, stickerProduct.getTitle());
					statement.bindString(5, stickerProduct.getSubTitle());
					statement.bindString(6, stickerProduct.getMainImg());
					statement.bindString(7, stickerProduct.getPreviewImg());
					statement.bindString(8, stickerProduct.getTabImg());
					statement.bindString(9, stickerProduct.getInfoFile());
					statement.bindLong(10, stickerProduct.getStickersFileSize());
					statement.bindLong(11, stickerProduct.getPrice());
					statement.bindLong(12, stickerProduct.getDisplayOrder());
					statement.bindLong(13, stickerProduct.isAvailableIntValue());
					statement.execute();
				}
				mDatabase.setTransactionSuccessful();
				Log.d(DEBUG_TAG,
						"updateStickerProducts: " + stickerProducts.size());
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				mDatabase.endTransaction();
				closeDatabase();
			}
		}
	}

	/**
	 * Available sticker products, highest id first.
	 */
	public synchronized List<StickerProduct> getAllAvailableStickerProducts() {
		String sql = "SELECT * FROM sticker_product WHERE available = 1 ORDER BY id DESC";
		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, null);

		List<StickerProduct> stickerProducts = new ArrayList<StickerProduct>();
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			StickerProduct stickerProduct = parseStickerProductFromCursor(cursor);
			stickerProducts.add(stickerProduct);
		}

		cursor.close();
		closeDatabase();

		return stickerProducts;
	}

	/**
	 * Products whose ids are listed, in SQLite's own order; the ids are joined with commas and
	 * placed into the SQL text, so each must be a numeric literal.
	 */
	public synchronized List<StickerProduct> getStickerProductsBySetIds(
			List<String> setIds) {
		String inStatement = TextUtils.join(", ", setIds);
		String sql = "SELECT * FROM sticker_product WHERE id IN ("
				+ inStatement + ")";

		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, null);

		List<StickerProduct> stickerProducts = new ArrayList<StickerProduct>();
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			StickerProduct stickerProduct = parseStickerProductFromCursor(cursor);
			stickerProducts.add(stickerProduct);
		}

		cursor.close();
		closeDatabase();

		return stickerProducts;
	}

	/**
	 * Reads the sticker_product columns by name, used by both sticker product queries.
	 */
	private StickerProduct parseStickerProductFromCursor(Cursor cursor) {
		StickerProduct stickerProduct = new StickerProduct();
		stickerProduct.setCreationTime(getStringFromColumn(cursor,
				"creation_time"));
		stickerProduct.setUpdateTime(getStringFromColumn(cursor,
				"update_time"));
		stickerProduct.setSetId(getIntFromColumn(cursor,
				"id"));
		stickerProduct.setTitle(getStringFromColumn(cursor,
				"title"));
		stickerProduct.setSubTitle(getStringFromColumn(cursor,
				"sub_title"));
		stickerProduct.setMainImg(getStringFromColumn(cursor,
				"main_img"));
		stickerProduct.setPreviewImg(getStringFromColumn(cursor,
				"preview_img"));
		stickerProduct.setTabImg(getStringFromColumn(cursor,
				"tab_img"));
		stickerProduct.setInfoFile(getStringFromColumn(cursor,
				"info_file"));
		stickerProduct.setStickersFileSize(getIntFromColumn(cursor,
				"stickers_file_size"));
		stickerProduct.setPrice(getIntFromColumn(cursor,
				"price"));
		stickerProduct.setAvailable(getIntFromColumn(cursor,
				"available"));
		return stickerProduct;
	}

	/*************************** Sticker Transaction Table ********************************/
	public synchronized void updateStickerTransactions(
			List<StickerTransaction> stickerTransactions) {
		// Batched INSERT OR REPLACE of sticker purchases; set_id takes getStickerSetId, which
		// parseStickerTransactionFromCursor reads back from the same column.
		if (stickerTransactions != null) {
			openDatabase();
			mDatabase.beginTransaction();
			try {
				String sql = "INSERT OR REPLACE INTO sticker_transaction (creation_time, update_time, id, set_id, user_id) "
						+ "VALUES (?1, ?2, ?3, ?4, ?5)";
				SQLiteStatement statement = mDatabase.compileStatement(sql);
				for (StickerTransaction stickerProduct : stickerTransactions) {
					statement.bindString(1,
							stickerProduct.getCreationTime());
					statement.bindString(2, stickerProduct.getUpdateTime());
					statement.bindLong(3,
							stickerProduct.getTransactionId());
					statement.bindLong(4,
							stickerProduct.getStickerSetId());
					statement.bindLong(5, stickerProduct.getUserId());
					statement.execute();
				}
				mDatabase.setTransactionSuccessful();
				Log.d(DEBUG_TAG, "updateStickerTransactions: "
						+ stickerTransactions.size());
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				mDatabase.endTransaction();
				closeDatabase();
			}
		}
	}

	/**
	 * All sticker purchases of one user, in SQLite's own order.
	 */
	public synchronized List<StickerTransaction> getStickerTransactionsByUserId(
			int userId) {
		String sql = "SELECT * FROM sticker_transaction WHERE user_id = ?";
		String[] args = new String[] { Integer.toString(userId) };

		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, args);

		List<StickerTransaction> result = new ArrayList<StickerTransaction>();
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			StickerTransaction transaction = parseStickerTransactionFromCursor(cursor);
			result.add(transaction);
		}

		cursor.close();
		closeDatabase();

		return result;
	}

	/**
	 * The first purchase of the given sticker set by the user, or null when the user does not own
	 * it.
	 */
	public synchronized StickerTransaction getStickerTransactionByUserIdAndStickerSetId(
			int userId, int stickerSetId) {
		String sql = "SELECT * FROM sticker_transaction WHERE user_id = ? AND set_id = ?";
		String[] args = new String[] { Integer.toString(userId),
				Integer.toString(stickerSetId) };

		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, args);
		StickerTransaction transaction = null;
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			transaction = parseStickerTransactionFromCursor(cursor);
			break;
		}

		cursor.close();
		closeDatabase();

		return transaction;
	}

	/**
	 * Reads the sticker_transaction columns by name for both purchase queries.
	 */
	private StickerTransaction parseStickerTransactionFromCursor(Cursor cursor) {
		StickerTransaction transaction = new StickerTransaction();
		transaction
				.setCreationTime(getStringFromColumn(cursor,
						"creation_time"));
		transaction
				.setUpdateTime(getStringFromColumn(cursor,
						"update_time"));
		transaction
				.setTransactionId(getIntFromColumn(cursor,
						"id"));
		transaction
				.setStickerSetId(getIntFromColumn(cursor,
						"set_id"));
		transaction.setUserId(getIntFromColumn(cursor,
				"user_id"));
		return transaction;
	}

	/**************************** User Friend Table ***************************************************/
	public synchronized void updateUserFriends(List<UserFriend> userFriends) {
		// Batched INSERT OR REPLACE of friend rows; no own id is written, and the qb_chat_id
		// stored here is later gathered by getAllRelatedQuickbloxUserIds.
		if (userFriends != null) {
			openDatabase();
			mDatabase.beginTransaction();
			try {
				String sql = "INSERT OR REPLACE INTO user_friend (creation_time, update_time, user_id, friend_id, black_list, qb_chat_id, username, status_message) "
						+ "VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8)";
				SQLiteStatement statement = mDatabase.compileStatement(sql);
				for (UserFriend userFriend : userFriends) {
					statement.bindString(1, userFriend.getCreationTime());
					statement.bindString(2, userFriend.getUpdateTime());
					statement.bindLong(3, userFriend.getUserId());
					statement.bindLong(4, userFriend.getFriendId());
					statement.bindLong(5, userFriend.isBlackListIntValue());
					statement.bindLong(6, userFriend.getQbChatId());
					statement.bindString(7, userFriend.getUsername());
					statement.bindString(8, userFriend.getStatusMessage());
					statement.execute();
				}
				mDatabase.setTransactionSuccessful();
				Log.d(DEBUG_TAG, "updateUserFriends: " + userFriends.size());
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				mDatabase.endTransaction();
				closeDatabase();
			}
		}
	}

	/**
	 * Non-blacklisted friends of the user ordered by username, minus any excluded friend ids.
	 */
	public synchronized List<UserFriend> getFriends(int userId,
			List<Integer> excludedFriendIds) {
		String sql = String.format(
				"SELECT * FROM %s WHERE %s = ? AND %s = ?",
				"user_friend", "user_id",
				"black_list");
		// The second value fills the black_list test, so only rows with black_list 0 are returned.
		String[] args = new String[] { Integer.toString(userId),
				Integer.toString(0) };

		// Excluded ids are joined with commas into a NOT IN list written into the SQL text, so the
		// bound args stay the two above. Example: [3, 7] adds AND friend_id NOT IN (3, 7); a null
		// or empty list adds nothing.
		if (excludedFriendIds != null && excludedFriendIds.size() > 0) {
			String excludedIds = "";
			for (int i = 0; i < excludedFriendIds.size(); i++) {
				excludedIds += String.valueOf(excludedFriendIds.get(i));
				if (i < excludedFriendIds.size() - 1) {
					excludedIds += ", ";
				}
			}
			sql += String.format(" AND %s NOT IN (%s)",
					"friend_id", excludedIds);
		}

		sql += String.format(" ORDER BY %s ASC", "username");

		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, args);
		List<UserFriend> result = new ArrayList<UserFriend>();
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			UserFriend friend = parseUserFriendFromCursor(cursor);
			result.add(friend);
		}
		cursor.close();
		closeDatabase();

		return result;
	}

	/**
	 * Reads the user_friend columns by name; getFriendChatCellData also uses it on a.* rows joined
	 * with message columns.
	 */
	private UserFriend parseUserFriendFromCursor(Cursor cursor) {
		UserFriend friend = new UserFriend();
		friend.setCreationTime(getStringFromColumn(cursor,
				"creation_time"));
		friend.setUpdateTime(getStringFromColumn(cursor,
				"update_time"));
		friend.setUserId(getIntFromColumn(cursor,
				"user_id"));
		friend.setFriendId(getIntFromColumn(cursor,
				"friend_id"));
		friend.setBlackList(getIntFromColumn(cursor,
				"black_list"));
		friend.setQbChatId(getIntFromColumn(cursor,
				"qb_chat_id"));
		friend.setUsername(getStringFromColumn(cursor,
				"username"));
		friend.setStatusMessage(getStringFromColumn(cursor,
				"status_message"));
		return friend;
	}

	/************************ UserFriendRequest Table ******************************************/
	public synchronized void updateUserFriendRequests(
			List<UserFriendRequest> newRequests) {
		// The read column is filled by COALESCE over a subquery on the stored row with the same
		// id; the subquery runs before REPLACE removes that row, so a stored read flag survives
		// the update and the object's own flag (?10) is used only for requests not yet stored.
		if (newRequests != null) {
			openDatabase();
			mDatabase.beginTransaction();
			try {
				String sql = String
						.format("INSERT OR REPLACE INTO %s (%s, %s, %s, %s, %s, %s, %s, %s, %s) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, COALESCE((SELECT %s FROM %s WHERE %s = ?9), ?10))",
								"user_friend_request",
								"creation_time",
								"update_time",
								"id",
								"sender_id",
								"recipient_id",
								"opponent_name",
								"opponent_qb_chat_id",
								"status",
								"read",
								"read",
								"user_friend_request",
								"id");
				SQLiteStatement statement = mDatabase.compileStatement(sql);
				for (UserFriendRequest request : newRequests) {
					statement.bindString(1, request.getCreationTime());
					statement.bindString(2, request.getUpdateTime());
					statement.bindLong(3, request.getRequestId());
					statement.bindLong(4, request.getSenderId());
					statement.bindLong(5, request.getRecipientId());
					statement.bindString(6, request.getOpponentName());
					statement.bindLong(7, request.getOpponentQBChatId());
					statement.bindLong(8, request.getStatus());
					// Example for ?9 and ?10: request 12 stored with read 1 and sent again with
					// read 0 keeps read 1, while a new request 13 takes its object's read value.
					statement.bindLong(9, request.getRequestId());
					statement.bindLong(10, request.isReadIntValue());
					statement.execute();
				}
				mDatabase.setTransactionSuccessful();
				Log.d(DEBUG_TAG, "updateUserFriendRequests: " + newRequests.size());
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				mDatabase.endTransaction();
				closeDatabase();
			}
		}
	}

	/**
	 * Waiting requests addressed to the user, highest id first.
	 */
	public synchronized List<UserFriendRequest> getPendingFriendRequests(
			int recipientId) {
		String sql = String
				.format("SELECT * FROM %s WHERE %s = ? AND %s = ? ORDER BY %s DESC",
						"user_friend_request",
						"recipient_id",
						"status",
						"id");
		String[] args = new String[] {
				Integer.toString(recipientId),
				Integer.toString(UserFriendRequest.STATUS_WAITING) };
		
		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, args);
		List<UserFriendRequest> result = new ArrayList<UserFriendRequest>();
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			UserFriendRequest request = parseUserFriendRequestFromCursor(cursor);
			result.add(request);
		}
		
		cursor.close();
		closeDatabase();
		
		return result;
	}

	/**
	 * Requests the user sent, in any status, plus requests the user received that are no longer
	 * waiting, always leaving out canceled ones, newest update first; optional bounds page by
	 * update_time.
	 */
	public synchronized List<UserFriendRequest> getHistoryFriendRequests(
			int userId, int firstRequestId, String firstRequestTime,
			int lastRequestId, String lastRequestTime, int limit) {
		// NOT IN with one bound value works as a plain inequality against STATUS_CANCELED.
		String sql = String.format("SELECT * FROM %s WHERE ((%s = ?) OR " +
				"(%s = ? AND %s <> ?)) " +
				"AND %s NOT IN (?)",
				"user_friend_request",
				"sender_id",
				"recipient_id", 
				"status",
				"status");
		
		List<String> argList = new ArrayList<String>();
		argList.add(String.valueOf(userId));
		argList.add(String.valueOf(userId));
		argList.add(String.valueOf(UserFriendRequest.STATUS_WAITING));
		argList.add(String.valueOf(UserFriendRequest.STATUS_CANCELED));
		// A positive first id together with a non-empty time keeps rows updated at or after that
		// time except the boundary row itself; the last pair does the same on the older side.
		// Example: first id 30 with time T appends update_time >= ? AND id <> ? with args T and
		// "30" in that order.
		if (firstRequestId > 0 && !BZUtils.isNullOrEmptyString(firstRequestTime)) {
			sql += String.format(
					" AND (%s >= ? AND %s <> ?)",
					"update_time",
					"id");
			argList.add(firstRequestTime);
			argList.add(String.valueOf(firstRequestId));
		}
		if (lastRequestId > 0 && !BZUtils.isNullOrEmptyString(lastRequestTime)) {
			sql += String.format(
					" AND (%s <= ? AND %s <> ?)",
					"update_time",
					"id");
			argList.add(lastRequestTime);
			argList.add(String.valueOf(lastRequestId));
		}

		sql += String.format(" ORDER BY %s DESC",
				"update_time");
		// LIMIT is bound as the final argument, after any range values added above.
		if (limit > 0) {
			sql += String.format(" LIMIT ?");
			argList.add(String.valueOf(limit));
		}

		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql,
				argList.toArray(new String[argList.size()]));

		List<UserFriendRequest> requests = new ArrayList<UserFriendRequest>();
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			UserFriendRequest request = parseUserFriendRequestFromCursor(cursor);
			requests.add(request);
		}
		cursor.close();
		closeDatabase();

		return requests;
	}

	/**
	 * Marks every stored friend request read, whatever its sender or recipient, and always returns
	 * true.
	 */
	public synchronized boolean setFriendRequestsAllread() {
		String sql = String.format("UPDATE %s SET %s = ?",
				"user_friend_request", "read");
		openDatabase();
		SQLiteStatement statement = mDatabase.compileStatement(sql);
		statement.bindLong(1, 1);
		statement.execute();
		closeDatabase();
		return true;
	}

	/**
	 * COUNT(read) with read = 0 counts unread requests across all stored users; the aggregate
	 * always yields one row, which the first loop pass reads.
	 */
	public synchronized int getUnreadFriendRequestCount() {
		String KEY_COUNT = "count";
		String sql = String.format("SELECT COUNT(%s) AS %s FROM %s WHERE %s = 0",
				"read", KEY_COUNT,
				"user_friend_request", "read");
		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, null);
		int count = 0;
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			count = getIntFromColumn(cursor, KEY_COUNT);
			break;
		}
		cursor.close();
		closeDatabase();
		return count;
	}

	/**
	 * Reads the user_friend_request columns by name for the pending and history queries.
	 */
	private UserFriendRequest parseUserFriendRequestFromCursor(Cursor cursor) {
		UserFriendRequest request = new UserFriendRequest();
		request.setCreationTime(getStringFromColumn(cursor,
				"creation_time"));
		request.setUpdateTime(getStringFromColumn(cursor,
				"update_time"));
		request.setRequestId(getIntFromColumn(cursor,
				"id"));
		request.setSenderId(getIntFromColumn(cursor,
				"sender_id"));
		request.setRecipientId(getIntFromColumn(cursor,
				"recipient_id"));
		request.setOpponentName(getStringFromColumn(cursor,
				"opponent_name"));
		request.setOpponentQBChatId(getIntFromColumn(cursor,
				"opponent_qb_chat_id"));
		request.setStatus(getIntFromColumn(cursor,
				"status"));
		return request;
	}

	/**
	 * Stores messages with their given ids, replacing any colliding row; only SQLException is
	 * caught, so other exceptions propagate after the rollback in finally.
	 */
	public synchronized void updateChatMessages(List<ChatMessage> chatMessages) {
		if (chatMessages != null) {
			String sql = String
					.format("INSERT OR REPLACE INTO %s (%s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12, ?13)",
							"chat_message",
							"id",
							"msg_type",
							"send_type",
							"sender_user_id",
							"sender",
							"recipient_user_id",
							"sending_time",
							"text",
							"file_id",
							"file_name",
							"file_dimension",
							"sent",
							"read");
			openDatabase();
			mDatabase.beginTransaction();
			try {
				SQLiteStatement statement = mDatabase.compileStatement(sql);
				for (ChatMessage chatMessage : chatMessages) {
					statement.bindLong(1, chatMessage.getMessageId());
					statement.bindLong(2, chatMessage.getType());
					statement.bindLong(3, chatMessage.getSendType());
					statement.bindLong(4, chatMessage.getSenderUserId());
					statement.bindString(5, chatMessage.getSenderString());
					statement.bindLong(6, chatMessage.getRecipientUserId());
					statement.bindString(7, chatMessage.getSendingTime());
					statement.bindString(8, chatMessage.getText());
					statement.bindLong(9, chatMessage.getFileId());
					statement.bindString(10, chatMessage.getFileName());
					// The dimension goes in as text, and parseChatMessageFromCursor hands it back
					// to setFileDimension as a string.
					statement.bindString(11, chatMessage.getFileDimensionStringValue());
					statement.bindLong(12, chatMessage.isSentIntValue());
					statement.bindLong(13, chatMessage.isReadIntValue());
					statement.execute();
				}
				mDatabase.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				mDatabase.endTransaction();
				closeDatabase();
			}
		}
	}

	/**
	 * Unlike updateChatMessages it leaves id out so SQLite assigns a new one, which is returned
	 * cast to int; 0 when chatMessage is null and nothing is written.
	 */
	public synchronized int insertChatMessage(ChatMessage chatMessage) {
		int messageId = 0;

		if (chatMessage != null) {
			String sql = String
					.format("INSERT INTO %s (%s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12)",
							"chat_message",
							"msg_type",
							"send_type",
							"sender_user_id",
							"sender",
							"recipient_user_id",
							"sending_time",
							"text",
							"file_id",
							"file_name",
							"file_dimension",
							"sent",
							"read");
			openDatabase();
			SQLiteStatement statement = mDatabase.compileStatement(sql);
			statement.bindLong(1, chatMessage.getType());
			statement.bindLong(2, chatMessage.getSendType());
			statement.bindLong(3, chatMessage.getSenderUserId());
			statement.bindString(4, chatMessage.getSenderString());
			statement.bindLong(5, chatMessage.getRecipientUserId());
			statement.bindString(6, chatMessage.getSendingTime());
			statement.bindString(7, chatMessage.getText());
			statement.bindLong(8, chatMessage.getFileId());
			statement.bindString(9, chatMessage.getFileName());
			statement.bindString(10, chatMessage.getFileDimensionStringValue());
			statement.bindLong(11, chatMessage.isSentIntValue());
			statement.bindLong(12, chatMessage.isReadIntValue());
			messageId = (int) statement.executeInsert();
			if (messageId == 0) {
				Log.e(DEBUG_TAG, "### insertChatMessage insertId = 0");
			}
			statement.close();
			closeDatabase();
		}

		return messageId;
	}

	/**
	 * Counts the conversation in both directions, sender to recipient and recipient to sender; the
	 * four args fill the markers in that order.
	 */
	public synchronized int getChatMessageCount(int senderId, int recipientId) {
		String sql = String
				.format("SELECT COUNT(*) AS count FROM %s WHERE ((%s = ? AND %s = ?) OR (%s = ? AND %s = ?))",
						"chat_message", 
						"sender_user_id",
						"recipient_user_id",
						"sender_user_id",
						"recipient_user_id");
		List<String> argList = new ArrayList<String>();
		argList.add(String.valueOf(senderId));
		argList.add(String.valueOf(recipientId));
		argList.add(String.valueOf(recipientId));
		argList.add(String.valueOf(senderId));

		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql,
				argList.toArray(new String[argList.size()]));
		int count = 0;
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			count = getIntFromColumn(cursor, "count");
			break;
		}
		cursor.close();
		closeDatabase();

		return count;
	}

	/**
	 * Returns one page of the conversation in ascending id order: the inner query picks the newest
	 * limit messages below firstMessageId and the outer query turns them back to ascending.
	 * Example: ids 1..10, firstMessageId 8, limit 3 gives inner 7, 6, 5 and result 5, 6, 7.
	 */
	public synchronized List<ChatMessage> getChatMessages(int senderId, int recipientId, int firstMessageId, int limit) {

		String subSql = String
				.format("SELECT * FROM %s WHERE ((%s = ? AND %s = ?) OR (%s = ? AND %s = ?))",
						"chat_message", 
						"sender_user_id",
						"recipient_user_id",
						"sender_user_id",
						"recipient_user_id");
		List<String> argList = new ArrayList<String>();
		argList.add(String.valueOf(senderId));
		argList.add(String.valueOf(recipientId));
		argList.add(String.valueOf(recipientId));
		argList.add(String.valueOf(senderId));

		// A firstMessageId of 0 or below starts from the newest message; a limit of 0 or below
		// returns the whole conversation.
		if (firstMessageId > 0) {
			subSql += String.format(" AND %s < ?", "id");
			argList.add(String.valueOf(firstMessageId));
		}

		subSql += String.format(" ORDER BY %s DESC",
				"id");

		// The limit is written into the SQL text, so the bound args stay the four ids plus the
		// optional firstMessageId.
		if (limit > 0)
			subSql += String.format(" LIMIT %s", limit);

		String sql = String.format("SELECT * FROM (%s) AS a ORDER BY %s ASC",
				subSql, "id");

		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql,
				argList.toArray(new String[argList.size()]));
		
		cursor.moveToFirst();
		
		List<ChatMessage> messages = new ArrayList<ChatMessage>();
		while (!cursor.isAfterLast()) {
			ChatMessage message = parseChatMessageFromCursor(cursor);
			messages.add(message);
			cursor.moveToNext();
		}

		cursor.close();
		closeDatabase();

		return messages;
	}

	/**
	 * True when any message of the pair, in either direction, has an id below firstMessageId,
	 * which tells a caller whether an older page exists for getChatMessages.
	 */
	public synchronized boolean hasMoreChatMessage(int senderId,
			int recipientId, int firstMessageId) {
		String COL_COUNT = "count";
		String sql = String
				.format("SELECT COUNT(%s) AS %s FROM %s "
						+ "WHERE ((%s = ? AND %s = ?) OR (%s = ? AND %s = ?)) "
						+ "AND %s < ?", 
						"id", COL_COUNT,
						"chat_message", 
						"sender_user_id",
						"recipient_user_id",
						"sender_user_id",
						"recipient_user_id",
						"id");
		List<String> argList = new ArrayList<String>();
		argList.add(String.valueOf(senderId));
		argList.add(String.valueOf(recipientId));
		argList.add(String.valueOf(recipientId));
		argList.add(String.valueOf(senderId));
		argList.add(String.valueOf(firstMessageId));

		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql,
				argList.toArray(new String[argList.size()]));
		boolean hasMore = false;
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			int count = getIntFromColumn(cursor, COL_COUNT);
			if (count > 0) {
				hasMore = true;
				break;
			} else {
				hasMore = false;
			}
		}
		cursor.close();
		closeDatabase();
		return hasMore;
	}

	/**
	 * Counts unread messages addressed to userId whose sender is a non-blacklisted friend;
	 * messages from senders missing from user_friend are not counted. The user id is written into
	 * the SQL with %d rather than bound.
	 */
	public synchronized int getUnreadMessageCount(int userId) {
		String COL_COUNT = "count";
		String sql = String.format("SELECT COUNT(a.%s) AS %s FROM %s AS a, %s AS b " +
				"WHERE a.%s = b.%s AND a.%s = %d AND a.%s = 0 AND b.%s = 0",
				"id", COL_COUNT,
				"chat_message",
				
				"user_friend",
				"sender_user_id", "friend_id",
				"recipient_user_id", userId,
				"read",
				"black_list");
		
		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, null);
		int count = 0;
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			count = this.getIntFromColumn(cursor, COL_COUNT);
			break;
		}
		cursor.close();
		closeDatabase();

		return count;
	}

	/**
	 * Marks read every unread message from senderId, whoever the recipient; ?3 limits the update
	 * to rows whose read is still 0.
	 */
	public synchronized void updateChatMessageRead(int senderId) {
		String sql = String.format("UPDATE %s SET %s = ?1 WHERE %s = ?2 AND %s = ?3", 
				"chat_message",
				"read",
				"sender_user_id",
				"read");
		
		openDatabase();
		SQLiteStatement statement = mDatabase.compileStatement(sql);
		statement.bindLong(1, 1);
		statement.bindLong(2, senderId);
		statement.bindLong(3, 0);
		statement.execute();
		statement.close();
		closeDatabase();

	}

	/**
	 * UNION merges the qb_chat_id values of friends and chat room members and drops duplicates
	 * across both tables.
	 */
	public synchronized List<Integer> getAllRelatedQuickbloxUserIds() {
		List<Integer> qbIds = new ArrayList<Integer>();
		
		String sql = String
				.format("SELECT DISTINCT(%s) as %s FROM %s UNION SELECT DISTINCT(%s) as %s FROM %s", 
						"qb_chat_id", "qb_chat_id",
						"user_friend",
						"qb_chat_id", "qb_chat_id",
						"user_chatroom_member");
		
		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, null);
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			Integer qbChatId = this.getIntFromColumn(cursor, "qb_chat_id");
			qbIds.add(qbChatId);
		}
		cursor.close();
		closeDatabase();
		
		return qbIds;
	}
	
	/**
	 * One cell per non-blacklisted friend of userId with the last message between them from
	 * chat_last_message_view; the join matches view rows where the friend is either party and the
	 * user is either party, and GROUP BY user and friend keeps one row per friend.
	 */
	public synchronized List<ChatCellData> getFriendChatCellData(int userId) {
		// Friends with no messages still appear with NULL message columns; SQLite sorts NULL
		// lowest, so in this DESC order they come after friends with messages.
		String sql = String
				.format("SELECT a.*, b.%s, b.%s, b.%s, b.%s, b.%s FROM %s AS a " +
						"LEFT JOIN %s AS b ON ((a.%s = b.%s OR a.%s = b.%s) AND (b.%s = ? OR b.%s = ?)) " +
						"WHERE a.%s = ? AND a.%s = 0 " +
						"GROUP BY a.%s, a.%s " +
						"ORDER BY b.%s DESC",
						"msg_type",
						"send_type",
						"sending_time",
						"text",
						"read",
						"user_friend",
						"chat_last_message_view",
						"friend_id", "sender_user_id",
						"friend_id", "recipient_user_id",
						"sender_user_id", "recipient_user_id",
						"user_id",
						"black_list",
						"user_id", "friend_id",
						"sending_time");

		// Three copies of the user id: two for the either-party test in the join condition, then
		// one for a.user_id in WHERE.
		List<String> argList = new ArrayList<String>();
		argList.add(String.valueOf(userId));
		argList.add(String.valueOf(userId));
		argList.add(String.valueOf(userId));
		
		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, argList.toArray(new String[argList.size()]));
		cursor.moveToFirst();
		
		List<ChatCellData> cellDatas = new ArrayList<ChatCellData>();
		while (!cursor.isAfterLast()) {
			ChatCellData cellData = new ChatCellData();
			
			UserFriend friend = parseUserFriendFromCursor(cursor);
			cellData.setChatTarget(friend);
			
			cellData.setMsgType(this.getIntFromColumn(cursor, "msg_type"));
			cellData.setMsgSendType(this.getIntFromColumn(cursor, "send_type"));
			cellData.setSendingTime(this.getStringFromColumn(cursor, "sending_time"));
			cellData.setMsgText(this.getStringFromColumn(cursor, "text"));
			cellData.setRead(this.getIntFromColumn(cursor, "read"));
			
			cellDatas.add(cellData);
			
			cursor.moveToNext();
		}

		cursor.close();
		closeDatabase();

		return cellDatas;
	}
	
	/**
	 * One cell per chat room the user has joined (member status STATUS_JOINED), with the room's
	 * last message joined from group_chat_last_message_view; rooms without messages still appear
	 * with NULL message columns and sort after the rest.
	 */
	public synchronized List<ChatCellData> getGroupChatCellData(int userId) {
		String subSql = String.format("SELECT %s FROM %s " + 
				"WHERE %s = ? AND %s = ?", 
				"room_id",
				"user_chatroom_member",
				"user_id",
				"status");
		
		// The subquery is spliced into the IN clause, so its two markers are the only ones in the
		// final SQL and these two args fill them.
		List<String> argList = new ArrayList<String>();
		argList.add(String.valueOf(userId));
		argList.add(String.valueOf(UserChatroomMember.STATUS_JOINED));
		
		String sql = String.format("SELECT a.*, b.%s, b.%s, b.%s, b.%s, b.%s FROM %s AS a " + 
				"LEFT JOIN %s AS b ON a.%s = b.%s " + 
				"WHERE a.%s IN (%s) " + 
				"ORDER BY b.%s DESC", 
				"msg_type",
				"send_type",
				"sending_time",
				"text",
				"read",
				"user_chatroom",
				"group_chat_last_message_view",
				"id", "room_id",
				"id", subSql,
				"sending_time");

		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, argList.toArray(new String[argList.size()]));
		cursor.moveToFirst();
		
		List<ChatCellData> cellDatas = new ArrayList<ChatCellData>();
		while (!cursor.isAfterLast()) {
			ChatCellData cellData = new ChatCellData();
			
			UserChatroom chatroom = parseUserChatroomFromCursor(cursor); 
			cellData.setChatTarget(chatroom);
			
			cellData.setMsgType(this.getIntFromColumn(cursor, "msg_type"));
			cellData.setMsgSendType(this.getIntFromColumn(cursor, "send_type"));
			cellData.setSendingTime(this.getStringFromColumn(cursor, "sending_time"));
			cellData.setMsgText(this.getStringFromColumn(cursor, "text"));
			cellData.setRead(this.getIntFromColumn(cursor, "read"));
			
			cellDatas.add(cellData);
			
			cursor.moveToNext();
		}

		cursor.close();
		closeDatabase();

		return cellDatas;
	}
	
	/**
	 * Deletes all direct messages, then removes the table's row from sqlite_sequence, which resets
	 * its AUTOINCREMENT counter if it has one, so new local inserts number from 1 again.
	 */
	public synchronized void clearAllChatHistories()
	{
		openDatabase();
		String sql = String.format("DELETE FROM %s", "chat_message");
		mDatabase.execSQL(sql);
		sql = String.format("DELETE FROM sqlite_sequence WHERE name = '%s'", "chat_message");
		mDatabase.execSQL(sql);
		closeDatabase();
	}
	
	/**
	 * Reads the chat_message columns by name for getChatMessages.
	 */
	private ChatMessage parseChatMessageFromCursor(Cursor cursor) {
		ChatMessage message = new ChatMessage();
		message.setMessageId(getIntFromColumn(cursor, "id"));
		message.setType(getIntFromColumn(cursor, "msg_type"));
		message.setSendType(getIntFromColumn(cursor, "send_type"));
		message.setSenderUserId(getIntFromColumn(cursor, "sender_user_id"));
		message.setSenderString(getStringFromColumn(cursor, "sender"));
		message.setRecipientUserId(getIntFromColumn(cursor, "recipient_user_id"));
		message.setSendingTime(getStringFromColumn(cursor, "sending_time"));
		message.setText(getStringFromColumn(cursor, "text"));
		message.setFileId(getIntFromColumn(cursor, "file_id"));
		message.setFileName(getStringFromColumn(cursor, "file_name"));
		message.setFileDimension(getStringFromColumn(cursor, "file_dimension"));
		message.setSent(getIntFromColumn(cursor, "sent"));
		message.setRead(getIntFromColumn(cursor, "read"));
		return message;
	}
	
	/**************************** Group Messages **************************/

	public synchronized void updateGroupChatMessages(List<GroupChatMessage> messages) {
		// Stores group messages with their given ids using plain ? markers numbered left to right;
		// only SQLException is caught.
		if (messages != null) {
			String sql = String.format(
					"INSERT OR REPLACE INTO %s (%s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s) " +
							"VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", 
					"group_chat_message",
					"id",
					"msg_type",
					"send_type",
					"sender_user_id",
					"sender",
					"room_id",
					"sending_time",
					"text",
					"file_id",
					"file_name",
					"file_dimension",
					"sent",
					"read"
					);
			
			openDatabase();
			mDatabase.beginTransaction();
			try {
				SQLiteStatement statement = mDatabase.compileStatement(sql);
				for (GroupChatMessage message : messages) {
					statement.bindLong(1, message.getMessageId());
					statement.bindLong(2, message.getType());
					statement.bindLong(3, message.getSendType());
					statement.bindLong(4, message.getSenderUserId());
					statement.bindString(5, message.getSenderString());
					statement.bindLong(6, message.getRoomId());
					statement.bindString(7, message.getSendingTime());
					statement.bindString(8, message.getText());
					statement.bindLong(9, message.getFileId());
					statement.bindString(10, message.getFileName());
					statement.bindString(11, message.getFileDimensionStringValue());
					statement.bindLong(12, message.isSentIntValue());
					statement.bindLong(13, message.isReadIntValue());
					statement.execute();
				}
				mDatabase.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				mDatabase.endTransaction();
				closeDatabase();
			}
		}
	}
	
	/**
	 * Leaves id out so SQLite assigns one, returned cast to int; unlike insertChatMessage there is
	 * no null guard, so message must not be null.
	 */
	public synchronized int insertGroupChatMessage(GroupChatMessage message) {
		String sql = String.format("INSERT INTO %s (%s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s) " +
				"VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12)",
				"group_chat_message",
				"msg_type",
				"send_type",
				"sender_user_id",
				"sender",
				"room_id",
				"sending_time",
				"text",
				"file_id",
				"file_name",
				"file_dimension",
				"sent",
				"read"
				);
		
		openDatabase();
		SQLiteStatement statement = mDatabase.compileStatement(sql);
		statement.bindLong(1, message.getType());
		statement.bindLong(2, message.getSendType());
		statement.bindLong(3, message.getSenderUserId());
		statement.bindString(4, message.getSenderString());
		statement.bindLong(5, message.getRoomId());
		statement.bindString(6, message.getSendingTime());
		statement.bindString(7, message.getText());
		statement.bindLong(8, message.getFileId());
		statement.bindString(9, message.getFileName());
		statement.bindString(10, message.getFileDimensionStringValue());
		statement.bindLong(11, message.isSentIntValue());
		statement.bindLong(12, message.isReadIntValue());
		
		int insertId = (int) statement.executeInsert();
		if (insertId == 0) {
			Log.e(DEBUG_TAG, "### insertChatMessage insertId = 0");
		}
		statement.close();
		closeDatabase();

		return insertId;
	}
	
	/**
	 * Counts all messages stored for the room, as one aggregate row read in the first loop pass.
	 */
	public synchronized int getGroupChatMessageCount(int userId, int chatroomId) {
		String sql = String.format(
				"SELECT COUNT(*) AS count FROM %s WHERE %s = ?", 
				"group_chat_message", 
				"room_id");
		
		List<String> argList = new ArrayList<String>();
		argList.add(String.valueOf(chatroomId));

		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql,
				argList.toArray(new String[argList.size()]));
		int count = 0;
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			count = getIntFromColumn(cursor, "count");
			break;
		}
		cursor.close();
		closeDatabase();

		return count;
	}
	
	/**
	 * Same paging as getChatMessages for one room: the newest limit messages below firstMessageId,
	 * returned in ascending id order; here the limit is bound as the last argument.
	 */
	public synchronized List<GroupChatMessage> getGroupChatMessagesByRoomId(int roomId,
			int firstMessageId, int limit) {
		
		String subSql = String.format(
				"SELECT * FROM %s WHERE %s = ?", 
				"group_chat_message", 
				"room_id");
		List<String> argList = new ArrayList<String>();
		argList.add(String.valueOf(roomId));

		if (firstMessageId > 0) {
			subSql += String.format(" AND %s < ?", "id");
			argList.add(String.valueOf(firstMessageId));
		}

		subSql += String.format(" ORDER BY %s DESC",
				"id");

		if (limit > 0) {
			subSql += String.format(" LIMIT ?");
			argList.add(String.valueOf(limit));
		}

		String sql = String.format("SELECT * FROM (%s) AS a ORDER BY %s ASC",
				subSql, "id");
		Log.d(DEBUG_TAG, "getGroupChatMessagesByRoomId: " + sql);

		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql,
				argList.toArray(new String[argList.size()]));
		List<GroupChatMessage> messages = new ArrayList<GroupChatMessage>();
		
		for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
		{
			GroupChatMessage message = parseGroupChatMessageFromCursor(cursor);
			messages.add(message);
		}
		
		cursor.close();
		closeDatabase();

		return messages;
	}
	
	/**
	 * True when the room has any message with an id below firstMessageId.
	 */
	public synchronized boolean hasMoreGroupChatMessageByRoomId(
			int roomId, int firstMessageId) {
		String COL_COUNT = "count";
		String sql = String.format(
				"SELECT COUNT(%s) AS %s FROM %s "
						+ "WHERE %s = ? AND %s < ?", 
				"id", 
				COL_COUNT,
				"group_chat_message", 
				"room_id",
				"id");
		String[] args = new String[] { 
				String.valueOf(roomId),
				String.valueOf(firstMessageId) };

		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, args);
		boolean hasMore = false;
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			int count = getIntFromColumn(cursor, COL_COUNT);
			if (count > 0) {
				hasMore = true;
				break;
			} else {
				hasMore = false;
			}
		}
		cursor.close();
		closeDatabase();
		return hasMore;

	}
	
	/**
	 * Counts unread messages in every room the user has joined, leaving out the user's own
	 * messages; the subquery's markers come first in the final SQL text, so its two args are added
	 * before the user id for the sender_user_id <> ? test.
	 */
	public synchronized int getUnreadGroupMessageCountByUserId(int userId) {
		String subQuery = String.format(
				"SELECT %s FROM %s WHERE %s = ? AND %s = ?",
				"room_id",
				"user_chatroom_member",
				"user_id",
				"status");
		
		List<String> argList = new ArrayList<String>();
		argList.add(String.valueOf(userId));
		argList.add(String.valueOf(UserChatroomMember.STATUS_JOINED));
		
		String KEY_COUNT = "count";
		String sql = String.format("SELECT COUNT(%s) AS %s FROM %s "
				+ "WHERE %s IN (%s) "
				+ "AND %s = 0 "
				+ "AND %s <> ?",
				"id", KEY_COUNT,
				"group_chat_message",
				"room_id", subQuery,
				"read",
				"sender_user_id"
				);
		
		argList.add(String.valueOf(userId));
		
		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, argList.toArray(new String[argList.size()]));
		int count = 0;
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			count = this.getIntFromColumn(cursor, KEY_COUNT);
			break;
		}
		cursor.close();
		closeDatabase();

		return count;
	}
	
	/**
	 * Marks read every unread message in the room; ?3 limits the update to rows whose read is
	 * still 0.
	 */
	public synchronized void updateGroupChatMessageReadForRoomId(int roomId) {
		String sql = String.format("UPDATE %s SET %s = ?1 WHERE %s = ?2 AND %s = ?3",
				"group_chat_message",
				"read",
				"room_id",
				"read");
		openDatabase();
		SQLiteStatement statement = mDatabase.compileStatement(sql);
		statement.bindLong(1, 1);
		statement.bindLong(2, roomId);
		statement.bindLong(3, 0);
		statement.execute();
		statement.close();
		closeDatabase();
	}
	
	/**
	 * Same clearing as clearAllChatHistories for group messages, including the sqlite_sequence
	 * reset.
	 */
	public synchronized void clearAllGroupChatHistories()
	{
		openDatabase();
		String sql = String.format("DELETE FROM %s", "group_chat_message");
		mDatabase.execSQL(sql);
		sql = String.format("DELETE FROM sqlite_sequence WHERE name = '%s'", "group_chat_message");
		mDatabase.execSQL(sql);
		closeDatabase();
	}
	
	/**
	 * Reads the group_chat_message columns by name for getGroupChatMessagesByRoomId.
	 */
	private GroupChatMessage parseGroupChatMessageFromCursor(Cursor cursor) {
		GroupChatMessage message = new GroupChatMessage();
		message.setMessageId(getIntFromColumn(cursor, "id"));
		message.setType(getIntFromColumn(cursor, "msg_type"));
		message.setSendType(getIntFromColumn(cursor, "send_type"));
		message.setSenderUserId(getIntFromColumn(cursor, "sender_user_id"));
		message.setSenderString(getStringFromColumn(cursor, "sender"));
		message.setRoomId(getIntFromColumn(cursor, "room_id"));
		message.setSendingTime(getStringFromColumn(cursor, "sending_time"));
		message.setText(getStringFromColumn(cursor, "text"));
		message.setFileId(getIntFromColumn(cursor, "file_id"));
		message.setFileName(getStringFromColumn(cursor, "file_name"));
		message.setFileDimension(getStringFromColumn(cursor, "file_dimension"));
		message.setSent(getIntFromColumn(cursor, "sent"));
		message.setRead(getIntFromColumn(cursor, "read"));
		return message;
	}
	
	/**************************** UserChatroom Table ***********************************/

	public synchronized void updateUserChatroom(UserChatroom userChatroom) {
		// Wraps one room in a list and delegates to the batch method; a null argument does
		// nothing.
		if(userChatroom != null)
		{
			List<UserChatroom> userChatrooms = new ArrayList<UserChatroom>();
			userChatrooms.add(userChatroom);
			updateUserChatrooms(userChatrooms);
		}
	}

	/**
	 * Batched INSERT OR REPLACE of chat rooms; the statement is compiled after the transaction
	 * begins and before the try, and only SQLException is caught inside it.
	 */
	public synchronized void updateUserChatrooms(List<UserChatroom> newUserChatrooms) {
		if(newUserChatrooms != null)
		{
			openDatabase();
			mDatabase.beginTransaction();
			String sql = String.format("INSERT OR REPLACE INTO %s (%s, %s, %s, %s, %s, %s, %s, %s, %s) " +
							"VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9)", 
					"user_chatroom",
					"creation_time",
					"update_time",
					"id",
					"dialog_id",
					"room_jid",
					"name",
					"photo",
					"creator_id",
					"active");
			
			SQLiteStatement statement = mDatabase.compileStatement(sql);
			
			try {
				for (UserChatroom room : newUserChatrooms) {
					statement.bindString(1, room.getCreationTime());
					statement.bindString(2, room.getUpdateTime());
					statement.bindLong(3, room.getRoomId());
					statement.bindString(4, room.getDialogId());
					statement.bindString(5, room.getRoomJid());
					statement.bindString(6, room.getName());
					statement.bindString(7, room.getPhoto());
					statement.bindLong(8, room.getCreatorId());
					statement.bindLong(9, room.isActiveIntValue());
					statement.execute();
				}
				mDatabase.setTransactionSuccessful();
			} catch (SQLException ex) {
				ex.printStackTrace();
			} finally {
				mDatabase.endTransaction();
				closeDatabase();
			}
		}
	}

	/**
	 * The while loop with a break reads at most the first row; null when no room has that id.
	 */
	public synchronized UserChatroom getUserChatroomById(int roomId) {
		String sql = String.format(
				"SELECT * FROM %s WHERE %s = ?", 
				"user_chatroom", 
				"id");
		
		String[] args = new String[] { String.valueOf(roomId) };
		
		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, args);
		
		cursor.moveToFirst();
		
		UserChatroom room = null;
		while (!cursor.isAfterLast()) {
			room = parseUserChatroomFromCursor(cursor);
			break;
		}
		cursor.close();
		closeDatabase();
		return room;
	}
	
	/**
	 * Reads the user_chatroom columns by name; getGroupChatCellData also uses it on a.* rows
	 * joined with message columns.
	 */
	private UserChatroom parseUserChatroomFromCursor(Cursor cursor)
	{
		UserChatroom chatroom = new UserChatroom();
		chatroom.setCreationTime(getStringFromColumn(cursor, "creation_time"));
		chatroom.setUpdateTime(getStringFromColumn(cursor, "update_time"));
		chatroom.setRoomId(getIntFromColumn(cursor, "id"));
		chatroom.setDialogId(getStringFromColumn(cursor, "dialog_id"));
		chatroom.setRoomJid(getStringFromColumn(cursor, "room_jid"));
		chatroom.setName(getStringFromColumn(cursor, "name"));
		chatroom.setPhoto(getStringFromColumn(cursor, "photo"));
		chatroom.setCreatorId(getIntFromColumn(cursor, "creator_id"));
		chatroom.setActive(getIntFromColumn(cursor, "active"));
		return chatroom;
	}
	
	
	/**************************** UserChatroomMember Table *********************************/
	public synchronized void updateUserChatroomMembers(List<UserChatroomMember> chatroomMembers) {
		// Batched INSERT OR REPLACE of room members, including their status, which
		// getGroupChatCellData and getUnreadGroupMessageCountByUserId test against STATUS_JOINED.
		if(chatroomMembers != null)
		{
			String sql = String.format("INSERT OR REPLACE INTO %s (%s, %s, %s, %s, %s, %s, %s, %s, %s) " +
					"VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9)", 
					"user_chatroom_member",
					"creation_time",
					"update_time",
					"id",
					"room_id",
					"user_id",
					"is_owner",
					"status",
					"qb_chat_id",
					"username");
			
			openDatabase();
			mDatabase.beginTransaction();
			SQLiteStatement statement = mDatabase.compileStatement(sql);
			try {
				for (UserChatroomMember member : chatroomMembers) {
					statement.bindString(1, member.getCreationTime());
					statement.bindString(2, member.getUpdateTime());
					statement.bindLong(3, member.getRecordId());
					statement.bindLong(4, member.getRoomId());
					statement.bindLong(5, member.getUserId());
					statement.bindLong(6, member.isOwnerIntValue());
					statement.bindLong(7, member.getStatus());
					statement.bindLong(8, member.getQbChatId());
					statement.bindString(9, member.getUsername());
					statement.execute();
				}
				mDatabase.setTransactionSuccessful();
			} catch (SQLException ex) {
				ex.printStackTrace();
			} finally {
				mDatabase.endTransaction();
				closeDatabase();
			}
		}
	}
	
	/**
	 * All members of the room whatever their status, ordered by username.
	 */
	public synchronized List<UserChatroomMember> getUserChatroomMembers(int roomId) {
		String sql = String.format("SELECT * FROM %s WHERE %s = ? " +
				"ORDER BY %s ASC", 
				"user_chatroom_member", 
				"room_id",
				"username");
		
		List<String> argList = new ArrayList<String>();
		argList.add(String.valueOf(roomId));
		
		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, argList.toArray(new String[argList.size()]));
		
		cursor.moveToFirst();
		
		List<UserChatroomMember> members = new ArrayList<UserChatroomMember>();
		while (!cursor.isAfterLast()) {
			UserChatroomMember member= parseUserChatroomMemberFromCursor(cursor);
			members.add(member);
			cursor.moveToNext();
		}
		cursor.close();
		closeDatabase();
		return members;
	}
	
	/**
	 * Reads the user_chatroom_member columns by name for getUserChatroomMembers.
	 */
	private UserChatroomMember parseUserChatroomMemberFromCursor(Cursor cursor)
	{
		UserChatroomMember member = new UserChatroomMember();
		member.setCreationTime(getStringFromColumn(cursor, "creation_time"));
		member.setUpdateTime(getStringFromColumn(cursor, "update_time"));
		member.setRecordId(getIntFromColumn(cursor, "id"));
		member.setRoomId(getIntFromColumn(cursor, "room_id"));
		member.setUserId(getIntFromColumn(cursor, "user_id"));
		member.setOwner(getIntFromColumn(cursor, "is_owner"));
		member.setStatus(getIntFromColumn(cursor, "status"));
		member.setQbChatId(getIntFromColumn(cursor, "qb_chat_id"));
		member.setUsername(getStringFromColumn(cursor, "username"));
		return member;
	}
	
	
	/************************** UserChatroomRequest Table ***************************************************/

	public synchronized void updateUserChatroomRequest(UserChatroomRequest request) {
		// Wraps one request in a list and delegates to the batch method; a null argument does
		// nothing.
		if (request != null) {
			List<UserChatroomRequest> requests = new ArrayList<UserChatroomRequest>();
			requests.add(request);
			updateUserChatroomRequests(requests);
		}
	}
	
	/**
	 * Same read-preserving COALESCE as updateUserFriendRequests: ?10 repeats the request id for
	 * the lookup and ?11 supplies the object's read flag only for requests not yet stored.
	 */
	public synchronized void updateUserChatroomRequests(List<UserChatroomRequest> requests) {
		if (requests != null) {
			
			String sql = String.format("INSERT OR REPLACE INTO %s (%s, %s, %s, %s, %s, %s, %s, %s, %s, %s) " +
					"VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, " +
					"COALESCE((SELECT %s FROM %s WHERE %s = ?10), ?11))", 
					"user_chatroom_request",
					"creation_time",
					"update_time",
					"id",
					"sender_id",
					"recipient_id",
					"opponent_name",
					"room_id",
					"room_name",
					"status",
					"read",
					"read",
					"user_chatroom_request",
					"id");
			
			openDatabase();
			mDatabase.beginTransaction();
			SQLiteStatement statement = mDatabase.compileStatement(sql);
			try {
				for(UserChatroomRequest request : requests)
				{
					statement.bindString(1, request.getCreationTime());
					statement.bindString(2, request.getUpdateTime());
					statement.bindLong(3, request.getRequestId());
					statement.bindLong(4, request.getSenderId());
					statement.bindLong(5, request.getRecipientId());
					statement.bindString(6, request.getOpponentName());
					statement.bindLong(7, request.getRoomId());
					statement.bindString(8, request.getRoomName());
					statement.bindLong(9, request.getStatus());
					statement.bindLong(10, request.getRequestId());
					statement.bindLong(11, request.isReadIntValue());
					statement.execute();
				}
				
				mDatabase.setTransactionSuccessful();
				Log.d(DEBUG_TAG, "updateUserChatroomRequests: " + requests.size());
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				mDatabase.endTransaction();
				closeDatabase();
			}
		}
	}
	
	/**
	 * Waiting chat room requests addressed to the user, highest id first.
	 */
	public synchronized List<UserChatroomRequest> getPendingChatroomRequestByUserId(int userId) {
		String sql = String.format(
				"SELECT * FROM %s WHERE %s = ? AND %s = ? ORDER BY %s DESC",
				"user_chatroom_request",
				"recipient_id",
				"status",
				"id");
		
		List<String> argList = new ArrayList<String>();
		argList.add(String.valueOf(userId));
		argList.add(String.valueOf(UserChatroomRequest.STATUS_WAITING));
		
		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, argList.toArray(new String[argList.size()]));
		
		List<UserChatroomRequest> requests = new  ArrayList<UserChatroomRequest>();
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			UserChatroomRequest request = parseUserChatroomRequestFromCursor(cursor);
			requests.add(request);
		}
		
		cursor.close();
		closeDatabase();
		return requests;
	}
	
	/**
	 * Same selection and paging rules as getHistoryFriendRequests, applied to chat room requests:
	 * sent by the user, or received and no longer waiting, never canceled, newest update first.
	 */
	public synchronized List<UserChatroomRequest> getChatroomRequestHistory(int userId, int firstRequestId,
			String firstRequestTime, int lastRequestId, String lastRequestTime, int limit) {
		String sql = String.format("SELECT * FROM %s WHERE ((%s = ?) OR " +
				"(%s = ? AND %s <> ?)) " +
				"AND %s NOT IN (?)", 
				"user_chatroom_request",
				"sender_id",
				"recipient_id",
				"status",
				"status");
		
		List<String> argList = new ArrayList<String>();
		argList.add(String.valueOf(userId));
		argList.add(String.valueOf(userId));
		argList.add(String.valueOf(UserChatroomRequest.STATUS_WAITING));
		argList.add(String.valueOf(UserChatroomRequest.STATUS_CANCELED));
		
		if(firstRequestId > 0 && !BZUtils.isNullOrEmptyString(firstRequestTime))
		{
			sql += String.format(
					" AND (%s >= ? AND %s <> ?)",
					"update_time",
					"id");
			argList.add(firstRequestTime);
			argList.add(String.valueOf(firstRequestId));
		}
		
		if(lastRequestId > 0 && !BZUtils.isNullOrEmptyString(lastRequestTime))
		{
			sql += String.format(
					" AND (%s <= ? AND %s <> ?)",
					"update_time",
					"id");
			argList.add(lastRequestTime);
			argList.add(String.valueOf(lastRequestId));
		}
		
		sql += String.format(" ORDER BY %s DESC", "update_time");
		if(limit > 0)
		{
			sql += String.format(" LIMIT ?");
			argList.add(String.valueOf(limit));
		}

		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, argList.toArray(new String[argList.size()]));
		
		List<UserChatroomRequest> requests = new  ArrayList<UserChatroomRequest>();
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			UserChatroomRequest request = parseUserChatroomRequestFromCursor(cursor);
			requests.add(request);
		}
		
		cursor.close();
		closeDatabase();
		return requests;
	}
	
	/**
	 * Marks every stored chat room request read, whatever its sender or recipient, and always
	 * returns true.
	 */
	public synchronized boolean setChatroomRequestsAllRead()
	{
		String sql = String.format(
				"UPDATE %s SET %s = ?1",
				"user_chatroom_request",
				"read");
		
		openDatabase();
		SQLiteStatement statement = mDatabase.compileStatement(sql);
		statement.bindLong(1, 1);
		statement.execute();
		statement.close();
		closeDatabase();
		return true;
	}
	
	/**
	 * No loop is needed: COUNT always returns exactly one row, so moveToFirst always lands on it;
	 * the alias written into the SQL matches KEY_COUNT.
	 */
	public synchronized int getUnreadChatroomRequestCount() {
		String KEY_COUNT = "count";
		String sql = String.format("SELECT COUNT(%s) AS count FROM %s WHERE %s = 0",
				"read",
				"user_chatroom_request",
				"read");
		
		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, null);
		
		cursor.moveToFirst();
		int count = this.getIntFromColumn(cursor, KEY_COUNT);
		
		cursor.close();
		closeDatabase();
		return count;
	}
	
	/**
	 * Reads the user_chatroom_request columns by name, including the read flag, for the pending
	 * and history queries.
	 */
	private UserChatroomRequest parseUserChatroomRequestFromCursor(Cursor cursor) {
		UserChatroomRequest request = new UserChatroomRequest();
		request.setCreationTime(getStringFromColumn(cursor, "creation_time"));
		request.setUpdateTime(getStringFromColumn(cursor, "update_time"));
		request.setRequestId(getIntFromColumn(cursor, "id"));
		request.setSenderId(getIntFromColumn(cursor, "sender_id"));
		request.setRecipientId(getIntFromColumn(cursor, "recipient_id"));
		request.setOpponentName(getStringFromColumn(cursor, "opponent_name"));
		request.setRoomId(getIntFromColumn(cursor, "room_id"));
		request.setRoomName(getStringFromColumn(cursor, "room_name"));
		request.setStatus(getIntFromColumn(cursor, "status"));
		request.setRead(getIntFromColumn(cursor, "read"));
		return request;
	}
	
	
	/**************************** Advertisement Table *****************************************/

	public synchronized void updateAdvertisements(List<Advertisement> advertisements) {
		// A null or empty list does nothing, so no empty transaction is opened; otherwise the
		// usual batched INSERT OR REPLACE with only SQLException caught.
		if (advertisements != null && !advertisements.isEmpty()) {
			openDatabase();
			mDatabase.beginTransaction();
			try {
				String sql = String
						.format("INSERT OR REPLACE INTO %s (%s, %s, %s, %s, %s, %s, %s, %s, %s, %s) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10)",
								"advertisement",
								"creation_time",
								"update_time",
								"id",
								"start_date",
								"end_date",
								"img",
								"type",
								"parameter",
								"display_sec",
								"active");
				SQLiteStatement statement = mDatabase.compileStatement(sql);
				for (Advertisement advertisement : advertisements) {
					statement.bindString(1, advertisement.getCreationTime());
					statement.bindString(2, advertisement.getUpdateTime());
					statement.bindLong(3, advertisement.getId());
					statement.bindString(4, advertisement.getStartDate());
					statement.bindString(5, advertisement.getEndDate());
					statement.bindString(6, advertisement.getImg());
					statement.bindLong(7, advertisement.getType());
					statement.bindString(8, advertisement.getParameter());
					// display_sec is bound as a double and read back with getDoubleFromColumn.
					statement.bindDouble(9, advertisement.getDisplaySec());
					statement.bindLong(10, advertisement.isActiveIntValue());
					statement.execute();
				}
				mDatabase.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				mDatabase.endTransaction();
				closeDatabase();
			}
		}
	}
	
	/**
	 * Active ads whose window contains the current device local time, both ends inclusive. The
	 * comparison is textual, so start_date and end_date must use the YYYY-MM-DD HH:MM:SS form
	 * DATETIME returns; an end_date holding only a date part sorts before every time on that same
	 * day.
	 */
	public synchronized List<Advertisement> getAllAvailableAdvertisement() {
		List<Advertisement> advertisements = new ArrayList<Advertisement>();
		String sql = String.format("SELECT * FROM %s WHERE DATETIME('now', 'localtime') >= %s " +
				"AND DATETIME('now', 'localtime') <= %s " +
				"AND %s = 1",
				"advertisement",
				"start_date",
				"end_date",
				"active");
		
		openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, null);
		cursor.moveToFirst();
		
		while (!cursor.isAfterLast()) {
			Advertisement advertisement = new Advertisement();
			
			advertisement.setCreationTime(getStringFromColumn(cursor, "creation_time"));
			advertisement.setUpdateTime(getStringFromColumn(cursor, "update_time"));
			advertisement.setId(getIntFromColumn(cursor, "id"));
			advertisement.setStartDate(getStringFromColumn(cursor, "start_date"));
			advertisement.setEndDate(getStringFromColumn(cursor, "end_date"));
			advertisement.setImg(getStringFromColumn(cursor, "img"));
			advertisement.setType(getIntFromColumn(cursor, "type"));
			advertisement.setParameter(getStringFromColumn(cursor, "parameter"));
			advertisement.setDisplaySec(getDoubleFromColumn(cursor, "display_sec"));
			advertisement.setActive(getIntFromColumn(cursor, "active"));
			
			advertisements.add(advertisement);
			
			cursor.moveToNext();
		}

		cursor.close();
		closeDatabase();

		return advertisements;
	}

	/**************************FacebookFeed***************************************************/
	
	public synchronized void updateFacebookFeeds(List<FacebookFeed> feess) {
	}

	public synchronized void updateFacebookFeedWithFeed(FacebookFeed feed) {
	}

	public synchronized List<FacebookFeed> getFacebookFeeds(String pageId, String since,
			String until, int limit) {
		return null;
	}

	/****************************************WeiboFeed***************************************/
	
	public synchronized void updateWeiboFeeds(List<WeiboFeed> feeds) {
	}

	public synchronized void updateWeiboFeedWithFeed(WeiboFeed feed) {
	}

	public synchronized List<WeiboFeed> getWeiboFeeds(String pageId, String since,
			String until, int limit) {
		return null;
	}
	
	/*********************** Common Methods *************************/
	private String getStringFromColumn(Cursor cursor, String columnName) {
		// Looks the column up by name on every call; the name must exist in the cursor, since
		// getColumnIndex gives -1 for a missing one.
		return cursor.getString(cursor.getColumnIndex(columnName));
	}

	/**
	 * Same lookup by name as getStringFromColumn, reading the value as an int.
	 */
	private int getIntFromColumn(Cursor cursor, String columnName) {
		return cursor.getInt(cursor.getColumnIndex(columnName));
	}
	
	/**
	 * Same lookup by name, reading the value as a double; callers narrow it to float where the
	 * model field is a float.
	 */
	private double getDoubleFromColumn(Cursor cursor, String columnName) {
		return cursor.getDouble(cursor.getColumnIndex(columnName));
	}
	
	/**
	 * Any non-zero integer counts as true, so a stored flag of 1 or any other non-zero value reads
	 * as set.
	 */
	private boolean getBooleanFromColumn(Cursor cursor, String columnName)
	{
		int columnValue = getIntFromColumn(cursor, columnName);
		return columnValue != 0;
	}
}
