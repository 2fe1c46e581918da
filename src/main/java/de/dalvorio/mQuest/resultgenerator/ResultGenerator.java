package de.dalvorio.mQuest.resultgenerator;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.QningEndListener;
import de.dalvorio.mQuest.base.businesslogic.IProgressCallbackClient;
import de.dalvorio.mQuest.base.businesslogic.IQuestioningBD;
import de.dalvorio.mQuest.base.businesslogic.MQuestLogicHelper;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestI18nMessageException;
import de.dalvorio.mQuest.base.businesslogic.impl.CompanionSurveyContext;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IChapterChoice;
import de.dalvorio.mQuest.base.businesslogic.model.SurveyElementContext;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BCompositeQuestion;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.surveyformFramework.ui.model.ISurveyFormField;
import de.dalvorio.mQuest.base.ui.AbstractQuestioningUI;
import de.dalvorio.mQuest.base.ui.model.CompositeUpdateContext;
import de.dalvorio.mQuest.base.ui.model.DynamicOverviewUpdateContext;
import de.dalvorio.mQuest.base.ui.model.IAclEntry;
import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.base.ui.model.IChoiceAnswer;
import de.dalvorio.mQuest.base.ui.model.IQuestion;
import de.dalvorio.mQuest.base.ui.model.IResponse;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.mese.types.MediaType;
import de.dalvorio.mQuest.mese.types.QuestionType;

import java.math.BigDecimal;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

/**
 * Automated result generator
 */
public class ResultGenerator extends AbstractQuestioningUI implements QningEndListener {

	static {
		// Init config
		MQuestConfiguration
				.initializeConfig(AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO());
	}

	// ---------------------- Constants ----------------------

	/**
	 * Tempory directory where to copy used files
	 */
	private static final String TEMP_RMS_DIR = "mQuestQuestAdminTmpRMS";

	/**
	 * Media subdirectory
	 */
	public static final String MEDIA_SUB_DIR = "media";

	/**
	 * Name of the dummy audio file
	 */
	public static final String AUDIO_DUMMY_NAME = "AudioDummy.wav";

	/**
	 * Name of the dummy video file
	 */
	public static final String VIDEO_DUMMY_NAME = "VideoDummy.mp4";

	/**
	 * Name of the dumy photo
	 */
	public static final String PICTURE_DUMMY_NAME = "PictureDummy.jpg";

	/**
	 * Name of the dumy note
	 */
	public static final String NOTE_DUMMY_NAME = "NoteDummy.mne";

	/**
	 * Array of al dummy media files for iteration
	 */
	public static final String[] ALL_DUMMY_MEDIA_FILES = { AUDIO_DUMMY_NAME, VIDEO_DUMMY_NAME, PICTURE_DUMMY_NAME,
			NOTE_DUMMY_NAME };

	/**
	 * Base of the exponential function
	 */
	private static final int EXP_BASE = 10;

	/**
	 * The max. currentScale of a number if not given by currentResultedInformation
	 */
	private static final int MAX_DEFAULT_SCALE = 14;

	/**
	 * Possible characters of a alpha and numeric string
	 */
	private static final String POSSIBLE_CHARS_ALPHANUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz01234567890";

	/**
	 * Possible characters of only a alpha string
	 */
	private static final String POSSIBLE_CHARS_LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

	/**
	 * The probability of return an empty String if a UIT question is not required
	 */
	private static final int UIN_UIT_EMPTY_STRING_PROBABILITY_PERCENT = 5;

	/**
	 * Max length of the ACL list
	 */
	private static final int ACL_LIST_MAX_LENGTH = 5000000;

	/*
	 * Default max dynamic chapter iteration count
	 */
	private static final int MAX_DYN_CHAPTER_ITERATION_CNT = 10;

	/**
	 * Default mate for modifer
	 */
	private static final int PERCENT_MODIFIER = 100;

	/**
	 * Default question count before results are synchronized
	 */
	private static final int DEFAULT_QUESTION_COUNT_TILL_SYNC = 10 * 1000;

	// ---------------------- Fields ----------------------

	/**
	 * The log instance
	 */
	private static final IMQuestLoggingAdaptor LOGGER = AbstractLoggingAdaptorFactory
			.getLoggingAdaptor(ResultGenerator.class.getName());

	/**
	 * The signs to cut in a UIN
	 */
	private int signs2Cut;

	/**
	 * Internal Rand instance
	 */
	private final Random random = new Random();

	/**
	 * The count of accomplished qnings on call generateResults
	 */
	protected int qningCounter;

	/**
	 * Last tired sub chapters
	 */
	private Hashtable lastTriedSubchapters;

	/**
	 * Must be done to update main loop on client side
	 */
	protected IProgressCallbackClient progressCallback = null;

	/**
	 * How much question must be accomplished before server sync take action
	 */
	private int qnCountTillSync;

	/**
	 * If true first generated synch self if question count bound exceeded
	 */
	private boolean autoSyncMonkeyResults = true;

	/**
	 * Counter that holds the number of accomplished questions
	 */
	protected int questionCounter;

	/**
	 * The count of accomplished sync events
	 */
	protected int alreadySynchronizedResults;

	/**
	 * List of all question id labelld with an unique qest id from zero to max id
	 */
	private Hashtable qnIdList = new Hashtable();

	/**
	 * Max. polygon count of question
	 */
	private final int MAX_POLYGON_COUNT_OF_QUESTION = 5;

	/**
	 * Max. pixel offset of a polygon vertex
	 */
	private final int MAX_POLYGON_OFFSET = 20;

	/**
	 * Min. pixel offset of a polygon vertex
	 */
	private final int MIN_POLYGON_OFFSET = 5;

