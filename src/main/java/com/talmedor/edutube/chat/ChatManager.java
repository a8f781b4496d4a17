/*
 * Connects the app to the QuickBlox chat service and routes chat messages between it, the local
 * message store and the UI. Setup runs as a chain: initQuickbloxFramework sets the credentials for
 * the chosen server, createQuickbloxSession opens a session, the user is signed up or signed in,
 * and loginQuickbloxChat starts the chat login, after which the authenticated callback runs
 * onChatLoggedIn once. Friend and user-room messages travel over one-to-one private chats, with a
 * user-room message sent separately to each member, and are stored through DataManager.
 * Lesson-room messages go through the single joined group chat and are kept on the server instead.
 * Outgoing results reach the UI through three delivery listener interfaces, incoming ones through
 * local broadcasts carrying a "dataObject" extra, and image helpers shrink pictures to fit 512 by
 * 512 before saving them as JPEG files.
 */
package com.talmedor.edutube.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.talmedor.android.library.BZFile;
import com.talmedor.android.library.BZUtils;
import com.talmedor.edutube.database.DataManager;
import com.talmedor.edutube.lesson.LessonChatroom;
import com.talmedor.edutube.main.AppManager;
import com.talmedor.edutube.main.AppSetting;
import com.talmedor.edutube.main.PreferenceUtils;
import com.talmedor.edutube.shop.Sticker;
import com.talmedor.edutube.user.User;
import com.talmedor.edutube.user.UserFriend;
import com.quickblox.auth.QBAuth;
import com.quickblox.auth.model.QBSession;
import com.quickblox.chat.QBChat;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBGroupChat;
import com.quickblox.chat.QBGroupChatManager;
import com.quickblox.chat.QBPrivateChat;
import com.quickblox.chat.QBPrivateChatManager;
import com.quickblox.chat.exception.QBChatException;
import com.quickblox.chat.listeners.QBMessageListener;
import com.quickblox.chat.model.QBAttachment;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.content.QBContent;
import com.quickblox.content.model.QBFile;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.core.QBProgressCallback;
import com.quickblox.core.QBSettings;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.DiscussionHistory;

/**
 * Acts as the one listener for both kinds of event: connection events, where authenticated
 * completes the chat login, and incoming messages, since it is registered on each private chat
 * this class creates and on the joined lesson room.
 */
