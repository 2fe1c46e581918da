/*
 * Turns a questionnaire's element tree into the ordered, filtered tree of elements to ask for one
 * result. The root chapter, and then every nested chapter, is first reordered, either by the item
 * its rotation schedule picks or by its permutation mode, and then cut down to m of n nodes.
 * Dynamic chapters are then replaced by one iteration per task preset. Finally every path is
 * filtered through SequenceBL, and empty chapters may be trimmed. Each chosen rotation offset is
 * written to the property store under a key built from the result and the chapter, and
 * deleteRotationMarker removes those keys again.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.DataStructUtil;
import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.AppConfig;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.IBChapterPreset;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BRotationItem;
import de.dalvorio.mQuest.base.businesslogic.model.impl.Chapter;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.mese.types.RotationScheduleTypes;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;
import java.util.Vector;

/**
 * Create a questioning-sequence tree from a questionnaire and a task
 */

public class QuestioningSequenceGeneratorBL {

    private static IMQuestLoggingAdaptor logger= de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory.getLoggingAdaptor("de.dalvorio.mQuest.base.businesslogic.impl.QuestioningSequenceGeneratorBL");

    private final DependencyInjection di;

    public QuestioningSequenceGeneratorBL(DependencyInjection di) {
         this.di = di;
    }
    /**
     * builds the questioning tree of the questionnaire and filters its nodes by conditions
     * @param pathsById if not null, filled with the complete path of every element, keyed by its id
     * @return tree containing all elements that have to be asked and are not filtered out by conditions
     */
    public SortedHashtable generateQningSeqTree(IBTask newTask, IBQuestionnaire qnnaire, IBResult result, Hashtable pathsById){
        // create tree of all elements within this questionnaire
        SortedHashtable qnnaireTree = qnnaire.getQuestionnaireTree();

        // The root chapter has id 0, matching the leading 0 that filterAndCacheQningSeqTree adds
        // to every stored path.
        IBChapter rootQnnaire = qnnaire.getChapter(0);

        // One Random serves the whole generation, so every shuffle and random rotation below draws
        // from the same sequence.
        Random random = new Random();
        SortedHashtable qningTree = null;
        // --> The 'Root'-Chapter contains everything that should be asked and something which does not matter!
        // apply permutation for root chapter if chapter permutation is set
        if (rootQnnaire.getRotationsSchedule()!=null && rootQnnaire.getRotationsSchedule().getRotationItems()!=null)
            qningTree = prepareChapterByRotationSchedule(rootQnnaire,result, qnnaireTree, newTask==null ? null : newTask.getId(),qnnaire.getQuestionnaireId(), random);
        else {
            // permuteChapter returns a new table, and prepareMoutOfN then removes nodes from that
            // table in place.
            qningTree = permuteChapter(rootQnnaire, qnnaireTree, newTask==null ? null : newTask.getId(), qnnaire, random);
            prepareMoutOfN(rootQnnaire, qningTree, qnnaire, random);
        }
        // The root questionnaire is finished, now we have our first level of nodes again,
        // for every chapter like described before apply
        prepareQnnaireChapterTree4Qning(qningTree, newTask, qnnaire, result, random);


        // prepare dynamic chapters
        prepareDynamicChapter(qningTree, qnnaire, newTask, result);
        // filter first questioning tree
        qningTree = filterAndCacheQningSeqTree(qningTree, qnnaire, result, pathsById);

        // Trimming runs after filtering, so chapters left empty by conditions can also be dropped.
        if(AppConfig.trimEmptyChapters())
            this.trimEmptyNodes(qnnaire, result, qningTree);

        if (logger.isDebugEnabled()) {
            logger.debug("Generated Questioning-Tree: "+qningTree);
        }

        return qningTree;
    }

    /**
     * builds the filtered questioning tree below the given chapter
     */
    public SortedHashtable generateQningSequenceSubTree(IBTask task, IBQuestionnaire qnnaire, IBResult result, int chapterId) {
        // Only the part below chapterId is reordered and filtered, and pathsById is not filled
        // here.
        SortedHashtable subQnnaireTree = di.bl().treeBL().getSubTree(chapterId, TreeType.QUESTIONNAIRE, qnnaire.getQuestionnaireTree(),qnnaire.getChapters());

        prepareQnnaireChapterTree4Qning(subQnnaireTree, task,qnnaire, result, new Random());
        // filter first questioning tree
        SortedHashtable qningTree = filterAndCacheQningSeqTree(subQnnaireTree, qnnaire, result, null);

        if (logger.isDebugEnabled()) logger.debug("Generated Questioning-Sub-Tree (for dynamic chatper ("+chapterId+"): "+qningTree);

        return qningTree;
    }

