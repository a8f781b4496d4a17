/*
 * Turns JSON response bodies from the app's server API into typed result objects, mostly as pairs
 * of static methods per call. Most String overloads log the raw body, convert it with
 * parseJSONString and hand the possibly null JSONObject to the matching JSONObject overload. Most
 * JSONObject overloads create their result, fill the shared error and awards fields through
 * parseCommonDataForApiResult, then read their own keys. Each array that is present becomes a list
 * built by passing its elements to a model constructor. The null-safe opt helpers let a missing
 * key or an unparseable body fall back to defaults instead of throwing, and several update parsers
 * keep a parse-error flag that withholds the time stamp and, in some of them, records a
 * COMMON_PARSE_ERROR.
 */
package com.talmedor.edutube.main;

import android.util.Log;

import com.talmedor.android.library.BZUtils;
import com.talmedor.edutube.advertisement.AdvertisementUpdateResult;
import com.talmedor.edutube.badge.Badge;
import com.talmedor.edutube.badge.BadgeProgress;
import com.talmedor.edutube.badge.BadgeUpdateResult;
import com.talmedor.edutube.badge.UserBadge;
import com.talmedor.edutube.category.CourseCategory;
import com.talmedor.edutube.celebrity.Celebrity;
import com.talmedor.edutube.celebrity.CelebritySequence;
import com.talmedor.edutube.celebrity.CelebrityUpdateResult;
import com.talmedor.edutube.chat.ChatSyncResult;
import com.talmedor.edutube.chat.UserChatroom;
import com.talmedor.edutube.chat.UserChatroomMember;
import com.talmedor.edutube.chat.UserChatroomRequest;
import com.talmedor.edutube.chat.UserChatroomUpdateResult;
import com.talmedor.edutube.lesson.Assignment;
import com.talmedor.edutube.lesson.AssignmentSubmission;
import com.talmedor.edutube.lesson.AssignmentSubmissionResult;
import com.talmedor.edutube.lesson.Course;
import com.talmedor.edutube.lesson.CourseSequence;
import com.talmedor.edutube.lesson.Lesson;
import com.talmedor.edutube.lesson.LessonProgress;
import com.talmedor.edutube.lesson.LessonProgressUpdateResult;
import com.talmedor.edutube.lesson.LessonPurchaseResult;
import com.talmedor.edutube.lesson.LessonQuestion;
import com.talmedor.edutube.lesson.LessonSequence;
import com.talmedor.edutube.lesson.LessonStudentResult;
import com.talmedor.edutube.lesson.LessonSuggestResult;
import com.talmedor.edutube.lesson.LessonTransaction;
import com.talmedor.edutube.lesson.LessonUpdateResult;
import com.talmedor.edutube.network.ApiError;
import com.talmedor.edutube.network.ApiResult;
import com.talmedor.edutube.network.CommonRequestResult;
import com.talmedor.edutube.notification.ChatroomRequestUpdateResult;
import com.talmedor.edutube.notification.FriendRequestUpdateResult;
import com.talmedor.edutube.shop.CoinProduct;
import com.talmedor.edutube.shop.CoinPurchaseResult;
import com.talmedor.edutube.shop.CoinTransaction;
import com.talmedor.edutube.shop.CoinTransactionRecordResult;
import com.talmedor.edutube.shop.IapTransaction;
import com.talmedor.edutube.shop.ShopProductUpdateResult;
import com.talmedor.edutube.shop.StickerProduct;
import com.talmedor.edutube.shop.StickerPurchaseResult;
import com.talmedor.edutube.shop.StickerTransaction;
import com.talmedor.edutube.user.User;
import com.talmedor.edutube.user.UserDetails;
import com.talmedor.edutube.user.UserFriend;
import com.talmedor.edutube.user.UserFriendRequest;
import com.talmedor.edutube.user.UserFriendRequestResult;
import com.talmedor.edutube.user.UserFriendSyncResult;
import com.talmedor.edutube.user.UserInfoResult;
import com.talmedor.edutube.user.UserLoginResult;
import com.talmedor.edutube.user.UserSyncResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static members and one constant, so calls share no mutable state and need no instance
 * or call order; being final, it cannot be subclassed.
 */
public final class JSONParser {

	/**
	 * Log tag for the raw-response debug lines that most String overloads write before parsing.
	 */
	private static final String DEBUG_TAG = "JSONParser";
	
	/**
	 * Returns null instead of throwing in two cases: the text is null or empty, or it is not a
	 * valid JSON object. A top-level JSON array also lands in the second case, since only
	 * JSONObject is tried. Callers pass the null result straight on, and the opt helpers then
	 * return their fallbacks, so a bad body still yields a result object with default fields.
	 */
	public static JSONObject parseJSONString(final String jsonStr) {
		JSONObject jsonObj = null;
		
		// Null or empty input short-circuits to a null result without attempting any parse.
		if (!BZUtils.isNullOrEmptyString(jsonStr)) {
			try {
				jsonObj = new JSONObject(jsonStr);
			} 
			catch (JSONException ex) {
				// The failure is only printed, and the method still returns null, so a caller
				// cannot tell malformed text from empty text by the return value.
				ex.printStackTrace();
			}
		}
		
		return jsonObj;
	}
	
	/**
	 * Accepts text that parses as either a JSON object or a JSON array. The object attempt runs
	 * first, and the array attempt is made only if it throws. Example: "[1,2]" fails as an object,
	 * succeeds as an array and returns true, while "abc" fails both and returns false. The parsed
	 * values are discarded; only the outcome matters.
	 */
	public static boolean isJSONValid(String testString) {
	    try {
	        new JSONObject(testString);
	    } 
	    catch (JSONException ex) {
	        // e.g. in case JSONArray is valid as well...
	        try {
	            new JSONArray(testString);
	        } 
	        catch (JSONException ex2) {
	            // Reached only when both the object parse and the array parse have failed.
	            return false;
	        }
	    }
	    return true;
	}
	
	/**
	 * Delegates with a null fallback, so a missing key or a null object yields null.
	 */
	public static String optString(JSONObject jsonObj, String name) {
		return optString(jsonObj, name, null);
	}
	
	/**
	 * The null check on jsonObj lets every parser run on the null that parseJSONString returns for
	 * bad input. With a non-null object, JSONObject.optString supplies the fallback when the key
	 * is absent.
	 */
	public static String optString(JSONObject jsonObj, String name,
		String fallback) {
		
		return jsonObj != null ? jsonObj.optString(name, fallback) : fallback;
	}
	
	/**
	 * Delegates with fallback 0. The int result is widened to double by this overload's return
	 * type, so a stored 5 comes back as 5.0.
	 */
	public static double optInt(JSONObject jsonObj, String name) {
		return optInt(jsonObj, name, 0);
	}
	
	/**
	 * A null object yields the fallback. Otherwise JSONObject.optInt returns the fallback for an
	 * absent or non-numeric value and coerces numbers, so a stored 3.9 reads as 3 and a numeric
	 * string "7" reads as 7.
	 */
	public static int optInt(JSONObject jsonObj, String name, int fallback) {
		return jsonObj != null ? jsonObj.optInt(name, fallback) : fallback;
	}
	
	/**
	 * Delegates with fallback 0L. The long result is widened to double by this overload's return
	 * type.
	 */
	public static double optLong(JSONObject jsonObj, String name) {
		return optLong(jsonObj, name, 0L);
	}
	
	/**
	 * Null-safe long read for values that may exceed the int range.
	 */
	public static long optLong(JSONObject jsonObj, String name, long fallback) {
		return jsonObj != null ? jsonObj.optLong(name, fallback) : fallback;
	}
	
	/**
	 * Delegates with fallback 0.0 for an absent key or a null object.
	 */
	public static double optDouble(JSONObject jsonObj, String name) {
		return optDouble(jsonObj, name, 0.0);
	}
	
	/**
	 * A null object yields the fallback; otherwise JSONObject.optDouble handles an absent or
	 * non-numeric value the same way.
	 */
	public static double optDouble(JSONObject jsonObj, String name,
		double fallback) {
		
		return jsonObj != null ? jsonObj.optDouble(name, fallback) : fallback;
	}
	
	/**
	 * Delegates with fallback false, so an absent flag reads as false.
	 */
	public static boolean optBoolean(JSONObject jsonObj, String name) {
		return optBoolean(jsonObj, name, false);
	}
	
	/**
	 * A null object yields the fallback. JSONObject.optBoolean also accepts the strings "true" and
	 * "false" in any case, so "TRUE" reads as true.
	 */
	public static boolean optBoolean(JSONObject jsonObj, String name,
		boolean fallback) {
		
		return jsonObj != null ? jsonObj.optBoolean(name, fallback) : fallback;
	}
	
	/**
	 * Returns null when the outer object is null, the key is absent, or the value is not an
	 * object. Callers hand the result straight to model constructors, so those constructors
	 * receive null in each of these cases.
	 */
	public static JSONObject optJSONObject(JSONObject jsonObj, String name) {
		return jsonObj == null ? null : jsonObj.optJSONObject(name);
	}
	
	/**
	 * Returns null for a null object, an absent key or a non-array value. The parsers treat null
	 * as "not sent" and leave the matching list unset rather than setting an empty one.
	 */
	public static JSONArray optJSONArray(JSONObject jsonObj, String name) {
		return jsonObj == null ? null : jsonObj.optJSONArray(name);
	}
		
