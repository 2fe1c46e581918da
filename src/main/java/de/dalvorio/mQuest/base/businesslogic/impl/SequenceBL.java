package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.DataStructUtil;
import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BCompositeQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.impl.Chapter;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.dao.IResultsDAO;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Business Logic for the sequence tree. It's used primarily for sequence related navigation
 * and result modification.
 * 
 */
public class SequenceBL {

    private static IMQuestLoggingAdaptor logger = AbstractLoggingAdaptorFactory.getLoggingAdaptor("SequenceBL");

    private final DependencyInjection di;

    /**
     * result DAO used to access the results.
     * @supplierCardinality 1
     */
    private IResultsDAO resultsDao;

    /**
     * @supplierCardinality 1 
     */
    private TreeBL treeBL;
    
    /**
     * @supplierCardinality 1 
     */
    private DynamicChapterBL dynamicChapterBL;

    
    public SequenceBL(DependencyInjection di) {
        this.di = di;
        this.resultsDao = this.di.dao().resultDao();
        this.treeBL = this.di.bl().treeBL();
        this.dynamicChapterBL = this.di.bl().dynamicChapterBL();
    }
    

    /**
     * Add new element that has been answered.
     * Call when element has been answered to add element to response sequence
     */
    public void addToResponseSequence(ISurveyElement element) {
        Survey survey = di.model().survey();
        // Without a survey nothing is recorded.
        if (survey == null)
            return;

        // type 9: composite question
        if (element.getType() == 9) {
            // Each question of a composite is added on its own. The composite's own id is never
            // added.
            Vector compositeQuestionList = ((BCompositeQuestion) element).getCompositeQnList();

            if (compositeQuestionList != null) {
                for (int i = 0; i < compositeQuestionList.size(); i++) {

                    IBQuestion qn = (IBQuestion) compositeQuestionList.elementAt(i);

                    addElementIdToResultSequenceTree(survey.getQuestionnaire(), survey.getResult(), qn.getQuestionId(), survey.state().pathCache());
                }
            }
        } else {
            addElementIdToResultSequenceTree(survey.getQuestionnaire(), survey.getResult(), element.getSurveyElementId(), survey.state().pathCache());
        }
    }


    /**
     * Add a new element to the response sequence.
     * @param questionnaire the questionnaire
     * @param result
     * @param elementId
     * @param pathCache
     */
    public void addElementIdToResultSequenceTree(IBQuestionnaire questionnaire, IBResult result, int elementId, Hashtable pathCache) {

        // Id 0 is the root marker, not an element.
        if (elementId == 0)
            return;

        // Only ids kept by the filter become tree levels. Plain chapters are left out, so their
        // questions sit under the nearest kept ancestor.
        int[] onlyIdPath = getFilteredPath4Id(result.getQuestioningTree(), questionnaire, result, elementId, pathCache);
        addPathToSeqTree(questionnaire, TreeType.RESULT, result.getResultTree(), onlyIdPath, result);

        // Restore a previously removed chapter subtree under its (filtered) parent.
        if (result.getRemovedResultChapters().containsKey(new Integer(elementId))
                && questionnaire.getChapter(elementId) != null) {

            SortedHashtable resultTree = result.getResultTree();
            int parentId = getFilteredParentIdOfElement(elementId, result.getQuestioningTree(), questionnaire, result,
                    pathCache);

            // A filtered parent of 0 or -1 means the chapter is restored directly into the root.
            if (parentId != -1 && parentId != 0) {
                resultTree = getChapterTable(TreeType.RESULT, result.getResultTree(), questionnaire.getChapters(), parentId, result);
            }

            // Replaces whatever addPathToSeqTree left under the chapter id with the kept subtree.
            resultTree.put(new Integer(elementId), result.getRemovedResultChapters().get(new Integer(elementId)));
            // The entry is used once. A later add of the same id does not restore it again.
            result.getRemovedResultChapters().remove(new Integer(elementId));
        }
    }

    /**
     * Add a path to a SequenceTree. The SequenceTree is a development of the QuestioningTree to store the sequence,
     * so it must be the same structure as the QuestioningTree.
     * By calling add, the tree will be filled up. You will get a tree structure, but the leaves of the
     * tree are Integers only.
     * @param questionnaire
     * @param type
     * @param tree
     * @param path
     * @param result
     */
    public void addPathToSeqTree(IBQuestionnaire questionnaire, TreeType type, SortedHashtable tree, int[] path, IBResult result) {

        if (path == null)
            return;

        for (int i = 0; i < path.length; i++) {

            SortedHashtable nextTree;

            // Missing ids are created on the way down. Intermediate ids and chapter-type last ids
            // get a new SortedHashtable. A plain last id becomes a leaf whose value equals its
            // key.
            if (!tree.containsKey(new Integer(path[i]))) {

                if (i == path.length - 1 && !isChapterType(path[i], questionnaire.getChapters(), result)) {
                    tree.put(new Integer(path[i]), new Integer(path[i]));
                    continue;
                } else {
                    nextTree = new SortedHashtable();
                    tree.put(new Integer(path[i]), nextTree);

                    // Only questioning subtrees are registered in the tree cache. Result subtrees
                    // are not.
                    if (type == TreeType.QUESTIONING) {
                        di.bl().treeBL().addToTreeCache(TreeType.QUESTIONING, path[i], nextTree);
                    }
                } 
            } else {
                if (i < path.length - 1) {
                    Object obj = tree.get(new Integer(path[i]));
                    if (obj instanceof SortedHashtable) {
                        nextTree = (SortedHashtable) obj;
                    } else {
                        // An existing leaf where a subtree is expected is logged. The walk then
                        // stays on the current table, so the remaining ids of the path are added
                        // one level higher.
                        logger.info("Inconsistency while adding path to sequence for element: " + obj);
                        continue;
                    }
                } else {
                    // The last id already exists, so adding the same path twice changes nothing.
                    continue;
                }
            }
            tree = nextTree;
        }
    }

