/*
 * A list preference whose row view is inflated from the app's shared preference_edutube layout
 * instead of the framework default, while choosing and storing values stays with ListPreference.
 */
package com.talmedor.edutube.settings;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talmedor.edutube.R;

public class EdutubeListPreference extends ListPreference {

  //===============================================================
  // Constructor.

  public EdutubeListPreference(Context context) {
    super(context);
  }

  /**
   * Constructor.
   *
   * @param context Application context.
   * @param attrs Constructor attributes.
   */
  public EdutubeListPreference(Context context, AttributeSet attrs) {
    // Passes 0 as the default style attribute, so only the given attributes apply; the edit-text
    // variant passes the framework's style instead.
    this(context, attrs, 0);
  }

  // Constructor.
  public EdutubeListPreference(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /* (non-Javadoc)
   * @see android.preference.Preference#onCreateView(android.view.ViewGroup)
   */
  @Override
  protected View onCreateView(ViewGroup parent) {
    LayoutInflater inflater = (LayoutInflater)getContext()
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // attachToRoot is false because the preference list adds the returned row itself; the parent
    // only supplies layout parameters.
    return inflater.inflate(R.layout.preference_edutube, parent, false);
  }
}
