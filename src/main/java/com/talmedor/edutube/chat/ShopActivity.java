/*
 * A screen that hosts the shop: a header with only a back button above a ShopFragment placed into
 * the content container in embedded mode. In-app purchase results are passed to AppManager before
 * the default handling.
 */
package com.talmedor.edutube.chat;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.talmedor.edutube.R;
import com.talmedor.edutube.header.HeaderFragment;
import com.talmedor.edutube.main.AppManager;
import com.talmedor.edutube.shop.ShopFragment;

public class ShopActivity extends Activity implements HeaderFragment.OnButtonClickListener
{
    public static final String DEBUG_TAG = ShopActivity.class.getSimpleName();

    private HeaderFragment mHeaderFragment;
    private ShopFragment mShopFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);

        // The header fragment comes from the layout, so it exists only after setContentView; both
        // right buttons are cleared and only back is shown.
        mHeaderFragment = (HeaderFragment) getFragmentManager().findFragmentById(R.id.shop_header);
        mHeaderFragment.setLeftButton(HeaderFragment.TAG_BACK);
        mHeaderFragment.setRight2ndButton(HeaderFragment.TAG_UNDEFINED);
        mHeaderFragment.setRightButton(HeaderFragment.TAG_UNDEFINED);
        mHeaderFragment.setHeaderTitle(getString(R.string.SHOP_TITLE));

        Bundle args = new Bundle();
        // The shop fragment receives its mode under the "IntentMode" argument key.
        args.putSerializable("IntentMode", ShopFragment.Mode.EMBEDED);

        mShopFragment = new ShopFragment();
        mShopFragment.setArguments(args);
        String tag = ShopFragment.class.getName();
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        // The fragment is tagged with its class name, so it can later be found by tag.
        fragmentTransaction.replace(R.id.shop_content, mShopFragment, tag);
        fragmentTransaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The default handling runs only when AppManager reports that it did not handle the result
        // as a purchase.
        if (!AppManager.getInstance(this).handleIabPurchaseActivityResult(requestCode, resultCode, data))
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onHeaderButtonClick(int tag)
    {
        switch (tag)
        {
        case HeaderFragment.TAG_BACK:
            onBackPressed();
            break;

        default:
            break;
        }
    }

}
