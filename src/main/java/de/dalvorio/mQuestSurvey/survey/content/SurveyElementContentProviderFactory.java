/*
 * Maps a survey element to the content provider that renders and collects its answer.
 * createContentProvider switches on the element's type. For several types it hands off to a helper
 * that switches again on the choice type, and some of those branches are further decided by
 * boolean element properties. Every branch yields a provider: unmatched values fall back to an
 * empty, text or number provider, depending on the helper. The chosen provider then gets the
 * activity as context and the composite flag, and only after that is initialize called. All
 * members are static and no state is kept between calls.
 */
package de.dalvorio.mQuestSurvey.survey.content;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BQuestion;
import de.dalvorio.mQuest.base.config.MQuestPropertyKeys;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuestSurvey._mq.custom.dn_cam.DNGridPhotoContentProvider;
import de.dalvorio.mQuestSurvey.survey.AbstractSurveyElementContentProvider;
import de.dalvorio.mQuestSurvey.ui.activities.AbstractQuestionTypeActivity;

/**
 * Creates the SurveyElementContentProvider matching a survey element.
 */
public class SurveyElementContentProviderFactory {

    /**
     * creates a SurveyElementContentProvider for the given ISurveyElement. This will be chosen by Type & ChoiceType of the element.
     *
     * @param partOfComposite
     *               true if the returned content provider is part of another content provider acting as container
     */
    public static AbstractSurveyElementContentProvider createContentProvider(AbstractQuestionTypeActivity activity, ISurveyElement element, boolean partOfComposite) {
        AbstractSurveyElementContentProvider provider;
        // Types 1 and 2 share one helper, and 101 to 103 share one provider class. Any type not
        // listed, for example 5 or 9, gets an EmptySurveyElementContentProvider rather than null,
        // so the calls after the switch always have a provider to work on.
        switch (element.getType()) {
            case 1:
            case 2:
                provider = createMCContentProvider(element);
                break;
            case 3:
                provider = createUITContentProvider(element);
                break;
            case 4:
                provider = createUINContentProvider(element);
                break;
            case 7:
                provider = new RankInputContentProvider(element);
                break;
            case 11:
                provider = new DragAndDropContentProvider(element);
                break;
            case 8:
                provider = createMediaContentProvider(element);
                break;
            case 10:
                provider = new HeatMapContentProvider(element);
                break;
            case 101:
            case 102:
            case 103:
                provider = new ChapterNavigationContentProvider(element);
                break;
            case 104:
                provider = new DynamicChapterNavigationContentProvider(element);
                break;
            default:
                provider = new EmptySurveyElementContentProvider(element);
                break;
        }

        // Context and the composite flag are set before initialize runs, so both are in place
        // while it executes. The caller gets back a provider that has already been initialized.
        provider.setContext(activity);
        provider.setPartOfComposite(partOfComposite);
        provider.initialize();

        return provider;
    }

    private static AbstractSurveyElementContentProvider createMCContentProvider(ISurveyElement element) {
        AbstractSurveyElementContentProvider provider;
        // Only type 2 counts as multi-choice; type 1 takes the single-choice branch. In either
        // branch, choice type 6 picks the image-map variant and any other choice type the plain
        // provider.
        boolean multiChoice = (element.getType() == 2);
        if (multiChoice) {
            if (element.getChoiceType() == 6) {
                provider = new MultiChoiceImageMapContentProvider(element);
            } else {
                provider = new MultiChoiceContentProvider(element);
            }
        } else {
            if (element.getChoiceType() == 6) {
                provider = new SingleChoiceImageMapContentProvider(element);
            } else {
                provider = new SingleChoiceContentProvider(element);
            }
        }
        return provider;
    }