    /**
     * Walks only chapter nodes; question nodes are skipped because getChapter returns null for
     * them. A dynamic chapter's subtree is replaced, and the walk does not descend into it; a
     * non-dynamic chapter is searched recursively.
     */
    private void prepareDynamicChapter(SortedHashtable tree, IBQuestionnaire bQnnaire, IBTask bTask, IBResult bResult) {
        for (int i=0 ; i<tree.size(); i++) {
            Integer nodeId = (Integer) tree.getKeyAt(i);
            IBChapter chapter = bQnnaire.getChapter(nodeId);
            if (chapter==null) continue; // only for chapter
            if (chapter.isDynamicChapter()) {
                SortedHashtable iterationChapterTree = new SortedHashtable();
                // Presets are looked up by the chapter's varname; with no task, or no presets, the
                // dynamic chapter ends up with an empty subtree.
                List<IBChapterPreset> presets = bTask == null ? null : (List) bTask.getChapterPresets().get(chapter.getVarname());
                if (presets != null && !presets.isEmpty()) {
                    for (IBChapterPreset preset : presets) {
                        // A fresh sub-tree is generated for each preset, each with its own Random,
                        // so each iteration gets its own ordering and filtering.
                        SortedHashtable subQningTree = generateQningSequenceSubTree(bTask, bQnnaire, bResult, chapter.getChapterId());
                        this.di.bl().dynamicChapterBL().createIterationForPreset(chapter, bResult, subQningTree, iterationChapterTree, preset.getIndex());
                    }
                }
                // putElementAt keeps the chapter at its position while swapping in the iteration
                // tree.
                tree.putElementAt(i, nodeId, iterationChapterTree);
            } else {
                prepareDynamicChapter((SortedHashtable) tree.getElementAt(i), bQnnaire, bTask, bResult);
            }
        }
    }

    /**
     * orders the nodes of the chapter by the rotation item selected by the chapter's rotation schedule
     */
    private SortedHashtable prepareChapterByRotationSchedule(IBChapter chapter, IBResult result, SortedHashtable rootTree, String taskId, String qnnaireId, Random random) {
        // Picks an index into the rotation items by schedule type: 3 from the local counter, 1
        // from the stored "Rotation"+chapterId property, 4 and 5 from the shared "Plugin_Rotation"
        // and "Global_Rotation" properties, and 2 at random.
        IMQuestPropertiesDAO propertyDao = di.dao().propertyDao();
        int rotationOffset = -1;
        int numRotationItems = chapter.getRotationsSchedule().getRotationItems().length;
        int type = chapter.getRotationsSchedule().getType();
        if (type == 3) {
            // Example: counter 7 with 3 items gives offset 1.
            rotationOffset = getRotationOffset(taskId, qnnaireId, numRotationItems);
        }
        else {
            Integer rotationIndex = propertyDao.getInt("Rotation" + chapter.getChapterId(), false, false);

            if (chapter.getRotationsSchedule().getType() == 1) {
                if (rotationIndex != null) {
                    // The stored value is used without a modulo, unlike types 4 and 5.
                    rotationOffset = rotationIndex.intValue();
                } else {
                    rotationOffset = 0;
                }
            }
            else if (chapter.getRotationsSchedule().getType() == 4) {
                rotationIndex = propertyDao.getInt("Plugin_Rotation", true, true);

                if (rotationIndex != null) {
                    int rotationIndexNormed=rotationIndex.intValue();
                    // An index below the item count is used as is; otherwise it wraps, e.g. stored
                    // 7 with 3 items gives 7 % 3 = 1.
                    if (chapter.getRotationsSchedule().getRotationItems().length > rotationIndex.intValue())
                        rotationOffset = rotationIndexNormed;
                    else
                        rotationOffset = rotationIndex.intValue() % chapter.getRotationsSchedule().getRotationItems().length;

                } else {
                    rotationOffset = 0;
                }
            }
            else if (chapter.getRotationsSchedule().getType() == 2) {
                // The remainder of nextInt can be negative, so abs keeps it in
                // 0..numRotationItems-1.
                rotationOffset = Math.abs(random.nextInt() % numRotationItems);
            }
            else if (chapter.getRotationsSchedule().getType() == 5) {
                // If the property is missing, the offset stays -1 and is clamped to 0 below.
                rotationIndex = propertyDao.getInt("Global_Rotation", false, false);

                if (rotationIndex != null) {
                    int rotationIndexNormed=rotationIndex.intValue();
                    if (chapter.getRotationsSchedule().getRotationItems().length > rotationIndex.intValue())
                        rotationOffset = rotationIndexNormed;
                    else
                        rotationOffset = rotationIndex.intValue() % chapter.getRotationsSchedule().getRotationItems().length;

                }
            }
        }
        // Any negative offset, such as an unset type 5 or a negative stored index, falls back to
        // the first rotation item.
        if (rotationOffset < 0) rotationOffset = 0;

        // Stores the chosen offset per result and chapter; deleteRotationMarker removes these
        // keys.
        propertyDao.setInt(RotationScheduleTypes.rotationIndexPropertyKey(result.getPersistId(), chapter.getChapterId()), rotationOffset, true);

        // The item's sequence lists node ids in the order to ask. Ids of -1 or below, and ids
        // absent from the tree, are skipped, and nodes not named are dropped. Example: sequence
        // {5,-1,3} over keys {3,5,7} yields 5 then 3.
        BRotationItem item = chapter.getRotationsSchedule().getRotationItems()[rotationOffset];
        SortedHashtable ret = new SortedHashtable();
        for (int i=0; i<item.getSequence().length; i++) {
            if (item.getSequence()[i]<=-1) continue;
            Integer key = new Integer(item.getSequence()[i]);
            Object elem = rootTree.get(key);
            if (elem==null) continue;
            ret.put(key, elem);
        }
        return ret;
    }