    /**
     * Determine the id of the element after the current chapter.
     * The chapter of the current question is the chapter to be left, 
     * so look for following IDs and determine which following element is not within this chapter.
     * @param question
     * @param questionnaire
     * @param result
     * @param pathCache
     * @return the first following element outside the chapter, -1 if none
     */
    public int getGotoID4EndOfCurrentChapter(IBQuestion question, IBQuestionnaire questionnaire, IBResult result, SortedHashtable pathCache) {

        int questionId = question.getQuestionId();
        int parentId = question.getChapterId();
        int currentID = questionId;
        // The questions are walked in order until the first one outside the question's chapter.
        // Paths are not cached here.
        int followingId = getFollowingShowableElement(currentID, questionnaire, result, null);

        while (followingId != -1) {

            if (!treeBL.isNodeParentOfElement(followingId, parentId, questionnaire.getQuestionnaireTree(), questionnaire.getChapters()))
                return followingId;

            followingId = getFollowingShowableElement(followingId, questionnaire, result, null);
        }

        return -1;
    }

    /**
     * Get next element in sequence.
     * Walks up the path of the given element: an enclosing overview or dynamic chapter is returned itself,
     * otherwise the next sibling on the nearest level that has one is used.
     * @param elementId
     * @param questionnaire
     * @param result
     * @param pathCache
     * @return the next element in sequence, -1 if none
     */
    public int getFollowingShowableElement(int elementId, IBQuestionnaire questionnaire, IBResult result, Hashtable pathCache) {

    	SortedHashtable qningTree = result.getQuestioningTree();

        // Id 0 is the root. The search starts with the first showable element of the whole tree.
        if (elementId == 0) {
            return getNextShowableElementId(elementId, qningTree, questionnaire, result, pathCache);
        }

        // The path runs from the root, so idPath[i + 1] is the child of idPath[i] that lies on the
        // path.
        int[] idPath = getFullPathInQningTree(elementId, result, questionnaire, pathCache); 
        IBChapter chapter;

        // walk up the id-path and look for the next sibling on each level
        for (int i = (idPath.length - 2); i >= 0; i--) {

        	chapter = questionnaire.getChapter(idPath[i]);

            // An enclosing overview or dynamic chapter is returned itself instead of a sibling, so
            // navigation goes back to it after its content.
            if (chapter != null) {
                if (chapter.isChapteroverview())
                	return idPath[i];

                if (chapter.isDynamicChapter())
                	return idPath[i];
            }

            SortedHashtable chapterTable;

            if (idPath[i] == 0)
                chapterTable = qningTree;
            else {
                chapterTable = getChapterTable(TreeType.QUESTIONING, qningTree, questionnaire.getChapters(), idPath[i], result);
            }

            Object obj = chapterTable.getNextKey(new Integer(idPath[i + 1]));

            if (obj != null) {
                int id = ((Integer) obj).intValue();

                IBChapter dChapter = questionnaire.getChapter(id);

                if (dChapter != null) {
                    // overview chapters are shown themselves
                    if (dChapter.isChapteroverview()) {
                        return id;
                    }

                    if (dChapter.isDynamicChapter()) {
                        return id;
                    } else {
                        // A plain chapter is not shown. The search continues with the first
                        // showable element reached after it in pre-order.
                        return getNextShowableElementId(id, qningTree, questionnaire, result, null);
                    }
                }

                // Item is a question itself
                return id;
            }
        }
        // No level above the element has a further sibling.
        return -1;
    }

	/**
	 * Get the next element ID to be displayed in the questioning process,
	 * starting with given element on given branch. Steps: - check if the first
	 * showable element is in a (currently) shown - select chapter - if not:
	 * check if the first showable element is in a chapter at all (if yes: depth
	 * first search result) - if no: check next element: for next one go to
	 * START
	 * @param currentId the current ID to step from. If the currentId is -1, start with the root node.
	 * @param tree
	 * @param questionnaire 
	 * @param result 
	 * @param pathCache 
	 * @return
	 */
	int getNextShowableElementId(int currentId, SortedHashtable tree, IBQuestionnaire questionnaire, IBResult result,
			Hashtable pathCache) {
		if (tree == null) {
			throw new IllegalStateException("Initialize Questioning Tree first");
		}

		// -1 stands for "before the start" and maps to the root, unless the tree is empty.
		if (-1 == currentId) {  // hack
			if (tree.size() > 0) // root
				currentId = 0;
			else
				return -1; // This is the end ...
		}

		// A null path restarts the walk at the root path {0}.
		int[] currentPath = getFullPathInQningTree(currentId, result, questionnaire, pathCache);

		// Plain chapters and dynamic iterations are skipped. The walk ends with null, which maps
		// to -1.
		do {
			currentPath = getNextElementIdPath(currentPath, tree, questionnaire.getChapters());
		} while (currentPath != null
				&& !isShowableElement(currentPath[currentPath.length - 1], questionnaire, result));

		return getCurrentIdByPath(currentPath);
	}

    
	/**
	 * @param currentId
	 * @return true if the ID stands for a question, an overview chapter or a dynamic chapter, else false.
	 */
	private boolean isShowableElement(int currentId, IBQuestionnaire questionnaire, IBResult result) {
		/* find out if the current id is a chapter and if no, if it is an iteration context. */
		IBChapter chapter = questionnaire.getChapter(currentId);
		boolean showable = false;
		// Plain chapters and iteration ids are never showable. Every other id that is not a
		// chapter is taken as a question.
		if (chapter != null) {
			showable = chapter.isChapteroverview() || chapter.isDynamicChapter();				
		} else {
			if (!dynamicChapterBL.isDynamicChapterIteration(currentId, result)) {
				showable = true;
			}
		}
		return showable;
	}

	/**
	 * Get the ID of the first showable element in a dynamic chapter using the dynamic context 
	 * stored in the result (calling the getNextShowableElementID method).
	 * It is assumed that dynamic chapters begin with a show element (question or dynamic chapter).
	 * @param currentId
	 * @param questionnaire
	 * @param result
	 * @param pathCache
	 * @return
	 */
	public int getFirstShowableElementInDynamicChapter(int currentId, IBQuestionnaire questionnaire, IBResult result, Hashtable pathCache) {
		// Starts from the current iteration node, so the result is the first showable element
		// after it in pre-order.
		int subId = result.getSurveyContext().getSubContextId();
        return getNextShowableElementId(subId, result.getQuestioningTree(), questionnaire, result, pathCache);
	}

