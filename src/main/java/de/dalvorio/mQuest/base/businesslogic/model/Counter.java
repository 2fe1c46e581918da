/*
 * Holds a mutable double value under a task id, an optional namespace and a name; the constructors
 * without a namespace delegate with null. All three keys and the value take part in equals and
 * hashCode, and the int accessor truncates the stored double.
 */
package de.dalvorio.mQuest.base.businesslogic.model;

public class Counter {

    private final String taskId;
    private final String namespace;
    private final String name;

    private double value = 0;

    public Counter(String taskId, String namespace, String name) {
        this.taskId = taskId;
        this.namespace = namespace;
        this.name = name;
    }

    public Counter(String taskId, String namespace, String name, double value) {
        this.taskId = taskId;
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    public Counter(String taskId, String name) {
        this(taskId, null, name);
    }

    public Counter(String taskId, String name, double value) {
        this(taskId, null, name, value);
    }

    public double getValue() {
        return value;
    }

    public int value() {
        // intValue truncates toward zero, so 2.9 gives 2 and -2.9 gives -2; values beyond the int
        // range clamp to Integer.MAX_VALUE or Integer.MIN_VALUE.
        return Double.valueOf(value).intValue();
    }

    public double decimal_value() {
        return getValue();
    }

    public void setValue(double value) {
        // Because value is part of hashCode, changing it on a counter already held in a HashMap or
        // HashSet leaves the counter under its old hash, and lookups then miss it.
        this.value = value;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }
    
    public String name(){
    	return getName();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((namespace == null) ? 0 : namespace.hashCode());
        result = prime * result + ((taskId == null) ? 0 : taskId.hashCode());
        long temp;
        temp = Double.doubleToLongBits(value);
        // Folds the 64-bit pattern of the double into an int by xoring its two halves, the same
        // scheme Double.hashCode uses.
        result = prime * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Counter other = (Counter) obj;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        if (namespace == null) {
            if (other.namespace != null)
                return false;
        } else if (!namespace.equals(other.namespace))
            return false;
        if (taskId == null) {
            if (other.taskId != null)
                return false;
        } else if (!taskId.equals(other.taskId))
            return false;
        // Compares bit patterns rather than using ==, so NaN equals NaN while 0.0 and -0.0 are
        // unequal.
        if (Double.doubleToLongBits(value) != Double.doubleToLongBits(other.value))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return String.format("Counter [taskId=%s, namespace=%s, name=%s, value=%s]", taskId, namespace, name, value);
    }

}
