/*
 * Lets the user choose a file for a question through a file chooser dialog. It shows the chosen
 * name and a button row, and adds an image preview when BitmapFactory recognises the file as an
 * image. The choice is held in a FileInputResponse. When the response is prepared, the file is
 * copied to a media path built from the questionnaire name, the variable name and the record
 * result id, and the element's response text is updated. Choosing or removing a file moves the
 * view count between two and three, so the count is read before and after the model changes and
 * the difference is reported before the whole range is rebound. initResponseSectionModel restores
 * an earlier answer from the response text and creates the dialog that the choose button opens.
 */
package de.dalvorio.mQuestSurvey.survey.content;

import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.View;
import android.widget.Toast;

import de.dalvorio.core.mese.util.CompatibilityUtil;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.core.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuest.media.MediaControl;
import de.dalvorio.mQuest.mese.types.MediaType;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.ui.survey.photo.ResponseImage;
import de.dalvorio.mQuestSurvey.survey.AbstractSurveyElementContentProvider;
import de.dalvorio.mQuestSurvey.survey.viewholder.AbstractViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.FileInputViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.PhotoPreviewViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.SingleTextViewHolder;
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand;
import de.dalvorio.mQuestSurvey.ui.controller.IQuestionTypeController;
import de.dalvorio.mQuestSurvey.ui.dialog.FileChooserDialog;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;
import de.dalvorio.mQuestSurvey.utils.BitmapUtils;
import de.dalvorio.mQuestSurvey.utils.bitmap.BitmapCache;
import de.dalvorio.mQuestSurvey.utils.bitmap.Screen;
import de.dalvorio.mQuestSurvey.utils.exception.MQuestBusinessExceptionHandler;
import de.dalvorio.mQuestSurvey.utils.fileexplorer.FilePersistence;

import java.io.File;
import java.io.IOException;

/**
 * This class provides the content to the survey view for Questions of type FILE_INPUT.
 * 
 * The visible appearance, may occur in three possible layouts:
 * 1. Before file selection, the 'delete' button is inactive 
 * 2. After file selection, the selected file name is shown and the 'delete' button is activated. 
 * 3. After file selection, when the selected file is a photo, its preview will be displayed as well 
 */

