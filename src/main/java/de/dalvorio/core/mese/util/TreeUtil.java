/*
 * Fills a SortedHashtable with a randomly shaped tree for tests. It numbers every node with
 * consecutive sequence numbers and registers a new Chapter under each inner node's number.
 */
package de.dalvorio.core.mese.util;

import de.dalvorio.mQuest.base.businesslogic.model.impl.Chapter;

import java.util.Hashtable;

/**
 * Helps to test structures.
 */
public class TreeUtil {

    /** 
     * Constructor.
     */
    public TreeUtil() {
	super();
    }

    public int buildRandomTree(SortedHashtable tree,
	    Hashtable<Integer, Chapter> chapters,
	    int dir,
	    int depth,
	    int seqNo) {
	return buildTree(tree, chapters, dir, depth, 0, seqNo);
    }

    private int buildTree(SortedHashtable tree,
	    Hashtable<Integer, Chapter> chapters,
	    int dir,
	    int depth,
	    int currentDepth,
	    int seqNo) {
	for (int i = 0; i < dir; i++) {
	    // Opens a subtree with a 50% chance while under the depth limit; currentDepth stays raised
	    // for later siblings.
	    if (this.createSubTree() && currentDepth < depth) {
		currentDepth++;
		SortedHashtable child = new SortedHashtable();
		tree.put(seqNo, child);
		Chapter chapter = new Chapter();
		chapters.put(seqNo, chapter);
		// Returns the next unused number, so numbering continues after the subtree.
		seqNo = buildTree(child, chapters, dir, depth, currentDepth,
			seqNo + 1);
	    } else {
		tree.put(seqNo, seqNo);
		seqNo++;
	    }
	}

	return seqNo;
    }

    private boolean createSubTree() {
	if (Math.round(Math.random()) == 1)
	    return true;
	return false;
    }
}
