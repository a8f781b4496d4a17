package com.talmedor.edutube.chat;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The second user of a chat test: a plain client of the chat server's HTTP endpoints (listed at
 * the top of stubs/chatserver/ChatServer.java), logged in as a seed user the way ChatManager logs in.
 */
public class ChatPeer {
	private final String mHost;
	private final String mConnection;
	private final int mUserId;
	private final String mName;

	public ChatPeer(int port, int userId, String name) throws Exception {
		mHost = "http://127.0.0.1:" + port;
		mUserId = userId;
		mName = name;
		String login = String.format(ChatManager.QUICK_BLOX_USER_LOGIN_FORMAT_PRO, userId);
		mConnection = call("/chat/login", new JSONObject().put("login", login)
				.put("password", new StringBuilder(login).reverse().toString())).getString("connection");
	}

	/**
	 * A message with the properties ChatManager puts on one of that chat type, plus the extra
	 * property pairs (e.g. "recipient_user_id", "2").
	 */
	public JSONObject message(int chatType, int msgType, String body, long dateSent, String... extra) throws Exception {
		JSONObject properties = new JSONObject().put(ChatManager.KEY_CHAT_TYPE, String.valueOf(chatType))
				.put("msg_type", String.valueOf(msgType)).put("sender_user_id", String.valueOf(mUserId))
				.put("sender", mName).put("custom_timestamp", String.valueOf(dateSent));
		for (int i = 0; i < extra.length; i += 2) {
			properties.put(extra[i], extra[i + 1]);
		}
		return new JSONObject().put("body", body).put("date_sent", dateSent).put("properties", properties);
	}

	/** A private message to that chat user. */
	public void send(int recipientQbId, JSONObject message) throws Exception {
		call("/chat/message", new JSONObject().put("connection", mConnection).put("recipient_id", recipientQbId)
				.put("message", message));
	}

	public void joinRoom(String jid) throws Exception {
		call("/chat/room/join", new JSONObject().put("connection", mConnection).put("jid", jid));
	}

	/** A room message, kept in the room's history as ChatManager keeps lesson room messages. */
	public void sendToRoom(String jid, JSONObject message) throws Exception {
		call("/chat/room/message", new JSONObject().put("connection", mConnection).put("jid", jid)
				.put("message", message.put("save_to_history", true)));
	}

	/** Puts a file on the chat server as QBContent does; answers its blob id. */
	public int upload(String name, byte[] data) throws Exception {
		return call("/blobs?name=" + name, data).getJSONObject("blob").getInt("id");
	}

	public byte[] download(int blobId) throws Exception {
		return read(new URL(mHost + "/blobs/" + blobId + "/download.json").openStream());
	}

	/** The messages that reached this user since the last call; waits for one. */
	public List<JSONObject> receive() throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(mHost + "/chat/poll?connection=" + mConnection).openConnection();
		JSONArray events = new JSONObject(new String(read(connection.getInputStream()), StandardCharsets.UTF_8)).getJSONArray("events");
		List<JSONObject> messages = new ArrayList<JSONObject>();
		for (int i = 0; i < events.length(); i++) {
			messages.add(events.getJSONObject(i).getJSONObject("message"));
		}
		return messages;
	}

	private JSONObject call(String path, Object body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(mHost + path).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		OutputStream out = connection.getOutputStream();
		out.write((body instanceof byte[]) ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8));
		out.close();
		if (connection.getResponseCode() >= 400) {
			throw new AssertionError(path + ": " + connection.getResponseCode());
		}
		String text = new String(read(connection.getInputStream()), StandardCharsets.UTF_8);
		return text.isEmpty() ? new JSONObject() : new JSONObject(text);
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}
}
