package de.dalvorio.mQuest.base.businesslogic.model;

/**
 * Interface for a media http ressource
 */
public interface IBMediaResponse {

    // Media responses holder for resend handling, file handling, etc...
    public final static int MEDIA_RESPONSE_STATUS_ALL = 200;
    /** newly created and not saved*/
    public final static int MEDIA_RESPONSE_STATUS_NEW = 201;
    /** physically stored and ready to upload to server*/
    public final static int MEDIA_RESPONSE_STATUS_READY_TO_SYNC = 202;
    /** synced to server -> can be deleted*/
    public final static int MEDIA_RESPONSE_STATUS_READY_TO_DELETE = 203;
    /** resultID and persistID synchronized**/
    public final static int MEDIA_RESPONSE_STATUS_SYNCHRONIZED = 204;

    /** Studyname */
    public String getQuestionnaireName();

    /** Question variable name */
    public String getQuestionVarname();

    /** Timestamp */
    public String getTimestamp();

    /** Filepath */
    public String getFilename();

    /**
     * The local result id. getServerSideResultId gives the id held on the server.
     */
    public int getResultId();

    public int getServerSideResultId();

    public void setServerSideResultId(long Id);

    /**
     * Expected to hold one of the MEDIA_RESPONSE_STATUS_ constants declared above, in the range
     * 200 to 204.
     */
    public int getStatus();

    public void setStatus(int newStatus);

    public String getMimeType();

    public void setTimestamp(String timestamp);

    public String getTaskId();
}