	/**
	 * Fills the two fields every API result shares, and the parsers call it before setting
	 * anything of their own. It always calls setError, passing null when there is no "error"
	 * object, so a COMMON_PARSE_ERROR set afterwards replaces the server's error. Awards are set
	 * only when an "awards" array is present.
	 */
	public static void parseCommonDataForApiResult(
		JSONObject jsonObj, ApiResult apiResult) {
		
		JSONObject errObj = optJSONObject(jsonObj, "error");
		ApiError apiError = JSONParser.parseApiError(errObj);
		// Runs even when errObj is null, so the result's error is explicitly set to null when the
		// body carries no error object.
		apiResult.setError(apiError);

		JSONArray awardsArray = JSONParser.optJSONArray(jsonObj, "awards");
		// When "awards" is absent, setAwards is never called and the result keeps whatever awards
		// value it started with.
		if (awardsArray != null) {
			List<UserBadge> awards = new ArrayList<UserBadge>();

			for (int i = 0; i < awardsArray.length(); i++) {
				try {
					// getJSONObject throws JSONException when the element is not an object, for
					// example a number, a string or a JSON null.
					JSONObject awardObj = awardsArray.getJSONObject(i);
					UserBadge award = new UserBadge(awardObj);
					awards.add(award);
				} 
				catch (JSONException ex) {
					ex.printStackTrace();
					// Stops at the first bad entry. With [a, 7, b], only a is kept, b is never
					// read, and no error is recorded for the skipped entries.
					break;
				}
			}

			// Called even after a break or for an empty array, so an empty list means the key was
			// present but yielded nothing usable.
			apiResult.setAwards(awards);
		}
	}
	
	/**
	 * Builds an ApiError only when an error object exists, so a null return means the body
	 * reported no error. The code defaults to 0 and the message to null when their keys are
	 * missing. Example: {"code":401} gives code 401 and a null message.
	 */
	public static ApiError parseApiError(JSONObject errObj) {
		ApiError apiError = null;

		if (errObj != null) {
			apiError = new ApiError();
			int code = JSONParser.optInt(errObj, "code", 0);
			apiError.setCode(code);

			String message = JSONParser.optString(errObj, "message");
			apiError.setMessage(message);
		}

		return apiError;
	}
	// Initiation
    public static AppUpdateResult parseAppUpdateResult(String jsonStr) {
		
		// Logs the whole raw body at debug level before parsing, including when it is null or
		// malformed.
		Log.d(DEBUG_TAG, "parseAppUpdateResult: " + jsonStr);
		
		// A null or malformed body becomes null here and is still passed on, so the caller gets a
		// result object with default fields rather than null.
		JSONObject jsonObj = parseJSONString(jsonStr);
		return parseAppUpdateResult(jsonObj);
	}
	
	/**
	 * Reads the "preferences" and "files" arrays into AppPreference and AppFile lists, plus the
	 * "time_stamp" string. A bad element stops only the loop of the array that holds it, and the
	 * other array is still read. At the end, one shared flag decides between recording a
	 * COMMON_PARSE_ERROR and recording the time stamp.
	 */
	public static AppUpdateResult parseAppUpdateResult(JSONObject jsonObj) {
		
		AppUpdateResult appUpdateResult = new AppUpdateResult();
		
		parseCommonDataForApiResult(jsonObj, appUpdateResult);
		
		// Shared by both loops, so a failure in preferences marks the whole result as failed even
		// when files parses fully.
		boolean error = false;
		
		/*
		 * parse the preferences array
		 */
		
		JSONArray prefArray = JSONParser.optJSONArray(jsonObj, "preferences");
		// The list is built and set only when the key holds an array.
		if (prefArray != null) {
			List<AppPreference> preferences = new ArrayList<AppPreference>();
			
			for (int i = 0; i < prefArray.length(); i++) {
				try {
			    	JSONObject prefObj = prefArray.getJSONObject(i);
			    	AppPreference pref = new AppPreference(prefObj);
			    	preferences.add(pref);
			    } 
				catch (JSONException ex) {
			    	ex.printStackTrace();
			    	error = true;
			    	// Leaves the elements read before the bad one in the list. For example,
			    	// preferences [p0, "x", p2] yields [p0], and p2 is dropped.
			    	break;
			    }
			}
			
			// Set even after a break, so the partial list reaches the result alongside the error.
			appUpdateResult.setPreferences(preferences);
		}
		
		/*
		 * parse the files array
		 */
		
		JSONArray fileArray = JSONParser.optJSONArray(jsonObj, "files");
		if (fileArray != null) {
			List<AppFile> files = new ArrayList<AppFile>();
			
			for (int i = 0; i < fileArray.length(); i++) {
				try {
			    	JSONObject fileObj = fileArray.getJSONObject(i);
			    	AppFile file = new AppFile(fileObj);
			    	files.add(file);
			    } 
				catch (JSONException ex) {
			    	ex.printStackTrace();
			    	error = true;
			    	break;
			    }
			}
			
			// Set even after a break, so a partial files list reaches the result as well.
			appUpdateResult.setFiles(files);
		}
		
		// Replaces the error that parseCommonDataForApiResult set, so whenever a local element
		// fails, the result reports COMMON_PARSE_ERROR instead of the server's error or null.
		if (error) {
			ApiError apiError = new ApiError();
			apiError.setMessage("COMMON_PARSE_ERROR");
			appUpdateResult.setError(apiError);
		}
		else {
			// Read only when both arrays parsed completely, so a partial result never carries a
			// time stamp.
			String timeStamp = JSONParser.optString(jsonObj, "time_stamp");
			appUpdateResult.setTimeStamp(timeStamp);
		}
		
		return appUpdateResult;
	}

    // User
	public static UserSyncResult parseUserSyncResult(String jsonStr) {
		
		// Logs the raw body at debug level, then parses it the same way as the other String
		// overloads.
		Log.d(DEBUG_TAG, "parseUserSyncResult: " + jsonStr);
		
		JSONObject jsonObj = parseJSONString(jsonStr);
		return parseUserSyncResult(jsonObj);
	}
	
	/**
	 * Builds the user from the top-level object itself rather than from a nested key, then reads
	 * two profile flags, the nested "details" object and five arrays. Here a bad array element
	 * only withholds the time stamp; no COMMON_PARSE_ERROR is set, so the result keeps the
	 * server's error, or null.
	 */
	public static UserSyncResult parseUserSyncResult(JSONObject jsonObj) {
		
		UserSyncResult userSyncResult = new UserSyncResult();
		
		parseCommonDataForApiResult(jsonObj, userSyncResult);
		
		/*
		 * parse the user object
		 */
		
		User user = new User(jsonObj);
		// Stored before the details are attached, and the same User instance later receives them
		// through setDetails.
		userSyncResult.setUser(user);
		
		// Both flags default to false when their keys are absent or the body is null.
		boolean profileImgUpdated = optBoolean(jsonObj, "profile_img_updated");
		boolean profileCoverUpdated = optBoolean(jsonObj, "profile_cover_updated");
		
		userSyncResult.setProfileImageUpdated(profileImgUpdated);
		userSyncResult.setProfileCoverUpdated(profileCoverUpdated);
		
		JSONObject detailsObj = optJSONObject(jsonObj, "details");
		// Receives the nested object, which is null when "details" is absent or is not an object.
		UserDetails userDetails = new UserDetails(detailsObj);
		// Attached to the user rather than to the sync result, so the details travel with the User
		// instance.
		user.setDetails(userDetails);
		
		// Shared by all five array loops that follow; any one of them can set it.
		boolean error = false;
		
		/*
		 * parse the transactions array
		 */
		
		JSONArray transArray = optJSONArray(jsonObj, "lessons");
		// In this response the "lessons" key holds lesson transactions, each built as a
		// LessonTransaction.
		if (transArray != null) {
			List<LessonTransaction> transactions = new ArrayList<LessonTransaction>();
			
			for (int i = 0; i < transArray.length(); i++) {
				try {
			    	JSONObject transObj = transArray.getJSONObject(i);
			    	LessonTransaction trans = new LessonTransaction(transObj);
			    	transactions.add(trans);
			    } 
				catch (JSONException ex) {
			    	ex.printStackTrace();
			    	error = true;
			    	// Stops this array only. The progress, badge, submission and sticker arrays
			    	// are still read, but the flag now blocks the time stamp.
			    	break;
			    }
			}
			
			userSyncResult.setLessonTransactions(transactions);
		}
		
		/*
		 * parse the progresses array
		 */
		
		JSONArray progArray = optJSONArray(jsonObj, "progresses");
		// "progresses" entries become LessonProgress objects; a missing key leaves the progress
		// list unset.
		if (progArray != null) {
			List<LessonProgress> progresses = new ArrayList<LessonProgress>();
			
			for (int i = 0; i < progArray.length(); i++) {
				try {
			    	JSONObject progObj = progArray.getJSONObject(i);
			    	LessonProgress prog = new LessonProgress(progObj);
			    	progresses.add(prog);
			    } 
				catch (JSONException ex) {
			    	ex.printStackTrace();
			    	error = true;
			    	break;
			    }
			}
			
			userSyncResult.setProgresses(progresses);
		}
		
		/*
		 * parse the badges array
		 */
		
		JSONArray badgeArray = JSONParser.optJSONArray(jsonObj, "badges");
		// "badges" here are the user's earned badges, built as UserBadge, the same type used for
		// the shared awards list.
		if (badgeArray != null) {
			List<UserBadge> userBadges = new ArrayList<UserBadge>();
			
			for (int i = 0; i < badgeArray.length(); i++) {
				try {
			    	JSONObject userBadgeObj = badgeArray.getJSONObject(i);
			    	UserBadge userBadge = new UserBadge(userBadgeObj);
			    	userBadges.add(userBadge);
			    } 
				catch (JSONException ex) {
			    	ex.printStackTrace();
			    	error = true;
			    	break;
			    }
			}
			
			userSyncResult.setUserBadges(userBadges);
		}
		
		/*
		 * parse the submissions array
		 */
		
		JSONArray subArray = JSONParser.optJSONArray(jsonObj, "submissions");
		// "submissions" entries become AssignmentSubmission objects.
		if (subArray != null) {
			List<AssignmentSubmission> submissions = new ArrayList<AssignmentSubmission>();
			
			for (int i = 0; i < subArray.length(); i++) {
				try {
			    	JSONObject submissionObj = subArray.getJSONObject(i);
			    	AssignmentSubmission submission = new AssignmentSubmission(submissionObj);
			    	submissions.add(submission);
			    } 
				catch (JSONException ex) {
			    	ex.printStackTrace();
			    	error = true;
			    	break;
			    }
			}
			
			userSyncResult.setSubmissions(submissions);
		}
		
		/*
		 * parse the sticker array
		 */
		
		JSONArray stickerArray = JSONParser.optJSONArray(jsonObj, "stickers");
		// The "stickers" key holds sticker transactions rather than products.
		if (stickerArray != null) {
			List<StickerTransaction> stickerTransactions = new ArrayList<StickerTransaction>();
			
			for (int i = 0; i < stickerArray.length(); i++) {
				try {
			    	JSONObject stickerObj = stickerArray.getJSONObject(i);
			    	StickerTransaction stickerTransaction = new StickerTransaction(stickerObj);
			    	stickerTransactions.add(stickerTransaction);
			    } 
				catch (JSONException ex) {
			    	ex.printStackTrace();
			    	error = true;
			    	break;
			    }
			}
			
			userSyncResult.setStickers(stickerTransactions);
		}
		
		// If any of the five loops broke, the time stamp is skipped, but the result still holds
		// every list read up to the failure.
		if (!error) {
			String timeStamp = JSONParser.optString(jsonObj, "time_stamp");
			userSyncResult.setTimeStamp(timeStamp);
		}
		
		return userSyncResult;
	}
	
