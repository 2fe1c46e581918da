package de.dalvorio.mQuest.base.businesslogic.model.impl;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.base.businesslogic.model.IBChoiceAnswer;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.conditions.Condition;
import de.dalvorio.mQuest.base.businesslogic.model.conditions.Precondition;
import de.dalvorio.mQuest.base.ui.model.IChoiceAnswer;
import de.dalvorio.mQuest.base.ui.model.IMessage;
import de.dalvorio.mQuest.base.ui.model.IResponse;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds one question's definition and its current answer state. Every getter returns the stored
 * reference itself, not a copy. Arrays, tables and the message Vector handed out are the live
 * objects, so changing them changes this question. Int fields use -1 and object fields use null
 * for "not set".
 */
public class BQuestion implements IBQuestion {
	/**
	 * Stays -1 until setPersistId is called. getSurveyElementId reports questionId, not this
	 * value.
	 */
	private int persistId = -1;

	private int questionId = -1;

	private String varname = null;

	/**
	 * type and choicetype are separate codes, and both stay -1 until set.
	 */
	private int type = -1;

	private int chapterid = -1;

	private int choicetype = -1;

	private boolean quickclick = false;

	private String maxvalue = null;

	private String minvalue = null;

	/**
	 * precision, scale, maxchoice and minchoice use -1 for "not set". The has... methods test only
	 * for -1, so 0 or any other negative number counts as set.
	 */
	private int precision = -1;

	private int scale = -1;

	private int maxchoice = -1;

	private int minchoice = -1;

	private int characters = -1;

	private boolean required = false;

	private boolean requiredMOutOfN = false;

	private boolean hiddeninput = false;

	private boolean addchoiceallowed = false;

	private boolean updateallowed = false;

	private boolean usedforident = false;

	/**
	 * Stays -1 until set, and no has... method checks it.
	 */
	private int dynchoiceorder = -1;

	/**
	 * maybe null for this, but no selectionquestion now?
	 */
	private Precondition precondition = null;

	/**
	 * see precondition
	 */
	private Condition[] conditions = null;

	/**
	 * Stays null until setCommands is called, and getCommands passes that null through.
	 */
	private Hashtable questionCommands = null;

	private Hashtable disabledQnCommands = null;

	private String header = null;

	private String text = null;

	private boolean textContainsLink = false;

	private String help = null;

	private String hint = null;

	private String elementProperties = null;

	/**
	 * for answer autocompletion
	 */
	private String autoCompletionList;

	/**
	 * the default for the response text
	 */
	private String defaultvalue = "";

	/**
	 * The id of a question whose answers this question has included <br>
	 * (only relevant for direct choice types)
	 */
	private int answersIncludeAnswersQuest = -1;

	/**
	 * Paired with answersIncludeAnswersQuest, and -1 until set. Nothing here checks that the two
	 * are set together.
	 */
	private int answersIncludeAnswersType = -1;

	private String more = null;

	/**
	 * The image bytes and imageId are set separately, and nothing here keeps them in step.
	 */
	private byte[] imageData = null;

	private long imageId = -1;

	/**
	 * The help image bytes and helpImageId are set separately, like the main image.
	 */
	private byte[] helpImageData = null;

	private long helpImageId = -1;

	/**
	 * Set only by setAnswerCodings. Nothing checks its length against the answer arrays, so the
	 * caller must keep it aligned.
	 */
	private int[] answerCodings = null;

	/**
	 * A list of {@link IMessage}s stored within this question during given
	 * question processing.
	 */
	private Vector messages = new Vector();

	/**
	 * Maps the answers that have been given by the user to this question. The
	 * content of the response depends on the question type.
	 * 
	 * @see ChoiceAnswer
	 * @see String
	 */
	private IBResponse response = null;

	/**
	 * For back-references, we need all allanswers
	 */
	private IChoiceAnswer[] allAnswers = null;

	/**
	 * The direct answers
	 */
	private IBChoiceAnswer[] directAnswers = null;

