package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.DataStructUtil;
import de.dalvorio.core.mese.util.SortedHashtable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

/**
 * A tree is a SortedHashtable keyed by Integer ids. A value that is itself a SortedHashtable is a
 * node with children; any other value is a leaf. Id 0 stands for the root.
 */
public class TreeBL {

	/**
	 * isParentOfElementInTree returns these three values as literals.
	 */
	private static final int DID_NOT_FIND_ELEMENT = -1;
	private static final int FOUND_ELEMENT_BUT_STILL_LOOKING_FOR_PARENT = 0;
	private static final int FOUND_PARENT = 1;

	/**
	 * QuestioningTree Cache
	 */
	private Hashtable<Integer, Object> qningTreeElementCache = new Hashtable<Integer, Object>(); 
	
	/**
	 * Only QUESTIONING trees are cached. For other types the cache methods do nothing.
	 */
	public void addToTreeCache(TreeType treeType, int elementId, Object tree) {
		if(treeType==TreeType.QUESTIONING) {
			qningTreeElementCache.put(elementId, tree);
		}
	}
	
	public SortedHashtable getFromTreeCache(int elementId, TreeType treeType) {
		if(treeType==TreeType.QUESTIONING) {
			return (SortedHashtable) qningTreeElementCache.get(elementId); 
		}
		return null;
	}
	
	/**
	 * The cache is keyed by element id only, and removeElement does not update it, so clear it
	 * after a tree changes or when another tree is used.
	 */
	public void clearTreeCache(TreeType treeType) {
		if(treeType==TreeType.QUESTIONING) {
			qningTreeElementCache.clear();
		}
	}

	
	
	
	/**
	 * @param elementId (can also be a chapter id) 
	 * @param tree
	 * @return an ID-Path array starting with the root node
	 */
	public int[] getIdPathInRoot(int elementId, SortedHashtable tree, Hashtable tempFieldCache) {
		if(elementId == 0) {
			return new int[]{0};
		}
		List<Integer> listPathToRoot = new ArrayList<Integer>();
		// check if search tree contains element
		if(getIdPathToElement(listPathToRoot, elementId, tree, tempFieldCache, 0)){
			listPathToRoot.add(0);
		}
		// If the element is not found, nothing was added and the result is empty. Otherwise the
		// list is leaf first, e.g. [7, 3, 0] for element 7 in chapter 3, reversed to {0, 3, 7}.
		return DataStructUtil.getArrayWithReversedOrder(listPathToRoot);	
	}

	
	public int[] getIdPathToRoot(int elementId, SortedHashtable tree, Hashtable tempFieldCache) {

		if(elementId == 0) {
			return new int[]{0};
		}

		List<Integer> listPathToRoot = new ArrayList<Integer>();

		if(getIdPathToElement(listPathToRoot, elementId, tree, tempFieldCache, 0)){
			listPathToRoot.add(0);
		}
				
		return DataStructUtil.getIntArrayFromCollection(listPathToRoot);
	}
	
	public int[] getIdPathInSubTree(int elementId, int subTreeId, SortedHashtable tree, Hashtable tempFieldCache) {
		
		if(tree == null) {
			return null;
		}
		List<Integer> treePathWithoutRoot = new ArrayList<Integer>();
		getIdPathToElement(treePathWithoutRoot, elementId, tree, tempFieldCache, subTreeId);
		return DataStructUtil.getArrayWithReversedOrder(treePathWithoutRoot);
	}
	
	public void applyCheckToTreeElements(SortedHashtable tree, Hashtable tempFieldCache,
			ITreeElementCheck check) {

		if (tree == null || tree.isEmpty()) {
			return;
		}
		walkThroughTheForest(tree, tempFieldCache, check, 0);
	}
	
