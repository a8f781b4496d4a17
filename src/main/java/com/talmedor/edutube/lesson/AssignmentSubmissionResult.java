/*
 * Extends ApiResult with a list of assignment submissions; the list stays null until setRecords is
 * called.
 */
package com.talmedor.edutube.lesson;

import com.talmedor.edutube.network.ApiResult;

import java.util.List;

public class AssignmentSubmissionResult extends ApiResult {
	public static final String KEY_SUBMISSIONS = "submissions";
	
	private List<AssignmentSubmission> mRecords;

	public List<AssignmentSubmission> getRecords() {
		return mRecords;
	}

	public void setRecords(List<AssignmentSubmission> records) {
		this.mRecords = records;
	}
}