	/**
	 * The coded answers
	 */
	private IBChoiceAnswer[] codedAnswers = null;

	/**
	 * The answers included from some other question (via AnswersIncludeAnswersQuest).
	 */
	private IBChoiceAnswer[] includedAnswers = null;

	private String autoCompletionFilter = null;

	/**
	 * hasAttachment depends only on this string.
	 */
	private String attachmentFile;

	private boolean aclEntryRequired = false;

	/* (non-Javadoc)
	 * @see de.dalvorio.mQuest.base.businesslogic.model.IBQuestion#getConditions()
	 */
	public Condition[] getConditions() {
		// May be null, since conditions is only filled through setConditions.
		return this.conditions;
	}

	/* (non-Javadoc)
	 * @see de.dalvorio.mQuest.base.businesslogic.model.IBQuestion#getPrecondition()
	 */
	public Precondition getPrecondition() {
		return this.precondition;
	}

	/* (non-Javadoc)
	 * @see de.dalvorio.mQuest.base.businesslogic.model.IBQuestion#hasMinvalue()
	 */
	public boolean hasMinvalue() {
		// Both null and "" mean no minimum, while a string of spaces counts as a minimum. The
		// bound is kept as text and is not parsed here.
		return this.minvalue != null && !"".equals(this.minvalue);
	}

	/* (non-Javadoc)
	 * @see de.dalvorio.mQuest.base.businesslogic.model.IBQuestion#hasMaxvalue()
	 */
	public boolean hasMaxvalue() {
		// Same rule as hasMinvalue: null or "" means no maximum.
		return this.maxvalue != null && !"".equals(this.maxvalue);
	}

	/* (non-Javadoc)
	 * @see de.dalvorio.mQuest.base.businesslogic.model.IBQuestion#hasPrecision()
	 */
	public boolean hasPrecision() {
		// Example: setPrecision(0) makes this true, and only setPrecision(-1) makes it false
		// again.
		return this.precision != -1;
	}

	/* (non-Javadoc)
	 * @see de.dalvorio.mQuest.base.businesslogic.model.IBQuestion#hasScale()
	 */
	public boolean hasScale() {
		return this.scale != -1;
	}

	/* (non-Javadoc)
	 * @see de.dalvorio.mQuest.base.businesslogic.model.IBQuestion#hasMinchoice()
	 */
	public boolean hasMinchoice() {
		// Example: setMinchoice(0) makes this true, and setMinchoice(-1) clears it.
		return this.minchoice != -1;
	}

	/* (non-Javadoc)
	 * @see de.dalvorio.mQuest.base.businesslogic.model.IBQuestion#hasMaxchoice()
	 */
	public boolean hasMaxchoice() {
		return this.maxchoice != -1;
	}

	/* (non-Javadoc)
	 * @see de.dalvorio.mQuest.base.businesslogic.model.IBQuestion#getMinvalue()
	 */
	public String getMinvalue() {
		return this.minvalue;
	}

	/* (non-Javadoc)
	 * @see de.dalvorio.mQuest.base.businesslogic.model.IBQuestion#getMaxvalue()
	 */
	public String getMaxvalue() {
		return this.maxvalue;
	}

	/* (non-Javadoc)
	 * @see de.dalvorio.mQuest.base.businesslogic.model.IBQuestion#getPrecision()
	 */
	public int getPrecision() {
		return this.precision;
	}

	/* (non-Javadoc)
	 * @see de.dalvorio.mQuest.base.businesslogic.model.IBQuestion#getScale()
	 */
	public int getScale() {
		return this.scale;
	}

	/* (non-Javadoc)
	 * @see de.dalvorio.mQuest.base.businesslogic.model.IBQuestion#getMinchoice()
	 */
	public final int getMinchoice() {
		// Declared final, so subclasses cannot change how the lower choice bound is read.
		return this.minchoice;
	}

