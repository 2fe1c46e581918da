package de.dalvorio.mQuest.mese.types;

import de.dalvorio.mQuest.base.ui.model.ISurveyElement;

/**
 * Tests on the type codes of survey elements.
 * <p>
 * Question types (1-99): 1 single choice, 2 multiple choice, 3 text input, 4 numeric input, 5 info without input
 * (NUI), 7 rank, 8 media, 9 composite/matrix, 10 heatmap, 11 drag and drop.<br>
 * Chapter types (101-104): 101, 102, 103 chapter overviews, 104 dynamic chapter overview.
 */
public class QuestionType
{
  /**
   * @return true if the type is a question type (1-99)
   */
  public static boolean isSurveyElementOfTypeQuestion(int type)
  {
    return type > 0 && type < 100;
  }

  /**
   * @return true if the element is not null and has a question type
   */
  public static boolean isSurveyElementOfTypeQuestion(ISurveyElement element)
  {
    return element != null && isSurveyElementOfTypeQuestion(element.getType());
  }

  /**
   * @return true if the type is a chapter type (101-104)
   */
  public static boolean isSurveyElementOfTypeChapter(int type)
  {
    return type >= 101 && type <= 104;
  }

  /**
   * @return true if the element is not null and has a chapter type
   */
  public static boolean isSurveyElementOfTypeChapter(ISurveyElement element)
  {
    return element != null && isSurveyElementOfTypeChapter(element.getType());
  }

  /**
   * @return true for the chapter overview types 101, 102 and 103
   */
  public static boolean isSurveyElementOfTypeChapterOverview(int type)
  {
    return type >= 101 && type <= 103;
  }

  /**
   * @return true for the dynamic chapter overview type 104
   */
  public static boolean isSurveyElementOfTypeDynamicChapterOverview(int type)
  {
    return type == 104;
  }

  /**
   * @return true for single choice (1) and multiple choice (2)
   */
  public static boolean isTypeMC(int type)
  {
    return type == 1 || type == 2;
  }

  /**
   * @return true for user input: text (3) and numeric (4)
   */
  public static boolean isTypeUI(int type)
  {
    return type == 3 || type == 4;
  }

  /**
   * @return true for rank questions (7)
   */
  public static boolean isTypeRANK(int type)
  {
    return type == 7;
  }

  /**
   * @return true for heatmap questions (10)
   */
  public static boolean isTypeHeatmap(int type)
  {
    return type == 10;
  }

  /**
   * @return true for drag and drop questions (11)
   */
  public static boolean isTypeDragAndDrop(int type)
  {
    return type == 11;
  }

  /**
   * @return true for the question types that have a list of choice answers: single choice (1), multiple choice (2)
   *         and rank (7)
   */
  public static boolean hasAnwers(int type)
  {
    return isTypeMC(type) || isTypeRANK(type);
  }
}
