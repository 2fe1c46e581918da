package de.dalvorio.mQuest.mese.types;

import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;

import java.io.Serializable;

/**
 * Change of the question list of a composite question (matrix) after an update: type 123 a question was added, 124 a
 * question was removed, 125 an audio question was added that is shown inline.
 */
public class CompositeActionEvent implements Serializable
{
  private static final long serialVersionUID = 1L;

  private int questionId;

  private IBQuestion question;

  private int type;

  public int getQuestionId()
  {
    return questionId;
  }

  public void setQuestionId(int questionId)
  {
    this.questionId = questionId;
  }

  public IBQuestion getQuestion()
  {
    return question;
  }

  public void setQuestion(IBQuestion question)
  {
    this.question = question;
  }

  public int getType()
  {
    return type;
  }

  public void setType(int type)
  {
    this.type = type;
  }
}