	public static UserLoginResult parseUserLoginResult(String jsonStr) {
		
		Log.d(DEBUG_TAG, "parseUserLoginResult: " + jsonStr);
		
		// A null or malformed body is passed on as null; the result's user is then built from
		// null.
		JSONObject jsonObj = parseJSONString(jsonStr);
		return parseUserLoginResult(jsonObj);
	}
	
	/**
	 * Builds the user from the top-level object, as parseUserSyncResult does, with no arrays or
	 * flags read.
	 */
	public static UserLoginResult parseUserLoginResult(JSONObject jsonObj) {
		
		UserLoginResult userLoginResult = new UserLoginResult();
		
		parseCommonDataForApiResult(jsonObj, userLoginResult);
		
		/*
		 * parse the user
		 */
		
		User user = new User(jsonObj);
		userLoginResult.setUser(user);
		
		return userLoginResult;
	}
	
	public static boolean parseUserLogoutResult(String jsonStr) {
		
		Log.d(DEBUG_TAG, "parseUserLogoutResult: " + jsonStr);
		
		JSONObject jsonObj = parseJSONString(jsonStr);
		return JSONParser.parseUserLogoutResult(jsonObj);
	}
	
	/**
	 * The logout result is only the "success" flag. It is false when the key is absent, when the
	 * body is unparseable, or when the object is null, and the error and awards fields are not
	 * read at all.
	 */
	public static boolean parseUserLogoutResult(JSONObject jsonObj) {
		return optBoolean(jsonObj, "success");
	}
	
	public static UserInfoResult parseUserInfoResult(String jsonStr) {
		
		Log.d(DEBUG_TAG, "parseUserInfoResult: " + jsonStr);
		
		JSONObject jsonObj = parseJSONString(jsonStr);
		return parseUserInfoResult(jsonObj);
	}
	
	/**
	 * Reads the top-level user, then the badge progress, celebrity and lesson arrays, and finally
	 * "friend_status". None of its loops keeps an error flag, so a bad element silently cuts that
	 * list short and the result carries no parse error.
	 */
	public static UserInfoResult parseUserInfoResult(
		JSONObject jsonObj) {
		
		UserInfoResult userInfoResult = new UserInfoResult();
		
		parseCommonDataForApiResult(jsonObj, userInfoResult);
		
		/*
		 * parse the user
		 */
		
		User user = new User(jsonObj);
		userInfoResult.setUser(user);
		
		/*
		 * parse badge progress
		 */
		
		JSONArray progressArray = JSONParser.optJSONArray(jsonObj, "badges");
		if (progressArray != null) {
			List<BadgeProgress> progresss = new ArrayList<BadgeProgress>();
			
			for (int i = 0; i < progressArray.length(); i++) {
				try {
					// Each badge entry carries both the badge fields and a sibling "progress"
					// count, so the same object feeds the Badge constructor and the progress read.
					JSONObject badgeObj = progressArray.getJSONObject(i);
					Badge badge = new Badge(badgeObj);
					
					BadgeProgress badgeProgress = new BadgeProgress();
					badgeProgress.setBadge(badge);
					
					// Read straight from badgeObj, which getJSONObject guarantees is non-null. An
					// absent or non-numeric progress reads as 0, so {"progress":"40"} gives 40 and
					// {} gives 0.
					int progress = badgeObj.optInt("progress");
					badgeProgress.setProgress(progress);
					
					progresss.add(badgeProgress);
				} 
				catch (JSONException ex) {
					ex.printStackTrace();
					break;
				}
			}
			// Logged after the loop whether it finished or broke early.
			Log.v(DEBUG_TAG,"fetching badge progress");
			// Set even after a break, so the list may hold fewer entries than the array.
			userInfoResult.setBadgeProgresses(progresss);
		}
		
		/*
		 * parse celebrities
		 */
		
		JSONArray celebArray = JSONParser.optJSONArray(jsonObj, "celebrities");
		if (celebArray != null) {
			List<Celebrity> celebs = new ArrayList<Celebrity>();
			
			for (int i = 0; i < celebArray.length(); i++) {
				try {
					JSONObject celebObj = celebArray.getJSONObject(i);
					Celebrity celeb = new Celebrity(celebObj);
					celebs.add(celeb);
				} 
				catch (JSONException ex) {
					ex.printStackTrace();
					break;
				}
			}
			
			// Set even when the loop stopped at a bad element, keeping the celebrities read before
			// it.
			userInfoResult.setCelebrities(celebs);
		}
		
		/*
		 * parse lessons
		 */
		
		JSONArray lessonArray = JSONParser.optJSONArray(jsonObj, "lessons");
		if (lessonArray != null) {
			List<Lesson> lessons = new ArrayList<Lesson>();
			
			for (int i = 0; i < lessonArray.length(); i++) {
				try {
					JSONObject lessonObj = lessonArray.getJSONObject(i);
					Lesson lesson = new Lesson(lessonObj);
					lessons.add(lesson);
				} 
				catch (JSONException ex) {
					ex.printStackTrace();
					break;
				}
			}
			
			// Lessons here are full Lesson objects, unlike the lesson transactions that
			// parseUserSyncResult reads from the same key.
			userInfoResult.setLessons(lessons);
		}
		
		/*
		 * parse friendship
		 */
		
		int friendRequestStatus = optInt(jsonObj, "friend_status", 0);

		// Defaults to 0 when "friend_status" is absent or the body is null; any other value is
		// stored as read.
		userInfoResult.setFriendRequestStatus(friendRequestStatus);
		
		return userInfoResult;
	}
	
	public static CommonRequestResult parseUserUploadCoverResult(String jsonStr) {
		
		Log.d(DEBUG_TAG, "parseUserUploadCoverResult: " + jsonStr);
		
		JSONObject jsonObj = parseJSONString(jsonStr);
		// Parses the body and delegates; the result is built even when the body is null.
		return parseUserUploadCoverResult(jsonObj);
	}
	
	/**
	 * Reads only the shared fields and the "success" flag, which is false when absent. The icon
	 * upload and details update parsers below follow exactly the same steps.
	 */
	public static CommonRequestResult parseUserUploadCoverResult(
		JSONObject jsonObj) {
		
		CommonRequestResult commonRequestResult = new CommonRequestResult();
		
		parseCommonDataForApiResult(jsonObj, commonRequestResult);
		
		boolean success = optBoolean(jsonObj, "success");
		commonRequestResult.setSuccess(success);
		
		return commonRequestResult;
	}
	
	public static CommonRequestResult parseUserUploadIconResult(String jsonStr) {
		
		Log.d(DEBUG_TAG, "parseUserUploadIconResult: " + jsonStr);
		
		JSONObject jsonObj = parseJSONString(jsonStr);
		return parseUserUploadIconResult(jsonObj);
	}
	
