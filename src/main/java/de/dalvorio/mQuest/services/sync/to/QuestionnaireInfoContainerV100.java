package de.dalvorio.mQuest.services.sync.to;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A transportable container class holding name and version of a
 * questionnaire (JSON: <code>name</code>, <code>version</code>).
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class QuestionnaireInfoContainerV100 {

    /** name of the questionnaire */
    private String name;

    /** version of the questionnaire */
    private int version;

    public QuestionnaireInfoContainerV100() {
        super();
    }

    /**
     * @return the name of the questionnaire
     */
    public String getName() {
        return name;
    }

    /**
     * @param name
     *            the name of the questionnaire
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the version of the questionnaire
     */
    public int getVersion() {
        return version;
    }

    /**
     * @param version
     *            the version of the questionnaire
     */
    public void setVersion(int version) {
        this.version = version;
    }

}
