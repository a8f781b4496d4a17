/*
 * Screen that pairs a header fragment with the profile details form fragment, both declared in the
 * activity layout. onCreate configures the header with back and submit buttons and a title. Header
 * taps come back through onHeaderButtonClick. Back leaves the screen with a slide animation, and
 * submit asks the form fragment to gather its values and send them to AppManager.
 */
package com.talmedor.edutube.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.talmedor.edutube.R;
import com.talmedor.edutube.header.HeaderFragment;

public class ProfileDetailsActivity extends Activity implements HeaderFragment.OnButtonClickListener {
    private final static String DEBUG_TAG = ProfileDetailsActivity.class.getSimpleName();

    private HeaderFragment mHeaderFragment;
    private ProfileDetailsFragment mProfileDetailsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.v(DEBUG_TAG, "onCreate");

        setContentView(R.layout.activity_profile_details);

        // Both fragments come from the layout, so they exist only after setContentView and must be
        // declared under these ids.
        mHeaderFragment = (HeaderFragment)getFragmentManager().findFragmentById(R.id.profile_detail_header);
        mHeaderFragment.setLeftButton(HeaderFragment.TAG_BACK);
        mHeaderFragment.setRightButton(HeaderFragment.TAG_SUBMIT);
        mHeaderFragment.setHeaderTitle(getResources().getString(R.string.PROFILE_DETAILS_TITLE));

        mProfileDetailsFragment = (ProfileDetailsFragment)getFragmentManager().findFragmentById(R.id.profile_detail_fragment);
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
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so the finishing transition slides the screen out to
        // the right.
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onHeaderButtonClick(int aButtonId) {
        // Header button ids other than back and submit are ignored.
        switch (aButtonId) {
            case HeaderFragment.TAG_BACK:
                // Reuses onBackPressed so the header back button gets the same slide animation as
                // the system back key.
                onBackPressed();
                break;
            case HeaderFragment.TAG_SUBMIT:
                // Relies on the fragment found in onCreate; a null lookup there would throw here.
                mProfileDetailsFragment.validateAndUpdateUserProfile();
                break;
            default:
                break;
        }
    }

    public void setupDetailsForm() {

    }

    public void onUserDetailsUpdated(boolean aSuccess) {

    }
}
