/*
 * Base row view for one chat message. A subclass inflates its own layout in setupView and fills
 * the shared protected view fields, and configureCellWithMessage then binds a ChatMessage to them.
 * Binding sets the sender name, a 12-hour time string and the sender's profile picture. By message
 * type it then shows text, a downloaded image inside the bubble, or a sticker with the bubble
 * background hidden. Image downloads run as tasks that write into the image views, and the bound
 * message is kept so the two click listeners can report its file or sender to a
 * ChatMessageViewListener.
 */
package com.talmedor.edutube.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmedor.android.library.BZUtils;
import com.talmedor.edutube.R;
import com.talmedor.edutube.network.ImageDownloadTask;
import com.talmedor.edutube.shop.Sticker;
import com.talmedor.edutube.shop.StickerImageDownloadTask;
import com.talmedor.edutube.user.UserImageDownloadTask;
import com.talmedor.edutube.utils.Size2D;

public abstract class ChatMessageView extends RelativeLayout {
    public static final String DEBUG_TAG = ChatMessageView.class.getSimpleName();

    /**
     * The bubble and progress bar fields are used without null checks, so every subclass layout
     * must supply them; the other views are checked before use.
     */
    protected TextView      mUsernameTextView;
    protected TextView      mTimestampTextView;
    protected ImageView     mUserIconImageView;
    protected RelativeLayout mChatBubble;
    protected ImageView     mMessageContentImageView;
    protected TextView      mMessageContentTextView;
    protected ProgressBar   mProgressBar;

    /**
     * Listener
     */
    public interface ChatMessageViewListener {
        public void onImageMessageClicked(int fileId, String filename);
        public void onProfileImageClicked(int userId, String username);
    }

    /**
     * Stays null until setListener is called, and both click handlers do nothing while it is null.
     */
    protected ChatMessageViewListener mListener = null;
    /**
     * The message last bound by configureCellWithMessage; the click handlers read it at click
     * time, so a reused row reports its current message.
     */
    protected ChatMessage mChatMessage;


    /**
     * View constructor
     */
    public ChatMessageView(Context context) {
        this(context, null, 0);
    }

