/*
 * Survey element response whose survey element id can be set to a chapter id.
 */
package de.dalvorio.mQuest.base.businesslogic.model;

import de.dalvorio.mQuest.base.ui.model.ISurveyElementResponse;

public interface IBChapterResponse extends ISurveyElementResponse {

    public void setSurveyElementId(int chapterId);

}
