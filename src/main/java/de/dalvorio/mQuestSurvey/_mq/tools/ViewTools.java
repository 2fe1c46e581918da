/*
 * Static view helpers: disabling long-press, preparing text for HTML display, a default
 * RecyclerView setup and moving an EditText cursor to the end.
 */
package de.dalvorio.mQuestSurvey._mq.tools;

import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ViewTools {

	private static final String CRITICAL_HTML_ESCAPE_SIGN = "&#65279;";    // HTML entity of the unicode zero-width-no-break-space
	/**
	 * Matches a digit, at most one further character, any run of capital letters and then "TE"
	 * directly before a "<". The group keeps everything except the "<".
	 */
	private static final String CRITICAL_HTML_REGEX = "(\\d.?[A-Z]*TE)<";

	public static void muteLongClick(View view) {
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long click, so no further long-click handling runs.
				return true;
			}
		});
	}

	public static String replaceNewLines(String text) {
		if (text == null) {
			return text;
		}
		// Null, empty and whitespace-only text come back unchanged. Only "\n" is replaced, so
		// "\r\n" ends up as "\r<br/>".
		if (text.trim().equals("")) {
			return text;
		}
		return text.replace("\n", "<br/>");
	}

	public static String replaceCriticalHTMLParts(String text) {
		// Inserts the escape entity between the match and its "<", so "3XTE<b>" becomes
		// "3XTE&#65279;<b>". The text must not be null.
		return text.replaceAll(CRITICAL_HTML_REGEX, "$1" + CRITICAL_HTML_ESCAPE_SIGN + "<");
	}

	public static void setupDefaultRecyclerView(RecyclerView recyclerView, Context context) {
		// LinearLayoutManager defaults to a vertical list. Overriding
		// supportsPredictiveItemAnimations to return true lets the item animator run predictive
		// animations.
		recyclerView.setLayoutManager(new LinearLayoutManager(context) {
			@Override
			public boolean supportsPredictiveItemAnimations() {
				return true;
			}
		});
		recyclerView.setItemAnimator(new DefaultItemAnimator());
	}

	public static void moveCursorToEnd(EditText editText) {
		Editable editable = editText.getText();
		if (editable == null) {
			return;
		}
		int end = editable.length();
		// Empty text needs no selection change, so the cursor is moved only when there is at least
		// one character to place it after.
		if (end == 0) {
			return;
		}
		editText.setSelection(end);
	}
}