public class FileInputContentProvider extends AbstractSurveyElementContentProvider<FileInputContentProvider.FileInputResponse>
	implements FileChooserDialog.OnFileSelectedListener {

	/**
	 * The positions are fixed: indicator 0, buttons 1, preview 2. Because the preview is last, it
	 * can be inserted or removed without shifting the other rows.
	 */
	private static final int SELECTED_FILE_INDICATOR_VIEW_INDEX = 0; 	// "Selected File" TextView
	private static final int PHOTO_PREVIEW_VIEW_INDEX = 2; 				// photo preview view
	private static final int FILE_INPUT_BUTTONS_INDEX = 1; 				// file chooser and delete buttons
	
	private static final int PHOTO_PREVIEW_VIEW_COUNT = 1;
	/**
	 * Number of views that are always shown: the selected file indicator and the buttons.
	 */
	private static final int FILE_CHOOSER_VIEW_COUNT = 2;
	
	/**
	 * Value Object class to contain the File and original file name.
	 */
	public class FileInputResponse {
		/**
		 * After a restore this is the media path. After a new selection it is the chosen file
		 * itself until prepareSurveyElementResponse copies it.
		 */
		private File file;
		/**
		 * The name shown in the indicator row: the stored response text after a restore, or the
		 * chosen file's own name after a selection.
		 */
		private String origFileName;
		public FileInputResponse(File file, String origFileName){
			this.file = file;
			this.origFileName = origFileName;
		}
	}
	
	protected static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory
			.getLoggingAdaptor(FileInputContentProvider.class.getSimpleName());
	
	private FileChooserDialog fileChooserDialog;
	
	public FileInputContentProvider(ISurveyElement surveyElement) {
		super(surveyElement);
	}

	@Override
	protected void initResponseSectionModel() {
		// Only non-empty response text restores an answer; the extension of the stored name is
		// used to rebuild the media file path.
		if (data.getSurveyElementResponseText() != null && !CompatibilityUtil.isEmpty(data.getSurveyElementResponseText())){
			String fileExtension = MediaType.getExtensionOfFileName(data.getSurveyElementResponseText());
			data.setResponse(new FileInputResponse(getResponseFile(fileExtension), data.getSurveyElementResponseText()));
		}
		
		// This provider is registered as the listener, so selections arrive in onFileSelected.
		fileChooserDialog = FileChooserDialog.create(getContext(), this);
	}
	
	/**
	 * Calculate the File representing the appropriate record result's file input question.
	 * 
	 * Return the resultText as filename and build the accessible path from base directory
	 */
	protected File getResponseFile(String fileExtension){
		File responseFile = null;
		String filePath = null;
		
		try {
			filePath = getResponseFilePath(fileExtension);
		} catch (MQuestBusinessException e) {
			// When the path cannot be built, the handler is given the exception and the method
			// returns null.
			MQuestBusinessExceptionHandler.handle(getContext(), e);
		}
		
		if (filePath != null){
			responseFile = new File(filePath);
		}
		
		return responseFile;
	}
	
	protected String getResponseFilePath(String fileExtension) throws MQuestBusinessException {
		IQuestionTypeController ctrl = getQuestionTypeController();
		
		String questionnaireName = ctrl.getQnnaireName();
		int resultId = ctrl.getRecordResultID(); 
		String mediaFileName = MediaControl.getMediaResponseFilename(questionnaireName, data.getSurveyElement().getVarname(), resultId, fileExtension, 0L, false);
		return FilePersistence.getMediaDirectory(getContext()) + File.separator + mediaFileName;
	}
	
	
	@Override
	protected int getResponseSectionViewCount() {
		// Gives 2 without an image and 3 with one.
		return FILE_CHOOSER_VIEW_COUNT + (isPhotoFile() ? PHOTO_PREVIEW_VIEW_COUNT : 0);
	}

	protected boolean isPhotoFile(){
		if (data.getResponse() == null || data.getResponse() == null)
			return false;
		
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Only the header is decoded, so no pixels are loaded; outMimeType is set only when the
		// format is recognised as an image.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(data.getResponse().file.getPath(), opts);
		return opts.outMimeType != null;
	}
	
	@Override
	protected void bindViewInResponseSectionAt(int position, AbstractViewHolder viewHolder) {
		switch (position){
		case SELECTED_FILE_INDICATOR_VIEW_INDEX:
			bindSelectedFileIndicator((SingleTextViewHolder)viewHolder);
			break;
		case FILE_INPUT_BUTTONS_INDEX:
			bindFileInput((FileInputViewHolder)viewHolder);
			break;
		case PHOTO_PREVIEW_VIEW_INDEX:
			bindPhotoPreview((PhotoPreviewViewHolder)viewHolder);
			break;
		default:
			break;
		}
		// Applied after every case, including unknown positions, so the whole section follows the
		// disabled state.
		viewHolder.setEnabled(!super.disableResponseSection());
	}
	
	protected void bindSelectedFileIndicator(SingleTextViewHolder viewHolder){
		viewHolder.setPadding((int)(5 * Screen.getDensity(getContext())));

		// With no file the label is followed by an empty name.
		String selectedFileName = data.getResponse() != null 
									? data.getResponse().origFileName
									: "";
		viewHolder.setText(String.format("%s %s", I18NTexts.getI18NText("FILE_EXPLORER_SELECTED_FILE_LABEL"), selectedFileName));
	}

	protected void bindFileInput(FileInputViewHolder viewHolder){
		boolean isDeleteButtonEnabled = (data.getResponse() != null);
		viewHolder.setDeleteEnabled(isDeleteButtonEnabled);	
	}	
		
	protected void bindPhotoPreview(PhotoPreviewViewHolder viewHolder){
		// doing a reset first to make the view refresh when it is reused for displaying another image
		viewHolder.setVisibility(View.GONE);
		// Column 0 is reset before it is shown again, so a reused holder does not keep the
		// previous image state.
		viewHolder.setRemovable(0, false);
		
		Point imageBounds = getPreviewBounds(data.getResponse().file.getAbsolutePath(), false);
		
		viewHolder.setVisibility(0, View.VISIBLE);
		viewHolder.setPreviewBoundsAtColumn(0, imageBounds);
		viewHolder.setImageAtColumn(0, new ResponseImage(data.getResponse().file.getAbsolutePath()), imageBounds.x, BitmapCache.getInstance());
	}
	
	protected Point getPreviewBounds(String imagePath, boolean isResponse){
		// Width is capped at the preview width and the height keeps the aspect ratio; images are
		// never enlarged. Example: 4000x3000 with a preview width of 1000 gives a factor of 0.25
		// and a size of 1000x750, while 800x600 stays 800x600.
		Point imageBounds = BitmapUtils.getPhotoFileBounds(imagePath, isResponse);
		float scaledWidth = Math.min(imageBounds.x, Screen.getPreviewWidth(getContext(), 1));
		float widthScaleFactor = scaledWidth / imageBounds.x;
		float scaledHeight = imageBounds.y * widthScaleFactor;
		return new Point((int) scaledWidth, (int) scaledHeight);
	}
	
	@Override
	protected void prepareSurveyElementResponse() {
		if (data.getResponse() != null){
			String fileExtension = MediaType.getExtensionOfFileName(data.getResponse().file.getName());
			// For a freshly chosen file the destination differs from the held file, so the
			// previously stored media file is deleted before the copy. A restored answer already
			// points at its destination, so it is neither deleted nor copied.
			File destination = getResponseFile(fileExtension);
			if (!destination.equals(data.getResponse().file)) {
				deleteResponseFile();
				
				try {
					AbstractEnvAdaptorFactory.getInstance().copyFile(data.getResponse().file, destination);
				} catch (IOException e) {
					// A failed copy only shows a toast and writes a log entry; the response text
					// below is still set.
					Toast.makeText(activity, I18NTexts.getI18NText("FILE_EXPLORER_ERROR_COPYING_FILE"), Toast.LENGTH_SHORT).show();
					log.error("Error while saving selected file: " + e.getMessage());
				}
			}
			// The response text is the held file's name; on a restore only its extension is used,
			// to rebuild the media path.
			data.getSurveyElement().getResponse().setResponseText(data.getResponse().file.getName());
		} else if (data.getSurveyElementResponseText() != null && !CompatibilityUtil.isEmpty(data.getSurveyElementResponseText())){
			// With no response but stored text, the user removed the file, so the stored media
			// file is deleted and the text is cleared.
			deleteResponseFile();
			data.getSurveyElement().getResponse().setResponseText("");
		}
	}
	
	private void deleteResponseFile(){
		String currentResponseFileName = data.getSurveyElementResponseText();
		if (currentResponseFileName != null && !CompatibilityUtil.isEmpty(currentResponseFileName)){
			// The media file is found by the extension of the stored name, which is the same way
			// initResponseSectionModel builds it.
			getResponseFile(MediaType.getExtensionOfFileName(currentResponseFileName)).delete();
		}
	}

	@Override
	protected void onResponseItemClicked(int position, View view) {
		// Both buttons share the buttons row, so the click is dispatched by view id.
		switch(view.getId()){
		case R.id.filechooser_button_dialog:
			fileChooserDialog.show();
			break;
		case R.id.filechooser_delete_button:
			confirmDelete();
			break;
		default:
			break;
		}
	}
	
	private void confirmDelete(){
		AbstractMQuestCommand deleteCommand = new AbstractMQuestCommand(getContext()) {
			
			@Override
			public void runCmd() {
				onFileRemoved();
			}
		};
		
		DialogFactory.displayYesOrNoDialog(getContext(), 
				I18NTexts.getI18NText("MEDIA_DELETE_TITLE"), 
				I18NTexts.getI18NText("MEDIA_DELETE_MES"), 
				3, 
				deleteCommand, 
				null);
	}
	
	private void onFileRemoved() {
		// The count is read before the response is cleared so that notifyViewCountChanged can see
		// whether the preview row goes away.
		int oldViewCount = getResponseSectionViewCount();
		
		// delete the task mapping of the media file
		if (data.getResponse() != null) {
			// The task mapping is keyed by the file name without its extension. The file itself is
			// deleted later, in prepareSurveyElementResponse.
			String devicePath = MediaType.getFileNameWithoutExtension(data.getResponse().file.getName());
			AbstractQuestioningBaseFactory.getInstance().getTaskDAO().deleteMappingForMediaFile(devicePath);
		}
		
		data.setResponse(null);
		
		int newViewCount = getResponseSectionViewCount();
		
		notifyViewCountChanged(oldViewCount, newViewCount);
		notifyResponseItemRangeChanged(0, newViewCount);
		
		triggerReaction();
	}
	
	@Override
	public void onFileSelected(File file) {
		// A null or missing file leaves the model unchanged and only shows a toast.
		if (file != null && file.exists()){
			int oldViewCount = getResponseSectionViewCount();
			
			data.setResponse(new FileInputResponse(file, file.getName()));
			
			int newViewCount = getResponseSectionViewCount();
			notifyViewCountChanged(oldViewCount, newViewCount);
			notifyResponseItemRangeChanged(0, newViewCount);
			
			triggerReaction();
		} else {
			Toast.makeText(getContext(), I18NTexts.getI18NText("FILE_EXPLORER_SELECTED_INVALID_FILE"), Toast.LENGTH_SHORT).show();
		}
	}

	private void notifyViewCountChanged(int oldViewCount, int newViewCount) {
		// Example: going from 2 to 3 inserts one row at position 2, going from 3 to 2 removes one
		// row at position 2, and equal counts report nothing.
		if (oldViewCount < newViewCount){
			notifyResponseItemRangeInserted(oldViewCount, newViewCount - oldViewCount);
		} else if (oldViewCount > newViewCount){
			notifyResponseItemRangeRemoved(oldViewCount-1, oldViewCount - newViewCount);
		}
	}

	@Override
	protected int getResponseViewType(int position) {
		// Positions outside 0 to 2 keep this default type.
		int viewTypeId = 99;
		switch (position){
		case SELECTED_FILE_INDICATOR_VIEW_INDEX:
			viewTypeId = 9003;			
			break;
		case FILE_INPUT_BUTTONS_INDEX:
			viewTypeId = 709;
			break;
		case PHOTO_PREVIEW_VIEW_INDEX:
			viewTypeId = 704;
			break;
		}
		return viewTypeId;
	}
	@Override
	protected void resetChoiceForCoding(boolean triggerReaction) {
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only the preview depends on the screen width, so it is the only row rebound, and only
		// when an image is shown.
		if (isPhotoFile()){
			notifyResponseItemChanged(PHOTO_PREVIEW_VIEW_INDEX);
		}
	}
}
