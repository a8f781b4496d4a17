/*
 * A plain preference row whose view is inflated from the app's preference_edutube layout, the same
 * one the list preference uses, so these rows look alike.
 */
package com.talmedor.edutube.settings;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talmedor.edutube.R;

public class EdutubePreference extends Preference {

  //===============================================================
  // Constructor.

  public EdutubePreference(Context context) {
    super(context);
  }

  /**
   * Constructor.
   *
   * @param context Application context.
   * @param attrs Constructor attributes.
   */
  public EdutubePreference(Context context, AttributeSet attrs) {
    // Passes 0 as the default style attribute, so only the attributes from the XML apply.
    this(context, attrs, 0);
  }

  // Constructor.
  public EdutubePreference(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected View onCreateView(ViewGroup parent) {
    LayoutInflater inflater = (LayoutInflater)getContext()
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // attachToRoot is false: the preference list places the returned row itself, and the parent
    // only supplies layout parameters.
    return inflater.inflate(R.layout.preference_edutube, parent, false);
  }
}