	/**
	 * Same steps as parseUserUploadCoverResult: common data plus "success", false when absent.
	 */
	public static CommonRequestResult parseUserUploadIconResult(
		JSONObject jsonObj) {
		
		CommonRequestResult commonRequestResult = new CommonRequestResult();
		
		parseCommonDataForApiResult(jsonObj, commonRequestResult);
		
		boolean success = optBoolean(jsonObj, "success");
		commonRequestResult.setSuccess(success);
		
		return commonRequestResult;
	}
	
	public static CommonRequestResult parseUserDetailsUpdateResult(String jsonStr) {
		
		Log.d(DEBUG_TAG, "parseUserDetailsUpdateResult: " + jsonStr);
		
		JSONObject jsonObj = parseJSONString(jsonStr);
		return parseUserDetailsUpdateResult(jsonObj);
	}
	
	/**
	 * Same steps as the upload parsers: common data plus "success", false when absent.
	 */
	public static CommonRequestResult parseUserDetailsUpdateResult(
		JSONObject jsonObj) {
		
		CommonRequestResult commonRequestResult = new CommonRequestResult();
		
		parseCommonDataForApiResult(jsonObj, commonRequestResult);
		
		boolean success = optBoolean(jsonObj, "success");
		commonRequestResult.setSuccess(success);
		
		return commonRequestResult;
	}
	
	public static UserFriendSyncResult parseUserFriendSyncResult(String jsonStr) {
		
		Log.d(DEBUG_TAG, "parseUserFriendSyncResult: " + jsonStr);
		
		JSONObject jsonObj = parseJSONString(jsonStr);
		return parseUserFriendSyncResult(jsonObj);
	}
	
	/**
	 * Reads the "friends" array into UserFriend objects. A bad element stops the loop and
	 * withholds the time stamp, but no COMMON_PARSE_ERROR is set.
	 */
	public static UserFriendSyncResult parseUserFriendSyncResult(
		JSONObject jsonObj) {
		
		UserFriendSyncResult userFriendSyncResult = new UserFriendSyncResult();
		
		parseCommonDataForApiResult(jsonObj, userFriendSyncResult);
		
		boolean error = false;
		
		/*
		 * parse the friends array
		 */
		
		JSONArray frArray = optJSONArray(jsonObj, "friends");
		if (frArray != null) {
			List<UserFriend> friends = new ArrayList<UserFriend>();
			
			for (int i = 0; i < frArray.length(); i++) {
				try {
			    	JSONObject frObj = frArray.getJSONObject(i);
			    	UserFriend friend = new UserFriend(frObj);
			    	friends.add(friend);
			    } 
				catch (JSONException ex) {
			    	ex.printStackTrace();
			    	error = true;
			    	break;
			    }
			}
			
			userFriendSyncResult.setFriends(friends);
		}
		
		// The time stamp is recorded only when the friends array, if present, parsed completely.
		if (!error) {
			String timeStamp = JSONParser.optString(jsonObj, "time_stamp");
			userFriendSyncResult.setTimeStamp(timeStamp);
		}
		
		return userFriendSyncResult;
	}
	
	public static UserFriendRequestResult parseUserFriendRequestResult(String jsonStr) {
		
		Log.d(DEBUG_TAG, "parseUserFriendRequestResult: " + jsonStr);
		
		JSONObject jsonObj = parseJSONString(jsonStr);
		return parseUserFriendRequestResult(jsonObj);
	}
	
	/**
	 * Reads two nested objects, "request" and "friend". Each constructor receives null when its
	 * key is absent, and no list or time stamp is involved.
	 */
	public static UserFriendRequestResult parseUserFriendRequestResult(
		JSONObject jsonObj) {
		
		UserFriendRequestResult userFriendRequestResult = new UserFriendRequestResult();
		
		parseCommonDataForApiResult(jsonObj, userFriendRequestResult);
		
		/*
		 * parse the request
		 */
		
		JSONObject requestJSONObject = optJSONObject(jsonObj, "request");
		// Built even when "request" is missing, from a null object.
		UserFriendRequest userFriendRequest = new UserFriendRequest(requestJSONObject);
		userFriendRequestResult.setRequest(userFriendRequest);
		
		/*
		 * parse the friend
		 */
		
		JSONObject friendJSONObject = optJSONObject(jsonObj, "friend");
		// Built even when "friend" is missing, from a null object.
		UserFriend userFriend = new UserFriend(friendJSONObject);
		userFriendRequestResult.setFriend(userFriend);
		
		return userFriendRequestResult;
	}

	// Notification
	public static ChatroomRequestUpdateResult parseChatroomRequestUpdateResult(String jsonStr) {
		
		Log.d(DEBUG_TAG, "parseChatroomRequestUpdateResult: " + jsonStr);
		
		JSONObject jsonObj = parseJSONString(jsonStr);
		return parseChatroomRequestUpdateResult(jsonObj);
	}
	
	/**
	 * Reads pending and historical chatroom requests into two separate lists, plus a "next" flag.
	 * Both loops stop at the first non-object element without recording an error, and there is no
	 * time stamp.
	 */
	public static ChatroomRequestUpdateResult parseChatroomRequestUpdateResult(
		JSONObject jsonObj) {
		
		ChatroomRequestUpdateResult resUpdateResult = 
				new ChatroomRequestUpdateResult();
		
		parseCommonDataForApiResult(jsonObj, resUpdateResult);
		
		/*
		 * parse the pending-requests array
		 */
		
		JSONArray pendingRequestArray = 
				optJSONArray(jsonObj, "pending_requests");
		if (pendingRequestArray != null) {
			List<UserChatroomRequest> pendingRequestList = 
					new ArrayList<UserChatroomRequest>();
			
			for (int i = 0; i < pendingRequestArray.length(); i++) {
				try {
					JSONObject pendingRequestObj = 
							pendingRequestArray.getJSONObject(i);
					UserChatroomRequest pendingRequest =
							new UserChatroomRequest(pendingRequestObj);
					pendingRequestList.add(pendingRequest);
				} 
				catch (JSONException ex) {
					ex.printStackTrace();
					// Keeps the pending requests read so far; the history array is still read
					// afterwards.
					break;
				}
			}
			
			resUpdateResult.setPendingRequests(pendingRequestList);
		}
		
		/*
		 * parse the request-histories array
		 */
		
		JSONArray requestHistoryArray = 
				optJSONArray(jsonObj, "request_histories");
		if (requestHistoryArray != null) {
			List<UserChatroomRequest> requestList = 
					new ArrayList<UserChatroomRequest>();
			
			for (int i = 0; i < requestHistoryArray.length(); i++) {
				try {
					JSONObject requestObj = 
							requestHistoryArray.getJSONObject(i);
					UserChatroomRequest userChatroomRequest = 
							new UserChatroomRequest(requestObj);
					requestList.add(userChatroomRequest);
				} 
				catch (JSONException ex) {
					ex.printStackTrace();
					break;
				}
			}
			
			// Set even after a break, so the history list may be shorter than the array.
			resUpdateResult.setHistoryRequests(requestList);
		}
		
		// Defaults to false when "next" is absent or the body is null.
		boolean next = optBoolean(jsonObj, "next");
		resUpdateResult.setNext(next);
		
		return resUpdateResult;
	}

	public static UserChatroomUpdateResult parseUserChatroomUpdateResult(String jsonStr) {
		
		Log.d(DEBUG_TAG, "parseUserFriendRequestResult: " + jsonStr);
		
		JSONObject jsonObj = parseJSONString(jsonStr);
		return parseUserChatroomUpdateResult(jsonObj);
	}
	
	/**
	 * Reads one nested "chatroom" object and a "members" array. Members use optJSONArray's
	 * optJSONObject(i), which returns null instead of throwing, so a non-object element is passed
	 * to the UserChatroomMember constructor as null rather than stopping the loop. For example,
	 * [m0, 5, m2] gives three constructor calls.
	 */
	public static UserChatroomUpdateResult parseUserChatroomUpdateResult(
		JSONObject jsonObj) {
		
		UserChatroomUpdateResult userChatroomUpdateResult = new UserChatroomUpdateResult();
		
		parseCommonDataForApiResult(jsonObj, userChatroomUpdateResult);
		
		/*
		 * parse the chatroom
		 */
		
		JSONObject chatroomJsonObject = optJSONObject(jsonObj, "chatroom");
		UserChatroom userChatroom = new UserChatroom(chatroomJsonObject);
		userChatroomUpdateResult.setChatroom(userChatroom);
		
		// Created before the presence check, so setMembers always receives a list, empty when
		// "members" is absent, whereas the other parsers leave their list unset in that case.
		List<UserChatroomMember> userChatroomMembers =
				new ArrayList<UserChatroomMember>();
		
		JSONArray memberJsonArray = optJSONArray(jsonObj, "members");
		if (memberJsonArray != null) {
			for (int i = 0; i < memberJsonArray.length(); i++) {
				// No try block is needed here, because optJSONObject does not throw for a bad
				// element.
				JSONObject memberJsonObject = memberJsonArray.optJSONObject(i);
				UserChatroomMember userChatroomMember = new UserChatroomMember(memberJsonObject);
				userChatroomMembers.add(userChatroomMember);
			}
		}
		
		userChatroomUpdateResult.setMembers(userChatroomMembers);
		
		return userChatroomUpdateResult;
	}
	
	public static FriendRequestUpdateResult parseFriendRequestUpdateResult(String jsonStr) {
		
		Log.d(DEBUG_TAG, "parseFriendRequestUpdateResult: " + jsonStr);
		
		JSONObject jsonObj = parseJSONString(jsonStr);
		return parseFriendRequestUpdateResult(jsonObj);
	}
	
