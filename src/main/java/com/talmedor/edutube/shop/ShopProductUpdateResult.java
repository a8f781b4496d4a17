/*
 * Holds the outcome of a shop product update request: a timestamp string and a product list of
 * unspecified element type, on top of what ApiResult carries.
 */
package com.talmedor.edutube.shop;

import com.talmedor.edutube.network.ApiResult;

import java.util.List;

public class ShopProductUpdateResult extends ApiResult {
    // Keys
    public static final String KEY_TIME_STAMP = "time_stamp";
    public static final String KEY_PRODUCTS = "products";

    // Members
    private String mTimeStamp; // "time_stamp"
    /**
     * The wildcard list lets one result class carry any product type; callers cast its elements
     * themselves.
     */
    private List<?> mProducts; // "products": []

    // Constructor
    public ShopProductUpdateResult() {
        super();
    }

    // Getters/Setters

    public List<?> getProducts() {
        return mProducts;
    }

    public void setProducts(List<?> products) {
        mProducts = products;
    }

    public String getTimeStamp() {
        return mTimeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        mTimeStamp = timeStamp;
    }
}