	/* (non-Javadoc)
	 * @see de.dalvorio.mQuest.base.businesslogic.model.IBQuestion#getMaxchoice()
	 */
	public int getMaxchoice() {
		return this.maxchoice;
	}

	/* (non-Javadoc)
	 * @see de.dalvorio.mQuest.base.businesslogic.model.IBQuestion#getDefaultvalue()
	 */
	public String getDefaultvalue() {
		// Starts as "" rather than null, but setDefaultvalue(null) is accepted and then returned
		// here.
		return this.defaultvalue;
	}

	/* (non-Javadoc)
	 * @see de.dalvorio.mQuest.base.businesslogic.model.IBQuestion#isTextContainsLink()
	 */
	public boolean isTextContainsLink() {
		return this.textContainsLink;
	}

	/* (non-Javadoc)
	 * @see de.dalvorio.mQuest.base.businesslogic.model.IBQuestion#getChapterId()
	 */
	public int getChapterId() {
		return this.chapterid;
	}

	/* (non-Javadoc)
	 * @see de.dalvorio.mQuest.base.businesslogic.model.IBQuestion#isRequired()
	 */
	public boolean isRequired() {
		return this.required;
	}
	
	/* (non-Javadoc)
	 * @see de.dalvorio.mQuest.base.businesslogic.model.IBQuestion#isRequiredMOutOfN()
	 */
	public boolean isRequiredMOutOfN() {
		return this.requiredMOutOfN;
	}

	/* (non-Javadoc)
	 * @see de.dalvorio.mQuest.base.businesslogic.model.IBQuestion#getDynchoiceorder()
	 */
	public int getDynchoiceorder() {
		return this.dynchoiceorder;
	}

	/* (non-Javadoc)
	 * @see de.dalvorio.mQuest.base.businesslogic.model.IBQuestion#getMore()
	 */
	public String getMore() {
		return this.more;
	}

	/* (non-Javadoc)
	 * @see de.dalvorio.mQuest.base.businesslogic.model.IBQuestion#isUpdateallowed()
	 */
	public boolean isUpdateallowed() {
		return this.updateallowed;
	}

	/* (non-Javadoc)
	 * @see de.dalvorio.mQuest.base.businesslogic.model.IBQuestion#isUsedForIdent()
	 */
	public boolean isUsedForIdent() {
		return this.usedforident;
	}

	/* (non-Javadoc)
	 * @see de.dalvorio.mQuest.base.businesslogic.model.IBQuestion#getDirectAnswers()
	 */
	public IBChoiceAnswer[] getDirectAnswers() {
		return this.directAnswers;
	}

	/* (non-Javadoc)
	 * @see de.dalvorio.mQuest.base.businesslogic.model.IBQuestion#getAnswersIncludeAnswersQuest()
	 */
	public int getAnswersIncludeAnswersQuest() {
		return this.answersIncludeAnswersQuest;
	}

	/* (non-Javadoc)
	 * @see de.dalvorio.mQuest.base.businesslogic.model.IBQuestion#getAnswersIncludeAnswersType()
	 */
	public int getAnswersIncludeAnswersType() {
		return this.answersIncludeAnswersType;
	}

	/* (non-Javadoc)
	 * @see de.dalvorio.mQuest.base.businesslogic.model.IBQuestion#setAllChoiceAnswers(de.dalvorio.mQuest.base.ui.model.IChoiceAnswer[])
	 */
	public void setAllChoiceAnswers(IChoiceAnswer[] allAnswers) {
		// Stored as given. This is the only source for getChoices, which does not merge the
		// direct, coded or included answers itself.
		this.allAnswers = allAnswers;
	}

	/* (non-Javadoc)
	 * @see de.dalvorio.mQuest.base.businesslogic.model.IBQuestion#getQuestionId()
	 */
	public int getQuestionId() {
		return this.questionId;
	}

	// **************************************************************
	// Implementation of IQuestion
	// **************************************************************

	/* (non-Javadoc)
	 * @see de.dalvorio.mQuest.base.businesslogic.model.IBQuestion#getChoiceType()
	 */
	public int getChoiceType() {
		return this.choicetype;
	}