	/**
	 * A polygon of a picture
	 */
	private final String polygon1 = "368,74;362,74;347,76;338,77;322,81;304,87;283,93;274,99;262,105;251,113;247,116;244,122;241,128;241,137;241,141;244,149;245,152;251,162;254,"
			+ "165;256,168;260,172;266,175;272,177;281,180;302,186;310,187;319,189;336,195;348,198;368,199;377,199;383,199;395,201;405,202;412,202;427,202;433,199;439,198;450,195;"
			+ "454,195;462,192;465,192;469,190;477,187;483,186;493,184;497,183;508,178;512,177;520,177;523,175;526,172;527,171;532,166;533,165;533,161;533,158;535,152;535,146;535,"
			+ "138;535,137;535,134;535,132;532,129;529,126;526,123;524,122;518,119;514,116;509,113;503,110;500,108;493,105;484,102;481,102;477,101;471,98;465,96;460,95;448,92;444,90;435,90;429,90"
			+ ";411,90;395,90";

	/**
	 * A second polygon of a picture
	 */
	private final String polygon2 = "398,213;393,213;386,217;366,229;348,247;341,257;339,263;338,275;338,278;341,286;344,289;351,292;375,299;384,301;390,302;408,298;420,293;435,287;445,281;"
			+ "447,280;448,278;450,272;448,269;447,266;445,259;444,256;442,248;439,234";

	/**
	 * A thierd polygon of a picture
	 */
	private final String polygon3 = "263,126;263,128;257,144;251,171;248,184;241,211;237,234;237,257;240,269;251,296;254,304;259,320;268,335;286,341;310,335;323,329;327,323;332,319;344,304;350,296;357,286;366,263;369,251;371,244;374,217;375,208;375,199;375,180;372,165;371,159;366,152;362,147;356,138;351,134;344,126;342,125;339,122;335,117;332,117;320,117;304,122;277,134";

	/**
	 * A fourth polygon of a picture
	 */
	private final String polygon4 = "433,92;417,95;389,105;313,140;250,175;205,211;192,232;186,272;186,290;189,311;222,339;244,345;308,339;351,330;384,319;459,296;497,283;554,248;575,231;591,195;591,183;582,153";

	/**
	 * A fifth polygon of a picture
	 */
	private final String polygon5 = "630,116;627,116;626,116;614,123;611,125;608,134;606,144;606,156;609,166;612,172;621,181;627,186;636,190;642,193;654,195;658,195;667,190;673,187;681,183;684,180;690,175;694,174;699,169;702,166;703,165;703,159;700,155;696,144;691,140;684,132;678,128;670,122;667,111";

	/**
	 * Array of dummy polygons
	 */
	private final String[] dummyPolygons = { polygon1, polygon2, polygon3, polygon4, polygon5 };

	/**
	 * The count of max photos on a multiphoto question
	 */
	private final int MAX_PHOTOS_ON_MULIT_PHOTO_QUESTION = 5;

	/**
	 * Target iteration count per dynamic chapter varname
	 */
	private Hashtable<String, Integer> dynChapterTargetCount = new Hashtable<String, Integer>();

	/**
	 * Done iteration count per dynamic chapter varname
	 */
	private Hashtable<String, Integer> dynChapterActualCount = new Hashtable<String, Integer>();

	/**
	 * How often each survey element was answered
	 */
	private Hashtable qnCountMap;
	
	private String currentQnnaire; 

	// ---------------------- Methods ----------------------

	/**
	 * Inits the generator
	 * 
	 * @param progressCallback
	 *            the progrssCb
	 * @param autoSyncMonkeyResults
	 *            if answers should be syncronized
	 */
	public ResultGenerator(final IProgressCallbackClient progressCallback, final boolean autoSyncMonkeyResults) {
		super();
		qnCountTillSync = DEFAULT_QUESTION_COUNT_TILL_SYNC;
		this.progressCallback = progressCallback;
		this.autoSyncMonkeyResults = autoSyncMonkeyResults;
	}
	
	public ResultGenerator(final IProgressCallbackClient progressCallback, final boolean autoSyncMonkeyResults, final IQuestioningBD qningBD) {
		super();
		qnCountTillSync = DEFAULT_QUESTION_COUNT_TILL_SYNC;
		this.progressCallback = progressCallback;
		this.autoSyncMonkeyResults = autoSyncMonkeyResults;
		this.qningBD = qningBD;
	}

	/**
	 * Clears the properties
	 */
	@Override
	public void cleanUp() {
		// This clears all properties, including the questioning language set by generateResults.
		AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO().clear();
	}

	/**
	 * Set the sync mqq
	 * 
	 * @param qnCountTillSync
	 */
	public void setQuestionCountTillSync(final int qnCountTillSync) {
		this.qnCountTillSync = qnCountTillSync;
	}

	/**
	 * Gets the questioncount map
	 * 
	 * @return questioncount map
	 */
	public Hashtable getQnCountMap() {
		return qnCountMap;
	}

	/**
	 * generate Results
	 * 
	 * @param currentQnnaire
	 *            current questiong
	 * @param qningCount
	 *            qning count of current questioning
	 * @param language
	 *            set language
	 * @param generateMediaQuestions
	 *            if media questioning should create
	 * @throws Exception
	 *             if somegthing is wrong :)
	 */
	public void generateResults(final String currentQnnaire, final int qningCount, final String language,
			final boolean generateMediaQuestions) throws Exception {
		generateResults(currentQnnaire, null, qningCount, language, generateMediaQuestions);
	}

