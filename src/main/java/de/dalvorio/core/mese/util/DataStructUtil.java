package de.dalvorio.core.mese.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Vector;

/**
 * Static helpers for arrays, vectors, lists and hashtables.
 * <p>
 * Integer collections are expected to hold {@link Integer} (or other
 * {@link Number}) elements. A null array or collection argument is treated
 * like an empty one unless stated otherwise.
 */
public abstract class DataStructUtil {

    /**
     * @return true if the array contains the value
     */
    public static boolean arrayContains(int[] array, int value) {
	if (array != null) {
	    for (int i = 0; i < array.length; i++) {
		if (array[i] == value) {
		    return true;
		}
	    }
	}
	return false;
    }

    /**
     * @return true if the array contains an element equal to the value (null
     *         matches a null element)
     */
    public static boolean arrayContains(Object[] array, Object value) {
	if (array != null) {
	    for (int i = 0; i < array.length; i++) {
		if (value == null ? array[i] == null : value.equals(array[i])) {
		    return true;
		}
	    }
	}
	return false;
    }

    /**
     * @return a new modifiable list with the values of the array in the same
     *         order
     */
    public static List<Integer> getIntegerListFromIntArray(int[] array) {
	List<Integer> list = new ArrayList<Integer>();
	if (array != null) {
	    for (int i = 0; i < array.length; i++) {
		list.add(Integer.valueOf(array[i]));
	    }
	}
	return list;
    }

    /**
     * @param collection
     *                a collection of Integer elements
     * @return the values in the iteration order of the collection
     */
    public static int[] getIntArrayFromCollection(Collection<?> collection) {
	if (collection == null) {
	    return new int[0];
	}
	int[] result = new int[collection.size()];
	int i = 0;
	for (Iterator<?> it = collection.iterator(); it.hasNext();) {
	    result[i++] = ((Number) it.next()).intValue();
	}
	return result;
    }

    /**
     * @param vector
     *                a vector of Integer elements
     * @return the values in the order of the vector
     */
    public static int[] getIntegerVectorAsIntArray(Vector<?> vector) {
	return getIntArrayFromCollection(vector);
    }

    /**
     * @return the values of the list, last element first
     */
    public static int[] getArrayWithReversedOrder(List<Integer> list) {
	if (list == null) {
	    return new int[0];
	}
	int size = list.size();
	int[] result = new int[size];
	for (int i = 0; i < size; i++) {
	    result[i] = list.get(size - 1 - i).intValue();
	}
	return result;
    }

    /**
     * @return a new array with the values of a followed by the values of b
     */
    public static int[] add2Array(int[] a, int[] b) {
	int[] first = (a == null) ? new int[0] : a;
	int[] second = (b == null) ? new int[0] : b;
	int[] result = new int[first.length + second.length];
	System.arraycopy(first, 0, result, 0, first.length);
	System.arraycopy(second, 0, result, first.length, second.length);
	return result;
    }

    /**
     * Shuffles the array in place (Fisher-Yates); the same random sequence
     * always gives the same order.
     */
    public static void randomizeOrderOfObjects(Object[] objects, Random random) {
	if (objects == null) {
	    return;
	}
	for (int i = objects.length - 1; i > 0; i--) {
	    int j = random.nextInt(i + 1);
	    Object tmp = objects[i];
	    objects[i] = objects[j];
	    objects[j] = tmp;
	}
    }

    /**
     * Shuffles the vector in place, in the same way as
     * {@link #randomizeOrderOfObjects(Object[], Random)}.
     */
    public static void randomizeOrderOfObjects(Vector<?> objects, Random random) {
	if (objects != null) {
	    shuffle(objects, random);
	}
    }

    private static <T> void shuffle(List<T> list, Random random) {
	for (int i = list.size() - 1; i > 0; i--) {
	    int j = random.nextInt(i + 1);
	    list.set(i, list.set(j, list.get(i)));
	}
    }

    /**
     * @return a new modifiable list with the elements of the array
     */
    public static <T> List<T> getListFromArray(T[] array) {
	if (array == null) {
	    return new ArrayList<T>();
	}
	return new ArrayList<T>(Arrays.asList(array));
    }

    /**
     * @return the elements of the vector in the same order
     */
    public static Object[] vector2Array(Vector<?> vector) {
	if (vector == null) {
	    return new Object[0];
	}
	return vector.toArray();
    }

    /**
     * @return a new hashtable with all entries of first and second; entries
     *         of second replace entries of first with the same key
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static Hashtable mergeHashtables(Hashtable first, Hashtable second) {
	Hashtable result = new Hashtable();
	if (first != null) {
	    result.putAll(first);
	}
	if (second != null) {
	    result.putAll(second);
	}
	return result;
    }

    /**
     * @return a new list with the elements of a that are also contained in b,
     *         in the order of a
     */
    public static <T> List<T> getIntersection(List<T> a, List<T> b) {
	List<T> result = new ArrayList<T>();
	if (a != null && b != null) {
	    for (T element : a) {
		if (b.contains(element)) {
		    result.add(element);
		}
	    }
	}
	return result;
    }

    /**
     * @return a debug text like "[1, 2, 3]" ("null" for null)
     */
    public static String getArrayString(int[] array) {
	return Arrays.toString(array);
    }

    /**
     * @param table
     *                a hashtable with Integer keys
     * @return the keys in ascending order
     */
    public static int[] hashtableKeys2int(Hashtable<?, ?> table) {
	if (table == null) {
	    return new int[0];
	}
	int[] result = new int[table.size()];
	int i = 0;
	for (Enumeration<?> keys = table.keys(); keys.hasMoreElements();) {
	    result[i++] = ((Number) keys.nextElement()).intValue();
	}
	Arrays.sort(result);
	return result;
    }

    /**
     * @param removed
     *                the values to drop
     * @param all
     *                the source values
     * @return the values of all (in their order) that are not in removed
     */
    public static int[] getRemainingArrayItems(int[] removed, int[] all) {
	if (all == null) {
	    return new int[0];
	}
	int[] tmp = new int[all.length];
	int count = 0;
	for (int i = 0; i < all.length; i++) {
	    if (!arrayContains(removed, all[i])) {
		tmp[count++] = all[i];
	    }
	}
	return Arrays.copyOf(tmp, count);
    }

    /**
     * @return a new array without any occurrence of the value
     */
    public static int[] removeFromArray(int[] array, int value) {
	return getRemainingArrayItems(new int[] { value }, array);
    }

    /**
     * Removes the given Integer keys from the table.
     * 
     * @return the same (modified) table
     */
    public static Hashtable<?, ?> removeIntegerKeysFromTable(Hashtable<?, ?> table, int[] keys) {
	if (table != null && keys != null) {
	    for (int i = 0; i < keys.length; i++) {
		table.remove(Integer.valueOf(keys[i]));
	    }
	}
	return table;
    }

    /**
     * @return the values widened to long
     */
    public static long[] getIntArrayAsLongArray(int[] array) {
	if (array == null) {
	    return new long[0];
	}
	long[] result = new long[array.length];
	for (int i = 0; i < array.length; i++) {
	    result[i] = array[i];
	}
	return result;
    }
}
