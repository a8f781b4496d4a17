/*
 * Fragment base requiring subclasses to report and handle back navigation.
 */
package com.talmedor.edutube;

import android.app.Fragment;

public abstract class BackableFragment extends Fragment {
	public abstract void onBackPressed();
	public abstract boolean canGoBack();
}
