/*
 * Shows a user profile screen, either for the signed-in user or for someone else, picking the mode
 * in onCreate by comparing the user passed in the starting Intent with AppManager's current user.
 * onCreate builds the header, the two images and a mode-specific stack of sections in
 * mContentLayout, then asks for fresh data. Results come back as local broadcasts that
 * MessageReceiver routes to the on... handlers, which refill the sections and the header's right
 * button. That right button drives the friend actions; each shows a progress dialog that the
 * matching broadcast handler hides before toasting the outcome and notifying the other user over
 * chat. In own-profile mode, tapping either image opens the cropper, and onActivityResult shows
 * and uploads the cropped file.
 */
package com.talmedor.edutube.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmedor.android.library.BZUtils;
import com.talmedor.edutube.CropperActivity;
import com.talmedor.edutube.R;
import com.talmedor.edutube.badge.BadgeDetailsActivity;
import com.talmedor.edutube.badge.BadgeProgress;
import com.talmedor.edutube.celebrity.Celebrity;
import com.talmedor.edutube.celebrity.CelebrityDetailsActivity;
import com.talmedor.edutube.chat.ChatManager;
import com.talmedor.edutube.header.HeaderFragment;
import com.talmedor.edutube.lesson.Lesson;
import com.talmedor.edutube.lesson.LessonDetailsActivity;
import com.talmedor.edutube.main.AppManager;
import com.talmedor.edutube.main.PreferenceUtils;
import com.talmedor.edutube.network.ImageDownloadTask;
import com.talmedor.edutube.utils.DialogUtils;
import com.talmedor.edutube.main.ActivityCode;

import java.io.File;
import java.util.List;

public class ProfileActivity extends Activity implements HeaderFragment.OnButtonClickListener {

    private static final String DEBUG_TAG = ProfileActivity.class.getSimpleName();

    /**
     * Extra key under which the starter must put the User parcelable to display; onCreate reads it
     * with no null check, so starting this activity without it fails.
     */
    public static final String INTENT_KEY_CURRENT_USER = "currentUser";

    /**
     * Fixed once in onCreate: CURRENT_USER when the shown user's id equals the signed-in user's
     * id, OTHER_USER otherwise. It decides which sections exist, what the header shows and whether
     * the images can be tapped.
     */
    public static enum Mode {
        CURRENT_USER,
        OTHER_USER
    }

    private LinearLayout mContentLayout;
    private ImageView mProfileImageView;
    private ImageView mCoverImageView;
    private TextView mUserNameTextView;

    private HeaderFragment mHeaderFragment;

    private Mode mMode;

    /**
     * Replaced with fresher data by onUserDataSynced and onUserInfoFetch, but only by a User with
     * the same id, so the id that chose mMode never changes.
     */
    User mProfileUser;

    /**
     * These sections are created only for the mode that needs them and stay null otherwise: the
     * info view only for CURRENT_USER, tutors and lessons only for OTHER_USER, badges for both.
     */
    private ProfileInfoView mProfileInfoView;
    private ProfileTutorsView mProfileTutorsView;
    private ProfileLessonView mProfileLessonView;
    private ProfileAllBadgesView mProfileBadgesView;

    /**
     * One listener is shared by both images; openCropImagePanel tells them apart by view id.
     */
    private View.OnClickListener mOnProfileImageClickListener;
    /**
     * Registered in onCreate and unregistered in onDestroy, so broadcasts are handled for the
     * whole life of the activity, including while it is stopped.
     */
    private MessageReceiver mMessageReceiver;
    private IntentFilter mMessageFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(DEBUG_TAG, "onCreate");
        setContentView(R.layout.activity_profile);

        Intent intent = getIntent();
        // getExtras() is dereferenced directly, so an Intent with no extras fails here as well.
        mProfileUser = intent.getExtras().getParcelable(INTENT_KEY_CURRENT_USER);
        User currentUser = AppManager.getInstance(this).getCurrentUser();
        // Ids are compared as ints. mMode must be set before the header and the sections below are
        // configured, because both branch on it.
        mMode = mProfileUser.getUserId() == currentUser.getUserId() ? Mode.CURRENT_USER : Mode.OTHER_USER;

