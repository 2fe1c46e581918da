package de.dalvorio.mQuest.services.sync.to;

import java.util.ArrayList;
import java.util.List;

/**
 * A transportable container for a list of strings, e.g. the ids of rejected,
 * canceled or expired tasks (JSON: <code>{"list":[...]}</code>).
 */
public class SimpleStringListContainer {

    private List<String> list;

    public SimpleStringListContainer() {
        super();
        this.list = new ArrayList<String>();
    }

    /**
     * Initialization constructor.
     */
    public SimpleStringListContainer(List<String> list) {
        super();
        this.list = list;
    }

    /**
     * Accessor method for property 'list'.
     * 
     * @return Value for property 'list'.
     */
    public List<String> getList() {
        return this.list;
    }

    /**
     * Setter method for property 'list'.
     * 
     * @param list
     *            value to be assigned to property 'list'.
     */
    public void setList(List<String> list) {
        this.list = list;
    }

}
