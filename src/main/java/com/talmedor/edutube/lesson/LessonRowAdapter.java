package com.talmedor.edutube.lesson;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talmedor.android.library.BZUtils;
import com.talmedor.edutube.R;
import com.talmedor.edutube.main.AppManager;
import com.talmedor.edutube.utils.SearchBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of displaying lesson data.
 *
 */
public class LessonRowAdapter extends BaseAdapter
        implements SearchBar.OnTextChangedListener
{
    public static final String DEBUG_TAG = LessonRowAdapter.class.getSimpleName();
    private static final int TYPE_SEARCH_BAR = 0;
    private static final int TYPE_LESSON_ROW = 1;
    private LessonRow.LessonRowListener mLessonRowListener;
    /**
     * mRawLessonList holds every lesson given to the adapter; mDisplayLessonList holds the
     * filtered subset that getCount and getItem read.
     */
    private List<LessonCellData> mRawLessonList = new ArrayList<>();
    private List<LessonCellData> mDisplayLessonList = new ArrayList<>();
    private SearchBar mSearchBar;

    /**
     * Keyword last set through setSearchKeyword; onTextChanged changes only mCurrentSearchString.
     */
    private String mLastSearchString = "";

    // Current search keyword
    private String mCurrentSearchString = "";
    private Context mContext;
    private LessonRowAdapterListener mLessonRowAdapterListener;
    private LessonListFragment.Type mListType;

    /**
     * The filterLessons call returns at once here, since the raw list starts empty.
     */
    public LessonRowAdapter()
    {
        super();
        filterLessons();
    }

    public LessonRowAdapter(Context context)
    {
        this();
        mContext = context;
    }

    public LessonListFragment.Type getListType()
    {
        return mListType;
    }

    public void setListType(LessonListFragment.Type listType)
    {
        this.mListType = listType;
    }

    /**
     * Set listener for clicking and other events.
     * @param listener LessonRowListener object.
     */
    public void setLessonRowListener(LessonRow.LessonRowListener listener)
    {
        mLessonRowListener = listener;
    }

    public void setLessonRowAdapterListener(LessonRowAdapterListener lessonRowAdapterListener)
    {
        mLessonRowAdapterListener = lessonRowAdapterListener;
    }

    public SearchBar getSearchBar()
    {
        return mSearchBar;
    }

    /**
     * Prepare the view that is used to display search bar.
     *
     * @param searchBar The view.
     */
    public void prepareSearchBarView(SearchBar searchBar)
    {
        // Must run before resetSearchKeyword or setSearchKeyword, which both dereference
        // mSearchBar.
        mSearchBar = searchBar;
        mSearchBar.setTextChangedListener(this);
    }

    /**
     * Reset last search keywords.
     */
    public void resetSearchKeyword()
    {
        mSearchBar.getEditText().setText("");
        // Both keywords are cleared so the next filter pass shows the full raw list when it is
        // non-empty.
        mLastSearchString = "";
        mCurrentSearchString = "";
        filterLessons();
    }

    /**
     * Set search keyword.
     * @param text String object.
     */
    public void setSearchKeyword(String text)
    {
        // Null or empty text is ignored; clearing the keyword goes through resetSearchKeyword.
        if (BZUtils.isNullOrEmptyString(text)) return;

        mSearchBar.getEditText().setText(text);
        updateSearchKeywordRecord(text);
    }

    /**
     * Set raw lesson list with new data, then filter it with current keyword.
     * @param cellDatas new data.
     */
    public void updateRawCellDataList(List<LessonCellData> cellDatas)
    {
        if (mRawLessonList == null)
        {
            mRawLessonList = new ArrayList<>();
        }

        // The list is replaced with a new copy; cellDatas must not be null, as the copy throws
        // on null.
        mRawLessonList = new ArrayList<>(cellDatas);

        notifyKeywordOrLessonDataSetChanged();
    }

    /**
     * Set raw lesson list with extra new data, then filter it with current keyword.
     *
     * Same as updateRawCellDataList except it appends to, rather than
     * replacing, mRawLessonList.
     *
     * @param cellDatas new data.
     */
    public void addRawCellDataList(List<LessonCellData> cellDatas)
    {
        if (mRawLessonList == null)
        {
            mRawLessonList = new ArrayList<>();
        }

        // Appends without checking, so the same lesson passed twice appears twice.
        mRawLessonList.addAll(cellDatas);

        notifyKeywordOrLessonDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return mDisplayLessonList.size();
    }

    @Override
    public LessonCellData getItem(int position)
    {
        return mDisplayLessonList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        LessonCellData cellData = getItem(position);
        // A null cell yields id 0.
        return cellData != null ? cellData.getLesson().getLessonId() : 0;
    }

    //
    //******************* Define item view type ****************************
    //
    @Override
    public int getViewTypeCount()
    {
        // The search bar and search results.
        return 2;
    }

    @Override
    public int getItemViewType(int position)
    {
        return position == 0 ? TYPE_SEARCH_BAR : TYPE_LESSON_ROW;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        getItemViewType(position);

        View view = convertView;

        LessonRow row;

        if (view == null)
        {
            row = new LessonRow(mContext);
        }
        else
        {
            // Recycled views are assumed to be LessonRow instances; the cast throws otherwise.
            row = (LessonRow) view;
        }

        row.setListener(mLessonRowListener);

        //
        // Set data for this row. Since lessonId is the unique identifier of a lesson, set it as tag for
        // all sub views.
        //
        LessonCellData cellData = getItem(position);
        int lessonId = cellData.getLesson().getLessonId();

        // Set tags
        row.getIconWrapperView().setTag(Integer.valueOf(lessonId));
        row.getBuyButton().setTag(Integer.valueOf(lessonId));
        row.getDetailsButton().setTag(Integer.valueOf(lessonId));

        row.updateViews(cellData);

        // Only PDF and video lessons set the play icon; other lesson types leave the image view
        // unchanged.
        if (cellData.getLesson().isPdf())
        {
            row.getPlayImageView().setImageResource(R.drawable.btn_pdf);
        }
        else if (cellData.getLesson().isVideo())
        {
            row.getPlayImageView().setImageResource(R.drawable.btn_play);
        }

        row.loadVideoThumbImage(cellData.getLesson().getLessonId());

        row.loadCelebrityImage(cellData.getCelebrityId());

        return row;
    }

    /**
     * Record the search keyword.
     */
    private void updateSearchKeywordRecord(String newString)
    {
        // An unchanged keyword skips the refilter.
        if (newString.equals(mCurrentSearchString))
        {
            return;
        }

        // Both keywords end up equal to newString.
        mLastSearchString = new String(newString);
        mCurrentSearchString = new String(mLastSearchString);
        notifyKeywordOrLessonDataSetChanged();
    }

    /**
     * Call it when text change in EditText.
     *
     * @param searchString String object.
     */
    @Override
    public void onTextChanged(String searchString)
    {
        // Every text change starts a new background filter pass.
        mCurrentSearchString = searchString;
        notifyKeywordOrLessonDataSetChanged();
    }

    /**
     * Call other DataSetChanged events. We should filter data before fire it.
     */
    private void notifyKeywordOrLessonDataSetChanged()
    {
        filterLessons();
    }

    /**
     * Filter data to search with keyword.
     */
    private void filterLessons()
    {
        // With no raw lessons the display list is emptied; with a null keyword mDisplayLessonList
        // keeps its contents. Neither case fires a listener callback.
        if (mRawLessonList != null && mRawLessonList.size() == 0 && !mDisplayLessonList.isEmpty())
        {
            mDisplayLessonList = new ArrayList<>();
            notifyDataSetChanged();
        }
        if (mRawLessonList == null || mRawLessonList.size() == 0
                || mCurrentSearchString == null)
        {
            return;
        }

        AsyncTask<Void, Void, Void> filterTask = new AsyncTask<Void, Void, Void>()
        {
            String finalSearchString;
            List<LessonCellData> resultList;

            @Override
            protected Void doInBackground(Void... params)
            {
                // The keyword is read when the task runs, not when it is created, so a later text
                // change can be picked up here.
                finalSearchString = mCurrentSearchString;

                if (BZUtils.isNullOrEmptyString(finalSearchString))
                {
                    resultList = new ArrayList<>(mRawLessonList);
                }
                else
                {
                    List<LessonCellData> displayList = new ArrayList<>();

                    // A leading prefix selects the filter field; e.g. "Category: Math" filters by
                    // category name "Math". replaceAll removes every occurrence of the prefix
                    // text, not only the first.
                    if (finalSearchString.startsWith("Category: "))
                    {
                        String categoryName = finalSearchString.replaceAll("Category: ", "");
                        displayList = AppManager.getInstance(mContext).getFilteredLessonsByCategory(
                                categoryName, mRawLessonList);
                    }
                    else if (finalSearchString.startsWith("Course: "))
                    {
                        String courseName = finalSearchString.replaceAll("Course: ", "");
                        displayList = AppManager.getInstance(mContext).getFilteredLessonsByCourseTitle(
                                courseName, mRawLessonList);
                    }
                    else if (finalSearchString.startsWith("Lesson: "))
                    {
                        String lessonName = finalSearchString.replaceAll("Lesson: ", "");
                        displayList = AppManager.getInstance(mContext).getFilteredLessonsByLessonTitle(
                                lessonName, mRawLessonList);
                    }
                    else
                    {
                        displayList = AppManager.getInstance(mContext).getFilteredLessonsByKeywords(
                                finalSearchString, mRawLessonList);
                    }

                    // A new list is assigned rather than changing the one getItem reads.
                    resultList = new ArrayList<>(displayList);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result)
            {
                // Runs on the UI thread; mLessonRowAdapterListener must be set before any filter
                // pass completes, as it is called without a null check.
                mDisplayLessonList = resultList;
                notifyDataSetChanged();
                mLessonRowAdapterListener.onLessonFilteringFinished(finalSearchString, mDisplayLessonList.size());
            }

        };

        filterTask.execute();
    }

    /**
     * Callback for lesson filtering events.
     */
    public interface LessonRowAdapterListener
    {
        public void onLessonFilteringStart(String filterString);
        public void onLessonFilteringFinished(String filterString, int resultCount);
    }
}
