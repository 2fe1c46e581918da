/*
 * Turns an integer view type into a survey row. viewResourceForViewType picks the layout to
 * inflate, newViewHolder picks the holder class that wraps it, and createViewHolder runs both and
 * then applies font customization to the inflated tree. The two lookups are parallel if-chains
 * keyed on the same numbers and must be edited together; a type added to only one would pair a
 * holder with a layout it was not written for. Any type missing from the lists falls through to
 * the empty layout and EmptyViewHolder instead of failing.
 */
package de.dalvorio.mQuestSurvey.survey.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.survey.SurveyAccess;
import de.dalvorio.mQuestSurvey.ui.utils.FontUtils;

public class ViewHolderFactory {
    public static AbstractViewHolder createViewHolder(ViewGroup parent, int viewType,
                                                      ViewHolderEventListener eventListener, SurveyAccess surveyAccess) {
		// Layout is chosen first because the holder constructors look up their child views in the
		// inflated tree.
		int layoutId = viewResourceForViewType(viewType);
        // Passing parent lets the layout's root read its layout params from the parent, while
        // false leaves attaching the view to the list itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        final AbstractViewHolder viewHolder = newViewHolder(view, viewType, eventListener, surveyAccess);
        // Runs after the holder is built, so text the constructors set, such as
        // VideoInputViewHolder's button labels, is already there when fonts are applied.
        FontUtils.applyFontCustomization(view);
        return viewHolder;
    }

	private static AbstractViewHolder newViewHolder(View itemView, int viewType,
													ViewHolderEventListener eventListener, SurveyAccess surveyAccess) {
        // 401 and 501 build the same holder class but with different layouts, single choice and
        // multi choice, so the holder must cope with both trees.
        if (viewType == 401) {
			return new ChoiceInputViewHolder(itemView, eventListener);
		} else if (viewType == 501) {
            return new ChoiceInputViewHolder(itemView, eventListener);
        } else if (viewType == 201 || viewType == 301) {
            // Only some holders take surveyAccess; UserInputViewHolder reads it once in its
            // constructor to set IME options.
            return new UserInputViewHolder(itemView, eventListener, surveyAccess);
        } else if (viewType == 303) {
        	return new DatePickerViewHolder(itemView, eventListener, surveyAccess);
        } else if (viewType == 304) {
            return new TimePickerViewHolder(itemView, eventListener, surveyAccess);
        } else if (viewType == 103) {
            return new CodedAnswerViewHolder(itemView, eventListener);
        } else if (viewType == 107) {
			return new EditTextViewHolder(itemView, eventListener, surveyAccess);
        } else if (viewType == 602) {
            return new RankInfoViewHolder(itemView, eventListener);
        } else if (viewType == 601) {
            return new RankViewHolder(itemView, eventListener);
        } else if (viewType == 703) {
            return new PhotoInputViewHolder(itemView, eventListener);
        } else if (viewType == 705) {
            return new MarkingPictureViewHolder(itemView, eventListener);
        } else if (viewType == 704) {
            return new PhotoPreviewViewHolder(itemView, eventListener);
        } else if (viewType == 706) {
            return new NoteInputViewHolder(itemView, eventListener);
        } else if (viewType == 707) {
            return new ClearNoteViewHolder(itemView, eventListener);
        } else if (viewType == 701) {
            return new MediaInfoViewHolder(itemView, eventListener);
        } else if (viewType == 702) {
            return new MediaAudioViewHolder(itemView, eventListener);
        } else if (viewType == 708) {
            return new VideoInputViewHolder(itemView, eventListener);
        } else if (viewType == 9003) {
            return new SingleTextViewHolder(itemView, eventListener);
        } else if (viewType == 9004) {
            return new SingleButtonViewHolder(itemView, eventListener);
        } else if (viewType == 9001) {
            return new SeparatorViewHolder(itemView, eventListener);
        } else if (viewType == 9002) {
            return new ImageViewHolder(itemView, eventListener);
        } else if (viewType == 709) {
            return new FileInputViewHolder(itemView, eventListener);
        } else if (viewType == 710) {
            return new GPSInputViewHolder(itemView, eventListener);
        } else if (viewType == 711) {
            return new GeneralNfcViewHolder(itemView, eventListener);
        } else if (viewType == 101) {
            return new SurveyElementTextViewHolder(itemView, eventListener);
        } else if (viewType == 102) {
            return new SurveyElementTextViewHolder(itemView, eventListener);
        } else if (viewType == 202) {
            return new OpticalCodeViewHolder(itemView, eventListener, surveyAccess);
        } else if (viewType == 203) {
            return new AztecScanViewHolder(itemView, eventListener);
        } else if (viewType == 105) {
            return new ChapterNavigationViewHolder(itemView, eventListener);
        } else if (viewType == 106) {
            return new ChapterNavigationViewHolder(itemView, eventListener);
        } else if (viewType == 104) {
            return new SurveyElementValidationViewHolder(itemView, eventListener);
        } else if (viewType == 302) {
            return new SeekBarInputViewHolder(itemView, eventListener);
        } else if (viewType == 402) {
            return new ImapViewHolder(itemView, eventListener);
        } else if (viewType == 403) {
            return new MCMSHeaderViewHolder(itemView, eventListener);
        } else if (viewType == 801) {
            return new DragAndDropViewHolder(itemView, eventListener);
        } else {
            return new EmptyViewHolder(itemView, eventListener);
        }
    }

