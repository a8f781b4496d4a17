/*
 * Holds a menu entry's title and tag and carries it between components as a Parcelable.
 * writeToParcel writes the title and then the tag's ordinal, and readFromParcel reads them back in
 * the same order, with setTag(int) turning the ordinal back into a Tag.
 */
package com.talmedor.edutube.header;

import android.os.Parcel;
import android.os.Parcelable;

public class HeaderMenuItem implements Parcelable {
	public enum Tag {
		UNDEFINED(0), ALL_LESSONS(101), MY_LESSONS(102);

		private int numVal;

		Tag(int numVal) {
			this.numVal = numVal;
		}

		private int getNumVal() {
			return numVal;
		}
	}

	private String mTitle;
	private Tag mTag;

	public HeaderMenuItem() {
		mTitle = "";
	}

	public HeaderMenuItem(String title, Tag tag) {
		setTitle(title);
		setTag(tag);
	}

	public HeaderMenuItem(Parcel parcel) {
		super();
		readFromParcel(parcel);
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public Tag getTag() {
		return mTag;
	}

	public void setTag(Tag mTag) {
		this.mTag = mTag;
	}

	public void setTag(int tagPos) {
		// Indexes by ordinal, not numVal: MY_LESSONS is written as 2 and comes back as
		// values()[2], so reordering the constants would change what stored numbers mean.
		mTag = Tag.values()[tagPos];
	}

	public static final Parcelable.Creator<HeaderMenuItem> CREATOR = new Parcelable.Creator<HeaderMenuItem>() {

		public HeaderMenuItem createFromParcel(Parcel in) {
			return new HeaderMenuItem(in);
		}

		public HeaderMenuItem[] newArray(int size) {
			return new HeaderMenuItem[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mTitle);
		dest.writeInt(mTag.ordinal());
	}

	private void readFromParcel(Parcel in) {
		setTitle(in.readString());
		setTag(in.readInt());
	}
}
