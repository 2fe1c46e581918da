package de.dalvorio.mQuest.base.businesslogic.model.conditions;

import java.io.Serializable;

/**
 * Disjunct of a {@link Precondition}: fulfilled if all of its {@link And}
 * terms are fulfilled.
 */
public class Or implements Serializable {

    private And[] and = null;

    public void setAnd(And[] and) {
        this.and = and;
    }

    public And[] getAnd() {
        return and;
    }

}
