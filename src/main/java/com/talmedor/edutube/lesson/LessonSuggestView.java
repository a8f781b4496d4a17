/*
 * Lays out suggested lessons as a three-column grid of VideoThumbView cells inside a collapsible
 * panel. displaySuggestedLessons rebuilds the grid from scratch, starts a thumbnail download for
 * each lesson, and ends collapsed so that only the first three cells stay visible. The expand
 * button toggles between showing all cells and only the first three, and updateExpandButton keeps
 * the button text and arrow in step with the isExpanded flag. Taps on a thumbnail carry the
 * lesson's list index as a tag, which the click listener resolves against mLessonList before
 * calling the callback.
 */
package com.talmedor.edutube.lesson;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talmedor.edutube.R;
import com.talmedor.edutube.network.ImageDownloadTask;

import java.util.List;

/**
 * This class represents the view that lists suggested lessons.
 *
 */
public class LessonSuggestView extends RelativeLayout implements Button.OnClickListener
{
    private LessonSuggestViewCallback mCallback;

    private GridLayout mContentLayout;

    private Button mExpandButton;

    private ImageView mArrowImageView;

    private List<Lesson> mLessonList;

    /**
     * True when cells past the first three are visible; expandView and collapseView return early
     * when the flag already matches, so it must reflect the real child visibility.
     */
    private boolean isExpanded;

    // The click listener of lesson image view. It will trigger display lesson details event.
    private View.OnClickListener mLessonClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The tag is the loop index from displaySuggestedLessons, so it indexes the list
            // stored by that call; with no callback set the tap only does the lookup.
            int tagId = (int) v.getTag();

            Lesson lesson = mLessonList.get(tagId);