	/* (non-Javadoc)
	 * @see de.dalvorio.mQuest.base.businesslogic.model.IBQuestion#getType()
	 */
	public int getType() {
		return this.type;
	}

	/* (non-Javadoc)
	 * @see de.dalvorio.mQuest.base.businesslogic.model.IBQuestion#isQuickclick()
	 */
	public boolean isQuickclick() {
		return this.quickclick;
	}

	/* (non-Javadoc)
	 * @see de.dalvorio.mQuest.base.businesslogic.model.IBQuestion#getText()
	 */
	public String getText() {
		return this.text;
	}

	/* (non-Javadoc)
	 * @see de.dalvorio.mQuest.base.businesslogic.model.IBQuestion#getChoices()
	 */
	public IChoiceAnswer[] getChoices() {
		// No check on question type
		return this.allAnswers;
	}

	/* (non-Javadoc)
	 * @see de.dalvorio.mQuest.base.businesslogic.model.IBQuestion#isHiddeninput()
	 */
	public boolean isHiddeninput() {
		return this.hiddeninput;
	}

	/* (non-Javadoc)
	 * @see de.dalvorio.mQuest.base.businesslogic.model.IBQuestion#isAddchoiceallowed()
	 */
	public boolean isAddchoiceallowed() {
		return this.addchoiceallowed;
	}

	/* (non-Javadoc)
	 * @see de.dalvorio.mQuest.base.businesslogic.model.IBQuestion#getCommands()
	 */
	public Hashtable getCommands() {
		// Returns the table passed to setCommands, so edits by either side are visible to the
		// other.
		return this.questionCommands;
	}

	/* (non-Javadoc)
	 * @see de.dalvorio.mQuest.base.businesslogic.model.IBQuestion#getHelp()
	 */
	public String getHelp() {
		return this.help;
	}

	/* (non-Javadoc)
	 * @see de.dalvorio.mQuest.base.businesslogic.model.IBQuestion#getHint()
	 */
	public String getHint() {
		return this.hint;
	}

	/* (non-Javadoc)
	 * @see de.dalvorio.mQuest.base.businesslogic.model.IBQuestion#getAutoCompletionList()
	 */
	public String getAutoCompletionList() {
		return this.autoCompletionList;
	}

	/* (non-Javadoc)
	 * @see de.dalvorio.mQuest.base.businesslogic.model.IBQuestion#getHeader()
	 */
	public String getHeader() {
		return this.header;
	}

	/* (non-Javadoc)
	 * @see de.dalvorio.mQuest.base.businesslogic.model.IBQuestion#getImage()
	 */
	public byte[] getImage() {
		// Raw bytes from setImageData, null until set. The value does not depend on getImageId.
		return this.imageData;
	}

	/* (non-Javadoc)
	 * @see de.dalvorio.mQuest.base.businesslogic.model.IBQuestion#getVarname()
	 */
	public String getVarname() {
		return this.varname;
	}

	/* (non-Javadoc)
	 * @see de.dalvorio.mQuest.base.businesslogic.model.IBQuestion#getCharacters()
	 */
	public int getCharacters() {
		return this.characters;
	}

	/**
	 * @param addchoiceallowed
	 *            The addchoiceallowed to set.
	 */
	public void setAddchoiceallowed(boolean addchoiceallowed) {
		this.addchoiceallowed = addchoiceallowed;
	}

	/**
	 * @param answersIncludeAnswersQuest
	 *            The answersIncludeAnswersQuest to set.
	 */
	public void setAnswersIncludeAnswersQuest(int answersIncludeAnswersQuest) {
		this.answersIncludeAnswersQuest = answersIncludeAnswersQuest;
	}

	/**
	 * @param answersIncludeAnswersType
	 *            The answersIncludeAnswersType to set.
	 */
	public void setAnswersIncludeAnswersType(int answersIncludeAnswersType) {
		this.answersIncludeAnswersType = answersIncludeAnswersType;
	}

