package com.talmedor.edutube.lesson;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.talmedor.android.library.BZDevice;
import com.talmedor.edutube.R;
import com.talmedor.edutube.chat.ChatIncomingMessageView;
import com.talmedor.edutube.chat.ChatInputPanel;
import com.talmedor.edutube.chat.ChatManager;
import com.talmedor.edutube.chat.ChatMessage;
import com.talmedor.edutube.chat.ChatMessageHeaderView;
import com.talmedor.edutube.chat.ChatMessageView;
import com.talmedor.edutube.chat.ChatOutgoingMessageView;
import com.talmedor.edutube.chat.ChatPhotoActivity;
import com.talmedor.edutube.chat.ChatStickerView;
import com.talmedor.edutube.chat.LessonChatMessage;
import com.talmedor.edutube.chat.LoadMoreChatView;
import com.talmedor.edutube.chat.ShopActivity;
import com.talmedor.edutube.header.HeaderFragment;
import com.talmedor.edutube.main.ActivityCode;
import com.talmedor.edutube.main.AppManager;
import com.talmedor.edutube.main.AppSetting;
import com.talmedor.edutube.shop.PurchasedStickerSet;
import com.talmedor.edutube.shop.Sticker;
import com.talmedor.edutube.user.ProfileActivity;
import com.talmedor.edutube.user.User;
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
 * Activity to handle chat within the same chatroom of a Lesson
 */
