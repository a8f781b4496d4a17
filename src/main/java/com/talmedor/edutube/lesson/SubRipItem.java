/*
 * Holds one parsed SubRip subtitle block; SubRipParser fills it with the block's number, its start
 * and end times in seconds and only the block's third line as text.
 */
package com.talmedor.edutube.lesson;

public class SubRipItem {

	private int mItemNumber;
	/**
	 * Seconds as a fraction, e.g. "00:04:12,119" becomes 3600*0 + 60*4 + 12 + 0.119 = 252.119.
	 */
	private double mStartTime;
	private double mEndTime;
	private String mText;

	// Item number
	public int getItemNumber() {
		return mItemNumber;
	}

	public void setItemNumber(int itemNumber) {
		this.mItemNumber = itemNumber;
	}

	// Start time
	public double getStartTime() {
		return mStartTime;
	}

	public void setStartTime(double startTime) {
		this.mStartTime = startTime;
	}
	
	// End time
	public double getEndTime() {
		return mEndTime;
	}

	public void setEndTime(double endTime) {
		this.mEndTime = endTime;
	}
	
	// Text
	public String getText() {
		return mText;
	}

	public void setText(String text) {
		this.mText = text;
	}
}
