/*
 * Checks the chat list in the right sliding menu after the chat login. The header's right button
 * toggles the list, and a leftward swipe from the right edge also opens it. Typing narrows the
 * list to matching names, and tapping a friend or a group opens the matching chat.
 */
package com.talmedor.edutube.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.talmedor.edutube.R;
import com.talmedor.edutube.user.UserFriend;
import com.talmedor.edutube.utils.SearchBar;

import org.junit.Test;

public class ChatListTest extends ChatTestCase {

	@Test
	public void afterTheChatLoginTheRightMenuListsFriendsAndGroupsSearchNarrowsAndATapOpensTheChat() throws Exception {
		startChat("alice@example.com", "alice2024");
		ListView list = mMain.findViewById(R.id.chatlist_friend_list);
		View chatButton = mMain.findViewById(R.id.header_button_right);

		chatButton.performClick();
		assertTrue(list.isShown());
		// Two friends and then one group, in that order.
		waitFor(() -> shown(list).equals("[Bob][][Carol][][Study Group][]"));
		chatButton.performClick();
		assertFalse(list.isShown());

		// a swipe to the left from the right edge opens it too
		View slidingMenu = chatButton;
		// Climbs from the button to the SlidingMenu that holds it, so the touch events reach the
		// view that handles the swipe.
		while (!(slidingMenu instanceof SlidingMenu)) {
			slidingMenu = (View) slidingMenu.getParent();
		}
		float y = slidingMenu.getHeight() / 2;
		// The touch starts 5 px inside the right edge and moves 150 px left within 100 ms before
		// the up event.
		float x = slidingMenu.getWidth() - 5;
		long time = SystemClock.uptimeMillis();
		slidingMenu.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		slidingMenu.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, x - 150, y, 0));
		slidingMenu.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, x - 150, y, 0));
		assertTrue(list.isShown());

		EditText search = ((SearchBar) mMain.findViewById(R.id.chatlist_search_bar)).getEditText();
		// Upper-case input still finds Carol, so the match ignores case, and the tapped row's
		// intent must carry friend id 3.
		search.setText("CAR");
		waitFor(() -> shown(list).equals("[Carol][]"));
		list.getChildAt(0).performClick();
		UserFriend carol = shadowOf(mMain).getNextStartedActivity().getParcelableExtra(ChatActivity.INTENT_EXTRA_FRIEND);
		assertEquals(3, carol.getFriendId());

		// The search is cleared first so the group row is listed again for openChat to find.
		search.setText("");
		GroupChatActivity group = openChat(GroupChatActivity.class, "Study Group");
		assertTrue(shown(group).startsWith("[Study Group]"));
	}
}