public class ChatManager implements
		ConnectionListener,
		QBMessageListener<QBChat> {

	public static final String DEBUG_TAG = ChatManager.class.getSimpleName();

	/**
	 * Called around a text send: onTextMessageWillSend before the message goes out, and
	 * onTextMessageSent afterwards with the send result. For friend and user-room sends the
	 * message already carries its local database id by the second call; lesson messages get no
	 * local id.
	 */
	public interface TextMessageDeliverListener {
		public void onTextMessageWillSend(ChatMessage textMessage);
		public void onTextMessageSent(ChatMessage textMessage, boolean success);
	}

	/**
	 * Same two-step pattern as the text listener, used by the sticker sends to friends, user rooms
	 * and lesson rooms.
	 */
	public interface StickerMessageDeliverListener {
		public void onStickerMessageWillSend(ChatMessage stickerMessage);
		public void onStickerMessageSent(ChatMessage stickerMessage, boolean success);
	}

	/**
	 * Image sends upload first: onImageMessageWillUpload, then progress updates, then
	 * onImageMessageWillSend with the local file, then onImageMessageSent. onImageMessageUploaded
	 * with false means the upload failed and nothing was sent; with true it is called only on the
	 * friend path.
	 */
	public interface ImageMessageDeliverListener {
		public void onImageMessageWillUpload(ChatMessage imageMessage);
		public void onImageMessageWillSend(ChatMessage imageMessage, File imageFile);
		public void onImageMessageUploadProgressUpdated(ChatMessage messageWithImage, int progress);
		public void onImageMessageUploaded(ChatMessage messageWithImage, boolean success);
		public void onImageMessageSent(ChatMessage imageMessage, boolean success);
	}

	public static final String QUICK_BLOX_ACCOUNT_KEY_PRO = "YOUR_QUICKBLOX_ACCOUNT_KEY_PRO";
	public static final String QUICK_BLOX_ACCOUNT_KEY_DEV = "YOUR_QUICKBLOX_ACCOUNT_KEY_DEV";
	/**
	 * Login name patterns in which %08d zero-pads a number to eight digits, so 42 becomes
	 * etp_00000042.
	 */
	public static final String QUICK_BLOX_USER_LOGIN_FORMAT_PRO = "etp_%08d";
	public static final String QUICK_BLOX_USER_LOGIN_FORMAT_DEV = "etd_%08d";
	public static final String QUICK_BLOX_USER_LOGIN_FORMAT_DEFAULT = "etchat_%08d";
	public static final String QUICK_BLOX_AUTHORIZATION_KEY_PRO = "YOUR_QUICKBLOX_AUTHORIZATION_KEY_PRO";
	public static final String QUICK_BLOX_AUTHORIZATION_KEY_DEV = "YOUR_QUICKBLOX_AUTHORIZATION_KEY_DEV";
	public static final String QUICK_BLOX_AUTHORIZATION_SECRET_PRO = "YOUR_QUICKBLOX_AUTHORIZATION_SECRET_PRO";
	public static final String QUICK_BLOX_AUTHORIZATION_SECRET_DEV = "YOUR_QUICKBLOX_AUTHORIZATION_SECRET_DEV";

	public static final int QUICK_BLOX_APP_ID_PRO = 0;
	public static final int QUICK_BLOX_APP_ID_DEV = 0;

	/**
	 * Marks a private message as a request rather than chat content: the receiver first checks
	 * that chat_request equals CHAT_REQUEST_YES, and only then reads request_type.
	 */
	public static final String KEY_CHAT_REQUEST = "chat_request";
	public static final String CHAT_REQUEST_YES = "1";
	public static final String CHAT_REQUEST_NO = "2";

	public static final String PENDING_ACTION_KEY_TYPE = "type";
	public static final String PENDING_ACTION_KEY_LOGIN_NAME = "login_name";
	public static final String PENDING_ACTION_KEY_PASSWORD = "password";
	public static final String PENDING_ACTION_KEY_DISPLAY_NAME = "display_name";
	public static final String PENDING_ACTION_KEY_LISTENER = "listener";
	public static final String KEY_REQUEST_TYPE = "request_type";
	public static final String KEY_CHAT_TYPE = "chat_type";
	public static final String KEY_SAVE_TO_HISTORY = "save_to_history";

	/**
	 * Values of the chat_type property, which tells the receiver of a private-chat message whether
	 * to store it as a friend message or as a user-room message.
	 */
	public static final int CHAT_TYPE_PRIVATE = 0;
	public static final int CHAT_TYPE_USER_ROOM = 1;
	public static final int CHAT_TYPE_LESSON_ROOM = 2;

	/**
	 * Values of the request_type property; the receiver raises a broadcast only for ADD_FRIEND and
	 * CHATROOM_INVITE and ignores the others.
	 */
	public static final int REQUEST_TYPE_UNDEFINED = 0;
	public static final int REQUEST_TYPE_ADD_FRIEND = 1;
	public static final int REQUEST_TYPE_CHATROOM_INVITE = 2;
	public static final int REQUEST_TYPE_UPDATE = 3;
	
	/**
	 * Preference keys whose stored values are joined with a file name in getImageFilePath and
	 * getVideoFilePath.
	 */
	public static final String IMAGE_FILE_DATA_ROOT = "CHAT_IMAGE_FILE_DATA_ROOT";
	public static final String VIDEO_FILE_DATA_ROOT = "CHAT_VIDEO_FILE_DATA_ROOT";
	
	/**
	 * Bounding box for saved chat images; both sides are checked, and the side that overshoots
	 * more decides the scale.
	 */
	public static final float IMAGE_FILE_MAX_HEIGHT = 512;
	public static final float IMAGE_FILE_MAX_WIDTH = 512;

	/**
	 * Context given to the first getInstance call; contexts passed to later calls are ignored
	 * while this instance lives.
	 */
	private Context mContext;

	private static ChatManager sChatManager = null;

	/**
	 * QuickBlox user set by a successful sign-in. Its id decides whether lesson messages count as
	 * outgoing, and while it is set, sign-up and sign-in skip straight to the chat login.
	 */
	private QBUser mCurrentQbUser;

	/**
	 * Assigned in the constructor only when the chat service was not yet initialized, and again by
	 * initQuickbloxFramework whenever no session exists; the chat login and logout methods
	 * dereference it.
	 */
	private QBChatService mQbChatService;
	/**
	 * Non-null once createQuickbloxSession succeeds and cleared when destroyQuickbloxSession
	 * succeeds; isQbSessionReady tests only this field.
	 */
	private QBSession mQbSession = null;

	/**
	 * Lesson group chat joined by enterChatroomWithJid; the three lesson send methods go through
	 * it, so a room must be joined before they are called.
	 */
	private QBGroupChat mCurrentRoom;

	/**
	 * Makes onChatLoggedIn do its work once per login: it is set there, reset before each new chat
	 * login, and reset again after sign-out succeeds.
	 */
	private boolean mChatLoggedIn = false;

	private List<QbAction> mPendingActions = new ArrayList<QbAction>();

	/**
	 * One listener slot per message kind; setting a new one replaces the old, and null turns the
	 * notifications off.
	 */
	private TextMessageDeliverListener mTextMessageDeliverListener;
	private StickerMessageDeliverListener mStickerMessageDeliverListener;
	private ImageMessageDeliverListener mImageMessageDeliverListener;

	/**
	 * Builds the shared instance lazily on the first call, so the context argument matters only
	 * then.
	 */
	public static ChatManager getInstance(Context context) {
		if (null == ChatManager.sChatManager) {
			ChatManager.sChatManager = new ChatManager(context);
		}

		return ChatManager.sChatManager;
	}

	/**
	 * Drops the shared instance so the next getInstance builds a new one with empty state; nothing
	 * is logged out here.
	 */
	public static void releaseInstance() {
		ChatManager.sChatManager = null;
	}

	private ChatManager() {
	}

	/**
	 * mQbChatService stays null here when the service was already initialized elsewhere;
	 * initQuickbloxFramework fills it in that case.
	 */
	private ChatManager(Context context) {
		this();
		this.mContext = context;

		if (!QBChatService.isInitialized()) {
			QBChatService.init(this.mContext);
			this.mQbChatService = QBChatService.getInstance();
		}
	}

	public boolean isQbSessionReady() {
		return (null != this.mQbSession);
	}

	/**
	 * Returns the session token, or an empty string while no session exists.
	 */
	public String getQbSessionUserToken() {
		return (null != this.mQbSession) ? this.mQbSession.getToken() : new String();
	}

	public void setTextMessageDeliverListener(TextMessageDeliverListener listener) {
		this.mTextMessageDeliverListener = listener;
	}

	public void setStickerMessageDeliverListener(StickerMessageDeliverListener listener) {
		this.mStickerMessageDeliverListener = listener;
	}

	public void setImageMessageDeliverListener(ImageMessageDeliverListener listener) {
		this.mImageMessageDeliverListener = listener;
	}

	// --------------------------------------------------------------
	// QBChatService callback ---------------------------------------

	@Override
	public void authenticated(XMPPConnection xmppConnection) {
		// The XMPP login started in loginQuickbloxChat completes here, because the callback passed
		// to that login does nothing.
		Log.v(DEBUG_TAG, "authenticated");

		this.onChatLoggedIn();
	}

	@Override
	public void connected(XMPPConnection connection) {
		Log.v(DEBUG_TAG, "connected");
	}

	@Override
	public void connectionClosed() {
		Log.v(DEBUG_TAG, "connectionClosed");
	}

	@Override
	public void connectionClosedOnError(Exception exception) {
		Log.v(DEBUG_TAG, "connectionClosedOnError");
	}

	@Override
	public void reconnectingIn(int seconds) {
		Log.v(DEBUG_TAG, "reconnectingIn");
	}

	@Override
	public void reconnectionFailed(Exception exception) {
		Log.v(DEBUG_TAG, "reconnectionFailed");
	}

	@Override
	public void reconnectionSuccessful() {
		Log.v(DEBUG_TAG, "reconnectionSuccessful");
	}

	@Override
	public void processError(QBChat qbChat, QBChatException qbChatException, QBChatMessage qbChatMessage) {
		Log.v(DEBUG_TAG, "processError");
	}

	@Override
	public void processMessage(QBChat qbChat, QBChatMessage qbChatMessage) {

		// Private chats carry friend messages, user-room messages and requests; group chats carry
		// only the joined lesson room.
		if (qbChat instanceof QBPrivateChat) {
			QBPrivateChat qbPrivateChat = (QBPrivateChat) qbChat;
			this.processMessageFromQbPrivateChat(qbPrivateChat, qbChatMessage);
		} else if (qbChat instanceof QBGroupChat) {
			QBGroupChat qbGroupChat = (QBGroupChat) qbChat;
			this.processMessageFromQbGroupChat(qbGroupChat, qbChatMessage);
		}

	}

	@Override
	public void processMessageDelivered(QBChat qbChat, String messageId) {
		Log.v(DEBUG_TAG, "processMessageDelivered");
	}

	@Override
	public void processMessageRead(QBChat qbChat, String messageId) {
		Log.v(DEBUG_TAG, "processMessageRead");
	}

	private void processMessageFromQbPrivateChat(QBPrivateChat qbChat, QBChatMessage qbChatMessage) {
		Log.v(DEBUG_TAG, "processMessage");

		String value;
		// These are the properties the sender set through the prepareCustomParams methods or the
		// request builders.
		Map<String, String> customParams = qbChatMessage.getProperties();

		value = customParams.get(ChatManager.KEY_CHAT_REQUEST);
		// Request messages have an empty body. Their type picks the broadcast that tells the UI to
		// reload requests, and no data is attached to it.
		if (!BZUtils.isNullOrEmptyString(value) && value.equals(ChatManager.CHAT_REQUEST_YES)) {
			// request_type must be numeric, because Integer.parseInt throws NumberFormatException
			// when the property is missing or not a number.
			int requestType = Integer.parseInt(customParams.get(ChatManager.KEY_REQUEST_TYPE));
			switch (requestType) {
				case ChatManager.REQUEST_TYPE_ADD_FRIEND: {
					broadcastMessage("com.talmedor.edutube.BROADCAST_MSG_USER_FRIEND_REQUEST_DID_RECEIVE", true, null);
				}
				break;

				case ChatManager.REQUEST_TYPE_CHATROOM_INVITE: {
					broadcastMessage("com.talmedor.edutube.BROADCAST_MSG_CHATROOM_REQUEST_DID_RECEIVE", true, null);
				}
				break;

				default: {
					;
				}
			}
		} else {
			// Every non-request message must carry a numeric chat_type. The lesson-room value
			// matches no case here, so such a message is dropped.
			int chatType = Integer.parseInt(customParams.get(ChatManager.KEY_CHAT_TYPE));
			switch (chatType) {
				case ChatManager.CHAT_TYPE_PRIVATE: {
					// The message is stored first, so the broadcast object already carries the
					// database id that getChatHistory later pages from.
					ChatMessage chatMessage = new ChatMessage(qbChatMessage);

					int messageId = DataManager.getInstance(this.mContext).insertChatMessage(chatMessage);
					chatMessage.setMessageId(messageId);

					Bundle bundle = new Bundle();
					bundle.putParcelable("dataObject", chatMessage);

					this.broadcastMessage("com.talmedor.edutube.BROADCAST_MSG_CHAT_MESSAGE_DID_RECEIVE", true, bundle);
				}
				break;

				case ChatManager.CHAT_TYPE_USER_ROOM: {
					// A user-room message arrives as a separate private-chat copy for each member,
					// so each copy is stored as a group message of its room.
					GroupChatMessage groupChatMessage = new GroupChatMessage(qbChatMessage);
					int messageId = DataManager.getInstance(this.mContext).insertGroupChatMessage(groupChatMessage);
					groupChatMessage.setMessageId(messageId);

					Bundle bundle = new Bundle();
					bundle.putParcelable("dataObject", groupChatMessage);
					this.broadcastMessage("com.talmedor.edutube.BROADCAST_MSG_GROUP_CHAT_MESSAGE_DID_RECEIVE", true, bundle);
				}
				break;
			}
		}

	}

	private void processMessageFromQbGroupChat(QBGroupChat qbChat, QBChatMessage qbChatMessage) {
		// Lesson messages are not stored locally: the server keeps them through saveToHistory, and
		// loadLessonChatroomHistory fetches them again. This needs mCurrentQbUser, which is set at
		// sign-in.
		LessonChatMessage lessonChatMessage = new LessonChatMessage(qbChatMessage);
		// 1: sent by the current user, 2: received
		lessonChatMessage.setSendType((qbChatMessage.getSenderId().equals(this.mCurrentQbUser.getId())) ? ChatMessage.SEND_TYPE_OUTGOING : ChatMessage.SEND_TYPE_INCOMING);
		Log.w(DEBUG_TAG, "processMessageFromQbGroupChat: " + qbChatMessage.getSenderId() + " | c: " +
				this.mCurrentQbUser.getId());
		Log.w(DEBUG_TAG, "lessonChatMessage.sendType: " + lessonChatMessage.getSendType());

		Bundle bundle = new Bundle();
		bundle.putParcelable("dataObject", lessonChatMessage);
		this.broadcastMessage("com.talmedor.edutube.BROADCAST_MSG_LESSON_CHAT_MESSAGE_DID_RECEIVE", true, bundle);
	}

	// QBChatService callback end ===============================================================================================

	public void initQuickbloxFramework() {
		// Runs only while no session exists. For a server that is neither PRODUCTION nor
		// DEVELOPMENT, the three credential values stay empty strings.
		if (!this.isQbSessionReady()) {
			String appId = new String();
			String authKey = new String();
			String authSecret = new String();

			AppSetting.Server server = AppManager.getInstance(this.mContext).getAppServer();
			if (server == AppSetting.Server.PRODUCTION) {
				appId = String.valueOf(ChatManager.QUICK_BLOX_APP_ID_PRO);
				authKey = ChatManager.QUICK_BLOX_AUTHORIZATION_KEY_PRO;
				authSecret = ChatManager.QUICK_BLOX_AUTHORIZATION_SECRET_PRO;
			}
			else if (server == AppSetting.Server.DEVELOPMENT) {
				appId = String.valueOf(ChatManager.QUICK_BLOX_APP_ID_DEV);
				authKey = ChatManager.QUICK_BLOX_AUTHORIZATION_KEY_DEV;
				authSecret = ChatManager.QUICK_BLOX_AUTHORIZATION_SECRET_DEV;
			}

			// Initialise Chat service
			QBSettings.getInstance()
					.setApplicationId(appId)
					.setAuthorizationKey(authKey)
					.setAuthorizationSecret(authSecret);

			// The service instance is stored even when it was initialized earlier, which fills
			// mQbChatService if the constructor left it null.
			if (!QBChatService.isInitialized()) {
				QBChatService.init(this.mContext);
			}
			this.mQbChatService = QBChatService.getInstance();

			QBChatService.setDebugEnabled(true);

			// Lets the library reconnect on its own; the reconnect callbacks above only log.
			QBChatService.getInstance().setReconnectionAllowed(true);

			Log.v(DEBUG_TAG, "Quickblox framework initialized");
		}
	}

	public void createQuickbloxSession() {
		// Asynchronous: returns at once, and on success stores the session and passes control to
		// AppManager.loginQbChat. Errors are only logged, so isQbSessionReady stays false.
		QBAuth.createSession(new QBEntityCallbackImpl<QBSession>() {
			@Override
			public void onSuccess(QBSession qbSession, Bundle bundle) {
				super.onSuccess(qbSession, bundle);

				Log.v(DEBUG_TAG, "Quickblox session created");
				ChatManager.this.mQbSession = qbSession;
				ChatManager.this.onQuickbloxSessionCreated();
			}

			@Override
			public void onError(List<String> errors) {
				super.onError(errors);
				Log.e(DEBUG_TAG, errors.toString());
			}
		});
	}

	public void destroyQuickbloxSession() {
		// Only a live session is deleted. mQbSession is cleared in the success callback, so
		// isQbSessionReady stays true until the server confirms.
		if (ChatManager.this.isQbSessionReady()) {
			QBAuth.deleteSession(new QBEntityCallbackImpl<Void>() {
				@Override
				public void onSuccess() {
					super.onSuccess();

					ChatManager.this.mQbSession = null;
					ChatManager.this.onQuickbloxSessionDestroyed();
				}

				@Override
				public void onError(List<String> errors) {
					super.onError(errors);
				}
			});
		}
	}

	public void signUpQuickbloxUser(final String loginName, final String password, final String displayName) {
		// With a QuickBlox user already set, sign-up is skipped and only the chat login is redone.
		if(null != this.mCurrentQbUser) {
			this.loginQuickbloxChat();
			return;
		}

		// A null display name is sent as an empty full name.
		final String nickname = (null != displayName) ? displayName : new String();

		Log.v(DEBUG_TAG, "signUpQuickbloxUser sessionReady");

		QBUser qbUser = new QBUser();
		qbUser.setLogin(loginName);
		qbUser.setPassword(password);
		qbUser.setFullName(nickname);
		// On success the new QuickBlox id is saved on the app user and the same credentials are
		// used to sign in; failures are only logged, which ends the chain.
		QBUsers.signUp(qbUser, new QBEntityCallbackImpl<QBUser>() {
			@Override
			public void onSuccess(QBUser qbUser, Bundle args) {
				super.onSuccess();

				AppManager.getInstance(ChatManager.this.mContext).updateUserQBChatId(qbUser.getId());

				ChatManager.this.loginQuickbloxUser(loginName, password);
			}

			@Override
			public void onError(List<String> errors) {
				super.onError(errors);
				Log.e(DEBUG_TAG, "QBUsers.signUp()->onError() ### " + errors.toString());
			}
		});

	}

	public void loginQuickbloxUser(final String login, final String password) {
		if(null != this.mCurrentQbUser) {
			this.loginQuickbloxChat();
			return;
		}

		// Does nothing until a session exists and the app has a current user, so
		// createQuickbloxSession must succeed first.
		if (this.isQbSessionReady() && AppManager.getInstance(this.mContext).getCurrentUser() != null) {
			QBUser qbUser = new QBUser();
			qbUser.setLogin(login);
			qbUser.setPassword(password);
			// mCurrentQbUser is set before the chat login because loginQuickbloxChat does nothing
			// without it.
			QBUsers.signIn(qbUser, new QBEntityCallbackImpl<QBUser>() {
				@Override
				public void onSuccess(QBUser qbUser, Bundle bundle) {
					super.onSuccess();
					ChatManager.this.mCurrentQbUser = qbUser;
					ChatManager.this.loginQuickbloxChat();
				}

				@Override
				public void onError(List<String> errors) {
					super.onError(errors);
					Log.e(DEBUG_TAG, "QBUsers.signIn()->onError() ### " + errors.toString());
				}
			});
		}
	}

	/**
	 * Chat logout is asynchronous and only requested here. mCurrentQbUser is cleared at once, but
	 * mChatLoggedIn is reset only when sign-out succeeds.
	 */
	public void logoutQuickbloxUser() {
		// logout chat first
		this.logoutQuickbloxChat();
		this.mCurrentQbUser = null;

		QBUsers.signOut(new QBEntityCallbackImpl<Void>() {
			@Override
			public void onSuccess() {
				super.onSuccess();
				ChatManager.this.mChatLoggedIn = false;
			}

			@Override
			public void onError(List<String> errors) {
				super.onError(errors);
			}
		});
	}

	private void onQuickbloxSessionCreated() {
		// Passes control to AppManager once the session exists.
		AppManager.getInstance(this.mContext).loginQbChat();
	}

	private void onQuickbloxSessionDestroyed() {

	}

	public void loginQuickbloxChat() {
		// Nothing happens without a signed-in QuickBlox user.
		if (null != ChatManager.this.mCurrentQbUser) {
			// When chat is already logged in, onChatLoggedIn runs directly, and its mChatLoggedIn
			// guard stops it from repeating work already done.
			if (this.mQbChatService.isLoggedIn()) {
				// user has already logged into chat
				Log.v(DEBUG_TAG, "isLoggedIn");
				this.onChatLoggedIn();
			} else {
				// the chat password is the login name reversed
				String password = new StringBuilder(ChatManager.this.mCurrentQbUser.getLogin()).reverse().toString();
				ChatManager.this.mCurrentQbUser.setPassword(password);

				// The flag is reset so that the authenticated callback for this login runs
				// onChatLoggedIn in full. The shared instance is registered for connection events
				// so that authenticated reaches it.
				ChatManager.this.mChatLoggedIn = false;
				this.mQbChatService.addConnectionListener(sChatManager);
				// The callback is empty: success is seen only through authenticated, and a failed
				// login is not reported.
				ChatManager.this.mQbChatService.login(ChatManager.this.mCurrentQbUser, new QBEntityCallbackImpl() {
					@Override
					public void onSuccess() {
						super.onSuccess();
					}

					@Override
					public void onError(List errors) {
						super.onError(errors);
					}
				});
			}
		}
	}

	public void logoutQuickbloxChat() {
		// Only a logged-in service is logged out; after the logout succeeds, the service instance
		// is destroyed.
		if (this.mQbChatService.isLoggedIn()) {
			this.mQbChatService.logout(new QBEntityCallbackImpl<String>() {
				@Override
				public void onSuccess() {
					super.onSuccess();

					ChatManager.this.mQbChatService.destroy();
				}

				@Override
				public void onError(List<String> errors) {
					super.onError(errors);
				}
			});
		}
	}

	/**
	 * mCurrentRoom is overwritten without leaving a room joined earlier; exitCurrentChatroom is
	 * the method that leaves one.
	 */
	public void enterChatroomWithJid(final String roomJid) {
		DiscussionHistory history = new DiscussionHistory();
		// Sets how many stanzas it should retrieve from history before entering to room
		history.setMaxStanzas(0);

		QBGroupChatManager groupChatManager = QBChatService.getInstance().getGroupChatManager();

		this.mCurrentRoom = groupChatManager.createGroupChat(roomJid);

		// Messages reach processMessage only after the join succeeds and the listener is added.
		// The broadcast tells the UI about the entry and carries the room JID as dataObject. Join
		// failures are not reported.
		this.mCurrentRoom.join(history, new QBEntityCallbackImpl() {
			@Override
			public void onSuccess() {
				super.onSuccess();
				Log.w(DEBUG_TAG, "mCurrentRoom joined");
				ChatManager.this.mCurrentRoom.addMessageListener(ChatManager.this);

				Bundle bundle = new Bundle();
				bundle.putString("dataObject", roomJid);
				broadcastMessage("com.talmedor.edutube.BROADCAST_MSG_CHATROOM_DID_ENTER", true, bundle);
			}

			@Override
			public void onError(List errors) {
				super.onError(errors);
			}
		});
	}

	public void exitCurrentChatroom() {
		// mCurrentRoom is cleared only when leave succeeds; after a connection or XMPP error it
		// keeps the old room.
		if (null != this.mCurrentRoom) {
			try {
				this.mCurrentRoom.leave();
				this.mCurrentRoom = null;
			} catch (SmackException.NotConnectedException e) {
				e.printStackTrace();
			} catch (XMPPException e) {
				e.printStackTrace();
			}
		}
	}

	public void inviteFriendsToChatroom(List<UserFriend> friendsToBeInvited, UserChatroom chatroom, User invitingUser) {
		// Sends one invite request to each friend's QuickBlox id; the results for each friend are
		// not collected.
		for (UserFriend userFriend : friendsToBeInvited) {
			this.sendChatroomRequestMessage(userFriend.getQbChatId(), invitingUser);
		}
	}

	public int getUnreadChatMessageCount(User currentUser) {
		// Adds the unread private count and the unread group count for this user.
		int count = 0;

		count += DataManager.getInstance(this.mContext).getUnreadMessageCount(currentUser.getUserId());
		count += DataManager.getInstance(this.mContext).getUnreadGroupMessageCountByUserId(currentUser.getUserId());

		return count;
	}

	public void setMessageReadForSender(UserFriend friend) {
		// Marks the friend's messages read, then reuses the receive broadcast without data so that
		// screens listening for new messages reload.
		DataManager.getInstance(this.mContext).updateChatMessageRead(friend.getFriendId());
		this.broadcastMessage("com.talmedor.edutube.BROADCAST_MSG_CHAT_MESSAGE_DID_RECEIVE", true, null);
	}

	public void setMessageReadForRoom(UserChatroom chatroom) {
		// Same as setMessageReadForSender, for the messages of one user room and with the group
		// broadcast.
		DataManager.getInstance(this.mContext).updateGroupChatMessageReadForRoomId(chatroom.getRoomId());
		this.broadcastMessage("com.talmedor.edutube.BROADCAST_MSG_GROUP_CHAT_MESSAGE_DID_RECEIVE", true, null);
	}

	// --------------------------------------------------------------------------------------
	// private friend chat -------------------------------------------------------------------

	public int getChatMessageCount(User currentUser, UserFriend friend) {
		// Count of stored private messages between the two users, as reported by DataManager.
		return (DataManager.getInstance(this.mContext).getChatMessageCount(currentUser.getUserId(),
				friend.getFriendId()));
	}

	public List<ChatMessage> getChatHistory(User currentUser, UserFriend friend, ChatMessage lastMessage) {
		// Pages from lastMessage's database id, CHAT_MESSAGE_PER_LOADING messages at a time;
		// lastMessage must not be null because its id is read.
		return (DataManager.getInstance(this.mContext).getChatMessages(currentUser.getUserId(),
				friend.getFriendId(), lastMessage.getMessageId(), AppSetting.CHAT_MESSAGE_PER_LOADING));
	}

	// --------------------------------------------------------------------------------------
	// group chat ----------------------------------------------------------------------------

	public int getGroupChatMessageCount(User currentUser, UserChatroom chatroom) {
		return (DataManager.getInstance(this.mContext).getGroupChatMessageCount(currentUser.getUserId(),
				chatroom.getRoomId()));
	}

	public List<GroupChatMessage> getUserChatroomHistory(UserChatroom chatroom, GroupChatMessage lastMessage) {
		// Same paging as getChatHistory, keyed only by room id.
		return (DataManager.getInstance(this.mContext).getGroupChatMessagesByRoomId(
				chatroom.getRoomId(), lastMessage.getMessageId(), AppSetting.CHAT_MESSAGE_PER_LOADING));
	}

	public void loadLessonChatroomHistory(LessonChatroom lessonChatroom, int skipToPage) {
		// Lesson history comes from the server, sorted newest first by date_sent, with skipToPage
		// as the skip value and CHAT_MESSAGE_PER_LOADING as the limit.
		QBDialog dialog = new QBDialog(lessonChatroom.getDialogId());

		QBRequestGetBuilder customObjectRequestBuilder = new QBRequestGetBuilder();
		customObjectRequestBuilder.setPagesSkip(skipToPage);
		customObjectRequestBuilder.sortDesc("date_sent");
		customObjectRequestBuilder.setPagesLimit(AppSetting.CHAT_MESSAGE_PER_LOADING);

		QBChatService.getDialogMessages(dialog, customObjectRequestBuilder,
				new QBEntityCallbackImpl<ArrayList<QBChatMessage>>() {
			@Override
			public void onSuccess(ArrayList<QBChatMessage> qbMessages, Bundle bundle) {
				super.onSuccess(qbMessages, bundle);
				// Results go on to onChatDialogHistoryRetrieved; errors are dropped, so the UI
				// gets no broadcast for a failed load.
				ChatManager.this.onChatDialogHistoryRetrieved(qbMessages);
			}

			@Override
			public void onError(List<String> errors) {
				super.onError(errors);
			}
		});
	}

	public void onChatDialogHistoryRetrieved(ArrayList<QBChatMessage> qbChatMessages) {
		// Converts each server message and marks it outgoing when its sender is the current
		// QuickBlox user; a message with no sender counts as incoming. mCurrentQbUser must be set.
		ArrayList<LessonChatMessage> lessonChatMessages = new ArrayList<LessonChatMessage>();
		for (QBChatMessage qbChatMessage : qbChatMessages) {
			LessonChatMessage lessonChatMessage = new LessonChatMessage(qbChatMessage);
			lessonChatMessage.setSendType((qbChatMessage.getSenderId() != null
					&& qbChatMessage.getSenderId().equals(this.mCurrentQbUser.getId())) ? ChatMessage.SEND_TYPE_OUTGOING : ChatMessage.SEND_TYPE_INCOMING);

			lessonChatMessages.add(lessonChatMessage);
		}

		// The server returns the newest messages first; this sorts them by LessonChatMessage's own
		// ordering before the list is broadcast as dataObject.
		Collections.sort(lessonChatMessages);

		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("dataObject", lessonChatMessages);
		this.broadcastMessage("com.talmedor.edutube.BROADCAST_MSG_LESSON_HISTORY_DID_RECEIVE", true, bundle);
	}

	// --------------------------------------------------------------
	// public -------------------------------------------------------

	public void sendTextMessageToFriend(ChatMessage textMessage, UserFriend friend) {
		// Steps shared by the send methods: build the QuickBlox message with its custom
		// properties, notify will-send, send synchronously, record the result on the message,
		// store it locally except for lesson rooms, then notify sent.
		User currentUser = AppManager.getInstance(this.mContext).getCurrentUser();

		QBChatMessage qbChatMessage = new QBChatMessage();
		qbChatMessage.setRecipientId(friend.getQbChatId());
		qbChatMessage.setBody(textMessage.getText());
		qbChatMessage.setDateSent(System.currentTimeMillis());

		Map<String, String> customParams = this.prepareCustomParamsToRecipient(
				ChatMessage.TYPE_TEXT, friend, currentUser);
		this.putCustomPropertiesIntoQbChatMessage(qbChatMessage, customParams);

		// Reuses the open private chat with this recipient, or creates one that also passes that
		// user's replies to processMessage.
		QBPrivateChat privateChat = this.createChatWithListenerIfNeeded(qbChatMessage.getRecipientId(), this);

		if (null != this.mTextMessageDeliverListener) {
			this.mTextMessageDeliverListener.onTextMessageWillSend(textMessage);
		}

		// Send failures are caught and become success false. The message is stored locally either
		// way, so a failed message stays in the history.
		boolean success = false;
		try {
			privateChat.sendMessage(qbChatMessage);
			success = true;
		} catch (XMPPException e) {
			e.printStackTrace();
		} catch (SmackException.NotConnectedException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

		// Both flags take the send result, so a failed outgoing message is stored as neither sent
		// nor read.
		textMessage.setSent(success);
		textMessage.setRead(success);

		int messageId = DataManager.getInstance(this.mContext).insertChatMessage(textMessage);
		textMessage.setMessageId(messageId);

		if (null != this.mTextMessageDeliverListener) {
			this.mTextMessageDeliverListener.onTextMessageSent(textMessage, success);
		}
	}

	public void sendStickerMessageToFriend(ChatMessage stickerMessage, Sticker sticker, UserFriend friend) {
		User currentUser = AppManager.getInstance(this.mContext).getCurrentUser();

		QBChatMessage qbChatMessage = new QBChatMessage();
		qbChatMessage.setRecipientId(friend.getQbChatId());
		qbChatMessage.setBody(stickerMessage.getText());
		qbChatMessage.setDateSent(System.currentTimeMillis());

		Map<String, String> customParams = this.prepareCustomParamsToRecipient(
				ChatMessage.TYPE_STICKER, friend, currentUser);
		// The sticker's dimension goes out as file_dimension alongside the usual private-message
		// properties.
		customParams.put("file_dimension", sticker.getDimension().toString());
		this.putCustomPropertiesIntoQbChatMessage(qbChatMessage, customParams);

		QBPrivateChat privateChat = this.createChatWithListenerIfNeeded(friend.getQbChatId(), this);

		if (null != this.mStickerMessageDeliverListener) {
			this.mStickerMessageDeliverListener.onStickerMessageWillSend(stickerMessage);
		}

		boolean success = false;
		try {
			privateChat.sendMessage(qbChatMessage);
			success = true;
		} catch (XMPPException e) {
			e.printStackTrace();
		} catch (SmackException.NotConnectedException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

		stickerMessage.setSent(success);
		stickerMessage.setRead(success);

		int messageId = DataManager.getInstance(this.mContext).insertChatMessage(stickerMessage);
		stickerMessage.setMessageId(messageId);

		if (null != this.mStickerMessageDeliverListener) {
			this.mStickerMessageDeliverListener.onStickerMessageSent(stickerMessage, success);
		}
	}

	public void sendImageMessageToFriend(final ChatMessage imageMessage, final File imageFile, final UserFriend friend) {
		// A missing file makes the method return quietly, with no listener callback.
		if(null == imageFile || !imageFile.exists()) {
			return;
		}

		// The image is uploaded as a non-public file.
		boolean fileIsPublic = false;

		if (null != this.mImageMessageDeliverListener) {
			this.mImageMessageDeliverListener.onImageMessageWillUpload(imageMessage);
		}

		// The upload runs asynchronously and everything after it, including the send, happens in
		// onSuccess, so this method returns before the message is sent.
		QBContent.uploadFileTask(imageFile, fileIsPublic, null, new QBEntityCallbackImpl<QBFile>() {
			@Override
			public void onSuccess(QBFile qbFile, Bundle params) {
				if (null != ChatManager.this.mImageMessageDeliverListener) {
					ChatManager.this.mImageMessageDeliverListener.onImageMessageUploaded(imageMessage, true);
				}

				User currentUser = AppManager.getInstance(ChatManager.this.mContext).getCurrentUser();

			    QBChatMessage qbChatMessage = new QBChatMessage();
			    qbChatMessage.setRecipientId(friend.getQbChatId());
			    qbChatMessage.setDateSent(System.currentTimeMillis());

			    Map<String, String> customParams = ChatManager.this.prepareCustomParamsToRecipient(
						ChatMessage.TYPE_IMAGE, friend, currentUser);
			    // The uploaded file's id and name go into the properties, and its id also goes
			    // into a photo attachment.
			    customParams.put("file_id", String.valueOf(qbFile.getId()));
			    customParams.put("file_name", qbFile.getName());
				customParams.put("file_dimension", imageMessage.getFileDimensionStringValue());
				ChatManager.this.putCustomPropertiesIntoQbChatMessage(qbChatMessage, customParams);

			    QBAttachment qbAttachment = new QBAttachment("photo");
			    qbAttachment.setId(qbFile.getId().toString());
			    qbChatMessage.addAttachment(qbAttachment);

				QBPrivateChat privateChat = ChatManager.this.createChatWithListenerIfNeeded(friend.getQbChatId(),
						ChatManager.this);

				if (null != ChatManager.this.mImageMessageDeliverListener) {
					ChatManager.this.mImageMessageDeliverListener.onImageMessageWillSend(imageMessage, imageFile);
				}

				boolean success = false;
				try {
					privateChat.sendMessage(qbChatMessage);
					success = true;
				} catch (XMPPException e) {
					e.printStackTrace();
				} catch (SmackException.NotConnectedException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}

				// Locally the message keeps the uploaded file id but the local file's name, while
				// the file_name sent to the receiver comes from the uploaded file record.
				imageMessage.setFileId(qbFile.getId());
				imageMessage.setFileName(imageFile.getName());
				imageMessage.setSent(success);
				imageMessage.setRead(success);

				int messageId = DataManager.getInstance(ChatManager.this.mContext).insertChatMessage(imageMessage);
				imageMessage.setMessageId(messageId);

				if (null != ChatManager.this.mImageMessageDeliverListener) {
					ChatManager.this.mImageMessageDeliverListener.onImageMessageSent(imageMessage, success);
				}
			}

			@Override
			public void onError(List<String> errors) {
				super.onError(errors);
				Log.e(DEBUG_TAG, "### uploadFileTask onError" + errors.toString());

				if (null != ChatManager.this.mImageMessageDeliverListener) {
					ChatManager.this.mImageMessageDeliverListener.onImageMessageUploaded(imageMessage, false);
				}
			}
		}, new QBProgressCallback() {
			@Override
			public void onProgressUpdate(int progress) {
				// Progress is passed on only while a listener is set. The logged id is the
				// message's current id, which the message gets only once it is stored.
				if (null != ChatManager.this.mImageMessageDeliverListener) {
					ChatManager.this.mImageMessageDeliverListener.onImageMessageUploadProgressUpdated(imageMessage,
							progress);

					Log.v(DEBUG_TAG, "image (" + imageMessage.getMessageId() + ") update progress: " + progress);
				}
			}
		});
	}

	public void sendTextMessageToUserChatroom(GroupChatMessage groupChatMessage, UserChatroom userChatroom,
											  List<UserChatroomMember> chatroomMemberList) {
		User currentUser = AppManager.getInstance(this.mContext).getCurrentUser();


		// User-room messages name no recipient on the message itself; the same message object is
		// sent over each member's private chat.
		QBChatMessage qbChatMessage = new QBChatMessage();
		qbChatMessage.setBody(groupChatMessage.getText());
		qbChatMessage.setDateSent(System.currentTimeMillis());

		Map<String, String> customParams = this.prepareCustomParamsToUserChatroom(
				ChatMessage.TYPE_TEXT, userChatroom, currentUser);
		this.putCustomPropertiesIntoQbChatMessage(qbChatMessage, customParams);

		if (null != this.mTextMessageDeliverListener) {
			this.mTextMessageDeliverListener.onTextMessageWillSend(groupChatMessage);
		}

		// send to every other member with status 2
		boolean success = true;
		// success starts true and any failed member turns it false, so it ends true only if all
		// eligible sends worked or no member qualified. With members A (self), B (joined, sent)
		// and C (joined, failed), only B and C are tried and the result is false.
		for (UserChatroomMember member : chatroomMemberList) {
			if (member.getUserId() != currentUser.getUserId() && member.getStatus() == UserChatroomMember.STATUS_JOINED) {
				QBPrivateChat qbPrivateChat = this.createChatWithListenerIfNeeded(member.getQbChatId(), this);

				boolean sendSuccess = false;
				try {
					qbPrivateChat.sendMessage(qbChatMessage);
					sendSuccess = true;
				} catch (XMPPException e) {
					e.printStackTrace();
				} catch (SmackException.NotConnectedException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}

				if (!sendSuccess) {
					success = false;
				}
			}
		}

		// The message is stored once as a group message for the sender, whatever the per-member
		// outcome.
		groupChatMessage.setSent(success);
		groupChatMessage.setRead(success);


		int messageId = DataManager.getInstance(this.mContext).insertGroupChatMessage(groupChatMessage);
		groupChatMessage.setMessageId(messageId);

		if (null != this.mTextMessageDeliverListener) {
			this.mTextMessageDeliverListener.onTextMessageSent(groupChatMessage, success);
		}
	}

	public void sendStickerMessageToUserChatroom(GroupChatMessage groupChatMessage, Sticker sticker,
												 UserChatroom chatroom, List<UserChatroomMember> chatroomMemberList) {
		User currentUser = AppManager.getInstance(this.mContext).getCurrentUser();

		QBChatMessage qbChatMessage = new QBChatMessage();
		qbChatMessage.setBody(groupChatMessage.getText());
		qbChatMessage.setDateSent(System.currentTimeMillis());

		Map<String, String> customParams = this.prepareCustomParamsToUserChatroom(
				ChatMessage.TYPE_STICKER, chatroom, currentUser);
		customParams.put("file_dimension", sticker.getDimension().toString());
		this.putCustomPropertiesIntoQbChatMessage(qbChatMessage, customParams);

		if (null != this.mStickerMessageDeliverListener) {
			this.mStickerMessageDeliverListener.onStickerMessageWillSend(groupChatMessage);
		}

		// Same member fan-out and all-or-nothing result as sendTextMessageToUserChatroom.
		boolean success = true;
		for (UserChatroomMember member : chatroomMemberList) {
			if (member.getUserId() != currentUser.getUserId() && member.getStatus() == UserChatroomMember.STATUS_JOINED) {
				QBPrivateChat qbPrivateChat = this.createChatWithListenerIfNeeded(member.getQbChatId(), this);

				boolean sendSuccess = false;
				try {
					qbPrivateChat.sendMessage(qbChatMessage);
					sendSuccess = true;
				} catch (XMPPException e) {
					e.printStackTrace();
				} catch (SmackException.NotConnectedException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}

				if (!sendSuccess) {
					success = false;
				}
			}
		}

		groupChatMessage.setSent(success);
		groupChatMessage.setRead(success);

		int messageId = DataManager.getInstance(this.mContext).insertGroupChatMessage(groupChatMessage);
		groupChatMessage.setMessageId(messageId);

		if (null != this.mStickerMessageDeliverListener) {
			this.mStickerMessageDeliverListener.onStickerMessageSent(groupChatMessage, success);
		}
	}

	public void sendImageMessageToUserChatroom(final GroupChatMessage groupChatMessage, final File imageFile,
			final UserChatroom chatroom, final List<UserChatroomMember> chatroomMemberList) {

		if(null == imageFile || !imageFile.exists()) {
			return;
		}

		boolean fileIsPublic = false;

		if (null != this.mImageMessageDeliverListener) {
			this.mImageMessageDeliverListener.onImageMessageWillUpload(groupChatMessage);
		}

		// Same upload-then-fan-out steps as the friend image path, except that a successful upload
		// does not call onImageMessageUploaded; listeners go straight to onImageMessageWillSend.
		QBContent.uploadFileTask(imageFile, fileIsPublic, null, new QBEntityCallbackImpl<QBFile>() {
			@Override
			public void onSuccess(QBFile qbFile, Bundle params) {
				User currentUser = AppManager.getInstance(ChatManager.this.mContext).getCurrentUser();

				QBChatMessage qbChatMessage = new QBChatMessage();
				qbChatMessage.setDateSent(System.currentTimeMillis());

				Map<String, String> customParams = ChatManager.this.prepareCustomParamsToUserChatroom(
						ChatMessage.TYPE_IMAGE, chatroom, currentUser);
				customParams.put("file_id", String.valueOf(qbFile.getId()));
				customParams.put("file_name", qbFile.getName());
				customParams.put("file_dimension", groupChatMessage.getFileDimensionStringValue());
				ChatManager.this.putCustomPropertiesIntoQbChatMessage(qbChatMessage, customParams);

				QBAttachment qbAttachment = new QBAttachment("photo");
				qbAttachment.setId(qbFile.getId().toString());
				qbChatMessage.addAttachment(qbAttachment);

				if (null != ChatManager.this.mImageMessageDeliverListener) {
					ChatManager.this.mImageMessageDeliverListener.onImageMessageWillSend(groupChatMessage, imageFile);
				}

				boolean success = true;
				for (UserChatroomMember member : chatroomMemberList) {
					if (member.getUserId() != currentUser.getUserId() && member.getStatus() == UserChatroomMember.STATUS_JOINED) {
						QBPrivateChat qbPrivateChat = ChatManager.this.createChatWithListenerIfNeeded(member.getQbChatId(),
								ChatManager.this);

						boolean sendSuccess = false;
						try {
							qbPrivateChat.sendMessage(qbChatMessage);
							sendSuccess = true;
						} catch (XMPPException e) {
							e.printStackTrace();
						} catch (SmackException.NotConnectedException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}

						if (!sendSuccess) {
							success = false;
						}
					}
				}

				groupChatMessage.setRead(success);
				groupChatMessage.setSent(success);
				groupChatMessage.setFileId(qbFile.getId());
				groupChatMessage.setFileName(imageFile.getName());

				int messageId = DataManager.getInstance(ChatManager.this.mContext).insertGroupChatMessage(groupChatMessage);
				groupChatMessage.setMessageId(messageId);

				if (null != ChatManager.this.mImageMessageDeliverListener) {
					ChatManager.this.mImageMessageDeliverListener.onImageMessageSent(groupChatMessage, success);
				}
			}

			@Override
			public void onError(List<String> errors) {
				super.onError(errors);
				Log.e(DEBUG_TAG, "### uploadFileTask onError" + errors.toString());

				if (null != ChatManager.this.mImageMessageDeliverListener) {
					ChatManager.this.mImageMessageDeliverListener.onImageMessageUploaded(groupChatMessage, false);
				}
			}
		}, new QBProgressCallback() {
			@Override
			public void onProgressUpdate(int progress) {
				if (null != ChatManager.this.mImageMessageDeliverListener) {
					ChatManager.this.mImageMessageDeliverListener.onImageMessageUploadProgressUpdated(groupChatMessage,
							progress);
				}
			}
		});
	}

	/**
	 * Requires mCurrentRoom from enterChatroomWithJid. The message goes to the whole room, and a
	 * group chat also delivers it back to the sender, which is why processMessageFromQbGroupChat
	 * sets the send type by sender id.
	 */
	public void sendTextMessageToLessonChatroom(LessonChatMessage lessonChatMessage, LessonChatroom lessonChatroom) {
		User currentUser = AppManager.getInstance(this.mContext).getCurrentUser();

		QBChatMessage qbChatMessage = new QBChatMessage();
		qbChatMessage.setBody(lessonChatMessage.getText());
		qbChatMessage.setDateSent(System.currentTimeMillis());
		// saveToHistory keeps the message on the server, which is the only store for lesson
		// messages because nothing is inserted locally.
		qbChatMessage.setSaveToHistory(true);

		Map<String, String> customParams = this.prepareCustomParamsToLessonChatroom(
				ChatMessage.TYPE_TEXT, lessonChatroom, currentUser);
		this.putCustomPropertiesIntoQbChatMessage(qbChatMessage, customParams);

		if (null != this.mTextMessageDeliverListener) {
			this.mTextMessageDeliverListener.onTextMessageWillSend(lessonChatMessage);
		}

		boolean success = false;
		try {
			this.mCurrentRoom.sendMessage(qbChatMessage);
			success = true;
		} catch (XMPPException e) {
			e.printStackTrace();
		} catch (SmackException.NotConnectedException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

		// No local id is assigned, unlike the friend and user-room sends.
		lessonChatMessage.setRead(success);
		lessonChatMessage.setSent(success);

		if (null != this.mTextMessageDeliverListener) {
			this.mTextMessageDeliverListener.onTextMessageSent(lessonChatMessage, success);
		}
	}

	/**
	 * Lesson version of the sticker send: the lesson properties plus file_dimension, sent to the
	 * joined room and kept only on the server.
	 */
	public void sendStickerMessageToLessonChatroom(LessonChatMessage lessonChatMessage, Sticker sticker, LessonChatroom lessonChatroom) {
		User currentUser = AppManager.getInstance(this.mContext).getCurrentUser();

		QBChatMessage qbChatMessage = new QBChatMessage();
		qbChatMessage.setBody(lessonChatMessage.getText());
		qbChatMessage.setDateSent(System.currentTimeMillis());
		qbChatMessage.setSaveToHistory(true);

		Map<String, String> customParams = this.prepareCustomParamsToLessonChatroom(
				ChatMessage.TYPE_STICKER, lessonChatroom, currentUser);
		customParams.put("file_dimension", sticker.getDimension().toString());
		this.putCustomPropertiesIntoQbChatMessage(qbChatMessage, customParams);

		if (null != this.mStickerMessageDeliverListener) {
			this.mStickerMessageDeliverListener.onStickerMessageWillSend(lessonChatMessage);
		}

		boolean success = false;
		try {
			this.mCurrentRoom.sendMessage(qbChatMessage);
			success = true;
		} catch (XMPPException e) {
			e.printStackTrace();
		} catch (SmackException.NotConnectedException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

		lessonChatMessage.setSent(success);
		lessonChatMessage.setRead(success);

		if (null != this.mStickerMessageDeliverListener) {
			this.mStickerMessageDeliverListener.onStickerMessageSent(lessonChatMessage, success);
		}
	}

	/**
	 * Lesson image send: upload, then send to the joined room with a photo attachment. As in the
	 * room image send, a successful upload does not call onImageMessageUploaded.
	 */
	public void sendImageMessageToLessonChatroom(final LessonChatMessage lessonChatMessage, final File imageFile, final LessonChatroom lessonChatroom) {
		if(null == imageFile || !imageFile.exists()) {
			return;
		}

		boolean fileIsPublic = false;

		if (null != this.mImageMessageDeliverListener) {
			this.mImageMessageDeliverListener.onImageMessageWillUpload(lessonChatMessage);
		}

		QBContent.uploadFileTask(imageFile, fileIsPublic, null, new QBEntityCallbackImpl<QBFile>() {
			@Override
			public void onSuccess(QBFile qbFile, Bundle params) {
				User currentUser = AppManager.getInstance(ChatManager.this.mContext).getCurrentUser();

				QBChatMessage qbChatMessage = new QBChatMessage();
				qbChatMessage.setDateSent(System.currentTimeMillis());
				qbChatMessage.setSaveToHistory(true);

				Map<String, String> customParams = ChatManager.this.prepareCustomParamsToLessonChatroom(
						ChatMessage.TYPE_IMAGE, lessonChatroom, currentUser);
				customParams.put("file_id", String.valueOf(qbFile.getId()));
				customParams.put("file_name", qbFile.getName());
				customParams.put("file_dimension", lessonChatMessage.getFileDimensionStringValue());
				ChatManager.this.putCustomPropertiesIntoQbChatMessage(qbChatMessage, customParams);

				QBAttachment qbAttachment = new QBAttachment("photo");
				qbAttachment.setId(qbFile.getId().toString());
				qbChatMessage.addAttachment(qbAttachment);

				if (null != ChatManager.this.mImageMessageDeliverListener) {
					ChatManager.this.mImageMessageDeliverListener.onImageMessageWillSend(lessonChatMessage, imageFile);
				}

				boolean success = false;
				try {
					ChatManager.this.mCurrentRoom.sendMessage(qbChatMessage);
					success = true;
				} catch (XMPPException e) {
					e.printStackTrace();
				} catch (SmackException.NotConnectedException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}

				lessonChatMessage.setRead(success);
				lessonChatMessage.setSent(success);
				lessonChatMessage.setFileId(qbFile.getId());
				lessonChatMessage.setFileName(imageFile.getName());

				if (null != ChatManager.this.mImageMessageDeliverListener) {
					ChatManager.this.mImageMessageDeliverListener.onImageMessageSent(lessonChatMessage, success);
				}
			}

			@Override
			public void onError(List<String> errors) {
				super.onError(errors);
				Log.e(DEBUG_TAG, "### uploadFileTask onError" + errors.toString());

				if (null != ChatManager.this.mImageMessageDeliverListener) {
					ChatManager.this.mImageMessageDeliverListener.onImageMessageUploaded(lessonChatMessage, false);
				}
			}
		}, new QBProgressCallback() {
			@Override
			public void onProgressUpdate(int progress) {
				if (null != ChatManager.this.mImageMessageDeliverListener) {
					ChatManager.this.mImageMessageDeliverListener.onImageMessageUploadProgressUpdated(lessonChatMessage,
							progress);
				}
			}
		});
	}

	/**
	 * Builds a request message with an empty body. Here sender_user_id carries the sender's
	 * QuickBlox id, whereas ordinary messages put the app user id under the same key.
	 */
	public boolean sendFriendRequestMessage(int toFriendQbChatId, User requestingUser) {
		// Starts true, and only the two caught exception types turn it false.
		boolean success = true;

		Map<String, String> customParams = new HashMap<String, String>();
		customParams.put(ChatManager.KEY_CHAT_REQUEST, ChatManager.CHAT_REQUEST_YES);
		customParams.put(ChatManager.KEY_REQUEST_TYPE, String.valueOf(ChatManager.REQUEST_TYPE_ADD_FRIEND));
		customParams.put("sender_user_id", String.valueOf(requestingUser.getQbChatId()));

		QBChatMessage qbChatMessage = new QBChatMessage();

		// Copies each request property onto the message, as putCustomPropertiesIntoQbChatMessage
		// does.
		Iterator<Map.Entry<String, String>> iterator = customParams.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, String> pairs = iterator.next();

			String value = pairs.getValue();
			String key = pairs.getKey();

			qbChatMessage.setProperty(key, value);
		}

		qbChatMessage.setRecipientId(toFriendQbChatId);
		qbChatMessage.setBody("");

		QBPrivateChat qbPrivateChat = this.createChatWithListenerIfNeeded(toFriendQbChatId, this);

		try {
			qbPrivateChat.sendMessage(qbChatMessage);
		} catch (SmackException.NotConnectedException e) {
			e.printStackTrace();
			success = false;
		} catch (XMPPException e) {
			e.printStackTrace();
			success = false;
		}

		return (success);
	}

	public boolean sendChatroomRequestMessage(int toUserQbChatId, User requestingUser) {
		// Starts false and becomes true only after sendMessage returns.
		boolean success = false;

		Map<String, String> customParams = new HashMap<String, String>();
		customParams.put(ChatManager.KEY_CHAT_REQUEST, ChatManager.CHAT_REQUEST_YES);
		customParams.put(ChatManager.KEY_REQUEST_TYPE, String.valueOf(ChatManager.REQUEST_TYPE_CHATROOM_INVITE));
		customParams.put("sender_user_id", String.valueOf(requestingUser.getQbChatId()));

		QBChatMessage qbChatMessage = new QBChatMessage();

		Iterator<Map.Entry<String, String>> iterator = customParams.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, String> pairs = iterator.next();

			String value = pairs.getValue();
			String key = pairs.getKey();

			qbChatMessage.setProperty(key, value);
		}

		qbChatMessage.setRecipientId(toUserQbChatId);
		qbChatMessage.setBody("");

		QBPrivateChat userQBPrivateChat = this.createChatWithListenerIfNeeded(toUserQbChatId, this);

		try {
			userQBPrivateChat.sendMessage(qbChatMessage);
			success = true;
		} catch (SmackException.NotConnectedException e) {
			e.printStackTrace();
		} catch (XMPPException e) {
			e.printStackTrace();
		}

		return (success);
	}

	/**
	 * Copies each map entry onto the message as a string property.
	 */
	private void putCustomPropertiesIntoQbChatMessage(QBChatMessage qbChatMessage, Map<String, String> customParams) {
		Iterator<Map.Entry<String, String>> iterator = customParams.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, String> pairs = iterator.next();

			String value = pairs.getValue();
			String key = pairs.getKey();

			qbChatMessage.setProperty(key, value);
		}
	}

	private void stopPresenceTimer() {
	}

	public String getImageFilePath(String fileName) {
		// Builds a relative path from the folder name stored under IMAGE_FILE_DATA_ROOT plus
		// fileName, then resolves it with BZFile.makeFilePathInAppDataFolder.
		String token = PreferenceUtils.getInstance(this.mContext).getStringValue(ChatManager.IMAGE_FILE_DATA_ROOT);
		token = BZUtils.stringByAppendingPathComponent(token, fileName);

		return (BZFile.makeFilePathInAppDataFolder(this.mContext, token));
	}

	public String getVideoFilePath(String fileName) {
		// Same as getImageFilePath but with the folder stored under VIDEO_FILE_DATA_ROOT.
		String token = PreferenceUtils.getInstance(this.mContext).getStringValue(ChatManager.VIDEO_FILE_DATA_ROOT);
		token = BZUtils.stringByAppendingPathComponent(token, fileName);

		return (BZFile.makeFilePathInAppDataFolder(this.mContext, token));
	}

	public File saveImageInCache(Uri imageUri, String toFileName) {
		Bitmap imageBitmap;

		// AppManager turns the URI into a file path, because BitmapFactory.decodeFile needs a
		// path.
		String imageFilePath =
				AppManager.getInstance(this.mContext).getRealPathFromURI(imageUri);
		Log.i(DEBUG_TAG, "saveImageInCache: " + imageFilePath);

		// check whether the size exceeds the limit
		float maxHeight = ChatManager.IMAGE_FILE_MAX_HEIGHT;
		float maxWidth = ChatManager.IMAGE_FILE_MAX_WIDTH;

		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and returns no
		// pixels, so the size is known before the full decode.
		options.inJustDecodeBounds = true;
		Bitmap bMap = BitmapFactory.decodeFile(imageFilePath, options);

		int actualHeight = options.outHeight;
		int actualWidth = options.outWidth;

		boolean isOverSize = false;
		if (actualHeight > maxHeight || actualWidth > maxWidth) {
			isOverSize = true;
		}

		// scale the image if the size of image exceeds the MAX size
		if (isOverSize) {
			// Divides both sides by the larger overshoot, which keeps the aspect ratio. Example:
			// 1024 high and 2048 wide give ratios 2 and 4, so 4 is used and the target is 256 high
			// by 512 wide.
			float imgRatio = actualHeight / maxHeight;
			float maxRatio = actualWidth / maxWidth;

			if (maxRatio > imgRatio) {
				imgRatio = maxRatio;
			}

			actualHeight = (int) (actualHeight / imgRatio);
			actualWidth = (int) (actualWidth / imgRatio);

			// inSampleSize lets the decoder load a smaller bitmap before the exact resize, which
			// saves memory on large photos; AppManager computes its value.
			options.inSampleSize = AppManager.getInstance(this.mContext).calculateInSampleSize(options, actualWidth, actualHeight);

			options.inJustDecodeBounds = false;

			bMap = BitmapFactory.decodeFile(imageFilePath, options);
			// createScaledBitmap then sets the exact target size, with filtering off.
			imageBitmap = Bitmap.createScaledBitmap(bMap, actualWidth, actualHeight, false);
		} else {
			options.inJustDecodeBounds = false;
			// Images that fit in 512 by 512 are decoded at full size.
			imageBitmap = BitmapFactory.decodeFile(imageFilePath, options);
		}

		String filePath = this.getImageFilePath(toFileName);

		File imageFile = new File(filePath);
		// Creates any missing parent folders so the write can succeed on first use.
		imageFile.getParentFile().mkdirs();

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Always saved as JPEG at quality 80, whatever the source format.
		imageBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bytes);
		byte[] imageByteArray = bytes.toByteArray();

		FileOutputStream outputStr = null;
		try {
			outputStr = new FileOutputStream(imageFile);
			outputStr.write(imageByteArray);
			outputStr.flush();
			outputStr.close();
		} catch (IOException e) {
			e.printStackTrace();
			// A failed write returns null instead of the file.
			imageFile = null;
		} finally {
			if (null != outputStr) {
				try {
					outputStr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return (imageFile);
	}

	/**
	 * Same limits and scaling as the URI version, applied to a bitmap already in memory, so there
	 * is no subsampling step.
	 */
	public File saveImageInCache(Bitmap imageBitmap, String toFileName) {

		Log.i(DEBUG_TAG, "saveImageInCache: " + imageBitmap);

		// check whether the size exceeds the limit
		float maxHeight = ChatManager.IMAGE_FILE_MAX_HEIGHT;
		float maxWidth = ChatManager.IMAGE_FILE_MAX_WIDTH;

		int actualHeight = imageBitmap.getHeight();
		int actualWidth = imageBitmap.getWidth();

		boolean isOverSize = false;
		if (actualHeight > maxHeight || actualWidth > maxWidth) {
			isOverSize = true;
		}

		// scale the image if the size of image exceeds the MAX size
		Bitmap bitmap;
		if (isOverSize) {
			float imgRatio = actualHeight / maxHeight;
			float maxRatio = actualWidth / maxWidth;

			if (maxRatio > imgRatio) {
				imgRatio = maxRatio;
			}

			actualHeight = (int) (actualHeight / imgRatio);
			actualWidth = (int) (actualWidth / imgRatio);

			bitmap = Bitmap.createScaledBitmap(imageBitmap, actualWidth, actualHeight, false);
		} else {
			// A bitmap that fits is written as given.
			bitmap = imageBitmap;
		}

		String filePath = this.getImageFilePath(toFileName);

		File imageFile = new File(filePath);
		imageFile.getParentFile().mkdirs();

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bytes);
		byte[] imageByteArray = bytes.toByteArray();

		FileOutputStream outputStr = null;
		try {
			outputStr = new FileOutputStream(imageFile);
			outputStr.write(imageByteArray);
			outputStr.flush();
			outputStr.close();
		} catch (IOException e) {
			e.printStackTrace();
			imageFile = null;
		} finally {
			if (null != outputStr) {
				try {
					outputStr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return (imageFile);
	}

	/**
	 * Properties for friend messages: chat_type 0 sends the receiver down the private branch of
	 * processMessageFromQbPrivateChat. custom_timestamp comes from its own clock read, separate
	 * from the message's date sent.
	 */
	private Map<String, String> prepareCustomParamsToRecipient(int messageType, UserFriend friend, User currentUser) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(ChatManager.KEY_CHAT_TYPE, String.valueOf(ChatManager.CHAT_TYPE_PRIVATE));
		params.put("msg_type", String.valueOf(messageType));
		params.put("sender_user_id", String.valueOf(currentUser.getUserId()));
		params.put("sender", currentUser.getUsername());
		params.put("recipient_user_id", String.valueOf(friend.getFriendId()));
		params.put("custom_timestamp", String.valueOf(System.currentTimeMillis()));

		return (params);
	}

	/**
	 * Properties for user-room messages: chat_type 1 makes the receiver store a group message, and
	 * room_id names the room.
	 */
	private Map<String, String> prepareCustomParamsToUserChatroom(int messageType, UserChatroom chatroom, User currentUser) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(ChatManager.KEY_CHAT_TYPE, String.valueOf(ChatManager.CHAT_TYPE_USER_ROOM));
		params.put("msg_type", String.valueOf(messageType));
		params.put("sender_user_id", String.valueOf(currentUser.getUserId()));
		params.put("sender", currentUser.getUsername());
		params.put("room_id", String.valueOf(chatroom.getRoomId()));
		params.put("custom_timestamp", String.valueOf(System.currentTimeMillis()));

		return (params);
	}

	/**
	 * Properties for lesson messages: chat_type 2 plus lesson_id.
	 */
	private Map<String, String> prepareCustomParamsToLessonChatroom(int messageType, LessonChatroom chatroom, User currentUser) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(ChatManager.KEY_CHAT_TYPE, String.valueOf(ChatManager.CHAT_TYPE_LESSON_ROOM));
		params.put("msg_type", String.valueOf(messageType));
		params.put("sender_user_id", String.valueOf(currentUser.getUserId()));
		params.put("sender", currentUser.getUsername());
		params.put("lesson_id", String.valueOf(chatroom.getLessonId()));
		params.put("custom_timestamp", String.valueOf(System.currentTimeMillis()));

		return (params);
	}

	private void broadcastMessage(String msgType, Boolean success, Bundle data) {
		// Sends an in-app broadcast whose action is msgType, with success as an extra and the
		// bundle's extras, such as dataObject, merged in.
		Intent intent = new Intent();
		intent.setAction(msgType);
		intent.putExtra("success", success);
		if (null != data) {
			intent.putExtras(data);
		}
		LocalBroadcastManager.getInstance(this.mContext).sendBroadcast(intent);
	}

	private void onChatLoggedIn() {
		// The flag makes this run once per login, since both authenticated and loginQuickbloxChat
		// call it.
		if (!this.mChatLoggedIn) {
			this.mChatLoggedIn = true;

			// open a private chat with every related user except the current one
			List<Integer> chatIdList = DataManager.getInstance(this.mContext).getAllRelatedQuickbloxUserIds();
			// Each chat is created with this object as its listener, so messages from those users
			// are routed through processMessage.
			for (Integer qbUserId : chatIdList) {
				if (!qbUserId.equals(this.mCurrentQbUser.getId())) {
					this.createChatWithListenerIfNeeded(qbUserId, this);
				}
			}

			// Presence needs a logged-in connection, so it is restarted here after the login.
			this.restartAutoPresenceSender();

			// Tells the UI that chat is ready; no data is attached.
			this.broadcastMessage("com.talmedor.edutube.BROADCAST_MSG_CHAT_USER_DID_LOGIN", true, null);
		}
	}

	private QBPrivateChat createChatWithListenerIfNeeded(int qbUserId, QBMessageListener<QBChat> listener) {
		// Initializes the service on demand before its private chat manager is used.
		if (!QBChatService.isInitialized()) {
			QBChatService.init(this.mContext);
		}
		QBPrivateChatManager qbPrivateChatManager = QBChatService.getInstance().getPrivateChatManager();

		QBPrivateChat qbPrivateChat = qbPrivateChatManager.getChat(qbUserId);
		// A listener is attached only when the chat is created; an existing chat keeps the
		// listener it already had.
		if (qbPrivateChat == null) {
			qbPrivateChat = qbPrivateChatManager.createChat(qbUserId, listener);
		}

		return (qbPrivateChat);
	}

	/**
	 * Starts sending presence to the chat server at a fixed interval.
	 */
	public void startAutoPresenceSender() {
		// Uses the configured period. When chat is not logged in, the exception is only printed,
		// so presence starts only after a chat login.
		try {
			QBChatService.getInstance().startAutoSendPresence(AppSetting.CHAT_MESSAGE_SEND_PRESENCE_PERIOD_SEC);
		} catch (SmackException.NotLoggedInException e) {
			e.printStackTrace();
		}
	}

	public void stopAutoPresenceSender() {
		QBChatService.getInstance().stopAutoSendPresence();
	}

	/**
	 * Stops any running sender before starting a new one with the configured period.
	 */
	public void restartAutoPresenceSender() {
		this.stopAutoPresenceSender();
		this.startAutoPresenceSender();
	}
}