    /**
	 * Return current element ID of currentPath.
	 * @param elementIdPath
	 * @return integer element ID. -1 if the path is null or empty.
	 */
	int getCurrentIdByPath(int[] elementIdPath) {

        if (elementIdPath == null || elementIdPath.length == 0)
			return -1;

		int currentId = elementIdPath[elementIdPath.length - 1];
		return currentId;
	}

    /**
     * Get Next Element Id
     * @param currentPath
     * @param tree
     * @param chapters 
     * @return the identifier next to the given path
     */
    public int[] getNextElementIdPath(int[] currentPath, SortedHashtable tree, Hashtable chapters) {

        if (tree == null)
            throw new IllegalStateException("Initialize questioning tree first");

        if (tree.size() == 0)
            return null;

        // A null path starts the walk at the root marker {0}, so the first call always yields {0}
        // before any real element.
        if (currentPath == null) {
            return new int[] { 0 };
        }

        // Pre-order depth-first step: the result is the first child of the current node, else its
        // next sibling, else the next sibling of the nearest ancestor that has one. Example: in
        // root {5: {7, 8}, 9}, {0,5,7} becomes {0,5,8}, and {0,5,8} becomes {0,9}.
        int currentLevel = -1;
        int pathLength = currentPath.length;
        Object currentNode = null;
        // treeArray[i] holds the value stored under currentPath[i], with treeArray[0] the root. A
        // SortedHashtable marks a chapter-type node and an Integer marks a leaf. Each id after the
        // first must be a key of the table one level up.
        Object[] treeArray = new Object[pathLength];

        treeArray[0] = tree;

        for (int i = 1; i < currentPath.length; i++) {
            treeArray[i] = ((SortedHashtable) treeArray[i - 1]).get(new Integer(currentPath[i]));
        }

        for (currentLevel = pathLength - 1; currentLevel >= 0; --currentLevel) {
            int currentNodeLevel;
            if (treeArray[currentLevel] instanceof SortedHashtable) {
                currentNodeLevel = currentLevel + 1;
                // Descend only if the last node is a non-empty subtree. An empty chapter table is
                // stepped over like a leaf.
                if ((currentNodeLevel == pathLength) && ((SortedHashtable) treeArray[currentLevel]).size() > 0)
                    currentNode = ((SortedHashtable) treeArray[currentLevel]).getKeyAt(0);
                else {
                    // After climbing up, this level's own children are done, so move on to its
                    // next sibling in the parent table.
                    if (currentLevel > 0) {
                        currentNodeLevel = currentLevel;
                        currentNode = ((SortedHashtable) treeArray[currentLevel - 1]).getNextKey(new Integer(
                                currentPath[currentLevel]));
                    } else {
                        // Back at the root with nothing left, so the walk is finished.
                        currentNodeLevel = -1;
                        currentNode = null;
                    }
                }
            } else {
                // A leaf cannot be descended into; continue with its next sibling.
                currentNodeLevel = currentLevel;
                currentNode = ((SortedHashtable) treeArray[currentLevel - 1]).getNextKey(new Integer(
                        currentPath[currentLevel]));
            }

            // The new path keeps the first currentNodeLevel ids and puts the found key at that
            // level.
            if (currentNode != null)
                return appendToElementIdPath(currentPath, currentNodeLevel, (Integer) currentNode);
        }

        // Currentpath has no more elements.
        return null;
    }

    /**
     * Append an element to a given path and return the new path
     * @param elementIdPath
     * @param length
     * @param elementId
     * @return the new path including the new element.
     */
    private int[] appendToElementIdPath(int elementIdPath[], int length,
            int elementId) {
        // Keeps the first length ids and puts elementId at index length. Example: {0,5,7}, length
        // 2, id 8 gives {0,5,8}.
        int[] newPath = new int[length + 1];
        for (int i = 0; i < length; i++) {
            newPath[i] = elementIdPath[i];
        }

        newPath[length] = elementId;
        return newPath;
    }

    /**
     * Returns the full ID-Path to a given element e.
     * @param elementId the given element e
     * @param result the result containing the question tree and the dynamic context, if one exists
     * @param questionnaire the questionnaire that the result belongs to
     * @param pathCache the path cache gaining performance if a path has already been retrieved.
     * @return the IDs on the path from root to the given element. For an element in a dynamic context, 
     * the path is taken from the dynamic context.
     */
    public int[] getFullPathInQningTree(int elementId, IBResult result, IBQuestionnaire questionnaire, Hashtable pathCache) {

    	int[] curIdPath;
		if (elementId == 0) {
			curIdPath = new int[] { 0 };
		} else if (result.hasDynamicContext()
				&& dynamicChapterBL.hasElementDynamicChapterParent(elementId, result,
						questionnaire.getChapters())) {

			// Paths inside a dynamic chapter depend on the current iteration context, so they
			// bypass the cache, which is keyed by element id only.
			curIdPath = dynamicChapterBL.getFullIdPathForElementInDynamicContext(elementId, TreeType.QUESTIONING, result.getQuestioningTree(),
					result.getSurveyContext(), questionnaire.getChapters());
		} else {
			if (pathCache != null) {
				curIdPath = (int[]) pathCache.get(new Integer(elementId));
			} else {
                curIdPath = null;
            }

			if (curIdPath == null) {
				curIdPath = treeBL.getIdPathInRoot(elementId, result.getQuestioningTree(),
						questionnaire.getChapters());
			}

			// Only resolved paths are cached. A null path is looked up again on the next call.
			if (pathCache != null && curIdPath != null) {
				pathCache.put(new Integer(elementId), curIdPath);
			}
		}

		if (logger.isDebugEnabled())
			logger.debug("Full-ID-Path (in QningTree) for " + elementId + ": " + DataStructUtil.getArrayString(curIdPath));

		return curIdPath;
	}