	/**
	 * Generate results
	 * 
	 * @param currentQnnaire
	 *            name ofd questionaire
	 * @param qningName
	 *            Nme of quesitoning
	 * @param qningCount
	 *            count of questioning
	 * @param language
	 *            the set syste language
	 * @param generateMediaQuestions
	 *            if media questoiinal should generate
	 * @throws Exception
	 */
	public void generateResults(final String currentQnnaire, final String qningName, final int qningCount,
			final String language, final boolean generateMediaQuestions) throws Exception {

		try {
			// List of question id
			qnCountMap = new Hashtable();
			// Kept for the media file names built while answering.
			this.currentQnnaire = currentQnnaire;

			// Reset counter
			qningCounter = 0;
			questionCounter = 0;

			if (language != null) {
				// The language is set for the texts and stored as the questioning language
				// property.
				I18NTexts.setSystemLanguage(language);
				AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO().setUTF(
						MQuestConfigurationKeys.QUESTIONING_LANGUAGE, language, true);
			}

			// Repeat generating the results
			for (int i = 0; i < qningCount; i++) {
				if (progressCallback != null) {
					progressCallback.setWaitLabel(I18NTexts.getI18NText("GENERATE_RESULTS") + " (" + (i + 1) + "/"
							+ qningCount + ") " + I18NTexts.getI18NText("GENERATE_RESULTS_OF") + " \""
							+ currentQnnaire + "\".");
					// Integer percentage of finished questionings. Example: the 5th of 20 gives 5
					// * 100 / 20 = 25. A count of zero never enters the loop, so there is no
					// division by zero.
					progressCallback.setProgressValue(((i + 1) * PERCENT_MODIFIER / qningCount));
				}
				qningCounter++;

				// A business delegate passed to the constructor is kept; the factory is only asked
				// when none is set.
				if (qningBD == null) {
					qningBD = AbstractQuestioningBaseFactory.getInstance().getQuestioningBD();
				}

				// Resetting this per questioning makes each chapter overview walk its chapters
				// from the first one again.
				lastTriedSubchapters = new Hashtable();

				// Registering itself as end listener lets qningEnded clear the answered-question
				// keys after each questioning.
				qningEndListener = this;
				startQning(qningName, currentQnnaire);

				// Answer the survey form by picking a random choice of its second field
				while (surveyElement == null && iSurveyForm != null) {
					ISurveyFormField[] fields = iSurveyForm.getFormFields();
					int[] convertChoices = new int[fields[1].getChoices().length];
					// This builds a one-hot array selecting one random choice of the second form
					// field. The form must have at least two fields, and that field must have
					// choices. The loop keeps submitting until a survey element appears or the
					// form is gone.
					convertChoices[nextPositiveInt() % fields[1].getChoices().length] = 1;
					fields[1].setChoosenIdx(convertChoices);
					surveyFormCommand();
				}

				while (surveyElement != null) {
					// Dynamic chapter overview
					if (surveyElement.getType() == 104) {
						// A dynamic chapter overview sends command 22 while another iteration is
						// wanted, and command 1 once the target is reached.
						if (handleDynamicChapterOverview()) {
							questionCommand(22);
						} else {
							questionCommand(1);
						}
						// The continue skips the questionCommand(1) at the end of the loop body,
						// so an overview sends only its own command.
						continue;

					} else if (QuestionType.isSurveyElementOfTypeChapterOverview(surveyElement.getType())) {
						proceedAtChapterOverview(handleChapterOverview());
						continue;
					} else if (surveyElement instanceof BCompositeQuestion) {

						if (progressCallback != null) {
							progressCallback.setWaitLabel(surveyElement.getHeader());
						}

						// Save composite
						final BCompositeQuestion tmpComposite = (BCompositeQuestion) surveyElement;
						final Vector compositeList = ((BCompositeQuestion) surveyElement).getCompositeQnList();

						// Run each composite question
						for (int j = 0; j < compositeList.size(); j++) {
							// handleQuestion always works on surveyElement, so each child is
							// installed there in turn. The composite is restored afterwards so
							// that the following questionCommand(1) acts on the composite itself.
							surveyElement = (ISurveyElement) compositeList.elementAt(j);
							handleQuestion(currentQnnaire, qningCount, generateMediaQuestions, i);
						}

						// Install composite again
						surveyElement = tmpComposite;
					} else {
						handleQuestion(currentQnnaire, qningCount, generateMediaQuestions, i);
					}
					questionCommand(1);
				}

				// Sync if the question count bound is exceeded
				if (questionCounter > qnCountTillSync) {
					// questionCounter is only reset at the start of generateResults. Once the
					// bound is passed, every later questioning in this call syncs as well.
					if (autoSyncMonkeyResults) {
						syncResults();
					}
				}
			}

			if (autoSyncMonkeyResults) {
				syncResults();
			}

		} catch (final Exception ex) {
			// Command 14 is sent before rethrowing, and the caller still gets the original
			// exception.
			questionCommand(14);
			throw ex;
		}
	}

	/**
	 * Sync the results; does nothing here
	 * 
	 */
	public void syncResults() throws Exception {
	}