    private static int viewResourceForViewType(int viewType) {
		// Assigned exactly once in every branch, ending with the final else, so it is always set
		// when returned.
		int layoutId;
        if (viewType == 401) {
			layoutId = R.layout.survey_element_single_choice;
		} else if (viewType == 501) {
        	layoutId = R.layout.survey_element_multi_choice;
        } else if (viewType == 201 || viewType == 301) {
            layoutId = R.layout.survey_element_user_input;
        } else if (viewType == 303) {
        	layoutId = R.layout.survey_element_date_picker;
        } else if (viewType == 304) {
            layoutId = R.layout.survey_element_time_picker;
        } else if (viewType == 103) {
            // 103 is the only layout here named with the qntype_ prefix instead of
            // survey_element_.
            layoutId = R.layout.qntype_codedanswer;
        } else if (viewType == 107) {
        	layoutId = R.layout.survey_element_additional_text_input;
        } else if (viewType == 602) {
            layoutId = R.layout.survey_element_rank_info;
        } else if (viewType == 601) {
            layoutId = R.layout.survey_element_rank;
        } else if (viewType == 703) {
            layoutId = R.layout.survey_element_camera_input;
        } else if (viewType == 705) {
            layoutId = R.layout.survey_element_photo_preview_with_drawing;
        } else if (viewType == 704) {
            layoutId = R.layout.survey_element_photo_preview;
        } else if (viewType == 706) {
            layoutId = R.layout.survey_element_note;
        } else if (viewType == 707) {
            layoutId = R.layout.survey_element_clear_note;
        } else if (viewType == 701) {
            layoutId = R.layout.survey_element_media_info;
        } else if (viewType == 702) {
            layoutId = R.layout.survey_element_media_audio;
        } else if (viewType == 708) {
            layoutId = R.layout.survey_element_video_input;
        } else if (viewType == 9003) {
            layoutId = R.layout.survey_element_single_text_view;
        } else if (viewType == 9004) {
            layoutId = R.layout.survey_element_single_button;
        } else if (viewType == 9001) {
            layoutId = R.layout.survey_element_separator;
        } else if (viewType == 9002) {
            layoutId = R.layout.survey_element_image;
        } else if (viewType == 709) {
            layoutId = R.layout.survey_element_file_input;
        } else if (viewType == 710) {
            layoutId = R.layout.survey_element_gps_input;
        } else if (viewType == 711) {
            layoutId = R.layout.survey_element_general_nfc;
        } else if (viewType == 101) {
            layoutId = R.layout.survey_element_text;
        } else if (viewType == 102) {
            layoutId = R.layout.survey_element_web_view;
        } else if (viewType == 202) {
            layoutId = R.layout.survey_element_optical_code;
        } else if (viewType == 203) {
            layoutId = R.layout.survey_element_aztec_scan;
        } else if (viewType == 105) {
            layoutId = R.layout.survey_element_chapter_list;
        } else if (viewType == 106) {
            layoutId = R.layout.survey_element_chapter_list;
        } else if (viewType == 104) {
            layoutId = R.layout.survey_element_composite_validation;
        } else if (viewType == 302) {
            layoutId = R.layout.survey_element_seek_bar_input;
        } else if (viewType == 402) {
            layoutId = R.layout.survey_element_imap;
        } else if (viewType == 403) {
            layoutId = R.layout.survey_element_mcms_header;
        } else if (viewType == 801) {
            layoutId = R.layout.survey_element_drag_and_drop;
        } else {
            // Unknown types inflate the empty layout, so the list still gets a row instead of
            // throwing.
            layoutId = R.layout.empty;
        }
		return layoutId;
	}

}
