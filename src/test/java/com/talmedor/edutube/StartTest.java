package com.talmedor.edutube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.talmedor.edutube.user.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestCase {

	@Test
	public void startShowsHomeAndAsksANewUserToSignIn() throws Exception {
		ContentActivity activity = Robolectric.buildActivity(ContentActivity.class).setup().get();
		assertNotNull(activity.findViewById(R.id.content_fragment_header));
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
	}
}
