package de.dalvorio.mQuestSurvey._mq.ui.generic;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * Round floating action button (56dp, elevated) without the Material Components library: an
 * {@link AppCompatImageButton} whose background is an oval in the tint color inside a
 * {@link RippleDrawable}.
 * <p>
 * API as used by {@code AbstractAppCompatActivity}: {@link #setImageDrawable},
 * {@link #setBackgroundTintList(ColorStateList)} (fill color of the oval) and
 * {@link #setRippleColor(int)}.
 */
public class MQuestFloatingActionButton extends AppCompatImageButton {

	private static final int DEFAULT_SIZE_DP = 56;
	private static final int DEFAULT_ELEVATION_DP = 6;
	private static final int DEFAULT_FILL_COLOR = 0xFF1565C0;
	private static final int DEFAULT_RIPPLE_COLOR = 0x40FFFFFF;

	private GradientDrawable shape;
	private RippleDrawable ripple;

	public MQuestFloatingActionButton(Context context) {
		super(context);
		init();
	}

	public MQuestFloatingActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MQuestFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		shape = new GradientDrawable();
		shape.setShape(GradientDrawable.OVAL);
		shape.setColor(DEFAULT_FILL_COLOR);

		ripple = new RippleDrawable(ColorStateList.valueOf(DEFAULT_RIPPLE_COLOR), shape, null);
		setBackground(ripple);

		setScaleType(ImageView.ScaleType.CENTER);
		setMinimumWidth(dp(DEFAULT_SIZE_DP));
		setMinimumHeight(dp(DEFAULT_SIZE_DP));
		setElevation(dp(DEFAULT_ELEVATION_DP));
		setOutlineProvider(new ViewOutlineProvider() {
			@Override
			public void getOutline(View view, Outline outline) {
				outline.setOval(0, 0, view.getWidth(), view.getHeight());
			}
		});
		setClickable(true);
		setFocusable(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// keep it round: use the larger side for both
		int size = Math.max(getMeasuredWidth(), getMeasuredHeight());
		setMeasuredDimension(size, size);
	}

	/**
	 * Sets the fill color of the button (the oval), not a tint over the ripple.
	 */
	@Override
	public void setBackgroundTintList(ColorStateList tint) {
		if (shape == null) {
			// called by a super constructor before init()
			super.setBackgroundTintList(tint);
			return;
		}
		shape.setColor(tint != null ? tint : ColorStateList.valueOf(DEFAULT_FILL_COLOR));
		invalidate();
	}

	/**
	 * @param color ARGB color of the touch ripple
	 */
	public void setRippleColor(int color) {
		if (ripple != null) {
			ripple.setColor(ColorStateList.valueOf(color));
		}
	}

	/**
	 * @param colors colors of the touch ripple per state
	 */
	public void setRippleColor(ColorStateList colors) {
		if (ripple != null) {
			ripple.setColor(colors != null ? colors : ColorStateList.valueOf(Color.TRANSPARENT));
		}
	}

	private int dp(int dp) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics()));
	}
}
