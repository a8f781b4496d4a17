/*
 * Shows a list of advertisements as swipeable image pages with a page indicator, previous and next
 * buttons, and an automatic advance. setAdvertisements and onCreateView feed the list into one
 * reused pager adapter. Each of its pages starts an AdvertisementDownloadTask and reports taps to
 * the registered AdvertisementClickListener. A one-shot java.util.Timer is rescheduled after every
 * advance, with the current advertisement's display_sec as the delay. It runs between onResume and
 * onPause, stops while the user drags, and restarts when a drag settles or a button is pressed;
 * its callbacks move to the UI thread before touching the pager.
 */
package com.talmedor.edutube.advertisement;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.talmedor.edutube.R;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AdvertisementFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener
{
    private static final String DEBUG_TAG = "AdvertisementFragment";

    /**
     * Delay in milliseconds used when the current page has no matching entry in
     * mAdvertisementList.
     */
    private static final int SHOW_ADVERTISEMENT_INTERVAL = 5000;

    /**
     * Created on the first setupAdvertisements call and kept afterwards, so a recreated ViewPager
     * gets the same adapter back.
     */
    private AdvertisementPagerAdpater mPagerAdapter;

    /**
     * Pending timer, or null when stopped. A new instance is made on every restart, which lets a
     * queued advance detect that it is stale.
     */
    private Timer mAdvTimer;

    private ViewPager mViewPager;

    private PageIndicator mPageIndicator;

    /**
     * List as last given by the caller. The adapter holds its own copy, while the timer reads this
     * list to pick each page's delay.
     */
    private List<Advertisement> mAdvertisementList;

    private AdvertisementClickListener mOnAdvertisementClickListener;

    /**
     * Set only when the user starts a drag. The IDLE state reached after a timer- or button-driven
     * smooth scroll therefore does not restart the timer a second time.
     */
    private boolean mDragging;

    public interface AdvertisementClickListener
    {
        public void onAdvertisementClicked(Advertisement advertisement);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        Log.d(DEBUG_TAG, "onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d(DEBUG_TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.d(DEBUG_TAG, "onCreateView");

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_advertisement, container, false);
        mViewPager = (ViewPager) view.findViewById(R.id.advertisement_view_pager);
        mPageIndicator = (PageIndicator) view.findViewById(R.id.advertisement_pager_indicator);

        ImageButton prevButton = (ImageButton) view.findViewById(R.id.advertisement_button_prev);
        prevButton.setOnClickListener(this);
        ImageButton nextButton = (ImageButton) view.findViewById(R.id.advertisement_button_next);
        nextButton.setOnClickListener(this);

        // The list may still be null here, which gives an empty adapter until setAdvertisements is
        // called.
        setupAdvertisements();

        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Log.d(DEBUG_TAG, "onStart");
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Log.d(DEBUG_TAG, "onResume");
        // The timer only runs while the fragment is resumed; onPause cancels it.
        restartAdvertisementTimer();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        Log.d(DEBUG_TAG, "onPause");
        stopAdvertisementTimer();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        Log.d(DEBUG_TAG, "onStop");
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        Log.d(DEBUG_TAG, "onDestroyView");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.d(DEBUG_TAG, "onDestroy");
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        Log.d(DEBUG_TAG, "onDetach");
    }

    public void setOnAdvertisementClickListener(AdvertisementClickListener onAdvertisementClickListener)
    {
        mOnAdvertisementClickListener = onAdvertisementClickListener;
    }

    /**
     * Needs the view to exist, since setupAdvertisements uses mViewPager and mPageIndicator.
     */
    public void setAdvertisements(List<Advertisement> advertisements)
    {
        mAdvertisementList = advertisements;
        setupAdvertisements();
    }

    /**
     * Public hooks for callers that control the auto-advance directly, on top of onResume and
     * onPause.
     */
    public void startTimer()
    {
        restartAdvertisementTimer();
    }

    public void stopTimer()
    {
        stopAdvertisementTimer();
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
        switch (state)
        {
            // A user drag cancels the pending advance so the page does not move under the finger.
            case ViewPager.SCROLL_STATE_DRAGGING:
                mDragging = true;
                stopAdvertisementTimer();
                break;

            // Restarts only after a user drag; scrolls started by the timer or the buttons have
            // already rescheduled it.
            case ViewPager.SCROLL_STATE_IDLE:
                if (mDragging)
                {
                    restartAdvertisementTimer();
                    mDragging = false;
                }
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {

    }

    @Override
    public void onPageSelected(int position)
    {

    }

    /**
     * The first call builds the adapter from the list. Later calls, such as after the view is
     * recreated, reattach the existing adapter to the new pager and refresh its data.
     * updateDataSet ignores null, so a null list keeps the current pages.
     */
    private void setupAdvertisements()
    {
        if (mPagerAdapter == null)
        {
            mPagerAdapter = new AdvertisementPagerAdpater(mAdvertisementList);
            mViewPager.setAdapter(mPagerAdapter);
        }
        else
        {
            if (mViewPager.getAdapter() != mPagerAdapter)
            {
                mViewPager.setAdapter(mPagerAdapter);
            }
            mPagerAdapter.updateDataSet(mAdvertisementList);
        }

        // Page events reach this fragment through the indicator, which setViewPager binds to the
        // pager; notifyDataSetChanged redraws one dot per page.
        mPageIndicator.setViewPager(mViewPager);
        mPageIndicator.setOnPageChangeListener(this);
        mPageIndicator.notifyDataSetChanged();
    }

    private void showPrevAdvertisement()
    {
        // Returns when the fragment is detached, since there is then no activity to run on.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Wraps to the last page: with 3 pages and page 0 showing, prevPage becomes -1 and
                // then 2.
                int prevPage = mViewPager.getCurrentItem() - 1;
                if (prevPage < 0)
                {
                    prevPage = mPagerAdapter.getCount() - 1;
                }

                mViewPager.setCurrentItem(prevPage, true);
            }
        });
    }

    private void showNextAdvertisement()
    {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Wraps to the first page: with 3 pages and page 2 showing, nextPage becomes 3,
                // which is not below 3, so it is set to 0.
                int nextPage = mViewPager.getCurrentItem() + 1;
                if (nextPage >= mPagerAdapter.getCount())
                {
                    nextPage = 0;
                }

                mViewPager.setCurrentItem(nextPage, true);
            }
        });
    }

    private void restartAdvertisementTimer()
    {
        // Cancelling first keeps at most one advance pending from this fragment's timers.
        stopAdvertisementTimer();

        // For a current index from 0 up to the list size, the delay is that ad's display_sec in
        // ms. For example, 2.5 gives 2500. Without a list the 5000 ms default is kept, and a
        // display_sec of 0 gives an immediate advance.
        long interval = SHOW_ADVERTISEMENT_INTERVAL;
        int currentIndex = mViewPager.getCurrentItem();
        if (mAdvertisementList != null && currentIndex >= 0 && currentIndex < mAdvertisementList.size())
        {
            Advertisement currentAdvertisment = mAdvertisementList.get(currentIndex);
            interval = (long) (currentAdvertisment.getDisplaySec() * 1000D);
        }

        mAdvTimer = new Timer();
        // Captured so the posted step can compare it with mAdvTimer when it finally runs on the UI
        // thread.
        final Timer timer = mAdvTimer;
        mAdvTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                Activity activity = getActivity();
                // the fragment may have been detached before the timer fired
                if (activity == null) return;
                // The pager may only be changed on the UI thread, so the timer thread posts the
                // advance there.
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The timer was stopped or replaced after this step was posted.
                        if (mAdvTimer != timer) return;
                        // On the UI thread, runOnUiThread runs showNextAdvertisement's runnable at
                        // once. The restart therefore reads the new page index and uses the new
                        // advertisement's display_sec. Each firing schedules the next, forming a
                        // chain until stopAdvertisementTimer breaks it.
                        showNextAdvertisement();
                        restartAdvertisementTimer();
                    }
                });
            }
        }, interval);
    }

    /**
     * cancel drops the scheduled task and ends the timer thread, and purge clears cancelled tasks.
     * Setting the field to null makes any advance already posted see a mismatch and do nothing.
     */
    private void stopAdvertisementTimer()
    {
        if (mAdvTimer != null)
        {
            Log.d(DEBUG_TAG, "stopAdvertisementTimer");
            mAdvTimer.cancel();
            mAdvTimer.purge();
            mAdvTimer = null;
        }
    }
    
    /**
     * Shared by every page view. The page's tag carries its Advertisement, and taps are ignored
     * when no listener is registered.
     */
    private View.OnClickListener mAdvClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            Object tagObj = view.getTag();

            if (tagObj instanceof Advertisement)
            {
                if (mOnAdvertisementClickListener != null)
                {
                    Advertisement advertisement = (Advertisement) tagObj;
                    mOnAdvertisementClickListener.onAdvertisementClicked(advertisement);
                }
            }
        }
    };

    /**
     * Handles the previous and next buttons; restarting after the move gives the newly shown page
     * its full display time.
     */
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.advertisement_button_prev:
                showPrevAdvertisement();
                restartAdvertisementTimer();
                break;
                
            case R.id.advertisement_button_next:
                showNextAdvertisement();
                restartAdvertisementTimer();
                break;
                
            default:
                break;
        }
    }
    
    /**
     * @AdvertisementPagerAdpater is an inner class to suit the need for Advertisement
     */
    private class AdvertisementPagerAdpater extends PagerAdapter implements IconPagerAdapter
    {
        /**
         * The adapter's own copy of the list, so later edits to the caller's list only show up
         * after updateDataSet.
         */
        private List<Advertisement> mAdvertisementDataSet = new ArrayList<Advertisement>();
    
        public AdvertisementPagerAdpater(List<Advertisement> advertisements)
        {
            if (advertisements != null)
            {
                mAdvertisementDataSet.addAll(advertisements);
            }
        }
    
        public void updateDataSet(List<Advertisement> advertisements)
        {
            if (advertisements != null)
            {
                mAdvertisementDataSet.clear();
                mAdvertisementDataSet.addAll(advertisements);
                notifyDataSetChanged();
            }
        }
    
        /**
         * POSITION_NONE makes the pager drop and rebuild every page after notifyDataSetChanged, so
         * replaced data appears.
         */
        @Override
        public int getItemPosition(Object object)
        {
            return POSITION_NONE;
        }
    
        @Override
        public int getCount()
        {
            return mAdvertisementDataSet.size();
        }
    
        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // Each page is a fresh ImageView tagged with its advertisement. The download task,
            // given no callback, fills it and fades it in when the image comes from the network.
            Advertisement advertisement = mAdvertisementDataSet.get(position);
            ImageView view = new ImageView(container.getContext());
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setOnClickListener(mAdvClickListener);
            view.setTag(advertisement);
            
            AdvertisementDownloadTask imageDownloadTask = new AdvertisementDownloadTask(container.getContext(), advertisement.getId(), null);
            imageDownloadTask.setImageView(view);
            imageDownloadTask.setFadeInOnComplete(true);
            imageDownloadTask.setShowLoadingIndicator(true);
            imageDownloadTask.execute();
            
            ((ViewPager) container).addView(view);
            
            return view;
        }
    
        /**
         * Removes the view that instantiateItem added and returned as the page key.
         */
        @Override
        public void destroyItem(View container, int position, Object object)
        {
            ((ViewPager) container).removeView((View) object);
        }
    
        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == ((View) object);
        }
    
        /**
         * No adapter state is saved.
         */
        @Override
        public Parcelable saveState()
        {
            return null;
        }
    
        /**
         * Every page uses the same indicator icon.
         */
        @Override
        public int getIconResId(int index)
        {
            Log.i(DEBUG_TAG, "getIconResId " + index);
            
            return R.drawable.pager_indicator;
        }
    }
}
