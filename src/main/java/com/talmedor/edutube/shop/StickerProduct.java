/*
 * Holds one sticker set offered in the shop, along with the key and column names shared by JSON
 * parsing and a table named by TABLE_NAME. An instance is filled either from a server JSON object,
 * field by field through JSONParser with 0 as the default for numbers, or from a Parcel written by
 * writeToParcel, which lets it pass between Android components through CREATOR. The availability
 * flag is kept as a boolean but crosses JSON and Parcel as an int, where 0 means false and
 * anything else means true. The Parcel read order and the write order must stay identical.
 */
package com.talmedor.edutube.shop;

import android.os.Parcel;
import android.os.Parcelable;

import com.talmedor.edutube.main.JSONParser;

import org.json.JSONObject;

/**
 * Define sticker product information
 */
public class StickerProduct implements Parcelable {

	public static final String TABLE_NAME = "sticker_product";

	public static final String COL_CREATION_TIME = "creation_time";
	public static final String COL_UPDATE_TIME = "update_time";
	/**
	 * The set id travels under the plain key "id", not "set_id" as in StickerSetConfig and
	 * StickerTransaction.
	 */
	public static final String COL_SET_ID = "id";
	public static final String COL_STICKERS_FILE_SIZE = "stickers_file_size";
	public static final String COL_PRICE = "price";
	public static final String COL_TITLE = "title";
	public static final String COL_SUB_TITLE = "sub_title";
	public static final String COL_MAIN_IMG = "main_img";
	public static final String COL_TAB_IMG = "tab_img";
	public static final String COL_PREVIEW_IMG = "preview_img";
	public static final String COL_INFO_FILE = "info_file";
	public static final String COL_DISPLAY_ORDER = "display_order";
	public static final String COL_AVAILABLE = "available";

	/**
	 * Fields start as empty strings, zeros and false, so an object from the no-argument
	 * constructor returns no null strings from its getters.
	 */
	private String mCreationTime = "";
	private String mUpdateTime = "";
	private int mSetId = 0;
	private int mStickersFileSize = 0;
	private int mPrice = 0;
	private String mTitle = "";
	private String mSubTitle = "";
	private String mMainImg = "";
	private String mTabImg = "";
	private String mPreviewImg = "";
	private String mInfoFile = "";
	private int mDisplayOrder = 0;
	private boolean mAvailable = false;

	public StickerProduct() {
	}

	public StickerProduct(JSONObject jsonObject) {
		this();
		setCreationTime(JSONParser.optString(jsonObject, COL_CREATION_TIME));
		setUpdateTime(JSONParser.optString(jsonObject, COL_UPDATE_TIME));
		setSetId(JSONParser.optInt(jsonObject, COL_SET_ID, 0));
		setTitle(JSONParser.optString(jsonObject, COL_TITLE));
		setSubTitle(JSONParser.optString(jsonObject, COL_SUB_TITLE));
		setMainImg(JSONParser.optString(jsonObject, COL_MAIN_IMG));
		setPreviewImg(JSONParser.optString(jsonObject, COL_PREVIEW_IMG));
		setTabImg(JSONParser.optString(jsonObject, COL_TAB_IMG));
		setInfoFile(JSONParser.optString(jsonObject, COL_INFO_FILE));
		setStickersFileSize(JSONParser.optInt(jsonObject,
				COL_STICKERS_FILE_SIZE, 0));
		setPrice(JSONParser.optInt(jsonObject, COL_PRICE, 0));
		setDisplayOrder(JSONParser.optInt(jsonObject, COL_DISPLAY_ORDER, 0));
		// Availability arrives as a number and goes through setAvailable(int), so 1 becomes true
		// and 0 becomes false.
		setAvailable(JSONParser.optInt(jsonObject, COL_AVAILABLE, 0));
	}

	/**
	 * Reads values in exactly the order writeToParcel writes them. A Parcel has no keys, so moving
	 * one read shifts every later field; for example, swapping the title and subtitle reads would
	 * show each in the other's place.
	 */
	public StickerProduct(Parcel in) {
		this();
		setCreationTime(in.readString());
		setUpdateTime(in.readString());
		setSetId(in.readInt());
		setTitle(in.readString());
		setSubTitle(in.readString());
		setMainImg(in.readString());
		setPreviewImg(in.readString());
		setTabImg(in.readString());
		setInfoFile(in.readString());
		setStickersFileSize(in.readInt());
		setPrice(in.readInt());
		setAvailable(in.readInt());
	}

	public String getCreationTime() {
		return mCreationTime;
	}

	public void setCreationTime(String creationTime) {
		this.mCreationTime = creationTime;
	}

	public String getUpdateTime() {
		return mUpdateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.mUpdateTime = updateTime;
	}

	public int getSetId() {
		return mSetId;
	}

	public void setSetId(int setId) {
		this.mSetId = setId;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public String getSubTitle() {
		return mSubTitle;
	}

	public void setSubTitle(String subTitle) {
		this.mSubTitle = subTitle;
	}

	public String getMainImg() {
		return mMainImg;
	}

	public void setMainImg(String mainImg) {
		this.mMainImg = mainImg;
	}

	public String getPreviewImg() {
		return mPreviewImg;
	}

	public void setPreviewImg(String previewImg) {
		this.mPreviewImg = previewImg;
	}

	public String getTabImg() {
		return mTabImg;
	}

	public void setTabImg(String tabImg) {
		this.mTabImg = tabImg;
	}

	public String getInfoFile() {
		return mInfoFile;
	}

	public void setInfoFile(String infoFile) {
		this.mInfoFile = infoFile;
	}

	public int getStickersFileSize() {
		return mStickersFileSize;
	}

	public void setStickersFileSize(int stickersFileSize) {
		this.mStickersFileSize = stickersFileSize;
	}

	public int getPrice() {
		return mPrice;
	}

	public void setPrice(int price) {
		this.mPrice = price;
	}

	public boolean isAvailable() {
		return mAvailable;
	}

	/**
	 * Converts the flag to 1 or 0 for writeToParcel, matching what setAvailable(int) reads back.
	 */
	public int isAvailableIntValue() {
		return mAvailable ? 1 : 0;
	}

	public void setAvailable(boolean available) {
		this.mAvailable = available;
	}

	public void setAvailable(int available) {
		// Any nonzero value, such as 2 or -1, counts as available; only 0 means unavailable.
		this.mAvailable = (available == 0) ? false : true;
	}

	public int getDisplayOrder() {
		return mDisplayOrder;
	}

	public void setDisplayOrder(int displayOrder) {
		this.mDisplayOrder = displayOrder;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mCreationTime);
		dest.writeString(mUpdateTime);
		dest.writeInt(mSetId);
		dest.writeString(mTitle);
		dest.writeString(mSubTitle);
		dest.writeString(mMainImg);
		dest.writeString(mPreviewImg);
		dest.writeString(mTabImg);
		dest.writeString(mInfoFile);
		dest.writeInt(mStickersFileSize);
		dest.writeInt(mPrice);
		dest.writeInt(isAvailableIntValue());
	}

	/**
	 * Android uses this static creator to rebuild instances and arrays when unparcelling;
	 * createFromParcel delegates to the Parcel constructor.
	 */
	public static final Parcelable.Creator<StickerProduct> CREATOR = new Parcelable.Creator<StickerProduct>() {

		@Override
		public StickerProduct createFromParcel(Parcel source) {
			return new StickerProduct(source);
		}

		@Override
		public StickerProduct[] newArray(int size) {
			return new StickerProduct[size];
		}
	};
}