	public SortedHashtable getSubTree(int elementId, TreeType treeType, SortedHashtable tree, Hashtable tempFieldCache) {
		
		if(tree == null) {
			return null;
		}
		
		// first look if we have this subtree already in the cache
		if (treeType == TreeType.QUESTIONING) {
			// The cache is checked before the given tree, so a cached subtree for this id is
			// returned whatever tree is passed.
			Object cachedSqTree = qningTreeElementCache.get(elementId);
			if(cachedSqTree != null) {
				return ((SortedHashtable)cachedSqTree);
			}
		}
	
		Object temp = getElementInTree(elementId, tree, tempFieldCache, 0);
		if(temp != null) {
			
			// add to cache to let it be already available for next request
			addToTreeCache(treeType, elementId, temp);
			
			return (SortedHashtable) temp;
		}
		
		return null;
		
	}
	
	public boolean elementExists(int elementId, SortedHashtable tree, Hashtable tempFieldCache) {
		if(tree == null) {
			return false;
		}
		if(getElementInTree(new Integer(elementId), tree, tempFieldCache, 0)!=null) {
			return true;
		}
		return false;
	}
	public boolean elementExists(int elementId, SortedHashtable tree, int subTreeId, Hashtable tempFieldCache) {
		if(tree == null) {
			return false;
		}
		if(getElementInTree(new Integer(elementId), tree, tempFieldCache, subTreeId)!=null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Removes the first match in depth-first key order and returns its value, or null if there is
	 * none.
	 */
	public Object removeElement(int elementId, SortedHashtable tree, int subTreeId, Hashtable tempFieldCache) {
		if(tree == null) {
			return null;
		}
		return removeElementInTree(elementId, tree, tempFieldCache, subTreeId);
		
	}
	
	
	
	/**
	 * @param elementId
	 * @return list with the parent chapter- and subchapter-ids, nearest parent first,
	 *         or null if elementId is not found in this tree
	 */
	public List<Integer> getParentNodeList(int elementId, SortedHashtable tree, Hashtable tempFieldCache) {
		List<Integer> listPathToRoot = new ArrayList<Integer>();
		if(getIdPathToElement(listPathToRoot, elementId, tree, tempFieldCache, 0)){
			// the element itself is not a parent
			listPathToRoot.remove(0);
			return listPathToRoot;
		} 
		return null;
	}
	
	
	/**
	 * Returns 0 for a top-level element and -1 if the element is not found.
	 */
	public int getParent(int elementId, SortedHashtable tree, Hashtable tempFieldCache) {
		return getParentOfElementInTree(elementId, tree, tempFieldCache, 0);
	}
	
	/**
	 * True when elementId is an ancestor of parentId at any depth, the root 0 included. With 0 > 3
	 * > 7 > 9, isParent(9, 3) and isParent(9, 0) are true and isParent(3, 9) is false.
	 */
	public boolean isParent(int parentId, int elementId, SortedHashtable tree, Hashtable tempFieldCache) {
		// the helper returns an int because it can also be -1 (not found)
		if(isParentOfElementInTree(parentId, elementId, tree, tempFieldCache, 0)==1) {
			return true; 
		}
		return false;
	}
	
	/**
	 * Likewise true when childId lies on the path from parentId up to the root, e.g. (7, 3) with 0
	 * > 3 > 7. False if parentId is not found.
	 */
	public boolean isNodeParentOfElement(int parentId, int childId, SortedHashtable tree, Hashtable tempFieldCache) {
		if(parentId == childId) {
			return false;
		} else {
			List<Integer> listPathToRoot = new ArrayList<Integer>();
			if(getIdPathToElement(listPathToRoot, parentId, tree, tempFieldCache, 0)){
				listPathToRoot.add(0);
			}
			
			HashSet<Integer> pathToRootHash = new HashSet<Integer>(listPathToRoot);
			
			return pathToRootHash.contains(childId);
		}
	}
	
	
	
	/**
	 * Returns the previous sibling, or the enclosing node id (0 at top level) when there is no
	 * previous key, or -1 if not found. It never descends into the previous sibling.
	 */
	public int getPreviousElementIdInTree(int elementId, SortedHashtable tree, Hashtable tempFieldCache) {
		return getPreviousElementId(elementId, tree, tempFieldCache, 0);
	}
	
	
	/**
	 * Pre-order successor: the first child of a non-empty node, else the next sibling, else the
	 * next sibling of the nearest ancestor that has one. Returns -1 at the end. Seeding id 0 lets
	 * the upward search reach the top level.
	 */
	public int getNextElementIdInTree(int elementId, SortedHashtable tree, Hashtable tempFieldCache) {
		//first we have to build the parentTree hashtable
		Hashtable<Integer, Integer> parentIdHashtable = new Hashtable<Integer, Integer>();
		Hashtable<Integer, SortedHashtable> parentSubTreeHashtable = new Hashtable<Integer, SortedHashtable>();
		parentSubTreeHashtable.put(0, tree);
		
		return getNextId(elementId, tree, tempFieldCache, 0, parentIdHashtable, parentSubTreeHashtable, false);
	}


	
	
	
	
	/**
	 * Tries to find a certain element and stores the IDs to the given list.
	 * Note: this does not return the root ID within the list if it is found!
	 */
	private boolean getIdPathToElement(List<Integer> listPathToRoot, int elementId, SortedHashtable searchTree, Hashtable qningTreeElementCache, int treeId) {
		
		// iterate through the tree until we found the element
		for(int i=0; i<searchTree.size(); i++) {
			// Ids are added deepest first: the element, then each enclosing node. The list stays
			// unchanged when nothing is found.
			int tempId = ((Integer)searchTree.getKeyAt(i)).intValue();
			if(tempId == elementId) {
				listPathToRoot.add(tempId);
				return true;
			} else if (isTreeNode(searchTree, tempId, treeId, qningTreeElementCache)) {
				// if the current element is a subtree we have to check this one too
				boolean isFoundInSubTree = getIdPathToElement(listPathToRoot, elementId, (SortedHashtable)searchTree.getElementAt(i), qningTreeElementCache, tempId);
				if(isFoundInSubTree) {
					listPathToRoot.add(tempId);
					return true;
				}
			} 
		}
		return false;
	}
	
	
	/**
	 * Depth-first in key order. The first match wins, and its stored value (a subtree for a node)
	 * is returned.
	 */
	private Object getElementInTree(Integer elementId, SortedHashtable searchTree, Hashtable qningTreeElementCache, int treeId) {
		
		Object temp = null;
		Integer tempId = new Integer(-1);
		
		// iterate through the tree until we found the element
		for(int i=0; i<searchTree.size(); i++) {
			tempId = ((Integer)searchTree.getKeyAt(i));
			if(tempId.intValue() == elementId.intValue()) {
				return searchTree.get(tempId);
			} else if (isTreeNode(searchTree, tempId, treeId, qningTreeElementCache)) {
				// if the current element is a subtree we have to check this one too
				temp = getElementInTree(elementId, (SortedHashtable)searchTree.get(tempId), qningTreeElementCache, tempId);
				if(temp != null) {
					return temp;
				}
			} 
		}
		return null;
	}
	
	
	private Object removeElementInTree(Integer elementId, SortedHashtable searchTree, Hashtable qningTreeElementCache, int treeId) {
		
		Object temp = null;
		Integer tempId = new Integer(-1);
		
		// iterate through the tree until we found the element
		for(int i=0; i<searchTree.size(); i++) {
			tempId = ((Integer)searchTree.getKeyAt(i));
			if(tempId.intValue() == elementId.intValue()) {
				return searchTree.remove(tempId);
			} else if (isTreeNode(searchTree, tempId, treeId, qningTreeElementCache)) {
				// if the current element is a subtree we have to check this one too
				temp = removeElementInTree(elementId, (SortedHashtable)searchTree.get(tempId), qningTreeElementCache, tempId);
				if(temp != null) {
					return temp;
				}
			} 
		}
		return null;
	}
	
	
	private int getParentOfElementInTree(int elementId, SortedHashtable searchTree, Hashtable qningTreeElementCache, int parentId) {
		
		int temp = -1;
		Integer tempId = new Integer(-1);
		
		// iterate through the tree until we found the element
		for(int i=0; i<searchTree.size(); i++) {
			tempId = ((Integer)searchTree.getKeyAt(i));
			if(tempId.intValue() == elementId) {
				return parentId;
			} else if (isTreeNode(searchTree, tempId.intValue(), parentId, qningTreeElementCache)) {
				// if the current element is a subtree we have to check this one too
				temp = getParentOfElementInTree(elementId, (SortedHashtable)searchTree.get(tempId), qningTreeElementCache, tempId);
				if(temp != -1) {
					return temp;
				}
			} 
		}
		return -1;
	}
	
	
	private int isParentOfElementInTree(int parentId, int elementId, SortedHashtable searchTree, Hashtable qningTreeElementCache, int parentOfParentId) {
		
		int temp = -1;
		Integer tempId = new Integer(-1);
		
		// iterate through the tree until we found the element
		for(int i=0; i<searchTree.size(); i++) {
			tempId = ((Integer)searchTree.getKeyAt(i));
			if(tempId.intValue() == parentId) {
				return elementId==parentOfParentId ? 1 : 0;
			} else if (isTreeNode(searchTree, tempId.intValue(), parentOfParentId, qningTreeElementCache)) {
				// if the current element is a subtree we have to check this one too
				temp = isParentOfElementInTree(parentId, elementId, (SortedHashtable)searchTree.get(tempId), qningTreeElementCache, tempId);
				if(temp == 1) {
					return 1;
				} else if (temp == 0) {
					return elementId==parentOfParentId ? 1 : 0;
				}
			} 
		}
		return -1;
	}
	
	
	private int getPreviousElementId(int elementId, SortedHashtable searchTree, Hashtable qningTreeElementCache, int parentId) {
		
		Object temp = null;
		Integer tempId = new Integer(-1);
		
		// iterate through the tree until we found the element
		for(int i=0; i<searchTree.size(); i++) {
			tempId = ((Integer)searchTree.getKeyAt(i));
			if(tempId.intValue() == elementId) {
				temp = searchTree.getPreviousKey(tempId);
				return temp!=null ? ((Integer)temp).intValue() : parentId;
			} else if (isTreeNode(searchTree, tempId.intValue(), parentId, qningTreeElementCache)) {
				// if the current element is a subtree we have to check this one too
				int result = getPreviousElementId(elementId, (SortedHashtable)searchTree.get(tempId), qningTreeElementCache, tempId);
				if(result != -1) {
					return result;
				}
			} 
		}
		return -1;
	}
	
	
	/**
	 * Pre-order walk. The check sees every element; false only stops descent into that node, not
	 * the rest of its level.
	 */
	private void walkThroughTheForest(SortedHashtable tree, Hashtable qningTreeElementCache, ITreeElementCheck check, int parentId) {
		Integer elemId = new Integer(-1);
		// we loop through the keys
		for (int i = 0; i < tree.size(); i++) {
			elemId = (Integer) tree.getKeyAt(i);

			boolean isNode = isTreeNode(tree, elemId.intValue(), parentId, qningTreeElementCache);
			
			boolean keepWalking = check.checkElement(elemId, parentId, tree, qningTreeElementCache, isNode); 
			
			if (isNode && keepWalking) {
				// if the current element is a subtree we have to check this one too
				walkThroughTheForest((SortedHashtable) tree.get(elemId), qningTreeElementCache, check, elemId.intValue());
			}
		}
	}
	
	
	/**
	 * Returning true from trim skips that node's children. didCheckNode is called once per level,
	 * after the whole level is processed.
	 */
	public interface TrimCheck {
		boolean trim(int elementId,	int parentId, boolean aNode);
		void didCheckNode(int nodeId);
	}
	
	/**
	 * Visits each level in reverse key order, children before their level's didCheckNode, so
	 * didCheckNode runs bottom-up.
	 */
	public void trimTheTree(SortedHashtable tree, Hashtable qningTreeElementCache, int parentId, TrimCheck trimCheck) {
		
		Integer elemId = new Integer(-1);
		// we loop through the keys
		for (int i = tree.size()-1; i >= 0; i--) {
			elemId = (Integer) tree.getKeyAt(i);

			boolean trim = false;
			
			boolean isNode = isTreeNode(tree, elemId, parentId, qningTreeElementCache);
			
			trim = trimCheck.trim(elemId, parentId, isNode); 
			
			if (isNode && !trim) {
				// if the current element is a subtree we have to check this one too
				trimTheTree((SortedHashtable) tree.get(elemId), qningTreeElementCache, elemId, trimCheck);
			} 
			
			// i reaches 0 last because the loop counts down. An empty level never calls
			// didCheckNode.
			if(i == 0) {
				// last iteration: after we know which nodes were trimmed 
				// we can inform the trim check interface about the current node 
				trimCheck.didCheckNode(parentId);
			}
		}
	}
	
	
	private int getNextId(int elementId, SortedHashtable treeToCheck, Hashtable qningTreeElementCache, int parentId, Hashtable<Integer, Integer> parentHashtable, Hashtable<Integer, SortedHashtable> subTreeHashtable, boolean foundElement) {

		Object temp = null;
		Integer tempId = new Integer(-1);

		// iterate through the tree until we found the element
		for(int i=0; i<treeToCheck.size(); i++) {
			tempId = ((Integer)treeToCheck.getKeyAt(i));

			// foundElement is true while climbing up, so an ancestor is treated as a leaf and its
			// children are not revisited.
			if(tempId.intValue() == elementId) {
				// if it is a tree node
				if(foundElement || !isTreeNode(treeToCheck, tempId, parentId, qningTreeElementCache)) {
					// we check if we found the next sibling
					temp = treeToCheck.getNextKey(tempId);
					if(temp != null) {
						return ((Integer)temp).intValue();
					} else {
						// or we need to get it from the parent tree which is in the hashtable
						Integer parentElementId = parentHashtable.get(parentId);
						if(parentElementId != null) {
							SortedHashtable node = subTreeHashtable.get(parentElementId);
							// start to search for the up parent node's sibling list
							return getNextId(parentId, node, qningTreeElementCache, parentElementId.intValue(), parentHashtable, subTreeHashtable, true);
						} else {
							// we are at the end of the tree
							return -1;
						}
					}
				} else {
					// we have to check for the first subtree element
					SortedHashtable node = (SortedHashtable)treeToCheck.get(tempId);
					int size = node.size();
					if(size == 0) {
						// an empty subtree is handled like a leaf element
						return getNextId(elementId, treeToCheck, qningTreeElementCache, parentId, parentHashtable, subTreeHashtable, true);
					}
					if(size > 0) {
						return ((Integer)node.getKeyAt(0)).intValue();	
					}
				} 
			} else {
				if (isTreeNode(treeToCheck, tempId, parentId, qningTreeElementCache)) {
					// we have a node but we are not the right 
					// let's continue search in subtree
					SortedHashtable node = (SortedHashtable)treeToCheck.get(tempId); 
					// Records child to parent and id to subtree on the way down, so the upward
					// search can return to an ancestor's sibling list.
					parentHashtable.put(tempId, parentId);
					subTreeHashtable.put(tempId, node);
					int result = getNextId(elementId, node, qningTreeElementCache, tempId, parentHashtable, subTreeHashtable, false);
					if(result != -1) {
						return result;
					}
				}
			}
		}

		return -1;
	}
	
	
	/**
	 * Only the value type decides, so an empty SortedHashtable still counts as a node.
	 */
	private boolean isTreeNode(SortedHashtable tree, Integer key, int parentId, Hashtable qningTreeElementCache) {
		
		return (tree.get(key) instanceof SortedHashtable);

	}

}
