/*
 * A preference category whose header view comes from the app's preference_category_edutube layout,
 * a layout separate from the one the ordinary entry rows use.
 */
package com.talmedor.edutube.settings;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talmedor.edutube.R;

public class EdutubePreferenceCategory extends PreferenceCategory {

  //===============================================================
  // Constructor.

  public EdutubePreferenceCategory(Context context) {
    super(context);
  }

  /**
   * Constructor.
   *
   * @param context Application context.
   * @param attrs Constructor attributes.
   */
  public EdutubePreferenceCategory(Context context, AttributeSet attrs) {
    // Passes 0 as the default style attribute, so only the attributes from the XML apply.
    this(context, attrs, 0);
  }

  // Constructor.
  public EdutubePreferenceCategory(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected View onCreateView(ViewGroup parent) {
    LayoutInflater inflater = (LayoutInflater)getContext()
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // The header row is returned unattached; the preference list inserts it itself, and the parent
    // only supplies layout parameters.
    return inflater.inflate(R.layout.preference_category_edutube, parent, false);
  }
}