    /**
     * Walks every element path of the unfiltered tree, starting from a null path, and keeps only
     * the paths that SequenceBL filters to something non-empty. The cached questioning tree is
     * cleared first, so no stale lookups mix with the new result.
     */
    public SortedHashtable filterAndCacheQningSeqTree(SortedHashtable unfilteredTree, IBQuestionnaire bQnnaire, IBResult result, Hashtable pathsById) {
        di.bl().treeBL().clearTreeCache(TreeType.QUESTIONING);
        SequenceBL SBL = di.bl().sequenceBL();
        SortedHashtable filteredQningTree = new SortedHashtable();
        int lastElementPath[] = null;
        do {
            lastElementPath = SBL.getNextElementIdPath(lastElementPath, unfilteredTree, bQnnaire.getChapters());
            if (lastElementPath == null) break;
            int[] elementPath = SBL.getFilteredPath4Path(unfilteredTree, bQnnaire, result, lastElementPath);
            // In a do-while, continue jumps to the condition; lastElementPath is non-null here, so
            // the walk goes on with the next path.
            if ((elementPath == null) || (elementPath.length <= 0)) continue;
            // mapping questionId with its complete path
            if (pathsById != null) {
                // The stored path gets a leading 0 for the root, e.g. {4,12} is stored as
                // {0,4,12}.
                pathsById.put(
                    new Integer(SBL.getCurrentIdByPath(elementPath)),
                    DataStructUtil.add2Array(new int[] {0}, elementPath)
                );
            }
            // insert path into filtered questioning sequence
            SBL.addPathToSeqTree(bQnnaire, TreeType.QUESTIONING, filteredQningTree, elementPath, result);
        } while (lastElementPath != null);

        return filteredQningTree;
    }

    /**
     * runs through the whole tree and checks if a chapter exists where a permutation for
     * the questions has to be done. If yes it is done for the questions of that chapter.
     * @param qnnaireTree the tree to work on
     */
    private void prepareQnnaireChapterTree4Qning(SortedHashtable qnnaireTree, IBTask bTask, IBQuestionnaire bQnnaire, IBResult bResult, Random random) {
        // Each chapter child's subtree is reordered and written back at the same index before
        // recursing into the new subtree, so nested chapters are handled inside their parent's
        // final order.
        for (int i=0; i<qnnaireTree.size(); i++) {
            Integer key = (Integer) qnnaireTree.getKeyAt(i);
            IBChapter chapter = bQnnaire.getChapter(key);
            if (chapter == null) continue;

            SortedHashtable subTree = (SortedHashtable ) qnnaireTree.get(key);
            if (chapter.getRotationsSchedule() != null && chapter.getRotationsSchedule().getRotationItems()!=null)
                subTree = prepareChapterByRotationSchedule(chapter, bResult, subTree, bTask==null ? null : bTask.getId(), bQnnaire.getQuestionnaireId(), random);
            else {
                subTree = permuteChapter(chapter, subTree, bTask==null ? null : bTask.getId(), bQnnaire,random);
                prepareMoutOfN(chapter, subTree, bQnnaire, random);
            }

            // Needed because both ordering methods return a new table rather than changing
            // subTree.
            qnnaireTree.putElementAt(i, key, subTree);

            // prepare the subChapters of the current subtree
            prepareQnnaireChapterTree4Qning(subTree, bTask, bQnnaire, bResult, random);
        }
    }

