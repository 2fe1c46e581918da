package de.dalvorio.mQuestSurvey.survey.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.utils.bitmap.Screen;

/**
 * Draws a divider of heightInDp below every item the provider reports as decorated.
 */
public class SurveyViewDecoration extends RecyclerView.ItemDecoration  {

    private final Drawable mDivider;

    // Keep a reference to the provider so we can get drawing information on
    // whether this view should or shouldn't be decorated
    private final SurveyViewDecorationProvider decorationProvider;

    /**
     * @param decorationProvider reference to the {@link SurveyViewDecorationProvider} interface.
     * This will be queried to ask whether a view is decorated or not
     */
    public SurveyViewDecoration(Context context, SurveyViewDecorationProvider decorationProvider, int heightInDp) {
        this.decorationProvider = decorationProvider;

		// The cast to int drops any fractional pixel.
		int pixel = (int) Screen.dpToPixel(heightInDp, context);
		mDivider = createDividerDrawable(pixel, ContextCompat.getColor(context, R.color.survey_composite_separator));
    }

	private ShapeDrawable createDividerDrawable(int height, int color) {
		ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
		shapeDrawable.setIntrinsicHeight(height);
		shapeDrawable.getPaint().setColor(color);
		return shapeDrawable;
	}

	@Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        final int dataIndex = parent.getChildAdapterPosition(view);

        // Do not draw divider for first item
        if(dataIndex == 0) {
            return;
        }

		// Space is reserved on the item below a decorated item, which is where onDraw paints the
		// divider.
		if (decorationProvider.isDecorated(dataIndex - 1)) {
			outRect.top = mDivider.getIntrinsicHeight();
		}
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The divider spans the list width inside its horizontal padding.
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();

        // Do not draw divider under the last item in list
        for (int i = 0; i < childCount - 1; i++) {
            final View child = parent.getChildAt(i);

            // Do we need to draw divider for this item?
            final int adapterPosition = parent.getChildAdapterPosition(child);

            boolean isDecorated = decorationProvider.isDecorated(adapterPosition);
            if (isDecorated) {
                final RecyclerView.LayoutParams params =
                        (RecyclerView.LayoutParams) child.getLayoutParams();

                // The divider starts below the child's bottom margin, inside the top offset
                // getItemOffsets gave the next item.
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + mDivider.getIntrinsicHeight();

                mDivider.setBounds(left, top, right, bottom);

                mDivider.draw(c);
            }
        }
    }
}
