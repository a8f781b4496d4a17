/*
 * Holds one sticker's ids, image file name, size, availability and timestamps. A sticker is built
 * empty, from a sticker set's JSON entry, or from the compact text used in chat messages.
 * getChatMessageString writes that text as the set id, sticker id and image file joined by "|",
 * and the String constructor parses it back; for example set 2, sticker 7 and file a.png give
 * "2|7|a.png".
 */
package com.talmedor.edutube.shop;

import com.talmedor.edutube.utils.Size2D;

import org.json.JSONObject;

/*
General Sticker model
 */
public class Sticker {
    public static final String KEY_ID = "id";
    public static final String KEY_IMAGE_FILE = "image_file";
    public static final String KEY_DIMENSION = "dimension";
    /**
     * The separator must not appear in the image file name, or the parsing constructor sees more
     * than three parts and keeps its defaults.
     */
    public static final String CHAT_MESSAGE_SEPARATOR = "|";
    public static final String CHAT_MESSAGE_FORMAT = "%d" + CHAT_MESSAGE_SEPARATOR +
            "%d" + CHAT_MESSAGE_SEPARATOR +
            "%s";

    private String mCreationTime = "";
    private String mUpdateTime = "";

    private int mStickerId;
    private int mStickerSetId;
    private String mImageFile = "";

    private boolean mAvailable;
    private Size2D mDimension;

    /**
     * Strings start empty and the dimension is a default Size2D, so the other constructors only
     * overwrite the fields their input provides.
     */
    public Sticker() {
        mCreationTime = new String();
        mUpdateTime = new String();

        mStickerId = 0;
        mStickerSetId = 0;
        mImageFile = new String();

        mAvailable = false;

        mDimension = new Size2D();
    }

    public Sticker(String chatMessageString) {
        this();

        // The pipe is escaped because split takes a regular expression. Any part count other than
        // three leaves the defaults, including "2|7|", whose trailing empty part split drops.
        // Non-numeric ids make Integer.valueOf throw NumberFormatException.
        String[] strings = chatMessageString.split("\\|");
        if (strings.length == 3) {
            mStickerSetId = Integer.valueOf(strings[0]);
            mStickerId = Integer.valueOf(strings[1]);
            mImageFile = strings[2];
        }
    }

    public Sticker(int setId, JSONObject jsonObject) {
        this();

        mStickerSetId = setId;
        // optInt and optString fall back to 0 and an empty string when a key is missing, so a
        // partial object still yields a sticker.
        mStickerId = jsonObject.optInt(KEY_ID);
        mImageFile = jsonObject.optString(KEY_IMAGE_FILE);
        mDimension = new Size2D(jsonObject.optString(KEY_DIMENSION));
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

    public int getStickerId() {
        return mStickerId;
    }

    public void setStickerId(int stickerId) {
        this.mStickerId = stickerId;
    }

    public int getStickerSetId() {
        return mStickerSetId;
    }

    public void setStickerSetId(int stickerSetId) {
        this.mStickerSetId = stickerSetId;
    }

    public String getImageFile() {
        return mImageFile;
    }

    public void setImageFile(String imageFile) {
        this.mImageFile = imageFile;
    }

    public boolean isAvailable() {
        return mAvailable;
    }

    public void setAvailable(boolean available) {
        this.mAvailable = available;
    }

    public Size2D getDimension() {
        return mDimension;
    }

    public void setDimension(Size2D dimension) {
        this.mDimension = dimension;
    }

    public String getChatMessageString() {
        return String.format(CHAT_MESSAGE_FORMAT, mStickerSetId, mStickerId, mImageFile);
    }
}