	/**
	 * Same shape as parseChatroomRequestUpdateResult, but entries become UserFriendRequest objects
	 * and are stored through setPendingRequestArray and setRequestHistoryArray. Loops stop
	 * silently at a bad element, and there is no time stamp.
	 */
	public static FriendRequestUpdateResult parseFriendRequestUpdateResult(
		JSONObject jsonObj) {
		
		FriendRequestUpdateResult resUpdateResult = 
				new FriendRequestUpdateResult();
		
		parseCommonDataForApiResult(jsonObj, resUpdateResult);
		
		/*
		 * parse the pending-requests array
		 */
		
		JSONArray pendingRequestArray = 
				optJSONArray(jsonObj, "pending_requests");
		if (pendingRequestArray != null) {
			List<UserFriendRequest> pendingRequestList = 
					new ArrayList<UserFriendRequest>();
			
			for (int i = 0; i < pendingRequestArray.length(); i++) {
				try {
					JSONObject pendingRequestObj = 
							pendingRequestArray.getJSONObject(i);
					UserFriendRequest pendingRequest =
							new UserFriendRequest(pendingRequestObj);
					pendingRequestList.add(pendingRequest);
				} 
				catch (JSONException ex) {
					ex.printStackTrace();
					break;
				}
			}
			
			resUpdateResult.setPendingRequestArray(pendingRequestList);
		}
		
		/*
		 * parse the request-histories array
		 */
		
		JSONArray requestHistoryArray = 
				optJSONArray(jsonObj, "request_histories");
		if (requestHistoryArray != null) {
			List<UserFriendRequest> requestList = new ArrayList<UserFriendRequest>();
			
			for (int i = 0; i < requestHistoryArray.length(); i++) {
				try {
					JSONObject requestObj = 
							requestHistoryArray.getJSONObject(i);
					UserFriendRequest userFriendRequest = new UserFriendRequest(requestObj);
					requestList.add(userFriendRequest);
				} 
				catch (JSONException ex) {
					ex.printStackTrace();
					break;
				}
			}
			
			resUpdateResult.setRequestHistoryArray(requestList);
		}
		
		// Defaults to false when "next" is absent or the body is null.
		boolean next = optBoolean(jsonObj, "next");
		resUpdateResult.setNext(next);
		
		return resUpdateResult;
	}
	
	// Chat
	public static ChatSyncResult parseChatSyncResult(String jsonStr) {
		
		Log.d(DEBUG_TAG, "parseChatSyncResult: " + jsonStr);
		
		JSONObject jsonObj = parseJSONString(jsonStr);
		return parseChatSyncResult(jsonObj);
	}
	
	/**
	 * Reads friends, chatrooms and chatroom members into three lists under one shared flag. A bad
	 * element in any of them stops that list, replaces the server error with COMMON_PARSE_ERROR
	 * and skips the time stamp; the remaining arrays are still read.
	 */
	public static ChatSyncResult parseChatSyncResult(JSONObject jsonObj) {
		
		ChatSyncResult chatSyncResult = new ChatSyncResult();
		
		parseCommonDataForApiResult(jsonObj, chatSyncResult);
		
		boolean error = false;
		
		/*
		 * parse the friends array
		 */
		
		JSONArray friendArray = optJSONArray(jsonObj, "friends");
		if (friendArray != null) {
			List<UserFriend> friends = new ArrayList<UserFriend>();
			
			for (int i = 0; i < friendArray.length(); i++) {
				try {
			    	JSONObject friendObj = friendArray.getJSONObject(i);
			    	UserFriend friend = new UserFriend(friendObj);
			    	friends.add(friend);
			    } 
				catch (JSONException ex) {
			    	ex.printStackTrace();
			    	error = true;
			    	break;
			    }
			}
			
			chatSyncResult.setFriends(friends);
		}
		
		/*
		 * parse the chatrooms array
		 */
		
		JSONArray chatroomArray = optJSONArray(jsonObj, "chatrooms");
		if (chatroomArray != null) {
			List<UserChatroom> chatrooms = new ArrayList<UserChatroom>();
			
			for (int i = 0; i < chatroomArray.length(); i++) {
				try {
			    	JSONObject chatroomObj = chatroomArray.getJSONObject(i);
			    	UserChatroom chatroom = new UserChatroom(chatroomObj);
			    	chatrooms.add(chatroom);
			    } 
				catch (JSONException ex) {
			    	ex.printStackTrace();
			    	error = true;
			    	break;
			    }
			}
			
			chatSyncResult.setChatrooms(chatrooms);
		}
		
		/*
		 * parse the members array
		 */
		
		JSONArray memberArray = JSONParser.optJSONArray(jsonObj, "members");
		if (memberArray != null) {
			List<UserChatroomMember> members = new ArrayList<UserChatroomMember>();
			
			for (int i = 0; i < memberArray.length(); i++) {
				try {
			    	JSONObject memberObj = memberArray.getJSONObject(i);
			    	UserChatroomMember member = new UserChatroomMember(memberObj);
			    	members.add(member);
			    } 
				catch (JSONException ex) {
			    	ex.printStackTrace();
			    	error = true;
			    	break;
			    }
			}
			
			chatSyncResult.setMembers(members);
		}
		
		// Replaces the error set by parseCommonDataForApiResult, so a failure in, say, chatrooms
		// reports COMMON_PARSE_ERROR even when the server sent its own error.
		if (error) {
			ApiError apiError = new ApiError();
			apiError.setMessage("COMMON_PARSE_ERROR");
			chatSyncResult.setError(apiError);
		}
		else {
			// Recorded only when all three arrays, where present, parsed fully.
			String timeStamp = JSONParser.optString(jsonObj, "time_stamp");
			chatSyncResult.setTimeStamp(timeStamp);
		}
		
		return chatSyncResult;
	}
	
	// Lesson
	public static LessonUpdateResult parseLessonUpdateResult(String jsonStr) {
		
		Log.d(DEBUG_TAG, "parseLessonUpdateResult: " + jsonStr);
		
		JSONObject jsonObj = parseJSONString(jsonStr);
		return parseLessonUpdateResult(jsonObj);
	}
	
	/**
	 * Reads seven arrays, from categories through assignments, each into its own list, and sets
	 * only those that are present. Assignments are looked up by the exact key "assigmenets", so
	 * any other key spelling leaves that list unset.
	 */
	public static LessonUpdateResult parseLessonUpdateResult(JSONObject jsonObj) {
		
		LessonUpdateResult resUpdateResult = new LessonUpdateResult();
		
		parseCommonDataForApiResult(jsonObj, resUpdateResult);
				
		// Shared by all seven loops. Example: if the element at index 2 of "courses" is a string,
		// courses holds 2 entries, the later arrays are still read, the error becomes
		// COMMON_PARSE_ERROR, and no time stamp is set.
		boolean error = false;
		
		/*
		 * parse the categories array
		 */
		
		JSONArray categoryArray = 
				optJSONArray(jsonObj, "categories");
		if (categoryArray != null) {
			List<CourseCategory> categories = 
					new ArrayList<CourseCategory>();
			
			for (int i = 0; i < categoryArray.length(); i++) {
				try {
					JSONObject categoryObj = 
							categoryArray.getJSONObject(i);
					CourseCategory category = new CourseCategory(categoryObj);
					categories.add(category);
				} 
				catch (JSONException ex) {
					ex.printStackTrace();
					error = true;
					break;
				}
			}
			
			resUpdateResult.setCategories(categories);
		}
		
		/*
		 * parse the courses array
		 */
		
		JSONArray courseArray = 
				optJSONArray(jsonObj, "courses");
		if (courseArray != null) {
			List<Course> courses = new ArrayList<Course>();
			
			for (int i = 0; i < courseArray.length(); i++) {
				try {
					JSONObject courseObj = 
							courseArray.getJSONObject(i);
					Course course = new Course(courseObj);
					courses.add(course);
				} 
				catch (JSONException ex) {
					ex.printStackTrace();
					error = true;
					break;
				}
			}
			
			resUpdateResult.setCourses(courses);
		}
		
		/*
		 * parse the course sequences array
		 */
		
		JSONArray courseSequenceArray = 
				optJSONArray(jsonObj, "course_sequences");
		// Course sequences are read separately from courses, so a bad course does not stop the
		// sequence list.
		if (courseSequenceArray != null) {
			List<CourseSequence> courseSequences = 
					new ArrayList<CourseSequence>();
			
			for (int i = 0; i < courseSequenceArray.length(); i++) {
				try {
					JSONObject courseSequenceObj = 
							courseSequenceArray.getJSONObject(i);
					CourseSequence courseSequence = 
							new CourseSequence(courseSequenceObj);
					courseSequences.add(courseSequence);
				} 
				catch (JSONException ex) {
					ex.printStackTrace();
					error = true;
					break;
				}
			}
			
			resUpdateResult.setCourseSequences(courseSequences);
		}
		
		/*
		 * parse the lessons array
		 */
		
		JSONArray lessonArray = 
				optJSONArray(jsonObj, "lessons");
		if (lessonArray != null) {
			List<Lesson> lessons = 
					new ArrayList<Lesson>();
			
			for (int i = 0; i < lessonArray.length(); i++) {
				try {
					JSONObject lessonObj = 
							lessonArray.getJSONObject(i);
					Lesson lesson = new Lesson(lessonObj);
					lessons.add(lesson);
				} 
				catch (JSONException ex) {
					ex.printStackTrace();
					error = true;
					break;
				}
			}
			
			resUpdateResult.setLessons(lessons);
		}
		
		/*
		 * parse the lesson sequences array
		 */
		
		JSONArray lessonSequenceArray = 
				optJSONArray(jsonObj, "lesson_sequences");
		// Lesson sequences are read after lessons but do not depend on them; each array is parsed
		// on its own.
		if (lessonSequenceArray != null) {
			List<LessonSequence> lessonSequences = 
					new ArrayList<LessonSequence>();
			
			for (int i = 0; i < lessonSequenceArray.length(); i++) {
				try {
					JSONObject lessonSequenceObj = 
							lessonSequenceArray.getJSONObject(i);
					LessonSequence lessonSequence = 
							new LessonSequence(lessonSequenceObj);
					lessonSequences.add(lessonSequence);
				} 
				catch (JSONException ex) {
					ex.printStackTrace();
					error = true;
					break;
				}
			}
			
			resUpdateResult.setLessonSequences(lessonSequences);
		}
		
		/*
		 * parse the questions array
		 */
		
		JSONArray questionArray = 
				optJSONArray(jsonObj, "questions");
		if (questionArray != null) {
			List<LessonQuestion> questions = new ArrayList<LessonQuestion>();
			
			for (int i = 0; i < questionArray.length(); i++) {
				try {
					JSONObject questionObj = 
							questionArray.getJSONObject(i);
					LessonQuestion question = new LessonQuestion(questionObj);
					questions.add(question);
				} 
				catch (JSONException ex) {
					ex.printStackTrace();
					error = true;
					break;
				}
			}
			
			resUpdateResult.setQuestions(questions);
		}
		
		/*
		 * parse the assignments array
		 */
		
		JSONArray assignmentArray = 
				optJSONArray(jsonObj, "assigmenets");
		// The exact key "assigmenets" is what is looked up; an absent key simply skips
		// setAssignments.
		if (assignmentArray != null) {
			List<Assignment> assignments = 
					new ArrayList<Assignment>();
			
			for (int i = 0; i < assignmentArray.length(); i++) {
				try {
					JSONObject assignmentObj = 
							assignmentArray.getJSONObject(i);
					Assignment assignment = new Assignment(assignmentObj);
					assignments.add(assignment);
				} 
				catch (JSONException ex) {
					ex.printStackTrace();
					error = true;
					break;
				}
			}
			
			resUpdateResult.setAssignments(assignments);
		}
		
		// Any of the seven loops breaking sends the result down this branch, replacing the server
		// error.
		if (error) {
			ApiError apiError = new ApiError();
			apiError.setMessage("COMMON_PARSE_ERROR");
			resUpdateResult.setError(apiError);
		}
		else {
			// Recorded only when every present array parsed completely.
			String timeStamp = JSONParser.optString(jsonObj, "time_stamp");
			resUpdateResult.setTimeStamp(timeStamp);
		}
		
		return resUpdateResult;
	}
	