    public ChatMessageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatMessageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Runs inside the base constructor, before the subclass's own field initializers, so
        // anything a subclass stores here in its own initialized fields would be overwritten
        // afterwards.
        setupView();
    }

    abstract public void setupView();

    public void setListener(ChatMessageViewListener listener) {
        this.mListener = listener;
    }

    public ChatMessage getMessage() {
        return this.mChatMessage;
    }

    /**
     * Configure the view to show a message
     */
    public void configureCellWithMessage(ChatMessage chatMessage) {
        // Stored first because the helpers and the click listeners read the current message from
        // this field.
        this.mChatMessage = chatMessage;

        // Username
        setUsername(mChatMessage.getSenderString());

        // Sending time
        setTimestamp(mChatMessage.getSendingTime());

        // User profile picture icon
        loadUserProfileImage(mChatMessage.getSenderUserId());

        // The cell content, e.g. text, image
        switch (mChatMessage.getType()) {
            // Only text, image and sticker types change the content area; for other types, such as
            // video or audio, the content views keep whatever an earlier binding left.
            case ChatMessage.TYPE_TEXT:
                setMessageText(chatMessage.getText());
                break;
            case ChatMessage.TYPE_IMAGE:
                setMessageImage(chatMessage.getFileId(), chatMessage.getFileName(), chatMessage.getFileDimension());
                break;
            case ChatMessage.TYPE_STICKER:
                // Sticker messages carry their sticker description in the text field and use the
                // file dimension for sizing.
                setMessageSticker(chatMessage.getText(), chatMessage.getFileDimension());
                break;
        }
    }

    /**
     * Set the username text inside the view
     */
    private void setUsername(String username) {
        if (mUsernameTextView != null) {
            mUsernameTextView.setText(username);
        }
    }

    /**
     * Show some text for a text message and set the view
     */
    private void setMessageText(String messageContent) {
        if (mMessageContentTextView != null) {
            // The layout is reset first, hiding and clearing the image and blanking the text,
            // before the new text is set.
            setViewForTextMessage();
            mMessageContentTextView.setText(messageContent);
        }
    }

    /**
     * Download the image for an image message and set the view
     */
    private void setMessageImage(int qbFileId, String qbFilename, Size2D fileDimension) {
        if (mMessageContentImageView != null) {
            setViewForImageMessage(fileDimension);

            // This listener stays on the image view if the row is later bound to another type,
            // which is why the click handler checks the message type again.
            mMessageContentImageView.setOnClickListener(mImageMessageClickListener);

            // The current chat session user token goes to the download task along with the file id
            // and name.
            String userToken = ChatManager.getInstance(getContext()).getQbSessionUserToken();
            ChatImageDownloadTask imageDownloadTask = new ChatImageDownloadTask(getContext(), qbFileId, qbFilename, userToken);
            imageDownloadTask.setFadeInOnComplete(true);
            imageDownloadTask.setImageView(mMessageContentImageView);
            imageDownloadTask.setShowLoadingIndicator(true);
            imageDownloadTask.execute();
        }
    }

    /**
     * Download the sticker image for a sticker message and set the view
     */
    private void setMessageSticker(String chatMessageString, Size2D dimension) {
        // A null text skips the sticker completely and leaves the previous layout in place.
        if (chatMessageString != null) {
            Sticker sticker = new Sticker(chatMessageString);

            setViewForStickerMessage(dimension);

            StickerImageDownloadTask stickerImageDownloadTask = new StickerImageDownloadTask(getContext(), sticker);
            stickerImageDownloadTask.setFadeInOnComplete(true);
            stickerImageDownloadTask.setImageView(mMessageContentImageView);
            stickerImageDownloadTask.setShowLoadingIndicator(true);
            stickerImageDownloadTask.execute();
        }
    }

    /**
     * Set the text of sending time/timestamp inside the view
     */
    private void setTimestamp(String timestamp) {
        if (mTimestampTextView != null) {
            // A time that does not parse yields an empty string, so the timestamp view is cleared
            // instead of showing the raw value.
            String strTimestamp = formatSendingTime(timestamp);
            mTimestampTextView.setText(strTimestamp);
        }
    }

    /**
     * Download the user profile picture representing the sender and set the image view
     */
    private void loadUserProfileImage(int userId) {
        if (mUserIconImageView != null) {
            // Check if the picture has been loaded already
            Object tag = mUserIconImageView.getTag();
            // The tag holds the user id whose picture was already requested for this icon, so a
            // reused row bound to the same sender skips the download.
            if (tag != null) {
                int cachedUserId = (Integer) tag;
                if (cachedUserId == userId) {
                    return;
                }
            }
            // Recorded before the download starts, so a second bind for the same user while the
            // picture is still loading also skips.
            mUserIconImageView.setTag(userId);
            mUserIconImageView.setOnClickListener(mUserProfiletClickListener);

            ImageDownloadTask imageDownloadTask = new UserImageDownloadTask(getContext(), userId, 1);
            imageDownloadTask.setFadeInOnComplete(true);
            // The default profile drawable is shown both while loading and when the download
            // fails.
            imageDownloadTask.setFailedResId(R.drawable.common_default_profile);
            imageDownloadTask.setImageView(mUserIconImageView);
            imageDownloadTask.setPlaceHolderResId(R.drawable.common_default_profile);
            imageDownloadTask.execute();
        }
    }

    /**
     * Show the background of chat bubble
     */
    private void showChatBubble() {
        // Only the background drawable's alpha changes, so the bubble's children stay visible when
        // it is set to 0.
        mChatBubble.getBackground().setAlpha(255);
    }

    /**
     * Hide the background of chat bubble
     */
    private void hideChatBubble() {
        mChatBubble.getBackground().setAlpha(0);
    }


    /**
     * Set the layout for a text inside the bubble
     */
    private void setViewForTextMessage() {
        mMessageContentImageView.setImageDrawable(null);
        mMessageContentImageView.setVisibility(GONE);

        mMessageContentTextView.setVisibility(VISIBLE);
        mMessageContentTextView.setText("");
        showChatBubble();
        hideProgressCircle();
    }

    /**
     * Set the layout for a image inside the bubble
     */
    private void setViewForImageMessage(Size2D fileDimension) {
        // The image view is sized to the stored file dimension before the download, so the row
        // takes its size before the image arrives; fractional values are cut off by the int cast.
        RelativeLayout.LayoutParams  imageLayoutParams = (RelativeLayout.LayoutParams) mMessageContentImageView.getLayoutParams();
        imageLayoutParams.height = (int) fileDimension.getHeight();
        imageLayoutParams.width = (int) fileDimension.getWidth();

        mMessageContentTextView.setVisibility(GONE);
        mMessageContentImageView.setVisibility(VISIBLE);
        showChatBubble();
        showProgressCircle();
    }

    /**
     * Set the layout for a sticker inside the bubble
     */
    private void setViewForStickerMessage(Size2D fileDimension) {
        RelativeLayout.LayoutParams  imageLayoutParams = (RelativeLayout.LayoutParams) mMessageContentImageView.getLayoutParams();
        imageLayoutParams.height = (int) fileDimension.getHeight();
        imageLayoutParams.width = (int) fileDimension.getWidth();

        mMessageContentTextView.setVisibility(GONE);
        mMessageContentImageView.setVisibility(VISIBLE);

        // Stickers appear with no bubble background and no progress circle, unlike image messages.
        hideChatBubble();
        hideProgressCircle();
    }

    /**
     * Show the loading progress circle
     */
    private void showProgressCircle() {
        mProgressBar.setVisibility(VISIBLE);
    }

    /**
     * Hide the loading progress circle
     */
    private void hideProgressCircle() {
        mProgressBar.setVisibility(GONE);
    }

    /**
     * Parse and re-format the sending time for view presentation
     */
    private String formatSendingTime(String timeString) {
        String result = "";

        // Sample time string: 2015-12-28 14:23:51
        String patternStringForTimestamp = "\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}";
        // Requires exactly the yyyy-MM-dd HH:mm:ss form that ChatMessage produces; anything else,
        // including an empty string, returns "".
        if (!timeString.matches(patternStringForTimestamp)) {
            return result;
        }

        String[] dateTime = timeString.split(" ");
        String time = dateTime[1];      // 14:23:51
        String[] hhmmss = time.split(":");  // [14, 23, 51]
        String hh = hhmmss[0];       // 14
        String mm = hhmmss[1];       // 23

        // Default values for 24h
        int hour24 = Integer.parseInt(hh);  // 14
        // Hours 0 to 11 are AM and 12 to 23 are PM.
        String apm = (hour24 < 12) ? "AM" : "PM";

        // Convert to hour in 12h format
        int hour12;
        // For example, 14 becomes 2 PM, 12 stays 12 PM and 0 becomes 12 AM; the minutes pass
        // through as the original two digits.
        if (hour24 > 12) {
            hour12 = hour24%12;
        } else {
            hour12 = (hour24 == 0) ? 12 : hour24;
        }

        // %02d zero-pads the hour, so 9:05 in the morning shows as "09:05 AM" and 14:23 as "02:23
        // PM".
        result = String.format("%02d:%s %s", hour12, mm, apm);
        return result;
    }


    /**
     * OnClickListener that handles the click event for the image message
     */
    private View.OnClickListener mImageMessageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int fileId = mChatMessage.getFileId();
            String filename = mChatMessage.getFileName();

            // Fires only for image messages with a nonzero file id and a non-empty file name, so a
            // text or sticker row that reuses this image view never reports an image click.
            if ((mListener != null) && (mChatMessage.getType() == ChatMessage.TYPE_IMAGE) && (fileId != 0) && (!BZUtils.isNullOrEmptyString(filename))) {
                mListener.onImageMessageClicked(fileId, filename);
            }
        }
    };

    /**
     * OnClickListener that handles the click event for the user profile picture
     */
    private View.OnClickListener mUserProfiletClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The sender id and name come from the message bound at click time.
            if (mListener != null) {
                int senderUserId = mChatMessage.getSenderUserId();
                String senderString = mChatMessage.getSenderString();
                
                mListener.onProfileImageClicked(senderUserId, senderString);
            }
        }
    };
}