	/**
	 * Handle only one question
	 * 
	 * @param currentQnnaire
	 *            current questioning
	 * @param qningCount
	 *            count of questionings
	 * @param generateMediaQuestions
	 *            if media questoions should generated
	 * @param i
	 *            count
	 * @throws MQuestI18nMessageException
	 *             if thre is a endless loop
	 * @throws MQuestBusinessException
	 *             if somehing goes wrong
	 */
	private void handleQuestion(final String currentQnnaire, final int qningCount,
			final boolean generateMediaQuestions, final int i) throws MQuestI18nMessageException,
			MQuestBusinessException {
		// Every answered question counts here, each child of a composite included.
		questionCounter++;
		
		incrementQnCount();

		// fetch a question
		final IQuestion question = (IQuestion) surveyElement;

		// define some vars
		final SurveyElementContext sc = qningBD.getResultInformation(qningId).getResult().getSurveyContext();
		// Any question whose key was already stored in this questioning raises the loop exception.
		// qningEnded clears the stored keys.
		long index;
		if (sc != null && sc.isDynamic()) {
			// Questions in a dynamic chapter get their sub context id times 1000000 added to the
			// key. The same question can then be answered once per iteration without tripping the
			// loop check. Example: question 42 in sub context 3 gives key 3000042.
			index = sc.getSubContextId() * 1000000;
		} else {
			index = 0;
		}

		// check if this question was added to list
		if (!qnIdList.containsKey(new Long(question.getQuestionId() + index))) {

			// add the question to list
			qnIdList.put(new Long(question.getQuestionId() + index), question);
		} else {
			// throw error
			throw new MQuestI18nMessageException(null, I18NTexts.getI18NText("GENERATE_RESULTS_LOOP_EXCEPTION")
					+ (StringUtil.isNullOrEmptyString(question.getVarname()) ? "" : " [" + question.getVarname() + "]")
					+ ": \"" + question.getText() + "\"", 1);
		}

		// put answers for questions
		switch (question.getType()) {
		case 1:
			handleMCSS();
			break;
		case 2:
			handleMCMS();
			break;
		case 3:
			handleUIT();
			break;
		case 4:
			handleUIN();
			break;
		case 10:
			handleHeatmap();
			break;

		case 8:
			if (generateMediaQuestions) {
				
				// Multi photo question
				if (question.getChoiceType() == 30) {					
					handleMultiPicture();					
				}else {					
					handleMedia();
				}
				
			}

			break;

		case 7:
			handleRank();
			break;

		default:
			break;
		}

	}

	private void incrementQnCount() {
		final Integer id = new Integer(surveyElement.getSurveyElementId());

		int cnt = 0;

		if (qnCountMap.containsKey(id)) {
			// Counts answers per survey element id across all questionings of one generateResults
			// call. The map is replaced at the start of each call.
			cnt = (Integer) qnCountMap.get(id);
		}

		cnt++;


		qnCountMap.put(id, new Integer(cnt));

	}

	/**
	 * Generate a result for an MC SS question
	 */
	private void handleMCSS() {
		// Get choices of question
		final IChoice[] choices = surveyElement.getChoices();

		// With no choices the response is left unchanged, but addText still runs.
		if (choices.length > 0) {
			// Deselect all choices
			for (int i = 0; i < choices.length; i++) {
				choices[i].setSelected(false);
			}

			// Pick one
			choices[nextPositiveInt() % choices.length].setSelected(true);

			// Reatach the choices
			surveyElement.getResponse().setSelectedChoices(choices);
		}

		// If add adding is allowed set value
		addText();
	}

	/**
	 * Generate a result for an MC MS question
	 */
	private void handleMCMS() {
		// Get choices of question
		final IChoice[] choices = surveyElement.getChoices();

		final IQuestion question = (IQuestion) surveyElement;

		boolean foundSingleChoice = false;

		int selectedCnt = 0;
		// Pick only one if a single chioice exists
		for (int i = 0; i < choices.length; i++) {

			IChoice currentChoice = choices[i];

			if (currentChoice.isSingleAnswer()) {
				// Each single-answer choice is taken with chance 1 / choices.length. Taking one
				// deselects the earlier choices, counts one selection and stops the loop.
				if (nextPositiveInt() % choices.length == i) {

					foundSingleChoice = true;

					// Deselect all before
					for (int j = 0; j < i; j++) {
						choices[j].setSelected(false);
					}

					// select the chosen one
					choices[i].setSelected(true);

					// reset cnt var
					selectedCnt = 1;
					break;

				} else {
					choices[i].setSelected(false);
				}
			} else {
				// Choices that are not single-answer are selected with chance one half.
				if (nextPositiveInt() % 2 == 1) {
					choices[i].setSelected(true);
					selectedCnt++;
				} else {
					choices[i].setSelected(false);
				}
			}
		}

		// Minchoice is only enforced when no single-answer choice was taken. It fills the first
		// unselected choices in order.
		if (!foundSingleChoice) {
			// Check minchoice
			if (question.hasMinchoice()) {
				if (question.getMinchoice() > selectedCnt) {
					for (int i = 0; i < choices.length; i++) {
						// If all chioces set selected if there is space
						if (question.getMinchoice() > selectedCnt) {
							if (!choices[i].isSelected()) {
								choices[i].setSelected(true);
								selectedCnt++;
							}
						} else {
							break;
						}
					}
				}
			}
		}

		// Check maxchoice
		if (question.hasMaxchoice()) {
			// Surplus selections are removed from the front of the list until maxchoice is met.
			if (question.getMaxchoice() < selectedCnt) {
				for (int i = 0; i < choices.length; i++) {
					// Deselect choices while there are too many
					if (question.getMaxchoice() < selectedCnt) {
						if (choices[i].isSelected()) {
							choices[i].setSelected(false);
							selectedCnt--;
						}
					} else {
						break;
					}
				}
			}
		}

		// Check required
		if (((IBQuestion) question).isRequired()) {
			if (choices.length > 0) {
				// A required question with nothing selected gets one random choice.
				if (selectedCnt == 0) {
					choices[nextPositiveInt() % choices.length].setSelected(true);
				}
			}
		}

		// Reatach the choices
		surveyElement.getResponse().setSelectedChoices(choices);

		addText();
	}

	/**
	 * Gets next positive int
	 * 
	 * @return a posititve integer
	 */
	private int nextPositiveInt() {
		return Math.abs(random.nextInt());
	}

	/**
	 * Adds text if allowed if there is space
	 */
	private void addText() {

		// If add adding is allowed set value
		final IQuestion question = (IQuestion) surveyElement;
		// Free text is added in one of five cases when adding a choice is allowed, with up to 25
		// alphanumeric characters.
		if (question.isAddchoiceallowed() && ((nextPositiveInt() % 5) == 0)) {
			question.getResponse().setResponseText(genRandomText(25, 1));
		}
	}

