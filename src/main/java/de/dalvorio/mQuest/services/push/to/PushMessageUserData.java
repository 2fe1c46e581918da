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

    @Override
    public int hashCode() {
	final int prime = 31;
	int result = 1;
	result = prime * result + (debug ? 1231 : 1237);
	result = prime * result + ((type == null) ? 0 : type.hashCode());
	return result;
    }

    @Override
    public boolean equals(Object obj) {
	if (this == obj)
	    return true;
	if (obj == null)
	    return false;
	if (getClass() != obj.getClass())
	    return false;
	PushMessageUserData other = (PushMessageUserData) obj;
	if (debug != other.debug)
	    return false;
	if (type == null) {
	    if (other.type != null)
		return false;
	} else if (!type.equals(other.type))
	    return false;
	return true;
    }

    /**
     * @return the type
     */
    public String getType() {
	return type;
    }

    /**
     * @param debug the debug to set
     */
    public void setDebug(boolean debug) {
	this.debug = debug;
    }

    /**
     * @return the debug
     */
    public boolean isDebug() {
	return debug;
    }
}