	public int[] getFullPathInResultTree(int elementId, IBResult result,
			IBQuestionnaire questionnaire) {
		int[] curIdPath;
		if (elementId == 0) {
			curIdPath = new int[] { 0 };
		} else if (result.hasDynamicContext()
				&& dynamicChapterBL.hasElementDynamicChapterParent(elementId, result,
						questionnaire.getChapters())) {
			curIdPath = dynamicChapterBL.getFullIdPathForElementInDynamicContext(elementId, TreeType.RESULT, result.getResultTree(),
					result.getSurveyContext(), questionnaire.getChapters());
		} else {
			// No cache here; result tree paths change whenever elements are added or removed.
			curIdPath = treeBL.getIdPathInRoot(elementId, result.getResultTree(),
					 questionnaire.getChapters());
		}

		if (logger.isDebugEnabled())
			logger.debug("Full-ID-Path (in Result-Tree) for " + elementId + ": "
					+ DataStructUtil.getArrayString(curIdPath));

		return curIdPath;

	}
    
	/**
	 * Get path in sequence tree to an id, [lastPath]contains elements to the root of the current step
	 * in the questioning process and the current id as last element.
	 * @param currentId
	 * @return
	 */
	public int[] getFilteredPath4Id(SortedHashtable tree, IBQuestionnaire questionnaire, IBResult result, int currentId, Hashtable pathCache) {
		
		int[] fullPath = getFullPathInQningTree(currentId, result, questionnaire, pathCache);

		Vector vPath = new Vector();

		int[] onlyIdPath = null;
		if (fullPath != null) {
            for (int i = 0; i < fullPath.length; i++) {
                if (isRelevantForFilteredPath(fullPath[i], questionnaire, result)) {
                    vPath.addElement(new Integer(fullPath[i]));
                }
            }
        }

		// Never null: an unresolved full path gives an empty array.
		onlyIdPath = new int[vPath.size()];

		for (int i = 0; i < vPath.size(); i++) {
			onlyIdPath[i] = ((Integer) vPath.elementAt(i)).intValue();
		}

		return onlyIdPath;
	}

	/**
	 * Get filtered path for path ([lastPath])
	 * 
	 * @param tree
	 * @return
	 */
	int[] getFilteredPath4Path(SortedHashtable tree, IBQuestionnaire questionnaire, IBResult result, int[] path) {
		Vector vPath = new Vector();

		for (int i = 0; i < path.length; i++) {
			if (isRelevantForFilteredPath(path[i], questionnaire, result)) {
				vPath.addElement(new Integer(path[i]));
			}
		}
		return DataStructUtil.getIntegerVectorAsIntArray(vPath); 

	}

	/**
	 * An element is relevant in a filtered path if it is no chapter, a chapteroverview, a dynamic chapter or a direct child of a chapter overview (i.e., a chapter in a select chapter).
	 * @param id
	 * @param questionnaire
	 * @return true if the id is relevant for the filtered path
	 */
	private boolean isRelevantForFilteredPath(int id, IBQuestionnaire questionnaire, IBResult result) {
		boolean relevant = true;
		IBChapter chapter = questionnaire.getChapter(id); 
		if (chapter != null) {
			IBChapter parent = questionnaire.getChapter(chapter.getParent());
			// Kept: non-chapters, overviews, dynamic chapters and chapters directly under an
			// overview. Example, with 0 not a chapter: if 3 and 12 are plain chapters outside any
			// overview, {0,3,12,40} filters to {0,40}.
			if (!(chapter.isChapteroverview() || (parent != null && parent.isChapteroverview()) || chapter.isDynamicChapter()))
				relevant = false;
		} else {
			if (dynamicChapterBL.isDynamicChapterIteration(id, result)) {
				// is ok
			}
		}
		return relevant;
	}
    /**
     * Remove element from Result Tree (due to goto)
     * @param questionnaire
     * @param result
     * @param elementId
     * @param removeChapters
     */
    public void removeElementIdFromResultSequenceTree(IBQuestionnaire questionnaire, IBResult result, int elementId, boolean removeChapters) {

        Integer idElement = new Integer(elementId);
        int[] curPath = getFullPathInResultTree(elementId, result, questionnaire);

        // An element not found in the result tree leaves the tree unchanged.
        if (curPath == null) {
            return;
        }

        // if it belongs to a chapter, remove up to it:
        if (curPath.length > 2) {

            IBChapter chapter = questionnaire.getChapter(elementId);
            if (chapter == null && !dynamicChapterBL.isDynamicChapterIteration(elementId, result)) {
                // not a special type of chapter: do nothing.
            } else {
                SortedHashtable chapterTable = getChapterTable(TreeType.RESULT, result.getResultTree(), questionnaire.getChapters(), elementId, result);
                if (chapterTable != null) {
                    // With removeChapters the whole chapter subtree is kept in
                    // removedResultChapters, so addElementIdToResultSequenceTree can put it back
                    // when the element is answered again.
                    if (removeChapters) {
                        result.getRemovedResultChapters().put(new Integer(elementId), chapterTable);
                    } else {
                        if (chapter != null && chapter.isChapteroverview()) {
                            // Remove chapter overview chapters
                            result.getRemovedResultChapters().put(new Integer(elementId), chapterTable);
                        } else {
                            // For a plain chapter or an iteration, only non-empty overview or
                            // dynamic child subtrees are kept for restoring.
                            for (int i = 0; i < chapterTable.size(); i++) {
                                int key = ((Integer) chapterTable.getKeyAt(i)).intValue();
                                IBChapter child = questionnaire.getChapter(key);

                                if (child != null && (child.isChapteroverview() || child.isDynamicChapter())) {
                                    SortedHashtable child4ChapterTable = getChapterTable(TreeType.RESULT, result.getResultTree(), questionnaire
                                            .getChapters(), key, result);

                                    if (child4ChapterTable.size() > 0)
                                        result.getRemovedResultChapters().put(new Integer(key), child4ChapterTable);
                                }
                            }
                        }
                    }
                }
            }

			/*
			 * remove id from parent-chapter. loop:
			 * remove element from parent-chapter until parent-chapter contains other questions than the one to be removed
			 */

            // check parents and remove until tree does not contain
            for (int i = curPath.length - 2; i >= 1; i--) {
                // Walks up the path. The id is removed from its parent table, and an emptied
                // parent is removed from its own parent in the next step. Example: for {0,4,9,21},
                // 21 leaves table 9; if 9 is now empty, it leaves table 4.
                SortedHashtable subTable = getChapterTable(TreeType.RESULT, result.getResultTree(), questionnaire.getChapters(), curPath[i], result);
                subTable.remove(idElement);

                if (subTable.size() != 0)
                    break;
                else {
                    // The emptied chapter also loses its semicomplete mark. The loop stops at
                    // index 1, so a top-level chapter keeps its key, with an empty table, in the
                    // root.
                    idElement = new Integer(curPath[i]);
                    result.getSemicompleteChapterIds().remove(idElement);
                }
            }
        } else if (curPath.length == 2) {
            
			/*
			 * remove element in root
			 * or
			 * remove chapter from the result tree and
			 * store the according substructure under the chapter ID for the case when the chapter should
			 * be rebuilt.
			 */
            if (removeChapters && questionnaire.getChapter(elementId) != null) {
                // The chapter's subtree is kept before its root key is removed, so it can be
                // rebuilt later.
                SortedHashtable resultChapterTable = getChapterTableById(TreeType.RESULT, result.getResultTree(), questionnaire.getChapters(), elementId);
                result.getRemovedResultChapters().put(new Integer(elementId), resultChapterTable);
            }

            // remove element in root
            result.getResultTree().remove(idElement);
			result.getSemicompleteChapterIds().remove(idElement);
        }
	}