	public static LessonStudentResult parseLessonStudentFetchResult(String jsonStr) {
		
		Log.d(DEBUG_TAG, "parseLessonStudentFetchResult: " + jsonStr);
		
		JSONObject jsonObj = parseJSONString(jsonStr);		
		return parseLessonStudentFetchResult(jsonObj);
	}
	
	/**
	 * Reads the "students" array as User objects. A bad element stops the loop silently, and no
	 * error or time stamp is involved.
	 */
	public static LessonStudentResult parseLessonStudentFetchResult(
		JSONObject jsonObj) {
		
		LessonStudentResult fetchResult = new LessonStudentResult();
		
		parseCommonDataForApiResult(jsonObj, fetchResult);
		
		/*
		 * parse the students array
		 */
		
		JSONArray studentArray = JSONParser.optJSONArray(jsonObj, "students");
		if (studentArray != null) {
			List<User> students = new ArrayList<User>();
			
			for (int i = 0; i < studentArray.length(); i++) {
				try {
					JSONObject studentObj = studentArray.getJSONObject(i);
					User student = new User(studentObj);
					students.add(student);
				} 
				catch (JSONException ex) {
					ex.printStackTrace();
					break;
				}
			}
			
			fetchResult.setStudents(students);
		}
		
		return fetchResult;
	}
	
	public static LessonSuggestResult parseLessonSuggestFetchResult(String jsonStr) {
		
		Log.d(DEBUG_TAG, "parseLessonSuggestFetchResult: " + jsonStr);
		
		JSONObject jsonObj = parseJSONString(jsonStr);		
		return parseLessonSuggestFetchResult(jsonObj);
	}
	
	/**
	 * Reads suggested lessons from "lessons" into Lesson objects; a bad element stops the list
	 * without recording an error.
	 */
	public static LessonSuggestResult parseLessonSuggestFetchResult(
		JSONObject jsonObj) {
		
		LessonSuggestResult fetchResult = new LessonSuggestResult();
		
		parseCommonDataForApiResult(jsonObj, fetchResult);
		
		/*
		 * parse the lessons array
		 */
		
		JSONArray lessonArray = JSONParser.optJSONArray(jsonObj, "lessons");
		if (lessonArray != null) {
			List<Lesson> lessons = new ArrayList<Lesson>();
			
			for (int i = 0; i < lessonArray.length(); i++) {
				try {
					JSONObject lessonObj = lessonArray.getJSONObject(i);
					Lesson lesson = new Lesson(lessonObj);
					lessons.add(lesson);
				} 
				catch (JSONException ex) {
					ex.printStackTrace();
					break;
				}
			}
			
			fetchResult.setLessons(lessons);
		}
		
		return fetchResult;
	}
	
	public static LessonPurchaseResult parseLessonPurchaseResult(String jsonStr) {
		
		Log.d(DEBUG_TAG, "parseLessonPurchaseResult: " + jsonStr);
		
		JSONObject jsonObj = parseJSONString(jsonStr);		
		return parseLessonPurchaseResult(jsonObj);
	}
	
	/**
	 * Builds the transaction and progress from their nested objects. From the nested "user"
	 * object, only the coin count is kept: a User is built and then used just for getCoins.
	 */
	public static LessonPurchaseResult parseLessonPurchaseResult(
		JSONObject jsonObj) {
		
		LessonPurchaseResult purchaseResult = new LessonPurchaseResult();
		
		parseCommonDataForApiResult(jsonObj, purchaseResult);
		
		/*
		 * parse the transaction
		 */
		
		JSONObject transactionJSONObject = optJSONObject(jsonObj, "transaction");
		// Receives null when "transaction" is absent; no presence check is made.
		LessonTransaction transaction = new LessonTransaction(transactionJSONObject);
		purchaseResult.setTransaction(transaction);
		
		/*
		 * parse the progress
		 */
		
		JSONObject progressJSONObject = optJSONObject(jsonObj, "progress");
		// Receives null when "progress" is absent; no presence check is made.
		LessonProgress progress = new LessonProgress(progressJSONObject);
		purchaseResult.setProgress(progress);
		
		/*
		 * parse the user
		 */
		
		JSONObject userJSONObject = optJSONObject(jsonObj, "user");
		User user = new User(userJSONObject);
		// Only the coin balance from the nested user reaches the result; the User object itself is
		// not stored.
		purchaseResult.setCoins(user.getCoins());
		
		return purchaseResult;
	}
	
	public static LessonProgressUpdateResult parseLessonProgressUpdateResult(String jsonStr) {
		
		Log.d(DEBUG_TAG, "parseLessonProgressUpdateResult: " + jsonStr);
		
		JSONObject jsonObj = parseJSONString(jsonStr);		
		return parseLessonProgressUpdateResult(jsonObj);
	}
	
	/**
	 * Reads only the shared fields and the "updated" flag, which is false when absent.
	 */
	public static LessonProgressUpdateResult parseLessonProgressUpdateResult(
		JSONObject jsonObj) {
		
		LessonProgressUpdateResult updateResult = new LessonProgressUpdateResult();
		
		parseCommonDataForApiResult(jsonObj, updateResult);
		
		boolean updated = optBoolean(jsonObj, "updated");
		updateResult.setUpdated(updated);
		
		return updateResult;
	}
	
	public static CommonRequestResult parseLessonSearchResult(String jsonStr) {
		
		Log.d(DEBUG_TAG, "parseLessonSearchResult: " + jsonStr);
		
		JSONObject jsonObj = parseJSONString(jsonStr);		
		return parseLessonSearchResult(jsonObj);
	}
	
	/**
	 * Despite the search name, this reads only the shared fields and the "uploaded" flag; no
	 * search hits are parsed here.
	 */
	public static CommonRequestResult parseLessonSearchResult(JSONObject jsonObj) {
		
		CommonRequestResult requestResult = new CommonRequestResult();
		
		parseCommonDataForApiResult(jsonObj, requestResult);
		
		boolean uploaded = optBoolean(jsonObj, "uploaded");
		requestResult.setUploaded(uploaded);
		
		return requestResult;
	}
	
	public static CommonRequestResult parseAnswerSubmissionResult(String jsonStr) {
		
		Log.d(DEBUG_TAG, "parseAnswerSubmissionResult: " + jsonStr);
		
		JSONObject jsonObj = parseJSONString(jsonStr);		
		return parseAnswerSubmissionResult(jsonObj);
	}
	
