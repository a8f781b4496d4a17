/*
 * Shows a one-to-one conversation between the signed-in user and the friend passed in the
 * launching intent, and lets the user send text, sticker and image messages to that friend.
 * History is read in pages from ChatManager on background tasks and prepended. Sent and received
 * messages are appended. Two lists are always changed together: mMessageHistoryList and the
 * adapter's own list. Outgoing messages go through ChatManager, whose delivery callbacks come back
 * here to update the list. Incoming messages and sticker download events arrive as local
 * broadcasts. Listeners and the receiver are registered in onCreate and removed in onDestroy, so
 * callbacks stay tied to this activity's lifetime.
 */
package com.talmedor.edutube.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.talmedor.android.library.BZDevice;
import com.talmedor.edutube.R;
import com.talmedor.edutube.header.HeaderFragment;
import com.talmedor.edutube.main.ActivityCode;
import com.talmedor.edutube.main.AppManager;
import com.talmedor.edutube.shop.PurchasedStickerSet;
import com.talmedor.edutube.shop.Sticker;
import com.talmedor.edutube.user.ProfileActivity;
import com.talmedor.edutube.user.User;
import com.talmedor.edutube.user.UserFriend;
import com.talmedor.edutube.utils.DialogUtils;
import com.talmedor.edutube.utils.Size2D;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Acts as the listener for the header, the input panel, the sticker view, each ChatManager
 * delivery kind and every message cell, so all user and delivery events end up in this one class.
 */
