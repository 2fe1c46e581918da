package de.dalvorio.core.mese.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Ext of Hashtable:
 * Holds siblings in insertion order.
 * Useful for survey tree structures.
 */
public class SortedHashtable extends Hashtable {

    /**
     * Generated serialVersionUID.
     */
    private static final long serialVersionUID = -3631508506320787420L;

    /**
     * Holds each key once, in insertion order. Every method that changes the table must keep this
     * vector in step with the table's keys.
     */
    private Vector order = null;

    public SortedHashtable() {
	super();
	order = new Vector();
    }

    /**
     * @param initialCapacity
     */
    public SortedHashtable(int initialCapacity) {
	super(initialCapacity);
	order = new Vector(initialCapacity);
    }

    /**
     * Returns the order vector.
     * 
     * @return Vector
     */
    public Vector getOrder() {
	return order;
    }

    /**
     * @see java.util.Hashtable#put(Object,
     *      Object)
     */
    public Object put(Object key,
	    Object value) {
	// Putting an existing key again moves it to the end of the order.
	if (containsKey(key)) {
	    order.removeElement(key);
	}
	order.addElement(key);
	return super.put(key, value);
    }

    /**
     * Responds the key of the next item.
     * Respond null if no next key is available.
     * 
     * @param key
     * @return next item or null
     */
    public Object getNextKey(Object key) {
	Object next = null;

	// For an unknown key indexOf returns -1, so the "next" key is the first one, if any.
	int indexNext = order.indexOf(key);
	indexNext++;

	if (order.size() > indexNext) {
	    next = order.elementAt(indexNext);
	}

	return next;
    }

    /**
     * Responds the key of the previous
     * item.
     * 
     * @param key
     * @return previous item or null
     */
    public Object getPreviousKey(Object key) {
	Object previous = null;

	// An unknown key gives -2 and the first key gives -1, and both return null.
	int indexPrevious = order.indexOf(key);
	indexPrevious--;

	if (indexPrevious < order.size() && indexPrevious >= 0) {
	    previous = order.elementAt(indexPrevious);
	}

	return previous;
    }

    /**
     * Returns an enumeration of the
     * hashtables keys in insertion order.
     * 
     * @return Enumeration
     */
    public Enumeration keys() {
	return order.elements();
    }
    
    /**
     * Returns the values in key order, copied into a new Vector on each call.
     */
    public Enumeration elements() {
	Vector sortedValues = new Vector();
        for (int i = 0; i < order.size(); i++) {
            sortedValues.addElement(this.get(order.elementAt(i)));
            
        }
    	return sortedValues.elements();
    }

    /**
     * @see java.util.Hashtable#remove(Object)
     */
    public Object remove(Object key) {
	order.removeElement(key);
	return super.remove(key);
    }

    /**
     * @see java.util.Hashtable#clear()
     */
    public void clear() {
	order.removeAllElements();
	super.clear();
    }

    /**
     * Put the key-value pair to key of
     * index i.
     * 
     * @param index
     * @param key
     * @param value
     * @return
     */
    public Object putElementAt(int index, Object key, Object value) {
	// Replaces the key at index and drops the entry of the old key. The index must be below the
	// order size. The new key must not already be present at another position, or it would be
	// listed twice.
	super.remove(order.elementAt(index));
	order.setElementAt(key, index);

	return super.put(key, value);
    }

    /**
     * Move all following elements by one position and
     * subsequently put the key-value pair to index i.
     * 
     * @param index
     * @param key
     * @param value
     * @return
     */
    public Object insertElementAt(int index, Object key, Object value) {
	// Shifts every key from index onward one place to the right and appends the last one. For
	// example, order [a, b, c] with insert at 1 of x gives [a, x, b, c]. The index must be below
	// the order size.
	Object newValue = order.elementAt(index);
	order.setElementAt(key, index);

	for (int k = index + 1; k < order.size(); k++) {
	    Object tmp = order.elementAt(k);
	    order.setElementAt(newValue, k);
	    newValue = tmp;
	}
	order.addElement(newValue);
	return super.put(key, value);
    }

    /**
     * Respond the element at index i.
     * 
     * @param index
     * @return
     */
    public Object getElementAt(int index) {
	Object result = super.get(order.elementAt(index));
	return result;
    }

    /**
     * Respond the key of the element
     * at index i.
     * 
     * @param index
     * @return
     */
    public Object getKeyAt(int index) {
	return order.elementAt(index);
    }

    /**
     * Respond the index of the elements with
     * key k.
     * 
     * @param key
     * @return
     */
    public int indexOfKey(Object key) {
	return order.indexOf(key);
    }

    public String toString() {
	return toString("");
    }

    public String toString(String spacer) {
	StringBuffer b = new StringBuffer();
	// size() matches order.size() only while both are in step.
	for (int i = 0; i < size(); i++) {
	    // A nested table prints "(+)" and its key, then its own entries indented by one more tab.
	    // A leaf prints its value, not its key.
	    if (get(order.elementAt(i)) instanceof SortedHashtable) {
		b.append("\n");
		b.append(spacer);
		b.append("(+)");
		b.append(order.elementAt(i));
		b.append(((SortedHashtable) get(order.elementAt(i)))
			.toString(spacer + "\t"));
	    } else {
		b.append("\n");
		b.append(spacer);
		b.append("|-");
		b.append(get(order.elementAt(i)));
	    }
	}
	return b.toString();
    }
}
