/*
 * A RelativeLayout that inflates row_lesson_search_bar into itself and exposes the SearchBar
 * inside it. Every constructor runs setupView, so mSearchBar is set before any other method can be
 * called. setText writes into that bar's EditText, and the text-changed listener is passed through
 * to it.
 */
package com.talmedor.edutube.lesson;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.talmedor.edutube.R;
import com.talmedor.edutube.utils.SearchBar;

public class LessonListSearchBar extends RelativeLayout {

    private SearchBar mSearchBar;

    /**
     * The one- and two-argument constructors chain down to the three-argument one with style 0.
     */
    public LessonListSearchBar(Context context) {
        this(context, null);
    }

    public LessonListSearchBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LessonListSearchBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView();
    }

    public SearchBar getSearchBar() {
        return mSearchBar;
    }

    public void setTextChangedListener(SearchBar.OnTextChangedListener listener) {
        mSearchBar.setTextChangedListener(listener);
    }

    private void setupView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.row_lesson_search_bar, this, true);

        mSearchBar = (SearchBar) findViewById(R.id.search_bar);
        mSearchBar.setFocusable(true);
    }

    public void setText(String keyword) {
        mSearchBar.getEditText().setText(keyword);
    }
}