            if (mCallback != null)
            {
                mCallback.onLessonClick(lesson);
            }
        }
    };

    public LessonSuggestView(Context context)
    {
        this(context, null, 0);
    }

    public LessonSuggestView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public LessonSuggestView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        setupView();
    }

    public List<Lesson> getLessonList()
    {
        return mLessonList;
    }

    /**
     * Stores the reference without rebuilding the grid; the click listener reads from whichever
     * list was set last.
     */
    public void setLessonList(List<Lesson> lessonList)
    {
        this.mLessonList = lessonList;
    }

    public LessonSuggestViewCallback getCallback()
    {
        return mCallback;
    }

    public void setCallback(LessonSuggestViewCallback callback)
    {
        this.mCallback = callback;
    }

    private void setupView()
    {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.view_lesson_suggest, this, true);

        // The GridLayout that receives one VideoThumbView per lesson.
        mContentLayout = (GridLayout) findViewById(R.id.lesson_suggest_layout_students_wrapper);
        mExpandButton = (Button) findViewById(R.id.lesson_suggest_button_expand);

        mExpandButton.setOnClickListener(this);

        mArrowImageView = (ImageView) findViewById(R.id.lesson_suggest_image_arrow);
    }

    @Override
    public void onClick(View v)
    {
        // This view is registered as the expand button's click listener; the identity check limits
        // toggling to that button.
        if (v == mExpandButton)
        {
            // Toggle expand and collapse view
            toggleExpand();
        }
    }

    /**
     * Generate dynamic layouts for suggested lesson lists, and load their thumb images.
     */
    public void displaySuggestedLessons(List<Lesson> lessonList)
    {
        mLessonList = lessonList;

        // Old cells are removed first, even when the new list is empty, so earlier thumbnails
        // never stay behind a hidden view.
        mContentLayout.removeAllViews();

        if (lessonList == null || lessonList.size() == 0)
        {
            setVisibility(GONE);
            return;
        }

        setVisibility(VISIBLE);

        // Load image resource id here. Since it is default image for all.
        int imageResId = R.drawable.common_default_video_small;

        // Define grid number.
        int gridCount = 3;

        int lessonCount = mLessonList.size();
        // Rows are lessonCount / 3 + 1, so 4 lessons give 1 + 1 = 2 rows and 2 lessons give 0 + 1
        // = 1 row.
        int rowNumber = lessonCount / gridCount + 1;

        mContentLayout.setColumnCount(gridCount);
        mContentLayout.setRowCount(rowNumber);

        int col = 0;
        int row = 0;

        for (int i = 0; i < lessonCount; i++)
        {
            // When the column counter reaches 3 it wraps to 0 and moves down a row; index 3 lands
            // at column 0, row 1, and index 5 at column 2, row 1.
            if (col == gridCount)
            {
                // Start a new row.
                col = 0;
                row++;
            }

            final Lesson lesson = mLessonList.get(i);

            GridLayout.LayoutParams gridParams = new GridLayout.LayoutParams();
            gridParams.height = getResources().getDimensionPixelSize(R.dimen.lesson_suggest_thumb_height) + 100;
            gridParams.width = getResources().getDimensionPixelSize(R.dimen.lesson_suggest_thumb_width);

            gridParams.setMargins(2, 2, 2, 2);
            gridParams.setGravity(Gravity.CENTER);
            gridParams.columnSpec = GridLayout.spec(col);
            gridParams.rowSpec = GridLayout.spec(row);

            VideoThumbView videoThumbView = new VideoThumbView(getContext());

            videoThumbView.setLayoutParams(gridParams);
            videoThumbView.getThumbImageView().setImageResource(imageResId);
            // The list index is boxed as an Integer here and unboxed by the click listener's int
            // cast.
            videoThumbView.getThumbImageView().setTag(Integer.valueOf(i));
            videoThumbView.getThumbImageView().setOnClickListener(mLessonClickListener);

            videoThumbView.getTitleTextView().setText(lesson.getTitle());

            mContentLayout.addView(videoThumbView);

            // Each cell starts with the default video drawable set above, and the download
            // replaces it when it finishes, falling back to the same drawable on failure.
            loadVideoThumbImage(lesson.getLessonId(), videoThumbView.getThumbImageView());

            col++;
        }

        // Only show 3 items by default.
        isExpanded = true;
        // The flag was forced true just before, so collapseView passes its guard and hides every
        // cell from index 3 on whatever the earlier state; with 5 lessons, cells 3 and 4 become
        // GONE.
        collapseView();
        updateExpandButton();
    }

    //
    //******************************* About View Expand and Collapse *********************************
    //
    public void expandView()
    {
        // Starting at index 3 leaves the first three cells untouched, as they are never hidden.
        if (isExpanded) return;

        int childCount = mContentLayout.getChildCount();

        // Always show the 1st 3 items.
        for (int i = 3; i < childCount; i++)
        {
            View childView = mContentLayout.getChildAt(i);
            childView.setVisibility(VISIBLE);
        }

        isExpanded = true;
    }

    public void collapseView()
    {
        // The guard means a second collapse without an expand in between changes nothing.
        if (!isExpanded) return;

        int childCount = mContentLayout.getChildCount();

        // Always show the 1st 3 items.
        for (int i = 3; i < childCount; i++)
        {
            View childView = mContentLayout.getChildAt(i);
            childView.setVisibility(GONE);
        }

        isExpanded = false;
    }

    /**
     * Toggle the expand function when user click the button.
     */
    public void toggleExpand()
    {
        if (isExpanded)
        {
            collapseView();
        }
        else
        {
            expandView();
        }

        // Runs after either branch so the label and arrow match the flag just changed.
        updateExpandButton();
    }

    /**
     * Update the expand button text and icon.
     */
    private void updateExpandButton()
    {
        int titleId;
        int arrowId;

        // While expanded the button offers LESSON_BACK with an up arrow; when collapsed it offers
        // LESSON_VIEW_DETAILS with a down arrow.
        if (isExpanded)
        {
            titleId = R.string.LESSON_BACK;
            arrowId = R.drawable.common_icon_arrow_up;
        }
        else
        {
            titleId = R.string.LESSON_VIEW_DETAILS;
            arrowId = R.drawable.common_icon_arrow_down;
        }

        mExpandButton.setText(titleId);
        mArrowImageView.setImageResource(arrowId);
    }

    /**
     * Load video thumb image with given ID.
     */
    private void loadVideoThumbImage(int lessonId, ImageView imageView)
    {
        // This task sets no placeholder resource but shows a loading indicator while it runs, over
        // the default drawable the cell already holds.
        ImageDownloadTask imageTask = new LessonVideoImageDownloadTask(getContext(), lessonId);

        imageTask.setFadeInOnComplete(true);
        imageTask.setFailedResId(R.drawable.common_default_video_small);
        imageTask.setImageView(imageView);
        imageTask.setShowLoadingIndicator(true);

        imageTask.execute();
    }

    //
    //**************************** Callback Event Interface ****************************
    //
    public static interface LessonSuggestViewCallback
    {
        public void onLessonClick(Lesson lesson);
    }
}
