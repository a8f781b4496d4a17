/*
 * Shows a user's badges as a grid of pie-style badge views inside a layout inflated from a
 * resource. A caller passes a list to displayBadges, which hands the same list to the inner
 * adapter so the grid redraws. The caller then calls updateGridViewHeight, which sizes the grid
 * from that list's count. Taps on a badge view come back through onBadgeClick, which asks
 * AppManager to show a popup in the mode set by setMode. The view's context must be an Activity
 * for that popup call to work.
 */
package com.talmedor.edutube.user;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmedor.android.library.BZUtils;
import com.talmedor.edutube.R;
import com.talmedor.edutube.badge.BadgeImageDownloadTask;
import com.talmedor.edutube.badge.BadgeProgress;
import com.talmedor.edutube.badge.PieBadgeView;
import com.talmedor.edutube.main.AppManager;

import java.util.ArrayList;
import java.util.List;

public class ProfileAllBadgesView extends LinearLayout implements PieBadgeView.BadgeClickListener {
    public static final String DEBUG_TAG = ProfileAllBadgesView.class.getSimpleName();

    /**
     * The same list object the adapter binds, so the height calculation counts exactly the items
     * the grid shows.
     */
    private List<BadgeProgress> mBadges;

    private TextView mBadgeTitle;
    private GridView mBadgeGridView;
    private BadgeAdapter mBadgeAdapter;
    /**
     * Passed through unchanged to the badge popup; defaults to 0 until setMode is called.
     */
    private int mMode;


    private View.OnClickListener mOnBadgeClickedListener = new View.OnClickListener() {
        @Override
        public void onClick(View aView) {
            // Expects the clicked view's tag to be a BadgeProgress, as the adapter sets it in
            // getView.
            BadgeProgress badgeProgress = (BadgeProgress) aView.getTag();
            AppManager.getInstance(getContext()).showBadgePopup((Activity) getContext(), badgeProgress, mMode);
        }
    };

    public ProfileAllBadgesView(Context context) {
        this(context, null, 0);
    }

