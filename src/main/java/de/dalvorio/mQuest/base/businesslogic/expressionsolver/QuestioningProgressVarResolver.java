package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Resolver for the questioning progress. The value is a (percent-)number between 0 and 100 which
 * describes how far the user has gone within a questioning.
 * 
 *
 */
public class QuestioningProgressVarResolver implements IVariableResolver {

    final private IBResult result;

    final private IBQuestionnaire questionnaire;

    final private int questionId;

    public QuestioningProgressVarResolver(IBResult result, IBQuestionnaire questionnaire, int questionId) {
        this.result = result;
        this.questionnaire = questionnaire;
        this.questionId = questionId;
    }

    /**
     * Returns the percent-value of the questioning-progress.
     */
    /*
     * (non-Javadoc)
     * 
     * @see de.dalvorio.mQuest.base.businesslogic.expressionsolver.IVariableResolver#solveVar(java.lang.String)
     */
    public Object solveVar(String value) {
        // The argument is ignored; the progress depends only on questionId and the result.
        SortedHashtable questioningTree = result.getQuestioningTree();

        Vector treeListFormat = getTreeAsSequence(questioningTree);

        int currentPosition = getIndexSequence(questionId, treeListFormat);
        // if the question id is not found, use the last question of the result tree
        if (currentPosition == -1) {
            SortedHashtable resultTree = result.getResultTree();
            Vector recentTreeListFormat = getTreeAsSequence(resultTree);
            if (recentTreeListFormat != null && recentTreeListFormat.size() > 0) {
                Integer recentQuestionId = (Integer) recentTreeListFormat.lastElement();
                // This position comes from the result tree's sequence, but below it is divided by
                // the questioning tree's size.
                currentPosition = getIndexSequence(recentQuestionId.intValue(), recentTreeListFormat);
            }
        }
        int progressValue = 0;

        if (currentPosition != -1) {
            // The position becomes a 1-based count. Example: the 3rd of 12 questions gives (3 /
            // 12) * 100 = 25. The cast truncates, so 1 of 3 gives 33.
            currentPosition++;

            progressValue = (int) ((currentPosition / (float) treeListFormat.size()) * 100);
        }

        // 0 is returned when neither tree locates a question.
        return new Integer(progressValue);
    }

    /**
     * Transforms the complex hashtable that contains the questins by their chapters to a "sequence" which
     * is represented by a vector.
     * 
     * @param tree
     *            the questioning tree
     * @return the tree represented by a vector
     */
    private Vector getTreeAsSequence(SortedHashtable tree) {
        Vector sequence = new Vector();

        buildSequenceFromTree(tree, sequence);

        return sequence;
    }

    /**
     * Builds a sequence (vector) out of a questionnaire tree.
     * 
     * @param tree the tree of the questionnaire
     */
    private void buildSequenceFromTree(SortedHashtable tree, Vector sequence) {
        // Sequence order follows the key enumeration at each tree level.
        Enumeration treeKeys = tree.keys();

        if (treeKeys != null) {
            while (treeKeys.hasMoreElements()) {
                Integer id = (Integer) treeKeys.nextElement();

                if (id != null) {
                    if (questionnaire.getChapter(id) != null) {
                        // The value of a chapter id is expected to be its own subtree.
                        SortedHashtable nextLevel = (SortedHashtable) tree.get(id);
                        buildSequenceFromTree(nextLevel, sequence);
                        // chapters themselves are not part of the sequence, only their children
                    } else {
                        // add only questions to sequence
                        sequence.addElement(id);
                    }
                }
            }
        }
    }

    /**
     * The sequence, represented by a Vector
     * 
     * @param questionId the id of the question
     * @param sequence the sequence of all questionIds
     * @return the position of the question in the relation to all other of the questionaire
     */
    private int getIndexSequence(int questionId, Vector sequence) {
        int result = -1;

        for (int i = 0; i < sequence.size(); i++) {
            // The first match wins, so a repeated id reports its earliest position.
            if (questionId == ((Integer) sequence.elementAt(i)).intValue()) {
                result = i;
                break;
            }
        }

        return result;
    }
}
