/*
 * Converts questionnaire definitions, questions, results, responses and a few Java-serialized
 * objects to and from byte streams whose layout is fixed purely by the order of reads and writes.
 * serializeQuestionnaire writes length-prefixed units through UnitDataOutputStream: one
 * questionnaire unit, an outer question count, then each question's id followed by its unit, and
 * finally a unit holding the questionnaire tree. readUnit returns one such unit's bytes.
 * deserializeQuestionnaire and deserializeQuestion read unit contents in the same field order,
 * resolving each localized field through an I18NReader. Localized fields are written as one string
 * per language, in the order of the questionnaire's languages array. The result and response
 * formats start with RemoteSerializer output and append further fields. deserializeResult catches
 * EOFException to accept data that ends before its later fields, and the byte-array wrappers open
 * a stream over an array and delegate.
 */
package de.dalvorio.mQuest.core.mese.persist;

import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.model.BChapterValidation;
import de.dalvorio.mQuest.base.businesslogic.model.BChapterValidationEntry;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IBResults;
import de.dalvorio.mQuest.base.businesslogic.model.SurveyElementContext;
import de.dalvorio.mQuest.base.businesslogic.model.conditions.And;
import de.dalvorio.mQuest.base.businesslogic.model.conditions.Condition;
import de.dalvorio.mQuest.base.businesslogic.model.conditions.Or;
import de.dalvorio.mQuest.base.businesslogic.model.conditions.Precondition;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BChoiceAnswer;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BResults;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BRotationItem;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BRotationSchedule;
import de.dalvorio.mQuest.base.businesslogic.model.impl.Chapter;
import de.dalvorio.mQuest.base.businesslogic.model.impl.DynamicChapterResults;
import de.dalvorio.mQuest.base.businesslogic.model.impl.I18nContainer;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.sync.BRotationScheduleWrapper;
import de.dalvorio.mQuest.base.sync.ChapterTransferObject;
import de.dalvorio.mQuest.core.mese.util.IOUtils;
import de.dalvorio.mQuest.mese.types.CommandType;
import de.dalvorio.mQuest.mese.types.OrderType;
import de.dalvorio.mQuest.services.sync.to.SimpleQuestionnaireContainer;
import de.dalvorio.mQuest.services.sync.to.wrapper.BChoiceAnswerWrapper;
import de.dalvorio.mQuest.services.sync.to.wrapper.BQuestionWrapper;
import de.dalvorio.mQuest.services.sync.to.wrapper.BQuestionnaireWrapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.Vector;

/**
 * this class allows the serialization/externalization and deserialization of
 * all business eligible objects involved in questioning.
 */
public class MQuestObjectSerializer {

    /**
     * Shared logger. readUnit logs unit sizes at debug level, asByteArray logs its failures, and
     * the typed object readers log ClassNotFoundException here instead of rethrowing it.
     */
    private final static IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.getLoggingAdaptor("de.dalvorio.mQuest.mese.persist.MQuestObjectSerializer");

    /**
     * Reads from the stream the specific number of bytes and returns them as a
     * new array.
     * 
     * @param dis
     *            DataInputStream
     * @return byte[]
     * @throws IOException
     */
    public static byte[] readUnit(DataInputStream dis) throws IOException {
        // The leading int is the length prefix that UnitDataOutputStream.flush writes ahead of
        // each unit. readFully blocks until the array is filled and throws EOFException if the
        // stream ends first. A negative prefix fails at array creation.
        int size = dis.readInt();
        byte[] result = new byte[size];
        dis.readFully(result);
        if (log.isDebugEnabled()) {
            log.debug("perform unit (" + size + " bytes)");
        }
        return result;
    }

    /**
     * Encodes the hashtable with SharedReaderWriter.writeHashtable into a fresh byte array. Any
     * exception is logged and turns into a null return instead of propagating, so callers must
     * check the result for null.
     */
    public static byte[] asByteArray(Hashtable ht) {
        byte[] result = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(baos);
        try {
            // The bytes are taken from the buffer before the finally block closes the wrapping
            // stream. Closing a ByteArrayOutputStream does not discard data that was already
            // copied out.
            SharedReaderWriter.writeHashtable(ht, out);
            result = baos.toByteArray();
        } catch (Exception e) {
            log.error("asByteArray(..)", e);
            return null;
        } finally {
            try {
                // Close failures are ignored because the result array already exists at this
                // point.
                out.close();
                out = null;
            } catch (Exception e) {
                // nothing todo
            }
        }
        return result;
    }