    public ProfileAllBadgesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProfileAllBadgesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView();
    }

    public void setMode(int aMode) {
        mMode = aMode;
    }

    private void setupView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the inflated children directly to this layout, so the findViewById calls below
        // search this view.
        inflater.inflate(R.layout.view_profile_badges, this, true);

        mBadgeTitle = (TextView) findViewById(R.id.profile_badge_text_title);
        mBadgeGridView = (GridView) findViewById(R.id.profile_badge_grid);

        // Starts with an empty list so getCount returns 0 and the grid is empty until
        // displayBadges is called.
        mBadges = new ArrayList<BadgeProgress>();
        mBadgeAdapter = new BadgeAdapter(mBadges);
        mBadgeGridView.setAdapter(mBadgeAdapter);
    }

    public GridView getBadgeGridView() {
        return mBadgeGridView;
    }

    @Override
    public void onBadgeClick(BadgeProgress aBadgeProgress) {
        // Casts the context to Activity, so this view must be inflated with an Activity context or
        // the click throws ClassCastException.
        AppManager.getInstance(getContext()).showBadgePopup((Activity) getContext(), aBadgeProgress, mMode);
    }

    private void loadBadgeImageForButton(int aBadgeId, ImageButton aImageButton) {
        BadgeImageDownloadTask task = new BadgeImageDownloadTask(getContext(), aBadgeId);
        // The image fades in when the download finishes rather than appearing at once.
        task.setFadeInOnComplete(true);
        task.setImageView(aImageButton);
        task.execute();
    }

    private void loadBadgeImageForImageView(int aBadgeId, ImageView aImageView) {
        BadgeImageDownloadTask task = new BadgeImageDownloadTask(getContext(), aBadgeId);
        task.setFadeInOnComplete(true);
        task.setImageView(aImageView);
        task.execute();
    }

    public void displayBadges(List<BadgeProgress> aBadges) {
        // Does not resize the grid; call updateGridViewHeight afterwards so the height matches the
        // new count.
        mBadges = aBadges;
        mBadgeAdapter.updateDataSet(mBadges);
    }

    /**
     * Values are in dp and converted to pixels. Example: 7 badges in 3 columns give (7+2)/3 = 3
     * rows, so the height is 60*3+20 = 200 dp.
     */
    public void updateGridViewHeight() {
        final int badgeCount = mBadges.size();
        final int columnCount = mBadgeGridView.getNumColumns();
        // Ceiling division. An empty list gives 0 rows, so the grid is left at just the 20 dp top
        // margin.
        final int rowCount = (badgeCount + columnCount - 1) / columnCount;

        final int rowHeight = 60;
        final int rowMarginTop = 20;
        int gridHeight = rowHeight * rowCount + rowMarginTop;

        // The cast requires the grid's parent inside this view to be a LinearLayout.
        LinearLayout.LayoutParams params = (LayoutParams) mBadgeGridView.getLayoutParams();
        params.height = (int)BZUtils.convertDpToPixel(gridHeight, getContext());
        mBadgeGridView.setLayoutParams(params);
    }

    private class BadgeAdapter extends BaseAdapter {

        private List<BadgeProgress> mBadgeProgressDataSet;
        /**
         * Bound view for position 0, kept across getView calls and cleared whenever the data set
         * changes.
         */
        private PieBadgeView mPositionZeroView;

        public BadgeAdapter(List<BadgeProgress> aBadgeProgressList) {
            updateDataSet(aBadgeProgressList);
        }

        public void updateDataSet(List<BadgeProgress> aBadgeProgressList) {
            mBadgeProgressDataSet = aBadgeProgressList;
            // Clearing the cached view forces position 0 to be bound again from the new list.
            mPositionZeroView = null;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mBadgeProgressDataSet.size();
        }

        @Override
        public BadgeProgress getItem(int position) {
            return mBadgeProgressDataSet.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the badge's own id as the row id, so two entries for the same badge share an
            // id.
            return getItem(position).getBadge().getBadgeId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View resultView;
            PieBadgeView badgeView;

            Log.v(DEBUG_TAG, "getView (" + position + ")");

            resultView = convertView;

            // Builds a new PieBadgeView only when the grid has no recycled view to offer.
            if (resultView == null) {
                badgeView = new PieBadgeView(parent.getContext());
                resultView = badgeView;
            }

            // Once position 0 has been bound, that same instance is returned for position 0 until
            // the data set is updated, and convertView is ignored.
            if (position == 0 && mPositionZeroView != null) {
                badgeView = mPositionZeroView;
            } else {
                badgeView = (PieBadgeView) resultView;
                BadgeProgress badgeProgress = getItem(position);

                // Reuse the view as-is when it already shows this badge
                BadgeProgress tagInView = (BadgeProgress) badgeView.getTag();
                // Only the same BadgeProgress instance counts as already shown, so a refreshed
                // entry with the same id is bound again.
                if (tagInView != null && tagInView == badgeProgress) {
                    int badgeId = tagInView.getBadge().getBadgeId();
                    // With the same instance this always holds, because getItemId reads the same
                    // badge; the early return skips rebinding.
                    if (badgeId == getItemId(position)) {
                        return badgeView;
                    }
                }

                badgeView.setBackgroundColor(Color.TRANSPARENT);
                badgeView.setBadgeProgress(badgeProgress);
                badgeView.setTextVisible(false);
                // Routes this view's taps to onBadgeClick on the enclosing view.
                badgeView.setCallback(ProfileAllBadgesView.this);
                // The tag is what the same-instance check above compares on the next bind.
                badgeView.setTag(badgeProgress);
                if (position == 0) {
                    mPositionZeroView = badgeView;
                }
            }

            return badgeView;
        }
    }
}
