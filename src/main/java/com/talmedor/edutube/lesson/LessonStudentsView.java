/*
 * Shows a lesson's students as a horizontally scrolling row of profile images and reports taps
 * through a callback. displayStudents stores the list, hides the view when it is null or empty,
 * and otherwise installs a new RecyclerViewAdapter over the same list. The adapter's binding
 * starts one image download per row and tags each image with its position. The shared click
 * listener turns that position back into a User by indexing the view's own mUserList, so that
 * field and the adapter's list must hold the same entries.
 */
package com.talmedor.edutube.lesson;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talmedor.edutube.R;
import com.talmedor.edutube.network.ImageDownloadTask;
import com.talmedor.edutube.user.User;
import com.talmedor.edutube.user.UserImageDownloadTask;

import java.util.List;

/**
 * This view displays a horizontal list of the students of a lesson.
 *
 */
public class LessonStudentsView extends RelativeLayout
{
    /**
     * The list last given to displayStudents or setUserList; the click listener reads users from
     * it by position.
     */
    private List<User> mUserList;

    private LessonStudentsViewCallback mCallback;

    private RecyclerView mRecyclerView;

    private RecyclerViewAdapter mAdapter;

    // The click listener to show user profile page.
    private View.OnClickListener mStudentClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The tag is the adapter position set in onBindViewHolder, so a tap on the third image
            // (tag 2) reports mUserList.get(2); with no callback set the tap ends after the
            // lookup.
            int pos = (int) v.getTag();
            User user = mUserList.get(pos);

            if (mCallback != null)
            {
                mCallback.onUserClick(user);
            }
        }
    };

    public LessonStudentsView(Context context)
    {
        this(context, null, 0);
    }

    public LessonStudentsView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * All three constructors end here, so every instance inflates its layout and gets its
     * horizontal layout manager before any list is shown.
     */
    public LessonStudentsView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        setupView();
    }

    public List<User> getUserList()
    {
        return mUserList;
    }

    /**
     * Only stores the reference that the click listener reads; nothing is redrawn until
     * displayStudents is called.
     */
    public void setUserList(List<User> userList)
    {
        this.mUserList = userList;
    }

    public LessonStudentsViewCallback getCallback()
    {
        return mCallback;
    }

    public void setCallback(LessonStudentsViewCallback callback)
    {
        this.mCallback = callback;
    }

    private void setupView()
    {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Passing this view with true attaches the inflated layout as a child of this
        // RelativeLayout, which is why the findViewById below finds the RecyclerView.
        inflater.inflate(R.layout.view_lesson_students, this, true);

        mRecyclerView = (RecyclerView) findViewById(R.id.lesson_students_recyclerview);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // Horizontal orientation lays the profile images out in a single scrolling row.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        mRecyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Show the given students in the list, or hide the view when there are none.
     */
    public void displayStudents(List<User> userList)
    {
        mUserList = userList;

        // Null and empty lists both hide the view with GONE so it takes no layout space; mUserList
        // still keeps the null or empty list.
        if (userList == null || userList.size() == 0)
        {
            setVisibility(GONE);
            return;
        }

        setVisibility(VISIBLE);

        int userCount = mUserList.size();
        int thumbWidth = getResources().getDimensionPixelSize(R.dimen.lesson_students_thumb_size);
        int thumbHeight = getResources().getDimensionPixelSize(R.dimen.lesson_students_thumb_size);
        int thumbMargin = getResources().getDimensionPixelOffset(R.dimen.lesson_students_scroll_content_margin);
        int thumbBgColor = getResources().getColor(R.color.gray);

        // A fresh adapter is built on each call rather than updating the old one, so setAdapter
        // replaces the whole row contents.
        mAdapter = new RecyclerViewAdapter(getContext(), userList);

        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Load user profile image with given user ID.
     */
    private void loadUserProfileImage(int userId, ImageView imageView)
    {
        ImageDownloadTask imageTask = new UserImageDownloadTask(getContext(), userId, 1);

        imageTask.setFadeInOnComplete(true);
        // The default profile drawable serves both as the placeholder while loading and as the
        // image shown on failure.
        imageTask.setFailedResId(R.drawable.common_default_profile);
        imageTask.setImageView(imageView);
        imageTask.setPlaceHolderResId(R.drawable.common_default_profile);

        imageTask.execute();
    }

    //
    //**************************** Callback Event Interface ****************************
    //
    public static interface LessonStudentsViewCallback
    {
        public void onUserClick(User user);
    }

    //
    //**************************** RecyclerView Adapter ****************************
    //
    public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ReViewHolder>
    {
        private final LayoutInflater mLayoutInflater;

        private List<User> mUserList;

        private final Context mContext;

        public RecyclerViewAdapter(Context context, List<User> userList)
        {
            mContext = context;
            mUserList = userList;

            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public ReViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = mLayoutInflater.inflate(R.layout.viewholder_lesson_students, parent, false);
            return new ReViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ReViewHolder holder, int position)
        {
            // Recycled holders are rebound here, so the tag and listener are reset each time,
            // keeping the tag equal to the index of the row now bound.
            User user = mUserList.get(position);

            ImageView profileImageView = holder.imageView;

            loadUserProfileImage(user.getUserId(), profileImageView);

            profileImageView.setTag(position);
            profileImageView.setOnClickListener(mStudentClickListener);
        }

        @Override
        public int getItemCount()
        {
            // The adapter is only built for a non-empty list, so this reference is never null
            // here.
            return mUserList.size();
        }

        /**
         * Caches the profile ImageView found once per inflated row, so binding does not search the
         * view tree again.
         */
        public class ReViewHolder extends RecyclerView.ViewHolder
        {
            public ImageView imageView;

            public ReViewHolder(View view)
            {
                super(view);
                imageView = (ImageView) view.findViewById(R.id.students_profile_image);

            }
        }
    }
}