    /**
     * This method converts the survey in the data stream to given
     * BQuestionnaire instance.
     * 
     * @param di
     *            DataInput
     * @param qnnaire
     *            BQuestionnaire
     * @throws IOException
     */
    public static void deserializeQuestionnaire(DataInput di, BQuestionnaire qnnaire) throws IOException {
        // Every read is positional, so the order below must mirror the questionnaire unit written
        // by serializeQuestionnaire field for field. A stream that ends early surfaces as
        // IllegalStateException rather than EOFException, while other IOExceptions propagate
        // unchanged.
        try {
            // mandatory
            qnnaire.setVersion(di.readInt());
            qnnaire.setUuid(di.readUTF());
            qnnaire.setCreated(di.readLong());
            qnnaire.setLastSaved(di.readLong());
            qnnaire.setChecksum(di.readInt());
            qnnaire.setPassword(di.readUTF());
            qnnaire.setType(di.readInt());
            qnnaire.setKeepCanceledResult(di.readBoolean());
            qnnaire.setStartquest(di.readInt());
            qnnaire.setProvidingCode(di.readUTF());
            qnnaire.setUploadurl(di.readUTF());
            qnnaire.setUploadHost(di.readUTF());
            qnnaire.setUploadMediaPort(di.readInt());
            // mandatory -> language
            String[] languages = SharedReaderWriter.readStringArray(di);
            qnnaire.setLanguages(languages);
            I18NReader i18nReader = I18NReader.getI18Reader(languages);
            // mandatory -> language
            if (qnnaire.getCurrentLanguage() == null) {
                // get and check application language
                try {
                    // With no current language on the questionnaire, the application language from
                    // the properties DAO is tried first. If either the lookup or the reader throws
                    // NoSuchElementException, the first language in the stream is used instead.
                    // For example, with languages {"de","en"} and a rejected application language,
                    // the questionnaire ends up on "de". An empty language array makes
                    // languages[0] throw here.
                    qnnaire.setCurrentLanguage(AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO()
                            .getUTF(MQuestConfigurationKeys.APPLICATION_LANGUAGE, true, true));
                    i18nReader.setCurrentLanguage(qnnaire.getCurrentLanguage());
                } catch (NoSuchElementException nsee) {
                    qnnaire.setCurrentLanguage(languages[0]);
                    i18nReader.setCurrentLanguage(qnnaire.getCurrentLanguage());
                }
            } else {
                try {
                    // An existing current language is kept if the reader accepts it. Otherwise the
                    // same two-step fallback applies: application language first, then the first
                    // language from the stream.
                    i18nReader.setCurrentLanguage(qnnaire.getCurrentLanguage());
                } catch (NoSuchElementException nsee) {
                    try {
                        qnnaire.setCurrentLanguage(AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO()
                                .getUTF(MQuestConfigurationKeys.APPLICATION_LANGUAGE, true, true));
                        i18nReader.setCurrentLanguage(qnnaire.getCurrentLanguage());
                    } catch (NoSuchElementException ex) {
                        qnnaire.setCurrentLanguage(languages[0]);
                        i18nReader.setCurrentLanguage(qnnaire.getCurrentLanguage());
                    }
                }
            }
            // mandatory -> language
            qnnaire.setQuestionDefaultHeader(i18nReader.getText(di));
            qnnaire.setQuestionnairedesc(i18nReader.getText(di));
            // mandatory -> language
            qnnaire.setCommands(SharedReaderWriter.readCommands(di, i18nReader));
            // optional -> language
            int codingsSize = di.readInt();
            if (codingsSize > 0) {
                Hashtable codings = new Hashtable();
                for (int i = 0; i < codingsSize; ++i) {
                    int key = di.readInt();
                    String codingText = i18nReader.getText(di);
                    codings.put(new Integer(key), codingText);
                }
                qnnaire.setCodings(codings);
            }
            // optional -> language
            int textpropertiesSize = di.readInt();
            if (textpropertiesSize > 0) {
                Hashtable textproperties = new Hashtable();
                for (int i = 0; i < textpropertiesSize; ++i) {
                    textproperties.put(di.readUTF(), i18nReader.getText(di));
                }
                qnnaire.setTextproperties(textproperties);
            }
            // optional
            int quotaSize = di.readInt();
            if (quotaSize > 0) {
                Hashtable quotas = new Hashtable();
                for (int i = 0; i < quotaSize; ++i) {
                    String foo1 = di.readUTF();
                    String foo2 = di.readUTF();
                    quotas.put(foo1, foo2);
                }
                qnnaire.setQuotas(quotas);
            }
            // optional
            qnnaire.setGlobalvars(SharedReaderWriter.readStringArray(di));
            // optional
            qnnaire.setMore(di.readUTF());
            // optional -> language
            int propertiesSize = di.readInt();
            Hashtable properties = new Hashtable();
            for (int i = 0; i < propertiesSize; ++i) {
                String key = di.readUTF();
                String de = di.readUTF();
                String en = di.readUTF();
                if ("de".equals(AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO().getApplicationLanguage())) {
                    properties.put(key, de != null ? de : "");
                } else {
                    properties.put(key, en != null ? en : "");
                }
            }
            qnnaire.setProperties(properties);
            // mandatory
            int chaptersize = di.readInt();
            SortedHashtable sortedChapters = new SortedHashtable();
            for (int i = 0; i < chaptersize; ++i) {
                IBChapter chapter = new Chapter();
                chapter.setId(di.readInt());
                chapter.setRequiredMOutOfN(di.readBoolean());
                chapter.setName(i18nReader.getText(di));
                chapter.setParent(di.readInt());
                chapter.setComplete(di.readBoolean());
                chapter.setChapteroverview(di.readBoolean());
                // The permutation travels as its string form and is mapped back to a numeric order
                // type by OrderType.matchType.
                chapter.setChapterpermutation(OrderType.matchType(di.readUTF()));
                chapter.setElementProperties(di.readUTF());
                chapter.setCount(di.readInt());
                sortedChapters.put(new Integer(chapter.getChapterId()), chapter);
                // mandatory
                int rsSize = di.readInt();
                if (rsSize > 0) {
                    BRotationSchedule rs = new BRotationSchedule();
                    rs.setChapterId(chapter.getChapterId());
                    rs.setType(di.readInt());
                    BRotationItem[] rotitems = new BRotationItem[rsSize];
                    for (int j = 0; j < rsSize; ++j) {
                        rotitems[j] = new BRotationItem();
                        rotitems[j].setId(di.readInt());
                        rotitems[j].setSequence(SharedReaderWriter.readIntArray(di));
                    }
                    rs.setRotationItems(rotitems);
                    ((IBChapter) chapter).setRotationsSchedule(rs);
                } else {
                    ((IBChapter) chapter).setRotationsSchedule(null);
                }
            }
            // set sorted hashtable to qnnaire
            qnnaire.setChapters(sortedChapters);
            // read additional data if available
            if (((DataInputStream) di).available() > 0) {
                // optional
                qnnaire.setElementproperties(di.readUTF());
                // mandatory, value is not used
                di.readBoolean();
            }
        } catch (EOFException eofe) {
            // Truncated input is reported as an unchecked exception, so callers do not receive
            // EOFException from this method.
            throw new IllegalStateException("corrupt stream content");
        }
    }

    /**
     * This method reads the questionnaire stored in the byte array into the
     * given BQuestionnaire instance.
     * 
     * @param data
     *            byte[]
     * @param qnnaire
     *            BQuestionnaire
     * @throws IOException
     */
    public static void deserializeQuestionnaireData(byte[] data, BQuestionnaire qnnaire) throws IOException {
        // Wraps the bytes of one questionnaire unit in a stream and delegates. The stream is
        // closed whether reading succeeds or fails.
        DataInputStream dis = null;
        try {
            dis = new DataInputStream(new ByteArrayInputStream(data));
            deserializeQuestionnaire(dis, qnnaire);
        } finally {
            IOUtils.closeQuietly(dis);
        }
    }

    /**
     * This method converts the question in the data stream to the given
     * BQuestion instance.
     * 
     * @param di
     *            DataInput
     * @param qtn
     *            BQuestion
     * @throws IOException
     */
    public static void deserializeQuestion(DataInput di, BQuestion qtn) throws IOException {
        // Reads one question unit in the order serializeQuestionnaire writes it inside its
        // per-question loop. End of data is translated to IllegalStateException, the same as for a
        // questionnaire.
        try {
            // mandatory
            qtn.setQuestionId(di.readInt());
            qtn.setVarname(di.readUTF());
            qtn.setType(di.readInt());
            // Unlike deserializeQuestionnaire, no language list is passed here and no current
            // language is chosen before the localized fields are read.
            I18NReader i18nReader = I18NReader.getI18Reader();
            // mandatory -> language
            qtn.setHeader(i18nReader.getText(di));
            qtn.setText(i18nReader.getText(di));
            qtn.setTextContainsLink(di.readBoolean());
            qtn.setImageId(di.readInt());
            // optional
            qtn.setAttachment(di.readUTF());
            // optional, the acl flag and filter follow only for a non-empty list
            qtn.setAutoCompletionList(di.readUTF());
            // The writer emits the acl flag and filter only after a non-empty list, so this check
            // must match it exactly. For an empty list the next field in the stream is already the
            // help text.
            if (!StringUtil.isNullOrEmptyString(qtn.getAutoCompletionList())) {
                qtn.setAclEntryRequired(di.readBoolean());
                qtn.setAutoCompletionFilter(di.readUTF());
            } else {
                qtn.setAclEntryRequired(false);
                qtn.setAutoCompletionFilter(null);
            }
            // optional -> language
            qtn.setHelp(i18nReader.getText(di));
            qtn.setHelpImageId(di.readInt());
            qtn.setHint(i18nReader.getText(di));
            qtn.setElementProperties(di.readUTF());
            qtn.setDefaultvalue(i18nReader.getText(di));
            qtn.setMaxvalue(di.readUTF());
            qtn.setMinvalue(di.readUTF());
            qtn.setPrecision(di.readInt());
            qtn.setScale(di.readInt());
            qtn.setMaxchoice(di.readInt());
            qtn.setMinchoice(di.readInt());
            qtn.setCharacters(di.readInt());
            qtn.setChoicetype(di.readInt());
            qtn.setChapterid(di.readInt());
            qtn.setQuickclick(di.readBoolean());
            qtn.setRequired(di.readBoolean());
            qtn.setRequiredMOutOfN(di.readBoolean());
            qtn.setHiddeninput(di.readBoolean());
            qtn.setAddchoiceallowed(di.readBoolean());
            qtn.setUpdateallowed(di.readBoolean());
            qtn.setUsedforident(di.readBoolean());
            qtn.setDynchoiceorder(di.readInt());
            qtn.setMore(di.readUTF());
            // optional
            if (di.readBoolean()) {
                Precondition precondition = new Precondition();
                precondition.setElsegotoquest(di.readInt());
                int orSize = di.readInt();
                precondition.setOr(new Or[orSize]);
                for (int j = 0; j < orSize; ++j) {
                    precondition.getOr()[j] = new Or();
                    int andSize = di.readInt();
                    precondition.getOr()[j].setAnd(new And[andSize]);
                    for (int k = 0; k < andSize; ++k) {
                        And and = new And();
                        and.setQuestionId(di.readInt());
                        and.setOperator(di.readInt());
                        and.setValue(di.readUTF());
                        precondition.getOr()[j].getAnd()[k] = and;
                    }
                }
                qtn.setPrecondition(precondition);
            }
            // optional
            qtn.setDisabledCommands(SharedReaderWriter.readCommands(di, i18nReader));
            // a flag determines whether direct answers are available
            BChoiceAnswer[] answers = new BChoiceAnswer[0];
            if (di.readBoolean()) {
                // The include-answers question and type and the answer codings precede the answer
                // count, in the same order serializeQuestionnaire writes them.
                qtn.setAnswersIncludeAnswersQuest(di.readInt());
                qtn.setAnswersIncludeAnswersType(di.readInt());
                qtn.setAnswerCodings(SharedReaderWriter.readIntArray(di));
                int answersSize = di.readInt();
                answers = new BChoiceAnswer[answersSize];
                for (int j = 0; j < answersSize; ++j) {
                    answers[j] = new BChoiceAnswer();
                    answers[j].setChoiceAnswerId(di.readInt());
                    // The answer's question id is not part of the stream. It is copied from the
                    // enclosing question.
                    answers[j].setQuestionId(qtn.getQuestionId());
                    answers[j].setSelected(di.readBoolean());
                    answers[j].setTextConatinsLink(di.readBoolean());
                    answers[j].setText(i18nReader.getText(di));
                    // optional
                    if (di.readBoolean()) {
                        answers[j].setCode(di.readUTF());
                    }
                    // always 4 values, -1 means no coordinates
                    int x1 = di.readInt();
                    int y1 = di.readInt();
                    int x2 = di.readInt();
                    int y2 = di.readInt();
                    // Coordinates are kept only if none of the four values is -1. For example, 10,
                    // 20, -1, 40 sets no coordinates at all, while 10, 20, 30, 40 sets all four.
                    if (x1 != -1 && y1 != -1 && x2 != -1 && y2 != -1) {
                        answers[j].setCoordinates(new int[] { x1, y1, x2, y2 });
                    }
                    answers[j].setSingleAnswer(di.readBoolean());
                    answers[j].setFixedPosition(di.readBoolean());
                    answers[j].setMore(di.readUTF());
                    answers[j].setAttachment(di.readUTF());
                }
            }
            qtn.setDirectAnswers(answers);
            // optional
            if (di.readBoolean()) {
                int conditionsSize = di.readInt();
                Condition[] conditions = new Condition[conditionsSize];
                for (int j = 0; j < conditionsSize; ++j) {
                    conditions[j] = new Condition();
                    conditions[j].setFormula(di.readUTF());
                    conditions[j].setConditionType(di.readUTF());
                    conditions[j].setGotoQuest(di.readInt());
                    conditions[j].setValidationTextDe(di.readUTF());
                    conditions[j].setValidationTextEn(di.readUTF());
                }
                qtn.setConditions(conditions);
            }
            // read additional data if available, value is not used
            if (((DataInputStream) di).available() > 0) {
                di.readBoolean();
            }
        } catch (EOFException eofe) {
            throw new IllegalStateException("corrupt stream content");
        }
    }

