/*
 * Exercises the signed-in user's own profile: the coins and badge grid it shows, and changing the
 * profile picture or cover. A picture change runs through three activities, each started for a
 * result: ProfileActivity starts CropperActivity, which starts a chooser. The test feeds back a
 * picked file or a camera photo and taps Crop. It then hands the cropper's result to the profile
 * by hand, as Robolectric does not deliver it. The checks compare the cropped bytes with the
 * cached file and with what the server serves, and check which file each ImageView was decoded
 * from.
 */
package com.talmedor.edutube.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmedor.edutube.AppTestCase;
import com.talmedor.edutube.ContentActivity;
import com.talmedor.edutube.CropperActivity;
import com.talmedor.edutube.R;
import com.talmedor.edutube.main.AppManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** My own profile: coins, badges, and a new picture or cover through the cropper. */
public class MyProfileTest extends AppTestCase {

	@Test
	public void aPictureCroppedFromTheGalleryIsUploadedAndShownInProfileAndMenu() throws Exception {
		// visible() attaches the views to a window, so the heights, positions and drawables
		// checked below are real.
		ContentActivity content = Robolectric.buildActivity(ContentActivity.class).setup().visible().get();
		signIn("alice@example.com", "alice2024");
		final AppManager appManager = AppManager.getInstance(mContext);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// User 1's badges are 4 and the profile picture cache file must exist before the
				// menu picture is read as the "before" state.
				return appManager.getCurrentUserBadges().size() == 4 && new File(appManager.getUserProfileImageCachePath(1)).exists();
			}
		});
		final ImageView menuPicture = (ImageView) content.findViewById(R.id.menu_image_profile);
		// This reference is kept to detect replacement by identity, not by pixels.
		final Drawable menuPictureBefore = menuPicture.getDrawable();
		// Earlier starts, such as the login screen, are dropped so that the next started intent is
		// the profile's.
		shadowOf(content.getApplication()).clearNextStartedActivities();
		content.findViewById(R.id.menu_layout_profile).performClick();
		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, shadowOf(content).getNextStartedActivity())
				.setup().visible().get();
		assertEquals("500", ((TextView) profile.findViewById(R.id.profile_info_coins_amount)).getText().toString());
		GridView badges = (GridView) profile.findViewById(R.id.profile_badge_grid);
		// One grid child per badge, so 4 badges give 4 children.
		assertEquals(4, badges.getChildCount());
		// each badge's picture, once loaded, lies within its cell
		final View badge = badges.getChildAt(0);
		final View badgeImage = badge.findViewById(R.id.pie_badge_color_image_view);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The image must have a height, and its top and bottom must stay within 0 and the
				// cell's height.
				return badgeImage.getHeight() > 0 && badgeImage.getTop() >= 0 && badgeImage.getBottom() <= badge.getHeight();
			}
		});

		profile.findViewById(R.id.profile_image).performClick();
		// The cropper intent is kept because the same intent routes the cropper's result back to
		// the profile.
		Intent cropperIntent = shadowOf(profile).getNextStartedActivityForResult().intent;
		ActivityController<CropperActivity> cropperController = Robolectric.buildActivity(CropperActivity.class, cropperIntent).setup().visible();
		Intent chooser = shadowOf(cropperController.get()).getNextStartedActivityForResult().intent;
		File picked = new File(mContext.getCacheDir(), "holiday.png");
		// A 640x480 PNG in the cache dir stands for the gallery pick and is returned as a file
		// Uri.
		writePng(new FileOutputStream(picked), 640, 480);
		shadowOf(cropperController.get()).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// turned before the crop: the picked picture stays
		CropperActivity cropper = cropperController.recreate().get();
		cropImage(cropper);
		// Robolectric does not pass results between activities, so the cropper's code and intent
		// are forwarded to the profile here.
		shadowOf(profile).receiveResult(cropperIntent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

		final File kept = new File(appManager.getUserProfileImageCachePath(1));
		// The cropper's result carries the cropped file's path under "croppedImage".
		final byte[] cropped = Files.readAllBytes(new File(shadowOf(cropper).getResultIntent().getStringExtra("croppedImage")).toPath());
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// Both the cache file having exactly the cropped bytes and the menu picture's
				// drawable being a new object must hold.
				return Arrays.equals(cropped, Files.readAllBytes(kept.toPath())) && menuPicture.getDrawable() != menuPictureBefore;
			}
		});
		// The server's copy, fetched through the request path, must be byte-identical to the crop.
		assertArrayEquals(cropped, serverImage(appManager.getUserProfileImageRequestPath(1)));
		// Both image views must have decoded their bitmap from the cache file itself.
		assertEquals(kept.getPath(), createdFrom(menuPicture));
		assertEquals(kept.getPath(), createdFrom((ImageView) profile.findViewById(R.id.profile_image)));
	}

	@Test
	public void aCameraPhotoCroppedForTheCoverIsUploaded() throws Exception {
		signIn("alice@example.com", "alice2024");
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "org.example.camera";
		camera.activityInfo.name = "org.example.camera.Capture";
		// Registering an app for ACTION_IMAGE_CAPTURE makes the capture intent resolve, so the
		// cropper's chooser offers the camera.
		shadowOf(mContext.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

		ProfileActivity profile = openOwnProfile();
		profile.findViewById(R.id.profile_cover).performClick();
		Intent cropperIntent = shadowOf(profile).getNextStartedActivityForResult().intent;
		CropperActivity cropper = Robolectric.buildActivity(CropperActivity.class, cropperIntent).setup().visible().get();
		Intent chooser = shadowOf(cropper).getNextStartedActivityForResult().intent;
		// the camera, another app, writes its photo through the content address the capture
		// intent asks for and hands back no data
		Intent capture = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The output must be a content Uri, which another app can be granted to write.
		assertEquals(ContentResolver.SCHEME_CONTENT, output.getScheme());
		writePng(mContext.getContentResolver().openOutputStream(output), 1600, 1200);
		// Null data matches a camera that returns no data; the cropper must then read the photo
		// from the output Uri.
		shadowOf(cropper).receiveResult(chooser, Activity.RESULT_OK, null);
		// A rotate before cropping checks that the rotated crop is still the one uploaded.
		cropper.findViewById(R.id.button_rotate).performClick();
		cropImage(cropper);
		shadowOf(profile).receiveResult(cropperIntent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

		final byte[] cropped = Files.readAllBytes(new File(shadowOf(cropper).getResultIntent().getStringExtra("croppedImage")).toPath());
		final File kept = new File(AppManager.getInstance(mContext).getUserCoverImageCachePath(1));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// Only the lengths are compared while waiting; the server check below compares the
				// bytes.
				return kept.length() == cropped.length;
			}
		});
		assertArrayEquals(cropped, serverImage(AppManager.getInstance(mContext).getUserCoverImageRequestPath(1)));

		// a camera that hands back an empty result instead
		profile.findViewById(R.id.profile_cover).performClick();
		cropper = Robolectric.buildActivity(CropperActivity.class, shadowOf(profile).getNextStartedActivityForResult().intent).setup().visible().get();
		chooser = shadowOf(cropper).getNextStartedActivityForResult().intent;
		capture = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
		writePng(mContext.getContentResolver().openOutputStream((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), 800, 600);
		// An empty Intent with no data; cropImage's RESULT_OK assertion is the check for this
		// case.
		shadowOf(cropper).receiveResult(chooser, Activity.RESULT_OK, new Intent());
		cropImage(cropper);
	}

	@Test
	public void aCancelledPickChangesNothingAndAGuestHasNoEditButton() throws Exception {
		User alice = signIn("alice@example.com", "alice2024");
		final File picture = new File(AppManager.getInstance(mContext).getUserProfileImageCachePath(1));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return picture.exists() && new File(AppManager.getInstance(mContext).getUserCoverImageCachePath(1)).exists();
			}
		});
		ProfileActivity profile = openOwnProfile();
		assertEquals(View.VISIBLE, profile.findViewById(R.id.header_button_right).getVisibility());
		// On one's own profile the header's right button carries tag 3.
		assertEquals(3, profile.findViewById(R.id.header_button_right).getTag());
		Drawable shown = ((ImageView) profile.findViewById(R.id.profile_image)).getDrawable();
		byte[] kept = Files.readAllBytes(picture.toPath());

		profile.findViewById(R.id.profile_image).performClick();
		Intent cropperIntent = shadowOf(profile).getNextStartedActivityForResult().intent;
		CropperActivity cropper = Robolectric.buildActivity(CropperActivity.class, cropperIntent).setup().get();
		// Cancelling the chooser must finish the cropper with RESULT_CANCELED.
		shadowOf(cropper).receiveResult(shadowOf(cropper).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertTrue(cropper.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cropper).getResultCode());
		shadowOf(profile).receiveResult(cropperIntent, Activity.RESULT_CANCELED, null);
		// The pause gives any work started by the cancel time to run, so a change to the picture
		// or cache file would show in the checks below.
		Thread.sleep(300);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return true;
			}
		});
		// The same Drawable object must remain; a reload would replace it.
		assertEquals(shown, ((ImageView) profile.findViewById(R.id.profile_image)).getDrawable());
		assertArrayEquals(kept, Files.readAllBytes(picture.toPath()));

		alice.setLoginType(User.LOGIN_TYPE_GUEST);
		// A guest's own profile must hide the edit button as INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, openOwnProfile().findViewById(R.id.header_button_right).getVisibility());
	}

	private ProfileActivity openOwnProfile() {
		Intent intent = new Intent(mContext, ProfileActivity.class);
		// The current user goes in as a Parcelable extra under INTENT_KEY_CURRENT_USER, as a
		// profile opened for oneself.
		intent.putExtra(ProfileActivity.INTENT_KEY_CURRENT_USER, (Parcelable) AppManager.getInstance(mContext).getCurrentUser());
		return Robolectric.buildActivity(ProfileActivity.class, intent).setup().visible().get();
	}

	/** Lets the picked image reach the crop view, then taps Crop. */
	private void cropImage(CropperActivity cropper) throws Exception {
		Thread.sleep(150);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return true;
			}
		});
		// Crop must succeed, since the result code is checked right after the click.
		cropper.findViewById(R.id.button_crop).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
	}

	private static void writePng(OutputStream out, int width, int height) throws Exception {
		// A new ARGB_8888 bitmap is fully transparent; PNG is lossless, so the quality argument of
		// 100 has no effect.
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		// The stream is closed here, so callers hand over ownership of it.
		out.close();
	}

	private static byte[] serverImage(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		// The whole response is read at once, which suits the small test images.
		byte[] bytes = in.readAllBytes();
		in.close();
		return bytes;
	}

	private static String createdFrom(ImageView imageView) {
		// The cast expects a BitmapDrawable; a shadow bitmap records the file path it was decoded
		// from.
		return shadowOf(((BitmapDrawable) imageView.getDrawable()).getBitmap()).getCreatedFromPath();
	}
}
