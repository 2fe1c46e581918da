package de.dalvorio.mQuestSurvey.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageButton;

/**
 * Image button that writes its word ({@code android:text} of the layout) below its image, for the buttons whose
 * images alone don't say what they do.
 */
public class LabelledImageButton extends ImageButton {

    private final CharSequence label;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LabelledImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.text });
        label = a.getText(0);
        a.recycle();
        // The size must be set before the padding is set, because getFontSpacing() depends on it.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
        // Routes the layout's padding once more through the override below, so the label's room is
        // added now that label and paint are set.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    /** keeps room for the word below the padding that the layout or the code gives */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // While the superclass constructor runs, label is still null, so padding set then gets no
        // extra room and paint is never touched.
        super.setPadding(left, top, right, bottom + (label == null ? 0 : (int) paint.getFontSpacing()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (label != null) {
            paint.setColor(isEnabled() ? 0xFF212121 : 0xFF9E9E9E);
            // The baseline sits one line spacing below the content minus the descent, so the word
            // fills the added strip and the layout's own bottom padding stays below it.
            canvas.drawText(label, 0, label.length(), getWidth() / 2f, getHeight() - getPaddingBottom() + paint.getFontSpacing() - paint.descent(), paint);
        }
    }
}
