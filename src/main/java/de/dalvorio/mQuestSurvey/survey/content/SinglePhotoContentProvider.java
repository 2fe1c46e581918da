/*
 * Runs a photo question limited to one photo, built on MultiPhotoContentProvider. When the
 * element's quick-photo property is set, the first resume of a stand-alone question with no photo
 * starts the permission check at once. The answer text becomes the photo file's extension, or
 * empty.
 */
package de.dalvorio.mQuestSurvey.survey.content;

import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.mese.types.MediaType;

import java.util.HashMap;

public class SinglePhotoContentProvider extends MultiPhotoContentProvider {
    
    public SinglePhotoContentProvider(ISurveyElement surveyElement) {
        super(surveyElement);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        triggerInitAction();
    }
    
    private void triggerInitAction() {
        boolean quickPhoto = ElementPropertiesReader.getBoolValue(data.getSurveyElement(), "questioning_question_quick_photo", false);
        // The flag is set before checkPermission, so later resumes do not start the flow again;
        // composite parts and questions that already have a photo are skipped.
        if (quickPhoto && !isPartOfComposite && !data.wasInitialActionTriggered() && (getPhotoCount() == 0)) {
            data.setInitialActionTriggered(true);
            checkPermission();
        }
    }
    
    @Override
    protected String getNextPhotoPath() throws MQuestBusinessException {
        // Always requests the path for key 0L, since the question keeps at most one photo.
        return getPhotoFilePath(0L);
    }
    
    @Override 
    protected boolean canQuickClick() {
        return getPhotoCount() > 0; 
    }
    
    @Override
    protected int getMaxPhotoCount() {
        return 1;
    }
    
    @Override
    protected void initFilePaths() {
        // Starts from an empty map before the parent's compatibility step runs.
        data.setResponse(new HashMap<>());
        super.compatibilityInitialization();
    }
    
    /** set extension or empty */
    @Override
    protected void prepareSurveyElementResponse() {
        // Stores only the extension of the first photo's file name, or "" when there is no photo.
        String text = getPhotoCount() > 0 ? MediaType.getExtensionOfFileName(getPhotoAt(0).getPath()) : "";
        data.getSurveyElement().getResponse().setResponseText(text);
    }
}
