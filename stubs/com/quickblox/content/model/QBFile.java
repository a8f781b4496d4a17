/*
 * Stands in for com.quickblox.content.model.QBFile of the QuickBlox Android SDK (not served): an
 * uploaded blob, its id and the uploaded file's name.
 */
package com.quickblox.content.model;

public class QBFile {

	private final Integer mId;
	private final String mName;

	/** Not an SDK member as such: QBContent builds the file from the server's answer. */
	public QBFile(Integer id, String name) {
		this.mId = id;
		this.mName = name;
	}

	public Integer getId() {
		return this.mId;
	}

	public String getName() {
		return this.mName;
	}
}
