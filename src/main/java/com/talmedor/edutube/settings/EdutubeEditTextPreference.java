package com.talmedor.edutube.settings;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talmedor.edutube.R;

/**
 * Edit-text preference that draws its row with the app's shared layout while keeping the stock
 * dialog behaviour.
 */
public class EdutubeEditTextPreference extends EditTextPreference {

  //===============================================================
  // Constructor.

  /**
   * Constructor.
   *
   * @param context Application context.
   */
  public EdutubeEditTextPreference(Context context) {
    super(context);
  }

  /**
   * Constructor.
   *
   * @param context Application context.
   * @param attrs Constructor attributes.
   */
  public EdutubeEditTextPreference(Context context, AttributeSet attrs) {
    // The framework's edit-text preference style gives the dialog its layout with the field.
    this(context, attrs, android.R.attr.editTextPreferenceStyle);
  }

  // Constructor.
  public EdutubeEditTextPreference(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /* (non-Javadoc)
   * @see android.preference.Preference#onCreateView(android.view.ViewGroup)
   */
  @Override
  protected View onCreateView(ViewGroup parent) {
    // The base class binds title and summary into the returned view, so the layout needs the
    // standard title and summary ids for that text to show.
    LayoutInflater inflater = (LayoutInflater) getContext()
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // attachToRoot is false because the preference list adds the row to its parent itself; the
    // parent only supplies layout params.
    return inflater.inflate(R.layout.preference_edutube, parent, false);
  }

  /* (non-Javadoc)
   * @see android.preference.DialogPreference#onCreateDialogView()
   */
  @Override
  protected View onCreateDialogView() {
    // Keeps the stock dialog view unchanged.
    return super.onCreateDialogView();
  }
}
