/*
 * Describes the stickers in one set, built from a JSON object holding a set id and an array of
 * sticker entries. Each entry becomes a Sticker tagged with that set id.
 */
package com.talmedor.edutube.shop;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StickerSetConfig {

	public static final String KEY_SET_ID = "set_id";
	public static final String KEY_STICKERS = "stickers";

	private int mSetId = 0;
	private List<Sticker> mStickers = new ArrayList<Sticker>();

	public StickerSetConfig() {

	}

	public StickerSetConfig(JSONObject jsonObject) {
		this();

		if (jsonObject != null) {
			// The id is stored before the loop because each Sticker is created with mSetId. A null
			// object or a missing array leaves an empty list, and a null object also leaves id 0.
			setSetId(jsonObject.optInt(KEY_SET_ID));

			JSONArray jsonArray = jsonObject.optJSONArray(KEY_STICKERS);
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.optJSONObject(i);
					Sticker sticker = new Sticker(mSetId, obj);
					mStickers.add(sticker);
				}
			}
		}
	}

	public int getSetId() {
		return mSetId;
	}

	public void setSetId(int setId) {
		this.mSetId = setId;
	}

	public List<Sticker> getStickers() {
		return mStickers;
	}

	public void setStickers(List<Sticker> stickers) {
		this.mStickers = stickers;
	}
}
