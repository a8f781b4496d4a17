/*
 * Shows an advertisement slider as a child fragment above a grid of category tiles, and routes
 * taps on either to the host activity. onStart asks AppManager to refresh the advertisements and
 * loads the categories on a background AsyncTask. Results of server updates arrive as local
 * broadcasts, which MessageReceiver turns into onAdvertisementUpdated or onLessonUpdated; the
 * latter reloads the categories. The receiver is registered in onCreate and unregistered in
 * onDestroy. The host activity must implement OnCategoryClickListener, and lesson and celebrity
 * advertisement taps also need it to be a ContentActivity.
 */
package com.talmedor.edutube.category;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;

import com.talmedor.edutube.ContentActivity;
import com.talmedor.edutube.R;
import com.talmedor.edutube.advertisement.Advertisement;
import com.talmedor.edutube.advertisement.AdvertisementDownloadTask;
import com.talmedor.edutube.advertisement.AdvertisementFragment;
import com.talmedor.edutube.lesson.CategorySummary;
import com.talmedor.edutube.main.AppManager;
import com.talmedor.edutube.network.ApiError;

import java.util.ArrayList;
import java.util.List;

public class CategoryFragment extends Fragment
        implements  CategorySummaryView.CategorySummaryViewListener,
                    AdvertisementFragment.AdvertisementClickListener {

    public static final String DEBUG_TAG = CategoryFragment.class.getSimpleName();
    public static final String INJECT_DEVICE_PLATFORM   = "###DEVICE_PLATFORM###";
    public static final String INJECT_SLIDER_WIDTH      = "###SLIDER_WIDTH###";
    public static final String INJECT_SLIDER_HEIGHT     = "###SLIDER_HEIGHT###";

    /**
     * The host activity, captured in onAttach; it receives the localized category name.
     */
    private OnCategoryClickListener mListener;
    private CategorySummaryAdapter mAdapter;
    private ProgressBar mProgressBar;
    private CategoryGridView mCategoryGridView;
    private List<CategorySummary> mCategories;
    private List<Advertisement> mAdvertisements;
    private AdvertisementFragment mAdvertisementFragment;
    /**
     * onDestroyView clears the callback of every task in this list.
     */
    private List<AdvertisementDownloadTask> mAdvImageTaskList;
    private int mAdvImageDownloadedCount = 0;
    private int mAdvertisementWidth;
    private int mAdvertisementHeight;
    private MessageReceiver mMessageReceiver;
    private IntentFilter mMessageFilter;

    public interface OnCategoryClickListener {
        public void onCategoryClicked(String categoryName);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d(DEBUG_TAG, "onAttach");

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // The cast fails at attach time rather than on the first category tap.
            mListener = (OnCategoryClickListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implemenet OnCategoryClickListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.v(DEBUG_TAG, "onCreate");
        // Created in onCreate, so the list already exists when onDestroyView iterates it.
        mAdvImageTaskList = new ArrayList<AdvertisementDownloadTask>();

        // set up local broadcast receiver
        mMessageReceiver = new MessageReceiver();
        mMessageFilter   = new IntentFilter();
        mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_ADVERTISEMENT_DID_UPDATE");
        mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_LESSON_DID_UPDATE");
        // Registered for the fragment's whole lifetime rather than only while it is visible, so
        // broadcasts that arrive while the fragment is stopped are still handled.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                mMessageReceiver,mMessageFilter);
    }

    @SuppressLint({"JavascriptInterface", "NewApi"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(DEBUG_TAG, "onCreateView");

        View view = inflater.inflate(R.layout.fragment_category, container, false);

        // Advertisement
        mAdvertisementFragment = new AdvertisementFragment();
        // Each time the view is created, a new AdvertisementFragment replaces whatever is in the
        // frame. The click listener is set right after commit, which runs asynchronously.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.category_advertisement_frame, mAdvertisementFragment);
        transaction.commit();
        mAdvertisementFragment.setOnAdvertisementClickListener(this);

        mCategoryGridView    = (CategoryGridView) view.findViewById(R.id.category_wrapper);
        mProgressBar = (ProgressBar) view.findViewById(R.id.advertisement_progress_bar);

        mAdapter = new CategorySummaryAdapter(getActivity());
        mCategoryGridView.setAdapter(mAdapter);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(DEBUG_TAG, "onStart");

        // Both run on every start, so returning to the screen refreshes advertisements and
        // categories; the progress bar shown here is hidden only when the advertisement broadcast
        // arrives.
        updateAdvertisementsFromServer();
        loadCategories();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(DEBUG_TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(DEBUG_TAG, "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(DEBUG_TAG, "onStop");
    }

    @Override
    public void onDestroyView() {
        // Clears the callback of each task before the view goes away, so a task that finishes
        // later has no callback into this fragment.
        for (AdvertisementDownloadTask task : mAdvImageTaskList) {
            task.setCallback(null);
        }
        // When the activity is not finishing, the child advertisement fragment is removed
        // explicitly. commitAllowingStateLoss avoids the IllegalStateException that a plain commit
        // throws once state has been saved.
        if (!getActivity().isFinishing()) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.remove(mAdvertisementFragment);
            transaction.commitAllowingStateLoss();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).
                unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void updateAdvertisementsFromServer() {
        showAdvertisementLoadingIndicator();
        AppManager.getInstance(getActivity()).getUpdatedAdvertisementsFromServer();
    }

    // this method is called by the local broadcast receiver
    public void onAdvertisementUpdated(boolean success, ApiError error) {
        // The progress bar is hidden on both success and failure; on failure the advertisements
        // already shown stay, and the error is not used.
        hideAdvertisementLoadingIndicator();
        if (success) {
            // Advertisements are reloaded from AppManager rather than taken from the broadcast,
            // then the slider gets them and its timer is started.
            mAdvertisements = AppManager.getInstance(getActivity()).loadAllAdvertisements();
            mAdvertisementFragment.setAdvertisements(mAdvertisements);
            mAdvertisementFragment.startTimer();
        }
    }

    // this method is called by the local broadcast receiver
    public void onLessonUpdated(boolean success, ApiError error) {
        // The result flags are ignored, so categories are reloaded whether or not the lesson
        // update succeeded.
        loadCategories();
    }

    public void loadCategories() {
        // doInBackground runs the category query off the UI thread; onPostExecute runs on the UI
        // thread, so mCategories and the adapter are changed only there.
        AsyncTask<Void, Void, List<CategorySummary>> loadingTask = new AsyncTask<Void, Void, List<CategorySummary>>() {
            @Override
            protected List<CategorySummary> doInBackground(Void... params) {
                return AppManager.getInstance(getActivity()).loadAllCategories();
            }

            @Override
            protected void onPostExecute(List<CategorySummary> result) {
                mCategories = result;
                displayCategories();
            }
        };
        loadingTask.execute();
    }

    public void displayCategories() {
        // Expects mCategories to hold a loaded list; it stays null until the first load completes.
        mAdapter.updateData(mCategories);
    }

    public void showCelebrityDetails(int celebrityId) { }

    private void showAdvertisementLoadingIndicator() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    private void hideAdvertisementLoadingIndicator() {
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Backs the grid with its own list, so later changes to mCategories reach the grid only
     * through another updateData call.
     */
    private class CategorySummaryAdapter extends BaseAdapter {
        private List<CategorySummary> mCategorySummaries;

        public CategorySummaryAdapter(Context context) {
            mCategorySummaries = new ArrayList<CategorySummary>();
        }

        /**
         * Clears and refills the held list instead of replacing it, then notifies the grid; an
         * empty argument empties the grid.
         */
        public void updateData(List<CategorySummary> categorySummaries) {
            if (mCategorySummaries == null) {
                mCategorySummaries = new ArrayList<CategorySummary>();
            }
            mCategorySummaries.clear();
            mCategorySummaries.addAll(categorySummaries);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mCategorySummaries.size();
        }

        @Override
        public CategorySummary getItem(int i) {
            return mCategorySummaries.get(i);
        }

        @Override
        public long getItemId(int position) {
            // The category's own id serves as the item id.
            return getItem(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            CategorySummaryView summaryView;
            // Recycled tiles are reused; only a null convertView creates a new
            // CategorySummaryView.
            if (convertView == null) {
                summaryView = new CategorySummaryView(getActivity());
            } else {
                summaryView = (CategorySummaryView) convertView;
            }

            CategorySummary categorySummary = this.getItem(position);

            // only reconfigure a view that shows a different category object
            if (summaryView.getTag() != categorySummary) {
                // The tag holds the category last bound to this tile and is compared by reference,
                // so a tile already showing this same object skips configView and its image
                // download.
                summaryView.configView(categorySummary);
                summaryView.setClickable(true);

                summaryView.setTag(categorySummary);
                summaryView.setListener(CategoryFragment.this);

                //hardcode images for the first four positions
                int resId = 0;
                // Positions 0 to 3 get fixed drawables set right after configView starts its
                // download; any later position passes 0 as the resource id.
                if (position == 0) {
                    resId = R.drawable.hardcoded_category_0;
                } else if (position == 1) {
                    resId = R.drawable.hardcoded_category_1;
                } else if (position == 2) {
                    resId = R.drawable.hardcoded_category_2;
                } else if (position == 3) {
                    resId = R.drawable.hardcoded_category_3;
                }
                summaryView.hardcodeImageView(resId);
            }

            return summaryView;
        }
    }

    // ========== listener for category item touch ========== //
    @Override
    public void onCategorySummaryViewClicked(CategorySummary category) {
        String localizedCategoryName = AppManager.getInstance(getActivity()).
                getLocalizedString(category.getName());
        // The listener gets the name returned by getLocalizedString, not the raw category name.
        mListener.onCategoryClicked(localizedCategoryName);
    }

    @Override
    public void onAdvertisementClicked(final Advertisement adv) {
        // The advertisement's parameter is read according to its type: a URI for a viewing app, or
        // a string handed to ContentActivity for lessons and celebrities.
        switch (adv.getType()) {
            case Advertisement.ADVERTISEMENT_TYPE_URL : {
                Uri uri = Uri.parse(adv.getParameter());
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(browserIntent);
                break;
            }
            case Advertisement.ADVERTISEMENT_TYPE_LESSON : {
                // The runnable is posted to the UI thread, and getActivity is read and cast to
                // ContentActivity only when it runs.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ContentActivity contentActivity = (ContentActivity) getActivity();
                        contentActivity.changeToLesson(adv.getParameter());
                    }
                });
                break;
            }
            case Advertisement.ADVERTISEMENT_TYPE_CELEBRITY : {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ContentActivity contentActivity = (ContentActivity) getActivity();
                        contentActivity.changeToCelebrity(adv.getParameter());
                    }
                });
                break;
            }
            default:
                // Unknown types are only logged, so the tap has no other effect.
                Log.v(DEBUG_TAG, "### Unsupported adv type: " + adv.getType());
        }
    }

    // ========== local broadcast receiver ========== //
    private class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Actions are matched without regard to case against the two names added to the filter
            // in onCreate; success is false when the extra is missing.
            if (action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_ADVERTISEMENT_DID_UPDATE")) {
                boolean success = intent.getBooleanExtra("success", false);
                ApiError error = intent.getParcelableExtra("error");
                onAdvertisementUpdated(success, error);

            } else if (action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_LESSON_DID_UPDATE")) {
                boolean success = intent.getBooleanExtra("success", false);
                ApiError error = intent.getParcelableExtra("error");
                onLessonUpdated(success, error);

            }
        }
    }
}
