/*
 * Runs the app's main screen: a header, a footer, left and right sliding menus, and one content
 * fragment in the main container that is swapped in response to header, menu, footer and category
 * callbacks. mCurrentFragment records the content fragment last shown, and most show methods check
 * its type so they do not rebuild a screen that is already on display. Local broadcasts from
 * elsewhere in the app reach MessageReceiver, which is registered in onCreate and unregistered in
 * onDestroy. It turns them into login prompts, badge count updates, chat enablement and footer
 * visibility changes. The back button first closes an open menu, then the header dropdown, then
 * defers to a BackableFragment, and only after that asks whether to exit.
 */
package com.talmedor.edutube;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import com.talmedor.android.library.BZUtils;
import com.talmedor.edutube.badge.BadgeProgress;
import com.talmedor.edutube.badge.UserBadge;
import com.talmedor.edutube.category.CategoryFragment;
import com.talmedor.edutube.celebrity.CelebrityListFragment;
import com.talmedor.edutube.chat.ChatListFragment;
import com.talmedor.edutube.chat.ChatManager;
import com.talmedor.edutube.footer.FooterFragment;
import com.talmedor.edutube.header.HeaderFragment;
import com.talmedor.edutube.header.HeaderMenuFragment;
import com.talmedor.edutube.header.HeaderMenuItem;
import com.talmedor.edutube.lesson.Course;
import com.talmedor.edutube.lesson.LessonListFragment;
import com.talmedor.edutube.lesson.LessonListFragment.Type;
import com.talmedor.edutube.main.AppManager;
import com.talmedor.edutube.main.PreferenceUtils;
import com.talmedor.edutube.notification.NotificationFragment;
import com.talmedor.edutube.settings.SettingFragment;
import com.talmedor.edutube.shop.ShopFragment;
import com.talmedor.edutube.user.LoginActivity;
import com.talmedor.edutube.user.ProfileActivity;
import com.talmedor.edutube.user.User;
import com.talmedor.edutube.utils.DialogUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * The header, left menu, header dropdown, category list and footer each report clicks through the
 * interfaces implemented here, and the sliding menu reports open and close events the same way.
 */
