package com.talmedor.edutube.utils;

/**
 * A width and height, written as "<w>x<h>" (e.g. "120x120") in the database, JSON and chat
 * message properties. toString and Size2D(String) are each other's inverse.
 */
public class Size2D {

    private static final String SEPARATOR = "x";

    private float mWidth;
    private float mHeight;

    /**
     * 0x0.
     */
    public Size2D() {
    }

    public Size2D(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * Reads "<w>x<h>". Null, an empty string or a string without the "x" gives 0x0.
     */
    public Size2D(String sizeString) {
        if (sizeString != null) {
            String[] parts = sizeString.split(SEPARATOR);
            if (parts.length == 2) {
                mWidth = Float.parseFloat(parts[0].trim());
                mHeight = Float.parseFloat(parts[1].trim());
            }
        }
    }

    public float getWidth() {
        return mWidth;
    }

    public float getHeight() {
        return mHeight;
    }

    /**
     * Whole numbers are written without a decimal part: 120x80, but 12.5x80.
     */
    @Override
    public String toString() {
        return formatValue(mWidth) + SEPARATOR + formatValue(mHeight);
    }

    private static String formatValue(float value) {
        if (value == (long) value) {
            return String.valueOf((long) value);
        }
        return String.valueOf(value);
    }
}
