package de.dalvorio.mQuestSurvey.utils.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that does not draw a bitmap which has been recycled meanwhile (e.g. evicted
 * from the {@link BitmapCache} and recycled while still attached), instead of crashing with
 * "trying to use a recycled bitmap".
 */
public class RobustImageView extends ImageView {

	public RobustImageView(Context context) {
		super(context);
	}

	public RobustImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RobustImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * @return false if the current drawable is a bitmap that has been recycled
	 */
	protected boolean canDraw() {
		Drawable drawable = getDrawable();
		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			return bitmap == null || !bitmap.isRecycled();
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (canDraw()) {
			super.onDraw(canvas);
		}
	}
}