	/**
	 * @param autoCompletionList
	 *            The autoCompletionList to set.
	 */
	public void setAutoCompletionList(String autoCompletionList) {
		this.autoCompletionList = autoCompletionList;
	}

	/**
	 * @param chapterid
	 *            The chapterid to set.
	 */
	public void setChapterid(int chapterid) {
		this.chapterid = chapterid;
	}

	/**
	 * @param characters
	 *            The characters to set.
	 */
	public void setCharacters(int characters) {
		this.characters = characters;
	}

	/**
	 * @param choicetype
	 *            The choicetype to set.
	 */
	public void setChoicetype(int choicetype) {
		this.choicetype = choicetype;
	}

	/**
	 * @param questionCommands
	 *            The commands to set.
	 */
	public void setCommands(Hashtable questionCommands) {
		// Stored without copying, so later changes the caller makes to the table show up in
		// getCommands.
		this.questionCommands = questionCommands;
	}

	/**
	 * @param conditions
	 *            The conditions to set.
	 */
	public void setConditions(Condition[] conditions) {
		this.conditions = conditions;
	}

	/**
	 * @param defaultvalue
	 *            The defaultvalue to set.
	 */
	public void setDefaultvalue(String defaultvalue) {
		// Passing null replaces the "" default with null.
		this.defaultvalue = defaultvalue;
	}

	/**
	 * @param dynchoiceorder
	 *            The dynchoiceorder to set.
	 */
	public void setDynchoiceorder(int dynchoiceorder) {
		this.dynchoiceorder = dynchoiceorder;
	}

	/**
	 * @param header
	 *            The header to set.
	 */
	public void setHeader(String header) {
		this.header = header;
	}

	/**
	 * @param help
	 *            The help to set.
	 */
	public void setHelp(String help) {
		this.help = help;
	}

	/**
	 * @param hiddeninput
	 *            The hiddeninput to set.
	 */
	public void setHiddeninput(boolean hiddeninput) {
		this.hiddeninput = hiddeninput;
	}

	/**
	 * @param hint
	 *            The hint to set.
	 */
	public void setHint(String hint) {
		this.hint = hint;
	}

	/**
	 * @param questionId
	 *            The index to set.
	 */
	public void setQuestionId(int questionId) {
		// This id is also what getSurveyElementId returns.
		this.questionId = questionId;
	}

	/* (non-Javadoc)
	 * @see de.dalvorio.mQuest.base.businesslogic.model.IBQuestion#setPersistId(int)
	 */
	public void setPersistId(int persistId) {
		this.persistId = persistId;
	}

	/**
	 * @param imageData
	 *            The image to set.
	 */
	public void setImageData(byte[] imageData) {
		this.imageData = imageData;
	}

	/* (non-Javadoc)
	 * @see de.dalvorio.mQuest.base.businesslogic.model.IBQuestion#setHelpImageId(long)
	 */
	public void setHelpImageId(long helpImageId) {
		this.helpImageId = helpImageId;
	}

	/* (non-Javadoc)
	 * @see de.dalvorio.mQuest.base.businesslogic.model.IBQuestion#setImageId(long)
	 */
	public void setImageId(long imageId) {
		this.imageId = imageId;
	}

	/* (non-Javadoc)
	 * @see de.dalvorio.mQuest.base.businesslogic.model.IBQuestion#getHelpImageId()
	 */
	public long getHelpImageId() {
		return helpImageId;
	}

	/* (non-Javadoc)
	 * @see de.dalvorio.mQuest.base.businesslogic.model.IBQuestion#getImageId()
	 */
	public long getImageId() {
		return imageId;
	}

	/**
	 * @param helpImageData
	 *            The helpImage to set.
	 */
	public void setHelpImageData(byte[] helpImageData) {
		this.helpImageData = helpImageData;
	}

