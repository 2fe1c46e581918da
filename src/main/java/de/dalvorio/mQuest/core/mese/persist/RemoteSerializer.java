package de.dalvorio.mQuest.core.mese.persist;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.base.businesslogic.model.IBChoiceAnswer;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IBResults;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BChoiceAnswer;
import de.dalvorio.mQuest.base.ui.model.IChoice;

import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Serializes objects for a remote data interface.
 */
public class RemoteSerializer {

    /**
     * The singleton instance.
     */
    private static RemoteSerializer remoteSerializer = null;

    /**
     * Each call returns a separate instance, unlike the shared one below.
     */
    public static RemoteSerializer getNewInstance() {
        return new RemoteSerializer();
    }

    /**
     * Get a reusable singleton instance. Do not use within multiple threads.
     *
     * @return One instance of the class.
     */
    public static RemoteSerializer getRuseableInstance() {
        // Lazy creation is unsynchronized.
        if (remoteSerializer == null) {
            remoteSerializer = new RemoteSerializer();
        }
        return remoteSerializer;
    }

    /**
     * Writes the Results (without responses) to a stream. If failures occurs the method will
     * throw an exception.
     *
     * @param results The results to be serialized.
     * @param os The stream to write to.
     * @throws IllegalArgumentException If the stream is null.
     * @throws IOException if an IO error occurs.
     */
    public void externalizeResults(IBResults results, OutputStream os) throws IOException {

        // Writes questionnaire id, version and canceled count in the order internalizeResults
        // reads them. That order is the wire format.
        if (os == null)
            throw new IllegalArgumentException("out stream cannot be null");

        // The wrapper is neither flushed nor closed, so os stays open for the caller.
        DataOutputStream out = new DataOutputStream(os);

        // A null id is written as "", so the reader gets an empty string, not null.
        out.writeUTF(StringUtil.getEmptyStringIfNull(results.getQuestionnaireId()));
        out.writeInt(results.getQuestionnaireVersion());
        out.writeInt(results.getCanceledquestionings());
    }

    /**
     * Reads Results only from a stream. If failures occurs the method will throw an
     * exception.
     *
     * @param results The results to be filled.
     * @param is The stream that contains the results.
     * @throws IllegalArgumentException If the stream is null.
     * @throws IOException if an IO error occurs.
     */
    public void internalizeResults(IBResults results, DataInput is) throws IOException {

        if (is == null)
            throw new IllegalArgumentException("in stream cannot be null");

        try {
            results.setQuestionnaireId(is.readUTF());            
            results.setQuestionnaireVersion(is.readInt());
            results.setCanceledquestionings(is.readInt());            
        } catch (EOFException e) {
            throw new IllegalStateException("corrupt stream content results");
        }
    }

    /**
     * Writes the result to a stream. If failures occurs the method will throw an exception.
     *
     * @param result The result to be serialized.
     * @param os The stream to write to.
     * @throws IllegalArgumentException If the stream is null.
     * @throws IOException if an IO error occurs.
     */
    public void externalizeResult(IBResult result, OutputStream os) throws IOException {

        if (os == null)
            throw new IllegalArgumentException("out stream cannot be null");

        DataOutputStream out = new DataOutputStream(os);

        // The field order must mirror internalizeResult exactly, because the stream has no tags.
        out.writeLong(result.getServersideGeneratedId());
        out.writeUTF(StringUtil.getEmptyStringIfNull(result.getInterviewer()));
        out.writeInt(result.getStatus());
        SharedReaderWriter.writeIntArray(result.getResultSequence(), out);
        // A null quota table is replaced on the result object itself, not only in the output.
        if (result.getQuotaIncrements() == null)
            result.setQuotaIncrements(new Hashtable<Integer, Integer>());
        SharedReaderWriter.writeHashtable(result.getQuotaIncrements(), out);
        out.writeLong(result.getStarttime());
        out.writeLong(result.getEndtime());
        SharedReaderWriter.writeStringArray(result.getGlobalvarValues(), out);
        out.writeInt(result.getVersion());
    }