public class ChatActivity extends Activity implements HeaderFragment.OnButtonClickListener, ChatInputPanel.ChatInputPanelListener,
ChatStickerView.ChatStickerViewListener, ChatManager.TextMessageDeliverListener, ChatManager.StickerMessageDeliverListener,
ChatManager.ImageMessageDeliverListener, ChatMessageView.ChatMessageViewListener {

    /**
     * Key of the UserFriend parcelable read in onCreate; the activity needs it, since the friend's
     * username and id are used right after it is read.
     */
    public final static String INTENT_EXTRA_FRIEND = "friend";

    public final static String DEBUG_TAG = ChatActivity.class.getSimpleName();

    private HeaderFragment mHeaderFragment;
    private StickyListHeadersListView mListView;
    private ChatMessageAdapter mAdapter;
    private ChatInputPanel mChatInputPanel;

    /**
     * Kept as a field so onDestroy can unregister the same receiver instance that onCreate
     * registered.
     */
    private MessageReceiver mMessageReceiver;
    private IntentFilter mMessageFilter;

    private User mCurrentUser;
    private UserFriend mFriend;

    /**
     * Holds the loaded messages oldest first. Element 0 is the cursor for the next history page,
     * and the whole list is saved in onSaveInstanceState.
     */
    private List<ChatMessage> mMessageHistoryList;
    /**
     * Total stored messages for this pair, as reported by ChatManager; comparing it with the
     * history size decides whether the load-more header is shown.
     */
    private int mCurrentMessageTotalCount;

    /**
     * Set only on a fresh start, so the first history page scrolls to the bottom once; later pages
     * and restored instances leave the scroll position alone.
     */
    private boolean mIsFirstLoad;

    /**
     * Created lazily the first time older messages remain, then reused for every later page.
     */
    private LoadMoreChatView mLoadMoreChatView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(DEBUG_TAG, "onCreate");

        // Mark: Setup content view
        setContentView(R.layout.activity_chat);

        // Mark: Retrieve extra information
        UserFriend userFriend = getIntent().getParcelableExtra(INTENT_EXTRA_FRIEND);
        // Every send, the incoming-message filter and the profile screen read the friend from this
        // field.
        mFriend = userFriend;

        // Mark: Initial broadcast message receiver
        mMessageReceiver = new MessageReceiver();
        // Each action added here must also be handled in MessageReceiver.onReceive, which
        // dispatches on the same strings.
        mMessageFilter = new IntentFilter();
        mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_CHAT_MESSAGE_DID_RECEIVE");
        mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_SHOP_STICKER_DOWNLOAD_PROGRESS_DID_UPDATE");
        mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_SHOP_STICKER_DID_UNZIP");
        mMessageFilter.addAction("com.talmedor.edutube.IMAGE_MESSAGE_HAS_SENT");
        // Registered in onCreate and unregistered in onDestroy, so broadcasts are still handled
        // while the activity is stopped but not destroyed.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, mMessageFilter);


        // Mark: Setup header fragment (1: back button, 5: profile button)
        mHeaderFragment = (HeaderFragment)getFragmentManager().findFragmentById(R.id.chat_header);
        mHeaderFragment.setHeaderTitle(userFriend.getUsername());
        mHeaderFragment.setLeftButton(HeaderFragment.TAG_BACK);
        mHeaderFragment.setRightButton(HeaderFragment.TAG_FRIEND_PROFILE);

        // Mark: Setup List view
        mListView = (StickyListHeadersListView)findViewById(R.id.conversation_list_view);
        // The adapter keeps its own list apart from mMessageHistoryList; prependMessagesToHistory
        // and appendMessagesToHistory update both so their order matches.
        mAdapter = new ChatMessageAdapter();
        mListView.setAdapter(mAdapter);

        // Mark: Sett up input panel
        mChatInputPanel = (ChatInputPanel)findViewById(R.id.chat_input_panel);
        mChatInputPanel.setListener(this);
        mChatInputPanel.setChatStickerViewListener(this);

        // Mark: Retrieve user information
        AppManager appManager = AppManager.getInstance(this);
        mCurrentUser = appManager.getCurrentUser();

        // Mark: initialize history list
        mMessageHistoryList = new ArrayList<ChatMessage>();

        // Mark: Register chat manager listener
        ChatManager.getInstance(this).setTextMessageDeliverListener(this);
        // Registering here and passing null in onDestroy binds text, sticker and image delivery
        // callbacks to this activity instance.
        ChatManager.getInstance(this).setStickerMessageDeliverListener(this);
        ChatManager.getInstance(this).setImageMessageDeliverListener(this);

        // On recreation the saved messages are put back without querying ChatManager again.
        if (savedInstanceState != null) {
            Log.i(DEBUG_TAG, "onCreate: Restore from savedInstanceState");

            // Mark: Restore data to list view
            List<ChatMessage> savedHistory = savedInstanceState.getParcelableArrayList("history");
            Parcelable listState = savedInstanceState.getParcelable("listState");
            // Must be read before prependMessagesToHistory, because that method compares the list
            // size with this count to decide on the load-more header.
            mCurrentMessageTotalCount = savedInstanceState.getInt("totalCount");
            prependMessagesToHistory(savedHistory);
            // Restored after the adapter has its data, so the saved scroll position points at real
            // rows.
            mListView.onRestoreInstanceState(listState);
        } else {
            Log.i(DEBUG_TAG, "onCreate: loadHistory");

            mIsFirstLoad = true;
            loadHistory();
        }
    }

    @Override
    protected void onStart() {
        // Runs each time the activity becomes visible, so sticker sets bought in ShopActivity show
        // up on return.
        super.onStart();

        // Mark: Reload available sticker sets
        loadUserStickers();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Mark: Remove chat manager listener
        ChatManager.getInstance(this).setTextMessageDeliverListener(null);
        ChatManager.getInstance(this).setStickerMessageDeliverListener(null);
        ChatManager.getInstance(this).setImageMessageDeliverListener(null);

        // Mark: Unregister message receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Mark: Save history message to outState
        ArrayList<ChatMessage> messageList = new ArrayList<ChatMessage>(mMessageHistoryList);
        outState.putParcelableArrayList("history", messageList);

        // Mark: Save list view state to outstate
        outState.putParcelable("listState", mListView.onSaveInstanceState());
        // Saving the count lets a restored instance decide on the load-more header without a
        // query.
        outState.putInt("totalCount", mCurrentMessageTotalCount);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(DEBUG_TAG, "onActivityResult: " + requestCode + " | " + resultCode + " | " + data);

        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for SELECT_PICTURE is handled; cancelled picks and other
        // request codes are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == ActivityCode.SELECT_PICTURE) {
                if (data != null) {
                    // Gallery pickers return a content Uri. A camera capture without an output Uri
                    // returns no Uri and only a small Bitmap under the "data" extra, which the
                    // branch below handles.
                    Uri imgUri = data.getData();

                    if (imgUri == null) {
                        // Get the Bitmap from the result extras
                        Bundle extras = data.getExtras();
                        if (extras == null) {
                            Log.e(DEBUG_TAG, "### Unknown result (no data key in the result)");
                            return;
                        }

                        for (String key : extras.keySet()) {
                            Log.v(DEBUG_TAG, "key: " + key);
                        }

                        // The "data" value is sent only if it really is a Bitmap; anything else is
                        // logged and dropped.
                        if (extras.containsKey("data")) {
                            Object dataObj = extras.get("data");
                            if (dataObj instanceof Bitmap) {
                                Bitmap imageBitmap = (Bitmap)dataObj;
                                sendImageMessage(imageBitmap);
                            } else {
                                Log.e(DEBUG_TAG, "### Unknown data type: " + dataObj);
                            }
                        } else {
                            Log.e(DEBUG_TAG, "### Unknown result (no data key in the result)");
                        }
                    } else {
                        // Get the image Uri
                        sendImageMessage(imgUri);
                    }

                }
            }
        }
    }

    /**
     * Query older messages of the conversation
     */
    public void loadHistory() {
        // Fetches one page on a background thread and prepends it on the UI thread. It serves both
        // the first load and each load-more tap.
        AsyncTask<Void, Void, List<ChatMessage>> loadingTask = new AsyncTask<Void, Void, List<ChatMessage>>() {

            @Override
            protected List<ChatMessage> doInBackground(Void... params) {
                // Mark: Query total chat message count
                mCurrentMessageTotalCount = ChatManager.getInstance(ChatActivity.this)
                        .getChatMessageCount(mCurrentUser, mFriend);

                // Mark: Query chat history older than the first loaded message
                ChatMessage message;
                // The oldest loaded message is the cursor for older history. With nothing loaded,
                // a new empty ChatMessage is passed, leaving ChatManager to pick the starting
                // point.
                if (mMessageHistoryList != null && mMessageHistoryList.size() > 0) {
                    message = mMessageHistoryList.get(0);
                } else {
                    message = new ChatMessage();
                }
                List<ChatMessage> chatMessages = ChatManager.getInstance(ChatActivity.this)
                        .getChatHistory(mCurrentUser, mFriend, message);

                // Mark: Mark the friend's messages as read
                ChatManager.getInstance(ChatActivity.this).setMessageReadForSender(mFriend);

                return chatMessages;
            }

            @Override
            protected void onPostExecute(List<ChatMessage> result) {
                // Prepending also shows, re-enables or removes the load-more header for the new
                // size.
                prependMessagesToHistory(result);

                // Mark: Scroll to bottom
                if (mIsFirstLoad) {
                    scrollToBottom();
                    mIsFirstLoad = false;
                }
            }

        };
        loadingTask.execute();
    }

    /**
     * Send the text of the input panel to the current friend
     */
    public void sendTextMessage() {
        String text = mChatInputPanel.getInputText();

        // Trim begin
        while (text.startsWith(" ") || text.startsWith("\n")) {
            text = text.substring(1);
        }
        // Trim end
        while (text.endsWith(" ") || text.endsWith("\n")) {
            text = text.substring(0, text.length() - 1);
        }

        // Blank input becomes empty after trimming and sends nothing. The input is kept, since it
        // is cleared only in onTextMessageSent.
        if (text.length() != 0) {
            // The message is not added to the list here. It appears only when onTextMessageSent
            // reports success.
            ChatMessage chatMessage = new ChatMessage();
            chatMessage.setType(ChatMessage.TYPE_TEXT);
            chatMessage.setSendType(ChatMessage.SEND_TYPE_OUTGOING);
            chatMessage.setSenderUserId(mCurrentUser.getUserId());
            chatMessage.setSenderString(mCurrentUser.getUsername());
            chatMessage.setRecipientUserId(mFriend.getFriendId());
            chatMessage.setText(text);
            chatMessage.setSendingTime(AppManager.getInstance(this).convertUnixTimestampToString(System.currentTimeMillis()));
            ChatManager.getInstance(this).sendTextMessageToFriend(chatMessage, mFriend);
        }
    }

    /**
     * Construct a sticker message and send it to the current friend
     * @param sticker The selected sticker
     */
    public void sendStickerMessage(Sticker sticker) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setType(ChatMessage.TYPE_STICKER);
        chatMessage.setSendType(ChatMessage.SEND_TYPE_OUTGOING);
        chatMessage.setSenderUserId(mCurrentUser.getUserId());
        chatMessage.setSenderString(mCurrentUser.getUsername());
        chatMessage.setRecipientUserId(mFriend.getFriendId());
        // A sticker message carries the sticker's own string in the text field and its dimension,
        // not a file name.
        chatMessage.setText(sticker.getChatMessageString());
        chatMessage.setFileDimension(sticker.getDimension());
        chatMessage.setSendingTime(AppManager.getInstance(this).convertUnixTimestampToString(System.currentTimeMillis()));
        ChatManager.getInstance(this).sendStickerMessageToFriend(chatMessage, sticker, mFriend);
    }

    /**
     * Send user selected image
     * @param imageUri
     */
    public void sendImageMessage(final Uri imageUri) {
        // The picked image is copied into the cache off the main thread; onPostExecute then builds
        // and sends the message from that cached file.
        AsyncTask<Void, Void, File> writeFileTask = new AsyncTask<Void, Void, File>() {
            @Override
            protected File doInBackground(Void... params) {
                // The name comes from both users' chat ids and the current time to the second; see
                // getCacheImageName.
                String cacheImageName = getCacheImageName();
                return ChatManager.getInstance(ChatActivity.this).saveImageInCache(imageUri, cacheImageName);
            }

            @Override
            protected void onPostExecute(File selectedImage) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inJustDecodeBounds makes decodeFile fill only outWidth and outHeight without
                // allocating pixels. A 1024 by 768 JPEG, for example, gives Size2D(1024, 768).
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(selectedImage.getAbsolutePath(), options);
                Size2D size2d = new Size2D(options.outWidth, options.outHeight);

                // Mark: create chat message
                ChatMessage chatMessage = new ChatMessage();
                chatMessage.setType(ChatMessage.TYPE_IMAGE);
                chatMessage.setSendType(ChatMessage.SEND_TYPE_OUTGOING);
                chatMessage.setSenderUserId(mCurrentUser.getUserId());
                chatMessage.setSenderString(mCurrentUser.getUsername());
                chatMessage.setRecipientUserId(mFriend.getFriendId());
                chatMessage.setSendingTime(AppManager.getInstance(ChatActivity.this).convertUnixTimestampToString(System.currentTimeMillis()));
                // The cached copy's name is sent, not the picked file's name.
                chatMessage.setFileName(selectedImage.getName());
                chatMessage.setFileDimension(size2d);

                // Mark: Send image file to server
                ChatManager.getInstance(ChatActivity.this).sendImageMessageToFriend(chatMessage, selectedImage, mFriend);

            }
        };
        writeFileTask.execute();
    }

    /**
     * Send user selected image
     * @param bitmap
     */
    public void sendImageMessage(final Bitmap bitmap) {
        // Same flow as the Uri overload, but ChatManager writes the in-memory Bitmap to the cache.
        AsyncTask<Void, Void, File> writeFileTask = new AsyncTask<Void, Void, File>() {
            @Override
            protected File doInBackground(Void... params) {
                String cacheImageName = getCacheImageName();
                return ChatManager.getInstance(ChatActivity.this).saveImageInCache(bitmap, cacheImageName);
            }

            @Override
            protected void onPostExecute(File selectedImage) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(selectedImage.getAbsolutePath(), options);
                Size2D size2d = new Size2D(options.outWidth, options.outHeight);

                // Mark: create chat message
                ChatMessage chatMessage = new ChatMessage();
                chatMessage.setType(ChatMessage.TYPE_IMAGE);
                chatMessage.setSendType(ChatMessage.SEND_TYPE_OUTGOING);
                chatMessage.setSenderUserId(mCurrentUser.getUserId());
                chatMessage.setSenderString(mCurrentUser.getUsername());
                chatMessage.setRecipientUserId(mFriend.getFriendId());
                chatMessage.setSendingTime(AppManager.getInstance(ChatActivity.this).convertUnixTimestampToString(System.currentTimeMillis()));
                chatMessage.setFileName(selectedImage.getName());
                chatMessage.setFileDimension(size2d);

                // Mark: Send image file to server
                ChatManager.getInstance(ChatActivity.this).sendImageMessageToFriend(chatMessage, selectedImage, mFriend);

            }
        };
        writeFileTask.execute();
    }

    // Mark: Text Message Deliver Listener
    @Override
    public void onTextMessageWillSend(ChatMessage chatMessage) {
        // Do nothing
    }

    /**
     * On success the message is appended and the input cleared. On failure a toast is shown and
     * the text stays, so the user can send again.
     */
    @Override
    public void onTextMessageSent(ChatMessage chatMessage, boolean didSend) {
        if (didSend) {
            appendMessageToHistory(chatMessage);
            mChatInputPanel.clearInputText();
        } else {
            DialogUtils.showToastMessage(this, getString(R.string.CHAT_SEND_MESSAGE_FAIL), Toast.LENGTH_SHORT, Gravity.CENTER);
        }
    }

    // Mark: Sticker Message Deliver Listener
    @Override
    public void onStickerMessageWillSend(ChatMessage chatMessage) {
        // Do nothing
    }

    /**
     * Same handling as text. A successful sticker also clears the input panel's text.
     */
    @Override
    public void onStickerMessageSent(ChatMessage chatMessage, boolean didSend) {
        if (didSend) {
            appendMessageToHistory(chatMessage);
            mChatInputPanel.clearInputText();
        } else {
            DialogUtils.showToastMessage(this, getString(R.string.CHAT_SEND_MESSAGE_FAIL), Toast.LENGTH_SHORT, Gravity.CENTER);
        }
    }

    // Mark: Image Message Deliver Listener
    @Override
    public void onImageMessageWillUpload(ChatMessage chatMessage) {
        appendMessageToHistory(chatMessage);
    }

    @Override
    public void onImageMessageUploaded(ChatMessage chatMessage, boolean didSend) {

    }

    @Override
    public void onImageMessageWillSend(ChatMessage chatMessage, File selectedImage) {

    }

    @Override
    public void onImageMessageUploadProgressUpdated(ChatMessage chatMessage, int progress) {

    }

    /**
     * Also reached from the IMAGE_MESSAGE_HAS_SENT broadcast. It leaves the list unchanged.
     */
    @Override
    public void onImageMessageSent(ChatMessage chatMessage, boolean didSend) {

    }

    /**
     * On receive a chatMessage, need to add it to chat history, same sender with current friend
     * @param chatMessage
     */
    public void onChatMessageReceived(ChatMessage chatMessage) {
        // The receive broadcast can carry messages from any sender. Only the open friend's
        // messages are shown; null extras and other senders are ignored.
        if (chatMessage != null && chatMessage.getSenderUserId() == mFriend.getFriendId()) {
            // Mark: Add chat message to dialog by friend id
            appendMessageToHistory(chatMessage);

            // Mark: Update read status for sender
            ChatManager.getInstance(this).setMessageReadForSender(mFriend);
        }
    }

    /**
     * Create placeholder for image message
     * @param selectedImage The File of selected image
     */
    public void prepareImageMessagePlaceholder(File selectedImage) {
    }

    /**
     * Notify the image message upload status
     * @param messageId Current message ID
     * @param progress Current progress
     */
    public void notifyImageMessageUploadProgress(int messageId, int progress) {
    }

    /**
     * Prepend a message to the beginning of the list for ListView. Which will trigger complete update
     * @param message The chat message
     */
    public void prependMessageToHistory(ChatMessage message) {
        // Wraps one message in a list so the single and bulk paths share the header logic.
        List<ChatMessage> messages = new ArrayList<ChatMessage>();
        messages.add(message);
        prependMessagesToHistory(messages);
    }

    /**
     * Prepend list of messages to the beginning of the list for ListView. Which will trigger complete update
     * @param messages A list of chat message
     */
    public void prependMessagesToHistory(List<ChatMessage> messages) {
        // Both lists get the new messages at index 0 in the same order.
        mMessageHistoryList.addAll(0, messages);
        mAdapter.prependData(messages);

        // For example, with a total of 45 and 20 loaded, the header is shown and enabled; once all
        // 45 are loaded, it is removed.
        if (mMessageHistoryList.size() < mCurrentMessageTotalCount) {
            if (mLoadMoreChatView == null) {
                mLoadMoreChatView = new LoadMoreChatView(this);
                // A tap switches the header with false and fetches the next page; the branch below
                // switches it back with true if more remain.
                mLoadMoreChatView.setListener(new LoadMoreChatView.LoadMoreButtonListener() {
                    @Override
                    public void onLoadMoreButtonClicked() {
                        // Refresh begin
                        mLoadMoreChatView.toggleState(false);

                        // Load extra message history
                        loadHistory();
                    }
                });
            }
            // The load-more view is this list's only header, so a count of zero means it is not
            // attached yet; this keeps it from being added twice.
            if (mListView.getHeaderViewsCount() == 0) {
                mListView.addHeaderView(mLoadMoreChatView);
            }

            mLoadMoreChatView.toggleState(true);
        } else {
            mListView.removeHeaderView(mLoadMoreChatView);
        }

    }

    /**
     * Append a message to the end of the list for ListView. Which will trigger additional update
     * @param message The chat message
     */
    public void appendMessageToHistory(ChatMessage message) {
        List<ChatMessage> messages = new ArrayList<ChatMessage>();
        messages.add(message);
        appendMessagesToHistory(messages);
    }

    /**
     * Append list of messages to the end of the list for ListView. Which will trigger additional update
     * @param messages A list of chat message
     */
    public void appendMessagesToHistory(List<ChatMessage> messages) {
        // New messages go to the end of both lists. Sent and received messages use this path.
        mMessageHistoryList.addAll(messages);
        mAdapter.appendData(messages);
    }

    /**
     * Simple wrapper of the ListView method which make it scroll to the bottom
     */
    public void scrollToBottom() {
        mListView.smoothScrollToPosition(mAdapter.getCount() - 1);
    }

    /**
     * This method will open user friend's profile when user click on the right button in the header
     * bar.
     */
    public void showFriendProfile() {
        // The friend is given to ProfileActivity as a User carrying only id and username, under
        // the "currentUser" key.
        User user = new User();
        user.setUserId(mFriend.getFriendId());
        user.setUsername(mFriend.getUsername());

        Intent intent = new Intent(this, ProfileActivity.class);
        intent.putExtra("currentUser", (Parcelable)user);
        startActivity(intent);
        this.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    /**
     * This method will invoke the native file picker for user to select and attach file to
     * chatMessage;
     */
    private void showSendFileMenu() {
        // Builds one capture intent per installed camera app, each pinned to its component. They
        // are offered as extra choices beside the gallery GET_CONTENT picker. The result comes
        // back in onActivityResult under SELECT_PICTURE.
        List<Intent> cameraIntents = new ArrayList<Intent>();
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        List<ResolveInfo> listCam = getPackageManager().queryIntentActivities(captureIntent, 0);
        for(final ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            cameraIntents.add(intent);
        }

        Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

        Intent chooserIntent = Intent.createChooser(galleryIntent, getString(R.string.CROPPER_CHOOSE_IMAGE_SOURCE));
        // EXTRA_INITIAL_INTENTS lists the camera intents ahead of the gallery targets in the same
        // chooser.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));

        this.startActivityForResult(chooserIntent, ActivityCode.SELECT_PICTURE);
    }

    /**
     * Load the purchased sticker sets and reload the input panel with them
     */
    public void loadUserStickers() {
        // Mark: Execute above tasks
        AsyncTask<Void, Void, List<PurchasedStickerSet>> loadingTask = new AsyncTask<Void, Void, List<PurchasedStickerSet>>() {
            @Override
            protected List<PurchasedStickerSet> doInBackground(Void... params) {
                // Mark: Load purchased sticker sets
                List<PurchasedStickerSet> stickerSets = AppManager.getInstance(ChatActivity.this).loadPurchasedStickerSets();
                return stickerSets;
            }

            @Override
            protected void onPostExecute(List<PurchasedStickerSet> result) {
                mChatInputPanel.reloadWithStickerSets(result);
            }
        };
        loadingTask.execute();
    }

    private void showStickerView() {
        mChatInputPanel.getChatStickerView().setVisibility(View.VISIBLE);
    }

    private void hideStickerView() {
        mChatInputPanel.getChatStickerView().setVisibility(View.GONE);
    }

    /**
     * Forwards download progress to the sticker view, which matches it to a set by id.
     */
    public void onDownloadProgressUpdated(int progress, int stickerSetId) {
        mChatInputPanel.getChatStickerView().setDownloadProgress(progress, stickerSetId);
    }

    public void onStickerUnzipped(boolean didUnZip, int stickerSetId) {
        // The set is reloaded from AppManager and updated in the view whether or not unzipping
        // worked; failure only adds a toast.
        PurchasedStickerSet stickerSet =
                AppManager.getInstance(this).preparePurcahsedStickerSet(stickerSetId);
        mChatInputPanel.getChatStickerView().updateStickerSet(stickerSet);

        if (!didUnZip) {
            String msg = getString(R.string.STICKER_DETAILS_DOWNLOAD_FAIL);
            DialogUtils.showToastMessage(this, msg, Toast.LENGTH_SHORT, Gravity.CENTER);
        }
    }

    /**
     * Simple wrapper for send broadcast message
     * @param action Action
     * @param success Boolean instance for success or fail
     */
    private void broadcastMessage(String action, Boolean success, Bundle data) {
        Intent intent = new Intent();
        intent.setAction(action);
        // The Boolean goes in as a boxed Serializable extra under "success", and any extra bundle
        // is merged after it.
        intent.putExtra("success", success);
        if (data != null) {
            intent.putExtras(data);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * This method will build the cache image name from both chat ids, the current time and the
     * jpg extension.
     */
    private String getCacheImageName() {
        String currentTime = BZDevice.getCurrentTimeStringWithFormat("yyyyMMddHHmmss");
        // Format arguments in order: the current user's chat id, the friend's chat id, the
        // timestamp string and the "jpg" extension.
        return getString(R.string.CHAT_IMAGE_FILE_NAME_FORMAT,
                mCurrentUser.getQbChatId(), mFriend.getQbChatId(), currentTime, "jpg");
    }

    @Override
    public void onHeaderButtonClick(int tag) {
        // Only the back and friend-profile tags act; any other tag is ignored.
        switch (tag) {
            case HeaderFragment.TAG_BACK:
                onBackPressed();
                break;
            case HeaderFragment.TAG_FRIEND_PROFILE:
                showFriendProfile();
                break;

            default:
                break;
        }
    }

    // Mark: Receive Send Button Clicked Callback from ChatInputPanel
    @Override
    public void onSendButtonClicked() {
        sendTextMessage();
    }

    // Mark: Receive Send File Button Clicked Callback from ChatInputPanel
    @Override
    public void onFileButtonClicked() {
        showSendFileMenu();
    }

    // Mark: Receive Send Sticker Button Clicked Callback from ChatInputPanel
    @Override
    public void onStickerButtonClicked() {

    }

    // Mark: ChatStickerView Callback
    @Override
    public void onStickerCellClicked(Sticker sticker) {
        sendStickerMessage(sticker);
    }

    @Override
    public void onShopButtonClicked() {
        // When the shop closes, onStart reloads the purchased sticker sets.
        Intent intent = new Intent(this, ShopActivity.class);
        startActivity(intent);
    }


    // Mark: ChatMessageView Callback
    @Override
    public void onImageMessageClicked(int fileId, String fileName) {
        // The photo screen gets the file's id and name under "file_id" and "file_name".
        Intent intent = new Intent(this, ChatPhotoActivity.class);
        intent.putExtra("file_id", fileId);
        intent.putExtra("file_name", fileName);
        startActivity(intent);
    }

    @Override
    public void onProfileImageClicked(int userId, String username) {
        // Opens the profile of whoever's image was tapped, built the same way as showFriendProfile
        // but from the cell's id and name.
        User user = new User();
        user.setUserId(userId);
        user.setUsername(username);

        Intent intent = new Intent(this, ProfileActivity.class);
        intent.putExtra("currentUser", (Parcelable)user);
        startActivity(intent);
        this.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    /**
     * ChatMessageAdapter
     */
    private class ChatMessageAdapter extends BaseAdapter implements StickyListHeadersAdapter {

        private static final int VIEWTYPE_UNKNOWN = 0;
        private static final int VIEWTYPE_LEFT_CHAT_BOX = 1;
        private static final int VIEWTYPE_RIGHT_CHAT_BOX = 2;
        private static final int VIEWTYPE_LOAD_MORE = 3;

        /**
         * Starts empty and is filled by prependData and appendData; updateDataSet stores the given
         * list itself, not a copy.
         */
        private List<ChatMessage> mMessageDataSet = new ArrayList<ChatMessage>();

        public ChatMessageAdapter() {
            super();
        }

        public ChatMessageAdapter(List<ChatMessage> chatMessages) {
            this();
            updateDataSet(chatMessages);
        }

        /**
         * A null list is ignored and the current data set is kept.
         */
        public void updateDataSet(List<ChatMessage> chatMessages) {
            if (chatMessages != null) {
                mMessageDataSet = chatMessages;
                notifyDataSetChanged();
            }
        }

        /**
         * Rebuilds the list in place: copy, clear, new messages, then old. Prepending [a, b] to
         * [c, d] gives [a, b, c, d].
         */
        public void prependData(List<ChatMessage> messages) {
            List<ChatMessage> originalDataSet = new ArrayList<ChatMessage>(mMessageDataSet);
            mMessageDataSet.clear();
            mMessageDataSet.addAll(messages);
            mMessageDataSet.addAll(originalDataSet);
            notifyDataSetChanged();
        }

        public void appendData(List<ChatMessage> messages) {
            if (mMessageDataSet == null) {
                this.updateDataSet(messages);
            }

            mMessageDataSet.addAll(messages);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mMessageDataSet.size();
        }

        @Override
        public ChatMessage getItem(int position) {
            return mMessageDataSet.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are message ids.
            ChatMessage chatMessage = getItem(position);
            return chatMessage.getMessageId();
        }

        @Override
        public int getItemViewType(int position) {
            // Load-more markers are matched by message id first. After that, incoming messages
            // keep the left box, outgoing get the right box, and any other send type is unknown.
            int viewType = VIEWTYPE_LEFT_CHAT_BOX;
            ChatMessage chatMessage = getItem(position);

            // Send type 2 is a received message, send type 1 a sent one
            if (chatMessage.getMessageId() == ChatMessage.ID_FOR_LOAD_MORE) {
                viewType = VIEWTYPE_LOAD_MORE;
            } else if (chatMessage.getSendType() != ChatMessage.SEND_TYPE_INCOMING) {
                viewType = chatMessage.getSendType() == ChatMessage.SEND_TYPE_OUTGOING ? VIEWTYPE_RIGHT_CHAT_BOX : VIEWTYPE_UNKNOWN;
            }
            return viewType;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A view is built only when the list has none to reuse. Each time, the view is then
            // bound to this position's message.
            if (convertView == null) {
                int viewType = getItemViewType(position);
                switch (viewType) {
                    case VIEWTYPE_LEFT_CHAT_BOX:
                        convertView = new ChatIncomingMessageView(ChatActivity.this);
                        break;
                    case VIEWTYPE_RIGHT_CHAT_BOX:
                        convertView = new ChatOutgoingMessageView(ChatActivity.this);
                        break;
                    default:
                        convertView = new View(ChatActivity.this);
                        break;
                }
            }
            // Binding and the listener are reapplied on every call, so a reused view shows its new
            // message and still reports clicks here.
            ChatMessageView chatMessageView = (ChatMessageView)convertView;
            ChatMessage chatMessage = getItem(position);
            chatMessageView.configureCellWithMessage(chatMessage);
            chatMessageView.setListener(ChatActivity.this);
            return chatMessageView;
        }

        // Mark: StickyListHeaderAdapter Callback
        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            // Header views are reused the same way; only the date text is reset.
            View view = convertView;
            if (view == null) {
                view = new ChatMessageHeaderView(ChatActivity.this);
            }
            ChatMessage message = getItem(position);
            String date = getHeaderStringByDateString(message.getSendingTime());
            ChatMessageHeaderView chatMessageHeaderView = (ChatMessageHeaderView)view;
            chatMessageHeaderView.setDate(date);

            return chatMessageHeaderView;
        }

        @Override
        public long getHeaderId(int position) {
            ChatMessage chatMessage = getItem(position);

            // Mark: messages whose sending time does not match the format
            // share the header id 0
            String sendTimeFormat = "\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}";
            if (!(chatMessage.getSendingTime().matches(sendTimeFormat))) {
                return 0;
            }
            // The date part's digits are joined into one number, with dashes removed. Messages on
            // the same day get the same id and fall under one sticky header.
            return Long.parseLong(chatMessage.getSendingTime().split(" ")[0].replaceAll("-", ""));
        }

        private String getHeaderStringByDateString(String dateString) {
            // Mark: sending times that do not match the format get an empty header
            String sendTimeFormat = "\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}";
            if (!(dateString.matches(sendTimeFormat))) {
                return "";
            }

            // Parses the full time, then formats the date followed by the short weekday name.
            SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            SimpleDateFormat outputDateFormat = new SimpleDateFormat("yyyy-MM-dd EE");

            Date date = null;
            try {
                date = inputDateFormat.parse(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // If parsing fails, the header text is empty.
            if (date != null) {
                return outputDateFormat.format(date);
            }
            return "";
        }
    }

    /** UI Receiver for chat and sticker **/
    private class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions are compared ignoring case and routed to the matching activity method;
            // unknown actions are ignored.
            String action = intent.getAction();

            if (action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_CHAT_MESSAGE_DID_RECEIVE")) {
                ChatMessage chatMessage = intent.getParcelableExtra("dataObject");
                onChatMessageReceived(chatMessage);
            } else if (action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_SHOP_STICKER_DOWNLOAD_PROGRESS_DID_UPDATE")) {
                // The set id is read from the "ProgressObject" extra and the progress from
                // "dataObject"; both default to 0 when absent.
                int stickerSetId = intent.getIntExtra("ProgressObject", 0);
                int progress = intent.getIntExtra("dataObject", 0);
                onDownloadProgressUpdated(progress, stickerSetId);
            } else if (action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_SHOP_STICKER_DID_UNZIP")) {
                // A missing success flag counts as failure, so a toast is shown.
                boolean success = intent.getBooleanExtra("success", false);
                int stickerSetId = intent.getIntExtra("dataObject", 0);
                onStickerUnzipped(success, stickerSetId);
            } else if (action.equalsIgnoreCase("com.talmedor.edutube.IMAGE_MESSAGE_HAS_SENT")) {
                // The sent flag and the message are passed on to the image delivery callback.
                boolean success = intent.getBooleanExtra("success", false);
                ChatMessage chatMessage = intent.getParcelableExtra("dataObject");
                onImageMessageSent(chatMessage, success);
            }
        }
    }
}
