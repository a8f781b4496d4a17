/*
 * Carries one celebrity update response as an ApiResult: the celebrities, their display sequences
 * and a time stamp. The keys name the fields in that response. The time stamp starts empty and
 * both lists are null until their setters are called.
 */
package com.talmedor.edutube.celebrity;

import com.talmedor.edutube.network.ApiResult;

import java.util.List;

public class CelebrityUpdateResult extends ApiResult {
	
	public final static String KEY_TIME_STAMP = "time_stamp";
	public final static String KEY_CELEBRITIES = "celebrities";
	public final static String KEY_CELEBRITY_SEQUENCES = "celebrity_sequences";
	
	private List<Celebrity> mCelebrities;
	private String mTimeStamp = "";
	private List<CelebritySequence> mCelebritySequences;
		
	public List<Celebrity> getCelebrities() {
		return mCelebrities;
	}
	
	public void setCelebrities(List<Celebrity> celebrities) {
		mCelebrities = celebrities;
	}
	
	public String getTimeStamp() {
		return mTimeStamp;
	}
	
	public void setTimeStamp(String timeStamp) {
		mTimeStamp = timeStamp;
	}
	
	public List<CelebritySequence> getCelebritySequences() {
		return mCelebritySequences;
	}
	
	public void setCelebritySequences(List<CelebritySequence> celebritySequences) {
		mCelebritySequences = celebritySequences;
	}
}
