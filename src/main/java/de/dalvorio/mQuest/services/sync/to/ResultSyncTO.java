package de.dalvorio.mQuest.services.sync.to;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.dalvorio.mQuest.base.businesslogic.model.DynamicChapterIteration;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IBResults;
import de.dalvorio.mQuest.base.businesslogic.model.impl.DynamicChapterResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * This class contains the pure results of the questionnaire and its ID.
 * 
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility = JsonAutoDetect.Visibility.NONE,
                isGetterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResultSyncTO {
    @JsonProperty("clientId")
    private String clientId;

    /**
     * Not filled by the constructor, only by the setter. It travels alongside
     * dynamicChapterResults as a separate property.
     */
    @JsonProperty("dynamicChapterResultsList")
    private List<DynamicChapterResultSyncTO> dynamicChapterResultsList;

    /**
     * Raw Hashtable, which rejects null keys and values. The empty table remains only for
     * instances made by the no-argument constructor, because the other constructor replaces it.
     */
    @JsonProperty("quotaIncrements")
    private Hashtable quotaIncrements = new Hashtable();

    @JsonProperty("questionnaireId")
    private String questionnaireId;

    @JsonProperty("questionnaireVersion")
    private int questionnaireVersion;

    /**
     * this field is used to hold the number of cancelled questionings.
     */
    @JsonProperty("canceledquestionings")
    private int canceledquestionings;

    /**
     * A number generated from the server to differentiate questionings on
     * client side.
     */
    @JsonProperty("serversideGeneratedId")
    private long serversideGeneratedId;

    /**
     * The surveyor
     */
    @JsonProperty("interviewer")
    private String interviewer;

    /**
     * Information about the current state of the survey.
     */
    @JsonProperty("resultStatus")
    private int resultStatus;

    @JsonProperty("resultSequence")
    private int[] resultSequence;

    /**
     * The time	, the survey was started
     */
    @JsonProperty("starttime")
    private long starttime;
    /**
     * THe time, this survey was ended
     */
    @JsonProperty("endtime")
    private long endtime;

    @JsonProperty("globalvarValues")
    private String[] globalvarValues;

    /**
     * The version of the result.
     */
    @JsonProperty("version")
    private int version;

    @JsonProperty("correspondingTaskId")
    private String correspondingTaskId;

    @JsonProperty("responseList")
    private List<ResponseSyncTO> responseList;

    @JsonProperty("dynamicChapterResults")
    private HashMap<Integer, DynamicChapterResults> dynamicChapterResults;

    /**
     * An empty constructor.
     */
    public ResultSyncTO() {
        // Every field stays null or 0, except quotaIncrements, which is an empty Hashtable.
        super();
    }

    /**
     * Same as calling the three-argument constructor.
     */
    public static ResultSyncTO build(IBResults result, IBResult sres, List<IBResponse> res) {
        return new ResultSyncTO(result, sres, res);
    }

    /**
     * Create a result object from the businesslayer.
     * 
     * @param result
     *            the result
     */
    public ResultSyncTO(IBResults result, IBResult sres, List<IBResponse> res) {
        // result, sres and res are all dereferenced, so none may be null, and res must not hold
        // null elements. clientId and dynamicChapterResultsList stay null.
        super();
        this.questionnaireId = result.getQuestionnaireId();
        this.questionnaireVersion = result.getQuestionnaireVersion();
        this.canceledquestionings = result.getCanceledquestionings();
        this.serversideGeneratedId = sres.getServersideGeneratedId();
        this.interviewer = sres.getInterviewer();
        this.resultStatus = sres.getStatus();
        // The arrays and the quota table are stored as the references returned by sres. This class
        // makes no copy of them.
        this.resultSequence = sres.getResultSequence();
        this.quotaIncrements = sres.getQuotaIncrements();
        this.starttime = sres.getStarttime();
        this.endtime = sres.getEndtime();
        this.globalvarValues = sres.getGlobalvarValues();
        this.version = sres.getVersion();
        this.correspondingTaskId = sres.getCorrespondingTaskId();
        // map each IBResponse to a ResponseSyncTO
        this.responseList = new ArrayList<ResponseSyncTO>();
        // The response list keeps the order of res.
        for (IBResponse r : res) {
            this.responseList.add(new ResponseSyncTO(r));
        }

        // only iterations with a non-empty result sequence are kept; chapters
        // without such iterations are left out
        HashMap<Integer, DynamicChapterResults> resultsDyMap = new HashMap<Integer, DynamicChapterResults>();

        // With no chapter results, the map set at the end is empty, not null.
        if (sres.getDynamicChapterResults() != null && sres.getDynamicChapterResults().size() > 0) {
            Iterator<DynamicChapterResults> it = sres.getDynamicChapterResults().values().iterator();
            while (it.hasNext()) {
                // Each chapter and its iteration map must be non-null, since both are
                // dereferenced.
                DynamicChapterResults dynamicChapterResult = it.next();

                HashMap<Integer, DynamicChapterIteration> mapDynamicIterationLists = new HashMap<Integer, DynamicChapterIteration>();
                Iterator<Integer> iterartionItr = dynamicChapterResult
                        .getDynamicChapterIterations().keySet().iterator();
                while (iterartionItr.hasNext()) {

                    Integer iterationId = iterartionItr.next();
                    DynamicChapterIteration dynamicChapterIteration = dynamicChapterResult
                            .getDynamicChapterIterations().get(iterationId);
                    // An iteration with a null or zero-length result sequence is dropped. For
                    // example, iteration 1 with sequence [3, 4] is kept, while iteration 2 with
                    // sequence [] is not.
                    if (dynamicChapterIteration.getIterationResultSequence() == null
                            || dynamicChapterIteration.getIterationResultSequence().length == 0) {
                        continue;
                    }
                    mapDynamicIterationLists.put(iterationId, dynamicChapterIteration);
                }
                // If every iteration is dropped, the chapter is left out. Its own iteration map is
                // then not replaced.
                if (mapDynamicIterationLists.size() == 0) {
                    continue;
                }
                // replace map with cleared map
                dynamicChapterResult.setDynamicChapterIterations(mapDynamicIterationLists);

                // Keyed by getChapterId(), not by the source map's key. Two chapters with the same
                // id keep only one, and which one depends on HashMap iteration order.
                resultsDyMap.put(dynamicChapterResult.getChapterId(), dynamicChapterResult);

            }

        }
        // After this constructor the map is never null, though it can be empty.
        this.dynamicChapterResults = resultsDyMap;
    }

    /**
     * Accessor method for property 'clientId'.
     * 
     * @return Value for property 'clientId'.
     */
    public String getClientId() {
        return this.clientId;
    }

    /**
     * Setter method for property 'clientId'.
     * 
     * @param clientId
     *            value to be assigned to property 'clientId'.
     */
    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    /**
     * Accessor method for property 'questionnaireId'.
     * 
     * @return Value for property 'questionnaireId'.
     */
    public String getQuestionnaireId() {
        return this.questionnaireId;
    }

    /**
     * Setter method for property 'questionnaireId'.
     * 
     * @param questionnaireId
     *            value to be assigned to property 'questionnaireId'.
     */
    public void setQuestionnaireId(String questionnaireId) {
        this.questionnaireId = questionnaireId;
    }

    /**
     * Accessor method for property 'questionnaireVersion'.
     * 
     * @return Value for property 'questionnaireVersion'.
     */
    public int getQuestionnaireVersion() {
        return this.questionnaireVersion;
    }

    /**
     * Setter method for property 'questionnaireVersion'.
     * 
     * @param questionnaireVersion
     *            value to be assigned to property 'questionnaireVersion'.
     */
    public void setQuestionnaireVersion(int questionnaireVersion) {
        this.questionnaireVersion = questionnaireVersion;
    }

    /**
     * Accessor method for property 'canceledquestionings'.
     * 
     * @return Value for property 'canceledquestionings'.
     */
    public int getCanceledquestionings() {
        return this.canceledquestionings;
    }

    /**
     * Setter method for property 'canceledquestionings'.
     * 
     * @param canceledquestionings
     *            value to be assigned to property 'canceledquestionings'.
     */
    public void setCanceledquestionings(int canceledquestionings) {
        this.canceledquestionings = canceledquestionings;
    }

    /**
     * Accessor method for property 'serversideGeneratedId'.
     * 
     * @return Value for property 'serversideGeneratedId'.
     */
    public long getServersideGeneratedId() {
        return this.serversideGeneratedId;
    }

    /**
     * Setter method for property 'serversideGeneratedId'.
     * 
     * @param serversideGeneratedId
     *            value to be assigned to property 'serversideGeneratedId'.
     */
    public void setServersideGeneratedId(long serversideGeneratedId) {
        this.serversideGeneratedId = serversideGeneratedId;
    }

    /**
     * Accessor method for property 'interviewer'.
     * 
     * @return Value for property 'interviewer'.
     */
    public String getInterviewer() {
        return this.interviewer;
    }

    /**
     * Setter method for property 'interviewer'.
     * 
     * @param interviewer
     *            value to be assigned to property 'interviewer'.
     */
    public void setInterviewer(String interviewer) {
        this.interviewer = interviewer;
    }

    /**
     * Accessor method for property 'resultStatus'.
     * 
     * @return Value for property 'resultStatus'.
     */
    public int getResultStatus() {
        return this.resultStatus;
    }

    /**
     * Setter method for property 'resultStatus'.
     * 
     * @param resultStatus
     *            value to be assigned to property 'resultStatus'.
     */
    public void setResultStatus(int resultStatus) {
        this.resultStatus = resultStatus;
    }

    /**
     * Accessor method for property 'resultSequence'.
     * 
     * @return Value for property 'resultSequence'.
     */
    public int[] getResultSequence() {
        // Returns the stored array itself, so changes made by the caller change this object.
        return this.resultSequence;
    }

    /**
     * Setter method for property 'resultSequence'.
     * 
     * @param resultSequence
     *            value to be assigned to property 'resultSequence'.
     */
    public void setResultSequence(int[] resultSequence) {
        this.resultSequence = resultSequence;
    }

    /**
     * Accessor method for property 'quotaIncrements'.
     * 
     * @return Value for property 'quotaIncrements'.
     */
    public Hashtable getQuotaIncrements() {
        // Returns the live table, not a copy.
        return this.quotaIncrements;
    }

    /**
     * Setter method for property 'quotaIncrements'.
     * 
     * @param quotaIncrements
     *            value to be assigned to property 'quotaIncrements'.
     */
    public void setQuotaIncrements(Hashtable quotaIncrements) {
        this.quotaIncrements = quotaIncrements;
    }

    /**
     * Accessor method for property 'starttime'.
     * 
     * @return Value for property 'starttime'.
     */
    public long getStarttime() {
        return this.starttime;
    }

    /**
     * Setter method for property 'starttime'.
     * 
     * @param starttime
     *            value to be assigned to property 'starttime'.
     */
    public void setStarttime(long starttime) {
        this.starttime = starttime;
    }

    /**
     * Accessor method for property 'endtime'.
     * 
     * @return Value for property 'endtime'.
     */
    public long getEndtime() {
        return this.endtime;
    }

    /**
     * Setter method for property 'endtime'.
     * 
     * @param endtime
     *            value to be assigned to property 'endtime'.
     */
    public void setEndtime(long endtime) {
        this.endtime = endtime;
    }

    /**
     * Accessor method for property 'globalvarValues'.
     * 
     * @return Value for property 'globalvarValues'.
     */
    public String[] getGlobalvarValues() {
        return this.globalvarValues;
    }

    /**
     * Setter method for property 'globalvarValues'.
     * 
     * @param globalvarValues
     *            value to be assigned to property 'globalvarValues'.
     */
    public void setGlobalvarValues(String[] globalvarValues) {
        this.globalvarValues = globalvarValues;
    }

    /**
     * Accessor method for property 'version'.
     * 
     * @return Value for property 'version'.
     */
    public int getVersion() {
        return this.version;
    }

    /**
     * Setter method for property 'version'.
     * 
     * @param version
     *            value to be assigned to property 'version'.
     */
    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Accessor method for property 'responseList'.
     * 
     * @return Value for property 'responseList'.
     */
    public List<ResponseSyncTO> getResponseList() {
        return this.responseList;
    }

    /**
     * Setter method for property 'responseList'.
     * 
     * @param responseList
     *            value to be assigned to property 'responseList'.
     */
    public void setResponseList(List<ResponseSyncTO> responseList) {
        this.responseList = responseList;
    }

    public String getCorrespondingTaskId() {
        return correspondingTaskId;
    }

    public void setCorrespondingTaskId(String correspondingTaskId) {
        this.correspondingTaskId = correspondingTaskId;
    }

    /**
     * Returns the live map. Under the three-argument constructor it is non-null; otherwise it is
     * null until set.
     */
    public HashMap<Integer, DynamicChapterResults> getDynamicChapterResults() {
        return dynamicChapterResults;
    }

    public void setDynamicChapterResults(
            HashMap<Integer, DynamicChapterResults> dynamicChapterResults) {
        this.dynamicChapterResults = dynamicChapterResults;
    }

    public List<DynamicChapterResultSyncTO> getDynamicChapterResultsList() {
        return dynamicChapterResultsList;
    }

    public void setDynamicChapterResultsList(
            List<DynamicChapterResultSyncTO> dynamicChapterResultsList) {
        this.dynamicChapterResultsList = dynamicChapterResultsList;
    }

}