    /**
     * This method applies the permutation of a chapter onto its corresponding
     * nodes.
     */
    private SortedHashtable permuteChapter(IBChapter chapter, SortedHashtable chapterNodes, String taskId, IBQuestionnaire qnnaire, Random random) {
        // Builds two parallel arrays, one of keys in the new order and one of the matching nodes,
        // and then inserts them pairwise. Mode 3 rotates, mode 2 shuffles, and any other mode
        // keeps the original order.
        SortedHashtable permutedChapterTree = new SortedHashtable();
        int size=chapterNodes.size();

        Object[] permutedTree=new Object[size];
        Object[] nodesOrdered = new Object[size];
        boolean isMatrix = isMatrixChapter(chapter);

        if (chapter.getChapterpermutation()==3) {

            if (isMatrix) {
                // Matrix chapters rotate through permutationBL using the raw counter, while other
                // chapters use the counter modulo the node count.
                int counter = getLocalCounterValue(taskId, qnnaire.getQuestionnaireId());

                permutedTree = di.bl().permutationBL().rotateMatrix(chapterNodes, counter, chapter, qnnaire);
                for (int i=0; i<size; i++) {
                    nodesOrdered[i] = chapterNodes.get(permutedTree[i]);
                }
            }
            else
                this.orderChapterNodesByRotation(chapterNodes, taskId, qnnaire.getQuestionnaireId(), permutedTree, nodesOrdered);
        }
        else if (chapter.getChapterpermutation()==2) {
            if (isMatrix)
                permutedTree = di.bl().permutationBL().randomizeMatrix(chapterNodes, random, chapter, qnnaire);
            else {
                // The keys are shuffled and the nodes are then looked up by key, so each key keeps
                // its own subtree.
                for (int i=0; i<size; i++) permutedTree[i]=chapterNodes.getKeyAt(i);
                DataStructUtil.randomizeOrderOfObjects(permutedTree, random);
            }
            for (int i=0; i<size; i++) {
                nodesOrdered[i] = chapterNodes.get(permutedTree[i]);
            }
        } else {
            for (int i=0; i<size; i++) {
                nodesOrdered[i] = chapterNodes.getElementAt(i);
                permutedTree[i] = chapterNodes.getKeyAt(i);
            }
        }
        for (int i=0; i<size; i++) {
            permutedChapterTree.put(permutedTree[i], nodesOrdered[i]);
        }
        return permutedChapterTree;
    }

    private boolean isMatrixChapter(IBChapter chapter) {
        // A chapter counts as a matrix if any of the four composite-matrix properties is set; each
        // defaults to false.
        ElementPropertiesReader reader = new ElementPropertiesReader(chapter.getElementProperties());
        boolean is_matrix = reader.getElementProperty("questioning_chapter_composite_matrix", false);
        boolean is_audio_matrix = reader.getElementProperty("questioning_chapter_composite_matrix_with_audio", false);
        boolean is_polarity_matrix = reader.getElementProperty("questioning_chapter_composite_matrix_with_polarity", false);
        boolean is_dense_matrix = reader.getElementProperty("questioning_chapter_composite_matrix_option_compare", false);

        return is_matrix || is_audio_matrix || is_dense_matrix || is_polarity_matrix;
    }

    private void orderChapterNodesByRotation(SortedHashtable chapterNodes, String taskId, String qnnaireId, Object[] permutedTree, Object[] nodesOrdered) {
        int rotationOffset = getRotationOffset(taskId, qnnaireId, chapterNodes.size());
        di.bl().permutationBL().orderChapterNodesByRotation(rotationOffset, chapterNodes, permutedTree, nodesOrdered);
    }

    /**
     * nodesSize must be positive, because the modulo throws ArithmeticException on zero. Example:
     * counter 10 with 4 nodes gives 2.
     */
    private int getRotationOffset(String taskId, String qnnaireId, int nodesSize) {
        int counter = getLocalCounterValue(taskId, qnnaireId);
        int rotationOffset = (counter%(nodesSize));
        return rotationOffset;
    }

    private int getLocalCounterValue(String taskId, String qnnaireId) {
        // The counter is kept per task when there is one, and otherwise per questionnaire.
        if (taskId==null) {
            LocalCounter counter = LocalCounter.getLocalCounter(qnnaireId);
            return counter.getLocalCount();
        }
        else {
            LocalCounter counter = LocalCounter.getLocalCounter(taskId);
            return counter.getLocalCount();
        }
    }

