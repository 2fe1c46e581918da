/*
 * Handles a drawn-note question whose response is a Bitmap kept in a media file.
 * initResponseSectionModel derives the file path from the questionnaire name, media variable name
 * and record id, then loads any existing bitmap from it. The response section holds two items, the
 * note view at position 0 and the clear control at position 1. Drawing callbacks and clear clicks
 * change only the in-memory bitmap. prepareSurveyElementResponse later writes the bitmap as PNG,
 * or deletes the file, and sets the response text.
 */
package de.dalvorio.mQuestSurvey.survey.content;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.view.View;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.media.MediaControl;
import de.dalvorio.mQuest.mese.types.MediaType;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.survey.AbstractSurveyElementContentProvider;
import de.dalvorio.mQuestSurvey.survey.viewholder.AbstractViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.NoteInputViewHolder;
import de.dalvorio.mQuestSurvey.ui.activities.qnTypes.NoteView;
import de.dalvorio.mQuestSurvey.ui.controller.IQuestionTypeController;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;
import de.dalvorio.mQuestSurvey.utils.BitmapUtils;
import de.dalvorio.mQuestSurvey.utils.bitmap.Screen;
import de.dalvorio.mQuestSurvey.utils.exception.MQuestBusinessExceptionHandler;
import de.dalvorio.mQuestSurvey.utils.fileexplorer.FilePersistence;

import java.io.File;

public class NoteInputContentProvider extends AbstractSurveyElementContentProvider<Bitmap> {

	private static final int NOTE_VIEW_INDEX = 0;
	private static final int NOTE_CLEAR_VIEW_INDEX = 1;
	private IMQuestLoggingAdaptor log;
	/**
	 * Set in initResponseSectionModel; it stays null when resolving the media variable name fails.
	 */
	private String noteResponseFilePath;

	/**
	 * initializes AbstractSurveyElementContentProvider
	 *
	 * @param pElement
	 *            mQ element that should be provided by this instance
	 */
	public NoteInputContentProvider(ISurveyElement pElement) {
		super(pElement);
	}

	@Override
	protected void initResponseSectionModel() {
		// The logger is created here rather than at construction, so it must come before
		// loadExistingNoteBitmap, whose error branch uses it.
		log = AbstractLoggingAdaptorFactory.getLoggingAdaptor(NoteInputContentProvider.class.getName());
		noteResponseFilePath = getNoteResponseFilePath();
		data.setResponse(loadExistingNoteBitmap(noteResponseFilePath));
	}

	private String getNoteResponseFilePath() {
		String noteFilePath = null;
		try {
			IQuestionTypeController questionTypeController = getQuestionTypeController();
			AbstractQuestioningBaseFactory questioningBaseFactory = AbstractQuestioningBaseFactory.getInstance();
			String fullMediaVarname = questioningBaseFactory.getQuestioningBD().getMediaVarname(questionTypeController.getQningId(), data.getSurveyElement());

			// The filename is built from the questionnaire name, the full media variable name and
			// the record result id, and the file sits directly in the media directory.
			String noteResponseFilename = MediaControl.getMediaResponseFilename(questionTypeController.getQnnaireName(), fullMediaVarname, questionTypeController.getRecordResultID(), 18, 0, 0L);
			noteFilePath = FilePersistence.getMediaDirectory(getContext()) + File.separator + noteResponseFilename;
		} catch (MQuestBusinessException e) {
			// On failure the exception goes to the shared handler and null is returned as the
			// path.
			MQuestBusinessExceptionHandler.handle(getContext(), e);
		}
		return noteFilePath;
	}

