/*
 * Mutable model of one chapter choice. It stores display text, an image path, a choice id, the
 * owning chapter id, a chapter choice type, a selected flag and a raw element-properties string,
 * all set and read through plain accessors. The chapter id also serves as the survey element id,
 * and the single-answer query is fixed rather than stored.
 */
package de.dalvorio.mQuest.base.businesslogic.model;

public class BChapterChoice implements IChapterChoice {

    private static final long serialVersionUID = 1;

    private String text;
    private String imagePath;
    private int choiceId;
    private int chapterId;
    /**
     * Starts at -1 until setChapterChoiceType is called; every CHAPTER_CHOICE_TYPE constant in
     * IChapterChoice is positive, so -1 never matches one of them.
     */
    private int chapterChoiceType = -1;
    private boolean selected;
    /**
     * Kept as an opaque string; nothing here parses or validates it.
     */
    private String elementProperties;

    /**
     * @return the chapterChoiceType
     */
    public int getChapterChoiceType() {
        return chapterChoiceType;
    }

    /*
     * (non-Javadoc)
     * @see de.dalvorio.mQuest.base.ui.model.IChoice#getChoiceId()
     */
    public int getChoiceId() {
        return choiceId;
    }

    /*
     * (non-Javadoc)
     * @see de.dalvorio.mQuest.base.ui.model.IChoice#getText()
     */
    public String getText() {
        return text;
    }

    /*
     * (non-Javadoc)
     * @see de.dalvorio.mQuest.base.ui.model.IChoice#isSelected()
     */
    public boolean isSelected() {
        return selected;
    }

    /*
     * (non-javadoc)
     * @see de.dalvorio.mQuest.base.ui.model.IBaseChoice#setSelected(boolean)
     */
    public void setSelected(boolean aSelected) {
        // Only overwrites this object's flag; selecting one choice does not clear the flag on any
        // other choice object.
        this.selected = aSelected;
    }

    /*
     * (non-Javadoc)
     * @see de.dalvorio.mQuest.base.ui.model.IChoice#getImagePath()
     */
    public String getImagePath() {
        return imagePath;
    }

    /*
     * (non-javadoc)
     * @see de.dalvorio.mQuest.base.ui.model.IBaseChoice#setText(java.lang.String)
     */
    public void setText(String aText) {
        this.text = aText;
    }

    /**
     * @param choiceId
     *            the choiceId to set
     */
    public void setChoiceId(int choiceId) {
        this.choiceId = choiceId;
    }

    /**
     * @param chapterChoiceType
     *            the chapterChoiceType to set
     */
    public void setChapterChoiceType(int chapterChoiceType) {
        this.chapterChoiceType = chapterChoiceType;
    }

    /**
     * @param imagePath
     *            the imagePath to set
     */
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /*
     * (non-Javadoc)
     * @see de.dalvorio.mQuest.base.ui.model.IChoice#getSurveyElementId()
     */
    public int getSurveyElementId() {
        // Chapter choices have no separate element id: this returns chapterId, so after
        // setChapterId(7) both getChapterId and getSurveyElementId return 7.
        return getChapterId();
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int aChapterId) {
        this.chapterId = aChapterId;
    }

    /*
     * (non-Javadoc)
     * @see de.dalvorio.mQuest.base.ui.model.IBaseChoice#getElementProperties()
     */
    public String getElementProperties() {
        return elementProperties;
    }

    /*
     * (non-Javadoc)
     * @see de.dalvorio.mQuest.base.ui.model.IBaseChoice#setElementProperties(java.lang.String)
     */
    public void setElementProperties(String aElementProperties) {
        this.elementProperties = aElementProperties;
    }

    /*
     * (non-javadoc)
     * @see de.dalvorio.mQuest.base.businesslogic.model.IBaseChoice#isSingleAnswer()
     */
    public boolean isSingleAnswer() {
        // Always false; no field or setter affects the result.
        return false;
    }

}