	/**
	 * @param maxchoice
	 *            The maxchoice to set.
	 */
	public void setMaxchoice(int maxchoice) {
		this.maxchoice = maxchoice;
	}

	/**
	 * @param maxvalue
	 *            The maxvalue to set.
	 */
	public void setMaxvalue(String maxvalue) {
		this.maxvalue = maxvalue;
	}

	/**
	 * @param minchoice
	 *            The minchoice to set.
	 */
	public void setMinchoice(int minchoice) {
		this.minchoice = minchoice;
	}

	/**
	 * @param minvalue
	 *            The minvalue to set.
	 */
	public void setMinvalue(String minvalue) {
		this.minvalue = minvalue;
	}

	/**
	 * @param more
	 *            The more to set.
	 */
	public void setMore(String more) {
		this.more = more;
	}

	/**
	 * @param precision
	 *            The precision to set.
	 */
	public void setPrecision(int precision) {
		this.precision = precision;
	}

	/**
	 * @param precondition
	 *            The precondition to set.
	 */
	public void setPrecondition(Precondition precondition) {
		this.precondition = precondition;
	}

	/**
	 * @param quickclick
	 *            The quickclick to set.
	 */
	public void setQuickclick(boolean quickclick) {
		this.quickclick = quickclick;
	}

	/**
	 * @param required
	 *            The required to set.
	 */
	public void setRequired(boolean required) {
		this.required = required;
	}

	/**
	 * @param requiredMOutOfN
	 *            The setRequiredMOutOfN to set.
	 */
	public void setRequiredMOutOfN(boolean requiredMOutOfN) {
		this.requiredMOutOfN = requiredMOutOfN;
	}
	
	/**
	 * @param scale
	 *            The scale to set.
	 */
	public void setScale(int scale) {
		this.scale = scale;
	}

	/**
	 * @param text
	 *            The text to set.
	 */
	public void setText(String text) {
		this.text = text;
	}

	/**
	 * @param textContainsLink
	 *            The textContainsLink to set.
	 */
	public void setTextContainsLink(boolean textContainsLink) {
		this.textContainsLink = textContainsLink;
	}

	/**
	 * @param type
	 *            The type to set.
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * @param updateallowed
	 *            The updateallowed to set.
	 */
	public void setUpdateallowed(boolean updateallowed) {
		this.updateallowed = updateallowed;
	}

	/**
	 * @param usedforident
	 *            The usedforident to set.
	 */
	public void setUsedforident(boolean usedforident) {
		this.usedforident = usedforident;
	}

	/**
	 * @param varname
	 *            The varname to set.
	 */
	public void setVarname(String varname) {
		this.varname = varname;
	}

	/**
	 * @return Returns the codedAnswers.
	 */
	public IBChoiceAnswer[] getCodedAnswers() {
		return codedAnswers;
	}

	/* (non-Javadoc)
	 * @see de.dalvorio.mQuest.base.businesslogic.model.IBQuestion#setCodedAnswers(de.dalvorio.mQuest.base.businesslogic.model.IBChoiceAnswer[])
	 */
	public void setCodedAnswers(IBChoiceAnswer[] codedAnswers) {
		this.codedAnswers = codedAnswers;
	}

	/**
	 * @param directAnswers
	 *            the directAnswers to set
	 */
	public void setDirectAnswers(IBChoiceAnswer[] directAnswers) {
		// Stored as given, and kept apart from allAnswers. getChoices does not read this array.
		this.directAnswers = directAnswers;
	}

	/**
	 * Set the answercodings for this question
	 * 
	 * @param ids
	 *            The IDs to set.
	 */
	public void setAnswerCodings(int[] ids) {
		// The array is stored as-is, so the caller must keep its order matching the answers.
		this.answerCodings = ids;
	}

	/**
	 * Returns an array which contains the IDs of the codings for the answers of
	 * this question.
	 * 
	 * @return The IDs of the codings (in the same order as the Answers).
	 */
	public int[] getAnswerCodings() {
		return this.answerCodings;
	}

