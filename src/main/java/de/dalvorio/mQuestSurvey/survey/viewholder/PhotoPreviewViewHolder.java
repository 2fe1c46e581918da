/*
 * Shows up to five image previews in one row, each run by an inner slot holder that loads its
 * bitmap through BitmapWorker, with itself as the callback, and shows a progress bar meanwhile.
 * Column-addressed methods pick a slot by column modulo five, so column 7 lands in slot 2. Each
 * slot remembers the path and width it shows and the request in flight; it skips reloads when
 * nothing changed and drops results that do not match its latest request. Clicks on a preview or
 * its remove button reach the event listener with the adapter position, and each of those views
 * carries its column as a tag under COLUMN_INDEX_TAG_KEY.
 */
package de.dalvorio.mQuestSurvey.survey.viewholder;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.ui.survey.photo.ResponseImage;
import de.dalvorio.mQuestSurvey._mq.ui.survey.photo.edit.PhotoEditView;
import de.dalvorio.mQuestSurvey._mq.ui.survey.photo.edit.Shape;
import de.dalvorio.mQuestSurvey.utils.BitmapUtils;
import de.dalvorio.mQuestSurvey.utils.bitmap.BitmapCache;
import de.dalvorio.mQuestSurvey.utils.bitmap.BitmapLoadTask;
import de.dalvorio.mQuestSurvey.utils.bitmap.BitmapWorker;
import de.dalvorio.mQuestSurvey.utils.bitmap.BitmapWorkerCallback;

public class PhotoPreviewViewHolder extends AbstractViewHolder  {

    /**
     * Filled by initialize; its length is the modulus used by every column-addressed method.
     */
    protected SinglePreviewItemViewHolder[] singleItemViewHolders;

    public PhotoPreviewViewHolder(View containerView, ViewHolderEventListener listener) {
        super(containerView, listener);
        // Called from the constructor, so an override in a subclass runs before that subclass's
        // own field initializers.
        initialize();
    }

    @Override
    public void setEnabled(boolean enabled) {
        for(SinglePreviewItemViewHolder singlePreviewViewHolder : singleItemViewHolders) {
            singlePreviewViewHolder.setEnabled(enabled);
        }
    }

    protected void initialize() {
        // Each slot's column equals its array index, so the tag on its views matches the slot it
        // came from.
        singleItemViewHolders = new SinglePreviewItemViewHolder[5];
        singleItemViewHolders[0] = new SinglePreviewItemViewHolder(0, itemView.findViewById(R.id.photo_preview_first_item));
        singleItemViewHolders[1] = new SinglePreviewItemViewHolder(1, itemView.findViewById(R.id.photo_preview_second_item));
        singleItemViewHolders[2] = new SinglePreviewItemViewHolder(2, itemView.findViewById(R.id.photo_preview_third_item));
        singleItemViewHolders[3] = new SinglePreviewItemViewHolder(3, itemView.findViewById(R.id.photo_preview_fourth_item));
        singleItemViewHolders[4] = new SinglePreviewItemViewHolder(4, itemView.findViewById(R.id.photo_preview_fifth_item));
    }

    public void setVisibility(int visibility) {
        for(SinglePreviewItemViewHolder singlePreviewViewHolder : singleItemViewHolders) {
            singlePreviewViewHolder.setVisibility(visibility);
        }
    }

    /**
     * A negative column keeps its sign under %, for example -1 % 5 == -1, and then indexes out of
     * bounds.
     */
    public void setVisibility(final int column, int visibility) {
        singleItemViewHolders[column % singleItemViewHolders.length].setVisibility(visibility);
    }

    public void setPreviewBoundsAtColumn(final int column, final Point previewBounds) {
        singleItemViewHolders[column % singleItemViewHolders.length].setPreviewBounds(previewBounds);
    }

    public void setImageAtColumn(final int column, final ResponseImage image,
                                 final int bitmapWidth,
                                 final BitmapCache bitmapCache) {
        singleItemViewHolders[column % singleItemViewHolders.length].setImage(image, bitmapWidth, bitmapCache);
    }

    public void setRemovable(final int column, final boolean removable) {
        singleItemViewHolders[column % singleItemViewHolders.length].setRemovable(removable);
    }

    /**
     * Delegates to the slot, whose base version always returns true.
     */
    public boolean isImageOrientationCorrectionEnabled(final int column) {
        return singleItemViewHolders[column % singleItemViewHolders.length].isImageOrientationCorrectionEnabled();
    }

    /**
     * An inner, non-static class, so clicks can use the outer holder's eventListener and
     * getAdapterPosition.
     */
    protected class SinglePreviewItemViewHolder implements View.OnClickListener, BitmapWorkerCallback {
        protected View itemView;
        protected ImageButton removeButton;
        protected ProgressBar progressBar;
        protected ImageView imagePreview;
        /**
         * The load in flight, set when a load starts and cleared once its result has been applied.
         */
        protected BitmapLoadTask photoLoadTask;
        /**
         * Together with currentImageWidth this describes the bitmap on screen; both are set only
         * when a result is applied, and stay null and 0 before the first one.
         */
        protected String currentImagePath;

        protected int currentImageWidth;

        public SinglePreviewItemViewHolder(int column, View itemView) {
            this.itemView = itemView;
            initialize(column);
        }

