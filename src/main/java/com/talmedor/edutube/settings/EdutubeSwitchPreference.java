/*
 * A switch preference whose row is inflated from the app's switch_preference_edutube layout,
 * separate from the layout of the plain rows, while toggling and storing the boolean stays with
 * SwitchPreference.
 */
package com.talmedor.edutube.settings;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talmedor.edutube.R;

public class EdutubeSwitchPreference extends SwitchPreference {

  // ============================================================================
  // Constructor.

  public EdutubeSwitchPreference(Context context) {
    super(context);
  }

  /**
   * Constructor.
   *
   * @param context Application context.
   * @param attrs Constructor attributes.
   */
  public EdutubeSwitchPreference(Context context, AttributeSet attrs) {
    // Passes 0 as the default style attribute, so only the attributes from the XML apply.
    this(context, attrs, 0);
  }

  // Constructor.
  public EdutubeSwitchPreference(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected View onCreateView(ViewGroup parent) {
    LayoutInflater inflater = (LayoutInflater)getContext()
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // attachToRoot is false: the preference list adds the returned row itself, and the parent only
    // supplies layout parameters.
    return inflater.inflate(R.layout.switch_preference_edutube, parent, false);
  }

}