        mContentLayout = (LinearLayout) findViewById(R.id.profile_scroll_content);
        mProfileImageView = (ImageView) findViewById(R.id.profile_image);
        mCoverImageView = (ImageView) findViewById(R.id.profile_cover);
        mUserNameTextView = (TextView) findViewById(R.id.profile_username);

        mMessageReceiver = new MessageReceiver();
        mMessageFilter = new IntentFilter();
        // Each action added here needs a matching branch in MessageReceiver.onReceive; an action
        // not listed here never reaches the receiver.
        mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_USER_DATA_DID_SYNC");
        mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_USER_PROFILE_IMG_DID_UPDATE");
        mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_USER_PROFILE_COVER_DID_UPDATE");
        mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_USER_INFO_DID_FETCH");
        mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_USER_FRIEND_REQUEST_DID_SEND");
        mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_USER_FRIEND_REQUEST_STATUS_DID_UPDATE");
        mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_USER_FRIEND_DID_REMOVE");
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, mMessageFilter);

        mHeaderFragment = (HeaderFragment) getFragmentManager()
                .findFragmentById(R.id.profile_header);
        mHeaderFragment.setLeftButton(HeaderFragment.TAG_BACK);
        mHeaderFragment.setRightButton(HeaderFragment.TAG_EDIT_PROFILE);
        // The own-profile title and edit button are set first and then overwritten for another
        // user or a guest. Guests therefore see their own profile with the other-user title and no
        // right button.
        mHeaderFragment.setHeaderTitle(PreferenceUtils.getInstance(this).getStringValue("PROFILE_TITLE_MY_PROFILE"));
        if (mMode == Mode.OTHER_USER) {
            mHeaderFragment.setHeaderTitle(PreferenceUtils.getInstance(this).getStringValue("PROFILE_TITLE_USER_PROFILE"));
            mHeaderFragment.setRightButton(HeaderFragment.TAG_UNDEFINED);
        } else if (mProfileUser.getLoginType() == User.LOGIN_TYPE_GUEST) {
            // for this login type, do not show the detail button.
            mHeaderFragment.setHeaderTitle(PreferenceUtils.getInstance(this).getStringValue("PROFILE_TITLE_USER_PROFILE"));
            mHeaderFragment.setRightButton(HeaderFragment.TAG_UNDEFINED);
        }

        // Sections must exist before getUserInfoFromServer runs, because in CURRENT_USER mode it
        // writes straight into mProfileInfoView and mProfileBadgesView.
        setupProfileImages();
        setupDetailsScrollView();

        getUserInfoFromServer();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.v(DEBUG_TAG, "onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.v(DEBUG_TAG, "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.v(DEBUG_TAG, "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.v(DEBUG_TAG, "onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v(DEBUG_TAG, "onDestroy");
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so the finish animation slides right, the reverse of the left slide
        // used when opening details screens from here.
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled crop leaves both images untouched. The request code tells which image the
        // cropped file belongs to.
        if (resultCode == RESULT_OK) {
            String filePath = null;
            Uri imageUri = null;

            switch (requestCode) {
                case ActivityCode.CROP_PROFILE:
                    filePath = data.getExtras().getString("croppedImage");
                    // The path string is parsed as a Uri for display and then turned back into the
                    // same string for the File, so the upload reads the path the cropper returned.
                    imageUri = Uri.parse(filePath);
                    // The new image is shown right away, before the upload result is known. The
                    // PROFILE_IMG_DID_UPDATE broadcast later reloads it from AppManager.
                    mProfileImageView.setImageURI(imageUri);

                    File profileImageFile = new File(imageUri.toString());
                    AppManager.getInstance(this).uploadProfileIcon(profileImageFile);
                    break;

                case ActivityCode.CROP_COVER:
                    filePath = data.getExtras().getString("croppedImage");
                    imageUri = Uri.parse(filePath);
                    mCoverImageView.setImageURI(imageUri);

                    File profileCoverFile = new File(imageUri.toString());
                    AppManager.getInstance(this).uploadProfileCover(profileCoverFile);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The order of the addView calls below sets the top-to-bottom order of the sections. Own
     * profile: info, separator, badges. Other user: separator, badges, lessons, tutors.
     */
    private void setupDetailsScrollView() {
        switch (mMode) {
            case CURRENT_USER:
                setupInfoView();
                addGreenSeparator();
                setupBadgesView(BadgeDetailsActivity.MODE_SELF);
                break;
            case OTHER_USER:
                addGreenSeparator();
                setupBadgesView(BadgeDetailsActivity.MODE_OTHER);
                setupLessonsView();
                setupArtistListView();
                break;
            default:
                break;
        }
    }

    private void setupProfileImages() {
        mUserNameTextView.setText(mProfileUser.getUsername());

        mOnProfileImageClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Images of another user cannot be changed, so taps are ignored in that mode.
                if (mMode != Mode.OTHER_USER) {
                    openCropImagePanel(view);
                }
            }
        };

        // set on click listener to change the profile image
        mProfileImageView.setOnClickListener(mOnProfileImageClickListener);
        mCoverImageView.setOnClickListener(mOnProfileImageClickListener);
    }

    private void setupInfoView() {
        mProfileInfoView = new ProfileInfoView(this);
        // The join-us action opens the URL from a string resource in whatever app handles
        // ACTION_VIEW.
        mProfileInfoView.setCallback(new ProfileInfoView.ProfileInfoViewCallback() {

            @Override
            public void onJoinUsClick() {
                String url = getResources().getString(R.string.API_CONSTANT_JION_US);
                Uri uri = Uri.parse(url);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(browserIntent);
            }
        });
        mContentLayout.addView(mProfileInfoView);
    }

    private void addGreenSeparator() {
        View view = new View(this);
        // getDimension returns a float in pixels, and the cast drops the fraction; for example,
        // 2.75 becomes a 2-pixel-high bar.
        float heightDp = this.getResources().getDimension(R.dimen.profile_green_separator_height);
        int heightPx = (int) heightDp;

        // Full width of the content column and a fixed height, so it shows as a horizontal bar
        // between sections.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, heightPx);
        view.setLayoutParams(layoutParams);
        view.setBackgroundColor(getResources().getColor(R.color.profile_green_separator_color));

        mContentLayout.addView(view);
    }

    private void setupArtistListView() {
        mProfileTutorsView = new ProfileTutorsView(this);
        mProfileTutorsView.setCallback(new ProfileTutorsView.ProfileTutorsViewCallback() {

            @Override
            public void onTutorClick(Celebrity tutor) {
                Log.d(DEBUG_TAG, "tutor: " + tutor.getCelebrityName());
                showCelebrityDetails(tutor.getCelebrityId());
            }
        });
        mContentLayout.addView(mProfileTutorsView);
    }

    /**
     * The mode value is handed to the badges view so that badge details can tell one's own badges
     * from another user's.
     */
    private void setupBadgesView(int mode) {
        mProfileBadgesView = new ProfileAllBadgesView(this);
        mProfileBadgesView.setMode(mode);
        mContentLayout.addView(mProfileBadgesView);
    }

    private void openCropImagePanel(View view) {
        Intent intent = new Intent(this, CropperActivity.class);

        // Both the Intent extra and the request code carry the same constant, so the cropper and
        // onActivityResult agree on which image is being cropped. Clicks from any other view id
        // start nothing.
        switch (view.getId()) {
            case R.id.profile_cover:
                intent.putExtra("requestCode", ActivityCode.CROP_COVER);
                startActivityForResult(intent, ActivityCode.CROP_COVER);
                break;
            case R.id.profile_image:
                intent.putExtra("requestCode", ActivityCode.CROP_PROFILE);
                startActivityForResult(intent, ActivityCode.CROP_PROFILE);
                break;
            default:
                break;
        }
    }

    private void setupLessonsView() {
        mProfileLessonView = new ProfileLessonView(this);
        mProfileLessonView.setCallback(new ProfileLessonView.ProfileLessonViewCallback() {

            @Override
            public void onLessonClick(Lesson lesson) {
                Log.d(DEBUG_TAG, "lesson: " + lesson.getTitle());
                Intent intent = new Intent(ProfileActivity.this, LessonDetailsActivity.class);
                // The whole Lesson is passed in the Intent, not just an id.
                intent.putExtra("intentLesson", lesson);
                startActivity(intent);
            }
        });
        mContentLayout.addView(mProfileLessonView);
    }

    private void showCelebrityDetails(int celebrityId) {
        Intent intent = new Intent(this, CelebrityDetailsActivity.class);
        intent.putExtra("intentCelebrityId", celebrityId);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    /**
     * For one's own profile, locally held data fills the screen at once. For another user, only a
     * server request is made, and this activity learns the result solely through the
     * USER_INFO_DID_FETCH broadcast handled in MessageReceiver.
     */
    public void getUserInfoFromServer() {
        if (mMode == Mode.CURRENT_USER) {
            updateCurrentUserInfo();
            updateUserProfileImage();
            updateUserCoverImage();
        } else {
            AppManager.getInstance(this).getUserInfoFromServer(mProfileUser.getUserId());
        }
    }

    /**
     * Valid only in CURRENT_USER mode, since mProfileInfoView is null otherwise. Badges come from
     * AppManager's current-user data, not from mProfileUser.
     */
    public void updateCurrentUserInfo() {
        List<BadgeProgress> badges = AppManager.getInstance(this)
                .getCurrentUserBadges();

        mUserNameTextView.setText(mProfileUser.getUsername());
        mProfileInfoView.setCoinAmount(mProfileUser.getCoins());
        mProfileBadgesView.displayBadges(badges);
    }

    public void updateUserProfileImage() {
        Bitmap image = AppManager.getInstance(this).loadCurrentUserProfileImg();
        if (image != null) {
            mProfileImageView.setImageBitmap(image);
        } else {
            mProfileImageView.setImageResource(R.drawable.common_default_profile);
        }
    }

    public void updateUserCoverImage() {
        Bitmap image = AppManager.getInstance(this).loadCurrentUserProfileCover();
        if (image != null) {
            mCoverImageView.setImageBitmap(image);
        } else {
            mCoverImageView.setBackgroundResource(R.drawable.common_default_profile_cover);
        }
    }

    public void onUserDataSynced() {
        User user = AppManager.getInstance(this).getCurrentUser();
        // This id check passes under the same comparison that chose CURRENT_USER in onCreate, the
        // only mode in which updateCurrentUserInfo has an info view to write to.
        if (user != null && user.getUserId() == mProfileUser.getUserId()) {
            mProfileUser = AppManager.getInstance(this).getCurrentUser();
            updateCurrentUserInfo();
            updateUserCoverImage();
            updateUserProfileImage();
        }
    }

    /**
     * On failure only a toast is shown and the sections keep their current content. On success, a
     * result whose user id differs from the shown profile is ignored, since the broadcast reaches
     * every registered receiver.
     */
    public void onUserInfoFetch(boolean success, UserInfoResult fetchResult) {
        if (!success) {
            String message = PreferenceUtils.getInstance(this).getStringValue("PROFILE_LOADING_FAIL");
            DialogUtils.showToastMessage(this, message, Toast.LENGTH_SHORT, Gravity.CENTER);
        } else {
            if (fetchResult.getUser().getUserId() == mProfileUser.getUserId()) {
                mProfileUser = fetchResult.getUser();
                // Both images are downloaded again by user id rather than taken from the result
                // object.
                loadUserCoverImage(mProfileUser.getUserId(), mCoverImageView);
                loadUserProfileImage(mProfileUser.getUserId(), mProfileImageView);

                // The raw badge progress array is merged by AppManager into BadgeProgress entries
                // before display.
                List<BadgeProgress> badges = AppManager.getInstance(this).getBadgeWithUserProgressByBadgeProgressArray(fetchResult.getBadgeProgresses());
                mProfileBadgesView.displayBadges(badges);
                mProfileTutorsView.displayCelebrities(fetchResult.getCelebrities());

                mProfileLessonView.displaySuggestedLessons(fetchResult.getLessons());

                // The friend request status picks the right header button. For example,
                // STATUS_WAITING gives the cancel-request button and STATUS_ACCEPTED gives
                // remove-friend; any unlisted status keeps TAG_UNDEFINED, the tag onCreate uses to
                // leave the button empty.
                int rightTag = HeaderFragment.TAG_UNDEFINED;
                switch (fetchResult.getFriendRequestStatus()) {
                    case UserFriendRequest.STATUS_NONE:
                        rightTag = HeaderFragment.TAG_ADD_FRIEND;
                        break;
                    case UserFriendRequest.STATUS_WAITING:
                        rightTag = HeaderFragment.TAG_CANCEL_FRIEND_REQUEST;
                        break;
                    case UserFriendRequest.STATUS_ACCEPTED:
                        rightTag = HeaderFragment.TAG_REMOVE_FRIEND;
                        break;
                    default:
                        break;
                }
                mHeaderFragment.setRightButton(rightTag);
            }
        }
    }

    public void loadUserProfileImage(int userId, ImageView imageView) {
        // The third constructor argument is the only difference from the cover loader, apart from
        // the target view and the default drawable. The same drawable serves as placeholder and as
        // failure image.
        ImageDownloadTask task = new UserImageDownloadTask(this, userId, 1);
        task.setFadeInOnComplete(true);
        task.setFailedResId(R.drawable.common_default_profile);
        task.setImageView(mProfileImageView);
        task.setPlaceHolderResId(R.drawable.common_default_profile);
        task.execute();
    }

    public void loadUserCoverImage(int userId, ImageView imageView) {
        ImageDownloadTask task = new UserImageDownloadTask(this, userId, 2);
        task.setFadeInOnComplete(true);
        task.setFailedResId(R.drawable.common_default_profile_cover);
        task.setImageView(mCoverImageView);
        task.setPlaceHolderResId(R.drawable.common_default_profile_cover);
        task.execute();
    }

    /**
     * The progress dialog shown here is hidden only in onFriendRequestSent, which runs when the
     * FRIEND_REQUEST_DID_SEND broadcast arrives.
     */
    public void sendFriendRequest() {
        DialogUtils.showProgressDialog(this, null);
        AppManager.getInstance(this).sendFriendRequest(mProfileUser.getUserId());
    }

    /**
     * A missing "success" extra reads as false in the receiver and lands in the failure branch
     * here. On success the button flips to cancel-request, matching the new waiting state.
     */
    public void onFriendRequestSent(boolean success) {
        DialogUtils.hideProgressDialog();
        if (success) {
            String message = getResources().getString(R.string.PROFILE_SEND_FRIEND_REQUEST_SUCCESS);
            DialogUtils.showToastMessage(this, message, Toast.LENGTH_SHORT, Gravity.CENTER);
            mHeaderFragment.setRightButton(HeaderFragment.TAG_CANCEL_FRIEND_REQUEST);
            //send friend request message to the other user
            sendUpdateFriendNotification();
        } else {
            String message = getResources().getString(R.string.PROFILE_SEND_FRIEND_REQUEST_FAIL);
            DialogUtils.showToastMessage(this, message, Toast.LENGTH_SHORT, Gravity.CENTER);
        }
    }

    /**
     * The request is marked canceled with both user ids plus the other user's chat id. It is the
     * only status update this screen sends, which is why the status-update broadcast is treated as
     * a cancel result.
     */
    public void cancelFriendRequest() {
        DialogUtils.showProgressDialog(this, null);

        int currentUserId = AppManager.getInstance(this).getCurrentUser().getUserId();
        int recipientId = mProfileUser.getUserId();
        int opponentQbChatId = mProfileUser.getQbChatId();
        int status = UserFriendRequest.STATUS_CANCELED;
        AppManager.getInstance(this).updateFriendRequest(currentUserId, recipientId, opponentQbChatId, status);
    }

    public void onFriendReqeustCancel(boolean success) {
        DialogUtils.hideProgressDialog();
        if (success) {
            String message = getResources().getString(R.string.PROFILE_CANCEL_FRIEND_REQUEST_SUCCESS);
            DialogUtils.showToastMessage(this, message, Toast.LENGTH_SHORT, Gravity.CENTER);
            mHeaderFragment.setRightButton(HeaderFragment.TAG_ADD_FRIEND);
            sendUpdateFriendNotification();
        } else {
            String message = getResources().getString(R.string.PROFILE_CANCEL_FRIEND_REQUEST_FAIL);
            DialogUtils.showToastMessage(this, message, Toast.LENGTH_SHORT, Gravity.CENTER);
        }
    }

    public void confirmRemoveFriend() {
        getResources().getString(R.string.PROFILE_TITLE_USER_PROFILE);
        String messageFormat = getResources().getString(R.string.PROFILE_REMOVE_FRIEND_CONFIRM);
        // The format string gets the username as its single argument.
        String message = String.format(messageFormat, mProfileUser.getUsername());
        String positiveButtonTitle = getResources().getString(R.string.COMMON_YES);
        String negativeButtonTitle = getResources().getString(R.string.COMMON_NO);
        DialogUtils.showDialog(this, null, message, positiveButtonTitle, negativeButtonTitle, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button removes; the negative button or dismissing the dialog
                // does nothing.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    removeFriend();
                }
            }
        });
    }

    public void removeFriend() {
        DialogUtils.showProgressDialog(this, null);
        AppManager.getInstance(this).removeFriend(mProfileUser.getUserId());
    }

    /**
     * After a removal the button returns to add-friend, the same state as having no request at
     * all.
     */
    public void onFriendRemoved(boolean success) {
        DialogUtils.hideProgressDialog();
        if (success) {
            String message = getResources().getString(R.string.PROFILE_REMOVE_FRIEND_SUCCESS);
            DialogUtils.showToastMessage(this, message, Toast.LENGTH_SHORT, Gravity.CENTER);
            mHeaderFragment.setRightButton(HeaderFragment.TAG_ADD_FRIEND);
            sendUpdateFriendNotification();
        } else {
            String message = getResources().getString(R.string.PROFILE_REMOVE_FRIEND_FAIL);
            DialogUtils.showToastMessage(this, message, Toast.LENGTH_SHORT, Gravity.CENTER);
        }
    }

    /**
     * Called after each successful send, cancel or remove. It messages the shown user's chat id
     * with the signed-in user, so the other side can refresh its friendship state.
     */
    public void sendUpdateFriendNotification() {
        //notify the other user about the friendship change
        User currentUser = AppManager.getInstance(this).getCurrentUser();
        ChatManager.getInstance(this).sendFriendRequestMessage(mProfileUser.getQbChatId(), currentUser);
    }

    private class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions are matched without regard to case. The image-update broadcasts are acted on
            // only for one's own profile, since they reload AppManager's current-user images.
            String action = intent.getAction();

            if (action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_USER_DATA_DID_SYNC")) {
                onUserDataSynced();
            } else if (action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_USER_INFO_DID_FETCH")) {
                boolean success = intent.getBooleanExtra("success", false);
                // The parcelable is passed on without a check; on failure onUserInfoFetch never
                // reads it.
                UserInfoResult fetchResult = (UserInfoResult) intent.getParcelableExtra("dataObject");
                onUserInfoFetch(success, fetchResult);
            } else if (action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_USER_PROFILE_IMG_DID_UPDATE")) {
                if (mMode == Mode.CURRENT_USER) {
                    updateUserProfileImage();
                }
            } else if (action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_USER_PROFILE_COVER_DID_UPDATE")) {
                if (mMode == Mode.CURRENT_USER) {
                    updateUserCoverImage();
                }
            } else if (action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_USER_FRIEND_REQUEST_DID_SEND")) {
                boolean success = intent.getBooleanExtra("success", false);
                onFriendRequestSent(success);
            } else if (action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_USER_FRIEND_REQUEST_STATUS_DID_UPDATE")) {
                // Every status-update broadcast is reported as a cancellation outcome; see
                // cancelFriendRequest.
                boolean success = intent.getBooleanExtra("success", false);
                onFriendReqeustCancel(success);
            } else if (action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_USER_FRIEND_DID_REMOVE")) {
                boolean success = intent.getBooleanExtra("success", false);
                onFriendRemoved(success);
            }
        }
    }

    @Override
    public void onHeaderButtonClick(int tag) {
        switch (tag) {
            case HeaderFragment.TAG_BACK:
                onBackPressed();
                break;
            case HeaderFragment.TAG_EDIT_PROFILE:
                Intent intent = new Intent(this, ProfileDetailsActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                break;
            case HeaderFragment.TAG_ADD_FRIEND:
                sendFriendRequest();
                break;
            case HeaderFragment.TAG_CANCEL_FRIEND_REQUEST:
                cancelFriendRequest();
                break;
            case HeaderFragment.TAG_REMOVE_FRIEND:
                confirmRemoveFriend();
                break;
            default:
                break;
        }
    }
}
