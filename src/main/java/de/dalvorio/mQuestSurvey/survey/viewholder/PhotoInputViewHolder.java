/*
 * Drives a row with a camera record button and a gallery picker button, and forwards each click on
 * either one to the event listener with the holder's adapter position and the clicked view. The
 * state chooses the localized labels. The image source chooses which buttons show and how they
 * share the row. The constructor applies TAKE_PHOTO and CAMERA, so until a caller changes them
 * only the record button is shown.
 */
package de.dalvorio.mQuestSurvey.survey.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuestSurvey.R;

public class PhotoInputViewHolder extends AbstractViewHolder implements View.OnClickListener {

    /**
     * TAKE_PHOTO gives the record button the take-image label, and ADD_PHOTO gives it the
     * add-image label.
     */
    public enum PhotoInputState {
        TAKE_PHOTO,
        ADD_PHOTO
    }

    /**
     * Chooses which buttons setImageSource shows; CAMERA has no case of its own and is handled by
     * the default branch.
     */
    public enum ImageSource {
        CAMERA,
        PICKER,
        BOTH
    }

    /**
     * Read by both label updaters, so it has to be assigned before they run, as setState does.
     */
    private PhotoInputState state;

    private Button recordButton;
    private Button pickerButton;
    public PhotoInputViewHolder(View containerView, ViewHolderEventListener listener) {
        super(containerView, listener);

        recordButton = (Button) containerView.findViewById(R.id.camera_record_button);
        recordButton.setOnClickListener(this);

        pickerButton = (Button) containerView.findViewById(R.id.gallery_picker_button);
        pickerButton.setOnClickListener(this);

        // Both buttons must already be looked up at this point, because setState writes their
        // texts at once.
        setState(PhotoInputState.TAKE_PHOTO);

        setImageSource(ImageSource.CAMERA);
    }

    public void setState(PhotoInputState newState) {
        state = newState;
        updateRecordButtonText();
        updatePickerButtonText();
    }

    private void updateRecordButtonText() {
        // The label is the localized text with two spaces in front; any state other than
        // TAKE_PHOTO, null included, resolves MEDIA_ADD_IMAGE.
        recordButton.setText("  " + I18NTexts.getI18NText(state == PhotoInputState.TAKE_PHOTO ? "MEDIA_TAKE_IMAGE" : "MEDIA_ADD_IMAGE"));
    }

    private void updatePickerButtonText() {
        // The picker label resolves MEDIA_PICK_IMAGE whatever the state is.
        pickerButton.setText("  " + I18NTexts.getI18NText(state == PhotoInputState.TAKE_PHOTO ? "MEDIA_PICK_IMAGE" : "MEDIA_PICK_IMAGE"));
    }

    @Override
    public void setEnabled(boolean enabled) {
        recordButton.setEnabled(enabled);
        pickerButton.setEnabled(enabled);
    }

    /**
     * Applies to both buttons regardless of the image source, so View.VISIBLE also shows a button
     * that setImageSource had hidden, until setImageSource runs again.
     */
    public void setVisibility(int visibility) {
        recordButton.setVisibility(visibility);
        pickerButton.setVisibility(visibility);
    }

    @Override
    public void onClick(View view) {
        // The listener tells the two buttons apart by the view it receives.
        eventListener.onItemClicked(getAdapterPosition(), view);
    }

    public void setImageSource(ImageSource imageSource) {
        // PICKER shows the picker alone at wrap width, BOTH gives each button weight 1.0 so they
        // split the row equally, and anything else shows the record button alone; a null source
        // throws NullPointerException at the switch. The weights only act when the parent is a
        // LinearLayout.
        switch (imageSource) {
            case PICKER:
                recordButton.setVisibility(View.GONE);
                pickerButton.setVisibility(View.VISIBLE);
                pickerButton.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                break;
            case BOTH:
                recordButton.setVisibility(View.VISIBLE);
                recordButton.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
                pickerButton.setVisibility(View.VISIBLE);
                pickerButton.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
                break;
            default:
                recordButton.setVisibility(View.VISIBLE);
                recordButton.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                pickerButton.setVisibility(View.GONE);
                break;
        }
    }
}
