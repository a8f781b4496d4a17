/*
 * Shows one badge's image, name and description, taken from a BadgeProgress passed in the intent
 * under "dataObject". It also reads a viewing mode from the intent. onCreate finishes the screen
 * at once if the progress is missing; otherwise it binds the views and configures a single button.
 * loadButton sets the button's image and an int tag, and onClick dispatches on that tag: to open a
 * share dialog, or to reopen ContentActivity with the badge's course id. Touching the outer
 * background closes the screen like the back key. A global layout listener keeps the inner
 * background as tall as the badge wrapper.
 */
package com.talmedor.edutube.badge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmedor.edutube.ContentActivity;
import com.talmedor.edutube.R;
import com.talmedor.edutube.sns.SnsDialog;

public class BadgeDetailsActivity extends Activity implements View.OnClickListener,
        ViewTreeObserver.OnGlobalLayoutListener, SnsDialog.ShareDialogListener {
    public static final String DEBUG_TAG = BadgeDetailsActivity.class
            .getSimpleName();

    /**
     * Intent extra holding one of the MODE_ values. When it is absent, mMode is MODE_UNKNOWN,
     * which never shows the share button.
     */
    public static final String INTENT_KEY_CURRENT_USER = "currentUser";

    public static final int MODE_UNKNOWN = 0;
    public static final int MODE_SELF = 1;
    public static final int MODE_OTHER = 2;

    /**
     * Extra key under which the course id is sent to ContentActivity.
     */
    public static final String INTENT_KEY_SEARCH = "toSearchCourse";

    private ViewGroup mOutsideBg;
    private ImageView mBadgeInsideBg;
    private PieBadgeView mBadgeImageView;
    private TextView mBadgeTitleView;
    private TextView mBadgeIntroductionView;

    private RelativeLayout mBadgeLayout;
    private ImageButton mBadgeButton;

    private BadgeProgress mBadgeProgress;

    private View.OnTouchListener mOnBackgroundTouchedListener;
    private int mMode;

    /**
     * Tags stored on mBadgeButton by loadButton and read back in onClick.
     */
    public static final int SHARE_BADGE = 1;
    public static final int GET_BADGE = 2;

    /**
     * onActivityResult logs a successful share only for this request code together with RESULT_OK.
     */
    public static final int SHARE_SNS_REQUEST_CODE = 7288;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_badge_details);

        Intent intent = getIntent();
        // The caller must put a BadgeProgress parcel under "dataObject".
        mBadgeProgress = (BadgeProgress) intent
                .getParcelableExtra("dataObject");
        mMode = intent.getIntExtra(INTENT_KEY_CURRENT_USER, MODE_UNKNOWN);
        // Returns right after finish so that none of the view lookups or load calls below run with
        // a null progress.
        if (mBadgeProgress == null) {
            Toast.makeText(this, "badge progress is null", Toast.LENGTH_SHORT)
                    .show();
            finish();
            return;
        }

        mOutsideBg = (RelativeLayout) findViewById(R.id.badge_details_outside_bg);
        mBadgeInsideBg = (ImageView) findViewById(R.id.badge_details_bg);
        mBadgeImageView = (PieBadgeView) findViewById(R.id.badge_details_image);
        mBadgeTitleView = (TextView) findViewById(R.id.badge_details_title);
        mBadgeIntroductionView = (TextView) findViewById(R.id.badge_details_introduction);
        mBadgeButton = (ImageButton) findViewById(R.id.badge_details_button);
        mBadgeButton.setOnClickListener(this);
        mBadgeLayout = (RelativeLayout) findViewById(R.id.badge_details_wrapper);
        // onGlobalLayout runs on every layout pass of the view tree, not just the first.
        mBadgeLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);

        // Any touch on the outer background acts like the back key, including its fade-out.
        // Returning false leaves the event unconsumed.
        mOnBackgroundTouchedListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                onBackPressed();
                return false;
            }
        };
        mOutsideBg.setOnTouchListener(mOnBackgroundTouchedListener);

        loadBadgeImage();
        loadTitle();
        loadIntroduction();
        loadButton();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.fade_out);
    }

    public void onButtonClicked() {
    }

    private void loadBadgeImage() {
        mBadgeImageView.setBadgeProgress(mBadgeProgress);
    }

    private void loadTitle() {
        String title = mBadgeProgress.getBadge().getName();
        mBadgeTitleView.setText(title);
    }

    private void loadIntroduction() {
        String introduction = mBadgeProgress.getBadge().getDescription();
        mBadgeIntroductionView.setText(introduction);
    }

    /**
     * The order of checks decides the button. At progress 100 in MODE_SELF, it always shares,
     * whatever the course id. At progress 100 in MODE_OTHER with course id 5, it offers GET_BADGE.
     * With course id 0 and no self-complete progress, the button is gone.
     */
    private void loadButton() {
        Log.v(DEBUG_TAG, "Badge course id " + mBadgeProgress.getBadge().getCourseId());
        if (mBadgeProgress.getProgress() == 100 && mMode == MODE_SELF) {
            mBadgeButton.setImageResource(R.drawable.btn_share_badge);
            mBadgeButton.setTag(SHARE_BADGE);
        } else if (mBadgeProgress.getBadge().getCourseId() != 0) {
            mBadgeButton.setImageResource(R.drawable.btn_get_badge);
            mBadgeButton.setTag(GET_BADGE);
        } else {
            mBadgeButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // The cast needs a tag. This listener is set on mBadgeButton only, and the button is GONE
        // whenever loadButton sets no tag.
        int tag = (Integer) view.getTag();

        switch (tag) {
        case SHARE_BADGE:
            // The dialog gets the badge to share. Its listener is this activity, whose
            // onShareItemClicked does nothing.
            SnsDialog dialog = new SnsDialog(this, getIntent());
            dialog.setupDialog(mBadgeProgress.getBadge());
            dialog.setListener(this);
            dialog.show();
            break;
        case GET_BADGE:
            // Closes this screen first, then starts ContentActivity anew in place of the one in
            // the task (closing the screens above it), since it reads INTENT_KEY_SEARCH, which
            // holds the course id, only in onCreate.
            onBackPressed();

            Intent intent = new Intent(this, ContentActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(INTENT_KEY_SEARCH, mBadgeProgress.getBadge()
                    .getCourseId());
            startActivity(intent);
            break;
        default:
            break;
        }
    }

    @Override
    public void onShareItemClicked() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Logs every result it receives. It logs a second time only for a successful share
        // request.
        Log.v(DEBUG_TAG, "share successfully." + requestCode + " " + resultCode);
        if (requestCode == SHARE_SNS_REQUEST_CODE && resultCode == RESULT_OK) {
            Log.v(DEBUG_TAG, "share successfully.");
        }
    }

    @Override
    public void onGlobalLayout() {
        // Changes the params object in place without calling requestLayout, so the new height
        // applies when a later layout pass measures the view.
        mBadgeInsideBg.getLayoutParams().height = mBadgeLayout.getHeight();
    }
}
