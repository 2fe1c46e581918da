/*
 * Questioning-flow module for traffic counting. runCmd loads the current questionnaire's traffic
 * settings into the shared CountConfig and then opens one of two count screens. isActive and
 * isMaster derive the module's role from the traffic_mode element property and the stored category
 * selection.
 */
package de.dalvorio.mQuestSurvey.traffic;

import android.content.Intent;

import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuestSurvey._mq.custom.traffic.CountTabsActivity;
import de.dalvorio.mQuestSurvey.custom.AbstractAndroidQningModule;
import de.dalvorio.mQuestSurvey.traffic.ui.activities.CountModuleTabActivity;
import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController;

public class CountModule extends AbstractAndroidQningModule {

    @Override
    public String getModuleName() {
        return I18NTexts.getI18NText("COUNT_MODULE_LABEL");
    }

    @Override
    public void runCmd() {
        IBQuestionnaire currentQuestionnaire = (IBQuestionnaire) QuestioningController.getInstance().getQuestionnaire();
        // Must run before the branch below, because that branch reads useCountScreen2, which is
        // set here.
        CountConfig.instance().initializeCategories(currentQuestionnaire);
        // the count screens read the colours and limits (CountActivity, CountTabsAdapter, CountValidation)
        CountConfig.instance().initializeCategoryColors(currentQuestionnaire);
        CountConfig.instance().initializeCategoryLimits(currentQuestionnaire);

        Intent intent;

        if (CountConfig.instance().useCountScreen2) {

            intent = new Intent(activity, CountTabsActivity.class);

        } else {

            intent = new Intent(activity, CountModuleTabActivity.class);
        }

        // The host activity receives the count screen's result under request code 205.
        activity.startActivityForResult(intent, 205);
    }

    @Override
    public boolean isActive() {
        // Active when at least one category is selected and traffic_mode is not qnning_standalone.
        // A missing traffic_mode reads as "", so it allows activation.
        return CountConfig.Category.Selection.available(activity) && !getCurrentQuestionnaireProperties().getElementProperty("traffic_mode", "").equals("qnning_standalone");
    }

    @Override
    public boolean isMaster() {
        // Master only when traffic_mode is countmodule_standalone; a missing property reads as ""
        // and gives false.
        return getCurrentQuestionnaireProperties().getElementProperty("traffic_mode", "").equals("countmodule_standalone");
    }

    private ElementPropertiesReader getCurrentQuestionnaireProperties() {
        // Expects a current questionnaire; with none, reading its element properties throws
        // NullPointerException.
        final IBQuestionnaire questionnaire = (IBQuestionnaire) QuestioningController.getInstance().getQuestionnaire();
        return new ElementPropertiesReader(questionnaire.getElementproperties());
    }
}
