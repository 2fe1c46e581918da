/*
 * Builds BChapterChoice entries for a chapter overview, deriving each entry's text and icon from
 * its chapter choice type. When the visited status is shown, the label gets a state text in
 * brackets, looked up as I18N text through the property DAO. The legacy overview always holds a
 * forward entry (type 1) and adds a backward entry (type 2) only when an end id is given.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.BChapterChoice;

import java.util.ArrayList;
import java.util.List;

/**
 * Helps constructing chapter choices for chapter overview  
 */
public class ChapterBuilderBL
{
  private final DependencyInjection di;
  
  public ChapterBuilderBL(
    final DependencyInjection di)
  {
    this.di = di;
  }

  /**
   * Example: type 4, label "Intro", visited status shown gives the text "Intro [" plus the
   * CHAPTER_CHOICE_TYPE_COMPLETE_LABEL text plus "]" and the icon /check2.png. choiceId is what
   * selecting the entry returns, and alternateChapterNumber becomes the chapter id.
   */
  public BChapterChoice buildChapterChoice (final int chapterChoiceType, final int choiceId, final String label, final int alternateChapterNumber, final String elementProperties, final boolean showVisitedStatus)
  {
    final BChapterChoice chapterChoice = new BChapterChoice();
    chapterChoice.setChoiceId(choiceId);
    chapterChoice.setChapterChoiceType(chapterChoiceType);
    chapterChoice.setChapterId(alternateChapterNumber);
    chapterChoice.setElementProperties(elementProperties);
    chapterChoice.setText(prepareChapterChoiceText(label, chapterChoiceType, showVisitedStatus));
    chapterChoice.setImagePath(getChapterChoiceImagePath(chapterChoiceType));
    
    return chapterChoice;
  }
  
  /**
   * Some choice types have a state with them. 
   * For those define which state this specific choice 
   * has (Finished, complete/incomplete) and merge the 
   * given label with this state.
   * 
   */
  private String prepareChapterChoiceText(final String label, final int chapterChoiceType, final boolean showVisitedStatus)
  {
    String text = "";
    
    if (showVisitedStatus)
    {
      text = label +   " [" + getChapterStateLabel(chapterChoiceType) + "]";
    }
    else
    {
      text = label;
    }
    
    return text;
  }

  /**
   * Type 4 maps to the complete label, types 5 to 7 to the partial/incomplete label, and every
   * other type to the open label.
   */
  private String getChapterStateLabel(final int chapterChoiceType)
  {
    String label;
    
    switch (chapterChoiceType) 
    {
      case 4:
        label = di.dao().propertyDao().getI18NText("CHAPTER_CHOICE_TYPE_COMPLETE_LABEL");
        break;
        
      case 5:
      case 6:
      case 7:
        label = di.dao().propertyDao().getI18NText("CHAPTER_CHOICE_TYPE_PARTIAL_INCOMPLETE_LABEL");
        break;
        
      default:
        label = di.dao().propertyDao().getI18NText("CHAPTER_CHOICE_TYPE_OPEN_LABEL");
        break;
    }
    
    return label;
  }

  /**
   * Returns one or two entries. A start id above -1 gives a forward-leave entry with that id;
   * otherwise a finish entry with id 0 is added. A backward-leave entry follows only when the end
   * id is above -1, so (-1, -1) yields a single finish entry with id 0.
   */
  public List<BChapterChoice> getLegacyChapterOverviewChoices (
    final int alternateStartId, 
    final int alternateEndId)
  {
    final List<BChapterChoice> overviewChoices = new ArrayList<BChapterChoice>();
    
    
    // handle forward leave choice
    if (alternateStartId > -1)
    {
      // first chapter will be shown - return this id
      overviewChoices.add(buildLegacyChapterChoice(1, 
          alternateStartId, 
          di.dao().propertyDao().getI18NText("OVERVIEW_CHAPTER_DEST_LEAVE_FORWARD")));
    }
    else
    {
      // finish current questionning
      overviewChoices.add(buildLegacyChapterChoice(1, 
          0, 
          di.dao().propertyDao().getI18NText("OVERVIEW_CHAPTER_DEST_FINISH_QNING_LABEL")));
    }
    
    // handle backward leave choice
    if (alternateEndId > -1)
    {
      // last chapter wil be shown - return this id
      overviewChoices.add(buildChapterChoice(2, 
          alternateEndId, 
          di.dao().propertyDao().getI18NText("OVERVIEW_CHAPTER_DEST_LEAVE_BACKWARD"),
          -1,
          null,
          false));
    }
    
    return overviewChoices;
  }
  
  /**
   * Fills in the legacy defaults: chapter id -1, no element properties and no state label.
   */
  public BChapterChoice buildLegacyChapterChoice (final int chapterChoiceType, final int choiceId, final String label)
  {
    return buildChapterChoice(chapterChoiceType, choiceId, label, -1, null, false);
  }
  
  /**
   * Types 1 and 2 get the right and left arrows, types 4 to 7 their state icons, and every other
   * type the plain folder icon.
   */
  private String getChapterChoiceImagePath (final int chapterChoiceType)
  {
    String imagePath;
    
    switch (chapterChoiceType)
    {
      case 2:
        imagePath = "/moveLeft.png";
        break;
        
      case 1:
        imagePath = "/moveRight.png";
        break;
        
      case 4:
        imagePath = "/check2.png";
        break;
        
      case 5:
        imagePath = "/folder_into_invalid.png";
        break;
        
      case 6:
      case 7:
        imagePath = "/folder_information.png";
        break;

      default:
        imagePath = "/folder_into.png";
        break;
    }
    
    return imagePath;
  }  
  
  
}
