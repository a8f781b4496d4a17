/*
 * Stands in for com.quickblox.chat.QBChatService of the QuickBlox Android SDK (not served): the
 * chat connection. login checks the user on the chat server replacement (POST /chat/login); from
 * then on isLoggedIn() is true, a background long-poll (GET /chat/poll) fetches incoming private
 * and room messages and hands them to the chats on the main thread, and every ConnectionListener
 * added gets authenticated(null) (the app reads no connection) before the callback's onSuccess().
 * There is one connection, as in the SDK: a login while one is open or under way gets onError.
 * logout ends the connection; destroy() also forgets the chats and listeners, and the same object
 * serves a later login. getDialogMessages reads a dialog's saved messages.
 */
package com.quickblox.chat;

import android.content.Context;

import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.core.LoopbackClient;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.users.model.QBUser;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackException;
import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class QBChatService {

	private static final int POLL_READ_TIMEOUT_MS = 60000;
	private static final long POLL_RETRY_MS = 1000;

	private static QBChatService sInstance = null;
	private static boolean sInitialized = false;
	private static boolean sDebugEnabled = false;

	private Context mContext;
	private boolean mReconnectionAllowed = false;
	private final List<ConnectionListener> mConnectionListeners = new CopyOnWriteArrayList<ConnectionListener>();
	private final QBPrivateChatManager mPrivateChatManager = new QBPrivateChatManager(this);
	private final QBGroupChatManager mGroupChatManager = new QBGroupChatManager(this);

	/** The chat server's connection token while logged in, else null. */
	private volatile String mConnectionToken = null;
	/** The login under way, else null. */
	private volatile Object mLoginAttempt = null;

	private QBChatService() {
	}

	public static boolean isInitialized() {
		return QBChatService.sInitialized;
	}

	public static void init(Context context) {
		QBChatService.getInstance().mContext = context;
		QBChatService.sInitialized = true;
	}

	public static synchronized QBChatService getInstance() {
		if (null == QBChatService.sInstance) {
			QBChatService.sInstance = new QBChatService();
		}
		return QBChatService.sInstance;
	}

	public static void setDebugEnabled(boolean enabled) {
		QBChatService.sDebugEnabled = enabled;
	}

	/** The dialog's saved messages as the builder pages and orders them; onSuccess(list, bundle) on the main thread. */
	public static void getDialogMessages(final QBDialog dialog, final QBRequestGetBuilder requestBuilder,
			final QBEntityCallbackImpl<ArrayList<QBChatMessage>> callback) {
		LoopbackClient.runInBackground(new Runnable() {
			@Override
			public void run() {
				try {
					String path = "/chat/dialogs/" + URLEncoder.encode(dialog.getDialogId(), "UTF-8").replace("+", "%20")
							+ "/messages?" + requestBuilder.toQueryString();
					JSONArray items = LoopbackClient.get(path, POLL_READ_TIMEOUT_MS).getJSONArray("items");
					ArrayList<QBChatMessage> messages = new ArrayList<QBChatMessage>();
					for (int i = 0; i < items.length(); i++) {
						messages.add(QBChatMessage.fromJson(items.getJSONObject(i)));
					}
					LoopbackClient.deliverResult(callback, messages);
				} catch (Exception e) {
					LoopbackClient.deliverError(callback, e);
				}
			}
		});
	}

	public void setReconnectionAllowed(boolean allowed) {
		this.mReconnectionAllowed = allowed;
	}

	public boolean isLoggedIn() {
		return (null != this.mConnectionToken);
	}

	public void addConnectionListener(ConnectionListener listener) {
		if (!this.mConnectionListeners.contains(listener)) {
			this.mConnectionListeners.add(listener);
		}
	}

	/** The user needs its id (or login) and password. */
	public void login(final QBUser user, final QBEntityCallbackImpl<?> callback) {
		if (null != this.mLoginAttempt || this.isLoggedIn()) {
			LoopbackClient.deliverError(callback, new IllegalStateException("You have already logged in chat"));
			return;
		}
		final Object attempt = new Object();
		this.mLoginAttempt = attempt;
		final Map<String, Object> body = new HashMap<String, Object>();
		body.put("user_id", user.getId());
		body.put("login", user.getLogin());
		body.put("password", user.getPassword());
		LoopbackClient.runInBackground(new Runnable() {
			@Override
			public void run() {
				try {
					final String connection = LoopbackClient.post("/chat/login", body).getString("connection");
					LoopbackClient.runOnMainThread(new Runnable() {
						@Override
						public void run() {
							if (QBChatService.this.mLoginAttempt != attempt) {
								return; // destroyed meanwhile
							}
							QBChatService.this.mLoginAttempt = null;
							QBChatService.this.mConnectionToken = connection;
							QBChatService.this.startPolling(connection);
							for (ConnectionListener listener : QBChatService.this.mConnectionListeners) {
								listener.authenticated(null);
							}
							callback.onSuccess();
						}
					});
				} catch (Exception e) {
					if (QBChatService.this.mLoginAttempt == attempt) {
						QBChatService.this.mLoginAttempt = null;
					}
					LoopbackClient.deliverError(callback, e);
				}
			}
		});
	}

	/** onSuccess() on the main thread once the server ended the connection. */
	public void logout(final QBEntityCallbackImpl<String> callback) {
		final String connection = this.mConnectionToken;
		this.mConnectionToken = null;
		LoopbackClient.runInBackground(new Runnable() {
			@Override
			public void run() {
				try {
					if (null == connection) {
						throw new SmackException.NotConnectedException();
					}
					LoopbackClient.post("/chat/logout", QBChatService.connectionBody(connection));
					LoopbackClient.deliverSuccess(callback);
				} catch (Exception e) {
					LoopbackClient.deliverError(callback, e);
				}
			}
		});
	}

	/** Ends a connection still open and forgets the chats and connection listeners. */
	public void destroy() {
		final String connection = this.mConnectionToken;
		this.mConnectionToken = null;
		this.mLoginAttempt = null;
		if (null != connection) {
			LoopbackClient.runInBackground(new Runnable() {
				@Override
				public void run() {
					try {
						LoopbackClient.post("/chat/logout", QBChatService.connectionBody(connection));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		this.mConnectionListeners.clear();
		this.mPrivateChatManager.clear();
		this.mGroupChatManager.clear();
	}

	public QBGroupChatManager getGroupChatManager() {
		return this.mGroupChatManager;
	}

	public QBPrivateChatManager getPrivateChatManager() {
		return this.mPrivateChatManager;
	}

	/** The long-poll already shows the server who is online, so nothing more is sent. */
	public void startAutoSendPresence(int intervalSeconds) throws SmackException.NotLoggedInException {
		if (!this.isLoggedIn()) {
			throw new SmackException.NotLoggedInException();
		}
	}

	public void stopAutoSendPresence() {
	}

	String getConnectionToken() {
		return this.mConnectionToken;
	}

	private static Map<String, Object> connectionBody(String connection) {
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("connection", connection);
		return body;
	}

	/**
	 * Polls while this connection is the current one; a server that no longer knows the connection
	 * ends it (listeners get connectionClosedOnError), an unreachable one is retried every second.
	 */
	private void startPolling(final String connection) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (connection.equals(QBChatService.this.mConnectionToken)) {
					try {
						JSONObject answer = LoopbackClient.get("/chat/poll?connection=" + connection, POLL_READ_TIMEOUT_MS);
						JSONArray events = answer.getJSONArray("events");
						for (int i = 0; i < events.length(); i++) {
							final JSONObject event = events.getJSONObject(i);
							LoopbackClient.runOnMainThread(new Runnable() {
								@Override
								public void run() {
									QBChatService.this.dispatch(connection, event);
								}
							});
						}
					} catch (final LoopbackClient.ServerException e) {
						LoopbackClient.runOnMainThread(new Runnable() {
							@Override
							public void run() {
								QBChatService.this.onConnectionLost(connection, e);
							}
						});
						return;
					} catch (Exception e) {
						try {
							Thread.sleep(POLL_RETRY_MS);
						} catch (InterruptedException interrupted) {
							return;
						}
					}
				}
			}
		}, "QBChatService-poll");
		thread.setDaemon(true);
		thread.start();
	}

	private void dispatch(String connection, JSONObject event) {
		if (!connection.equals(this.mConnectionToken)) {
			return;
		}
		QBChatMessage message = QBChatMessage.fromJson(event.optJSONObject("message"));
		if ("room".equals(event.optString("type"))) {
			this.mGroupChatManager.deliver(event.optString("jid"), message);
		} else {
			this.mPrivateChatManager.deliver(message);
		}
	}

	private void onConnectionLost(String connection, Exception cause) {
		if (connection.equals(this.mConnectionToken)) {
			this.mConnectionToken = null;
			for (ConnectionListener listener : this.mConnectionListeners) {
				listener.connectionClosedOnError(cause);
			}
		}
	}
}