	/**
	 * Generate a result for a rank question
	 */
	private void handleRank() {
		final IChoice[] choices = surveyElement.getChoices();

		// Selected choices
		final IChoiceAnswer[] selectedChoices;

		// Vector of selected choices
		final Vector selctedChoicesList;

		// Store the count of choises
		final int choisescount;

		int selectCount;

		choisescount = choices.length;
		selctedChoicesList = new Vector(choisescount);

		// fill vector
		for (int i = 0; i < choisescount; i++) {
			selctedChoicesList.addElement(choices[i]);
		}

		// Set selected count
		selectCount = Math.min(((IQuestion) surveyElement).getMaxchoice(), choisescount);
		selectedChoices = new IChoiceAnswer[selectCount];

		for (int i = 0; i < selectCount; i++) {

			// Get an index
			final int index = nextPositiveInt() % (choisescount - i);

			// Pick an IChoice
			selectedChoices[i] = (IChoiceAnswer) selctedChoicesList.elementAt(index);
			selectedChoices[i].setSelected(true);

			// Remove index from list
			selctedChoicesList.removeElementAt(index);
		}

		// Reatach the selected choices
		((IQuestion) surveyElement).getResponse().setSelectedChoices(selectedChoices);
	}

	/**
	 * Handle the dynamic chapter situation
	 * 
	 * @return tru if there is one more iteration, false if tthere is no more iteration
	 */
	private boolean handleDynamicChapterOverview() {

		Integer targetIt = dynChapterTargetCount.get(surveyElement.getVarname());

		if (targetIt == null) {
			// The target is drawn once per varname and kept for the life of this generator. The
			// maps are not cleared between questionings. The remainder lies between -10 and 10,
			// and zero or a negative target means no iteration at all.
			targetIt = random.nextInt() % (MAX_DYN_CHAPTER_ITERATION_CNT + 1);

			dynChapterTargetCount.put(surveyElement.getVarname(), targetIt);
			dynChapterActualCount.put(surveyElement.getVarname(), 0);
		}

		Integer actIt = dynChapterActualCount.get(surveyElement.getVarname());

		// Returns true and counts one more iteration while the done count is below the target.
		if (targetIt > actIt) {
			dynChapterActualCount.put(surveyElement.getVarname(), ++actIt);

			// do it
			return true;
		} else {
			// Do not do it
			return false;
		}
	}

	/**
	 * Generate a chapter overview
	 * 
	 * @return true if chap overview is at end
	 */
	private boolean handleChapterOverview() {

		// Define some vars
		final Integer elementId = new Integer(surveyElement.getSurveyElementId());

		Integer lastIdxInteget = (Integer) lastTriedSubchapters.get(elementId);

		int lastIdx = -1;
		if (lastIdxInteget != null) {
			lastIdx = lastIdxInteget.intValue();
		}
		final IChoice[] choices = surveyElement.getChoices();
		int idx = -1;
		boolean foundNext = false;
		final int type = surveyElement.getType();
		// For type 101 this picks the first chapter after the last one tried whose chapter type is
		// not 4. When none is left, -1 is stored, so the next visit starts from the beginning. The
		// method then reports the end.
		if (type == 101) {

			// Pick next chapter that is not info only
			for (int i = 0; i < choices.length; i++) {

				final IChapterChoice chChoice = (IChapterChoice) choices[i];
				if (chChoice.getChapterChoiceType() != 4) {
					if (i > lastIdx) {
						idx = i;
						foundNext = true;
						break;
					}
				}
			}

			lastTriedSubchapters.put(elementId, new Integer(idx));
		}

		// Other chapter overviews: last entry unless in system mode
		else if (AbstractQuestioningBaseFactory.getInstance().getEnvironment() != AbstractQuestioningBaseFactory.ANDROID) {
			idx = choices.length - 1;
		}

		// Click on the found idx
		if (idx > -1) {
			choices[idx].setSelected(true);
		}

		// Reatach the selected choices
		surveyElement.getResponse().setSelectedChoices(choices);

		return !foundNext;
	}

	/**
	 * Prceed at chapter overview
	 * 
	 * @param isEnd
	 */
	private void proceedAtChapterOverview(final boolean isEnd) {

		// On Android the overview is left with command 1 once no chapter remains, and with 19
		// otherwise. Other environments always send 19.
		if (AbstractQuestioningBaseFactory.getInstance().getEnvironment() == AbstractQuestioningBaseFactory.ANDROID) {
			if (isEnd) {
				questionCommand(1);
			} else {
				questionCommand(19);
			}
		} else {
			questionCommand(19);
		}
	}

	/**
	 * Gets the text from a ACL
	 * 
	 * @return a textn from a ACL
	 */
	private String getTextFromACL() throws MQuestBusinessException {
		// Get items of the ACL
		final IAclEntry[] items = qningBD.getACLSource(qningId, surveyElement).getItems("", ACL_LIST_MAX_LENGTH);

		// check if item exists
		if (items.length > 0) {
			// Pick random number
			final int index = nextPositiveInt() % items.length;

			((IResponse) surveyElement.getResponse()).setResponseAclKey(items[index].getKey());
			return items[index].getValue();
		} else {
			return "";
		}

	}

	/**
	 * Handle heatmap question
	 * 
	 * @throws MQuestBusinessException
	 */
	private void handleHeatmap() throws MQuestBusinessException {
		// Define some vairable
		int thisPolygoncount;

		// Decied how much polygons the question should get
		thisPolygoncount = Math.max(((IBQuestion) surveyElement).isRequired() ? 1 : 0, Math.abs(random.nextInt()
				% (MAX_POLYGON_COUNT_OF_QUESTION + 1)));

		// Define some variables
		final StringBuffer resultString = new StringBuffer();

		// Run through the polygons
		for (int i = 0; i < thisPolygoncount; i++) {

			// Get polygon
			final String onePolygon = dummyPolygons[i];

			// Get polygon
			resultString.append(generatePolygon(onePolygon));

			// Add marker if not the last polygon
			if (i != (thisPolygoncount - 1)) {
				// Polygons are taken in fixed order from dummyPolygons.
				// MAX_POLYGON_COUNT_OF_QUESTION must not exceed that array's length of 5.
				resultString.append("#");
			}
		}

		// Set the reponse text
		surveyElement.getResponse().setResponseText(resultString.toString());
	}

