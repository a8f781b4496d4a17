/*
 * Builds one row of a coin transaction list by inflating row_shop_record into itself. It fills the
 * row's three text views with a date, an action label and a signed amount whose colour depends on
 * its sign.
 */
package com.talmedor.edutube.shop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talmedor.edutube.R;

public class ShopRecordRow extends FrameLayout {
    private TextView mDateTextView;
    private TextView mActionTextView;
    private TextView mNumberTextView;

    public ShopRecordRow(Context context) {
        this(context, null);
    }

    public ShopRecordRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShopRecordRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView();
    }

    private void setupView() {
        // Inflating with this frame as root and attachToRoot true makes the layout's views its
        // children, so the findViewById calls below find them; every setter relies on these fields
        // being set here.
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.row_shop_record, this, true);

        mDateTextView = (TextView) findViewById(R.id.shop_record_text_date);
        mActionTextView = (TextView) findViewById(R.id.shop_record_text_action);
        mNumberTextView = (TextView) findViewById(R.id.shop_record_number);
    }

    public void setDate(String date) {
        mDateTextView.setText(date);
    }

    public void setAction(String action) {
        mActionTextView.setText(action);
    }

    public void setNumber(int number) {
        mNumberTextView.setText(Integer.toString(number));

        // Only strictly positive amounts get the positive colour, while zero and negatives take
        // the else branch; for example 5 shows "5" in shop_record_positive and 0 shows "0" in
        // shop_record_negetive.
        if (number > 0) {
            mNumberTextView.setTextColor(getResources().getColor(R.color.shop_record_positive));
        } else {
            mNumberTextView.setTextColor(getResources().getColor(R.color.shop_record_negetive));
        }
    }
}
