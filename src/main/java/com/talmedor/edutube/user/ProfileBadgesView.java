/*
 * Inflates the shared badge-grid layout and keeps the grid, a list of badges and an optional click
 * callback. onClick reads an Integer index from the clicked view's tag, looks that badge up in the
 * list and passes it to the callback. displayStudents stores a new list and hides the whole view
 * when the list is null or empty.
 */
package com.talmedor.edutube.user;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.talmedor.edutube.R;
import com.talmedor.edutube.badge.Badge;

import java.util.List;

public class ProfileBadgesView extends RelativeLayout
        implements View.OnClickListener {

    /**
     * Implemented by whoever wants to be told which Badge was tapped.
     */
    public interface ProfileBadgesViewCallback {
        void onBadgeClick(Badge aBadge);
    }

    private GridView mContentGridView;
    private List<Badge> mBadgeList;

    private ProfileBadgesViewCallback mCallback;

    public ProfileBadgesView(Context context) {
        this(context, null, 0);
    }

    public ProfileBadgesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProfileBadgesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView();
    }

    public GridView getContentLayout() {
        return mContentGridView;
    }

    public void setContentLayout(GridView aContentLayout) {
        // Only replaces the stored reference; the grid inflated into this layout stays where it
        // is.
        mContentGridView = aContentLayout;
    }

    public List<Badge> getBadgeList() {
        return mBadgeList;
    }

    public void setBadgeList(List<Badge> aBadgeList) {
        mBadgeList = aBadgeList;
    }

    public ProfileBadgesViewCallback getCallback() {
        return mCallback;
    }

    public void setCallback(ProfileBadgesViewCallback aCallback) {
        mCallback = aCallback;
    }

    public void setupView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_profile_badges, this, true);
        mContentGridView = (GridView) findViewById(R.id.profile_badge_grid);
    }

    @Override
    public void onClick(View view) {
        // The tag must be a non-null Integer that is a valid index into mBadgeList, or this
        // unboxing or get throws.
        int index = (Integer)view.getTag();
        Badge badge = mBadgeList.get(index);

        // Without a callback the tap is ignored.
        if (mCallback != null) {
            mCallback.onBadgeClick(badge);
        }
    }


    public void displayStudents(List<Badge> aBadgeList) {
        mBadgeList = aBadgeList;

        // Null and empty lists are treated alike: the whole view becomes GONE and takes no space.
        if (aBadgeList == null || aBadgeList.size() == 0) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }

    }
}