    /**
     * Computes the ID of the previous showable element for a given Element ID.
     * @param currentId
     * @param result
     * @param questionnaire
     * @param pathCache
     * @return a showable ID if existing, else -1
     */
    public int getPreviousShowableElementId(int currentId, IBResult result, IBQuestionnaire questionnaire, Hashtable pathCache) {

		int parentId = getFilteredParentIdOfElement(currentId, result.getQuestioningTree(), questionnaire, result, pathCache);
		SortedHashtable resultTree = result.getResultTree();
		// A filtered parent of 0 or -1 means the element sits in the root of the result tree,
		// which is handled below.
		if (parentId != -1 && parentId != 0) {
			SortedHashtable chapterTable = getChapterTable(TreeType.RESULT, result
					.getResultTree(), questionnaire.getChapters(), parentId,
					result);

			// Inside a chapter: the preceding sibling in the result table, if any.
			Integer nextId = (Integer) chapterTable.getPreviousKey(new Integer(
					currentId));
			if (nextId != null) {
				return nextId.intValue();
			}

			// An id not yet recorded in the table steps back to the table's last entry.
			if (chapterTable.size() > 0 && !chapterTable.containsKey(new Integer(currentId)))
				return ((Integer) chapterTable.getKeyAt(chapterTable.size() - 1)).intValue(); // last element in tree

			Chapter chapter = questionnaire.getChapter(parentId);
			if (chapter != null) {
				// At the first entry, an overview or dynamic chapter is itself the previous stop.
				// A plain chapter hands over to its own parent.
				if (chapter.isChapteroverview() || chapter.isDynamicChapter()) { 
					return parentId; 
				} else {
					return chapter.getParent();
				}
			} else {
				// At the first entry of an iteration, go back to the dynamic chapter that contains
				// it.
				if (dynamicChapterBL.isDynamicChapterIteration(parentId, result)) {
					// parent is the upper level, switch to upper dynamic chapter:
					int dynamicChapterParentId = treeBL.getParent(parentId, result.getQuestioningTree(), questionnaire.getChapters());
					return dynamicChapterParentId;
				} else {
					return -1;
				}
			}
		}

		Integer nextId = (Integer) resultTree.getPreviousKey(new Integer(
				currentId));
		if (nextId != null) {
			return nextId.intValue();
		}

		if (resultTree.size() > 0 && !resultTree.containsKey(new Integer(currentId)))
			return ((Integer) resultTree.getKeyAt(resultTree.size() - 1)).intValue(); // last element in tree

		// The first element of the root has no predecessor.
		return -1;
	}

    public int getFilteredParentIdOfElement(int elementId, SortedHashtable tree, IBQuestionnaire questionnaire,	IBResult result, Hashtable pathCache) {
        int[] lastPath = getFilteredPath4Id(tree, questionnaire, result, elementId, pathCache);
        // The entry before the element in the filtered path. For {0,3,40} this is 3, and for
        // {0,40} it is the root 0. Paths shorter than 2 give -1.
        if (lastPath != null && lastPath.length >= 2)
                return lastPath[lastPath.length - 2];

        return -1;
	}
	
	public boolean isElementInSequence(int elementId, TreeType type, SortedHashtable sequence, IBQuestionnaire questionnaire, IBResult result) {
		if (result.hasDynamicContext()) {
			int iterationId = this.getDynamicIterationIdOfQuestion(result, elementId, questionnaire);
			// Inside a dynamic chapter, only the current iteration's subtree is searched. An
			// element answered in another iteration counts as absent.
			if (iterationId != -1) {
				int contextId = result.getSurveyContext().getSubContextId();
				SortedHashtable contextChapterTable = treeBL.getSubTree(contextId, type, sequence, questionnaire.getChapters());
				return this.treeBL.elementExists(elementId, contextChapterTable, contextId, questionnaire.getChapters());
			} 
		} 
		return treeBL.elementExists(elementId, sequence, questionnaire.getChapters());
	}
	
	SortedHashtable getChapterTableById(TreeType type, SortedHashtable tree, Hashtable chapters, int contextId) {
		return treeBL.getSubTree(contextId, type, tree, chapters);
	}	

	/**
	 * Get the table of a chapter; use the dynamic context to dynamic questions (choose the table in the current iteration context tree)
	 * @param type the design tree as referenced in TreeType with TreeType.QUESTIONING or the result tree as referenced in TreeType with TreeType.RESULT
	 * @param tree the tree (one of the two listed above)
	 * @param chapters the list of chapters of the current questionnaire
	 * @param elementId the element ID of the chapter (which children you want to verify)
	 * @param result the result, contains the dynamic context 
	 * @return
	 */
	public SortedHashtable getChapterTable(TreeType type, SortedHashtable tree, Hashtable chapters, int elementId, IBResult result) {
		if (result.hasDynamicContext())	{ // result has dynamic context
			// An iteration id names its own subtree and is looked up directly.
			if (dynamicChapterBL.isDynamicChapterIteration(elementId, result)) { // current element is a subtree
				return treeBL.getSubTree(elementId, type, tree, chapters);
			} else if (dynamicChapterBL.hasElementDynamicChapterParent(elementId, result, chapters)) {
				// Elements under a dynamic chapter are looked up inside the subtree of the current
				// subcontext id, so the table belongs to the current iteration.
				int contextId = result.getSurveyContext().getSubContextId();
				SortedHashtable contextChapterTable = treeBL.getSubTree(contextId, type, tree, chapters);
				// Null if the current iteration has no subtree in this tree.
				return (contextChapterTable != null) ? treeBL.getSubTree(elementId, type, contextChapterTable, chapters) : null;					
			} else { // current element has no parent dynamic chapter
				return treeBL.getSubTree(elementId, type, tree, chapters);
			}
		} else { // result has no dynamic context
			return treeBL.getSubTree(elementId, type, tree, chapters);
		}
	}	
	
