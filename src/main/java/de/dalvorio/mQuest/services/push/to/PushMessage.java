/*
 * Models a push message mapped to JSON: target filters (aliases, device types, categories,
 * variants), a time-to-live and a nested Message holding alert, sound, badge and user data. The
 * constructor is private, so instances come from PushMessage.Builder. Each Builder owns and
 * mutates one PushMessage and returns that same object from build(). builder() hands out a Builder
 * bound to an existing instance, so its calls edit that instance in place. equals and hashCode
 * cover all six fields.
 */
package de.dalvorio.mQuest.services.push.to;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Communication object for push messages.
 * Attributes of this TO have the exact path of the correspondent JSON label.
 * 
 *
 * @param <K> the userData
 */
public class PushMessage<K extends PushMessageUserData> {

    /**
     * The JSON key is singular "alias" while the field is plural; the set stays null until the
     * Builder first adds an alias.
     */
    @JsonProperty("alias")
    private Set<String> aliases;

    @JsonProperty("deviceType")
    private Set<String> deviceTypes;

    @JsonProperty("categories")
    private Set<String> categories;

    /**
     * Serialized under "variants", not under the field name.
     */
    @JsonProperty("variants")
    private Set<String> variantIDs;

    /**
     * -1 stays in place when the Builder's ttl() is never called.
     */
    @JsonProperty("ttl")
    private int ttl = -1;

    /**
     * Starts non-null, but setMessage can replace it with null, which is why every Builder message
     * setter re-creates it when missing.
     */
    @JsonProperty("message")
    private Message<K> message = new Message<K>();

    /**
     * Still reachable from the nested Builder, which is the only code here that calls it.
     */
    private PushMessage() {
	// prevent direct instantiation
    }

    // public getter
    public Set<String> getAliases() {
	// The getters return the stored sets themselves, so changing a returned set changes this
	// message.
	return this.aliases;
    }

    public Set<String> getDeviceTypes() {
	return this.deviceTypes;
    }

    public Set<String> getCategories() {
	return this.categories;
    }

    public Set<String> getVariantIDs() {
	return this.variantIDs;
    }

    public int getTtl() {
	return this.ttl;
    }

    public Message<K> getMessage() {
	return this.message;
    }

    public void setMessage(Message<K> message) {
	this.message = message;
    }

    /**
     * The Builder's own new instance is replaced by this, so the builder edits this message rather
     * than a copy: sets gain elements and message fields are overwritten.
     */
    public Builder<K> builder() {
	Builder<K> builder = new Builder<K>();
	builder.pushMessage = this;
	return builder;
    }

    /**
     * With every reference field null and ttl -1, the result goes 1, 31, 961, 29791, 923521, then
     * 923521*31-1 = 28629150, and finally 887503650; each null field adds 0.
     */
    @Override
    public int hashCode() {
	final int prime = 31;
	int result = 1;
	result = prime * result + ((aliases == null) ? 0 : aliases.hashCode());
	result = prime * result + ((categories == null) ? 0 : categories.hashCode());
	result = prime * result + ((deviceTypes == null) ? 0 : deviceTypes.hashCode());
	result = prime * result + ((message == null) ? 0 : message.hashCode());
	result = prime * result + ttl;
	result = prime * result + ((variantIDs == null) ? 0 : variantIDs.hashCode());
	return result;
    }

    @Override
    public boolean equals(Object obj) {
	if (this == obj)
	    return true;
	if (obj == null)
	    return false;
	// Because classes must match exactly, a subclass instance never equals a PushMessage, even
	// with the same field values.
	if (getClass() != obj.getClass())
	    return false;
	PushMessage other = (PushMessage) obj;
	if (aliases == null) {
	    if (other.aliases != null)
		return false;
	} else if (!aliases.equals(other.aliases))
	    return false;
	if (categories == null) {
	    if (other.categories != null)
		return false;
	} else if (!categories.equals(other.categories))
	    return false;
	if (deviceTypes == null) {
	    if (other.deviceTypes != null)
		return false;
	} else if (!deviceTypes.equals(other.deviceTypes))
	    return false;
	// Delegates to Message.equals, which compares alert, badge, sound and userData but not
	// contentAvailable.
	if (message == null) {
	    if (other.message != null)
		return false;
	} else if (!message.equals(other.message))
	    return false;
	if (ttl != other.ttl)
	    return false;
	if (variantIDs == null) {
	    if (other.variantIDs != null)
		return false;
	} else if (!variantIDs.equals(other.variantIDs))
	    return false;
	return true;
    }

