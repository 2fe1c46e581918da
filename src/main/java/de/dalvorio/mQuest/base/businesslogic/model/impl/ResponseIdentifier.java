/*
 * Identifies a response by a long context id and an int question id, and turns it into a
 * "context/question" string and back. For example, (42, 7) prints as "42/7", and parsing "42/7"
 * gives an identifier equal to the original. equals and hashCode both use the two fields.
 */
package de.dalvorio.mQuest.base.businesslogic.model.impl;

public class ResponseIdentifier {

	public ResponseIdentifier(long respContextId, int respQuestionId) {
		this.responseContextId = respContextId;
		this.responseQuestionId = respQuestionId;
	}

	public long getResponseContextId() {
		return responseContextId;
	}

	public void setResponseContextId(long responseContextId) {
		this.responseContextId = responseContextId;
	}

	public int getResponseQuestionId() {
		return responseQuestionId;
	}

	public void setResponseQuestionId(int responseQuestionId) {
		this.responseQuestionId = responseQuestionId;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(responseContextId);
		builder.append(SEEPARATOR);
		builder.append(responseQuestionId);
		return builder.toString();
	}

	public static ResponseIdentifier responseIdentifierFromString(String str) {
		if (str != null && str.length() > 0) {
			// split takes a regular expression, but "/" has no special meaning in one. Trailing
			// empty parts are dropped, so "42/" yields one part and is rejected, and "42/7/1"
			// yields three.
			String[] components = str.split(SEEPARATOR);
			if (components.length == 2) {
				try {
					// Signs are accepted, so "-1/-1" parses. A value out of range, such as a
					// question id above Integer.MAX_VALUE, throws NumberFormatException and leads
					// to null.
					long cntxtId = Long.parseLong(components[0]);
					int rspQuestId = Integer.parseInt(components[1]);
					return new ResponseIdentifier(cntxtId, rspQuestId);
				} catch (NumberFormatException e) {
					// not a valid identifier, fall through to null
				}
			}
		}
		// Reached for null, empty, wrongly split or non-numeric input, so callers must check for
		// null.
		return null;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (responseContextId ^ (responseContextId >>> 32));
		result = prime * result + responseQuestionId;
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
		ResponseIdentifier other = (ResponseIdentifier) obj;
		if (responseContextId != other.responseContextId)
			return false;
		if (responseQuestionId != other.responseQuestionId)
			return false;
		return true;
	}

	private static final String SEEPARATOR = "/";

	private long responseContextId;
	private int responseQuestionId;
}
