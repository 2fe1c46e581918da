/*
 * Carries one user-facing message from the business logic. Fixed fields are set through setters;
 * extra values are written by putInt and putString into a map and read back by the typed getters.
 * A getter returns its default whenever the key is missing or holds a value of the other type.
 */
package de.dalvorio.mQuest.base.businesslogic.model.impl;

import de.dalvorio.mQuest.base.ui.model.IMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Message of the business logic to be shown to the user. The message type
 * selects the kind of dialog (1 error, 2 validation, 3 warning, 4 info, 7
 * password check); additional values can be attached by key.
 */
public class BMessage implements IMessage {

	private static final long serialVersionUID = 1L;

	private String title;
	private String message;
	private int messageType;
	private boolean detailsPossible = false;
	private int errorCode;
	private String pwToCheck;
	/**
	 * A key holds one value across both types, so putString after putInt on the same key replaces
	 * the number.
	 */
	private final HashMap<String, Object> values = new HashMap<String, Object>();

	@Override
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	@Override
	public boolean isDetailsPossible() {
		return detailsPossible;
	}

	public void setDetailsPossible(boolean detailsPossible) {
		this.detailsPossible = detailsPossible;
	}

	@Override
	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	@Override
	public String getPwToCheck() {
		return pwToCheck;
	}

	public void setPwToCheck(String pwToCheck) {
		this.pwToCheck = pwToCheck;
	}

	@Override
	public String getString(String key, String defaultvalue) {
		Object value = values.get(key);
		// instanceof is false for null, so a missing key and a null stored by putString both yield
		// defaultvalue.
		return (value instanceof String) ? (String) value : defaultvalue;
	}

	@Override
	public int getInt(String key, int defaultvalue) {
		Object value = values.get(key);
		// No parsing happens here: after putString("n", "5"), getInt("n", 7) returns 7.
		return (value instanceof Integer) ? ((Integer) value).intValue() : defaultvalue;
	}

	@Override
	public void putInt(String key, int value) {
		values.put(key, Integer.valueOf(value));
	}

	@Override
	public void putString(String key, String value) {
		values.put(key, value);
	}

}