    /**
     * Reads a result from a stream. If failures occurs the method will throw an
     * exception.
     *
     * @param result The result to be filled.
     * @param is The stream that contains the result.
     * @throws IllegalArgumentException If the stream is null.
     * @throws IOException if an IO error occurs.
     */
    public void internalizeResult(IBResult result, DataInput is) throws IOException {

        if (is == null)
            throw new IllegalArgumentException("in stream cannot be null");

        try {
            result.setServersideGeneratedId(is.readLong());
            result.setInterviewer(is.readUTF());
            result.setStatus(is.readInt());
            result.setResultSequence(SharedReaderWriter.readIntArray(is));
            // readHashtable fills this fresh table, so quotas from the previous state of result
            // are never merged in.
            Hashtable<Integer, Integer> quotas = new Hashtable<Integer, Integer>();
            SharedReaderWriter.readHashtable(is, quotas);
            result.setQuotaIncrements(quotas);
            result.setStarttime(is.readLong());
            result.setEndtime(is.readLong());
            result.setGlobalvarValues(SharedReaderWriter.readStringArray(is));
            result.setVersion(is.readInt());
        } catch (EOFException e) {
        	// Only EOF becomes IllegalStateException. Other IOExceptions propagate unchanged.
        	throw new IllegalStateException("corrupt stream content of result");
        }

    }

    /**
     * Reads one response from a stream. If failures occurs the method will throw
     * an exception.
     *
     * @param response The response to be filled.
     * @param is The stream that contains the response.
     * @throws IllegalArgumentException If the stream is null.
     * @throws IOException if an IO error occurs.
     */
    public void internalizeResponse(IBResponse response, DataInput is) throws IOException {

        if (is == null)
            throw new IllegalArgumentException("in stream cannot be null");

        try {

            response.setQuestionId(is.readInt());

            // The flag says whether two longs follow. Without them, -1 marks both times as
            // unknown.
            if (is.readBoolean()) {
                response.setStarttime(is.readLong());
                response.setEndtime(is.readLong());
            } else {
                response.setStarttime(-1);
                response.setEndtime(-1);
            }
            int choiceCount = is.readInt();
            // A negative count is rejected before any choice is read.
            if (choiceCount < 0)
                throw new IllegalStateException("negative choice count " + choiceCount);

            Vector<IBChoiceAnswer> choiceList = new Vector<IBChoiceAnswer>();
            for (int i = 0; i < choiceCount; i++) {
                IBChoiceAnswer choice = new BChoiceAnswer();
                // Per choice: answer id, question id, selected flag. This is the order
                // externalizeResponse writes getChoiceId, getSurveyElementId and isSelected.
                choice.setChoiceAnswerId(is.readInt());
                choice.setQuestionId(is.readInt());
                choice.setSelected(is.readBoolean());
                choiceList.addElement(choice);
            }

            IBChoiceAnswer selectedChoices[] = new IBChoiceAnswer[choiceList.size()];
            choiceList.copyInto(selectedChoices);
            response.setSelectedChoices(selectedChoices);

            response.setResponseText(is.readUTF());
            response.setResponseComment(is.readUTF());
        } catch (Exception e) {
            // Every exception, IOException included, is wrapped in a RuntimeException. Callers
            // therefore see neither IOException nor IllegalStateException from this method.
            throw new RuntimeException("corrupt stream content response " + e.toString());
        }
    }

    /**
     * Writes one response to a stream. If failures occurs the method will throw
     * an exception.
     *
     * @param response The response to be serialized.
     * @param withTimes Whether start and end time are written.
     * @param os The stream to write to.
     * @throws IllegalArgumentException If the stream is null.
     * @throws IOException if an IO error occurs.
     */
    public void externalizeResponse(IBResponse response, boolean withTimes, OutputStream os)
            throws IOException {

        if (os == null)
            throw new IllegalArgumentException("out stream cannot be null");

        DataOutputStream out = new DataOutputStream(os);

        out.writeInt(response.getQuestionId());
        // The flag is written even when false, so the reader always consumes one boolean here.
        out.writeBoolean(withTimes);
        if (withTimes) {
            out.writeLong(response.getStarttime());
            out.writeLong(response.getEndtime());
        }
        IChoice[] choices = response.getSelectedChoices();
        // Null choices are written as count 0, and the reader then yields an empty array rather
        // than null.
        int choiceCount = choices == null ? 0 : choices.length;
        out.writeInt(choiceCount);
        for (int i = 0; i < choiceCount; i++) {
            out.writeInt(choices[i].getChoiceId());
            out.writeInt(choices[i].getSurveyElementId());
            out.writeBoolean(choices[i].isSelected());
        }
        
        // Null text and comment are written as "", so they read back as empty strings.
        out.writeUTF(StringUtil.getEmptyStringIfNull(response.getResponseText()));
        out.writeUTF(StringUtil.getEmptyStringIfNull(response.getResponseComment()));
    }

    /**
     * Reset a choiceanswer for reuse.
     *
     * @param uca The choiceanswer, must not be null.
     */
    private void resetChoiceAnswerInstance(IBChoiceAnswer uca) {
        // -1 marks the ids as unset.
        uca.setQuestionId(-1);
        uca.setChoiceAnswerId(-1);
        uca.setMissing(false);
        uca.setSelected(false);
        uca.setText(null);
    }

}
