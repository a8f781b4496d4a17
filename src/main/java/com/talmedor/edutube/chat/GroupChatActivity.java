/*
 * Shows one group chatroom's conversation and lets the user send text, sticker and image messages
 * while new messages arrive. onCreate reads the chatroom from the launching intent, registers a
 * local broadcast receiver and the ChatManager delivery callbacks, then either restores the saved
 * message list or loads history in a background task. mMessageHistoryList and the adapter's own
 * list are kept in step, since every prepend or append goes to both, and a load-more header is
 * shown while fewer messages are held than the stored total. Outgoing messages are built here and
 * handed to ChatManager, and they enter the list only through its callbacks. onDestroy clears
 * those callbacks and unregisters the receiver.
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
import android.widget.AbsListView;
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

public class GroupChatActivity extends Activity implements HeaderFragment.OnButtonClickListener,
        ChatInputPanel.ChatInputPanelListener, ChatStickerView.ChatStickerViewListener,
        ChatManager.TextMessageDeliverListener, ChatManager.StickerMessageDeliverListener,
        ChatManager.ImageMessageDeliverListener, ChatMessageView.ChatMessageViewListener {

    /**
     * Intent extra key under which the caller passes the Parcelable UserChatroom; onCreate
     * finishes the activity when it is absent.
     */
    public static final String INTENT_EXTRA_CHATROOM = "chatroom";

    public static final String DEBUG_TAG = GroupChatActivity.class.getSimpleName();

    private HeaderFragment mHeaderFragment;

    private StickyListHeadersListView mListView;
    private GroupChatMessageAdapter mAdapter;
    private ChatInputPanel mChatInputPanel;

    private User mCurrentUser;
    private UserChatroom mChatroom;
    /**
     * Members of the room, reloaded on every resume, passed to ChatManager with each send and
     * copied into the info screen's intent.
     */
    private List<UserChatroomMember> mMembers;

    private LoadMoreChatView mLoadMoreChatView;
    /**
     * Stored message total for the room as reported by ChatManager; prependMessagesToHistory
     * compares the held list size against it to decide whether the load-more header is shown. It
     * is saved and restored with the instance state.
     */
    private int mCurrentMessageTotalCount;
    /**
     * Messages held, oldest first: older pages are inserted at index 0 and new messages appended,
     * so element 0 is the anchor passed to ChatManager when the next page is fetched.
     */
    private List<GroupChatMessage> mMessageHistoryList;

    private IntentFilter mMessageFilter;
    private GroupChatActivity.MessageReceiver mMessageReceiver;
    /**
     * Set only on a fresh create, so only the first history page scrolls to the bottom; a restored
     * activity leaves it false and relies on the saved list position instead.
     */
    private boolean mIsFirstLoad;

    // ##### Activity lifecycle controller #####
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_chat);

        mChatroom = getIntent().getParcelableExtra(INTENT_EXTRA_CHATROOM);
        // Return right after finish so nothing below runs without a chatroom; no receiver or
        // ChatManager listener has been registered at this point.
        if (mChatroom == null) {
            finish();
            return;
        }

        mMessageReceiver = new GroupChatActivity.MessageReceiver();
        mMessageFilter = new IntentFilter();
        mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_CHATROOM_DID_ENTER");
        mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_GROUP_CHAT_MESSAGE_DID_RECEIVE");
        mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_CHATROOM_DID_UPDATE");
        mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_CHATROOM_REQUEST_DID_UPDATE");
        mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_SHOP_STICKER_DOWNLOAD_PROGRESS_DID_UPDATE");
        mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_SHOP_STICKER_DID_UNZIP");
        mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_CHATROOM_DID_LEAVE");
        // Registered with the local broadcast manager, so only broadcasts sent in-process through
        // it arrive; it stays registered until onDestroy, including while the activity is stopped.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, mMessageFilter);

        // Set up header fragment
        mHeaderFragment = (HeaderFragment) getFragmentManager().findFragmentById(R.id.group_chat_header);
        mHeaderFragment.setHeaderTitle(mChatroom.getName());
        mHeaderFragment.setLeftButton(HeaderFragment.TAG_BACK);
        // Tag 4 is the value onHeaderButtonClick routes to showChatroomInfo.
        mHeaderFragment.setRightButton(4);

        // Set up sticky list view
        mListView = findViewById(R.id.conversation_list_view);
        mAdapter = new GroupChatMessageAdapter();
        mListView.setAdapter(mAdapter);
        // Normal transcript mode scrolls to the newest item on data changes only when the last
        // item is already visible; explicit scrolls are done by scrollToBottom.
        mListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);

        // Set up chat input panel
        mChatInputPanel = findViewById(R.id.group_chat_input_panel);
        mChatInputPanel.setListener(this);
        mChatInputPanel.setChatStickerViewListener(this);

        // Prepare data model for future use
        mCurrentUser = AppManager.getInstance(this).getCurrentUser();
        mMembers = AppManager.getInstance(this).loadGroupMemberForRoom(mChatroom.getRoomId());
        mMessageHistoryList = new ArrayList<>();

        // Set up message delivery listener
        ChatManager.getInstance(this).setTextMessageDeliverListener(this);
        ChatManager.getInstance(this).setStickerMessageDeliverListener(this);
        ChatManager.getInstance(this).setImageMessageDeliverListener(this);

        if (savedInstanceState != null) {
            // Config action probably triggers this, so we restore data set here instead of loading from DB
            Log.i(DEBUG_TAG, "onCreate: Restore from savedInstanceState");
            List<GroupChatMessage> savedHistory = savedInstanceState.getParcelableArrayList("history");
            Parcelable listState = savedInstanceState.getParcelable("listState");
            // The total must be restored before the prepend below, because
            // prependMessagesToHistory compares the list size against it; e.g. with 20 saved
            // messages and a total of 45 the load-more header is added, but with the total still 0
            // it would be removed.
            mCurrentMessageTotalCount = savedInstanceState.getInt("totalCount");
            prependMessagesToHistory(savedHistory);
            // Applied after the adapter holds the restored messages so the saved scroll position
            // refers to the same rows.
            mListView.onRestoreInstanceState(listState);
        } else {
            Log.i(DEBUG_TAG, "onCreate: loadHistory");
            mIsFirstLoad = true;
            loadHistory();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so sticker sets bought in the shop screen appear when the user
        // comes back.
        loadUserStickers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on each resume so sends made after returning from another screen use the
        // current member list.
        mMembers = AppManager.getInstance(this).loadGroupMemberForRoom(mChatroom.getRoomId());
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ChatManager.getInstance(this).setTextMessageDeliverListener(null);
        ChatManager.getInstance(this).setStickerMessageDeliverListener(null);
        ChatManager.getInstance(this).setImageMessageDeliverListener(null);
        // Matches the registration in onCreate; the receiver would otherwise stay registered with
        // the manager after the activity is gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    // ##### Activity state keeper #####
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copied into an ArrayList because putParcelableArrayList accepts only that type.
        ArrayList<GroupChatMessage> messageList = new ArrayList<>(mMessageHistoryList);
        outState.putParcelableArrayList("history", messageList);
        outState.putParcelable("listState", mListView.onSaveInstanceState());
        outState.putInt("totalCount", mCurrentMessageTotalCount);
    }

    // ##### Activity result handlers #####
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful picture selections started by showSendFileMenu are handled; a cancelled
        // chooser or other request codes are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == ActivityCode.SELECT_PICTURE) {
            // data.getData returns the content URI for the selected Image
            if(data == null) {
                return;
            }
            // Two result shapes are handled: a content Uri from a picked image, or no Uri and a
            // Bitmap under the "data" extra, which a capture app returns when no output location
            // was given.
            Uri imgUri = data.getData();
            if (imgUri == null) {
                Bundle extras = data.getExtras();
                if (extras == null) {
                    Log.e(DEBUG_TAG, "### Unknown result (no data key in the result)");
                    return;
                }
                // Each extra key is logged at verbose level to help diagnose results that carry
                // neither shape.
                for (String key : extras.keySet()) {
                    Log.v(DEBUG_TAG, "key: " + key);
                }
                if (!extras.containsKey("data")) {
                    Log.e(DEBUG_TAG, "### Unknown result (no data key in the result)");
                    return;
                }
                Object dataObj = extras.get("data");
                if (dataObj instanceof Bitmap) {
                    Bitmap bitmap = (Bitmap) dataObj;
                    sendImageMessage(bitmap);
                    return;
                }
                Log.e(DEBUG_TAG, "### Unknown data type: " + dataObj);
                return;
            }
            // The Uri and Bitmap overloads both cache the image to a file before sending, so
            // ChatManager always receives a File.
            sendImageMessage(imgUri);
        }
    }

    // ##### Private methods #####
    private void loadHistory() {
        // Fetches one page of history off the main thread: refreshes the stored total, asks
        // ChatManager for history using the oldest held message as anchor (or a blank
        // GroupChatMessage when nothing is held), and marks the room's messages read. The page is
        // prepended on the main thread.
        AsyncTask<Void, Void, List<GroupChatMessage>> loadingTask = new AsyncTask<Void, Void, List<GroupChatMessage>>() {
            @Override
            protected List<GroupChatMessage> doInBackground(Void... params) {
                mCurrentMessageTotalCount = ChatManager.getInstance(
                        GroupChatActivity.this).getGroupChatMessageCount(mCurrentUser, mChatroom);
                GroupChatMessage message;
                if (mMessageHistoryList != null && mMessageHistoryList.size() > 0) {
                    message = mMessageHistoryList.get(0);
                } else {
                    message = new GroupChatMessage();
                }
                List<GroupChatMessage> groupChatMessages = ChatManager.getInstance(GroupChatActivity.this).getUserChatroomHistory(mChatroom, message);
                // Marking read happens on every page load, including load-more taps, not only on
                // the first one.
                ChatManager.getInstance(GroupChatActivity.this).setMessageReadForRoom(mChatroom);
                return groupChatMessages;
            }

            @Override
            protected void onPostExecute(List<GroupChatMessage> result) {
                prependMessagesToHistory(result);
                // Only the first page jumps to the newest message; later pages are older messages
                // inserted above, so the position is left alone.
                if (mIsFirstLoad) {
                    scrollToBottom();
                    mIsFirstLoad = false;
                }
            }
        };
        loadingTask.execute();
    }

    private void sendTextMessage() {
        String text = mChatInputPanel.getInputText();

        // Trim spaces at start and end of the input string
        while (text.startsWith(" ") || text.startsWith("\n")) {
            text = text.substring(1);
        }
        while (text.endsWith(" ") || text.endsWith("\n")) {
            text = text.substring(0, text.length() - 1);
        }
        // The input text is left in the panel here; it is cleared only when onTextMessageSent
        // reports success.
        if (text.length() == 0) {
            // Do not send
            return;
        }

        GroupChatMessage groupChatMessage = new GroupChatMessage();
        groupChatMessage.setType(ChatMessage.TYPE_TEXT);
        groupChatMessage.setSendType(ChatMessage.SEND_TYPE_OUTGOING);
        groupChatMessage.setSenderUserId(mCurrentUser.getUserId());
        groupChatMessage.setSenderString(mCurrentUser.getUsername());
        groupChatMessage.setRoomId(mChatroom.getRoomId());
        groupChatMessage.setText(text);

        long currentTime = System.currentTimeMillis();
        // The adapter groups messages by day only when this string matches the digits pattern
        // checked in getHeaderId; other strings all share header id 0.
        groupChatMessage.setSendingTime(AppManager.getInstance(this).convertUnixTimestampToString(currentTime));

        // The message is not added to the list here; it appears when ChatManager calls
        // onTextMessageSent with success.
        ChatManager.getInstance(this).sendTextMessageToUserChatroom(groupChatMessage, mChatroom, mMembers);
    }

    /**
     * Builds an outgoing sticker message carrying the sticker's dimension and its chat-string form
     * as the text; it enters the list through onStickerMessageSent.
     */
    private void sendStickerMessage(Sticker sticker) {
        GroupChatMessage groupChatMessage = new GroupChatMessage();
        groupChatMessage.setType(ChatMessage.TYPE_STICKER);
        groupChatMessage.setSendType(ChatMessage.SEND_TYPE_OUTGOING);
        groupChatMessage.setSenderUserId(mCurrentUser.getUserId());
        groupChatMessage.setSenderString(mCurrentUser.getUsername());
        groupChatMessage.setRoomId(mChatroom.getRoomId());
        groupChatMessage.setFileDimension(sticker.getDimension());
        groupChatMessage.setText(sticker.getChatMessageString());

        long currentTime = System.currentTimeMillis();
        groupChatMessage.setSendingTime(AppManager.getInstance(this).convertUnixTimestampToString(currentTime));

        ChatManager.getInstance(this).sendStickerMessageToUserChatroom(groupChatMessage, sticker, mChatroom, mMembers);
    }

    /**
     * Copies the picked image into a cache file named by getCacheImageName on a background thread,
     * then on the main thread reads its dimensions, builds an outgoing image message naming that
     * file and passes both to ChatManager. The message is added to the list by
     * onImageMessageWillUpload.
     */
    private void sendImageMessage(final Uri imageUri) {
        AsyncTask<Void, Void, File> writeFileTask = new AsyncTask<Void, Void, File>() {
            @Override
            protected File doInBackground(Void... params) {
                String cacheImageName = getCacheImageName();
                return ChatManager.getInstance(GroupChatActivity.this).saveImageInCache(imageUri, cacheImageName);
            }

            @Override
            protected void onPostExecute(File selectedImage) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // With inJustDecodeBounds set, decodeFile allocates no pixels and only fills
                // outWidth and outHeight, which become the message's file dimension.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(selectedImage.getAbsolutePath(), options);
                Size2D size2d = new Size2D(options.outWidth, options.outHeight);

                GroupChatMessage groupChatMessage = new GroupChatMessage();
                groupChatMessage.setType(ChatMessage.TYPE_IMAGE);
                groupChatMessage.setSendType(ChatMessage.SEND_TYPE_OUTGOING);
                groupChatMessage.setSenderUserId(mCurrentUser.getUserId());
                groupChatMessage.setSenderString(mCurrentUser.getUsername());
                groupChatMessage.setRoomId(mChatroom.getRoomId());

                long currentTime = System.currentTimeMillis();
                groupChatMessage.setSendingTime(AppManager.getInstance(GroupChatActivity.this).convertUnixTimestampToString(currentTime));
                groupChatMessage.setFileName(selectedImage.getName());
                groupChatMessage.setFileDimension(size2d);

                ChatManager.getInstance(GroupChatActivity.this).sendImageMessageToUserChatroom(groupChatMessage, selectedImage, mChatroom, mMembers);
            }
        };
        writeFileTask.execute();
    }

    /**
     * Same flow as the Uri overload, used for a Bitmap returned directly by a capture app; only
     * the cache-writing call differs.
     */
    public void sendImageMessage(final Bitmap bitmap) {
        AsyncTask<Void, Void, File> writeFileTask = new AsyncTask<Void, Void, File>() {
            @Override
            protected File doInBackground(Void... params) {
                String cacheImageName = getCacheImageName();
                return ChatManager.getInstance(GroupChatActivity.this).saveImageInCache(bitmap, cacheImageName);
            }

            @Override
            protected void onPostExecute(File selectedImage) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(selectedImage.getAbsolutePath(), options);
                Size2D size2d = new Size2D(options.outWidth, options.outHeight);

                GroupChatMessage groupChatMessage = new GroupChatMessage();
                groupChatMessage.setType(ChatMessage.TYPE_IMAGE);
                groupChatMessage.setSendType(ChatMessage.SEND_TYPE_OUTGOING);
                groupChatMessage.setSenderUserId(mCurrentUser.getUserId());
                groupChatMessage.setSenderString(mCurrentUser.getUsername());
                groupChatMessage.setRoomId(mChatroom.getRoomId());

                long currentTime = System.currentTimeMillis();
                groupChatMessage.setSendingTime(AppManager.getInstance(GroupChatActivity.this).convertUnixTimestampToString(currentTime));
                groupChatMessage.setFileName(selectedImage.getName());
                groupChatMessage.setFileDimension(size2d);

                ChatManager.getInstance(GroupChatActivity.this).sendImageMessageToUserChatroom(groupChatMessage, selectedImage, mChatroom, mMembers);
            }
        };
        writeFileTask.execute();
    }

    // ##### Chat message delivery listeners #####

    @Override
    public void onTextMessageWillSend(ChatMessage message) {
    }

    /**
     * On success the sent message is appended and the input cleared; on failure, or when the
     * message is not a GroupChatMessage, a toast is shown and the typed text stays for another
     * attempt.
     */
    @Override
    public void onTextMessageSent(ChatMessage message, boolean success) {
        if (success && message instanceof GroupChatMessage) {
            GroupChatMessage groupChatMessage = (GroupChatMessage) message;
            appendMessageToHistory(groupChatMessage);
            mChatInputPanel.clearInputText();
        } else {
            String msg = getString(R.string.CHAT_SEND_MESSAGE_FAIL);
            DialogUtils.showToastMessage(GroupChatActivity.this, msg, Toast.LENGTH_SHORT, Gravity.CENTER);
        }
    }

    @Override
    public void onStickerMessageWillSend(ChatMessage message) {
    }

    @Override
    public void onStickerMessageSent(ChatMessage message, boolean success) {
        // Mirrors the text path, including clearing the input text, although a sticker send does
        // not read the input.
        if (success && message instanceof GroupChatMessage) {
            GroupChatMessage groupChatMessage = (GroupChatMessage) message;
            appendMessageToHistory(groupChatMessage);
            mChatInputPanel.clearInputText();
        } else {
            String msg = getString(R.string.CHAT_SEND_MESSAGE_FAIL);
            DialogUtils.showToastMessage(GroupChatActivity.this, msg, Toast.LENGTH_SHORT, Gravity.CENTER);
        }
    }

    @Override
    public void onImageMessageWillUpload(ChatMessage chatMessage) {
        // Image messages enter the list when upload starts rather than when sending succeeds; the
        // later image callbacks leave the list unchanged.
        if (chatMessage instanceof GroupChatMessage) {
            GroupChatMessage groupChatMessage = (GroupChatMessage) chatMessage;
            appendMessageToHistory(groupChatMessage);
        }
    }

    @Override
    public void onImageMessageUploadProgressUpdated(ChatMessage chatMessage, int progress) {
    }

    @Override
    public void onImageMessageUploaded(ChatMessage chatMessage, boolean success) {
    }

    @Override
    public void onImageMessageWillSend(ChatMessage chatMessage, File file) {

    }

    @Override
    public void onImageMessageSent(ChatMessage chatMessage, boolean success) {

    }

    // ##### Chat message receiver #####
    private void onChatMessageReceived(GroupChatMessage groupChatMessage) {
        // Broadcasts for other rooms are ignored by room id; a message for this room is appended,
        // scrolled into view and the room marked read, since it is on screen.
        if (groupChatMessage == null) {
            return;
        }
        if (groupChatMessage.getRoomId() != mChatroom.getRoomId()) {
            return;
        }
        appendMessageToHistory(groupChatMessage);
        scrollToBottom();
        ChatManager.getInstance(this).setMessageReadForRoom(mChatroom);
    }

    public void prependMessageToHistory(GroupChatMessage message) {
        // Wraps one message in a list so the single and bulk paths share the header logic below.
        List<GroupChatMessage> messages = new ArrayList<>();
        messages.add(message);
        prependMessagesToHistory(messages);
    }

    public void prependMessagesToHistory(final List<GroupChatMessage> messages) {
        // Inserts at the front of both the activity's list and the adapter's list so the two keep
        // the same order.
        mMessageHistoryList.addAll(0, messages);
        mAdapter.prependData(messages);

        // E.g. with a total of 45 and 20 held, the header is shown and enabled; once loads bring
        // the held count to 45, it is removed.
        if (mMessageHistoryList.size() < mCurrentMessageTotalCount) {
            // The load-more view is created once and reused; its click disables it before loading,
            // and it is re-enabled after the next page is prepended while more remain.
            if (mLoadMoreChatView == null) {
                mLoadMoreChatView = new LoadMoreChatView(GroupChatActivity.this);
                mLoadMoreChatView.setListener(new LoadMoreChatView.LoadMoreButtonListener() {
                    @Override
                    public void onLoadMoreButtonClicked() {
                        mLoadMoreChatView.toggleState(false);
                        loadHistory();
                    }
                });
            }
            // This view is the only header this activity adds, so a count of zero means it is not
            // attached yet and it is not added twice.
            if (mListView.getHeaderViewsCount() == 0) {
                mListView.addHeaderView(mLoadMoreChatView);
            }
            mLoadMoreChatView.toggleState(true);
        } else {
            mListView.removeHeaderView(mLoadMoreChatView);
        }
    }

    public void appendMessageToHistory(GroupChatMessage message) {
        List<GroupChatMessage> messages = new ArrayList<>();
        messages.add(message);
        appendMessagesToHistory(messages);
    }

    public void appendMessagesToHistory(List<GroupChatMessage> messages) {
        // Appends to both lists; the stored total is not changed here and is refreshed only when
        // history is loaded.
        mMessageHistoryList.addAll(messages);
        mAdapter.updateDataSet(messages, false);
    }

    private void scrollToBottom() {
        // Targets the adapter's last row, the newest message.
        mListView.smoothScrollToPosition(mAdapter.getCount() - 1);
    }

    private void showSendFileMenu() {
        // Builds a chooser whose main choice is any app handling ACTION_GET_CONTENT for images,
        // with one explicit capture intent for each camera activity found added as an extra
        // option; the result returns to onActivityResult under SELECT_PICTURE.
        final List<Intent> cameraIntents = new ArrayList<>();

        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final List<ResolveInfo> listCam = getPackageManager().queryIntentActivities(captureIntent, 0);
        for (ResolveInfo res : listCam) {
            String packageName = res.activityInfo.packageName;
            Intent intent = new Intent(captureIntent);
            // Each capture intent targets one specific activity so every camera app appears as its
            // own entry in the chooser.
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            cameraIntents.add(intent);
        }

        Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

        Intent chooserIntent = Intent.createChooser(galleryIntent, getString(R.string.CROPPER_CHOOSE_IMAGE_SOURCE));
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[ cameraIntents.size() ]));
        startActivityForResult(chooserIntent, ActivityCode.SELECT_PICTURE);
    }

    public void loadUserStickers() {
        // Loads the purchased sticker sets off the main thread and reloads the input panel with
        // them on the main thread.
        AsyncTask<Void, Void, List<PurchasedStickerSet>> loadingTask = new AsyncTask<Void, Void, List<PurchasedStickerSet>>() {
            @Override
            protected List<PurchasedStickerSet> doInBackground(Void... params) {
                return AppManager.getInstance(GroupChatActivity.this).loadPurchasedStickerSets();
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

    public void onDownloadProgressUpdated(int progress, int stickerSetId) {
        // The set id selects which sticker set's progress the sticker view updates.
        mChatInputPanel.getChatStickerView().setDownloadProgress(progress, stickerSetId);
    }

    public void onStickerUnzipped(boolean success, int stickerSetId) {
        // The sticker set is re-prepared and refreshed in the view whether or not unzipping
        // succeeded; only failure also shows a toast.
        PurchasedStickerSet stickerSet = AppManager.getInstance(this).preparePurcahsedStickerSet(stickerSetId);
        mChatInputPanel.getChatStickerView().updateStickerSet(stickerSet);

        if (!success) {
            String message = getString(R.string.STICKER_DETAILS_DOWNLOAD_FAIL);
            DialogUtils.showToastMessage(this, message, Toast.LENGTH_SHORT, Gravity.CENTER);
        }
    }

    private void updateGroupInfo() {
        // Re-reads the chatroom by its current room id and replaces mChatroom, so later sends,
        // info screens and the header title use the updated data.
        AsyncTask<Void, Void, UserChatroom> loadingTask = new AsyncTask<Void, Void, UserChatroom>() {
            @Override
            protected UserChatroom doInBackground(Void... params) {
                return AppManager.getInstance(GroupChatActivity.this).getChatroomById(mChatroom.getRoomId());
            }

            @Override
            protected void onPostExecute(UserChatroom chatroom) {
                super.onPostExecute(chatroom);
                mChatroom = chatroom;
                mHeaderFragment.setHeaderTitle(chatroom.getName());
            }
        };
        loadingTask.execute();
    }

    private void updateGroupMemberInfo() {

    }

    private void showChatroomInfo() {
        Intent intent = new Intent(this, GroupChatInfoActivity.class);
        // Copied into an ArrayList because putParcelableArrayListExtra accepts only that type.
        ArrayList<UserChatroomMember> members = new ArrayList<>(mMembers);
        intent.putParcelableArrayListExtra("chatroom_members", members);
        intent.putExtra("chatroom", mChatroom);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    // ##### Broadcast messenger #####

    private void broadcastMessage(String action, Boolean success, Bundle data) {
        // Builds a broadcast carrying the boxed success flag under "success" plus any extras from
        // the bundle, and sends it through the local broadcast manager.
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("success", success);
        if (data != null) {
            intent.putExtras(data);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    // ##### Private helper #####
    private String getCacheImageName() {
        // Combines the user's chat id, room id, a yyyyMMddHHmmss timestamp and the "jpg" extension
        // through a string resource format; the timestamp has one-second resolution, so names for
        // the same user and room differ only across seconds.
        String currentTime = BZDevice.getCurrentTimeStringWithFormat("yyyyMMddHHmmss");
        String filename = getString(R.string.CHAT_GROUP_IMAGE_FILE_NAME_FORMAT, mCurrentUser.getQbChatId(), mChatroom.getRoomId(), currentTime, "jpg");
        return filename;
    }

    // ##### Header area event handler #####

    @Override
    public void onHeaderButtonClick(int tag) {
        // Tags other than back and 4 are ignored.
        switch (tag) {
            case HeaderFragment.TAG_BACK:
                onBackPressed();
                break;
            case 4:
                showChatroomInfo();
                break;
        }
    }

    // ##### Chat input panel event handler #####

    @Override
    public void onSendButtonClicked() {
        sendTextMessage();
    }

    @Override
    public void onFileButtonClicked() {
        showSendFileMenu();
    }

    @Override
    public void onStickerButtonClicked() { }

    // ##### Chat sticker view event handler #####

    @Override
    public void onStickerCellClicked(Sticker sticker) {
        sendStickerMessage(sticker);
    }

    @Override
    public void onShopButtonClicked() {
        Intent intent = new Intent(this, ShopActivity.class);
        startActivity(intent);
    }

    @Override
    public void onImageMessageClicked(int fileId, String fileName) {
        Intent intent = new Intent(this, ChatPhotoActivity.class);
        intent.putExtra("file_id", fileId);
        intent.putExtra("file_name", fileName);
        startActivity(intent);
    }

    @Override
    public void onProfileImageClicked(int senderUserId, String senderName) {
        // Builds a minimal User holding only the sender's id and name for the profile screen; the
        // cast selects the Parcelable overload of putExtra.
        User user = new User();
        user.setUserId(senderUserId);
        user.setUsername(senderName);

        Intent intent = new Intent(this, ProfileActivity.class);
        intent.putExtra("currentUser", (Parcelable) user);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    // ##### Classes #####

    private class GroupChatMessageAdapter extends BaseAdapter implements StickyListHeadersAdapter {

        /**
         * The adapter's own copy of the messages, kept in the same order as mMessageHistoryList
         * because the activity updates both together.
         */
        private List<GroupChatMessage> mMessageDataSet;

        private static final int VIEWTYPE_UNKNOWN = 0;
        private static final int VIEWTYPE_LEFT_CHAT_BOX = 1;
        private static final int VIEWTYPE_RIGHT_CHAT_BOX = 2;
        private static final int VIEWTYPE_LOAD_MORE = 3;

        public GroupChatMessageAdapter() {
            mMessageDataSet = new ArrayList<>();
        }

        /**
         * Starts from an empty list and replaces its contents with the given messages.
         */
        public GroupChatMessageAdapter(List<GroupChatMessage> chatMessages) {
            this();
            updateDataSet(chatMessages, true);
        }

        public void updateDataSet(List<GroupChatMessage> chatMessages, boolean clearAllBeforeUpdate) {
            // A null list is ignored without notifying; otherwise the messages are appended, or
            // replace the contents when clearAllBeforeUpdate is true.
            if (chatMessages != null) {
                if (clearAllBeforeUpdate) {
                    mMessageDataSet.clear();
                }
                mMessageDataSet.addAll(chatMessages);
                notifyDataSetChanged();
            }
        }

        public void prependData(final List<GroupChatMessage> messages) {
            // Rebuilds the list as the new messages followed by the previous ones; e.g. prepending
            // [A, B] to [C, D] gives [A, B, C, D].
            List<GroupChatMessage> originalDataSet = new ArrayList<>(mMessageDataSet);
            mMessageDataSet.clear();
            mMessageDataSet.addAll(messages);
            mMessageDataSet.addAll(originalDataSet);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mMessageDataSet.size();
        }

        @Override
        public GroupChatMessage getItem(int position) {
            return mMessageDataSet.get(position);
        }

        @Override
        public long getItemId(int position) {
            GroupChatMessage chatMessage = getItem(position);
            // The row id is the message's own id.
            return chatMessage.getMessageId();
        }

        @Override
        public int getItemViewType(int position) {
            // The load-more sentinel id is checked first, then incoming messages map to left boxes
            // and outgoing to right boxes; any other send type stays unknown.
            int viewType = VIEWTYPE_UNKNOWN;
            GroupChatMessage chatMessage = getItem(position);
            if (chatMessage.getMessageId() == ChatMessage.ID_FOR_LOAD_MORE) {
                // Load More Cell
                viewType = VIEWTYPE_LOAD_MORE;
            } else if (chatMessage.getSendType() == ChatMessage.SEND_TYPE_INCOMING) {
                viewType = VIEWTYPE_LEFT_CHAT_BOX;
            } else if (chatMessage.getSendType() == ChatMessage.SEND_TYPE_OUTGOING) {
                viewType = VIEWTYPE_RIGHT_CHAT_BOX;
            }
            return viewType;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new view is created only when no recycled view is supplied; recycled views are
            // reconfigured below with the current message and listener.
            if (convertView == null) {
                int viewType = getItemViewType(position);
                switch (viewType) {
                    case VIEWTYPE_LEFT_CHAT_BOX:
                        convertView = new ChatIncomingMessageView(GroupChatActivity.this);
                        break;

                    case VIEWTYPE_RIGHT_CHAT_BOX:
                        convertView = new ChatOutgoingMessageView(GroupChatActivity.this);
                        break;

                    case VIEWTYPE_UNKNOWN:
                    case VIEWTYPE_LOAD_MORE:
                    default:
                        convertView = new View(GroupChatActivity.this);
                        break;
                }
            }

            ChatMessageView chatMessageView = (ChatMessageView) convertView;
            GroupChatMessage chatMessage = getItem(position);
            // Rebinding on every call is needed because a recycled view may still show another
            // message.
            chatMessageView.configureCellWithMessage(chatMessage);
            chatMessageView.setListener(GroupChatActivity.this);

            return chatMessageView;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            // Header views are created once and reused, with only the date text replaced.
            if (convertView == null) {
                convertView = new ChatMessageHeaderView(GroupChatActivity.this);
            }
            ChatMessage message = getItem(position);
            String date = getHeaderStringByDateString(message.getSendingTime());
            ChatMessageHeaderView chatMessageHeaderView = (ChatMessageHeaderView) convertView;
            chatMessageHeaderView.setDate(date);
            return chatMessageHeaderView;
        }

        @Override
        public long getHeaderId(int position) {
            ChatMessage chatMessage = getItem(position);
            // A sending time in the form yyyy-MM-dd HH:mm:ss maps to its date digits read as a
            // number (year, month, day without dashes), so all messages of one day share an id and
            // one sticky header; times not in that form all get 0.
            final String sendTimeFormat = "\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}";
            if (!chatMessage.getSendingTime().matches(sendTimeFormat)) {
                return 0;
            }
            return Long.parseLong(chatMessage.getSendingTime().split(" ")[0].replaceAll("-", ""));
        }

        private String getHeaderStringByDateString(String dateString) {
            final String sendTimeFormat = "\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}";
            // Strings not in the expected form get an empty header text instead of a parse
            // attempt.
            if (!dateString.matches(sendTimeFormat)) {
                return "";
            }
            SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            // The output adds the abbreviated weekday name in the default locale after the date.
            SimpleDateFormat outputDateFormat = new SimpleDateFormat("yyyy-MM-dd EE");
            Date date = null;
            try {
                date = inputDateFormat.parse(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // A parse failure leaves date null, so the header text falls back to empty.
            if (date == null) {
                return "";
            }
            return outputDateFormat.format(date);
        }

    }

    private class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Dispatches by action with a case-insensitive match; unmatched actions, including the
            // enter action in the filter, do nothing.
            String action = intent.getAction();
            if (action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_GROUP_CHAT_MESSAGE_DID_RECEIVE")) {
                // Received group messages arrive as a Parcelable under "dataObject";
                // onChatMessageReceived drops null messages and other rooms.
                GroupChatMessage groupChatMessage = intent.getParcelableExtra("dataObject");
                onChatMessageReceived(groupChatMessage);
            } else if (action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_CHATROOM_DID_UPDATE")) {
                boolean success = intent.getBooleanExtra("success", false);
                // The room is re-read only when the update broadcast reports success.
                if (success) {
                    updateGroupInfo();
                }
            } else if (action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_CHATROOM_REQUEST_DID_UPDATE")) {
                updateGroupMemberInfo();
            } else if (action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_SHOP_STICKER_DOWNLOAD_PROGRESS_DID_UPDATE")) {
                // This broadcast carries the sticker set id under "ProgressObject" and the
                // progress under "dataObject"; missing values default to 0.
                int stickerSetId = intent.getIntExtra("ProgressObject", 0);
                int progress = intent.getIntExtra("dataObject", 0);
                onDownloadProgressUpdated(progress, stickerSetId);
            } else if (action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_SHOP_STICKER_DID_UNZIP")) {
                boolean success = intent.getBooleanExtra("success", false);
                // For unzip results, "dataObject" holds the sticker set id and "success" the
                // outcome, defaulting to false when absent.
                int stickerSetId = intent.getIntExtra("dataObject", 0);
                onStickerUnzipped(success, stickerSetId);
            } else if (action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_CHATROOM_DID_LEAVE")) {
                boolean success = intent.getBooleanExtra("success", false);
                // A successful leave closes the chat screen; a failed one leaves it open.
                if (success) {
                    finish();
                }
            }
        }
    }
}