    /**
     * Firstelement in chaptertable?
     * @param elementId
     * @param currentSubChapterId
     * @param selectChapterTable
     * @param chapterTable
     * @param questionnaire
     * @param result
     * @param pathCache
     * @return true if the question is first in the chapter table
     */
	public boolean isFirstQnInRootOrOverviewChapter(int elementId, int currentSubChapterId,
			SortedHashtable selectChapterTable, SortedHashtable chapterTable,
			IBQuestionnaire questionnaire, IBResult result, Hashtable pathCache) {
		
        int parentId = getFilteredParentIdOfElement(elementId, selectChapterTable, questionnaire, result, pathCache);

        if (chapterTable == null) {
            return true; // No chapter table: counted as the first element
		} else {
			// An empty table counts as "first" only when the element has no filtered parent.
			if (chapterTable.size() > 0)
			    return ((Integer) chapterTable.getKeyAt(0)).intValue() == elementId;
			else // The element is the first in the Chapter since not other element
				return parentId <= -1; // is root-chapter
		}
	}

	public boolean isFirstQnInSelectableOrDynamicChapter(int elementId, SortedHashtable tree, SortedHashtable candidateTree, IBQuestionnaire questionnaire, IBResult result, Hashtable pathCache) {
		int parentId = getFilteredParentIdOfElement(elementId, tree, questionnaire, result, pathCache);
		
        boolean isFirst = false;
        
        // Without a filtered parent (-1) the element is never first.
        if (parentId > -1) {
            SortedHashtable parentTree = getChapterTable(TreeType.QUESTIONING, tree, questionnaire.getChapters(), parentId, result);

			if (parentTree != null && elementId == ((Integer) parentTree.getKeyAt(0)).intValue()) {
				isFirst = true;
			}	
		}
    	return isFirst;
	}
    
    /**
     * Checks whether the Element is the first element in sequence.
     * @param result
     * @param currentId
     * @return
     */
    public static boolean isFirstSurveyElementInQning(IBResult result, int currentId) {
    	
        boolean first = true;
        
        if (result != null && result.getResultTree() != null) {

            SortedHashtable resTree = result.getResultTree();
            
            // none or just this element
            if (resTree.size() == 0)
                return true;
            
            // Only the first root-level key is compared. A question nested in a leading chapter is
            // not reported as first.
            if (((Integer) resTree.getKeyAt(0)).intValue() != currentId)
                first = false;
        }
        
        return first;
    }
    
    /**
     * Check whether a chapter is parent of an element.
     * @param chapterId
     * @param currentId
     * @param chapters
     * @param result
     * @return true if the chapter table contains the element, else false.
     */
	public boolean isChapterParentOfElement(int chapterId, int currentId, Hashtable chapters, IBResult result) {

		int[] lastPath = null;
		int currentLastPath;
		
		SortedHashtable qningTree = result.getQuestioningTree();
		SortedHashtable chapterTable = getChapterTable(TreeType.QUESTIONING, qningTree, chapters, chapterId, result);

		if (chapterTable == null) {
			return false;
		}

		boolean found = false;
		do {
			lastPath = getNextElementIdPath(lastPath, chapterTable, chapters);

			currentLastPath = getCurrentIdByPath(lastPath);
			// The first step yields the root marker 0. The search covers every depth of the
			// chapter table and ends when the walk returns -1.
			if (currentLastPath <= -1 || currentLastPath == currentId)
				break;
		} while (true);
		if (currentLastPath == currentId) {
			found = true;
		}
		return found;
	}

	/**
	 * Get extern ID of a element in the QuestioningTree. all only elements - no
	 * chapters - into account. If the given element-id is not contained in tree
	 * the method returns -1.
	 * 
	 * @param elementId
	 * @param questionnaire
	 * @param result
	 * @param tree
	 * @param pathCache
	 * @return
	 */
	public int getExternQnId4InternQnId(int elementId, IBQuestionnaire questionnaire, IBResult result,
			SortedHashtable tree, Hashtable pathCache) {
		if (tree == null)
			throw new IllegalStateException("Initialize Question Sequence first");

		// Position counts from 1 and covers only non-chapter elements before elementId. Example:
		// for the sequence Q10, overview 5, Q11, Q11 gets 2.
		int curInd = 1;
		int curlastPathInt = getFollowingShowableElement(0, questionnaire, result, pathCache);

		while (elementId != curlastPathInt) {
            if (curlastPathInt == -1) {
                return -1;
            }

            if (questionnaire.getChapter(curlastPathInt) == null)
				curInd++;

			curlastPathInt = getFollowingShowableElement(curlastPathInt, questionnaire, result, pathCache);
		}

		if (curlastPathInt == -1) {
			return -1;
		}

		return curInd;
	}

