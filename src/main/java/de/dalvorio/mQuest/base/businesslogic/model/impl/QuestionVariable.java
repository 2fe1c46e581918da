/*
 * Holds a reference to one answer of a question: a question id, an answer id and an answer
 * variant, plus an iteration id and an optional default value whose presence is tracked by its own
 * flag. Every numeric field starts at UNASSIGNED (-1), and toString treats any value of -1 or
 * below as absent when building its label. equals and hashCode compare every field except
 * iterationId, so two variables that differ only in iteration are equal and fall into the same
 * hash bucket.
 */
package de.dalvorio.mQuest.base.businesslogic.model.impl;

public class QuestionVariable {

	/**
	 * Marker for a field that was never set; toString's "> -1" checks skip any such part.
	 */
	public static final int UNASSIGNED = -1;

	public int getIterationId() {
		return iterationId;
	}

	public void setIterationId(int iterationId) {
		this.iterationId = iterationId;
	}

	public int getQuestionId() {
		return questionId;
	}

	public void setQuestionId(int questionId) {
		this.questionId = questionId;
	}

	public long getAnswerId() {
		return answerId;
	}

	public void setAnswerId(long answerId) {
		this.answerId = answerId;
	}

	public int getAnswerVariant() {
		return answerVariant;
	}

	public void setAnswerVariant(int answerVariant) {
		this.answerVariant = answerVariant;
	}

	@Override
	public String toString() {
		String stringVal;
		// Without a question id nothing else is printed. For example, question 5, answer 2, no
		// variant and default 3 give "Q5.2C3".
		if (questionId > -1) {
			stringVal = "Q" + questionId;
			if (answerId > -1) {
				stringVal += "." + answerId;
			}
			if (answerVariant > -1) {
				stringVal += "." + answerVariant;
			}
			if (hasDefaultValue())
				stringVal += "C" + getDefaultValue();
		} else {
			stringVal = "Incorrect QuestVar or not initialized!";
		}
		return stringVal;
	}

	public boolean hasDefaultValue() {
		return defaultValueWasSet;
	}

	/**
	 * Clears both the flag and the value, so the object matches a fresh instance again under
	 * equals and hashCode.
	 */
	public void resetDefaultValue() {
		defaultValueWasSet = false;
		defaultValue = UNASSIGNED;
	}

	/**
	 * The separate flag lets a default of -1 be set and still be reported by hasDefaultValue.
	 */
	public void setDefaultValue(int dValue) {
		defaultValueWasSet = true;
		defaultValue = dValue;
	}

	public int getDefaultValue() {
		return defaultValue;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the long answerId into an int by xoring its high and low 32 bits.
		result = prime * result + (int) (answerId ^ (answerId >>> 32));
		result = prime * result + answerVariant;
		result = prime * result + defaultValue;
		result = prime * result + (defaultValueWasSet ? 1231 : 1237);
		result = prime * result + questionId;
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
		QuestionVariable other = (QuestionVariable) obj;
		if (answerId != other.answerId)
			return false;
		if (answerVariant != other.answerVariant)
			return false;
		if (defaultValue != other.defaultValue)
			return false;
		if (defaultValueWasSet != other.defaultValueWasSet)
			return false;
		if (questionId != other.questionId)
			return false;
		return true;
	}

	private int iterationId;
	private int questionId;
	private long answerId;
	private int answerVariant;
	private int defaultValue;
	private boolean defaultValueWasSet;

	{
		// Runs before the implicit constructor, so every new instance starts with all ids at -1
		// and no default.
		iterationId = QuestionVariable.UNASSIGNED;
		questionId = QuestionVariable.UNASSIGNED;
		answerId = QuestionVariable.UNASSIGNED;
		answerVariant = QuestionVariable.UNASSIGNED;
		defaultValue = QuestionVariable.UNASSIGNED;
		defaultValueWasSet = false;
	}

}
