/*
 * Shows advertisements as swipeable image pages inside a RelativeLayout that can be placed in XML
 * or created in code. Construction inflates the layout and binds an initially empty adapter and a
 * page indicator to the pager. setAdvertisements then replaces the adapter's copy of the list.
 * Auto-advance is a one-shot java.util.Timer that moves to the next page every 5 seconds and
 * reschedules itself; startTimer or a settled user drag starts it, and stopTimer or the start of a
 * drag stops it. Taps on a page go to onClick and on to the registered AdvertisementClickListener.
 */
package com.talmedor.edutube.advertisement;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talmedor.edutube.R;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * AdvertisementSlider is a self-contained view serving advertisement displaying purpose. It contains a <code>ViewPager</code> and <code>PageIndicator</code>.
 * It can be added to an Activity through XML layout file or source code.
 */
public class AdvertisementSlider extends RelativeLayout implements ViewPager.OnPageChangeListener, View.OnClickListener
{
    public static final String DEBUG_TAG = AdvertisementSlider.class.getSimpleName();
    
    /**
     * Fixed delay between advances, so every page gets 5000 ms whatever its display_sec.
     */
    private static final int DEFAULT_TIME_INTERVAL = 5 * 1000; // 5s
    
    private List<Advertisement> mAdvertisements;
    
    private ViewPager mViewPager;
    
    private AdvertisementPagerAdpater mAdapter;

    private PageIndicator mPageIndicator;
    
    private boolean mDragging;
    
    /**
     * Pending timer, or null when stopped; it is replaced on every restart.
     */
    private Timer mTimer;
    
    private AdvertisementClickListener mOnAdvertisementClickListener;
    
    public AdvertisementSlider(Context context)
    {
        // The shorter constructors chain to the three-argument one, so setupView runs once per
        // instance.
        this(context, null);
    }

    public AdvertisementSlider(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public AdvertisementSlider(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        setupView();
    }
    
    public void setOnAdvertisementClickListener(AdvertisementClickListener onAdvertisementClickListener)
    {
        this.mOnAdvertisementClickListener = onAdvertisementClickListener;
    }

    private void setupView()
    {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated children become children of this slider and
        // findViewById below finds them.
        layoutInflater.inflate(R.layout.advertisement_slider, this, true);

        mViewPager = (ViewPager) findViewById(R.id.advertisement_view_pager);
        mPageIndicator = (PageIndicator) findViewById(R.id.advertisement_pager_indicator);

        // mAdvertisements is still null here, so updateDataSet leaves the adapter empty until
        // setAdvertisements is called.
        setupAdvertisements();
    }

    /**
     * The adapter copies the list, and refreshing the indicator keeps its dots in step with the
     * new page count.
     */
    public void setAdvertisements(List<Advertisement> advertisements)
    {
        this.mAdvertisements = advertisements;
        mAdapter.updateDataSet(mAdvertisements);
        mPageIndicator.notifyDataSetChanged();
    }
    
    /**
     * Apart from the restart after a user drag, nothing in this class starts the timer. A caller
     * must call startTimer for auto-advance to begin and stopTimer to end it.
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
        // A user drag cancels the pending advance.
        case ViewPager.SCROLL_STATE_DRAGGING:
            mDragging = true;
            stopAdvertisementTimer();
            break;

        // Restarts only after a user drag, since timer-driven scrolls reschedule themselves.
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
        // Not used
    }

    @Override
    public void onPageSelected(int position)
    {
        // Not used
    }
    
    private void setupAdvertisements()
    {
        if (mAdapter == null)
        {
            mAdapter = new AdvertisementPagerAdpater();
            mAdapter.updateDataSet(mAdvertisements);
            mViewPager.setAdapter(mAdapter);
        }
        else 
        {
            mAdapter.updateDataSet(mAdvertisements);
        }

        // Page events reach this view through the indicator, which is bound to the pager here.
        mPageIndicator.setViewPager(mViewPager);
        mPageIndicator.setOnPageChangeListener(this);
    }
    
    private void showNextAdvertisement()
    {
        // Wraps to the first page: with 4 pages and page 3 showing, nextPage becomes 4 and is
        // reset to 0.
        int nextPage = mViewPager.getCurrentItem() + 1;
        if (nextPage >= mAdapter.getCount())
        {
            nextPage = 0;
        }
        
        mViewPager.setCurrentItem(nextPage, true);
    }
    
    private void restartAdvertisementTimer()
    {
        // Cancelling first keeps at most one advance pending.
        stopAdvertisementTimer();

        mTimer = new Timer();
        mTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                // the pager may only be touched on the UI thread
                post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        showNextAdvertisement();
                        // Runs on the UI thread after the page change. This forms a chain of
                        // 5-second advances until stopAdvertisementTimer cancels the latest timer.
                        restartAdvertisementTimer();
                    }
                });
            }
        }, DEFAULT_TIME_INTERVAL);
    }
    
    private void stopAdvertisementTimer()
    {
        // cancel drops the pending task, purge clears cancelled ones, and null marks the slider as
        // stopped.
        if (mTimer != null)
        {
            Log.d(DEBUG_TAG, "stopAdvertisementTimer");
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }
    
    /**
     * @AdvertisementPagerAdpater is an inner class to suit the need for Advertisement
     */
    private class AdvertisementPagerAdpater extends PagerAdapter implements IconPagerAdapter
    {
        /**
         * Replaced by a new copy on each update, so later changes to the caller's list do not
         * affect the pages.
         */
        private List<Advertisement> mAdvertisementDataSet = new ArrayList<Advertisement>();
        
        public AdvertisementPagerAdpater()
        {
            super();
        }

        /**
         * A null list is ignored and the current pages stay.
         */
        public void updateDataSet(List<Advertisement> advertisements)
        {
            if (advertisements != null)
            {
                mAdvertisementDataSet = new ArrayList<Advertisement>(advertisements);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getItemPosition(Object object)
        {
            // Makes the pager rebuild every page after notifyDataSetChanged, so a new list shows.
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
            Advertisement advertisement = mAdvertisementDataSet.get(position);
            ImageView view = new ImageView(getContext());
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            // Taps go to the slider's onClick, which reads the advertisement from the tag set
            // next.
            view.setOnClickListener(AdvertisementSlider.this);
            view.setTag(advertisement);
            
            // The download task, given no callback, fills the view and fades it in when the image
            // comes from the network.
            AdvertisementDownloadTask imageDownloadTask = new AdvertisementDownloadTask(getContext(), advertisement.getId(), null);
            imageDownloadTask.setImageView(view);
            imageDownloadTask.setFadeInOnComplete(true);
            imageDownloadTask.setShowLoadingIndicator(true);
            imageDownloadTask.execute();
            
            ((ViewPager) container).addView(view);
            
            return view;
        }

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

        @Override
        public Parcelable saveState()
        {
            // No adapter state is saved.
            return null;
        }

        @Override
        public int getIconResId(int index)
        {
            return R.drawable.pager_indicator;
        }
    }
    
    @Override
    public void onClick(View view)
    {
        // Only views tagged with an Advertisement, the pages the adapter builds, are passed on,
        // and only when a listener is set.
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
    
    public interface AdvertisementClickListener
    {
        /**
         * Receives the advertisement whose page was tapped.
         */
        public void onAdvertisementClicked(Advertisement advertisement);
    }
}