	/**
	 * Determine which of two elements comes first in the sequence tree.
	 * @param classId1
	 * @param classId2
	 * @param questionnaire
	 * @param result 
	 * @param tree
	 * @return the element coming first, -1 if one of them is not in the tree
	 */
	public int getFirstInSeqTree(int classId1, int classId2, SortedHashtable tree, IBQuestionnaire questionnaire, IBResult result) {
		if (classId1 == classId2) {
			return classId1;
		}

		int indizes1, indizes2;

		int down = 0;

		// getElementIndexPath appends to these vectors, so they must start empty.
		Vector indizesPath1 = new Vector();
		Vector indizesPath2 = new Vector();

		boolean accept1, accept2;
		// The index paths hold each element's position at every level, e.g. [0,2] or [0,1,3]. They
		// are compared left to right.
		accept1 = getElementIndexPath(classId1, tree, indizesPath1, questionnaire, result);
		accept2 = getElementIndexPath(classId2, tree, indizesPath2, questionnaire, result);

		if (accept1 == true && accept2 == true) {

			if (indizesPath1.size() < indizesPath2.size())
				down = indizesPath1.size();
			else
				down = indizesPath2.size();

			// The first differing index decides. Example: [0,1,3] against [0,2] gives the first
			// element.
			for (int i = 0; i < down; i++) {

				indizes1 = ((Integer) (indizesPath1.elementAt(i))).intValue();
				indizes2 = ((Integer) (indizesPath2.elementAt(i))).intValue();

				if (indizes1 == indizes2)
					continue;
				else if (indizes1 < indizes2)
					return classId1;
				else {
					return classId2;
				}
			}

			// When one path is a prefix of the other, the shorter one (the ancestor) comes first.
			if (indizesPath1.size() < indizesPath2.size())
				return classId1;

			else
				return classId2;

		}
		return -1;
	}

	/**
	 * Collect the index path of an element in the sequence tree.
	 * @param lastpath
	 * @param seqTree
	 * @param indizesPath
	 * @param questionnaire
	 * @param result
	 * @return true if the element was found
	 */
	public boolean getElementIndexPath(int lastpath, SortedHashtable seqTree, Vector indizesPath, IBQuestionnaire questionnaire, IBResult result) {

		Integer tmpInd;
		for (int i = 0; i < seqTree.size(); i++) {
			tmpInd = (Integer) seqTree.getKeyAt(i);
			if (tmpInd.intValue() == lastpath) {
				indizesPath.addElement(new Integer(i));
				return true;
			}
			// ID is not related to Question
			else {
				// Every key that is not a question is taken as a subtree and searched recursively.
				// Its value must therefore be a SortedHashtable.
				if (!(idBelongsToAQuestion(tmpInd, result, questionnaire))) {
					indizesPath.addElement(new Integer(i));
					if (getElementIndexPath(lastpath, (SortedHashtable) seqTree.getElementAt(i), indizesPath, questionnaire, result)) {
						return true;
					}
					// Index pushed for a subtree that did not contain the element is popped again,
					// so on failure the vector is left as it was on entry.
					indizesPath.removeElementAt(indizesPath.size() - 1);
					continue;
				}
			}
		}

		return false;
	}

	/**
	 * Remove Composite Question from Result Sequence Tree
	 * @param questions
	 * @param result
	 * @param questionnaire
	 */
	public void removeCompositeQuestionIdFromResultSeqTree(Vector questions, IBResult result, IBQuestionnaire questionnaire) {

		// loop through all questions in composite question
		for (int i = questions.size() - 1; i >= 0; i--) {
			// Questions are removed last to first, each without keeping chapter subtrees.
			removeElementIdFromResultSequenceTree(questionnaire, result, ((IBQuestion) questions.elementAt(i)).getQuestionId(), false);
		}
	}

    
    /**
     * @param questionnaire
     * @param result
     * @param element the element to be removed (in a good case).
     */
    public void removeFromResponseResultTree(IBQuestionnaire questionnaire, IBResult result, ISurveyElement element) {
        // type 9: composite question
        if (9 != element.getType()) {
            removeElementIdFromResultSequenceTree(questionnaire, result, element.getSurveyElementId(), false);
        } else {
            removeCompositeQuestionIdFromResultSeqTree(((BCompositeQuestion) element).getCompositeQnList(), result, questionnaire);
        }
    }

	/**
	 * Returns the corresponding IBResponse for the questionId & result supplied.
	 * @param questionId
	 * @param result
	 * @return IBResponse - with a matching questionId, IBResponse.NO_RESPONSE_ID indicating a no more questions.
	 */
	public IBResponse getResponse(int questionId, IBResult result,
			IBQuestionnaire questionnaire) {
	    return this.getResponse(questionId, -1, result, questionnaire);
	}
	
	/**
	 * Returns the corresponding IBResponse for the questionId & iteration 
	 * context and a result.
	 * @param questionId the question ID of the question
	 * @param contextId the context ID of the question
	 * @param result the current result containing the answers
	 * @param questionnaire the questionnaire containing the chapter structure.
	 * @return IBResponse - with a matching questionId, IBResponse.NO_RESPONSE_ID indicating a no more questions.
	 */
	public IBResponse getResponse(int questionId, int contextId, IBResult result, IBQuestionnaire questionnaire) {
		IBResponse resp;
        // -1 means "derive it". Questions outside dynamic chapters are then passed on with -1.
        if (contextId == -1) contextId = getDynamicIterationIdOfQuestion(result, questionId, questionnaire);
        resp = this.resultsDao.getResponse(questionnaire.getQuestionnaireId(), result, contextId, questionId);
		return resp;
	}
	
	/**
	 * if the question is in a dynamic chapter, the dynamic iteration 
	 * if not, -1 is returned
	 * @param result
	 * @param questionId
	 * @return
	 */
	private int getDynamicIterationIdOfQuestion(IBResult result,
			int questionId, IBQuestionnaire questionnaire) {
		int iterationId = -1;
		if (result.hasDynamicContext()) {
			int[] pathToRoot = getFilteredPath4Id(result.getQuestioningTree(), questionnaire, result, questionId, null);
			for (int i : pathToRoot) {
				Chapter chapter = questionnaire.getChapter(i);
				if ((chapter != null) && (chapter.isDynamicChapter())) {
					// The id is the current subcontext, not one taken from the path. It is set as
					// soon as any dynamic chapter lies on the filtered path.
					iterationId = result.getSurveyContext().getSubContextId();
					break;
				}
			}
		}
		return iterationId;
	}