	/**
	 * Reads only the shared fields and the "uploaded" flag, false when absent.
	 */
	public static CommonRequestResult parseAnswerSubmissionResult(JSONObject jsonObj) {
		
		CommonRequestResult requestResult = new CommonRequestResult();
		
		parseCommonDataForApiResult(jsonObj, requestResult);
		
		boolean uploaded = optBoolean(jsonObj, "uploaded");
		requestResult.setUploaded(uploaded);
		
		return requestResult;
	}
	
	public static CommonRequestResult parseVideoDownloadLogResult(String jsonStr) {
		
		Log.d(DEBUG_TAG, "parseVideoDownloadLogResult: " + jsonStr);
		
		JSONObject jsonObj = parseJSONString(jsonStr);		
		return parseVideoDownloadLogResult(jsonObj);
	}
	
	/**
	 * Copies "uploaded" into both uploaded and success, so success is false whenever uploaded is
	 * false or absent.
	 */
	public static CommonRequestResult parseVideoDownloadLogResult(JSONObject jsonObj) {
		
		CommonRequestResult requestResult = new CommonRequestResult();
		
		parseCommonDataForApiResult(jsonObj, requestResult);
		
		boolean uploaded = optBoolean(jsonObj, "uploaded");
		requestResult.setUploaded(uploaded);
		// Success mirrors the uploaded flag rather than a separate "success" key.
		requestResult.setSuccess(uploaded);
		
		return requestResult;
	}
	
	public static CommonRequestResult parseVideoPlayLogResult(String jsonStr) {
		
		Log.d(DEBUG_TAG, "parseVideoPlayLogResult: " + jsonStr);
		
		JSONObject jsonObj = parseJSONString(jsonStr);		
		return parseVideoPlayLogResult(jsonObj);
	}
	
	/**
	 * Same as parseVideoDownloadLogResult: "uploaded" drives both the uploaded and success fields.
	 */
	public static CommonRequestResult parseVideoPlayLogResult(JSONObject jsonObj) {
		
		CommonRequestResult requestResult = new CommonRequestResult();
		
		parseCommonDataForApiResult(jsonObj, requestResult);
		
		boolean uploaded = optBoolean(jsonObj, "uploaded");
		requestResult.setUploaded(uploaded);
		requestResult.setSuccess(uploaded);
		
		return requestResult;
	}
	
	public static CommonRequestResult parseVideoShareLogResult(String jsonStr) {
		
		Log.d(DEBUG_TAG, "parseVideoShareLogResult: " + jsonStr);
		
		JSONObject jsonObj = parseJSONString(jsonStr);		
		return parseVideoShareLogResult(jsonObj);
	}
	
	/**
	 * Sets only uploaded, and success is left untouched, unlike the download and play log parsers.
	 */
	public static CommonRequestResult parseVideoShareLogResult(JSONObject jsonObj) {
		
		CommonRequestResult requestResult = new CommonRequestResult();
		
		parseCommonDataForApiResult(jsonObj, requestResult);
		
		boolean uploaded = optBoolean(jsonObj, "uploaded");
		requestResult.setUploaded(uploaded);
		
		return requestResult;
	}
	
	public static AssignmentSubmissionResult parseAssignmentSubmissionResult(
		String jsonStr) {
		
		Log.d(DEBUG_TAG, "parseAssignmentSubmissionResult: " + jsonStr);
		
		JSONObject jsonObj = parseJSONString(jsonStr);		
		return parseAssignmentSubmissionResult(jsonObj);
	}
	
	/**
	 * Reads records from the "lessons" key as AssignmentSubmission objects. A bad element stops
	 * the loop silently, and no time stamp is read.
	 */
	public static AssignmentSubmissionResult parseAssignmentSubmissionResult(
		JSONObject jsonObj) {
		
		AssignmentSubmissionResult submissionResult = 
				new AssignmentSubmissionResult();
		
		parseCommonDataForApiResult(jsonObj, submissionResult);
		
		/*
		 * parse the lessons array
		 */
		
		JSONArray recordArray = JSONParser.optJSONArray(jsonObj, "lessons");
		if (recordArray != null) {
			List<AssignmentSubmission> records = 
					new ArrayList<AssignmentSubmission>();
			
			for (int i = 0; i < recordArray.length(); i++) {
				try {
					JSONObject recordObj = recordArray.getJSONObject(i);
					AssignmentSubmission record = new AssignmentSubmission(recordObj);
					records.add(record);
				} 
				catch (JSONException ex) {
					ex.printStackTrace();
					break;
				}
			}
			
			submissionResult.setRecords(records);
		}
		
		return submissionResult;
	}
	
	// Celebrity
	public static CelebrityUpdateResult parseCelebrityUpdateResult(String jsonStr) {
		
		Log.d(DEBUG_TAG, "parseCelebrityUpdateResult: " + jsonStr);
		
		JSONObject jsonObj = parseJSONString(jsonStr);
		return parseCelebrityUpdateResult(jsonObj);
	}
	
	/**
	 * Reads celebrities and celebrity sequences under one shared flag. A bad element in either
	 * replaces the server error with COMMON_PARSE_ERROR and skips the time stamp, while the other
	 * array is still read.
	 */
	public static CelebrityUpdateResult parseCelebrityUpdateResult(
		JSONObject jsonObj) {
		
		CelebrityUpdateResult resUpdateResult = new CelebrityUpdateResult();
		
		parseCommonDataForApiResult(jsonObj, resUpdateResult);
				
		boolean error = false;
		
		/*
		 * parse the celebrities array
		 */
		
		JSONArray celebrityArray = 
				optJSONArray(jsonObj, "celebrities");
		if (celebrityArray != null) {
			List<Celebrity> Celebrities = 
					new ArrayList<Celebrity>();
			
			for (int i = 0; i < celebrityArray.length(); i++) {
				try {
					JSONObject celebrityObj = 
							celebrityArray.getJSONObject(i);
					Celebrity celebrity = new Celebrity(celebrityObj);
					Celebrities.add(celebrity);
				} 
				catch (JSONException ex) {
					ex.printStackTrace();
					error = true;
					break;
				}
			}
			
			resUpdateResult.setCelebrities(Celebrities);
		}
		
		/*
		 * parse the celebrity sequences array
		 */
		
		JSONArray celebritySequenceArray = 
				optJSONArray(jsonObj, "celebrity_sequences");
		if (celebritySequenceArray != null) {
			List<CelebritySequence> celebritySequences = 
					new ArrayList<CelebritySequence>();
			
			for (int i = 0; i < celebritySequenceArray.length(); i++) {
				try {
					JSONObject celebritySequenceObj = 
							celebritySequenceArray.getJSONObject(i);
					CelebritySequence celebritySequence =
							new CelebritySequence(celebritySequenceObj);
					celebritySequences.add(celebritySequence);
				} 
				catch (JSONException ex) {
					ex.printStackTrace();
					error = true;
					break;
				}
			}
			
			resUpdateResult.setCelebritySequences(celebritySequences);
		}
		
		// Replaces whatever error parseCommonDataForApiResult set whenever either celebrity loop
		// broke.
		if (error) {
			ApiError apiError = new ApiError();
			apiError.setMessage("COMMON_PARSE_ERROR");
			resUpdateResult.setError(apiError);
		}
		else {
			String timeStamp = JSONParser.optString(jsonObj, "time_stamp");
			resUpdateResult.setTimeStamp(timeStamp);
		}
		
		return resUpdateResult;
	}
	
	public static CommonRequestResult parseCelebritySearchResult(String jsonStr) {
		
		Log.d(DEBUG_TAG, "parseCelebrityUpdateResult: " + jsonStr);
		
		JSONObject jsonObj = parseJSONString(jsonStr);		
		return parseCelebritySearchResult(jsonObj);
	}
	
	/**
	 * Reads only the shared fields and the "uploaded" flag, false when absent; no celebrity list
	 * is read.
	 */
	public static CommonRequestResult parseCelebritySearchResult(
		JSONObject jsonObj) {
		
		CommonRequestResult requestResult = new CommonRequestResult();
		
		parseCommonDataForApiResult(jsonObj, requestResult);
		
		boolean uploaded = optBoolean(jsonObj, "uploaded");
		requestResult.setUploaded(uploaded);
		
		return requestResult;
	}
	
	// Badge
	public static BadgeUpdateResult parseBadgeUpdateResult(String jsonStr) {
		
		Log.d(DEBUG_TAG, "parseBadgeUpdateResult: " + jsonStr);
		
		JSONObject jsonObj = parseJSONString(jsonStr);
		return parseBadgeUpdateResult(jsonObj);
	}
	
	/**
	 * Reads the "badges" array into Badge definitions. A bad element stops the list, sets
	 * COMMON_PARSE_ERROR and skips the time stamp.
	 */
	public static BadgeUpdateResult parseBadgeUpdateResult(
		JSONObject jsonObj) {
		
		BadgeUpdateResult resUpdateResult = new BadgeUpdateResult();
		
		parseCommonDataForApiResult(jsonObj, resUpdateResult);
				
		boolean error = false;
		
		/*
		 * parse the badges array
		 */
		
		JSONArray badgeArray = 
				optJSONArray(jsonObj, "badges");
		if (badgeArray != null) {
			List<Badge> badges = 
					new ArrayList<Badge>();
			
			for (int i = 0; i < badgeArray.length(); i++) {
				try {
					JSONObject badgeObj = 
							badgeArray.getJSONObject(i);
					Badge badge = new Badge(badgeObj);
					badges.add(badge);
				} 
				catch (JSONException ex) {
					ex.printStackTrace();
					error = true;
					break;
				}
			}
			
			resUpdateResult.setBadges(badges);
		}
		
		if (error) {
			ApiError apiError = new ApiError();
			apiError.setMessage("COMMON_PARSE_ERROR");
			resUpdateResult.setError(apiError);
		}
		else {
			String timeStamp = JSONParser.optString(jsonObj, "time_stamp");
			resUpdateResult.setTimeStamp(timeStamp);
		}
		
		return resUpdateResult;
	}
	