public class ContentActivity extends Activity implements
        HeaderFragment.OnButtonClickListener,
        MenuFragment.OnButtonClickListener,
        SlidingMenu.OnOpenListener,
        SlidingMenu.OnCloseListener,
        HeaderMenuFragment.OnMenuItemClickListener,
        CategoryFragment.OnCategoryClickListener,
        FooterFragment.FooterFragmentListener {
    private static final String DEBUG_TAG = "ContentActivity";
    /**
     * Built in onCreate and attached over the content. Only the left menu is active at first; the
     * mode becomes LEFT_RIGHT when enableChatList runs.
     */
    private SlidingMenu mSlidingMenu;
    /**
     * Both menu fragments are created in onCreate and committed in the same transaction into the
     * left and right menu frames.
     */
    private MenuFragment mMenuFragment;
    private ChatListFragment mChatListFragment;
    private HeaderFragment mHeaderFragment;
    /**
     * Non-null only while the header dropdown is added. onBackPressed and hideHeaderMenuFragment
     * treat non-null as "dropdown open", and onHeaderMenuItemClick sets it back to null.
     */
    private HeaderMenuFragment mHeaderMenuFragment;
    /**
     * Set only by the show methods when they put a new fragment into the main container. Their
     * type checks rely on this field, not on what the FragmentManager currently holds.
     */
    private Fragment mCurrentFragment;

    /**
     * Put into the result intent under intentTag when the user confirms exit.
     */
    public enum Tag {
        BACK,
    }

    /**
     * Both are created in onCreate. The same receiver instance has to be passed to
     * unregisterReceiver in onDestroy.
     */
    private MessageReceiver mMessageReceiver;
    private IntentFilter mMessageFilter;

    /**
     * Each local broadcast is dispatched by its action string, compared ignoring case. An action
     * that matches no branch has no effect.
     */
    private class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if(action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_REQUEST_USER_LOGIN")) {
                // A missing extra reads as false. A request without extras therefore opens a login
                // screen that allows neither guest login nor going back.
                boolean allowGuestLogin = intent.getBooleanExtra("dataObject", false);
                boolean allowBackPress = intent.getBooleanExtra("dataObjectSecond", false);
                showLogin(allowGuestLogin, allowBackPress);

            } else if(action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_USER_DATA_DID_SYNC")) {
                boolean success = intent.getBooleanExtra("success", false);
                // Chat login and friend list enablement happen only after a successful sync. A
                // failed sync, or one without a success extra, leaves chat untouched.
                if(success == true) {
                    AppManager.getInstance(ContentActivity.this).loginQbChat();
                    ContentActivity.this.enableFriendListIfAvailable();
                }

            } else if(action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_BADGE_DID_AWARD")) {
                // The awarded badges arrive as a parcelable array list under dataObject.
                List<UserBadge> badgeList = intent.getParcelableArrayListExtra("dataObject");
                ContentActivity.this.showBadgeAwards(badgeList);

            } else if(action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_CHAT_USER_DID_LOGIN")) {
                // Once chat login completes, the unread count is refreshed and the right chat menu
                // is made reachable.
                ContentActivity.this.updateChatMessageBadgeCount();
                ContentActivity.this.enableChatList();

            } else if(action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_CHAT_MESSAGE_DID_RECEIVE")
                    || action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_GROUP_CHAT_MESSAGE_DID_RECEIVE")) {
                // Messages from one-to-one chats and from group chats both refresh the right
                // header badge.
                ContentActivity.this.updateChatMessageBadgeCount();

            } else if(action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_USER_FRIEND_REQUEST_DID_UPDATE")
                    || action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_USER_FRIEND_REQUEST_STATUS_DID_UPDATE")
                    || action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_CHATROOM_REQUEST_DID_RECEIVE")
                    || action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_CHATROOM_REQUEST_STATUS_DID_UPDATE")
                    || action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_FRIEND_REQUEST_ALL_READ")
                    || action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_CHATROOM_REQUEST_ALL_READ")) {
                // Changes to friend requests or chat room requests, including marking all of them
                // read, recount unread notifications for the left header badge.
                ContentActivity.this.updateMenuBadgeCount();

            } else if(action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_BADGE_DID_CLICK")) {
                BadgeProgress badge = intent.getParcelableExtra("dataObject");

            } else if(action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_LESSON_FRAGMENT_DID_STOP")) {
                // When the lesson fragment stops, any open header dropdown is closed along with
                // it.
                ContentActivity.this.hideHeaderMenuFragment();
            } else if(action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_HIDE_FOOTER")) {
                hideFooterFragment();
            } else if(action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_SHOW_FOOTER")) {
                showFooterFragment();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(DEBUG_TAG, "onCreate");

        setContentView(R.layout.activity_content);

        // The receiver is registered before the fragments are set up. Each action added here only
        // has an effect if MessageReceiver has a branch for it.
        mMessageReceiver = new MessageReceiver();

        mMessageFilter = new IntentFilter();
        mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_REQUEST_USER_LOGIN");
        mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_USER_DATA_DID_SYNC");
        mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_BADGE_DID_AWARD");
        mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_CHAT_USER_DID_LOGIN");
        mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_CHAT_MESSAGE_DID_RECEIVE");
        mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_GROUP_CHAT_MESSAGE_DID_RECEIVE");
        mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_USER_FRIEND_REQUEST_DID_UPDATE");
        mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_USER_FRIEND_REQUEST_STATUS_DID_UPDATE");
        mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_CHATROOM_REQUEST_DID_RECEIVE");
        mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_CHATROOM_REQUEST_STATUS_DID_UPDATE");
        mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_FRIEND_REQUEST_ALL_READ");
        mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_CHATROOM_REQUEST_ALL_READ");
        mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_LESSON_FRAGMENT_DID_STOP");
        mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_BADGE_DID_CLICK");
        mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_HIDE_FOOTER");
        mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_SHOW_FOOTER");
        // Registered with LocalBroadcastManager, so only broadcasts sent through it within this
        // process arrive here.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, mMessageFilter);

        // Step 0: Initialize Quickblox SDK
        ChatManager.getInstance(this).initQuickbloxFramework();
        // The chat session is requested after the framework has been initialised on the line
        // above.
        ChatManager.getInstance(this).createQuickbloxSession();

        // Step 1: Header View
        FragmentManager manager = getFragmentManager();
        // The header is a fragment declared in the layout, so it exists once setContentView has
        // run. The left button opens the menu, and both right buttons stay unset until
        // enableChatList gives the right one the message role.
        mHeaderFragment = (HeaderFragment) manager.findFragmentById(R.id.content_fragment_header);
        mHeaderFragment.setLeftButton(HeaderFragment.TAG_MENU);
        mHeaderFragment.setRight2ndButton(HeaderFragment.TAG_UNDEFINED);
        mHeaderFragment.setRightButton(HeaderFragment.TAG_UNDEFINED);

        // Step 2: Sliding Menu
        mSlidingMenu = new SlidingMenu(this);
        // LEFT mode lets only the left menu open, so the right menu set below cannot be swiped
        // open until the mode changes. TOUCHMODE_MARGIN starts a swipe only from the screen edge.
        // A fade degree of zero and a scroll scale of zero keep the menu from fading or moving in
        // parallax.
        mSlidingMenu.setMode(SlidingMenu.LEFT);
        mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        mSlidingMenu.setBehindOffsetRes(R.dimen.app_settings_side_menu_offset);
        mSlidingMenu.setFadeDegree(0.0f);
        mSlidingMenu.setBehindScrollScale(0f);
        mSlidingMenu.setShadowDrawable(R.drawable.sliding_menu_shadow);
        mSlidingMenu.setShadowWidthRes(R.dimen.app_settings_side_menu_shadow_width);
        // SLIDING_CONTENT slides only the content view and leaves the window decor in place.
        mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);

        // These layouts supply the frame_left_menu and frame_right_menu containers that the
        // fragment transaction below fills.
        mSlidingMenu.setSecondaryMenu(R.layout.frame_right_menu);
        mSlidingMenu.setMenu(R.layout.frame_left_menu);

        mSlidingMenu.setSecondaryShadowDrawable(R.drawable.secondary_sliding_menu_shadow);
        // Opening the menu shows the footer. Closing it hides the soft keyboard.
        mSlidingMenu.setOnOpenListener(this);
        mSlidingMenu.setOnCloseListener(this);

        // Step 3: Left Menu Layer
        mMenuFragment = new MenuFragment();
        // setRetainInstance keeps this fragment instance across configuration changes instead of
        // recreating it.
        mMenuFragment.setRetainInstance(true);

        FragmentManager fragmentManager = getFragmentManager();
        // The left and right menu fragments share one transaction, which is committed once, after
        // the right menu has been added.
        FragmentTransaction backTransaction = fragmentManager.beginTransaction();
        backTransaction.replace(R.id.frame_left_menu, mMenuFragment);

        // Step 4: Right Menu Layer
        mChatListFragment = new ChatListFragment();
        mChatListFragment.setRetainInstance(true);
        backTransaction.replace(R.id.frame_right_menu, mChatListFragment);

        backTransaction.commit();

        // for debugging BackStack
        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                Log.d(DEBUG_TAG, "onBackStackChanged");
            }
        });

        // Step 5: Show the default page!
        Intent intent = getIntent();
        // A non-zero toSearchCourse extra opens the lesson list filtered by that course. For
        // example, id 12 with a title that localizes to "Algebra" gives the keyword "Course:
        // Algebra". A zero or absent extra shows categories instead. Only that branch checks for a
        // current user.
        if (intent.getIntExtra("toSearchCourse", 0) != 0) {
            int courseId = intent.getIntExtra("toSearchCourse", 0);
            Course course = AppManager.getInstance(this).getCourseById(courseId);
            showLesson(LessonListFragment.Type.ALL_LESSONS,  "Course: " + AppManager.getInstance(this).getLocalizedString(course.getTitle()));
        } else {
            showCategory();
            showLoginIfNoCurrentUser();
        }

        // Step 6: Finish Up
        AppManager.getInstance(this).handleAppDidBecomeActive(true);

        AppManager.getInstance(this).alertIfVideoDownloadUnfinished(this);
    }


    @Override
	protected void onStart() {
		super.onStart();

        Log.d(DEBUG_TAG, "onStart");

        // The application object holds a background flag. Clearing it after the call means the
        // active handler runs once per return, not on every onStart.
        MyApplication app = (MyApplication) getApplication();
        if(app.isAppWentToBackground()) {
            AppManager.getInstance(this).handleAppDidBecomeActive(true);
            app.setAppWentToBackground(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(DEBUG_TAG, "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(DEBUG_TAG, "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(DEBUG_TAG, "onStop");
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, pairing the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
        Log.d(DEBUG_TAG, "onDestroy");
    }

    @Override
    public void onBackPressed() {
        // The order is fixed: an open side menu closes first, then the header dropdown, then the
        // content fragment's own back handling. super.onBackPressed is never reached.
        if(mSlidingMenu.isMenuShowing() || mSlidingMenu.isSecondaryMenuShowing()) {
            mSlidingMenu.toggle();

        } else if(mHeaderMenuFragment != null) {
            // Passing null removes the dropdown and resets the header title options without
            // changing the content screen.
            onHeaderMenuItemClick(null);

        } else if(mCurrentFragment != null && mCurrentFragment instanceof BackableFragment) {
            BackableFragment backableFragment = (BackableFragment) mCurrentFragment;
            // When the fragment has no further step back, back becomes an exit confirmation.
            if(backableFragment.canGoBack() == true) {
                backableFragment.onBackPressed();
            } else {
                confirmExit();
            }
        } else {
            confirmExit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /*
     * ON ACTIVITY RESULT: Communication with subviews
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(DEBUG_TAG, "onActivityResult: " + requestCode);
        // In-app billing looks at the result first. Only results it does not claim reach the
        // default handling.
        if(AppManager.getInstance(this).handleIabPurchaseActivityResult(requestCode, resultCode, data)) {
            Log.d(DEBUG_TAG, "onActivityResult handled by In app billing");
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /***********************************************************************************************
     * UI Interaction Related Code
     **********************************************************************************************/
    /*
     * INTERFACE: HeaderFragment.OnButtonClickListener
     */
    @Override
    public void onHeaderButtonClick(int flag) {
        // Flags that are not listed are ignored.
        switch(flag) {
        case HeaderFragment.TAG_MENU:
            mSlidingMenu.toggle();
            break;
        case HeaderFragment.TAG_MESSAGE:
            // The message button toggles the right chat menu. It opens the menu only when a
            // secondary menu exists.
            if(mSlidingMenu.isSecondaryMenuShowing()) {
                mSlidingMenu.showContent();

            } else if(mSlidingMenu.getSecondaryMenu() != null) {
                mSlidingMenu.showSecondaryMenu();
            }
            break;
        case HeaderFragment.TAG_TITLE:
            // showHeaderMenu does nothing if the dropdown is already open, so repeated taps on the
            // title do not stack dropdowns.
            showHeaderMenu();
            break;
        }
    }

    /*
     * INTERFACE: MenuFragment.OnButtonClickListener
     */
    @Override
    public void onMenuButtonClick(int id) {
        // switch view
        switch(id) {
        // Profile starts a new activity without toggling the menu. The other entries toggle the
        // menu closed before switching content, since they are clicked while it is open.
        case R.id.menu_layout_profile:
            showProfile();
            break;
        case R.id.menu_button_category:
            mSlidingMenu.toggle();
            showCategory();
            break;
        case R.id.menu_button_lesson:
            mSlidingMenu.toggle();
            showLesson(Type.ALL_LESSONS, "");
            break;
        case R.id.menu_button_message:
            mSlidingMenu.toggle();
            showNotification();
            break;
        case R.id.menu_button_settings:
            mSlidingMenu.toggle();
            showSettings();
            break;
        case R.id.menu_button_logout:
            mSlidingMenu.toggle();
            // A progress dialog goes up before AppManager's logout runs.
            DialogUtils.showProgressDialog(this, null);
            AppManager.getInstance(this).userLogout();
            break;
        case R.id.menu_button_celebrity:
            mSlidingMenu.toggle();
            showCelebrity("");
            break;
        case R.id.menu_button_shop:
            mSlidingMenu.toggle();
            showShop();
            break;
        default:
            break;
        }
    }

    @Override
    public void onOpen() {
        Log.d(DEBUG_TAG, "onOpen");
        // The footer is forced visible whenever a side menu opens, even if a broadcast had hidden
        // it.
        showFooterFragment();
    }

    @Override
    public void onClose() {
        // Hides the soft keyboard using the focused view's window token. With nothing focused
        // there is no token, so nothing is done.
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if(getCurrentFocus() != null) {
            IBinder binder = getCurrentFocus().getWindowToken();
            inputManager.hideSoftInputFromWindow(binder, 0);
        }
    }

    // (HeaderMenu) OnMenuItemClickListener
    @Override
    public void onHeaderMenuItemClick(HeaderMenuItem item) {

        // Callers reach this only while mHeaderMenuFragment is set. commitAllowingStateLoss does
        // not throw if the activity state has already been saved, which can be the case when this
        // runs from the lesson-fragment stop broadcast.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.remove(mHeaderMenuFragment);
        fragmentTransaction.commitAllowingStateLoss();

        if(item != null) {
            // ALL_LESSONS and MY_LESSONS switch the lesson list type. Any other tag, or a null
            // item, only resets the header title options.
            switch (item.getTag()) {
                case ALL_LESSONS:
                    showLesson(Type.ALL_LESSONS, "");
                    break;
                case MY_LESSONS:
                    showLesson(Type.MY_LESSONS, "");
                    break;
                default:
                    mHeaderFragment.resetHeaderTitleOptions();
                    break;
            }

        } else {
            mHeaderFragment.resetHeaderTitleOptions();
        }

        // Cleared last, so the next tap on the title builds a fresh dropdown.
        mHeaderMenuFragment = null;
    }


    /**
     * Called from the lesson-fragment stop broadcast. It does nothing when no dropdown is open.
     */
    public void hideHeaderMenuFragment() {
        Log.d(DEBUG_TAG, "listfragment onStop hide");
        if(mHeaderMenuFragment != null) {
            onHeaderMenuItemClick(null);
        }
    }

    // Interface: OnCategoryClickListener
    @Override
    public void onCategoryClicked(String name){
        // A category named "Math" gives the keyword "Category: Math", which the lesson list then
        // searches for.
        String keyword = String.format("%s%s", "Category: ", name);
        showLesson(Type.ALL_LESSONS, keyword);
    }

    // FooterFragment Listener
    @Override
    public void onFooterButtonClicked(int footerButtonTag) {
        // Tags that are not listed are ignored. Each tag calls the same show method as the
        // matching side menu entry, but without toggling the menu.
        switch (footerButtonTag) {
            case FooterFragment.TAG_CATEGORY:
                showCategory();
                break;
            case FooterFragment.TAG_LESSONS:
                showLesson(LessonListFragment.Type.ALL_LESSONS, "");
                break;
            case FooterFragment.TAG_CELEBS:
                showCelebrity("");
                break;
            case FooterFragment.TAG_SHOP:
                showShop();
                break;
            default:
                break;
        }
    }

    public void hideFooterFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The footer is looked up by id on each call. The commit allows state loss because these
        // calls can come from broadcasts after the state has been saved.
        transaction.hide(fragmentManager.findFragmentById(R.id.content_fragment_footer)).commitAllowingStateLoss();
    }

    public void showFooterFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.show(fragmentManager.findFragmentById(R.id.content_fragment_footer)).commitAllowingStateLoss();
    }

    // change to lesson list by keyword
    public void changeToLesson(String keyword) {
        // A null keyword is ignored. An empty one reaches showLesson, which then clears any
        // keyword search.
        if (keyword != null) {
            showLesson(Type.ALL_LESSONS, keyword);
        }
    }

    /**
     * When the celebrity list is already current, showCelebrity does nothing, so the keyword is
     * not applied to it.
     */
    public void changeToCelebrity(String keyword) {
        if (keyword != null) {
            showCelebrity(keyword);
        }
    }
    /***********************************************************************************************
     * UI Interaction Related Code: End
     **********************************************************************************************/

    private void confirmExit() {
        // Only the positive button acts. The negative button just dismisses the dialog.
        DialogUtils.showDialog(ContentActivity.this, R.string.APP_NAME, R.string.COMMON_CONFIRM_EXIT, R.string.COMMON_YES, R.string.COMMON_NO, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // The launching intent is reused as the result, tagged with Tag.BACK, and
                    // returned with RESULT_OK before finishing.
                    Intent intent = ContentActivity.this.getIntent();
                    intent.putExtra("intentTag", Tag.BACK);
                    ContentActivity.this.setResult(Activity.RESULT_OK, intent);
                    ContentActivity.this.finish();
                }
            }
        });
    }

    /***********************************************************************************************
     * Functions Related to QuickBlox Chat
     **********************************************************************************************/

    private void enableFriendListIfAvailable() {
    }

    /***********************************************************************************************
     * Functions for the header menu
     **********************************************************************************************/

    private void showHeaderMenu() {
        // A non-null field means the dropdown is already added, so the call returns without doing
        // anything.
        if (mHeaderMenuFragment == null) {

            // Header menu items
            List<HeaderMenuItem> itemList = new ArrayList<>();
            itemList.add(new HeaderMenuItem(getString(R.string.HEADER_MENU_ALL_LESSONS), HeaderMenuItem.Tag.ALL_LESSONS));
            itemList.add(new HeaderMenuItem(getString(R.string.HEADER_MENU_MY_LESSONS), HeaderMenuItem.Tag.MY_LESSONS));

            Bundle args = new Bundle();
            // The cast holds because itemList is an ArrayList. HeaderMenuItem has to be Parcelable
            // for the bundle.
            args.putParcelableArrayList("intentItems", (ArrayList<? extends Parcelable>) itemList);

            HeaderMenuFragment fragment = new HeaderMenuFragment();
            fragment.setArguments(args);

            String tag = HeaderMenuFragment.class.getName();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            // The dropdown is added, not swapped in, so it sits over the current content fragment
            // in the same container and mCurrentFragment stays unchanged. It is also put on the
            // back stack under its class name.
            fragmentTransaction.add(R.id.content_main_fragment_container, fragment, tag);
            fragmentTransaction.addToBackStack(tag);
            fragmentTransaction.commit();

            mHeaderMenuFragment = fragment;
        }
    }

    /**
     * Removes the tracked content fragment from the container. The field itself is not cleared
     * here.
     */
    private void removeCurrentFragment() {
        if (mCurrentFragment != null) {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.remove(mCurrentFragment);
            fragmentTransaction.commit();
        }
    }

    /***********************************************************************************************
     * Show Specific Fragments
     **********************************************************************************************/
    private void showLoginIfNoCurrentUser() {
        // Check the current login
        User currentUser = AppManager.getInstance(this).getCurrentUser();
        if(currentUser == null) {
            // When no user is set, login opens with guest login allowed and back press disabled.
            showLogin(true, false);
        }
    }

    /**
     * The two flags reach LoginActivity as intentAllowGuestLogin and intentAllowBackPress.
     */
    private void showLogin(boolean allowGuestLogin, boolean allowBackPress) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("intentAllowGuestLogin", allowGuestLogin);
        intent.putExtra("intentAllowBackPress", allowBackPress);
        startActivity(intent);
    }

    private void showProfile() {
        // The current user is passed as a Parcelable extra, and the new screen slides in from the
        // right.
        User user = AppManager.getInstance(this).getCurrentUser();
        Intent intent = new Intent(this, ProfileActivity.class);
        intent.putExtra("currentUser", (Parcelable) user);
        startActivity(intent);

        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    private void showCategory() {
        // The screen is rebuilt only when something other than the category list is current. The
        // title is read from the preference stored under CATEGORY_TITLE, and the header's title
        // dropdown is turned off.
        if (mCurrentFragment == null || !(mCurrentFragment instanceof CategoryFragment)) {
            String localizedTitle = PreferenceUtils.getInstance(this).getStringValue("CATEGORY_TITLE");
            mHeaderFragment.setHeaderTitle(localizedTitle);
            mHeaderFragment.showHeaderTitleOptions(false);

            // Clear lesson fragment in back stack
            Fragment lessonFragment = getFragmentManager().findFragmentByTag(LessonListFragment.class.getName());
            if (lessonFragment != null) {
                getFragmentManager().beginTransaction().remove(lessonFragment).commit();
            }

            Fragment fragment = new CategoryFragment();
            String tag = CategoryFragment.class.getName();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.content_main_fragment_container, fragment, tag);
            fragmentTransaction.commit();

            mCurrentFragment = fragment;
        }
    }

    private void showLesson(Type type, String keyword) {

        String titleKey;
        if(type == Type.ALL_LESSONS) {
            titleKey = "HEADER_MENU_ALL_LESSONS";
        } else {
            titleKey = "HEADER_MENU_MY_LESSONS";
        }

        PreferenceUtils.getInstance(this).getStringValue(titleKey);
        // The header title always comes from the LESSON_TITLE string resource, whatever the list
        // type.
        String localizedTitle = getString(R.string.LESSON_TITLE);
        mHeaderFragment.setHeaderTitle(localizedTitle);
        mHeaderFragment.showHeaderTitleOptions(false);

        // If content fragment is "list fragment"
        if(mCurrentFragment != null && mCurrentFragment instanceof LessonListFragment) {
            // Apply the keyword, or clear keyword search when there is none
            LessonListFragment listFragment = (LessonListFragment) mCurrentFragment;
            listFragment.setListType(type);
            if (!BZUtils.isNullOrEmptyString(keyword)) {
                listFragment.setKeyword(keyword);
            } else {
                listFragment.resetKeyword();
            }

        } else {
            Bundle args = new Bundle();
            // The type travels as a Serializable argument under intentType. The keyword is set
            // directly on the new instance before the commit.
            args.putSerializable("intentType", type);

            LessonListFragment fragment = new LessonListFragment();
            fragment.setArguments(args);
            if (!BZUtils.isNullOrEmptyString(keyword)) {
                fragment.setKeyword(keyword);
            }

            String tag = LessonListFragment.class.getName();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.content_main_fragment_container, fragment, tag);
            fragmentTransaction.commit();

            mCurrentFragment = fragment;
        }
    }

    private void showCelebrity(String keyword) {
        // The keyword is applied only when a new celebrity list is created here.
        if (mCurrentFragment == null || !(mCurrentFragment instanceof CelebrityListFragment)) {
            String localizedTitle = PreferenceUtils.getInstance(this).getStringValue("CELEBRITY_TITLE");
            mHeaderFragment.setHeaderTitle(localizedTitle);
            mHeaderFragment.showHeaderTitleOptions(false);

            Fragment fragment = new CelebrityListFragment();
            if (!BZUtils.isNullOrEmptyString(keyword)) {
                ((CelebrityListFragment) fragment).setKeyword(keyword);
            }
            String tag = CelebrityListFragment.class.getName();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.content_main_fragment_container, fragment, tag);
            fragmentTransaction.commit();

            mCurrentFragment = fragment;
        }
    }

    private void showShop() {
        if (mCurrentFragment == null || !(mCurrentFragment instanceof ShopFragment)) {
            String localizedTitle = PreferenceUtils.getInstance(this).getStringValue("SHOP_TITLE");
            mHeaderFragment.setHeaderTitle(localizedTitle);
            mHeaderFragment.showHeaderTitleOptions(false);

            Bundle args = new Bundle();
            // The shop opens in EMBEDED mode, passed under the key IntentMode.
            args.putSerializable("IntentMode", ShopFragment.Mode.EMBEDED);

            Fragment fragment = new ShopFragment();
            fragment.setArguments(args);
            String tag = ShopFragment.class.getName();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.content_main_fragment_container, fragment, tag);
            fragmentTransaction.commit();

            mCurrentFragment = fragment;
        }
    }

    private void showNotification() {
        if (mCurrentFragment == null || !(mCurrentFragment instanceof NotificationFragment)) {
            String localizedTitle = PreferenceUtils.getInstance(this).getStringValue("NOTIFICATION_TITLE");
            mHeaderFragment.setHeaderTitle(localizedTitle);
            mHeaderFragment.showHeaderTitleOptions(false);

            NotificationFragment fragment = new NotificationFragment();
            String tag = NotificationFragment.class.getName();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.content_main_fragment_container, fragment, tag);
            fragmentTransaction.commit();

            mCurrentFragment = fragment;
        }
    }

    private void showSettings() {
        if (mCurrentFragment == null || !(mCurrentFragment instanceof SettingFragment)) {
            String localizedTitle = PreferenceUtils.getInstance(this).getStringValue("SETTINGS_TITLE");
            mHeaderFragment.setHeaderTitle(localizedTitle);
            mHeaderFragment.showHeaderTitleOptions(false);

            SettingFragment fragment = new SettingFragment();
            String tag = SettingFragment.class.getName();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.content_main_fragment_container, fragment, tag);
            fragmentTransaction.commit();

            mCurrentFragment = fragment;
        }
    }



    private void showTutorial() {
        // Delegates to AppManager, which shows the tutorial over this activity.
        AppManager.getInstance(this).showTutorial(this);
    }

    /***********************************************************************************************
     * Performance, Score & Awards Notification
     **********************************************************************************************/

    private void showBadgeAwards(List<UserBadge> badgeList) {
    }

    private void updateChatMessageBadgeCount() {
        User currentUser = AppManager.getInstance(this).getCurrentUser();
        // The count covers unread chat messages for the current user and is shown on the right
        // header badge.
        int count = ChatManager.getInstance(this).getUnreadChatMessageCount(currentUser);
        mHeaderFragment.setRightBadgeCount(count);
    }

    private void updateMenuBadgeCount() {
        // Unread notifications, such as friend and chat room requests, are shown on the left
        // header badge.
        int count = AppManager.getInstance(this).getUnreadNotificationMessageCount();
        mHeaderFragment.setLeftBadgeCount(count);
    }

    private void enableChatList() {
        // LEFT_RIGHT makes the right chat menu reachable by swipe. The header's right button
        // becomes the message button, which toggles that menu.
        mSlidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
        mHeaderFragment.setRightButton(HeaderFragment.TAG_MESSAGE);
    }

}
