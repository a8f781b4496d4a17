/*
 * Checks how JSONParser turns server answers into result objects: an error object, an answer that
 * is not JSON, a friend list with a bad element, and a parse failure whose error takes the place
 * of the server's own.
 */
package com.talmedor.edutube.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.talmedor.edutube.user.UserFriendSyncResult;
import com.talmedor.edutube.user.UserLoginResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSONParserTest {

	@Test
	public void aResultWithAnErrorCarriesTheServersCodeAndMessage() {
		UserLoginResult refused = JSONParser.parseUserLoginResult(
				"{\"error\":{\"code\":401,\"message\":\"Wrong password\"}}");
		assertEquals(401, refused.getError().getCode());
		assertEquals("Wrong password", refused.getError().getMessage());
		// Even with an error, the result holds a user object, whose id is 0.
		assertEquals(0, refused.getUser().getUserId());

		// an unreadable answer is no error, and no user either
		UserLoginResult unreadable = JSONParser.parseUserLoginResult("<html>502</html>");
		assertNull(unreadable.getError());
		assertEquals(0, unreadable.getUser().getUserId());
	}

	@Test
	public void aResultWithDataGivesItAndOnlyAWholeOneItsTimeStamp() {
		UserFriendSyncResult result = JSONParser.parseUserFriendSyncResult("{\"friends\":["
				+ "{\"user_id\":1,\"friend_id\":2,\"username\":\"Bob\",\"black_list\":0},"
				+ "{\"user_id\":1,\"friend_id\":3,\"username\":\"Carol\",\"black_list\":1}],"
				+ "\"time_stamp\":\"2024-05-01 10:00:00\"}");
		assertNull(result.getError());
		assertEquals(2, result.getFriends().size());
		assertEquals("Bob", result.getFriends().get(0).getUsername());
		// The second friend's black_list of 1 comes back as the int 1.
		assertEquals(1, result.getFriends().get(1).isBlackListIntValue());
		assertEquals("2024-05-01 10:00:00", result.getTimeStamp());

		// a broken element keeps what came before it and withholds the time stamp
		UserFriendSyncResult broken = JSONParser.parseUserFriendSyncResult(
				"{\"friends\":[{\"friend_id\":2,\"username\":\"Bob\"},7],\"time_stamp\":\"2024-05-01 10:00:00\"}");
		// The bare number 7 is not an object, so reading the list stops there and only the first
		// friend is kept.
		assertEquals(1, broken.getFriends().size());
		assertNull(broken.getTimeStamp());

		// where a parser marks the break, its error replaces the server's
		AppUpdateResult update = JSONParser.parseAppUpdateResult(
				"{\"error\":{\"code\":500,\"message\":\"busy\"},\"files\":[\"x\"],\"time_stamp\":\"t\"}");
		// Parsing this answer fails, so the message is COMMON_PARSE_ERROR instead of "busy", and
		// nothing from the files list is kept.
		assertEquals("COMMON_PARSE_ERROR", update.getError().getMessage());
		assertEquals(0, update.getFiles().size());
	}
}
