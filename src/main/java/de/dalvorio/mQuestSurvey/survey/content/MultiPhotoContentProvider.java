package de.dalvorio.mQuestSurvey.survey.content;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.base.ui.model.ISurveyElementResponse;
import de.dalvorio.mQuest.media.MediaControl;
import de.dalvorio.mQuestSurvey._mq.ui.survey.photo.ResponseImage;
import de.dalvorio.mQuestSurvey.ui.controller.IQuestionTypeController;
import de.dalvorio.mQuestSurvey.utils.fileexplorer.FilePersistence;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * supports edit and adding of multiple photos.<br/>
 * result supports multiple files; number in filename is a timestamp.
 */
public class MultiPhotoContentProvider extends AbstractPhotoPreviewContentProvider<Map<String, ResponseImage>> {
	private IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.getLoggingAdaptor(MultiPhotoContentProvider.class.getName());

	/**
	 * initializes AbstractPhotoPreviewContentProvider
	 *
	 * @param pElement mQ element that should be provided by this instance
	 */
	public MultiPhotoContentProvider(ISurveyElement pElement) {
		super(pElement);
	}

	@Override
	protected int getPhotoCount() {
		return data.getResponse().size();
	}

	@Override
	protected int getMaxPhotoCount() {
		return -1;
	}

	@Override
	protected ResponseImage getPhotoAt(int pIndex) {
		// reverse list (new at begin)
		List<ResponseImage> list = getOrderedPhotoList();
		// The ordered list is oldest first, so display index 0 takes the last element. With 3
		// photos, pIndex 0 maps to list index 2.
		return list.get(list.size() - 1 - pIndex);
	}

	@Override
	protected ResponseImage getPhoto(String pPath) {
		return data.getResponse().get(pPath);
	}

	@Override
	protected String getNextPhotoPath() throws MQuestBusinessException {
		// The current time in milliseconds becomes the new file index.
		return getPhotoFilePath(System.currentTimeMillis());
	}

	@Override
	protected void onPhotoAdded(String pPath) {
		// determine number of rows before insert
		int oldRows = calculateNumberOfPreviewRows();
		// insert new path
		data.getResponse().put(pPath, new ResponseImage(pPath));
		// determine number of rows after insert
		int currentRows = calculateNumberOfPreviewRows();


		// if row added
		if (oldRows < currentRows) {
			// The newest photo is shown first, so a new row appears at the top. Every row then
			// shifts, so all current rows are reported as changed.
			notifyPreviewRowRangeInserted(0, 1);
		}
		// rows changed...
		notifyPreviewRowRangeChanged(0, currentRows);
	}

	@Override
	protected void onEditPhoto(String pPath, String[] pShapes) {
		// pPath must already be a key of the response map.
		data.getResponse().get(pPath).setShapes(pShapes);

		super.onEditPhoto(pPath, pShapes);
	}

	@Override
	protected void onPhotoRemoved(String pPath) {
		// determine row index of changed photo
		int photoRow = getRowOfPhoto(pPath);
		int oldRows = calculateNumberOfPreviewRows();
		// remove path
		data.getResponse().remove(pPath);
		// get new row count
		int currentRows = calculateNumberOfPreviewRows();

		if (oldRows > currentRows) {
			notifyPreviewRowRangeRemoved(photoRow, 1);
		}

		// Every photo after the removed one moves back one slot. So each row from photoRow to the
		// last remaining row is refreshed.
		int leftRows = currentRows - photoRow;
		// notify change until reaching last row (that may be less or equal to old rows)
		if (photoRow < currentRows) {
			notifyPreviewRowRangeChanged(photoRow, leftRows);
		}

		triggerReaction();
	}

	private int getRowOfPhoto(String pPath) {
		// find photo image index
		List<ResponseImage> list = getOrderedPhotoList();
		int imageIndex = list.indexOf(data.getResponse().get(pPath));
		// flip position (reversed item order - first added = last position)
		int reverseIndex = data.getResponse().size() - 1 - imageIndex;
		// calculate row index based on column count
		int rowIndex = (int) Math.floor((double) reverseIndex / calculateNumberOfPreviewColumns());
		return rowIndex;
	}

	@Override
	protected void initResponseSectionModel() {
		try {
			IQuestionTypeController controller = getQuestionTypeController();
			qnnaireName = controller.getQnnaireName();
			recordResultID = controller.getRecordResultID();

			AbstractQuestioningBaseFactory questFactory = AbstractQuestioningBaseFactory.getInstance();
			mediaVarName = questFactory.getQuestioningBD().getMediaVarname(controller.getQningId(), data.getSurveyElement());

			initFilePaths();
		} catch (MQuestBusinessException e) {
			log.error("Error while loading multi-photo file-paths!", e);
		}
	}

	protected void initFilePaths(){
		data.setResponse(new HashMap<String, ResponseImage>());
		// The response text is a ';'-separated list of file indices. An entry that fails to parse
		// is logged and skipped, and the others still load.
		String[] indexes = data.getSurveyElement().getResponse().getResponseText().split(";");
		for(String indexText : indexes){
			// load every file path listed in response text as at positions in model
			try {
				long index = Long.parseLong(indexText);
				String path = getPhotoFilePath(index);
				data.getResponse().put(path, new ResponseImage(path));
			} catch (MQuestBusinessException | NumberFormatException e) {
				log.error("Error initializing multi-photo response file-paths.", e);
			}
		}
	}

	@Override
	protected void prepareSurveyElementResponse() {
		ISurveyElementResponse response = data.getSurveyElement().getResponse();

		List<Long> indexes = new ArrayList<>();
		for(String path : data.getResponse().keySet()){
			// Key set order of a HashMap is unspecified, so the stored indices are in no
			// particular order.
			Long index = MediaControl.extractIndex(new File(path).getName());
			indexes.add(index);
		}
		response.setResponseText(MediaControl.multiPhotoResponseFromIndices(indexes));
	}

	/**
	 * @return sorted (not reversed) list of added photos
	 */
	private List<ResponseImage> getOrderedPhotoList() {
		ArrayList<ResponseImage> imgList = new ArrayList<ResponseImage>(data.getResponse().values());
		Collections.sort(imgList, new Comparator<ResponseImage>() {
			@Override
			public int compare(ResponseImage pLeft, ResponseImage pRight) {
				// Sorting by path string is chronological only while all timestamps have the same
				// number of digits.
				return pLeft.getPath().compareTo(pRight.getPath());
			}
		});
		return imgList;
	}

	private String qnnaireName;
	private int recordResultID;
	private String mediaVarName;

	/**
	 * Builds the list from the files found in the media directory rather than from the response
	 * text. qnnaireName, mediaVarName and recordResultID must be set by initResponseSectionModel
	 * first.
	 */
	protected void compatibilityInitialization() {
		try {
			// new way is to store file paths as concatenated in response text - this was the old compatible way
			List<Long> fileIndices;
			fileIndices = MediaControl.getAllMediaFileIndexes(FilePersistence.getMediaDirectory(getContext()), qnnaireName, mediaVarName, recordResultID);
			for (Long index : fileIndices) {
				String path = super.getPhotoFilePath(index);
				data.getResponse().put(path, new ResponseImage(path));
			}
		} catch (MQuestBusinessException e) {
			log.error("Error while loading multi-photo file-paths!", e);
		}
	}
}