    /**
     * This method reads the question stored in the byte array into the given
     * BQuestion instance.
     * 
     * @param data
     *            byte[]
     * @param qtn
     *            BQuestion
     * @throws IOException
     */
    public static void deserializeQuestionData(byte[] data, BQuestion qtn) throws IOException {
        // Wraps the bytes of one question unit in a stream and delegates, closing the stream
        // afterwards.
        DataInputStream dis = null;
        try {
            dis = new DataInputStream(new ByteArrayInputStream(data));
            deserializeQuestion(dis, qtn);
        } finally {
            IOUtils.closeQuietly(dis);
        }
    }

    /**
     * This method writes the questionnaire and the questions of the given
     * container to the stream. The questionnaire and each question are written
     * as separate units.
     * 
     * @param container
     *            SimpleQuestionnaireContainer
     * @param dos
     *            DataOutputStream
     * @throws IOException
     */
    public static void serializeQuestionnaire(SimpleQuestionnaireContainer container, DataOutputStream dos)
            throws IOException {
        // The container's questionnaire and questions must be the wrapper types, otherwise the
        // casts throw ClassCastException. The questionnaire's languages array fixes how many
        // strings every localized field gets in both the questionnaire and the question units.
        BQuestionnaireWrapper qnnaire = (BQuestionnaireWrapper) container.getQuestionnaire();
        IBQuestion[] questions = container.getQuestions();
        // map of image ids to image keys
        Map imageIds = new HashMap();
        for (Iterator iterator = qnnaire.getImages().entrySet().iterator(); iterator.hasNext();) {
            Map.Entry entry = (Map.Entry) iterator.next();
            imageIds.put(Long.valueOf(((Integer) entry.getValue()).longValue()), entry.getKey());
        }
        // The stream buffers writes in memory. Each flush() sends the buffered size and then the
        // bytes to dos and empties the buffer, so everything written between two flushes becomes
        // one unit that readUnit can read back.
        UnitDataOutputStream uos = new UnitDataOutputStream(new ByteArrayOutputStream(), dos);
        // mandatory
        uos.writeInt(qnnaire.getVersion());
        // A null uuid is written as an empty string, so the reader receives "" rather than null.
        if (qnnaire.getUuid() != null) {
            uos.writeUTF(getEmptyStringIfNull(qnnaire.getUuid()));
        } else {
            uos.writeUTF("");
        }
        uos.writeLong(qnnaire.getCreated());
        uos.writeLong(qnnaire.getLastSaved());
        uos.writeInt(qnnaire.getChecksum());
        uos.writeUTF(getEmptyStringIfNull(qnnaire.getPassword()));
        uos.writeInt(qnnaire.getType());
        uos.writeBoolean(qnnaire.isKeepCanceledResult());
        // The start question is the first question's id, or -1 when there are no questions. A
        // non-null but empty array would fail at index 0.
        uos.writeInt(questions == null ? -1 : questions[0].getQuestionId());
        // providing code, upload url, upload host and upload media port
        uos.writeUTF("");
        uos.writeUTF("");
        uos.writeUTF("");
        // The upload media port is written as -1, matching the empty providing code and upload
        // strings written just before it.
        uos.writeInt(-1);
        // mandatory -> language
        String[] languages = qnnaire.getLanguages();
        // The count and the language codes go out first because every localized field below writes
        // one string per entry. For example, {"de","en"} makes each text field two UTF strings, in
        // that order.
        uos.writeInt(languages.length);
        for (int i = 0; i < languages.length; ++i) {
            uos.writeUTF(languages[i]);
        }
        // A missing header container writes "" for each language. A present container never writes
        // "" for this field, because null and empty texts are both replaced.
        I18nContainer textContainer = qnnaire.getRawQuestionDefaultHeader();
        if (textContainer == null) {
            for (int i = 0; i < languages.length; ++i) {
                uos.writeUTF("");
            }
        } else {
            for (int i = 0; i < languages.length; ++i) {
                String content = textContainer.getTextForLanguage(languages[i]);
                // empty texts are written as a single blank
                if (content == null || "".equals(content)) {
                    content = " ";
                }
                uos.writeUTF(content);
            }
        }
        // Description texts that are null become empty strings. Empty texts are not replaced with
        // a blank here, unlike the header.
        textContainer = qnnaire.getRawQuestionnairedescMap();
        if (textContainer == null) {
            for (int i = 0; i < languages.length; ++i) {
                uos.writeUTF("");
            }
        } else {
            for (int i = 0; i < languages.length; ++i) {
                uos.writeUTF(getEmptyStringIfNull(textContainer.getTextForLanguage(languages[i])));
            }
        }
        // mandatory
        Hashtable commands = qnnaire.getRawCommands();
        List defaultCmds = getDefaultQnnaireCommands();
        List cmdsToDisable = getCommandsDisabledByDefault();
        for (Iterator iterator = defaultCmds.iterator(); iterator.hasNext();) {
            Integer integer = (Integer) iterator.next();
            if (!commands.containsKey(integer)) {
                cmdsToDisable.add(integer);
            }
        }
        writeCommands(commands, cmdsToDisable, languages, uos);
        // optional
        Map codings = qnnaire.getRawCodings();
        if (codings == null) {
            uos.writeInt(0);
        } else {
            uos.writeInt(codings.size());
            Iterator keys = codings.keySet().iterator();
            while (keys.hasNext()) {
                Integer key = (Integer) keys.next();
                uos.writeInt(key.intValue());
                textContainer = (I18nContainer) codings.get(key);
                for (int i = 0; i < languages.length; ++i) {
                    uos.writeUTF(getEmptyStringIfNull(textContainer.getTextForLanguage(languages[i])));
                }
            }
        }
        // optional
        Map textproperties = qnnaire.getRawTextProperties();
        if (textproperties == null) {
            uos.writeInt(0);
        } else {
            uos.writeInt(textproperties.size());
            Iterator keys = textproperties.keySet().iterator();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                uos.writeUTF(key);
                textContainer = (I18nContainer) textproperties.get(key);
                for (int i = 0; i < languages.length; ++i) {
                    uos.writeUTF(getEmptyStringIfNull(textContainer.getTextForLanguage(languages[i])));
                }
            }
        }
        // optional
        Map quotas = qnnaire.getQuotas();
        if (quotas == null || quotas.isEmpty()) {
            uos.writeInt(0);
        } else {
            uos.writeInt(quotas.size());
            Iterator it = quotas.keySet().iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                uos.writeUTF(key);
                uos.writeUTF((String) quotas.get(key));
            }
        }
        // optional
        String[] globalvars = qnnaire.getGlobalvars();
        if (globalvars != null && globalvars.length > 0) {
            uos.writeInt(globalvars.length);
            for (int i = 0; i < globalvars.length; ++i) {
                uos.writeUTF(getEmptyStringIfNull(globalvars[i]));
            }
        } else {
            uos.writeInt(0);
        }
        // optional
        uos.writeUTF(getEmptyStringIfNull(qnnaire.getMore()));
        // no properties
        uos.writeInt(0);
        // mandatory
        ChapterTransferObject[] chapters = qnnaire.getChapterEntities();
        if (chapters != null && chapters.length > 0) {
            uos.writeInt(chapters.length);
            for (int i = 0; i < chapters.length; ++i) {
                ChapterTransferObject chapter = chapters[i];
                uos.writeInt(chapter.getChapterId());
                uos.writeBoolean(chapter.isRequiredMOutOfN());
                // Chapter names come from a raw hashtable keyed by language code. A language
                // without a name, or a missing table, writes "" so the per-language count stays
                // fixed.
                Hashtable chns = chapter.getRawName();
                for (int j = 0; j < languages.length; ++j) {
                    // one string for each language
                    if (chns == null) {
                        uos.writeUTF("");
                    } else {
                        String chn = (String) chns.get(languages[j]);
                        uos.writeUTF(getEmptyStringIfNull(chn));
                    }
                }
                uos.writeInt(chapter.getParent());
                uos.writeBoolean(chapter.isComplete());
                uos.writeBoolean(chapter.isChapteroverview());
                // The numeric permutation is converted to its string form. A value OrderType does
                // not know is replaced by the string for order type 1, so the field is never
                // written as null.
                String chpPermType = OrderType.matchType(chapter.getChapterpermutation());
                if (chpPermType == null) {
                    chpPermType = OrderType.matchType(1);
                }
                uos.writeUTF(chpPermType);
                uos.writeUTF(getEmptyStringIfNull(chapter.getElementProperties()));
                uos.writeInt(chapter.getCount());
                // mandatory: Rotation Schedule
                BRotationScheduleWrapper rs = chapter.getRotationsSchedule();
                if (rs != null && rs.getRotationItems() != null && rs.getRotationItems().length > 0) {
                    uos.writeInt(rs.getRotationItems().length);
                    uos.writeInt(rs.getType());
                    for (int j = 0; j < rs.getRotationItems().length; ++j) {
                        uos.writeInt(rs.getRotationItems()[j].getRotationId());
                        SharedReaderWriter.writeIntArray(rs.getRotationItems()[j].getSequence(), uos);
                    }
                } else {
                    uos.writeInt(0);
                }
            }
        } else {
            uos.writeInt(0);
        }
        // additional data
        uos.writeUTF(getEmptyStringIfNull(qnnaire.getElementproperties()));
        uos.writeBoolean(false);
        // flush
        uos.flush();
        // question mandatory
        dos.writeInt(questions == null ? 0 : questions.length);
        for (int i = 0; questions != null && i < questions.length; ++i) {
            // Every question must be a BQuestionWrapper. Its fields below follow the exact read
            // order of deserializeQuestion.
            BQuestionWrapper qtn = (BQuestionWrapper) questions[i];
            uos.writeInt(qtn.getQuestionId());
            uos.writeUTF(getEmptyStringIfNull(qtn.getVarname()));
            uos.writeInt(qtn.getType());
            // mandatory -> language
            textContainer = qtn.getRawHeader();
            if (textContainer == null) {
                for (int j = 0; j < languages.length; ++j) {
                    uos.writeUTF("");
                }
            } else {
                for (int j = 0; j < languages.length; ++j) {
                    String content = textContainer.getTextForLanguage(languages[j]);
                    // empty texts are written as a single blank
                    if ("".equals(content)) {
                        content = " ";
                    } else {
                        content = getEmptyStringIfNull(content);
                    }
                    uos.writeUTF(content);
                }
            }
            // mandatory -> language
            textContainer = qtn.getRawText();
            if (textContainer == null) {
                for (int j = 0; j < languages.length; ++j) {
                    uos.writeUTF("");
                }
            } else {
                for (int j = 0; j < languages.length; ++j) {
                    uos.writeUTF(getEmptyStringIfNull(textContainer.getTextForLanguage(languages[j])));
                }
            }
            // The text-contains-link flag is always written as false, whatever the question holds.
            uos.writeBoolean(false);
            // check validity
            if (qtn.getImageId() == -1L) {
                uos.writeInt(-1);
            } else {
                uos.writeInt(Long.valueOf(qtn.getImageId()).intValue());
            }
            // optional
            uos.writeUTF(getEmptyStringIfNull(qtn.getAttachment()));
            // optional, the .acl suffix is stripped from the path
            if (qtn.getAutoCompletionList() != null && !"".equals(qtn.getAutoCompletionList())) {
                String aclPath = qtn.getAutoCompletionList();
                int aclPosition = aclPath.indexOf(".acl");
                if (aclPosition > -1) {
                    aclPath = aclPath.substring(0, aclPosition);
                }
                uos.writeUTF(aclPath);
                uos.writeBoolean(qtn.isAclEntryRequired());
                uos.writeUTF(getEmptyStringIfNull(qtn.getAutoCompletionFilter()));
            } else {
                uos.writeUTF("");
            }
            // optional -> language
            textContainer = qtn.getRawHelp();
            if (textContainer == null) {
                for (int j = 0; j < languages.length; ++j) {
                    uos.writeUTF("");
                }
            } else {
                for (int j = 0; j < languages.length; ++j) {
                    uos.writeUTF(getEmptyStringIfNull(textContainer.getTextForLanguage(languages[j])));
                }
            }
            // check validity
            if (qtn.getHelpImageId() == -1L) {
                uos.writeInt(-1);
            } else {
                uos.writeInt(Long.valueOf(qtn.getHelpImageId()).intValue());
            }
            // Hint texts are written with the same per-language rule.
            textContainer = qtn.getRawHint();
            // mandatory -> language
            if (textContainer == null) {
                for (int j = 0; j < languages.length; ++j) {
                    uos.writeUTF("");
                }
            } else {
                for (int j = 0; j < languages.length; ++j) {
                    uos.writeUTF(getEmptyStringIfNull(textContainer.getTextForLanguage(languages[j])));
                }
            }
            // optional
            uos.writeUTF(getEmptyStringIfNull(qtn.getElementProperties()));
            // optional -> language
            textContainer = qtn.getRawDefaultvalue();
            if (textContainer == null) {
                for (int j = 0; j < languages.length; ++j) {
                    uos.writeUTF("");
                }
            } else {
                for (int j = 0; j < languages.length; ++j) {
                    uos.writeUTF(getEmptyStringIfNull(textContainer.getTextForLanguage(languages[j])));
                }
            }
            // The remaining scalar fields must stay in the same sequence that deserializeQuestion
            // reads them.
            uos.writeUTF(getEmptyStringIfNull(qtn.getMaxvalue()));
            uos.writeUTF(getEmptyStringIfNull(qtn.getMinvalue()));
            uos.writeInt(qtn.getPrecision());
            uos.writeInt(qtn.getScale());
            uos.writeInt(qtn.getMaxchoice());
            uos.writeInt(qtn.getMinchoice());
            uos.writeInt(qtn.getCharacters());
            uos.writeInt(qtn.getChoiceType());
            uos.writeInt(qtn.getChapterId());
            uos.writeBoolean(qtn.isQuickclick());
            uos.writeBoolean(qtn.isRequired());
            uos.writeBoolean(qtn.isRequiredMOutOfN());
            uos.writeBoolean(qtn.isHiddeninput());
            uos.writeBoolean(qtn.isAddchoiceallowed());
            uos.writeBoolean(qtn.isUpdateallowed());
            uos.writeBoolean(qtn.isUsedForIdent());
            uos.writeInt(qtn.getDynchoiceorder());
            uos.writeUTF(getEmptyStringIfNull(qtn.getMore()));
            // optional
            Precondition precondition = qtn.getPrecondition();
            // A present precondition writes true and then its else-goto id. A null Or array, or a
            // null And array inside a group, writes a zero count, so the reader creates an empty
            // array instead of failing.
            if (precondition != null) {
                uos.writeBoolean(true);
                uos.writeInt(precondition.getElsegotoquest());
                Or[] orArray = precondition.getOr();
                if (orArray != null) {
                    uos.writeInt(orArray.length);
                } else {
                    uos.writeInt(0);
                }
                for (int j = 0; orArray != null && j < orArray.length; ++j) {
                    And[] andArray = orArray[j].getAnd();
                    if (andArray != null) {
                        uos.writeInt(andArray.length);
                    } else {
                        uos.writeInt(0);
                    }
                    for (int k = 0; andArray != null && k < andArray.length; ++k) {
                        And and = andArray[k];
                        uos.writeInt(and.getQuestionId());
                        uos.writeInt(and.getOperator());
                        uos.writeUTF(getEmptyStringIfNull(and.getValue()));
                    }
                }
            } else {
                uos.writeBoolean(false);
            }
            // optional
            Map disabledCommands = qtn.getRawDisabledQnCommands();
            List disabledCmdIds = new ArrayList();
            for (Iterator iterator = disabledCommands.keySet().iterator(); iterator.hasNext();) {
                String cmdId = (String) iterator.next();
                disabledCmdIds.add(Integer.valueOf(cmdId));
            }
            writeCommands(commands, disabledCmdIds, languages, uos);
            // if no direct answers are available a flag will determine this
            List answers = qtn.getRawDirectAnswers();
            // A null answer list writes only a false flag. The reader then keeps its empty answer
            // array.
            if (answers != null) {
                uos.writeBoolean(true);
                uos.writeInt(qtn.getAnswersIncludeAnswersQuest());
                uos.writeInt(qtn.getAnswersIncludeAnswersType());
                // optional
                int[] answerCodings = qtn.getAnswerCodings();
                // Null answer codings are written as a zero-length int list, so the reader gets an
                // empty array.
                if (answerCodings != null) {
                    uos.writeInt(answerCodings.length);
                    for (int j = 0; j < answerCodings.length; ++j) {
                        uos.writeInt(answerCodings[j]);
                    }
                } else {
                    uos.writeInt(0);
                }
                // mandatory
                uos.writeInt(answers.size());
                ListIterator lit = answers.listIterator();
                while (lit.hasNext()) {
                    BChoiceAnswerWrapper answer = (BChoiceAnswerWrapper) lit.next();
                    // Answers are written in list order. The answer's question id is left out
                    // because the reader takes it from the question.
                    uos.writeInt(answer.getChoiceId());
                    uos.writeBoolean(answer.isSelected());
                    uos.writeBoolean(answer.isTextConatinsLink());
                    // optional -> language
                    I18nContainer acontainer = answer.getRawText();
                    // An empty container, not just a missing one, writes "" for each language.
                    if (acontainer == null || acontainer.isEmpty()) {
                        for (int j = 0; j < languages.length; ++j) {
                            uos.writeUTF("");
                        }
                    } else {
                        for (int j = 0; j < languages.length; ++j) {
                            uos.writeUTF(getEmptyStringIfNull(acontainer.getTextForLanguage(languages[j])));
                        }
                    }
                    // optional
                    if (answer.getCode() != null) {
                        uos.writeBoolean(true);
                        uos.writeUTF(answer.getCode());
                    } else {
                        uos.writeBoolean(false);
                    }
                    // always write 4 values
                    int[] ccoordinates = answer.getCoordinates();
                    // Only an array of exactly four values is written as is. Anything else, for
                    // example a three-element array, writes four -1 values, which the reader
                    // treats as no coordinates.
                    if (ccoordinates != null && ccoordinates.length == 4) {
                        for (int j = 0; j < 4; ++j) {
                            uos.writeInt(ccoordinates[j]);
                        }
                    } else {
                        for (int j = 0; j < 4; ++j) {
                            uos.writeInt(-1);
                        }
                    }
                    uos.writeBoolean(answer.isSingleAnswer());
                    uos.writeBoolean(answer.isFixedPosition());
                    uos.writeUTF(getEmptyStringIfNull(answer.getMore()));
                    uos.writeUTF(getEmptyStringIfNull(answer.getAttachment()));
                }
            } else {
                uos.writeBoolean(false);
            }
            // optional
            Condition[] conditions = qtn.getConditions();
            // A null or empty conditions array writes only a false flag, and the reader then
            // leaves the question's conditions unset.
            if (conditions != null && conditions.length > 0) {
                uos.writeBoolean(true);
                uos.writeInt(conditions.length);
                for (int j = 0; j < conditions.length; ++j) {
                    Condition cond = conditions[j];
                    uos.writeUTF(getEmptyStringIfNull(cond.getFormula()));
                    uos.writeUTF(getEmptyStringIfNull(cond.getConditionType()));
                    uos.writeInt(cond.getGotoQuest());
                    uos.writeUTF(getEmptyStringIfNull(cond.getValidationTextDe()));
                    uos.writeUTF(getEmptyStringIfNull(cond.getValidationTextEn()));
                }
            } else {
                uos.writeBoolean(false);
            }
            // additional data
            uos.writeBoolean(false);
            // the question id is written to the outer stream ahead of the question unit
            dos.writeInt(qtn.getQuestionId());
            // This flush sends the question unit right after its id, so each question appears on
            // the outer stream as its id, the unit length and the unit bytes.
            uos.flush();
        }
        // optional
        SharedReaderWriter.writeHashtable(getSortedHashTableFromMap(qnnaire.getQnnaireTreeAsSortedHashtable()), uos);
        // flush
        uos.flush();
    }

    /**
     * @return list of commands that are disabled by default (ie - qnnaire)
     */
    private static List getCommandsDisabledByDefault() {
        // Builds a fresh list on every call, so serializeQuestionnaire can add ids to it without
        // affecting CommandType's arrays. CommandType.matchType maps each entry to its int command
        // id.
        List disabledCmds = new ArrayList();
        for (int i = 0; i < CommandType.DISABLED_QNNAIRE_COMMANDS.length; i++) {
            disabledCmds.add(Integer.valueOf(CommandType.matchType(CommandType.DISABLED_QNNAIRE_COMMANDS[i])));
        }
        return disabledCmds;
    }

    /**
     * @return list of default questionnaire commands that are enabled by default
     */
    private static List getDefaultQnnaireCommands() {
        // Maps each default command through CommandType.matchType into a new list of Integer ids,
        // in array order.
        List defaultQnnaireCmds = new ArrayList();
        for (int i = 0; i < CommandType.DEFAULT_COMMANDS.length; i++) {
            defaultQnnaireCmds.add(Integer.valueOf(CommandType.matchType(CommandType.DEFAULT_COMMANDS[i])));
        }
        return defaultQnnaireCmds;
    }

    /**
     * converts the linked hashmap from questionnaire's qnnaireTree to
     * sortedhashtable. if one tries to write the linkedhashmap to stream
     * directly, the order is lost.
     * 
     * @param map
     *            LinkedHashMap
     * @return SortedHashtable
     */
    private static SortedHashtable getSortedHashTableFromMap(LinkedHashMap map) {
        // The map must hold "order", an ArrayList of Integer ids, and "map", a LinkedHashMap keyed
        // by the string form of each id. An Integer child is stored as is, a nested map of the
        // same shape is converted recursively, and any other or missing child is dropped. For
        // example, order [3, 4] with map {"3": 17, "4": {nested}} yields 3 mapped to 17 and 4
        // mapped to the converted nested table.
        ArrayList order = (ArrayList) map.get("order");
        LinkedHashMap content = (LinkedHashMap) map.get("map");
        SortedHashtable st = new SortedHashtable();
        for (Iterator iterator = order.iterator(); iterator.hasNext();) {
            Integer chpParentId = (Integer) iterator.next();
            // there is child which is a question id or chapter id
            Object child = content.get(String.valueOf(chpParentId));
            if (child instanceof Integer) {
                st.put(chpParentId, child);
            } else if (child instanceof LinkedHashMap) {
                SortedHashtable childHashTable = getSortedHashTableFromMap((LinkedHashMap) child);
                st.put(chpParentId, childHashTable);
            }
        }
        return st;
    }

    /**
     * Writes commands to the stream and set the disable flag, if this command
     * is present within disabledCmds.
     * 
     * @param commands
     *            commands
     * @param disabledCmds
     *            flags, which commands should be disabled
     * @param languages
     *            languages
     * @param uos
     *            out
     * @throws IOException
     */
    private static void writeCommands(Hashtable commands, List disabledCmds, String[] languages, UnitDataOutputStream uos)
            throws IOException {
        // The count covers both sections. Each command from the table is written as its id, false,
        // and one text per language, and each disabled id is written as its id and true with no
        // texts. For example, two commands and one disabled id produce a count of 3, two entries
        // with texts and one without. An id present in both sections is written twice.
        int commandCounter = 0;
        commandCounter += (commands != null) ? commands.size() : 0;
        commandCounter += (disabledCmds != null) ? disabledCmds.size() : 0;
        uos.writeInt(commandCounter);
        if (commands != null) {
            Set commandKeySet = commands.keySet();
            for (Iterator iterator = commandKeySet.iterator(); iterator.hasNext();) {
                Integer commandKey = (Integer) iterator.next();
                uos.writeInt(commandKey.intValue());
                uos.writeBoolean(false);
                I18nContainer disabledQuestionCommand = (I18nContainer) commands.get(commandKey);
                for (int i = 0; i < languages.length; ++i) {
                    uos.writeUTF(getEmptyStringIfNull(disabledQuestionCommand.getTextForLanguage(languages[i])));
                }
            }
        }
        if (disabledCmds != null) {
            for (Iterator iterator = disabledCmds.iterator(); iterator.hasNext();) {
                Integer commandKey = (Integer) iterator.next();
                uos.writeInt(commandKey.intValue());
                uos.writeBoolean(true);
            }
        }
    }

    /**
     * Collects writes in an in-memory buffer and emits them to the final stream as one
     * length-prefixed unit per flush(). The two-argument constructor's ByteArrayOutputStream must
     * be the same one passed to the superclass, which the constructor guarantees.
     */
    private static class UnitDataOutputStream extends DataOutputStream {
        private DataOutputStream finalout;
        private ByteArrayOutputStream baos;

        public UnitDataOutputStream(ByteArrayOutputStream baos, DataOutputStream finalout) {
            super(baos);
            // The final stream is required because every flush writes to it.
            if (finalout == null) {
                throw new IllegalArgumentException("finalout cannot be null");
            }
            this.finalout = finalout;
            this.baos = baos;
        }

        @Override
        public void flush() throws IOException {
            // The buffer size is checked before it is written as the int length prefix.
            if (baos.size() == Integer.MAX_VALUE) {
                throw new IndexOutOfBoundsException("maximum size of ByteArrayOutputStream reached!");
            }
            // The length goes out first, then the bytes, so readUnit can allocate exactly the
            // right array. Resetting afterwards empties the buffer. Without the reset, the next
            // unit would repeat all earlier bytes and carry a larger length.
            finalout.writeInt(baos.size());
            baos.writeTo(finalout);
            finalout.flush();
            baos.reset();
        }
    }

    /**
     * serializes an instance of IBResults.
     * 
     * @param results
     *            IBResults
     * @param dos
     *            DataOutput
     * @throws IOException
     */
    public static void serializeResults(IBResults results, DataOutput dos) throws IOException {
        // mandatory
        RemoteSerializer.getRuseableInstance().externalizeResults(results, (DataOutputStream) dos);
        // The RemoteSerializer block must come first because deserializeResults reads it first. A
        // null states table is replaced on the results object itself, so this call can modify its
        // argument.
        if (results.getResultsStates() == null) {
            results.setResultsStates(new Hashtable());
        }
        // mandatory
        SharedReaderWriter.writeHashtable(results.getResultsStates(), dos);
        // The result ids follow the states table and come before the cumulative quota values,
        // matching the reader's order.
        SharedReaderWriter.writeIntArray(results.getResultIds(), dos);
        // A null quota table is likewise replaced with an empty one on the results object before
        // it is written.
        if (results.getCumulativeQuotaVarValues() == null) {
            results.setCumulativeQuotaVarValues(new Hashtable());
        }
        SharedReaderWriter.writeHashtable(results.getCumulativeQuotaVarValues(), dos);
    }

    /**
     * deserializes an instance of IBResults.
     * 
     * @param di
     *            DataInput
     * @param resultset
     *            IBResults
     * @throws IOException
     */
    public static void deserializeResults(DataInput di, IBResults resultset) throws IOException {
        // Reads the RemoteSerializer block, then the states table, the result ids and the
        // cumulative quota values, in the order serializeResults writes them. Each table is
        // created fresh rather than reusing what the results object holds.
        RemoteSerializer.getRuseableInstance().internalizeResults(resultset, di);
        // mandatory
        Hashtable resultsStates = new Hashtable();
        SharedReaderWriter.readHashtable(di, resultsStates);
        resultset.setResultsStates(resultsStates);
        resultset.setResultIds(SharedReaderWriter.readIntArray(di));
        Hashtable cumulativeQuotaVarValues = new Hashtable();
        SharedReaderWriter.readHashtable(di, cumulativeQuotaVarValues);
        resultset.setCumulativeQuotaVarValues(cumulativeQuotaVarValues);
    }

    /**
     * This method serializes the Questioning-Results to a byte[].
     * 
     * @param results
     *            IBResults
     * @return byte[]
     * @throws IOException
     */
    public static byte[] serializeResultsObject(IBResults results) throws IOException {
        // Collects serializeResults output in memory and returns the bytes. Both streams are
        // closed in the finally block, even on failure.
        DataOutputStream dos = null;
        ByteArrayOutputStream bos = null;
        try {
            bos = new ByteArrayOutputStream();
            dos = new DataOutputStream(bos);
            serializeResults(results, dos);
            return bos.toByteArray();
        } finally {
            IOUtils.closeQuietly(dos);
            IOUtils.closeQuietly(bos);
        }
    }

    /**
     * This method reads the results stored in a byte array into the given
     * results object.
     * 
     * @param data
     *            byte[]
     * @param resultset
     *            BResults
     * @throws IOException
     */
    public static void deserializeResultsData(byte[] data, BResults resultset) throws IOException {
        // Wraps the byte array in a stream and delegates to deserializeResults, closing the stream
        // afterwards.
        DataInputStream dis = null;
        try {
            dis = new DataInputStream(new ByteArrayInputStream(data));
            deserializeResults(dis, resultset);
        } finally {
            IOUtils.closeQuietly(dis);
        }
    }

    /**
     * Writes the RemoteSerializer block and then the result's own fields in the order
     * deserializeResult reads them. The legacy validation flag is always written as false.
     */
    public static void serializeResult(IBResult result, DataOutput output) throws IOException {
        // mandatory
        RemoteSerializer.getRuseableInstance().externalizeResult(result, (DataOutputStream) output);
        // mandatory
        output.writeInt(result.getStatus());
        // mandatory, - always assign
        SharedReaderWriter.writeHashtable(result.getResponseIds(), output);
        // mandatory
        SharedReaderWriter.writeHashtable(result.getResultTree(), output);
        // mandatory
        output.writeInt(result.getPausedQuestionID());
        // mandatory, no legacy chapter validation entry
        output.writeBoolean(false);
        // mandatory
        output.writeUTF(StringUtil.getEmptyStringIfNull(result.getLanguage()));
        // mandatory, - always assign
        SharedReaderWriter.writeHashtable(result.getRemovedResultChapters(), output);
        // mandatory, - always assign
        SharedReaderWriter.writeHashtable(result.getSemicompleteChapterIds(), output);
        // mandatory, - always assign
        if (result.getQuotaIncrements() == null) {
            // A null quota increment table is replaced on the result itself before writing, so the
            // stream always holds a table here.
            result.setQuotaIncrements(new Hashtable());
        }
        SharedReaderWriter.writeHashtable(result.getQuotaIncrements(), output);
        // mandatory, may be 0
        output.writeInt(result.getQuestioningResultPersistId());

        // mandatory: ChapterValidation
        BChapterValidation chapterValidation = result.getChapterValidation();
        // The layout is a count, then that many ids from the validation order vector, then one
        // triple per active validation: current validated chapter id, current edited chapter, next
        // id after validation. The reader takes the count from this one int, so the active ids
        // enumerated must number exactly getNumberOfActiveValidations. For example, two
        // validations write 1 + 2 + 6 ints.
        if (chapterValidation == null) {
            // int that indicates the number of stored validations,
            // -> may be 0 if there is no validation so far
            output.writeInt(0);
        } else {
            // int that indicates the number of stored validations,
            // -> may be 0 if there is no validation so far
            int numberOfValidations = chapterValidation.getNumberOfActiveValidations();
            output.writeInt(numberOfValidations);
            if (numberOfValidations > 0) {
                Vector chapterValidationOrder = chapterValidation.getChapterValidationOrder();

                for (int k = 0; k < numberOfValidations; ++k) {
                    output.writeInt(((Integer) chapterValidationOrder.elementAt(k)).intValue());
                }

                Enumeration activeValidationIds = chapterValidation.getActiveChapterValidationIds();
                while (activeValidationIds.hasMoreElements()) {
                    BChapterValidationEntry chpValEntry = chapterValidation.getChapterValidationEntry((Integer) activeValidationIds
                            .nextElement());
                    output.writeInt(chpValEntry.getCurrentValidatedChpId());
                    output.writeInt(chpValEntry.getCurrentEditedChapter());
                    output.writeInt(chpValEntry.getNextIdAfterValidation());
                }
            }
        }

        // mandatory
        output.writeUTF(result.getCorrespondingTaskId() == null ? "" : result.getCorrespondingTaskId());
    }

    /**
     * Response ids, the result tree and quota increments are read into new tables. Removed
     * chapters and semicomplete chapter ids are read into the tables the result already returns
     * from its getters.
     */
    public static void deserializeResult(DataInput input, IBResult result) throws IOException {
        // mandatory
        RemoteSerializer.getRuseableInstance().internalizeResult(result, input);
        // mandatory
        result.setStatus(input.readInt());
        // mandatory, - always assign
        Hashtable resp = new Hashtable();
        SharedReaderWriter.readHashtable(input, resp);
        result.setResponseIds(resp);
        // mandatory
        SortedHashtable st = new SortedHashtable();
        SharedReaderWriter.readHashtable(input, st);
        result.setResultTree(st);
        // mandatory
        result.setPausedQuestionID(input.readInt());
        // mandatory, flag for a legacy chapter validation entry
        boolean lastcontinueflag = input.readBoolean();
        BChapterValidationEntry legacyChapterValidationEntry = null;
        if (lastcontinueflag) {
            int previousContinueChapter = input.readInt();
            int currentEditedChapter = input.readInt();
            int nextIdAfterValidation = input.readInt();
            // The constructor takes the next id after validation first and the previous continue
            // chapter second.
            legacyChapterValidationEntry = new BChapterValidationEntry(nextIdAfterValidation, previousContinueChapter);
            legacyChapterValidationEntry.setCurReworkedChapter(currentEditedChapter);
        }
        // mandatory
        result.setLanguage(input.readUTF());
        // mandatory, - always assign
        SharedReaderWriter.readHashtable(input, result.getRemovedResultChapters());
        // mandatory, - always assign
        SharedReaderWriter.readHashtable(input, result.getSemicompleteChapterIds());
        // mandatory, - always assign
        Hashtable incQuotas = new Hashtable();
        SharedReaderWriter.readHashtable(input, incQuotas);
        result.setQuotaIncrements(incQuotas);
        // mandatory, may be 0
        result.setQuestioningResultPersistId(input.readInt());
        // mandatory: ChapterValidation
        BChapterValidation chapterValidation = null;
        // A positive count creates the validation object. A count of zero sets null on the result.
        // Running out of data anywhere in this block, even partway through, falls into the catch
        // and discards partial entries.
        try {
            int chpValSize = input.readInt();
            if (chpValSize > 0) {
                chapterValidation = new BChapterValidation();
            }
            for (int k = 0; k < chpValSize; ++k) {
                // All order ids are read before any triple, matching the writer, which emits the
                // whole order vector first.
                chapterValidation.addChapterValidationIdToOrderForSerialization(input.readInt());
            }
            for (int k = 0; k < chpValSize; ++k) {
                int preValidationChpId = input.readInt();
                int currentValidatedChpId = input.readInt();
                // The third int of each triple is read inside the call as the next id. The entry
                // is then looked up by the first int and given the second as its reworked chapter.
                chapterValidation.addChapterValidationEntryForSerialization(input.readInt(), preValidationChpId);
                BChapterValidationEntry chpVal = chapterValidation.getChapterValidationEntry(Integer.valueOf(preValidationChpId));
                chpVal.setCurReworkedChapter(currentValidatedChpId);
            }
            result.setChapterValidation(chapterValidation);
        } catch (EOFException eofe) {
            // data of an older format without ChapterValidation-Object
            // -> create one and fill it with the legacy-ChapterValidationEntry
            result.setChapterValidation(new BChapterValidation());
            if (legacyChapterValidationEntry != null) {
                result.getChapterValidation().addLegacyChapterValidationEntryForSerialization(legacyChapterValidationEntry);
            }
        }
        // corresponding task-ID, missing in data of an older format
        try {
            // Data that ends before the task id leaves the result's task id unchanged.
            String correspondingTaskId = input.readUTF();
            result.setCorrespondingTaskId(correspondingTaskId);
        } catch (EOFException eofe) {
            // no corresponding-task-id -> do nothing
        }
    }

    /**
     * This method serialize the Questioning-Result to a byte[].
     * 
     * @param result
     *            IBResult
     * @throws IOException
     * @return byte[]
     */
    public static byte[] serializeResultObj(IBResult result) throws IOException {
        // Collects serializeResult output in memory and returns the bytes, closing both streams
        // afterwards.
        DataOutputStream dos = null;
        ByteArrayOutputStream bos = null;
        try {
            bos = new ByteArrayOutputStream();
            // mandatory
            dos = new DataOutputStream(bos);
            serializeResult(result, dos);
            return bos.toByteArray();
        } finally {
            IOUtils.closeQuietly(dos);
            IOUtils.closeQuietly(bos);
        }
    }

    /**
     * This method casts a given result stored in a byte array to a given result
     * object.
     * 
     * @param images
     *            byte[]
     * @param resultSet
     *            IBResult
     * @throws IOException
     */
    public static void deserializeResultData(byte[] images, IBResult resultSet) throws IOException {
        // The array holds serialized result data and is passed to deserializeResult. The stream is
        // closed directly, so a close failure would propagate.
        DataInputStream dis = null;
        try {
            dis = new DataInputStream(new ByteArrayInputStream(images));
            deserializeResult(dis, resultSet);
        } finally {
            if (dis != null) {
                dis.close();
                dis = null;
            }
        }
    }

    /**
     * The RemoteSerializer call receives the upload-response-timestamp setting from
     * MQuestConfiguration. The update count follows, then a boolean marking whether an acl key
     * string comes next.
     */
    public static void serializeResponse(IBResponse response, DataOutput output) throws IOException {
        // mandatory
        RemoteSerializer.getRuseableInstance().externalizeResponse(response, MQuestConfiguration.uploadResponseTimestamp,
                (DataOutputStream) output);
        output.writeInt(response.getUpdateCount());
        if (response.getResponseAclKey() != null) {
            output.writeBoolean(true);
            output.writeUTF(response.getResponseAclKey());
        } else {
            output.writeBoolean(false);
        }
    }

    /**
     * Mirrors serializeResponse. The acl key is set only when its flag is true, so an absent key
     * leaves the response's existing value in place.
     */
    public static void deserializeResponse(DataInput input, IBResponse response) throws IOException {
        // mandatory
        RemoteSerializer.getRuseableInstance().internalizeResponse(response, input);
        response.setUpdateCount(input.readInt());
        if (input.readBoolean()) {
            response.setResponseAclKey(input.readUTF());
        }
    }

    /**
     * This method serializes the response into a byte array.
     * 
     * @param bResponse
     *            IBResponse
     * @throws IOException
     * @return byte[]
     */
    public static byte[] serializeResponseObj(IBResponse bResponse) throws IOException {

        // Collects serializeResponse output in memory and returns the bytes, closing both streams
        // afterwards.
        DataOutputStream dos = null;
        ByteArrayOutputStream bos = null;
        try {
            bos = new ByteArrayOutputStream();
            dos = new DataOutputStream(bos);
            // remote serialization!
            serializeResponse(bResponse, dos);
            return bos.toByteArray();
        } finally {
            IOUtils.closeQuietly(dos);
            IOUtils.closeQuietly(bos);
        }
    }

    /**
     * This method reads the given response data into the given response.
     * 
     * @param data
     *            byte[]
     * @param response
     *            IBResponse
     * @throws IOException
     */
    public static void deserializeResponseData(byte[] data, IBResponse response) throws IOException {
        // Wraps the byte array in a stream and delegates to deserializeResponse, closing the
        // stream afterwards.
        DataInputStream dis = null;
        try {
            dis = new DataInputStream(new ByteArrayInputStream(data));
            deserializeResponse(dis, response);
        } finally {
            if (dis != null) {
                dis.close();
            }
        }
    }

    /**
     * This method casts a given byte array to a given BRotationSchedule
     * instance.
     * 
     * @param data
     *            byte[]
     * @return BRotationSchedule
     * @throws IOException
     */
    public static BRotationSchedule deserializeRotationScheduleData(byte[] data) throws IOException {
        // Uses Java object serialization through deserializeObject. Null input or an unloadable
        // class yields null, the latter only logged. Bytes holding another type throw
        // ClassCastException.
        BRotationSchedule deserializedObject = null;
        try {
            deserializedObject = (BRotationSchedule) deserializeObject(data);
        } catch (ClassNotFoundException e) {
            log.error("Error while deserializing rotation-schedule data.");
        }
        return deserializedObject;
    }

    /**
     * This method casts a given byte array to a given
     * HashMap<Integer,DynamicChapterResults> instance.
     * 
     * @param data
     *            byte[]
     * @return HashMap
     * @throws IOException
     */
    public static HashMap<Integer, DynamicChapterResults> deserializeDynamicChapterResultsData(byte[] data) throws IOException {
        // Same rules as the rotation schedule reader. The map's element types are not checked at
        // this cast.
        HashMap deserializedObject = null;
        try {
            deserializedObject = (HashMap) deserializeObject(data);
        } catch (ClassNotFoundException e) {
            log.error("Error while deserializing dynamic-chapter-result data.");
        }
        return deserializedObject;
    }

    /**
     * This method casts a given byte array to a given SurveyElementContext
     * instance.
     * 
     * @param data
     *            byte[]
     * @return SurveyElementContext
     * @throws IOException
     */
    public static SurveyElementContext deserializeSurveyElementContextData(byte[] data) throws IOException {
        // Same rules as the other typed readers: null on null input or a missing class,
        // ClassCastException on another type.
        SurveyElementContext deserializedObject = null;
        try {
            deserializedObject = (SurveyElementContext) deserializeObject(data);
        } catch (ClassNotFoundException e) {
            log.error("Error while deserializing survey-element-context data.");
        }
        return deserializedObject;
    }

    /**
     * This method serialize an object.
     * 
     * @param objToSerialize
     *            Serializable
     * @return byte[]
     * @throws IOException
     */
    public static byte[] serializeObject(Serializable objToSerialize) throws IOException {
        // Null input returns null without writing anything. Otherwise the object graph is written
        // with standard Java serialization, so every reachable object must be Serializable or
        // writeObject throws.
        byte[] serializedObject = null;
        if (objToSerialize != null) {
            ByteArrayOutputStream baos = null;
            ObjectOutputStream oos = null;
            try {
                baos = new ByteArrayOutputStream();
                oos = new ObjectOutputStream(baos);
                oos.writeObject(objToSerialize);
                serializedObject = baos.toByteArray();
            } finally {
                IOUtils.closeQuietly(baos);
                IOUtils.closeQuietly(oos);
            }
        }
        return serializedObject;
    }

    /**
     * This method deserialize an object.
     * 
     * @param serializedObj
     *            byte[]
     * @return Object
     * @throws IOException
     * @throws ClassNotFoundException
     */
    public static Object deserializeObject(byte[] serializedObj) throws IOException, ClassNotFoundException {
        // Null input returns null. Otherwise standard Java deserialization rebuilds the object
        // graph, which requires every class in the stream to be loadable.
        Object obj = null;
        if (serializedObj != null) {
            ObjectInputStream ois = null;
            ByteArrayInputStream bais = null;
            try {
                bais = new ByteArrayInputStream(serializedObj);
                ois = new ObjectInputStream(bais);
                obj = ois.readObject();
            } finally {
                IOUtils.closeQuietly(ois);
                IOUtils.closeQuietly(bais);
            }
        }
        return obj;
    }

    /**
     * Reads a response layout that holds an extra long, the dynamic chapter iteration id, between
     * the RemoteSerializer block and the update count. Otherwise it matches deserializeResponse.
     */
    public static void deserializeResponseDataForMigrationFromV92ToV10(byte[] data, IBResponse response) throws IOException {
        DataInputStream dis = null;
        try {
            dis = new DataInputStream(new ByteArrayInputStream(data));
            RemoteSerializer.getRuseableInstance().internalizeResponse(response, dis);
            response.setDynamicChapterIterationId(dis.readLong());
            response.setUpdateCount(dis.readInt());
            if (dis.readBoolean()) {
                response.setResponseAclKey(dis.readUTF());
            }
        } finally {
            if (dis != null) {
                dis.close();
                dis = null;
            }
        }
    }

    /**
     * writeUTF cannot take null, so every optional string goes through this helper. Readers
     * therefore receive "" wherever the source held null.
     */
    private static String getEmptyStringIfNull(String s) {
        return s == null ? "" : s;
    }

}