	/**
	 * Generates a polygon
	 * 
	 * @param poly
	 *            template polygon
	 * @return a String buffer of a random polygon
	 */
	private StringBuffer generatePolygon(final String poly) {

		// Define some vars
		final String[] coordSets = poly.split("#");
		final StringBuffer resultString = new StringBuffer();

		// Build a String buffer
		for (int k = 0; k < coordSets.length; k++) {

			// Get pixel locator
			final String[] pixelLocator = coordSets[k].split(";");

			// Get sub pixel
			for (int j = 0; j < pixelLocator.length; j++) {

				// Get x
				final String[] subPixelLocator = pixelLocator[j].split(",");

				// Generate offset
				final int newOff = Math.max(MIN_POLYGON_OFFSET, Math.abs(random.nextInt()
						% (MAX_POLYGON_OFFSET + 1)));

				// Calculate new x
				final int x = Integer.parseInt(subPixelLocator[0]) + newOff;
				// x and y get the same offset, ranging from MIN_POLYGON_OFFSET to
				// MAX_POLYGON_OFFSET (5 to 20). Example: "368,74" with offset 7 becomes "375,81".
				final int y = Integer.parseInt(subPixelLocator[1]) + newOff;

				// Append x and y
				resultString.append(Integer.toString(x) + "," + Integer.toString(y));

				// Append pixelLocator marker id not last pixelLocator
				if (j != pixelLocator.length - 1) {
					resultString.append(";");
				}
			}
		}
		return resultString;
	}

	/**
	 * Generate multpicture testanswermin
	 * 
	 * @throws MQuestBusinessException
	 *             if the internal id goes wron
	 */
	private void handleMultiPicture() throws MQuestBusinessException {

		// Copy the dummy file
		final String fileNameTmp = getMediaDummyFileName(13);

		// Decied how much polygons the question should get
		int picCount = Math.max(((IBQuestion) surveyElement).isRequired() ? 1 : 0, Math.abs(random.nextInt()
				% (MAX_PHOTOS_ON_MULIT_PHOTO_QUESTION + 1)));

		String possibleVarname = qningBD.getMediaVarname(qningId, surveyElement);

		// Define some vars
		final StringBuffer resultString = new StringBuffer();

		// Fetch the teimstam
		long timestamp = System.currentTimeMillis();

		// Picture count is 0 to 5, or at least 1 when required. Each entry is a timestamp followed
		// by ";", the last one included. The timestamp is raised per picture so the file names
		// differ.
		for (int i = 0; i < picCount; i++) {
			
			
			// Get file ending
			resultString.append(timestamp);
			resultString.append(";");

            // File name pattern: questionnaire, varname and result id, then "!+", the timestamp
            // and ".jpg".
            copyMediaFile(fileNameTmp, currentQnnaire + "-" + possibleVarname + "-" + qningBD.getResultId( qningId) + "!+" + timestamp + ".jpg");
			timestamp++;
		}

		// Set the reponse text
		surveyElement.getResponse().setResponseText(resultString.toString());
	}

	/**
	 * Copy a media file
	 * 
	 * @param fileNameTmp
	 *            the file name of te dummy media file
	 * @param possibleVarname
	 *            the target file name
	 */
	public void copyMediaFile(String fileNameTmp, final String possibleVarname)  {

      
		
	}
		

	/**
	 * Get the dummy media file name
	 * 
	 * @param type
	 *            the media question type
	 * @return the dummy media file name
	 */
	private String getMediaDummyFileName(final int type) {
		String filename = null;
		switch (type) {
		case 13:
			filename = ResultGenerator.PICTURE_DUMMY_NAME;
			break;
		case 14:
			filename = ResultGenerator.VIDEO_DUMMY_NAME;
			break;
		case 12:
			filename = ResultGenerator.AUDIO_DUMMY_NAME;
			break;
		case 18:
			filename = ResultGenerator.NOTE_DUMMY_NAME;
		default:
			break;
		}
		return filename;
	}

	/**
	 * Gnenrate media result
	 * 
	 * @throws MQuestBusinessException
	 *             if the internal id goes wron
	 */
	private void handleMedia() throws MQuestBusinessException {

		// Get question media type
		final int mediaQnType = surveyElement.getChoiceType();

		// Store format string
		String fileNameMf = null;

		// Get file name of the dummy file
		final String fileNameTmp = getMediaDummyFileName(mediaQnType);

		final IResponse response = ((IQuestion) surveyElement).getResponse();

		if (fileNameTmp != null) {
			// The response text holds only the extension of the dummy file, not its name. Types
			// without a dummy file fall through to the branch below.
			fileNameMf = MediaType.getExtensionOfFileName(fileNameTmp);
		}

		// Check if a valud mf was detected
		if (fileNameMf != null) {

			// Copy the dummy file
			copyMediaFile(fileNameTmp, currentQnnaire + "-" + surveyElement.getVarname() + "-" +  qningBD.getResultId( qningId) + "!." + fileNameMf);

			// Set the reponse text
			response.setResponseText(fileNameMf);
		} else {
			// NMEA position questions get dummy NMEA data

			if (mediaQnType == 21) {
				response.setResponseText(MQuestLogicHelper.getDummyNmeaString());
			} else {
				response.setResponseText("");
			}
		}
	}

