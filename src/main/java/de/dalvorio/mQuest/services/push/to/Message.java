package de.dalvorio.mQuest.services.push.to;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Models the push message.
 * Attributes have their corresponding JSON label.
 * 
 *
 * @param <K> userData
 **/
class Message<K>  {

    @JsonProperty("alert")
    private String alert;
    @JsonProperty("sound")
    private String sound;
    /**
     * Stays -1 unless setBadge is called.
     */
    @JsonProperty("badge")
    private int badge = -1;
    @JsonProperty("user-data")
    private K userData;
    /**
     * No accessor sets this, so messages built in code always carry true.
     */
    @JsonProperty("content-available")
    private boolean contentAvailable = true;
    

    /**
     * Covers alert, badge, sound and userData, the same fields equals compares; keep both in step.
     */
    @Override
    public int hashCode() {
	final int prime = 31;
	int result = 1;
	result = prime * result + ((alert == null) ? 0 : alert.hashCode());
	result = prime * result + badge;
	result = prime * result + ((sound == null) ? 0 : sound.hashCode());
	result = prime * result + ((userData == null) ? 0 : userData.hashCode());
	return result;
    }

    @Override
    public boolean equals(Object obj) {
	if (this == obj)
	    return true;
	if (obj == null)
	    return false;
	// Uses getClass, so an instance of a subclass never equals a plain Message.
	if (getClass() != obj.getClass())
	    return false;
	Message other = (Message) obj;
	if (alert == null) {
	    if (other.alert != null)
		return false;
	} else if (!alert.equals(other.alert))
	    return false;
	if (badge != other.badge)
	    return false;
	if (sound == null) {
	    if (other.sound != null)
		return false;
	} else if (!sound.equals(other.sound))
	    return false;
	if (userData == null) {
	    if (other.userData != null)
		return false;
	} else if (!userData.equals(other.userData))
	    return false;
	return true;
    }

    /**
     * @param alert the alert to set
     */
    public void setAlert(String alert) {
	this.alert = alert;
    }

    /**
     * @return the alert
     */
    public String getAlert() {
	return alert;
    }

    /**
     * @param sound the sound to set
     */
    public void setSound(String sound) {
	this.sound = sound;
    }

    /**
     * @return the sound
     */
    public String getSound() {
	return sound;
    }

    /**
     * @param badge the badge to set
     */
    public void setBadge(int badge) {
	this.badge = badge;
    }

    /**
     * @return the badge
     */
    public int getBadge() {
	return badge;
    }

    /**
     * @param userData the userData to set
     */
    public void setUserData(K userData) {
	this.userData = userData;
    }

    /**
     * @return the userData
     */
    public K getUserData() {
	return userData;
    }

   
}
