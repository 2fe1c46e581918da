package de.dalvorio.mQuest.services.push.to;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * User data of a {@link PushMessage}: the type of the notification (set by
 * specializations such as {@link TaskPushMessageUserData}) and a debug flag.
 * Attributes have their corresponding JSON label.
 */
public class PushMessageUserData {

    @JsonProperty("type")
    protected String type;
    @JsonProperty("debug")
    private boolean debug;

    public PushMessageUserData() {
	super();
    }

    /**
     * @param debug the debug to set
     */
    public void setDebug(boolean debug) {
	this.debug = debug;
    }
}