        protected void initialize(int _column) {
            progressBar = (ProgressBar) itemView.findViewById(R.id.img_preview_progress);

            imagePreview = (ImageView) itemView.findViewById(R.id.img_preview);
            // The tag lets a click handler find the column from the clicked view.
            imagePreview.setTag(R.id.COLUMN_INDEX_TAG_KEY, _column);
            imagePreview.setOnClickListener(this);

            removeButton = (ImageButton) itemView.findViewById(R.id.img_remove_button);
            removeButton.setTag(R.id.COLUMN_INDEX_TAG_KEY, _column);
            removeButton.setOnClickListener(this);
        }

        public void setEnabled(boolean enabled) {
            imagePreview.setEnabled(enabled);
            removeButton.setEnabled(enabled);
        }

        public void setVisibility(final int visibility) {
            itemView.setVisibility(visibility);
        }

        public void setPreviewBounds(final Point bounds) {
            // bounds.x is the width and bounds.y the height in pixels; these params replace any
            // earlier ones on the preview.
            ViewGroup.LayoutParams lParams = new FrameLayout.LayoutParams(bounds.x, bounds.y);
            imagePreview.setLayoutParams(lParams);
        }

        public void setImage(final ResponseImage image,
                             final int bitmapWidth,
                             final BitmapCache bitmapCache) {
            // image must not be null, since its path is read at once.
            String newImagePath = image.getPath();
            // Reloads only when something changed: a slot showing path A at width 300 skips a call
            // with A and 300 unless its bitmap was recycled, but reloads for width 600.
            if(currentImagePath == null || !currentImagePath.equals(newImagePath) ||
                    currentImageWidth != bitmapWidth || isBitmapRecycled()) {
                boolean startNewTask = true;

                // Only path and width are compared, so a matching request already in flight is
                // left to finish instead of being restarted.
                if(photoLoadTask != null && photoLoadTask.loadRequest != null &&
                        photoLoadTask.loadRequest.image.getPath().equals(newImagePath) &&
                            photoLoadTask.loadRequest.bitmapWidth == bitmapWidth) {
                    /**
                     * If we have the same request in flight, we don't need to create a new task
                     */
                    startNewTask = false;
                }

                if(startNewTask) {
                    // Clears the old picture so it is not shown while the new one loads.
                    setImageBitmap(null);
                    setProgressVisibility(View.VISIBLE);

                    // The replaced task is cancelled, and onPostExecute also drops any result
                    // whose request does not equal the current one.
                    if(photoLoadTask != null && photoLoadTask.asyncTask != null) {
                        photoLoadTask.asyncTask.cancel(true);
                    }

                    photoLoadTask = BitmapWorker.loadBitmap(new BitmapWorker.BitmapLoadRequest(image,
                            bitmapWidth, isImageOrientationCorrectionEnabled(), bitmapCache), this);
                }
            }
        }

        /**
         * Returns false when there is no drawable; a drawable that is not a BitmapDrawable makes
         * the cast throw ClassCastException.
         */
        protected boolean isBitmapRecycled() {
            BitmapDrawable drawable = null;
            boolean recycled = false;

            if(imagePreview.getDrawable() != null) {
                drawable = (BitmapDrawable)imagePreview.getDrawable();

                if(drawable != null && drawable.getBitmap() != null) {
                    recycled =  drawable.getBitmap().isRecycled();
                }
            }

            return recycled;
        }

        protected void setProgressVisibility(int visibility) {
            progressBar.setVisibility(visibility);
        }

        protected void setImageBitmap(Bitmap bitmap) {
            BitmapUtils.setBitmap(imagePreview, bitmap);
        }

        public void setRemovable(final boolean removable) {
            // GONE also removes the button from the layout, not just from sight.
            removeButton.setVisibility(removable ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onPostExecute(BitmapWorker.BitmapLoadResult loadResult) {
            // Applies only the result of the latest request; equality of the requests decides
            // this.
            if(photoLoadTask != null && photoLoadTask.loadRequest != null &&
                    photoLoadTask.loadRequest.equals(loadResult.loadRequest)
                    ) {
                setImageBitmap(loadResult.bitmap);
                setProgressVisibility(View.GONE);
                // Recording what is shown lets a later setImage with the same path and width skip
                // the reload.
                currentImagePath = loadResult.loadRequest.image.getPath();
                currentImageWidth = loadResult.loadRequest.bitmapWidth;
                // Stored shapes are parsed and drawn only when the preview view is a
                // PhotoEditView.
                if(imagePreview instanceof PhotoEditView) {
                    ((PhotoEditView)imagePreview).setShapes(
                            Shape.Companion.parse(loadResult.loadRequest.image.getShapes())

                    );
                }
                // Clearing the task lets the next change start a fresh load.
                photoLoadTask = null;
            }
        }

        @Override
        public void onClick(View view) {
            // The view shows whether the preview or the remove button was hit, and its tag gives
            // the column.
            eventListener.onItemClicked(getAdapterPosition(), view);
        }

        /**
         * Passed into every load request; subclasses can override it to turn the correction off.
         */
        protected boolean isImageOrientationCorrectionEnabled() {
            return true;
        }
    }
}
