package de.dalvorio.core.mese.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Wrapper around SortedHashtable that holds the key order and a plain
 * Hashtable copy of the entries; nested SortedHashtables are wrapped as well.
 */
public class SortedHashtableWrapper {

    private Vector order;
    private Hashtable map;

    public SortedHashtableWrapper(SortedHashtable hashtable) {
	// The order vector is shared with the source table, not copied, so later changes to the source
	// order show up here.
	order = hashtable.getOrder();

	// copy map
	map = new Hashtable();
	// keys() follows insertion order. Each nested SortedHashtable is replaced by a wrapper,
	// recursively, so map holds no SortedHashtable values.
	for (Enumeration iterator = hashtable.keys(); iterator
		.hasMoreElements();) {
	    Object key = iterator.nextElement();
	    Object value = hashtable.get(key);
	    if (value instanceof SortedHashtable) {
		SortedHashtableWrapper childWrapper = new SortedHashtableWrapper(
			(SortedHashtable) value);
		map.put(key, childWrapper);
	    } else {
		map.put(key, value);
	    }
	}
    }

    /**
     * @return the order
     */
    public Vector getOrder() {
	return order;
    }

    /**
     * @param order
     *                the order to set
     */
    public void setOrder(Vector order) {
	this.order = order;
    }

    /**
     * @return the map
     */
    public Hashtable getMap() {
	return map;
    }

    /**
     * @param map
     *                the map to set
     */
    public void setMap(Hashtable map) {
	this.map = map;
    }
}
