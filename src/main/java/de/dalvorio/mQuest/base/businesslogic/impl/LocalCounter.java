package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * determines the count of a local q.ning and gives acess to the count
 * 
 *  
 */
public class LocalCounter {

    /**
     * Shared across the whole program with one counter per name, so later lookups by the same name
     * return the same object.
     */
    private static Hashtable counts;

    static {
        counts = new Hashtable();
    }

    private String questioningName = null;

    private int localCount = 0;

    /**
     * initializes a local questioning
     * 
     * @param name
     */
    private LocalCounter(final String name) {
        super();
        this.questioningName = name;
    }

    /**
     * gets a counter localCounter for a given name
     * 
     * @param qNamePrefix
     *                name of the questioning
     * @return the LocalCounter object
     */
    public static LocalCounter getLocalCounter(final String qNamePrefix) {
        // Only the first lookup of a name reads the store; after that the cached counter is
        // returned and the store is not re-read.
        if (counts.containsKey(qNamePrefix) == false) {
            final LocalCounter actualQningsCounter = new LocalCounter(qNamePrefix);

            final int lCount = AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO().getLocalCount(qNamePrefix);
            // A negative stored count is treated as "nothing stored", so the initial zero is
            // written to the store.
            if (lCount >= 0) {
                actualQningsCounter.setLocalCount(lCount);
            } else {
                AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO().setLocalCount(actualQningsCounter.questioningName, actualQningsCounter.localCount);
            }

            counts.put(qNamePrefix, actualQningsCounter);
        }
        return (LocalCounter) counts.get(qNamePrefix);
    }

    /**
     * removes the counter for the given name and its stored count
     */
    public static void removeLocalCounter(final String qNamePrefix) {
        // Clears both the cache and the stored count, so the next lookup builds a new counter and
        // reads the store again.
        counts.remove(qNamePrefix);
        AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO().removeLocalCount(qNamePrefix);
    }

    /**
     * increments the local count
     */
    public void incLocalCount() {
        // Every change is written to the store at once so that it matches the in-memory count.
        localCount++;
        AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO().setLocalCount(questioningName, localCount);
    }

    /**
     * resets the local count to zero and stores it
     */
    public void resetLocalCount() {
        localCount = 0;
        AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO().setLocalCount(questioningName, localCount);
    }

    /**
     * Sets the Local count for this Object
     *
     * WARNING: direct setting of an incorrect count could cause data-loss
     * @param localCount The local count.
     */
    public void setLocalCount(final int localCount) {
        // Changes only the in-memory value and does not write it to the store, unlike the
        // increment, decrement and reset methods.
        this.localCount = localCount;
    }

    /**
     * gets the current local count
     * 
     * @return the count
     */
    public int getLocalCount() {
        return localCount;
    }

    public String getLocalCountAsString() {
        return String.valueOf(localCount);
    }

    public static boolean isActivated() {
        return MQuestConfiguration.countFeature;
    }

    /**
     * @return data of all qnings where count>0
     */
    public static String[] getCountedQnings() {
        // Sees only counters already looked up into the cache, not names that exist only in the
        // store.
        final Enumeration enume = counts.keys();
        final Vector tmpVector = new Vector();

        while (enume.hasMoreElements()) {
            final LocalCounter counterObj = (LocalCounter) counts.get(enume.nextElement());

            if (counterObj.getLocalCount() > 0) {
                tmpVector.addElement(counterObj.questioningName);
            }
        }
        return StringUtil.vector2StringArray(tmpVector);
    }

    /**
     * decrements the local count if it is greater than zero
     */
    public void decLocalCount() {
        // The count never goes below zero. At zero nothing is stored.
        if (this.localCount > 0) {
            localCount--;
            AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO().setLocalCount(questioningName, localCount);
        }
    }

    /**
     * gets the counter for the first name, or for the second one if the first is null or empty
     */
    public static LocalCounter getLocalCounter(final String localCountName, final String tapNavigationTarget) {
        // A null or empty first name falls back to the second name.
        if (StringUtil.isNullOrEmptyString(localCountName)) {
            return LocalCounter.getLocalCounter(tapNavigationTarget);
        } else {
            return LocalCounter.getLocalCounter(localCountName);
        }
    }
}
