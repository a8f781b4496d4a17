/*
 * Stands in for com.quickblox.chat.model.QBChatMessage of the QuickBlox Android SDK (not served): a
 * chat message with body, sent date, custom properties and attachments. The chat server
 * replacement stamps the sender id and passes everything else through.
 */
package com.quickblox.chat.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class QBChatMessage {

	private Integer mSenderId = null;
	private Integer mRecipientId = null;
	private String mBody = null;
	private long mDateSent = 0;
	private boolean mSaveToHistory = false;
	private final Map<String, String> mProperties = new HashMap<String, String>();
	private final List<QBAttachment> mAttachments = new ArrayList<QBAttachment>();

	public QBChatMessage() {
	}

	/** The sender's chat user id, set by the server; null on a message not yet sent. */
	public Integer getSenderId() {
		return this.mSenderId;
	}

	public Integer getRecipientId() {
		return this.mRecipientId;
	}

	public void setRecipientId(int recipientId) {
		this.mRecipientId = recipientId;
	}

	public String getBody() {
		return this.mBody;
	}

	public void setBody(String body) {
		this.mBody = body;
	}

	/** As set by the sender (the app sets milliseconds); 0 when unknown. */
	public long getDateSent() {
		return this.mDateSent;
	}

	public void setDateSent(long dateSent) {
		this.mDateSent = dateSent;
	}

	public void setProperty(String name, String value) {
		this.mProperties.put(name, value);
	}

	public Map<String, String> getProperties() {
		return this.mProperties;
	}

	/** A room message sent with true is kept in its dialog's history. */
	public void setSaveToHistory(boolean saveToHistory) {
		this.mSaveToHistory = saveToHistory;
	}

	public void addAttachment(QBAttachment attachment) {
		this.mAttachments.add(attachment);
	}

	/** Not an SDK member: the message as the stand-in sends it to the chat server. */
	public JSONObject toJson() {
		List<Map<String, Object>> attachments = new ArrayList<Map<String, Object>>();
		for (QBAttachment attachment : this.mAttachments) {
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			map.put("type", attachment.mType);
			map.put("id", attachment.mId);
			attachments.add(map);
		}

		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("recipient_id", this.mRecipientId);
		map.put("body", this.mBody);
		map.put("date_sent", this.mDateSent);
		map.put("save_to_history", this.mSaveToHistory);
		map.put("properties", new JSONObject(this.mProperties));
		map.put("attachments", attachments);
		return new JSONObject(map);
	}

	/** Not an SDK member: a message as the chat server delivers it. */
	public static QBChatMessage fromJson(JSONObject json) {
		QBChatMessage message = new QBChatMessage();
		if (!json.isNull("sender_id")) {
			message.mSenderId = json.optInt("sender_id");
		}
		if (!json.isNull("recipient_id")) {
			message.mRecipientId = json.optInt("recipient_id");
		}
		if (!json.isNull("body")) {
			message.mBody = json.optString("body");
		}
		message.mDateSent = json.optLong("date_sent");
		message.mSaveToHistory = json.optBoolean("save_to_history");

		JSONObject properties = json.optJSONObject("properties");
		if (null != properties) {
			Iterator<String> keys = properties.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				message.mProperties.put(key, properties.optString(key));
			}
		}

		JSONArray attachments = json.optJSONArray("attachments");
		for (int i = 0; null != attachments && i < attachments.length(); i++) {
			JSONObject item = attachments.optJSONObject(i);
			QBAttachment attachment = new QBAttachment(item.optString("type"));
			if (!item.isNull("id")) {
				attachment.setId(item.optString("id"));
			}
			message.mAttachments.add(attachment);
		}
		return message;
	}
}