    /**
     * remove subtrees according to the chapter-property mOutOfN (m<=n)
     */
    private void prepareMoutOfN(IBChapter chapter, SortedHashtable subTree, IBQuestionnaire qnnaire, Random random) {
        int size=subTree.size();
        int m = chapter.getCount();
        // Example: a count of 3 on a chapter with 2 nodes keeps both.
        if (m==-1 || m>=size) return; // no mOutOfN specified or m>=n --> take every item

        // get required elements
        Vector requiredElements = new Vector();
        for (int i=0; i<size; i++) {
            Integer key = (Integer) subTree.getKeyAt(i);

            // Child chapters and questions carry the required flag on different objects, so each
            // is looked up from its own source.
            IBChapter chapterElem = qnnaire.getChapter(key);
            if (chapterElem != null) {
                if (chapterElem.isRequiredMOutOfN()) requiredElements.addElement(key);
                continue;
            }

            if (di.dao().questionnaireDao().getQuestion(key, qnnaire).isRequiredMOutOfN()) requiredElements.addElement(key);
        }

        doMoutOfN(subTree, random, size, m, requiredElements);
    }

    /**
     * Fills the free slots up to m with randomly chosen non-required keys, then removes every key
     * not selected. Example: 5 nodes, m=3 and required {A} keep A plus two random others. If the
     * required count already reaches m, nothing is added and all required nodes stay, e.g. 4
     * required with m=3 keeps 4.
     */
    private void doMoutOfN(SortedHashtable subTree, Random random, int size, int m, Vector requiredElements) {
        int numRequired = requiredElements.size();

        if (m>numRequired) {
            Object[] elements = new Object[size];
            for (int i=0; i<size; i++) {
                elements[i] = subTree.getKeyAt(i);
            }
            DataStructUtil.randomizeOrderOfObjects(elements, random);
            int delta = m - requiredElements.size();
            int added = 0;
            for (int i=0; added<delta && i<size; i++) {
                if (!requiredElements.contains(elements[i])) {
                    requiredElements.addElement(elements[i]);
                    added++;
                }
            }
        }

        // remove elements not required
        Vector keysToRemove=new Vector();
        // Keys are collected first and removed afterwards, so removing does not shift the indexes
        // still being read.
        for (int i=0; i<size; i++) {
            Object key = subTree.getKeyAt(i);
            if (!requiredElements.contains(key)) keysToRemove.addElement(key);
        }
        for (int i=0; i<keysToRemove.size(); i++) {
            subTree.remove(keysToRemove.elementAt(i));
        }
    }

    /**
     * Removes the stored rotation offsets of one result for every chapter that has a rotation
     * schedule. With no chapters, nothing is removed.
     */
    public void deleteRotationMarker(IBQuestionnaire questionnaire, int resultPersistId) {
        SortedHashtable chapters = questionnaire.getChapters();
        if (chapters==null) return;
        Enumeration e = chapters.elements();
        while (e.hasMoreElements()) {
            IBChapter chapter = (IBChapter) e.nextElement();
            if (chapter.getRotationsSchedule()!=null) {
                String key = RotationScheduleTypes.rotationIndexPropertyKey(resultPersistId, chapter.getChapterId());
                di.dao().propertyDao().removeProperty(key, true);
            }
        }
    }

    private void trimEmptyNodes(final IBQuestionnaire bQuestionnaire, final IBResult bResult, final SortedHashtable tree) {
        final SortedHashtable chapters = bQuestionnaire.getChapters();
        // The callback removes a node only when its subtree is empty and it is a chapter whose
        // filter condition fails. didCheckNode then removes any node whose subtree has become
        // empty.
        this.di.bl().treeBL().trimTheTree(tree, chapters, 0, new TreeBL.TrimCheck() {
            @Override
            public boolean trim(int nodeId, int nodeType, boolean treeIsEmpty) {
                if(!treeIsEmpty)
                    return false;
                Chapter chapter = (Chapter)bQuestionnaire.getChapter(nodeId);
                if(chapter == null)
                    return false;
                if(!di.bl().conditionBL().checkChapterFilterCondition(chapter, bResult, bQuestionnaire, true)) {
                    di.bl().treeBL().removeElement(nodeId, tree, 0, chapters);
                    return true;
                }
                return false;
            }
            @Override
            public void didCheckNode(int nodeId) {
                // remove nodes whose subtree became empty
                SortedHashtable subTree = di.bl().treeBL().getSubTree(nodeId, TreeType.NONE, tree, chapters);
                if(subTree != null && subTree.size() == 0)
                    di.bl().treeBL().removeElement(nodeId, tree, 0, chapters);
            }
        });
    }
}
