/*
 * Shows a dialog of questionnaire metadata. runCmd loads a ProjectDataModel, inflates the
 * showprojectdata layout and fills each TextView with a localized label followed by the model
 * value. It then hands the view to DialogFactory with type 4 and no callback. The description row
 * is filled only when displayDescription is set and is hidden otherwise.
 */
package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.ui.model.IQuestionnaire;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.ui.activities.AbstractQuestionTypeActivity;
import de.dalvorio.mQuestSurvey.ui.controller.ProjectDataModel;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;

/**
 * Builds a dialog with meta information about the questionnaire.
 *
 */
public class ShowProjectDataCommand extends AbstractMQuestCommand {

	private IQuestionnaire questionnaire;
	private String qnnaireName;
	private boolean displayDescription;
	
	public ShowProjectDataCommand(Activity activity, IQuestionnaire questionnaire, boolean displayDescription) {
		super(activity);
		this.questionnaire = questionnaire;
		// A null questionnaire gives an empty name instead of a NullPointerException, although the
		// model still receives the null questionnaire.
		this.qnnaireName = (questionnaire != null) ? questionnaire.getQuestionnaireId() : "";
		this.displayDescription = displayDescription;
	}

	@Override
	public void runCmd() {
		ProjectDataModel projectDataModel = new ProjectDataModel(questionnaire, qnnaireName);
		// Loaded before any getter below is read.
		projectDataModel.loadQnnaireData();
		
		LayoutInflater li = activity.getLayoutInflater(); 
		// Inflated with a null parent, so the view is not attached to anything until the dialog
		// takes it.
		View projectDataContainer = li.inflate(R.layout.showprojectdata, null);  
	    TextView name = (TextView) projectDataContainer.findViewById(R.id.projectData_qn_name);
	    name.setText(I18NTexts.getI18NText("QUESTIONING_PRJDATA_QNNAIRE_NAME_LABEL") + projectDataModel.getQnnaireName());
	    
	    
	    TextView desc = (TextView) projectDataContainer.findViewById(R.id.projectData_qn_desc);
	    // When the flag is set but the description is null, the row stays visible and empty.
	    if (displayDescription)
	    {
		    
		    String htmlDescr = projectDataModel.getDescription();
		    if(htmlDescr != null)
		    {
		    	// Newlines are turned into HTML line breaks before the text passes through
		    	// getHtmlText.
		    	htmlDescr = htmlDescr.replace("\n", "<br/>");
		    	// LinkMovementMethod makes links in the spanned text clickable.
		    	desc.setMovementMethod(LinkMovementMethod.getInstance());
		    	
		    	// The cast requires the calling activity to be an AbstractQuestionTypeActivity
		    	// whenever a description is shown.
		    	desc.setText(((AbstractQuestionTypeActivity) activity).getHtmlText(I18NTexts.getI18NText("QUESTIONING_PRJDATA_DESC_LABEL") + htmlDescr), TextView.BufferType.SPANNABLE);
		    }
	    }
	    else
	    {
	    	// hide the bullet 
	    	projectDataContainer.findViewById(R.id.projectData_qn_desc_bullet).setVisibility(View.GONE);
	    	// GONE removes both the bullet and the text from the layout, so they take no space.
	    	desc.setVisibility(View.GONE);
	    }
	    
	    TextView canInt = (TextView) projectDataContainer.findViewById(R.id.projectData_can_int);
	    // Values are joined by string concatenation, so a null shows as the text "null".
	    canInt.setText(I18NTexts.getI18NText("QUESTIONING_KEEP_CANCELED_INTERVIEWS")  + projectDataModel.getKeepCanceledInterviews()); 
	    
	    TextView created = (TextView) projectDataContainer.findViewById(R.id.projectData_created);
	    created.setText(I18NTexts.getI18NText("QUESTIONING_CREATED_LABEL") + projectDataModel.getCreated());
	    TextView lastSaved = (TextView) projectDataContainer.findViewById(R.id.projectData_last_saved);
	    lastSaved.setText(I18NTexts.getI18NText("QUESTIONING_LAST_SAVED_LABEL") + projectDataModel.getLastSaved());
	    TextView version = (TextView) projectDataContainer.findViewById(R.id.projectData_version);
	    version.setText(I18NTexts.getI18NText("QUESTIONING_PRJDATA_QNNAIRE_VERSION") + projectDataModel.getVersion());
	    
	    TextView uuid = (TextView) projectDataContainer.findViewById(R.id.projectData_uuid);
	    // The "UUID: " label is a fixed literal and is not localized.
	    uuid.setText("UUID: " + projectDataModel.getUuid());
	    
	    // Passed as dialog type 4, with null as the last argument.
	    DialogFactory.displayDialogWithView(activity, 
	    		I18NTexts.getI18NText("QUESTIONING_PRJDATA_TITLE"), 
	    		4,
	    		projectDataContainer,
	    		null);


	}

}
