/*
 * Shows one celebrity's lessons. onCreate takes the celebrity id from the launching intent, looks
 * up the Celebrity through DataManager to title the header, and places a LessonListFragment set to
 * type CELEBRITY with the same id in the container. The header's back button goes through
 * onHeaderButtonClick to onBackPressed, which plays a slide animation and finishes the activity.
 * onStart reports to AppManager that the app became active every time the activity starts.
 */
package com.talmedor.edutube.celebrity;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.talmedor.edutube.R;
import com.talmedor.edutube.database.DataManager;
import com.talmedor.edutube.header.HeaderFragment;
import com.talmedor.edutube.lesson.LessonListFragment;
import com.talmedor.edutube.main.AppManager;
import com.talmedor.edutube.user.LoginActivity;
import com.talmedor.edutube.user.User;

public class CelebrityDetailsActivity extends Activity
                                        implements HeaderFragment.OnButtonClickListener {

    private static final String DEBUG_TAG = CelebrityDetailsActivity.class.getSimpleName();

    // Intent keys
    public final static String INTENT_KEY_CELEBRITY_ID = "intentCelebrityId";

    // Tags
    public static enum Tag {
        BACK
    }

    private HeaderFragment mHeaderFragment;
    private LessonListFragment mContentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(DEBUG_TAG, "onCreate");
        setContentView(R.layout.activity_celebrity_details);

        // Resolve input data
        Intent intent = getIntent();
        // Falls back to 0 when the intent has no such extra, and that value goes straight to the
        // lookup and the fragment.
        int celebrityId = intent.getIntExtra(INTENT_KEY_CELEBRITY_ID, 0);
        // The Celebrity object is used only for the header title; the fragment receives just the
        // id.
        Celebrity celeb = DataManager.getInstance(this).getCelebrityById(celebrityId);

        // Setup header
        mHeaderFragment = (HeaderFragment) getFragmentManager().findFragmentById(R.id.celebrity_details_header);
        // The left button gets the back tag, which onHeaderButtonClick maps to onBackPressed.
        mHeaderFragment.setLeftButton(HeaderFragment.TAG_BACK);
        // The stored name goes through AppManager's localization before it is shown.
        mHeaderFragment.setHeaderTitle(AppManager.getInstance(this).getLocalizedString(celeb.getCelebrityName()));

        // Setup content
        Bundle args = new Bundle();
        // These keys are string literals; "intentCelebrityId" equals INTENT_KEY_CELEBRITY_ID, so
        // the fragment reads the id under the same key this activity used.
        args.putSerializable("intentType", LessonListFragment.Type.CELEBRITY);
        args.putInt("intentCelebrityId", celebrityId);
        LessonListFragment f = new LessonListFragment();
        f.setArguments(args);
        // The class name serves as both the fragment tag and the back-stack entry name.
        String tag = LessonListFragment.class.getName();
        FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();
        fragTransaction.replace(R.id.celebrity_details_container, f, tag);
        fragTransaction.addToBackStack(tag);
        fragTransaction.commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(DEBUG_TAG, "onStart");

        // Runs on every start, including a return from another activity, not only on first
        // creation.
        AppManager.getInstance(this).handleAppDidBecomeActive(true);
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
        super.onDestroy();
        Log.d(DEBUG_TAG, "onDestroy");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // reverse the animation for the original side if applicable
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);

        // Needed because the lesson fragment is on the back stack: super.onBackPressed pops that
        // entry instead of finishing, so without this call the first back press would leave an
        // empty container.
        finish();
    }

    /**
     * HeaderFragment.OnButtonClickListener
     */
    @Override
    public void onHeaderButtonClick(int tag) {
        // Only TAG_BACK does anything; every other tag is ignored.
        switch (tag) {
            case HeaderFragment.TAG_BACK:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    private void removeCurrentFragment() {
        if (mContentFragment != null) {
            FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();
            fragTransaction.remove(mContentFragment);
            fragTransaction.commit();
        }
    }

    /**
     * Opens the login screen only when AppManager reports no current user, and allows guest login
     * in that case.
     */
    private void showLoginIfNoCurrentUser() {
        User user = AppManager.getInstance(this).getCurrentUser();
        if (user == null) {
            showLogin(true);
        }
    }

    /**
     * The flag is sent under the "intentAllowGuestLogin" extra for LoginActivity to read.
     */
    private void showLogin(boolean allowGuestLogin) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("intentAllowGuestLogin", allowGuestLogin);
        startActivity(intent);
    }
}