    @Override
    public String toString() {
	return "PushMessage [aliases=" + aliases + ", deviceTypes=" + deviceTypes + ", categories=" + categories
		+ ", variantIDs=" + variantIDs + ", ttl=" + ttl + ", message=" + message + "]";
    }

    public static class Builder<T extends PushMessageUserData> {

	/**
	 * One instance per Builder. build() returns it without copying, so calls made on the Builder
	 * after build() keep changing the message already returned.
	 */
	private PushMessage<T> pushMessage = new PushMessage<T>();

	public Builder<T> aliases(String... aliases) {
	    // The set is created on first use and later calls add to it; HashSet drops duplicates, so
	    // aliases("a","b") then aliases("b") leaves {a, b}. Calling with no arguments still
	    // creates an empty set, which is not equal to null in equals.
	    pushMessage.aliases = pushMessage.aliases == null ? new HashSet<String>() : pushMessage.aliases;
	    pushMessage.aliases.addAll(Arrays.asList(aliases));
	    return this;
	}

	public Builder<T> deviceTypes(String... deviceTypes) {
	    pushMessage.deviceTypes = pushMessage.deviceTypes == null ? new HashSet<String>() : pushMessage.deviceTypes;
	    pushMessage.deviceTypes.addAll(Arrays.asList(deviceTypes));
	    return this;
	}

	public Builder<T> categories(String... categories) {
	    pushMessage.categories = pushMessage.categories == null ? new HashSet<String>() : pushMessage.categories;
	    pushMessage.categories.addAll(Arrays.asList(categories));
	    return this;
	}

	public Builder<T> variantIDs(String... variantIDs) {
	    pushMessage.variantIDs = pushMessage.variantIDs == null ? new HashSet<String>() : pushMessage.variantIDs;
	    pushMessage.variantIDs.addAll(Arrays.asList(variantIDs));
	    return this;
	}

	public Builder<T> ttl(int ttl) {
	    pushMessage.ttl = ttl;
	    return this;
	}

	public Builder<T> alert(String alert) {
	    // Re-creates the Message only if setMessage nulled it; otherwise the existing Message
	    // receives the new alert.
	    pushMessage.message = pushMessage.message == null ? new Message<T>() : pushMessage.message;
	    pushMessage.message.setAlert(alert);
	    return this;
	}

	public Builder<T> sound(String sound) {
	    pushMessage.message = pushMessage.message == null ? new Message<T>() : pushMessage.message;
	    pushMessage.message.setSound(sound);
	    return this;
	}

	public Builder<T> badge(int badge) {
	    pushMessage.message = pushMessage.message == null ? new Message<T>() : pushMessage.message;
	    pushMessage.message.setBadge(badge);
	    return this;
	}

	public Builder<T> userData(T userData) {
	    pushMessage.message = pushMessage.message == null ? new Message<T>() : pushMessage.message;
	    pushMessage.message.setUserData(userData);
	    return this;
	}
	
	/**
	 * sets the debug attribute of the {@link PushMessageUserData} TO of the
	 * Builder's Message KEY ONLY
	 * 
	 * @param debug the debug to set
	 */
	public Builder<T> debug(boolean debug) {
	    // If no user data is set yet, a plain PushMessageUserData is created and stored. Calling
	    // userData() afterwards replaces that object and drops the debug flag, so call userData()
	    // first to keep both.
	    pushMessage.message = pushMessage.message == null ? new Message<T>() : pushMessage.message;
	    pushMessage.message.setUserData(pushMessage.message.getUserData() == null ? (T) new PushMessageUserData() : pushMessage.message.getUserData());
	    ((PushMessageUserData) pushMessage.message.getUserData()).setDebug(debug);
	    return this;
	}

	public PushMessage<T> build() {
	    return pushMessage;
	}
    }
}
