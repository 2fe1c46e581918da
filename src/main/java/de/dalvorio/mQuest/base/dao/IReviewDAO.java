/*
 * Declares persistence operations for review records, addressed by result id, question varname,
 * persist id or questionnaire id: storing or updating, lookups, deletion and fetching the review
 * data that is ready to sync.
 */
package de.dalvorio.mQuest.base.dao;

import de.dalvorio.mQuest.base.businesslogic.model.IBReview;
import de.dalvorio.mQuest.reviewResults.ReviewTO;

public interface IReviewDAO
{
    public void storeOrUpdateReview(IBReview review);

    public IBReview[] getReviewDataByResultId(int resultId);

    public IBReview getReviewDataByResultIdAndVarname(int resultId, String questionVarname);

    /**
     * Takes the lookup keys and the new corrected value together, and returns the resulting review
     * record.
     */
    public IBReview updateOrCreateReviewData(String qnnaireId,
                                             String taskId,
                                             int resultId,
                                             String questionVarname,
                                             String newCorrectedValue, int persistId);

    //Deletion
    public int deleteReviewDataByQuestionnaireId(String questionnaireId);

    public int deleteReviewDataByResultId(int resultId);

    public int deleteReviewDataByPersistId(int persistId);

    public ReviewTO[] getSyncableReviewData();
}