	private Bitmap loadExistingNoteBitmap(String pNoteFilePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		try {
			// check which API version (lower than 11? then copy bitmap to get mutable instance)
			if (android.os.Build.VERSION.SDK_INT >= 11) {
				// A mutable bitmap lets the note view draw onto the loaded image; with no file on
				// disk, decodeFile yields null and the note starts empty.
				options.inMutable = true;
				return BitmapFactory.decodeFile(pNoteFilePath, options);
			} else {
				Bitmap originalBitmap = BitmapFactory.decodeFile(pNoteFilePath);
				// Older APIs cannot decode mutably, so the image is copied into a mutable
				// ARGB_8888 bitmap; the null check covers a missing file.
				return originalBitmap != null ? originalBitmap.copy(Bitmap.Config.ARGB_8888, true) : null;
			}
		} catch (OutOfMemoryError e) {
			log.error("The application ran out of memory while loading the existing image response of a note question!", e);
			DialogFactory.displayOkDialog(getContext(), I18NTexts.getI18NText("GENERIC_INFORMATION"), I18NTexts.getI18NText("QUESTIONING_OUT_OF_MEMORY_WHILE_LOADING_IMAGE_DATA_INFORMATION"), 3, null);
			return null;
		}
	}

	@Override
	protected int getResponseSectionViewCount() {
		return 2;
	}

	@Override
	protected int getResponseViewType(int pPosition) {
		// Position 1 gets the clear-control type; position 0 and any other position get the
		// note-view type.
		switch (pPosition) {
		case NOTE_CLEAR_VIEW_INDEX:
			return 707;
		case NOTE_VIEW_INDEX:
		default:
			return 706;
		}
	}

	@Override
	protected void bindViewInResponseSectionAt(int pPosition, AbstractViewHolder pHolder) {
		// Only the note view needs binding; the clear row only takes the enabled state set below.
		if (pPosition == NOTE_VIEW_INDEX) {
			bindNoteView((NoteInputViewHolder) pHolder);
		}

		pHolder.setEnabled(!super.disableResponseSection());
	}

	private void bindNoteView(NoteInputViewHolder pHolder) {
		Point screen = Screen.getDisplaySize(getContext());

		Point size;
		// The drawing area is based on the shorter screen side and then shrunk; a 1080x1920
		// portrait screen gives 1080, then 1047 wide and 723 high.
		if (screen.x > screen.y) {
			size = new Point(screen.y, screen.y);
		} else {
			size = new Point(screen.x, screen.x);
		}

		// reduce size a bit
		size.x = (int) (size.x * 0.97);
		size.y = (int) (size.y * 0.67);

		pHolder.setSize(size);

		// A null response clears the view, which covers both a missing file and a cleared note.
		if (data.getResponse() != null)
			pHolder.setBitmap(data.getResponse());
		else
			pHolder.clear();
	}

	@Override
	protected void prepareSurveyElementResponse() {
		File file = new File(noteResponseFilePath);

		if (data.getResponse() != null) {
			// The PNG overwrites the file at the same path, and the response text becomes that
			// file's extension as computed by MediaType.
			BitmapUtils.writeBitmapToOutStream(file, data.getResponse(), 0, Bitmap.CompressFormat.PNG);

			String currentResponseText = MediaType.getExtensionOfFileName(file.getName());
			data.getSurveyElement().getResponse().setResponseText(currentResponseText);
		} else {
			// delete image, because response bitmap is null
			file.delete();
			data.getSurveyElement().getResponse().setResponseText("");
		}
	}

	@Override
	protected void resetChoiceForCoding(boolean pIsCodingMode) {
		// nothing to do
	}

	@Override
	protected void onResponseItemClicked(int pPosition, View pView) {
		if (pView.getId() == R.id.clearNote) {
			// Clearing only drops the in-memory bitmap; the file is deleted at the next
			// prepareSurveyElementResponse.
			data.setResponse(null);
			notifyResponseItemChanged(NOTE_VIEW_INDEX);

			triggerReaction();
		}
	}

	@Override
	protected void onResponseNoteBitmapAdded(int pPosition, NoteView pNoteView, Bitmap pBitmap) {
		// Unlike clearing, adding a bitmap does not call notifyResponseItemChanged.
		data.setResponse(pBitmap);
		triggerReaction();
	}

	@Override
	public void onNoteBitmapChanged(int pPosition, NoteView pNoteView) {
		// not needed
	}

	@Override
	public void onConfigurationChanged(Configuration pNewConfig) {
		// Rebinding the note view recomputes its size from the new display dimensions.
		notifyResponseItemChanged(NOTE_VIEW_INDEX);
	}
}