	/**
	 * Check whether the id in question may be an element id of a question.
	 * @param id
	 * @param result
	 * @param questionnaire
	 * @return
	 */
	public boolean idBelongsToAQuestion(int id, IBResult result,
			IBQuestionnaire questionnaire) {
		// A null questionnaire means no id can be confirmed as a question.
		if (questionnaire == null) {
			return false;
		}

		// here you know for sure, that the ID cannot be a question id.
		if (questionnaire.getChapter(id) != null) { // chapter
			return false;
		} else if (dynamicChapterBL.isDynamicChapterIteration(id, result)) { // subtree iteration
			return false;
		}

		// Any id that is neither a chapter nor an iteration, including an unknown one, counts as a
		// question.
		return true;
	}

	/**
	 * Iteration ids count as chapters, so they become tables rather than leaves.
	 */
	private boolean isChapterType(int id, Hashtable chapters, IBResult result) {
		if (isChapter(id, chapters)) {
			return true;
		}
		if (dynamicChapterBL.isDynamicChapterIteration(id, result)) {
			return true;
		}
		return false;
	}

	private boolean isChapter(int id, Hashtable chapters) {
		return (chapters != null) && chapters.containsKey(id);
	}
    
    /**
     * Get a sequence of IDs in which an element ID occurs if and only if it has not been branched away yet.  
     * @param tree the tree from which the sequence shall be extracted.
     * @param chapters the chapters (some IDs are chapters and must be skipped).
     * @param result 
     * @return the full list of current IDs.
     */
    public int[] generateIdSequence(SortedHashtable tree, final Hashtable chapters, final IBResult result) {
        final List sequence = new ArrayList();
        treeBL.applyCheckToTreeElements(tree, chapters, new ITreeElementCheck() {
            public boolean checkElement(int key, int iteration, SortedHashtable parent, Hashtable chapters, boolean isNode) {
                // Only leaf keys are collected. Dynamic chapter nodes are the only nodes the check
                // rejects.
                if (isNode) return !dynamicChapterBL.isDynamicChapter(key, chapters);
                sequence.add(new Integer(key));
				return true;
            }
        });
        return DataStructUtil.getIntArrayFromCollection(sequence);
    }
    
    /**
     * Get a sequence of IDs in which an element ID occurs if and only if it has not been branched away yet.
     * @param currentDynamicChapterId the dynamic chapter which subcontext information is to be retrieved.
     * @param currentDynamicChapterSubcontext the subcontext id information.
     * @param result 
     * @param chapters the chapters (questionnaire chapters).
     * @return the full list of current IDs of the subcontext.
     */
    public int[] generateDynamicChapterIterationIdSequence(int currentDynamicChapterId, int currentDynamicChapterSubcontext, IBResult result, final Hashtable chapters) {
        SortedHashtable tree = treeBL.getSubTree(currentDynamicChapterSubcontext, TreeType.RESULT, result.getResultTree(), chapters);
        final List sequence = new ArrayList();
        treeBL.applyCheckToTreeElements(tree, chapters, new ITreeElementCheck() {
            public boolean checkElement(int key, int iteration, SortedHashtable parent, Hashtable chapters, boolean isNode) {
                // Inside one iteration every node is accepted and every leaf collected.
                if (!isNode) sequence.add(new Integer(key));
				return true;
            }
        });
        return DataStructUtil.getIntArrayFromCollection(sequence);
    }
    
    public int[] getResultQnSequence(SortedHashtable resultTree, Hashtable chapters, IBResult result){
    	return generateQnSequence(chapters, result, resultTree);
    }
    
	/**
	 * Get list of IdPaths and filter out those, which do not contain any 
	 * Questions and return all questions. 
	 * @return an array of all questions in this tree
	 */
	private int[] generateQnSequence(Hashtable chapters, IBResult result, SortedHashtable tree) {
		int[] pathToElement = null;
		// An empty or null tree gives an empty array, not null.
		if (tree == null || tree.size() == 0) {
			return new int[0];
		}
		int elementId = -1;
		Vector vQnSequence = new Vector();

		do {
			pathToElement = getNextElementIdPath(pathToElement, tree, chapters);

			if (pathToElement != null) {

				elementId = getCurrentIdByPath(pathToElement);

				// skip chapter types (chapters and dynamic chapter iterations)				
				if (isChapterType(elementId, chapters, result)) 
					continue;

				vQnSequence.addElement(new Integer(elementId));
			}
		} while (pathToElement != null);

		int[] aQnSequence = new int[vQnSequence.size()];
		for (int i = 0; i < aQnSequence.length; i++) {
            aQnSequence[i] = ((Integer) vQnSequence.elementAt(i)).intValue();
        }

		return aQnSequence;
	}
    
    public int[] getElementIdPath(SortedHashtable tree, Hashtable chapters,
            int[] lastPath, int elementId) {
        int[] elementIdPath = lastPath;
        do {
            elementIdPath = getNextElementIdPath(elementIdPath, tree, chapters);
            // Continues after lastPath, or from the root if it is null. Null is returned when
            // elementId does not occur further on.
            if (elementIdPath == null || elementIdPath.length <= 0) {
                return elementIdPath;
            }
        } while (elementId != elementIdPath[elementIdPath.length - 1]);
        return elementIdPath;
    }

	/**
	 * Clear sequenceTree between two goto
	 * @param gotoID 2nd goto branch
	 * @param indLastID id of last question before branching.
	 * @param questionnaire
	 * @param result
	 * @param pathCache
	 */
	public void clearSequenceTreeTillGotoID(int gotoID, int indLastID,
			IBQuestionnaire questionnaire, IBResult result, Hashtable pathCache) {
		int nextId;
		int currentId = indLastID;
		// Each previous id is looked up while its element is still in the result tree. Once an
		// element is removed, the lookup would fall back to the last entry of its table instead.
		int prevId = getPreviousShowableElementId(indLastID, result, questionnaire, pathCache);

		// Walks backwards from indLastID, removing each element with removeChapters set so chapter
		// subtrees are kept for restoring.
		while (currentId != gotoID) {
			removeElementIdFromResultSequenceTree(questionnaire, result, currentId, true);
			currentId = prevId;

			// Stops early when no previous element exists, even if gotoID was never reached.
			if ((nextId = getPreviousShowableElementId(prevId, result, questionnaire, pathCache)) != -1)
				prevId = nextId;
			else
				break;
		}

		// The element the walk stopped on, normally gotoID itself, is removed as well.
		removeElementIdFromResultSequenceTree(questionnaire, result, currentId, true); 
	}

}