	/**
	 * Generates UIT
	 * 
	 * @throws MQuestBusinessException
	 */
	private void handleUIT() throws MQuestBusinessException {

		final int precision;
		String str = "";

		// With the acl-required property set, the question is always answered, even when not
		// required.
		boolean isAclRequired = new ElementPropertiesReader(surveyElement.getElementProperties())
				.getElementProperty("questioning_question_acl_required", false);

		// If questoon is required or
		if (((IBQuestion) surveyElement).isRequired()
				|| isAclRequired
				|| (nextPositiveInt() % PERCENT_MODIFIER) >= UIN_UIT_EMPTY_STRING_PROBABILITY_PERCENT) {

			// Check precision
			if (((IQuestion) surveyElement).hasPrecision()) {
				precision = ((IQuestion) surveyElement).getPrecision();
			} else {
				// Without a precision, texts can be up to 255 characters long.
				precision = 255;
			}

			// Check for a ACL
			if (((IQuestion) surveyElement).getAutoCompletionList() != null
					&& !((IQuestion) surveyElement).getAutoCompletionList().equals("")) {
				// An ACL entry takes priority and also stores its key on the response. An empty
				// ACL leaves str empty, so random text is generated instead.
				str = getTextFromACL();
			}

			// Check if from ACL there is a element
			if (str.length() == 0) {

				// Generate UIT string with the input format of the question if known
				if (surveyElement instanceof IBQuestion) {
					// getCharacters decides the character set: 1 allows digits, and any other
					// value gives letters only.
					str = genRandomText(precision, ((IBQuestion) surveyElement).getCharacters());
				} else {
					// Generate a normal st ring
					str = genRandomText(precision, -1);
				}
			}
		}

		surveyElement.getResponse().setResponseText(str);
	}

	/**
	 * Generates a random number UIN question
	 */
	private void handleUIN() {

		final String value;

		// Not required questions get an empty answer in some cases
		if (!((IBQuestion) surveyElement).isRequired()
				&& ((nextPositiveInt() % PERCENT_MODIFIER) < UIN_UIT_EMPTY_STRING_PROBABILITY_PERCENT)) {
			value = "";
		}
		// Case question is required
		else {
			// Store a reference for better readability
			final IQuestion qn = (IQuestion) surveyElement;

			// Define the string
			String result;

			// Define the currentScale
			final int scale;

			// Define the precision
			final int precision;

			// Define the upper- and lowerLimit
			final double lowerLimit;
			final double upperLimit;

			// Define the difference
			final BigDecimal difference;

			// Precision of UIN
			if (qn.hasPrecision()) {
				precision = qn.getPrecision();
			}
			// If no precision has been set, use 16
			else {
				precision = 16;
			}

			// Min value
			if (qn.hasMinvalue()) {
				lowerLimit = Double.valueOf(qn.getMinvalue()).doubleValue();
			}
			// No min value was set, set min for int
			else {
				lowerLimit = Integer.MIN_VALUE;
			}

			// Max value
			if (qn.hasMaxvalue()) {
				upperLimit = Double.valueOf(qn.getMaxvalue()).doubleValue();
			}
			// No max value was set, set max for double
			else {
				upperLimit = Double.MAX_VALUE;
			}

			// Check if limits are in precision range
			final double newLower = (Math.pow(EXP_BASE, precision - 1) - 1) * -1;
			final double newUpper = Math.pow(EXP_BASE, precision) - 1;

			final double lowerLimitTmp = Math.max(lowerLimit, newLower);
			final double upperLimitTmp = Math.min(upperLimit, newUpper);

			// Calculate the difference
			difference = new BigDecimal(upperLimitTmp - lowerLimitTmp);

			// Scale for multiplicator, if a scale has been set
			if (qn.hasScale()) {
				scale = qn.getScale();
			}
			// Else take the difference between precision and other whole number
			else {

				// Define scale to check
				final int scale1;
				// Without a scale, the number of decimals is the precision minus the integer
				// digits of the longer bound, minus one. The result is clamped to
				// 0..MAX_DEFAULT_SCALE. Example: bounds 0 and 100 with precision 5 give 5 - 3 - 1
				// = 1.
				final String aString = new Integer(new BigDecimal(upperLimitTmp).intValue()).toString();
				final String bString = new Integer(new BigDecimal(lowerLimitTmp).intValue()).toString();

				// All negatives must be treated as positives, so take length of
				// smaller number
				if (aString.length() > bString.length()) {
					scale1 = aString.length();
				} else {
					scale1 = bString.length();
				}

				// Calculate currentScale
				final int scaleTmp = precision - scale1 - 1;

				// Überschußberechnung
				if (MAX_DEFAULT_SCALE > scaleTmp) {
					if (scaleTmp < 0) {
						scale = 0;
					} else {
						scale = scaleTmp;
					}
				} else {
					scale = MAX_DEFAULT_SCALE;
				}

			}

			// Create the correct currentScaled BigDecimal
			// Prevents further errors in this area. Use arbitrary precision for all numbers
			BigDecimal diffromMax = null;
			BigDecimal lowerLimitMax = null;
			BigDecimal newNumberTmp = null;

			try {
				final BigDecimal bigScale = new BigDecimal(Math.pow(EXP_BASE, scale));
				diffromMax = difference.multiply(bigScale);
				lowerLimitMax = new BigDecimal(lowerLimitTmp).multiply(bigScale);

				// Create a new left range
				final double diffAsDouble = diffromMax.doubleValue();
				// nextDiff is a random offset from 0 up to the scaled range, added to the scaled
				// lower limit. Example: min 0, max 100, precision 5 and no scale gives scale 1, a
				// scaled range of 1000, nextDiff 537, and so 53.7 as the answer.
				final double nextDiff = Math.abs(random.nextLong()) % ((long) diffAsDouble + 1);
				final BigDecimal nextDiffBig = new BigDecimal(nextDiff);
				final BigDecimal newNumber = nextDiffBig.add(lowerLimitMax);

				// Calc new number
				final BigDecimal divTmp = new BigDecimal(1.0);
				// Dividing by one with scale 0 rounds the scaled value to a whole number before
				// its length is checked.
				newNumberTmp = newNumber.divide(divTmp, 0, BigDecimal.ROUND_HALF_UP);
				final BigDecimal newNumberTmp2 = fit2Precision(newNumberTmp, precision);

				final int scale2;

				// signs2Cut is only set as a side effect of fit2Precision, so that call must stay
				// before this read. A negative value means nothing was cut.
				if (signs2Cut < 0) {
					scale2 = 0;
				} else {
					scale2 = signs2Cut;
				}
				// Calc new currentScale
				int newScale = scale - scale2;

				// Create a random BigDecimal
				final BigDecimal newScaleBig = new BigDecimal(Math.pow(EXP_BASE, newScale));
				// Digits cut off by fit2Precision are taken out of the scale, so the total
				// division is still by 10^scale and the value keeps its magnitude. The division is
				// exact because the divisor is a power of ten and the scale matches it, which is
				// why ROUND_UNNECESSARY does not throw here.
				final BigDecimal answer = newNumberTmp2.divide(newScaleBig, newScale, BigDecimal.ROUND_UNNECESSARY);
				result = answer.toString();

				// Remove last letter if precision exceeded
				if (result.length() > precision) {
					result = result.substring(0, precision);
					final String toCheck = result.substring(result.length() - 1, result.length());
					try {
						Integer.parseInt(toCheck);
					} catch (final NumberFormatException nfe) {
						result = result.substring(0, precision - 1);
					}
				}
			} catch (final Throwable e) {
				LOGGER.error("BigDecimal error on generating result for UIN question: ", e);
				return;
			}

			value = result;

		}

		LOGGER.debug("UIN result: " + value);
		surveyElement.getResponse().setResponseText(value);
	}