    private static AbstractSurveyElementContentProvider createUITContentProvider(ISurveyElement element) {
        AbstractSurveyElementContentProvider provider;
        switch (element.getChoiceType()) {
            case 15:
            case 16:
                provider = new AclContentProvider(element);
                break;

            // The boolean element property questioning_question_aztec_reader decides between the
            // Aztec reader and the general optical code provider, and counts as false when absent.
            case 28:
                if (ElementPropertiesReader.getBoolValue(element, "questioning_question_aztec_reader", false)) {
                    provider = new AztecReaderContentProvider(element);
                } else {
                    provider = new OpticalCodeContentProvider(element);
                }
                break;

            case 27:
                // The cast assumes every element reaching choice type 27 is a BQuestion; any other
                // ISurveyElement implementation throws ClassCastException here.
                BQuestion question = (BQuestion) element;
                String autoCompletionList = question.getAutoCompletionList();
                // The checks run in order: e-ticket reading wins over the general NFC reader,
                // which wins over text input. Only when neither NFC option is enabled does the
                // autocompletion list matter. A null or empty list gives plain text input, and any
                // other value gives the autocompletion provider, the same class used for choice
                // types 15 and 16.
                if (ElementPropertiesReader.isReadETicketEnable(element)) {
                    provider = new NfcContentProvider(element);
                } else if (isGeneralNfcReaderEnabled(element)) {
                    provider = new GeneralNfcContentProvider(element);
                } else if (StringUtil.isNullOrEmptyString(autoCompletionList)) {
                    provider = new TextInputContentProvider(element);
                } else {
                    provider = new AclContentProvider(element);
                }
                break;

            default:
                provider = new TextInputContentProvider(element);
                break;
        }

        return provider;
    }

    /**
     * Returns false for a null element or any type other than 3. Otherwise it reads
     * questioning_question_general_nfc_reader through a new ElementPropertiesReader built over the
     * element's properties, defaulting to false.
     */
    public static boolean isGeneralNfcReaderEnabled(ISurveyElement element) {
        if (element != null && element.getType() == 3) {
            ElementPropertiesReader propertyReader = new ElementPropertiesReader(element.getElementProperties());
            return propertyReader.getElementProperty("questioning_question_general_nfc_reader", false);
        }
        return false;
    }

    private static AbstractSurveyElementContentProvider createUINContentProvider(ISurveyElement element) {
        AbstractSurveyElementContentProvider provider;
        // Choice types 19, 25 and 26 get the seek bar, date and time pickers. Every other choice
        // type, unknown ones included, falls back to number input.
        switch (element.getChoiceType()) {
            case 19:
                provider = new SeekBarInputContentProvider(element);
                break;
            case 25:
                provider = new DatePickerContentProvider(element);
                break;
            case 26:
                provider = new TimePickerContentProvider(element);
                break;
            default:
                provider = new NumberInputContentProvider(element);
                break;
        }

        return provider;
    }

    private static AbstractSurveyElementContentProvider createMediaContentProvider(ISurveyElement element) {
        AbstractSurveyElementContentProvider provider;
        switch (element.getChoiceType()) {
            case 12:
                provider = new AudioInputContentProvider(element);
                break;
            case 13:
                provider = new SinglePhotoContentProvider(element);
                break;
            // The grid camera property is checked before the document scan property, so if both
            // are true the grid camera provider wins. With neither set, the multi-photo provider
            // is used.
            case 30:
                if (useDNCameraModule(element)) {
                    provider = new DNGridPhotoContentProvider(element);
                } else if (useDocumentScanner(element)) {
                    provider = new MultiDocumentScannerContentProvider(element);
                } else {
                    provider = new MultiPhotoContentProvider(element);
                }
                break;
            case 14:
                provider = new VideoInputContentProvider(element);
                break;
            case 18:
                provider = new NoteInputContentProvider(element);
                break;
            case 21:
                provider = new GPSInputContentProvider(element);
                break;
            case 29:
                provider = new FileInputContentProvider(element);
                break;
            case 33:
                provider = new MarkingPictureContentProvider(element);
                break;
            // Unlike the text and number helpers, an unknown media choice type gets an empty
            // provider rather than a default input.
            default:
                provider = new EmptySurveyElementContentProvider(element);
                break;
        }

        return provider;
    }

	/**
	 * Both flags come from element properties under keys defined in MQuestPropertyKeys, and both
	 * default to false when unset.
	 */
	private static boolean useDNCameraModule(ISurveyElement element) {
        return ElementPropertiesReader.getBoolValue(element, MQuestPropertyKeys.CLIENT_QUESTION_DN_CUSTOM_GRID_CAMERA , false);
    }
	
	private static boolean useDocumentScanner(ISurveyElement element) {
        return ElementPropertiesReader.getBoolValue(element, MQuestPropertyKeys.CLIENT_QUESTION_DOCUMENT_SCAN , false);
    }
	
}
