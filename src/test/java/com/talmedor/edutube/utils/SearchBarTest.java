/*
 * Runs SearchBar under Robolectric with a listener that records each reported text, then checks
 * which edits of its EditText reach that listener.
 */
package com.talmedor.edutube.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchBarTest {

	@Test
	public void everyChangeHandsTheWholeTextToTheListenerUntilItIsRemoved() {
		SearchBar searchBar = new SearchBar(RuntimeEnvironment.getApplication());
		final List<String> texts = new ArrayList<String>();
		searchBar.setTextChangedListener(new SearchBar.OnTextChangedListener() {
			@Override
			public void onTextChanged(String text) {
				texts.add(text);
			}
		});

		searchBar.getEditText().setText("gre");
		searchBar.getEditText().append("et");
		searchBar.getEditText().setText("");
		searchBar.setTextChangedListener(null);
		searchBar.getEditText().setText("numbers");

		// Appending "et" reports the whole "greet", clearing reports an empty string (the trailing
		// item), and "numbers" never arrives because the listener was removed first.
		assertEquals("[gre, greet, ]", texts.toString());
	}
}
