/*
 * Shows the colours as round swatches in a lazily built AlertDialog, four per row. The swatch
 * whose colour equals selectedColor gets a dark grey outline. A tap on a swatch and a call to
 * selectColorAt both report the colour to the listener. The dialog closes only through its cancel
 * button or dismiss(). The colour array is copied when the object is built and again in getColors,
 * so later changes to either array never reach the swatches.
 */
package de.dalvorio.mQuestSurvey.ui.dialog.ColorPicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuestSurvey.utils.bitmap.Screen;

/**
 * Dialog offering a fixed set of colours (the marking colours of a questionnaire) as round
 * swatches; the current colour is outlined. A tap on a swatch reports the colour to the
 * listener, which dismisses the dialog.
 */
public class ColorCustomDialog {

	public interface ColorPickerOnColorSelectedListener {
		void onColorSelected(ColorCustomDialog dialog, int color);
	}

	/**
	 * Colour i sits in row i / 4 at column i % 4, so index 9 is row 2, column 1. getSwatchAt uses
	 * the same split, so both must change together.
	 */
	private static final int SWATCHES_PER_ROW = 4;
	private static final int SWATCH_SIZE_DP = 48;
	private static final int SWATCH_MARGIN_DP = 8;

	private final Activity activity;
	private final int[] colors;
	private final int selectedColor;
	private final ColorPickerOnColorSelectedListener listener;
	private AlertDialog dialog;
	private LinearLayout swatchContainer;

	public ColorCustomDialog(Activity activity, int[] colors, int selectedColor,
			ColorPickerOnColorSelectedListener listener) {
		this.activity = activity;
		this.colors = colors == null ? new int[0] : colors.clone();
		this.selectedColor = selectedColor;
		this.listener = listener;
	}

	public void show() {
		// The views are built only once. Later show() calls reuse them, so the outline stays on
		// the colour that was selected at construction.
		if (dialog == null) {
			dialog = new AlertDialog.Builder(activity)
					.setView(createSwatches())
					.setNegativeButton(I18NTexts.getI18NText("APPLICATION_COMMAND_CANCEL_LABEL"),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface d, int which) {
									d.dismiss();
								}
							})
					.create();
		}
		dialog.show();
	}

	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}

	/**
	 * @return the offered colours
	 */
	public int[] getColors() {
		return colors.clone();
	}

	public int getSelectedColor() {
		return selectedColor;
	}

	/**
	 * @return the swatch view of the colour at the index (its tag is the colour), null before
	 *         {@link #show()}
	 */
	public View getSwatchAt(int index) {
		if (swatchContainer == null) {
			return null;
		}
		// ViewGroup.getChildAt returns null when the index is out of range. With 10 colours, index
		// 13 maps to row 3, which does not exist, and index 11 maps to column 3 of a two-swatch
		// row; both return null.
		LinearLayout row = (LinearLayout) swatchContainer.getChildAt(index / SWATCHES_PER_ROW);
		return row == null ? null : row.getChildAt(index % SWATCHES_PER_ROW);
	}

	/**
	 * Reports the colour at the index as chosen (as a tap on its swatch does).
	 */
	public void selectColorAt(int index) {
		// Indices outside the colours are ignored silently.
		if (listener != null && index >= 0 && index < colors.length) {
			listener.onColorSelected(this, colors[index]);
		}
	}

	private View createSwatches() {
		swatchContainer = new LinearLayout(activity);
		swatchContainer.setOrientation(LinearLayout.VERTICAL);
		int margin = (int) Screen.dpToPixel(SWATCH_MARGIN_DP, activity);
		swatchContainer.setPadding(margin, margin, margin, margin);

		int size = (int) Screen.dpToPixel(SWATCH_SIZE_DP, activity);
		LinearLayout row = null;
		for (int i = 0; i < colors.length; i++) {
			// Index 0 always opens a row, so row is never null when the swatch is added.
			if (i % SWATCHES_PER_ROW == 0) {
				row = new LinearLayout(activity);
				row.setOrientation(LinearLayout.HORIZONTAL);
				swatchContainer.addView(row);
			}
			final int index = i;
			View swatch = new View(activity);
			// The match is exact int equality, including alpha, so every duplicate of the selected
			// colour is outlined.
			swatch.setBackground(swatchDrawable(colors[i], colors[i] == selectedColor));
			swatch.setTag(colors[i]);
			// Formats the ARGB colour as eight hex digits, so opaque red 0xFFFF0000 becomes
			// "#FFFF0000".
			swatch.setContentDescription(String.format("#%08X", colors[i]));
			swatch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectColorAt(index);
				}
			});
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.setMargins(margin, margin, margin, margin);
			row.addView(swatch, params);
		}
		return swatchContainer;
	}

	private GradientDrawable swatchDrawable(int color, boolean selected) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.OVAL);
		drawable.setColor(color);
		if (selected) {
			drawable.setStroke((int) Screen.dpToPixel(3, activity), Color.DKGRAY);
		}
		return drawable;
	}
}
