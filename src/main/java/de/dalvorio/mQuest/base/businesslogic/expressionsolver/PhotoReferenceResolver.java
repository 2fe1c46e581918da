package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.impl.TreeType;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;

import java.util.ArrayList;
import java.util.List;

public class PhotoReferenceResolver implements IReplacementSolver {

    public static final String MULTI_PHOTO_FILE_INDEX_DELIM = "_";
    /**
     * Scheme prefix of every URL built in getMediaFilePath; the path segments after it are
     * questionnaire id, result id, varname, choice type, file index and a timestamp.
     */
    public static final String IMG_REF_URL_PROTOCOL = "img-ref://";

    private final IBQuestionnaire qnnaire;
    private final IBResult result;
    private final int subContextId;
    private final DependencyInjection di;

    /**
     * A subContextId of -1 means no iteration context; any other value makes getMediaFilePath ask
     * responseValueBL for the iteration-specific media varname.
     */
    public PhotoReferenceResolver(IBQuestionnaire qnnaire, IBResult result, int subContextId,
            DependencyInjection di) {
        this.qnnaire = qnnaire;
        this.result = result;
        this.subContextId = subContextId;
        this.di = di;
    }

    /**
     * Retrieve a media file reference from a photo question.
     * 
     * @param expression the matched expression
     * @param reference a reference to a photo question, to a multi photo question or to a
     * specific file index (number) of a multi photo question, where the file index determines
     * the number of the photo, that has been taken (starting with 1, not 0!)
     * @return the photo-url or the url of the multiphoto referenced question
     */
    public String solve(String expression, String reference) {
        // fromString may yield null; getReferencedQuestion and getMediaFilePath both turn that
        // into a null path.
        String path = getMediaFilePath(AnswerReferenceMatcher.fromString(reference));
        return path == null ? "???" : path;
    }

    private String getMediaFilePath(AnswerReferenceMatcher reference) {
        IBQuestion referencedQuestion = getReferencedQuestion(reference);
        // Only questions accepted by isSupportedQuestion get a URL; anything else falls through to
        // the final null.
        if (reference != null && referencedQuestion != null && isSupportedQuestion(referencedQuestion)) {
            String qId = qnnaire.getQuestionnaireId();
            // Results with status 9 are addressed by their server-side generated id, all others by
            // their persist id.
            String resultId = result.getStatus() == 9 ? String
                    .valueOf(result.getServersideGeneratedId()) : String.valueOf(result
                    .getPersistId());
            String qVarname = subContextId == -1 ? referencedQuestion
                    .getVarname() : di.bl().responseValueBL().getMediaVarname(qnnaire, result,
                    subContextId, referencedQuestion.getVarname());
            int choiceType = referencedQuestion.getChoiceType();
            String uriPrefix = IMG_REF_URL_PROTOCOL + qId + '/' + resultId + '/' + qVarname + '/'
                    + choiceType + '/';
            boolean isMultiPic = choiceType == 30;
            String resp;
            if (isMultiPic == false) { // simple pic reference
                resp = uriPrefix + "0" + '/' + System.currentTimeMillis();
            }
            else {
                // A multi-photo question that is not in the result tree or has no response yields
                // null, shown as "???".
                String filenameResp = getQuestionResponse(reference.first());
                if (filenameResp == null) {
                    return null;
                }
                if (reference.second() != null) { // reference to specific image
                    // The second part of the reference picks one entry of the response; an index
                    // past the end or an empty entry yields null.
                    String fileIndex = getFileIndex(reference, filenameResp);
                    if (fileIndex == null) {
                        return null;
                    }
                    resp = uriPrefix + fileIndex + '/' + System.currentTimeMillis();
                }
                else { // reference to all images
                    // Each non-empty index becomes one img tag ending in "<br>", with an extra
                    // "<br>" between tags, so "3;;7" gives two tags joined by "<br><br>".
                    String[] fileIndices = getFileIndices(filenameResp);
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < fileIndices.length; i++) {
                        sb.append("<img src=\"");
                        sb.append(uriPrefix);
                        // results with status 9 use 1-based indices instead of the stored file indices
                        sb.append(result.getStatus() == 9 ? i + 1
                                : fileIndices[i]);
                        sb.append('/');
                        sb.append(System.currentTimeMillis());
                        sb.append("\"/>");
                        sb.append("<br>");
                        if (i < fileIndices.length - 1) {
                            sb.append("<br>");
                        }
                    }
                    resp = sb.toString();
                }
            }
            return resp;
        }
        return null;
    }

    private IBQuestion getReferencedQuestion(AnswerReferenceMatcher reference) {
        // A null reference skips the DAO lookup and yields null.
        IBQuestion referencedQuestion = reference != null ? di.dao().questionnaireDao().getQuestion(
                reference.first(), qnnaire) : null;

        return referencedQuestion;
    }

    private boolean isSupportedQuestion(IBQuestion referencedQuestion) {
        return isPhotoQuestion(referencedQuestion) || isMultiPhotoQuestion(referencedQuestion);
    }

    private boolean isPhotoQuestion(IBQuestion referencedQuestion) {
        return referencedQuestion.getType() == 8
                && referencedQuestion.getChoiceType() == 13;
    }

    private boolean isMultiPhotoQuestion(IBQuestion referencedQuestion) {
        return referencedQuestion.getType() == 8
                && referencedQuestion.getChoiceType() == 30;
    }

    private String getFileIndex(AnswerReferenceMatcher reference, String filenameResp) {
        String[] filenames = filenameResp.split(";");
        // The reference index is 1-based: with response "3;7" and index 2 this reads filenames[1],
        // giving "7".
        int index = reference.second().intValue() - 1;
        return index < filenames.length && !StringUtil.isNullOrEmptyString(filenames[index]) ? filenames[index]
                : null;
    }

    private String[] getFileIndices(String resp) {
        // Empty entries are dropped, so "3;;7" yields {"3","7"} and later positions shift down.
        String[] fileIndices = resp.split(";");
        List nonEmptyIndices = new ArrayList();
        for (String s : fileIndices) {
            if (!StringUtil.isNullOrEmptyString(s)) {
                nonEmptyIndices.add(s);
            }
        }
        return (String[]) nonEmptyIndices.toArray(new String[0]);
    }

    private String getQuestionResponse(int questionId) {
        // The response is read only if the question is in the result tree's sequence, so questions
        // not yet reached give null.
        boolean elementExists = di.bl().sequenceBL().isElementInSequence(questionId,
                TreeType.RESULT, result.getResultTree(), qnnaire, result);
        if (elementExists) {
            IBResponse response = di.bl().sequenceBL().getResponse(questionId, result,
                    qnnaire);
            return response != null ? response.getResponseText() : null;
        }
        return null;
    }

}
