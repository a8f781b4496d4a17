/*
 * Holds one purchasable coin pack as a plain data object, filled either field by field through its
 * setters or in one step from a JSON object. TABLE_NAME and the COL_ constants name the keys, and
 * the JSON constructor reads them through the JSONParser helpers. Availability is stored as a
 * boolean but can also be set or read as a 0/1 integer, so code that keeps it as a number can
 * round-trip it. The localized price and the display order are filled only through their own
 * setters.
 */
package com.talmedor.edutube.shop;

import com.talmedor.edutube.main.JSONParser;

import org.json.JSONObject;

public class CoinProduct {

    public static final String TABLE_NAME = "coin_product";

    public static final String COL_PRODUCT_ID = "id";
    public static final String COL_PRODUCT_KEY = "product_key";
    public static final String COL_CREATION_TIME = "creation_time";
    public static final String COL_UPDATE_TIME = "update_time";
    public static final String COL_TITLE = "title";
    public static final String COL_DESCRIPTION = "description";
    public static final String COL_PRICE = "price";
    public static final String COL_LOCALIZED_PRICE = "localized_price";
    public static final String COL_AVAILABLE = "available";
    public static final String COL_DISPLAY_ORDER = "display_order";
    public static final String COL_COIN_VALUE = "coin_value";

    /**
     * String fields start as empty strings, so a default-constructed product returns "" rather
     * than null from its getters until a setter replaces them.
     */
    private String mCreationTime = "";
    private String mUpdateTime = "";

    private int mProductId;
    private String mProductKey = "";
    private String mTitle = "";
    private String mProductDescription = "";
    private String mLocalizedPrice = "";
    /**
     * Numeric and boolean fields keep Java defaults until set: 0, 0.0f and false.
     */
    private float mPrice;
    private boolean mAvailable;
    private int mDisplayOrder;
    private int mCoinValue;

    public CoinProduct() {
        super();
    }

    /**
     * Each key is looked up on its own, and the numeric ones pass 0 as the fallback value. Only
     * the keys listed below are read, so the localized price and the display order keep their
     * initial values ("" and 0) after this constructor.
     */
    public CoinProduct(final JSONObject jsonObject) {
        super();
        setCreationTime(JSONParser.optString(jsonObject, COL_CREATION_TIME));
        setUpdateTime(JSONParser.optString(jsonObject, COL_UPDATE_TIME));
        setProductId(JSONParser.optInt(jsonObject, COL_PRODUCT_ID, 0));
        setProductKey(JSONParser.optString(jsonObject, COL_PRODUCT_KEY));
        setTitle(JSONParser.optString(jsonObject, COL_TITLE));
        setProductDescription(JSONParser.optString(jsonObject, COL_DESCRIPTION));
        // The price is read as a double and narrowed to float, which can lose precision for values
        // with many significant digits.
        setPrice((float) JSONParser.optDouble(jsonObject, COL_PRICE, 0.0));
        setCoinValue(JSONParser.optInt(jsonObject, COL_COIN_VALUE, 0));
        // Availability arrives as an integer and goes through the int overload of setAvailable, so
        // any nonzero value counts as available.
        setAvailable(JSONParser.optInt(jsonObject, COL_AVAILABLE, 0));
    }

    /**
     * @return the mCreationTime
     */
    public String getCreationTime() {
        return mCreationTime;
    }

    /**
     * @param creationTime the creationTime to set
     */
    public void setCreationTime(final String creationTime) {
        mCreationTime = creationTime;
    }


    /**
     * @return the mUpdateTime
     */
    public String getUpdateTime() {
        return mUpdateTime;
    }

    /**
     * @param updateTime the updateTime to set
     */
    public void setUpdateTime(final String updateTime) {
        mUpdateTime = updateTime;
    }

    public int getProductId() {
        return mProductId;
    }

    public void setProductId(final int productId) {
        mProductId = productId;
    }

    /**
     * @return the mProductKey
     */
    public String getProductKey() {
        return mProductKey;
    }

    /**
     * @param productKey the productKey to set
     */
    public void setProductKey(final String productKey) {
        mProductKey = productKey;
    }

    /**
     * @return the mTitle
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(final String title) {
        mTitle = title;
    }

    /**
     * @return the mProductDescription
     */
    public String getProductDescription() {
        return mProductDescription;
    }

    /**
     * @param productDescription the productDescription to set
     */
    public void setProductDescription(final String productDescription) {
        mProductDescription = productDescription;
    }

    /**
     * @return the mPrice
     */
    public float getPrice() {
        return mPrice;
    }

    /**
     * @param price the price to set
     */
    public void setPrice(final float price) {
        mPrice = price;
    }

    public boolean isAvailable() {
        return mAvailable;
    }

    /**
     * Maps the flag back to an integer, with true giving 1 and false giving 0, the inverse of
     * setAvailable(int) for those two values.
     */
    public int isAvailableIntValue() {
        if (mAvailable) {
            return 1;
        }
        return 0;
    }

    public void setAvailable(final boolean available) {
        mAvailable = available;
    }

    /**
     * Any nonzero value sets the flag, not only 1: both 1 and -1 give true and 0 gives false, so a
     * round trip through isAvailableIntValue turns -1 into 1.
     */
    public void setAvailable(final int available) {
        mAvailable = (available != 0);
    }

    public int getDisplayOrder() {
        return mDisplayOrder;
    }

    public void setDisplayOrder(final int order) {
        mDisplayOrder = order;
    }

    /**
     * @return the mCoinValue
     */
    public int getCoinValue() {
        return mCoinValue;
    }

    /**
     * @param coinValue the coinValue to set
     */
    public void setCoinValue(final int coinValue) {
        mCoinValue = coinValue;
    }

    /**
     * Display text kept apart from the numeric price; this is what CoinProductView puts in each
     * row's price field.
     */
    public String getLocalizedPrice() {
        return mLocalizedPrice;
    }

    public void setLocalizedPrice(final String localizedPrice) {
        mLocalizedPrice = localizedPrice;
    }
}