public class LessonChatActivity extends Activity implements HeaderFragment.OnButtonClickListener,
        ChatInputPanel.ChatInputPanelListener, ChatStickerView.ChatStickerViewListener,
        ChatManager.TextMessageDeliverListener, ChatManager.StickerMessageDeliverListener,
        ChatManager.ImageMessageDeliverListener, ChatMessageView.ChatMessageViewListener {
    public static final String DEBUG_TAG = LessonChatActivity.class.getSimpleName();
    public static final String INTENT_EXTRA_LESSON = "lesson";

    private HeaderFragment mHeaderFragment;
    private StickyListHeadersListView mListView;
    private LessonChatMessageAdapter mAdapter;
    private ChatInputPanel mChatInputPanel;
    private ProgressBar mProgressBar;
    private LoadMoreChatView mLoadMoreChatView;

    private MessageReceiver mMessageReceiver;
    private IntentFilter mMessageFilter;

    private boolean mRoomJoined;
    private boolean mIsFirstLoad;

    private User mCurrentUser;
    private List<LessonChatMessage> mMessageHistoryList;
    private List<Intent> mPendingIntentList;

    private Lesson mLesson;
    private LessonChatroom mChatroom;
    private int mCurrentMessageTotalCount;
    private Parcelable mListState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_chat);

        //retrieve lesson information from the intent
        mLesson = (Lesson) getIntent().getParcelableExtra(INTENT_EXTRA_LESSON);
        if (mLesson == null) {
            // No lesson information, then stop here
            finish();
            return;
        }

        //broadcast message registration
        mMessageReceiver = new MessageReceiver();
        mMessageFilter = new IntentFilter();
        mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_LESSON_CHATROOM_INFO_DID_RECEIVE");
        mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_CHATROOM_DID_ENTER");
        mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_LESSON_CHAT_MESSAGE_DID_RECEIVE");
        mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_LESSON_HISTORY_DID_RECEIVE");

        mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_SHOP_STICKER_DOWNLOAD_PROGRESS_DID_UPDATE");
        mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_SHOP_STICKER_DID_UNZIP");
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, mMessageFilter);

        mHeaderFragment = (HeaderFragment)getFragmentManager().findFragmentById(R.id.lesson_chat_header);
        // 1: back button
        mHeaderFragment.setLeftButton(HeaderFragment.TAG_BACK);
        mHeaderFragment.setHeaderTitle(getString(R.string.LESSON_CHATROOM_TITLE));
        mListView = (StickyListHeadersListView)findViewById(R.id.conversation_list_view);
        mAdapter = new LessonChatMessageAdapter();
        mListView.setAdapter(mAdapter);
        // With normal transcript mode, new rows scroll the list to the bottom only when it is
        // already showing the last row.
        mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);

        mChatInputPanel = (ChatInputPanel)findViewById(R.id.lesson_chat_input_panel);
        mChatInputPanel.setListener(this);
        mChatInputPanel.setChatStickerViewListener(this);
        mProgressBar = (ProgressBar)findViewById(R.id.lesson_chat_progress_circle);

        mCurrentUser = AppManager.getInstance(this).getCurrentUser();
        mMessageHistoryList = new ArrayList<LessonChatMessage>();
        mPendingIntentList = new ArrayList<Intent>();

        ChatManager.getInstance(this).setTextMessageDeliverListener(this);
        ChatManager.getInstance(this).setStickerMessageDeliverListener(this);
        ChatManager.getInstance(this).setImageMessageDeliverListener(this);

        if (savedInstanceState != null) {
            Log.i(DEBUG_TAG, "onCreate: Restore from savedInstanceState" );
            // The restored history replaces the empty list created above. The saved list state
            // tells onChatroomEntered to rebuild from it.
            mMessageHistoryList = savedInstanceState.getParcelableArrayList("history");
            mListState = savedInstanceState.getParcelable("listState");
        }

        // Starts the sequence: chatroom info broadcast, then joinRoom, then the chatroom-enter
        // broadcast, then history and pending images. This must come after the fields above are
        // set.
        getChatroomInfoFromServer();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so sticker sets bought in ShopActivity appear when the user comes
        // back.
        loadUserStickers();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        leaveRoom();
        // ChatManager is reached through getInstance and holds these listeners. Clearing them
        // keeps it from calling back into this activity after it is destroyed.
        ChatManager.getInstance(this).setTextMessageDeliverListener(null);
        ChatManager.getInstance(this).setStickerMessageDeliverListener(null);
        ChatManager.getInstance(this).setImageMessageDeliverListener(null);

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // make a copy of the current list and save it
        super.onSaveInstanceState(outState);
        // putParcelableArrayList takes an ArrayList, so the history is copied into one before
        // saving.
        ArrayList<LessonChatMessage> messageList = new ArrayList<LessonChatMessage>(mMessageHistoryList);
        outState.putParcelableArrayList("history", messageList);
        outState.putParcelable("listState", mListView.onSaveInstanceState());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 8474: request code of the image source chooser
        if (resultCode == RESULT_OK && requestCode == ActivityCode.SELECT_PICTURE) {
            //file sourcing is done, process content from intent

            if (data == null) {
                return;
            }

            // mRoomJoined turns true only after a successful enter broadcast. Until then mChatroom
            // may be unset, so the picked image is queued rather than sent.
            if (!mRoomJoined) {
                //chatroom is still not ready here, keep the intent for later uses
                mPendingIntentList.add(data);
            } else {
                processImageSelectIntent(data);
            }
        }
    }

    /*********************************************************************
     *
     * Code for chat logic
     *
     *********************************************************************/
    /**
     * Load more chat history from server
     * start: the index of the last history received
     */
    private void loadHistory() {
        // The offset is the number of messages already held, so each request asks for the next
        // older page. With 40 messages loaded, the request starts at 40.
        int start = mMessageHistoryList == null ? 0 : mMessageHistoryList.size();
        ChatManager.getInstance(this).loadLessonChatroomHistory(mChatroom, start);
    }

    /**
     * Called when history are received from the server
     * @param messages the received messages
     * @param success whether the request succeeded or not
     */
    private void onChatHistoryReceived(List<LessonChatMessage> messages, boolean success) {
        // The spinner is hidden on both success and failure, so a failed load does not leave it
        // showing.
        mProgressBar.setVisibility(View.GONE);
        if (success) {
            prependMessagesToHistory(messages);

            if (mIsFirstLoad) {
                scrollToBottom();
                mIsFirstLoad = false;
            }
        } else {
            //request failed
            String toast = getString(R.string.CHAT_LOAD_HISTORY_FAIL);
            DialogUtils.showToastMessage(this, toast, Toast.LENGTH_SHORT, Gravity.CENTER);
        }
    }


    /**
     * Send a text message to the chat room
     */
    private void sendTextMessage() {
        String text = mChatInputPanel.getInputText();
        // Only leading and trailing spaces and newlines are removed; tabs and inner whitespace
        // stay. For example, "  hi\n" becomes "hi". Input made only of these characters is not
        // sent.
        while (text.startsWith(" ") || text.startsWith("\n")) {
            text = text.substring(1);
        }

        while (text.endsWith(" ") || text.endsWith("\n")) {
            text = text.substring(0, text.length() - 1);
        }

        if (text.length() == 0) {
            //no text to send
            return;
        }

        LessonChatMessage lessonChatMessage = new LessonChatMessage();
        // type 1: text message, send type 1: sent by the user
        lessonChatMessage.setType(ChatMessage.TYPE_TEXT);
        lessonChatMessage.setSendType(ChatMessage.SEND_TYPE_OUTGOING);
        lessonChatMessage.setSenderUserId(mCurrentUser.getUserId());
        lessonChatMessage.setSenderString(mCurrentUser.getUsername());
        lessonChatMessage.setLessonId(mLesson.getLessonId());
        lessonChatMessage.setText(text);
        lessonChatMessage.setSendingTime(AppManager.getInstance(this).convertUnixTimestampToString(System.currentTimeMillis()));
        ChatManager.getInstance(this).sendTextMessageToLessonChatroom(lessonChatMessage, mChatroom);
    }

    /**
     * Send a sticker message to the chat room
     * @param sticker
     */
    private void sendStickerMessage(Sticker sticker) {
        // create LessonChatMessage to send via ChatManager
        LessonChatMessage lessonChatMessage = new LessonChatMessage();
        // type 101: sticker message
        lessonChatMessage.setType(ChatMessage.TYPE_STICKER);
        lessonChatMessage.setSendType(ChatMessage.SEND_TYPE_OUTGOING);
        lessonChatMessage.setSenderUserId(mCurrentUser.getUserId());
        lessonChatMessage.setSenderString(mCurrentUser.getUsername());
        lessonChatMessage.setLessonId(mLesson.getLessonId());
        lessonChatMessage.setText(sticker.getChatMessageString());
        lessonChatMessage.setFileDimension(sticker.getDimension());
        lessonChatMessage.setSendingTime(AppManager.getInstance(this).convertUnixTimestampToString(System.currentTimeMillis()));
        ChatManager.getInstance(this).sendStickerMessageToLessonChatroom(lessonChatMessage, sticker, mChatroom);
    }

    /**
     * helper method to extract the image uri from the intent
     * then send this image
     * @param data the intent contains the image file data
     */
    private void processImageSelectIntent(Intent data) {
        final Uri imgUri = data.getData();
        // With no Uri, a camera result may carry a Bitmap under the "data" extra. Any other
        // payload is logged and dropped.
        if (imgUri == null) {
            //no data in this case, maybe the user choose the image via camera
            //then camera will return file binary data in the "data" field in the extras
            Bundle extras = data.getExtras();
            if (extras == null) {
                //no extras to extract
                Log.e(DEBUG_TAG, "### Unknown result (no extras in the result)");
                return;
            }
            //iterate the key
            for(String key: extras.keySet()) {
                Log.v(DEBUG_TAG, "key: " + key);
            }

            if (extras.containsKey("data")) {
                //extract the data and send it
                Object dataObj = extras.get("data");
                if (dataObj instanceof Bitmap) {
                    sendImageMessage((Bitmap)dataObj);
                } else {
                    Log.e(DEBUG_TAG, "### Unknown data type: " + dataObj);
                }
            } else {
                //no data to extract
                Log.e(DEBUG_TAG, "### Unknown result (no data key in the result)");
            }

            return;
        }

        // send the extracted data out
        sendImageMessage(imgUri);
    }

    /**
     * Send the image at imageUri to the current chat room
     * @param imageUri
     */
    private void sendImageMessage(final Uri imageUri) {
        AsyncTask<Void, Void, File> writeFileTask = new AsyncTask<Void, Void, File>() {

            @Override
            protected File doInBackground(Void... voids) {
                //save image to cache
                String cacheImageName = getCacheImageName();
                return ChatManager.getInstance(LessonChatActivity.this).saveImageInCache(imageUri, cacheImageName);
            }

            @Override
            protected void onPostExecute(File selectedImage) {
                // size information for the image view
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Reads only the width and height without allocating pixels. The size goes with
                // the message so receivers can lay out the image view.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(selectedImage.getAbsolutePath(), options);
                Size2D size2d = new Size2D(options.outWidth, options.outHeight);

                LessonChatMessage lessonChatMessage = new LessonChatMessage();
                // type 2: image message
                lessonChatMessage.setType(ChatMessage.TYPE_IMAGE);
                lessonChatMessage.setSendType(ChatMessage.SEND_TYPE_OUTGOING);
                lessonChatMessage.setSenderUserId(mCurrentUser.getUserId());
                lessonChatMessage.setSenderString(mCurrentUser.getUsername());
                lessonChatMessage.setLessonId(mLesson.getLessonId());
                lessonChatMessage.setSendingTime(AppManager.getInstance(LessonChatActivity.this).convertUnixTimestampToString(System.currentTimeMillis()));
                lessonChatMessage.setFileName(selectedImage.getName());
                lessonChatMessage.setFileDimension(size2d);

                ChatManager.getInstance(LessonChatActivity.this).sendImageMessageToLessonChatroom(lessonChatMessage, selectedImage, mChatroom);
            }
        };
        writeFileTask.execute();
    }

    /**
     * Send the image in bitmap to the current chat room
     * @param bitmap
     */
    public void sendImageMessage(final Bitmap bitmap) {
        AsyncTask<Void, Void, File> writeFileTask = new AsyncTask<Void, Void, File>() {

            @Override
            protected File doInBackground(Void... voids) {
                //save bitmap to cache
                String cacheImageName = getCacheImageName();
                return ChatManager.getInstance(LessonChatActivity.this).saveImageInCache(bitmap, cacheImageName);
            }

            @Override
            protected void onPostExecute(File selectedImage) {
                // size information for the image view
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(selectedImage.getAbsolutePath(), options);
                Size2D size2d = new Size2D(options.outWidth, options.outHeight);

                LessonChatMessage lessonChatMessage = new LessonChatMessage();
                // type 2: image message
                lessonChatMessage.setType(ChatMessage.TYPE_IMAGE);
                lessonChatMessage.setSendType(ChatMessage.SEND_TYPE_OUTGOING);
                lessonChatMessage.setSenderUserId(mCurrentUser.getUserId());
                lessonChatMessage.setSenderString(mCurrentUser.getUsername());
                lessonChatMessage.setLessonId(mLesson.getLessonId());
                lessonChatMessage.setSendingTime(AppManager.getInstance(LessonChatActivity.this).convertUnixTimestampToString(System.currentTimeMillis()));
                lessonChatMessage.setFileName(selectedImage.getName());
                lessonChatMessage.setFileDimension(size2d);

                ChatManager.getInstance(LessonChatActivity.this).sendImageMessageToLessonChatroom(lessonChatMessage, selectedImage, mChatroom);
            }
        };
        writeFileTask.execute();
    }

    /**
     * Check items in the pending list
     * and handle every pending item in order
     */
    private void proceedPendingIntent() {
        while (mPendingIntentList.size() > 0) {
            //something has not been done yet, take the first intent and start processing
            Intent intent = mPendingIntentList.remove(0);
            processImageSelectIntent(intent);
        }
    }

    /**
     * text message result callbacks from ChatManager
     */
    @Override
    public void onTextMessageWillSend(ChatMessage message) {
       // TODO: changed triggered before a message is going to the server
    }

    @Override
    public void onTextMessageSent(ChatMessage message, boolean success) {
        // TODO: changes triggered after a message is sent
        if (success && message instanceof LessonChatMessage) {
            LessonChatMessage lessonChatMessage = (LessonChatMessage)message;
            appendMessageToHistory(lessonChatMessage);
            mChatInputPanel.clearInputText();
        } else {
            String toast = getString(R.string.CHAT_SEND_MESSAGE_FAIL);
            DialogUtils.showToastMessage(this, toast, Toast.LENGTH_SHORT, Gravity.CENTER);
        }
    }

    /**
     * sticker message result callbacks from ChatManager
     */
    @Override
    public void onStickerMessageWillSend(ChatMessage message) {
        // TODO: changed triggered before a message is going to the server
    }

    @Override
    public void onStickerMessageSent(ChatMessage message, boolean success) {
        // TODO: changes triggered after a message is sent
        if (success && message instanceof LessonChatMessage) {
            LessonChatMessage lessonChatMessage = (LessonChatMessage) message;
            appendMessageToHistory(lessonChatMessage);
            mChatInputPanel.clearInputText();
        } else {
            String toast = getString(R.string.CHAT_SEND_MESSAGE_FAIL);
            DialogUtils.showToastMessage(this, toast, Toast.LENGTH_SHORT, Gravity.CENTER);
        }
    }

    /**
     * image message result callbacks from ChatManager
     */
    @Override
    public void onImageMessageWillUpload(ChatMessage chatMessage) {
        //TODO: the real message id should be updated once the message is sent
        if(chatMessage instanceof LessonChatMessage) {
            LessonChatMessage lessonChatMessage = (LessonChatMessage)chatMessage;
            appendMessageToHistory(lessonChatMessage);
        }
    }

    @Override
    public void onImageMessageUploadProgressUpdated(ChatMessage chatMessage, int progress) {
        // TODO: record progress, do something later
    }

    @Override
    public void onImageMessageUploaded(ChatMessage chatMessage, boolean success) {
        // TODO: uploaded, do something later
    }

    @Override
    public void onImageMessageWillSend(ChatMessage chatMessage, File file) {

    }

    @Override
    public void onImageMessageSent(ChatMessage chatMessage, boolean success) {
        // TODO: sent, message can be updated
    }

    /**
     * Handle new message(s) from the chat session
     * @param message the message from chat manager
     * @param success whether sending the message success or not
     */
    private void onMessageSent(final LessonChatMessage message, boolean success) {
        // TODO Update the message according to the sending status
        if (success) {
            //update conversation list
            appendMessageToHistory(message);
            scrollToBottom();
            mChatInputPanel.clearInputText();
        } else {
            String toast = getString(R.string.CHAT_SEND_MESSAGE_FAIL);
            DialogUtils.showToastMessage(this, toast, Toast.LENGTH_SHORT, Gravity.CENTER);
        }
    }

    /**
     * Helper to handle incoming message
     * @param lessonChatMessage
     */
    private void onChatMessageReceived(LessonChatMessage lessonChatMessage) {
        // Messages for any other lesson are ignored. This handler reads mChatroom, which is set
        // only once the chatroom info has arrived.
        if(lessonChatMessage == null || lessonChatMessage.getLessonId() != mChatroom.getLessonId()) {
            //something wrong happened, the message received is not for this lesson chatroom
            return;
        }

        // Send type 1 marks the user's own message coming back from the server. It was already
        // added to the history by the send callbacks, so adding it here would show it twice.
        if (lessonChatMessage.getSendType() != ChatMessage.SEND_TYPE_OUTGOING) {
            appendMessageToHistory(lessonChatMessage);
            scrollToBottom();
        } else {
            //do nothing, this message is an echo from server
        }
    }

    /**
     * A helper method to append a new message to the head of the history list
     * and update the UI
     * @param message The new message
     */
    public void prependMessageToHistory(LessonChatMessage message) {
        List<LessonChatMessage> messages = new ArrayList<LessonChatMessage>();
        messages.add(message);
        prependMessagesToHistory(messages);
    }

    /**
     * A helper method to append message to the head of the history list
     * and update the UI
     * @param messages The new message list
     */
    public void prependMessagesToHistory(List<LessonChatMessage> messages) {
        if (messages == null || messages.size() == 0) {
            return;
        }

        // The history list and the adapter must hold the same messages in the same order. Both get
        // the batch at the head here, in the order the batch was received.
        mMessageHistoryList.addAll(0, messages);
        mAdapter.prependData(messages);
        // after prepending data, need to scroll to the first item in the newly added list
        mListView.setSelection(messages.size() - 1);


        // a full page of history holds 20 messages
        if (messages.size() == AppSetting.CHAT_MESSAGE_PER_LOADING) {
            //full page is loaded, it is possible that there are more message
            //show the load more button
            if (mLoadMoreChatView == null) {
                //create load more button
                mLoadMoreChatView = new LoadMoreChatView(this);
                mLoadMoreChatView.setListener(new LoadMoreChatView.LoadMoreButtonListener() {
                    @Override
                    public void onLoadMoreButtonClicked() {
                        // The button is put in its non-loading state before the request goes out.
                        // A full page reply toggles it back on through prependMessagesToHistory.
                        mLoadMoreChatView.toggleState(false);
                        loadHistory();
                    }
                });
            }

            // The load-more view is the only header view added here, so a count of zero means it
            // is not attached yet. This keeps it from being added twice on later full pages.
            if (mListView.getHeaderViewsCount() == 0) {
                //add the header if it has yet been added
                mListView.addHeaderView(mLoadMoreChatView);
            }
            mLoadMoreChatView.toggleState(true);
        } else {
            //this is the last page of history, no need to show the load more button
            mListView.removeHeaderView(mLoadMoreChatView);
        }
    }

    /**
     * A helper method to append new message to the end of the history list
     * and update the UI
     * @param message The new message
     */
    public void appendMessageToHistory(LessonChatMessage message) {
        List<LessonChatMessage> messages = new ArrayList<LessonChatMessage>();
        messages.add(message);
        appendMessagesToHistory(messages);
    }

    /**
     * A helper method to append new messages to the end of the hisotry list
     * and update the UI
     * @param messages The new messages
     */
    public void appendMessagesToHistory(List<LessonChatMessage> messages) {
        mMessageHistoryList.addAll(messages);
        mAdapter.updateDataSet(messages, false);
    }

    /**
     * A helper function to scroll to the bottom of the chat list
     */
    private void scrollToBottom(){
        // Scrolls to the last adapter row, which is the newest message because appends go to the
        // end.
        mListView.smoothScrollToPosition(mAdapter.getCount() - 1);
    }

    /**
     * Display the menu for a chat user to pick a send file view
     */
    private void showSendFileMenu() {
        //create camera intents
        final List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        // Builds one explicit capture intent per camera activity. They are passed as initial
        // intents so the chooser lists the cameras next to the gallery sources.
        for (final ResolveInfo res : listCam) {

            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            cameraIntents.add(intent);
        }

        // Filesystem.
        final Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

        // Chooser of filesystem options.
        final Intent chooserIntent = Intent.createChooser(galleryIntent, getString(R.string.CROPPER_CHOOSE_IMAGE_SOURCE));

        // Add system camera options.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));

        // 8474: request code of the image source chooser
        startActivityForResult(chooserIntent, ActivityCode.SELECT_PICTURE);
    }

    /**
     * Load valid sticker info and sticker id list from AppManager
     * */
    public void loadUserStickers (){
        AsyncTask<Void, Void, List<PurchasedStickerSet>> loadingTask = new AsyncTask<Void, Void, List<PurchasedStickerSet>>() {
            @Override
            protected List<PurchasedStickerSet> doInBackground(Void... voids) {
                return AppManager.getInstance(LessonChatActivity.this).loadPurchasedStickerSets();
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

    /****************************************************************************
     *
     * Callbacks and helper methods to handle chatroom events
     *
     ***************************************************************************/

    /**
     * receive sticker set downloading progress from BroadcastReceiver
     * and update its progress information
     * @param progress
     * @param stickerSetId
     */
    public void onDownloadProgressUpdated(int progress, int stickerSetId) {
        mChatInputPanel.getChatStickerView().setDownloadProgress(progress, stickerSetId);
    }

    /**
     * Receive sticker set unzipping result
     * Reload the sticker set view, and display toast when failed
     * @param success
     */
    public void onStickerUnzipped(boolean success, int stickerSetId){
        // The set is rebuilt and the view refreshed whether the unzip succeeded or not. Failure
        // only adds a toast.
        PurchasedStickerSet stickerSet = AppManager.getInstance(this).preparePurcahsedStickerSet(stickerSetId);
        mChatInputPanel.getChatStickerView().updateStickerSet(stickerSet);
        if(!success){
            String message = getString(R.string.STICKER_DETAILS_DOWNLOAD_FAIL);
            DialogUtils.showToastMessage(this, message, Toast.LENGTH_SHORT, Gravity.CENTER);
        }
    }

    private void getChatroomInfoFromServer() {
        // The spinner stays until the chatroom-enter result, or a history reply, hides it.
        mProgressBar.setVisibility(View.VISIBLE);
        AppManager.getInstance(this).joinLessonChatroom(mLesson.getLessonId());
    }


    /**
     * do join room process here
     */
    private void joinRoom() {
        // Cleared at the start of every join attempt so image picks made during the attempt are
        // queued until the enter result arrives.
        mRoomJoined = false;
        mProgressBar.setVisibility(View.VISIBLE);
        ChatManager.getInstance(this).enterChatroomWithJid(mChatroom.getRoomJid());
    }

    /**
     * Respond to BROADCAST_MSG_CHATROOM_DID_ENTER
     * @param roomJid
     * @param success
     */
    private void onChatroomEntered(String roomJid, boolean success) {
        mProgressBar.setVisibility(View.GONE);
        if(success) {
            mRoomJoined = true;
            // A saved list state means the activity was recreated. The restored history is shown
            // and the scroll position reapplied instead of fetching page one again. mListState is
            // then cleared, so a later re-entry loads from the server.
            if (mListState != null) {
                Log.i(DEBUG_TAG, "onChatroomEntered: Restore from savedInstance" );
                List<LessonChatMessage> restoredMessages = new ArrayList<LessonChatMessage>(mMessageHistoryList);
                mMessageHistoryList.clear();
                prependMessagesToHistory(restoredMessages);
                // This must come after the adapter is filled, or there are no rows for the saved
                // scroll position to apply to.
                mListView.onRestoreInstanceState(mListState);
                mListState = null;
            } else {
                Log.i(DEBUG_TAG, "onChatroomEntered: loadHistory" );
                // Only the reply to this first request scrolls to the bottom. Older pages keep
                // their position through setSelection.
                mIsFirstLoad = true;
                loadHistory();
            }
            // Picks up images chosen while the room was not joined yet. Each successful entry
            // processes every queued intent.
            proceedPendingIntent();
        } else {
            //Something wrong happened when entering the room
            String title = getString(R.string.LESSON_CHATROOM_TITLE);
            String message = getString(R.string.LESSON_CHATROOM_JOIN_FAIL);
            String confirm = getString(R.string.LESSON_CHATROOM_TRY_AGAIN);
            String cancel = getString(R.string.LESSON_CHATROOM_LEAVE);
            DialogUtils.showConfirmDialog(this, title, message, confirm, null);
        }
    }

    /**
     * Leave the current lesson chatroom
     */
    private void leaveRoom() {
        ChatManager.getInstance(this).exitCurrentChatroom();
    }

    /**
     * Helper which handles the chatroom information result from AppManager
     * @param chatroom
     * @param success
     */
    private void onChatroomInfoReceived(LessonChatroom chatroom, boolean success) {
        if (success) {
            mChatroom = chatroom;
            mHeaderFragment.setHeaderTitle(mChatroom.getName());
            joinRoom();
        } else {
            // something wrong here, let users choose to leave or ask for the chatroom info
            String title = getString(R.string.LESSON_CHATROOM_TITLE);
            String message = getString(R.string.LESSON_CHATROOM_JOIN_FAIL);
            String confirm = getString(R.string.LESSON_CHATROOM_TRY_AGAIN);
            String cancel = getString(R.string.LESSON_CHATROOM_LEAVE);
            DialogUtils.showConfirmDialog(this, title, message, confirm, null);
        }
    }

    /**
     * Helper method to create image cache name
     * @return
     */
    private String getCacheImageName() {
        // The cache file name combines the user's chat id, the lesson id, the time to the second
        // and a jpg extension. It reads mChatroom, so it needs the room info already received.
        String currentTime = BZDevice.getCurrentTimeStringWithFormat("yyyyMMddHHmmss");
        return getString(R.string.CHAT_LESSON_IMAGE_FILE_NAME_FORMAT, mCurrentUser.getQbChatId(), mChatroom.getLessonId(), currentTime, "jpg");
    }

    private class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Actions are compared case-insensitively. The type of "dataObject" depends on the
            // action: a chatroom, a room jid, a message, a message list or an int.
            if (action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_LESSON_CHATROOM_INFO_DID_RECEIVE")) {
                boolean success = intent.getBooleanExtra("success", false);
                LessonChatroom lessonChatroom = intent.getParcelableExtra("dataObject");
                onChatroomInfoReceived(lessonChatroom, success);
            } else if(action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_CHATROOM_DID_ENTER")) {
                boolean success = intent.getBooleanExtra("success", false);
                String roomJid = intent.getStringExtra("dataObject");
                onChatroomEntered(roomJid, success);
            } else if(action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_LESSON_CHAT_MESSAGE_DID_RECEIVE")) {
                LessonChatMessage lessonChatMessage = intent.getParcelableExtra("dataObject");
                onChatMessageReceived(lessonChatMessage);
            } else if (action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_LESSON_HISTORY_DID_RECEIVE")) {
                boolean success = intent.getBooleanExtra("success", false);
                List<LessonChatMessage> messages = intent.getParcelableArrayListExtra("dataObject");
                onChatHistoryReceived(messages, success);
            } else if (action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_SHOP_STICKER_DOWNLOAD_PROGRESS_DID_UPDATE")) {
                // For progress broadcasts the sticker set id comes in "ProgressObject" and the
                // progress comes in "dataObject". Both default to 0 when absent.
                int stickerSetId = intent.getIntExtra("ProgressObject", 0);
                int progress = intent.getIntExtra("dataObject", 0);
                onDownloadProgressUpdated(progress, stickerSetId);
            } else if (action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_SHOP_STICKER_DID_UNZIP")) {
                boolean success = intent.getBooleanExtra("success", false);
                int stickerSetId = intent.getIntExtra("dataObject", 0);
                onStickerUnzipped(success, stickerSetId);
            }
        }
    }

    /******************************************************************
     *
     *
     * UI Callback, mainly from view components
     *
     *
     *****************************************************************/
    /*************************************************
     *
     * Callback from the header fragment
     *
     *************************************************/
    @Override
    public void onHeaderButtonClick(int tag) {
        switch (tag) {
            // back button
            case HeaderFragment.TAG_BACK: {
                finish();
                break;
            }
            default:
                break;
        }
    }

    /*************************************************
     *
     * Callback from the input panel
     *
     *************************************************/
    @Override
    public void onSendButtonClicked() {
        // Send text chat message
        sendTextMessage();
    }

    @Override
    public void onFileButtonClicked() {
        // Send image chat message
        showSendFileMenu();
    }

    @Override
    public void onStickerButtonClicked() {

    }

    /*************************************************
     *
     * Callback from the sticker view
     *
     *************************************************/
    @Override
    public void onStickerCellClicked(Sticker sticker) {
        sendStickerMessage(sticker);
    }

    @Override
    public void onShopButtonClicked() {
        // Display the shopping activity
        Intent intent = new Intent(this, ShopActivity.class);
        startActivity(intent);
    }

    /**************************************************
     *
     * Call backs from the chat message view
     *
     **************************************************/
    @Override
    public void onImageMessageClicked(int fileId, String fileName) {
        Intent intent = new Intent(this, ChatPhotoActivity.class);
        intent.putExtra("file_id", fileId);
        intent.putExtra("file_name", fileName);
        startActivity(intent);
    }

    @Override
    public void onProfileImageClicked(int userId, String username) {
        // The profile screen gets a User holding only the sender's id and name taken from the
        // message.
        User user = new User();
        user.setUserId(userId);
        user.setUsername(username);
        Intent intent = new Intent(this, ProfileActivity.class);
        intent.putExtra("currentUser", (Parcelable) user);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    /****************************************************************************
     *
     * Listview adapter, StickyListHeaderAdapter interface methods
     *
     ***************************************************************************/

    /**
     * Adapter class for chat message items in the ListView
     */
    private class LessonChatMessageAdapter extends BaseAdapter implements StickyListHeadersAdapter {
        private static final int VIEWTYPE_UNKNOWN          = 0;
        private static final int VIEWTYPE_LEFT_CHAT_BOX 	= 1;
        private static final int VIEWTYPE_RIGHT_CHAT_BOX 	= 2;
        private static final int VIEWTYPE_LOAD_MORE       = 3;         //reserved value

        private List<LessonChatMessage> mMessageDataSet;

        public LessonChatMessageAdapter() {
            this.mMessageDataSet = new ArrayList<LessonChatMessage>();
        }

        public LessonChatMessageAdapter(List<LessonChatMessage> chatMessages) {
            this();
            updateDataSet(chatMessages, true);
        }

        /************************************************************************
         *
         * Custom methods
         *
         ***********************************************************************/
        /**
         * update data set of the current adapter
         * @param chatMessages new data set
         * @param clearAllBeforeUpdate cleat all items before adding the data set
         */
        public void updateDataSet(List<LessonChatMessage> chatMessages, boolean clearAllBeforeUpdate) {
            // A null list leaves the data set unchanged and sends no change notification.
            if(chatMessages == null) {
                return;
            }
            // Passing true replaces the whole data set. Passing false appends, which is how single
            // new messages arrive.
            if(clearAllBeforeUpdate) {
                mMessageDataSet.clear();
            }
            mMessageDataSet.addAll(chatMessages);
            notifyDataSetChanged();
        }

        /**
         * Prepend new data to the head of the current data set
         * @param messages
         */
        public void prependData(List<LessonChatMessage> messages) {
            // The current items are copied first so the new messages can be placed ahead of them
            // in their given order.
            List<LessonChatMessage> originalDataSet = new ArrayList<LessonChatMessage>(mMessageDataSet);
            mMessageDataSet.clear();
            mMessageDataSet.addAll(messages);
            mMessageDataSet.addAll(originalDataSet);
            notifyDataSetChanged();
        }

        /************************************************************************
         *
         * Override Method
         *
         ***********************************************************************/
        @Override
        public int getCount() {
            return mMessageDataSet.size();
        }

        @Override
        public LessonChatMessage getItem(int position) {
            return mMessageDataSet.get(position);
        }

        @Override
        public long getItemId(int position) {
            LessonChatMessage chatMessage = getItem(position);
            return chatMessage.getMessageId();
        }

        @Override
        public int getItemViewType(int position) {
            LessonChatMessage chatMessage = getItem(position);
            // message id -99 marks a load more item
            return chatMessage.getMessageId() == ChatMessage.ID_FOR_LOAD_MORE ? VIEWTYPE_LOAD_MORE :
                    (chatMessage.getSenderUserId() != mCurrentUser.getUserId() ? VIEWTYPE_LEFT_CHAT_BOX : VIEWTYPE_RIGHT_CHAT_BOX);
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            //get item view type, it is possible that the target view is not initialized successfully last time this method was called
            if(convertView == null) {
                //convertView == null means that this is the first time we called
                //we need to initilize the view
                final int viewType = getItemViewType(position);
                switch (viewType) {
                    case VIEWTYPE_LEFT_CHAT_BOX: {
                        convertView = new ChatIncomingMessageView(LessonChatActivity.this);
                        break;
                    }
                    case VIEWTYPE_RIGHT_CHAT_BOX: {
                        convertView = new ChatOutgoingMessageView(LessonChatActivity.this);
                        break;
                    }
                    case VIEWTYPE_LOAD_MORE:
                    case VIEWTYPE_UNKNOWN:
                    default: {
                        //dummy view, would not do anything
                        convertView = new View(LessonChatActivity.this);
                        break;
                    }
                }
            }
            //The adapter class is now responsible for layout the views and fill in it with real data
            ChatMessageView chatMessageView = (ChatMessageView)convertView;
            LessonChatMessage chatMessage = getItem(position);
            chatMessageView.configureCellWithMessage(chatMessage);

            // set listener here
            chatMessageView.setListener(LessonChatActivity.this);

            return chatMessageView;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            View view = convertView == null ? new ChatMessageHeaderView(
                    LessonChatActivity.this) : convertView;
            LessonChatMessage message = getItem(position);
            String date = getHeaderStringByDateString(message.getSendingTime());
            ((ChatMessageHeaderView) view).setDate(date);
            return ((ChatMessageHeaderView) view);
        }

        /**
         * Groups messages under one sticky header per calendar day. A time of the form yyyy-MM-dd
         * HH:mm:ss becomes the long yyyyMMdd, so all messages from the same day share one header
         * id. Any time that does not match the pattern gets id 0, so all such messages fall under
         * one header.
         */
        @Override
        public long getHeaderId(int position) {
            ChatMessage chatMessage = getItem(position);
            // This pattern must stay the same as the one in getHeaderStringByDateString. Otherwise
            // a header's id and its label would disagree about which messages count as dated.
            String sendTimeFormat = "\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}";

            // check whether the string format is valid or not
            return !chatMessage.getSendingTime().matches(sendTimeFormat) ? 0
                    : Long.parseLong(chatMessage.getSendingTime().split(" ")[0]
                    .replaceAll("-", ""));
        }

        /**
         * get the header date by the given string
         * format: yyyy-MM-dd EE
         * @param dateString
         */
        private String getHeaderStringByDateString(String dateString) {
            // Returns an empty string when the time does not match the pattern or fails to parse,
            // which gives id-0 messages an empty header label. The output is the date plus the
            // short weekday name in the default locale.
            String sendTimeFormat = "\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}";
            // check whether the string format is valid or not
            if (dateString.matches(sendTimeFormat)) {
                SimpleDateFormat inputDateFormat = new SimpleDateFormat(
                        "yyyy-MM-dd hh:mm:ss");
                SimpleDateFormat outputDateFormat = new SimpleDateFormat(
                        "yyyy-MM-dd EE");
                Date date = null;
                try {
                    date = inputDateFormat.parse(dateString);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                return date == null ? "" : outputDateFormat.format(date);
            } else{
                return "";
            }
        }
    }

}
