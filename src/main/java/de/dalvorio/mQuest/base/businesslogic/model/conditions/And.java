package de.dalvorio.mQuest.base.businesslogic.model.conditions;

import java.io.Serializable;

/**
 * Single term of a {@link Precondition}: compares the response of a question
 * with a value. Operators: 1 =, 2 !=, 3 &gt;, 4 &gt;=, 5 &lt;, 6 &lt;=, 7
 * selected, 8 not selected.
 */
public class And implements Serializable {

    private int questionId;
    private int operator;
    private String value;

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public int getQuestionId() {
        return questionId;
    }

    public void setOperator(int operator) {
        this.operator = operator;
    }

    public int getOperator() {
        return operator;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

}
