/*
 * Stands in for com.quickblox.core.request.QBRequestGetBuilder of the QuickBlox Android SDK (not
 * served): paging and order of a history request.
 */
package com.quickblox.core.request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class QBRequestGetBuilder {

	private int mSkip = 0;
	private int mLimit = 100;
	private String mSortDescField = null;

	public QBRequestGetBuilder() {
	}

	/** Skips this many records. */
	public void setPagesSkip(int skip) {
		this.mSkip = skip;
	}

	public void setPagesLimit(int limit) {
		this.mLimit = limit;
	}

	public void sortDesc(String field) {
		this.mSortDescField = field;
	}

	/** Not an SDK member: the query string the stand-in sends to the chat server. */
	public String toQueryString() {
		String query = "skip=" + this.mSkip + "&limit=" + this.mLimit;
		if (null != this.mSortDescField) {
			try {
				query += "&sort_desc=" + URLEncoder.encode(this.mSortDescField, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
		return query;
	}
}