	// Shop
	public static CoinTransactionRecordResult parseCoinTransactionRecordResult(
		String jsonStr) {
		
		Log.d(DEBUG_TAG, "parseCoinTransactionRecordResult: " + jsonStr);
		
		JSONObject jsonObj = parseJSONString(jsonStr);
		return parseCoinTransactionRecordResult(jsonObj);
	}
	
	/**
	 * Reads a page of coin transactions plus the "next" flag. A bad element stops the list
	 * silently, with no error flag and no time stamp.
	 */
	public static CoinTransactionRecordResult parseCoinTransactionRecordResult(
		JSONObject jsonObj) {
		
		CoinTransactionRecordResult recordResult = 
				new CoinTransactionRecordResult();
		
		parseCommonDataForApiResult(jsonObj, recordResult);
		
		JSONArray transactionArray = 
				optJSONArray(jsonObj, "transactions");
		if (transactionArray != null) {
			List<CoinTransaction> transactions = new ArrayList<CoinTransaction>();
			
			for (int i = 0; i < transactionArray.length(); i++) {
				try {
					JSONObject transactionObj = 
							transactionArray.getJSONObject(i);
					CoinTransaction transaction = new CoinTransaction(transactionObj);
					transactions.add(transaction);
				} 
				catch (JSONException ex) {
					ex.printStackTrace();
					break;
				}
			}
			
			recordResult.setTransactions(transactions);
		}
		
		boolean next = optBoolean(jsonObj, "next");
		// Defaults to false when "next" is absent or the body is null.
		recordResult.setNext(next);
		
		return recordResult;
	}
	
	public static ShopProductUpdateResult parseCoinProductUpdateResult(String jsonStr) {
		
		Log.d(DEBUG_TAG, "parseCoinProductUpdateResult: " + jsonStr);
		
		JSONObject jsonObj = parseJSONString(jsonStr);
		return parseCoinProductUpdateResult(jsonObj);
	}
	
	/**
	 * Fills a ShopProductUpdateResult with CoinProduct entries from "products". The sticker parser
	 * uses the same result type with StickerProduct entries, so the element type depends on which
	 * parser built the result.
	 */
	public static ShopProductUpdateResult parseCoinProductUpdateResult(
		JSONObject jsonObj) {
		
		ShopProductUpdateResult resUpdateResult = new ShopProductUpdateResult();
		
		parseCommonDataForApiResult(jsonObj, resUpdateResult);
				
		boolean error = false;
		
		/*
		 * parse the products array
		 */
		
		JSONArray productArray = 
				optJSONArray(jsonObj, "products");
		if (productArray != null) {
			List<CoinProduct> products = 
					new ArrayList<CoinProduct>();
			
			for (int i = 0; i < productArray.length(); i++) {
				try {
					JSONObject productObj = 
							productArray.getJSONObject(i);
					CoinProduct product = new CoinProduct(productObj);
					products.add(product);
				} 
				catch (JSONException ex) {
					ex.printStackTrace();
					error = true;
					break;
				}
			}
			
			resUpdateResult.setProducts(products);
		}
		
		// A bad product replaces the server error and leaves the time stamp unset.
		if (error) {
			ApiError apiError = new ApiError();
			apiError.setMessage("COMMON_PARSE_ERROR");
			resUpdateResult.setError(apiError);
		}
		else {
			String timeStamp = JSONParser.optString(jsonObj, "time_stamp");
			resUpdateResult.setTimeStamp(timeStamp);
		}
		
		return resUpdateResult;
	}
	
	public static CoinPurchaseResult parseCoinPurchaseResult(String jsonStr) {
		
		Log.d(DEBUG_TAG, "parseCoinPurchaseResult: " + jsonStr);
		
		JSONObject jsonObj = parseJSONString(jsonStr);		
		return parseCoinPurchaseResult(jsonObj);
	}
	
	/**
	 * Builds an IapTransaction from the nested "transaction" object and keeps only the coin count
	 * from the nested "user" object.
	 */
	public static CoinPurchaseResult parseCoinPurchaseResult(
		JSONObject jsonObj) {
		
		CoinPurchaseResult purchaseResult = new CoinPurchaseResult();
		
		parseCommonDataForApiResult(jsonObj, purchaseResult);
		
		/*
		 * parse the transaction
		 */
		
		JSONObject transactionJSONObject = optJSONObject(jsonObj, "transaction");
		// Receives null when "transaction" is absent; no presence check is made.
		IapTransaction transaction = new IapTransaction(transactionJSONObject);
		purchaseResult.setTransaction(transaction);
		
		/*
		 * parse the user
		 */
		
		JSONObject userJSONObject = optJSONObject(jsonObj, "user");
		User user = new User(userJSONObject);
		// Only the coin balance reaches the result; the User instance is discarded.
		purchaseResult.setCoins(user.getCoins());
		
		return purchaseResult;
	}
	
	public static ShopProductUpdateResult parseStickerProductUpdateResult(String jsonStr) {
		
		Log.d(DEBUG_TAG, "parseStickerProductUpdateResult: " + jsonStr);
		
		JSONObject jsonObj = parseJSONString(jsonStr);
		return parseStickerProductUpdateResult(jsonObj);
	}
	
	/**
	 * Same steps as parseCoinProductUpdateResult, but each "products" element becomes a
	 * StickerProduct.
	 */
	public static ShopProductUpdateResult parseStickerProductUpdateResult(
		JSONObject jsonObj) {
		
		ShopProductUpdateResult resUpdateResult = new ShopProductUpdateResult();
		
		parseCommonDataForApiResult(jsonObj, resUpdateResult);
				
		boolean error = false;
		
		/*
		 * parse the products array
		 */
		
		JSONArray productArray = 
				optJSONArray(jsonObj, "products");
		if (productArray != null) {
			List<StickerProduct> products = 
					new ArrayList<StickerProduct>();
			
			for (int i = 0; i < productArray.length(); i++) {
				try {
					JSONObject productObj = 
							productArray.getJSONObject(i);
					StickerProduct product = new StickerProduct(productObj);
					products.add(product);
				} 
				catch (JSONException ex) {
					ex.printStackTrace();
					error = true;
					break;
				}
			}
			
			resUpdateResult.setProducts(products);
		}
		
		// A bad sticker product replaces the server error and leaves the time stamp unset.
		if (error) {
			ApiError apiError = new ApiError();
			apiError.setMessage("COMMON_PARSE_ERROR");
			resUpdateResult.setError(apiError);
		}
		else {
			String timeStamp = JSONParser.optString(jsonObj, "time_stamp");
			resUpdateResult.setTimeStamp(timeStamp);
		}
		
		return resUpdateResult;
	}
	
	public static StickerPurchaseResult parseStickerPurchaseResult(String jsonStr) {
		
		Log.d(DEBUG_TAG, "parseStickerPurchaseResult: " + jsonStr);
		
		JSONObject jsonObj = parseJSONString(jsonStr);		
		return parseStickerPurchaseResult(jsonObj);
	}
	
	/**
	 * Builds a StickerTransaction from the nested "transaction" object and keeps only the coin
	 * count from the nested "user" object.
	 */
	public static StickerPurchaseResult parseStickerPurchaseResult(
		JSONObject jsonObj) {
		
		StickerPurchaseResult purchaseResult = new StickerPurchaseResult();
		
		parseCommonDataForApiResult(jsonObj, purchaseResult);
		
		/*
		 * parse the transaction
		 */
		
		JSONObject transactionJSONObject = optJSONObject(jsonObj, "transaction");
		StickerTransaction transaction = new StickerTransaction(transactionJSONObject);
		purchaseResult.setTransaction(transaction);
		
		/*
		 * parse the user
		 */
		
		JSONObject userJSONObject = optJSONObject(jsonObj, "user");
		User user = new User(userJSONObject);
		// Only the coin balance from the nested user reaches the result.
		purchaseResult.setCoins(user.getCoins());
		
		return purchaseResult;
	}
	
	// Ad
	public static AdvertisementUpdateResult parseAdvertisementUpdateResult(String jsonStr) {
		// Unlike the other String overloads, this one writes no debug log before parsing.
		JSONObject jsonObj = parseJSONString(jsonStr);
		return parseAdvertisementUpdateResult(jsonObj);
	}

	/**
	 * The steps run in the opposite order from the other parsers. The constructor sees the whole
	 * object first, then parseCommonDataForApiResult always sets the error (null when absent) and,
	 * when "awards" is present, the awards. Either value may therefore replace one the constructor
	 * set.
	 */
	public static AdvertisementUpdateResult parseAdvertisementUpdateResult(JSONObject jsonObj) {
		AdvertisementUpdateResult result = new AdvertisementUpdateResult(jsonObj);
		parseCommonDataForApiResult(jsonObj, result);
		return result;
	}
}
