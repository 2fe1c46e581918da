/*
 * An ImageView for one drag-and-drop item that keeps its original drawable and a lazily built
 * blurred outline of it. It can switch between the two either directly or with a fade out and fade
 * in. It carries the item's dragDropID and measures itself so the picture shrinks to fit the space
 * it is given, keeping its aspect ratio but never growing beyond its intrinsic size.
 */
package de.dalvorio.mQuestSurvey.ui.activities.qnTypes.dragDrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import de.dalvorio.mQuestSurvey.ui.activities.qnTypes.model.dragDrop.Dragable;

public class DragableView extends ImageView implements Dragable {

	/**
	 * Stays -1 when no id was given.
	 */
	private int dragDropID = -1;

	private Drawable originalImage;
	
	private Drawable outlineImage;
	
	private Paint blurPaint = new Paint();

	public DragableView(Context context, Drawable image,int dragDropID) {
		super(context);
		setImageDrawable(image);
		originalImage = image;
		this.dragDropID = dragDropID;
	}
	
	/**
	 * The copy shares the original and outline drawables with the source rather than rebuilding
	 * them.
	 */
	public DragableView(DragableView copy){
		this(copy.getContext(),copy.originalImage,copy.dragDropID);
		outlineImage = copy.outlineImage;
	}
	
	public DragableView(Context context, Drawable image){
		this(context,image,-1);
	}
	
	@Override
	public void setDragDropID(int dragableId){
		dragDropID = dragableId;
	}
	
	@Override
	public int getDragDropID(){
		return dragDropID;
	}
	
	/**
	 * Intrinsic size of the original image, whether or not the outline is currently shown.
	 */
	public int getImageHeight(){
		return originalImage.getIntrinsicHeight();
	}
	
	public int getImageWidth(){
		return originalImage.getIntrinsicWidth();
	}
	
	/**
	 * Builds an alpha-only bitmap of an outer blur with radius 4 around the picture's opaque
	 * shape; returns null if memory runs out.
	 */
	private Drawable createOutline(){
		Bitmap originalBitmap = drawableToBitmap(originalImage);
		blurPaint.setColor(Color.BLUE);
		blurPaint.setMaskFilter(new BlurMaskFilter(4, BlurMaskFilter.Blur.OUTER));
		try{
			Bitmap outlineBitmap = originalBitmap.extractAlpha(blurPaint, null);
			BitmapDrawable result = new BitmapDrawable(outlineBitmap);
			return result;
		}catch(OutOfMemoryError e){
			
		}
		return null;
	}

	/**
	 * A BitmapDrawable hands back its own bitmap; any other drawable is drawn into a new ARGB_8888
	 * bitmap of its intrinsic size, which must be positive for createBitmap to succeed.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable){
	    if (drawable instanceof BitmapDrawable) {
	        return ((BitmapDrawable)drawable).getBitmap();
	    }

	    Bitmap bitmap = Bitmap.createBitmap(
	    		drawable.getIntrinsicWidth(),
	    		drawable.getIntrinsicHeight(), 
	    		Bitmap.Config.ARGB_8888
	    );
	    Canvas canvas = new Canvas(bitmap);
	    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
	    drawable.draw(canvas);

	    return bitmap;
	}
	
	public void showOriginal(boolean animate){
		if(animate && DragDropView.useAnimation()){
			animateImageChange(getContext(),this,originalImage);
		}else{
			setImageDrawable(originalImage);
		}
	}
	
	public void showOutline(boolean animate){
		// The outline is built once and cached; if building fails it stays null, the image is
		// cleared, and the next call tries again.
		if(outlineImage == null){
			try{
				outlineImage = createOutline();
			}catch(OutOfMemoryError e){
				outlineImage = null;
			}
		}
		if(animate && DragDropView.useAnimation()){
			animateImageChange(getContext(),this,outlineImage);
		}else{
			setImageDrawable(outlineImage);
		}
	}
	
	/**
	 * The drawable is swapped only when the fade-out ends and the view then fades back in, so the
	 * change never shows mid-fade.
	 */
	public static void animateImageChange(final Context context, final ImageView imageView, final Drawable replacement) {
        final Animation fadeOut = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        
        final Animation fadeIn = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
            	imageView.setImageDrawable(replacement);
            	imageView.startAnimation(fadeIn);
            }
        });
        imageView.startAnimation(fadeOut);
    }
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
    	int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
    	// A zero size from the parent is passed through unchanged without looking at the drawable.
    	if(parentWidth <= 0 || parentHeight <= 0){
    		setMeasuredDimension(parentWidth, parentHeight);
    		return;
    	}
        Drawable d = getDrawable();
        
        int w = d.getIntrinsicWidth();
        int h = d.getIntrinsicHeight();

        // Each factor is capped at 1 and the smaller one is used for both sides. A 400x100 picture
        // in 200x100 gets factor 0.5 and measures 200x50, while a 50x50 picture in 200x200 stays
        // 50x50.
        float widthFactor = (float)parentWidth*1.0f/(float)w;
        float heightFactor = (float)parentHeight*1.0f/(float)h;
        if(widthFactor > 1){
        	widthFactor = 1;
        }
        if(heightFactor > 1){
        	heightFactor = 1;
        }
        float factor = heightFactor < widthFactor ? heightFactor : widthFactor;
        widthFactor = factor < widthFactor ? factor : widthFactor;
        heightFactor = factor;
        setMeasuredDimension((int)(w*widthFactor), (int)(h*heightFactor));
	}
}