	/**
	 * Fits the BigDecimal number to the correct precsion
	 * 
	 * @param bigDezi
	 *            number to check
	 * @param precision
	 *            precision of field
	 * @return BigDecimal, fitted to precision
	 */
	private BigDecimal fit2Precision(final BigDecimal bigDezi, final int precision) {

		BigDecimal newBigDezi = bigDezi;
		// Check length of bigDezi
		signs2Cut = newBigDezi.toString().length() - precision;
		if (signs2Cut > 0) {
			BigDecimal num = new BigDecimal(Math.pow(EXP_BASE, signs2Cut));
			newBigDezi = newBigDezi.divide(num, BigDecimal.ROUND_DOWN);
		}
		return newBigDezi;
	}

	/**
	 * Generate a random text
	 * 
	 * @param maxLegth
	 *            text length
	 * @param only
	 *            1 for alpha AND numeric text, all other numbers if text should not contain numbers
	 * @return a random string
	 */
	private String genRandomText(final int maxLegth, final int only) {
		// Decide if numbers should included
		final String possibleChars;
		if (only == 1) {
			possibleChars = POSSIBLE_CHARS_ALPHANUM;
		} else {
			possibleChars = POSSIBLE_CHARS_LETTERS;
		}

		// Store new text index
		final int newTextIndex;

		// Define empty string
		final StringBuffer str = new StringBuffer();

		// Calculate new text length
		newTextIndex = (nextPositiveInt() % maxLegth);

		// Generate text
		for (int i = 0; i <= newTextIndex; i++) {
			str.append(possibleChars.charAt(nextPositiveInt() % (possibleChars.length() - 1)));
		}

		return str.toString();
	}

	@Override
	protected void canNotShowCompositeSurvey() {

	}

	@Override
	protected void didDeleteDynamicIteration(final DynamicOverviewUpdateContext dynamicOverviewUpdateContext) {

	}

	// ----------------------- UI callback methods -----------------------
	// Here are stubs for compiler execution nothing more
	@Override
	protected void initUI() {

	}

	@Override
	protected void showQuestion() {

	}

	@Override
	protected void showForm() {

	}

	@Override
	public void doActionBetweenContinuousSurveys() {

	}

	@Override
	protected void showCompositeSurvey() {

	}

	@Override
	protected void showCompositeUpdate(final CompositeUpdateContext data) {

	}

	@Override
	protected void surveyWillEnd(final String questioningName) {

	}

	@Override
	public void switchToCompanionSurvey(final CompanionSurveyContext companionSurveyId) {

	}

	@Override
	public void switchToMasterSurvey(final CompanionSurveyContext masterSurveyId) {

	}

	@Override
	protected void handleFatalError(final Throwable e, final boolean forceRestart) {
		// Clearing surveyElement ends the answer loop of the current questioning in
		// generateResults.
		surveyElement = null;
	}

	/**
	 * Clears the list of answered question ids when a qning ended
	 * 
	 * @param qningEndState
	 *            the stopp code
	 * @param questioningName
	 *            the qname which qas stopped
	 */
	public void qningEnded(final int qningEndState, final String questioningName) {

		if (qnIdList != null) {

			// Clear list if not empty
			if (!qnIdList.isEmpty()) {
				// Clearing the keys limits the loop check to a single questioning.
				qnIdList.clear();
			}

		}
	}

	/**
	 * Gets the syschronized resukts count
	 * 
	 * @return get count
	 */
	public int getSynchronizedResultCount() {
		return alreadySynchronizedResults;
	}

	/**
	 * Get the count of the accomplished qnings
	 * 
	 * @return the count of the accomplished qnings
	 */
	public int getResultCountInLogFile() {
		return qningCounter;
	}

}
