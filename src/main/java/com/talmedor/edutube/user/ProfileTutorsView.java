/*
 * Shows a horizontally scrolling row of round tutor portraits and reports a tap on one to a
 * listener. displayCelebrities stores the list, hides the view when the list is null or empty, and
 * otherwise installs a fresh TutorRecyclerViewAdapter over it. On each bind the adapter starts a
 * download of that tutor's image and tags the image with its position. The shared click listener
 * turns the tag back into a tutor through mTutorList. The adapter and the listener each hold a
 * reference to the list, and a tap matches its portrait only while both refer to the same list.
 */
package com.talmedor.edutube.user;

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
import com.talmedor.edutube.celebrity.Celebrity;
import com.talmedor.edutube.celebrity.CelebrityImageDownloadTask;
import com.talmedor.edutube.network.ImageDownloadTask;
import com.makeramen.RoundedImageView;

import java.util.List;

public class ProfileTutorsView extends RelativeLayout {

    private ProfileTutorsViewCallback mCallback;

    private RecyclerView mRecyclerView;
    
    /**
     * mTutorClickListener looks tutors up here by adapter position, so this should be the list the
     * current adapter was built from.
     */
    private List<Celebrity> mTutorList;
    private TutorRecyclerViewAdapter mAdapter;
    
    
    public ProfileTutorsView(Context context) {
        this(context, null, 0);
    }

    public ProfileTutorsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProfileTutorsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView();
    }

    
    public List<Celebrity> getTutorList() {
        return mTutorList;
    }

    public void setTutorList(List<Celebrity> tutorList) {
        this.mTutorList = tutorList;
    }

    public ProfileTutorsViewCallback getCallback() {
        return mCallback;
    }

    public void setCallback(ProfileTutorsViewCallback callback) {
        this.mCallback = callback;
    }

    /**
     * Setup the view 
     */
    public void setupView() {
        
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_profile_tutors, this, true);
        
        mRecyclerView = (RecyclerView) findViewById(R.id.profile_tutor_recyclerview);
        
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext()); 
        // Horizontal orientation makes the tutors scroll sideways in a single row.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL); 
        mRecyclerView.setLayoutManager(linearLayoutManager);
    }
    
    public void displayCelebrities(List<Celebrity> tutorList) {
        mTutorList = tutorList;

        // An empty or null list hides the view without touching the recycler, so the previous
        // adapter stays attached but invisible.
        if (mTutorList == null || mTutorList.size() == 0 ) {
            setVisibility(View.GONE);
            return;
        } else {
            setVisibility(View.VISIBLE);
        }
        
        int tutorCount = mTutorList.size();
        
        int imageWidth = getResources().getDimensionPixelSize(R.dimen.profile_tutor_thumb_size);
        int imageHeight = getResources().getDimensionPixelSize(R.dimen.profile_tutor_thumb_size);

        int scrollContentMargin = getResources().getDimensionPixelOffset(R.dimen.profile_tutor_scroll_content_margin);
        int borderColor = getResources().getColor(R.color.gray);
        
        // A new adapter is built on every call instead of updating the old one, so the recycler
        // binds all items again.
        mAdapter = new TutorRecyclerViewAdapter(getContext(), mTutorList);
        mRecyclerView.setAdapter(mAdapter);
        
        
    }
    
    /**
     * Downloads the tutor's image asynchronously into the view, with the default profile drawable
     * shown while loading and again if the download fails. It runs on every bind, so an item
     * scrolled back into view starts a new download.
     */
    public void loadTutorProfileImage(int tutorId, ImageView imageView) {
        ImageDownloadTask task = new CelebrityImageDownloadTask(getContext(), tutorId);
        task.setFadeInOnComplete(true);
        task.setFailedResId(R.drawable.common_default_profile);
        task.setImageView(imageView);
        task.setPlaceHolderResId(R.drawable.common_default_profile);
        
        task.execute();
    }

    /**
     * Non-static so it can reach the enclosing view's resources. It gives the round image a gray
     * border of width 1.0 once, when the holder is created, not on each bind.
     */
    public class ReViewHolder extends RecyclerView.ViewHolder {
        
        private RoundedImageView mProfileImage;
        
        ReViewHolder(View itemView) {
            super(itemView);
            
            mProfileImage = (RoundedImageView) itemView.findViewById(R.id.tutor_profile_image);
            mProfileImage.setBorderColor(getResources().getColor(R.color.gray));
            mProfileImage.setBorderWidth(1.0f);
        }
    }
    
    public class TutorRecyclerViewAdapter extends RecyclerView.Adapter<ReViewHolder> {

        
        private List<Celebrity> mTutorList;
        
        private final Context mContext;
        private final LayoutInflater mLayoutInflater;
        

        /**
         * Keeps the list reference it is given, and getItemCount reads that list's size.
         */
        public TutorRecyclerViewAdapter(Context context, List<Celebrity> tutorList) {
            mContext = context;
            mTutorList = tutorList;
            mLayoutInflater = LayoutInflater.from(context);
            
        }
        
        
        @Override
        public ReViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            
            return new ReViewHolder
                (mLayoutInflater.inflate(R.layout.viewholder_profile_tutors, parent, false));
        }

        @Override
        public void onBindViewHolder(ReViewHolder holder, int position) {
            
            // The recycler passes a position below getItemCount, which is the list size.
            Celebrity tutor = mTutorList.get(position);
            
            // Set image
            RoundedImageView imageView = holder.mProfileImage;
            loadTutorProfileImage(tutor.getCelebrityId(), imageView);
            // The position tag is how mTutorClickListener finds the tutor when this image is
            // tapped.
            imageView.setTag(position);
            imageView.setOnClickListener(mTutorClickListener);
        }

        @Override
        public int getItemCount() {
            
            return mTutorList.size();
        }
        
    }
    
    /**
     * Click listener for tutor image click  
     */
    private OnClickListener mTutorClickListener = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            int index = (Integer) v.getTag();
            
            Celebrity tutor = mTutorList.get(index);
            if (mCallback != null) {
                mCallback.onTutorClick(tutor);
            }
        }
    };
    
    public interface ProfileTutorsViewCallback {
        void onTutorClick(Celebrity tutor);
    }
}