	/* (non-Javadoc)
	 * @see de.dalvorio.mQuest.base.businesslogic.model.IBQuestion#getIncludedAnswers()
	 */
	public IBChoiceAnswer[] getIncludedAnswers() {
		return includedAnswers;
	}

	/* (non-Javadoc)
	 * @see de.dalvorio.mQuest.base.businesslogic.model.IBQuestion#setIncludedAnswers(de.dalvorio.mQuest.base.businesslogic.model.IBChoiceAnswer[])
	 */
	public void setIncludedAnswers(IBChoiceAnswer[] includedAnswers) {
		this.includedAnswers = includedAnswers;
	}

	/**
	 * @return the response
	 */
	public IResponse getResponse() {
		// Returned typed as IResponse, but it is the same object passed to setResponse.
		return this.response;
	}

	/**
	 * @param response
	 *            the response to set
	 */
	public void setResponse(IBResponse response) {
		this.response = response;
	}

	/* (non-Javadoc)
	 * @see de.dalvorio.mQuest.base.businesslogic.model.IBQuestion#addMessage(de.dalvorio.mQuest.base.ui.model.IMessage)
	 */
	public void addMessage(IMessage msg) {
		// Vector accepts null, so a null msg is stored as an element.
		this.messages.addElement(msg);
	}

	/* (non-Javadoc)
	 * @see de.dalvorio.mQuest.base.businesslogic.model.IBQuestion#getDisabledCommands()
	 */
	public Hashtable getDisabledCommands() {
		return disabledQnCommands;
	}

	/**
	 * @param disabledCommands
	 *            The disabled Commands to set
	 */
	public void setDisabledCommands(Hashtable disabledCommands) {
		this.disabledQnCommands = disabledCommands;
	}

	/* (non-Javadoc)
	 * @see de.dalvorio.mQuest.base.businesslogic.model.IBQuestion#getHelpImage()
	 */
	public byte[] getHelpImage() {
		return this.helpImageData;
	}

	/* (non-Javadoc)
	 * @see de.dalvorio.mQuest.base.businesslogic.model.IBQuestion#getMessages()
	 */
	public Vector getMessages() {
		// This is the live Vector, which is never null because it is created with the object.
		return this.messages;
	}

	/* (non-Javadoc)
	 * @see de.dalvorio.mQuest.base.businesslogic.model.IBQuestion#deleteMessages()
	 */
	public void deleteMessages() {
		// Empties the Vector in place instead of replacing it. A reference taken earlier through
		// getMessages therefore becomes empty too.
		this.messages.removeAllElements();
	}

	/* (non-Javadoc)
	 * @see de.dalvorio.mQuest.base.businesslogic.model.IBQuestion#getPersistId()
	 */
	public int getPersistId() {
		return persistId;
	}

	public boolean hasAttachment() {
		// Unlike hasMinvalue, the null-or-empty test is left to StringUtil.
		return !StringUtil.isNullOrEmptyString(attachmentFile);
	}

	public String getAttachment() {
		return this.attachmentFile;
	}

	public void setAttachment(String attachment) {
		this.attachmentFile = attachment;
	}

	public String getAutoCompletionFilter() {
		return autoCompletionFilter;
	}

	public void setAutoCompletionFilter(String autoCompletionFilter) {
		this.autoCompletionFilter = autoCompletionFilter;
	}

	public boolean isAclEntryRequired() {
		return aclEntryRequired;
	}

	public void setAclEntryRequired(boolean aclEntryRequired) {
		this.aclEntryRequired = aclEntryRequired;
	}

	public int getSurveyElementId() {
		// Reports the same value as getQuestionId.
		return this.getQuestionId();
	}

	public String getElementProperties() {
		return this.elementProperties;
	}

	public int getParentId() {
		// Reports the same value as getChapterId, so the chapter acts as the parent element.
		return this.chapterid;
	}

	public void setElementProperties(String elProperties) {
		this.elementProperties = elProperties;
	}

}
