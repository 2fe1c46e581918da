/*
 * Records one audit criterion: its id, topic, whether it is critical, the base-data ids available
 * to it and those affected, and a state code. build derives the critical flag and available base
 * data from a chapter through SurveyModel.Audit, starts with no affected base data and sets the
 * state to NONE.
 */
package de.dalvorio.mQuest.base.businesslogic.model.audit;

import de.dalvorio.mQuest.base.SurveyModel;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;

import java.util.HashSet;
import java.util.Set;

public class TestCriterion {

    public String id;
    public String topicId;

    public boolean isCritical;
    public Set<String> affectedBaseData;
    public Set<String> availableBaseData;
    public int state;


    public static TestCriterion build(String id, String topicId, IBChapter chapterElement) {
        TestCriterion criterion = new TestCriterion();
        criterion.id = id;
        criterion.topicId = topicId;
        criterion.isCritical = SurveyModel.Audit.isCriticalCriterion(chapterElement);
        // Copying into a new HashSet keeps later edits off the collection SurveyModel.Audit
        // returned and drops duplicate ids; a null collection makes the constructor throw
        // NullPointerException.
        criterion.availableBaseData = new HashSet<String>(SurveyModel.Audit.getCriterionBaseData(chapterElement));
        criterion.affectedBaseData = new HashSet<String>();
        criterion.state = State.NONE;
        return criterion;
    }

    /**
     * Each non-zero value is its own bit (1, 2, 4), and NONE is 0.
     */
    public static class State {
        public static final int NONE = 0x00;
        public static final int NOT_CONDUCTED = 0x01;
        public static final int NO_DEVIATION = 0x02;
        public static final int WITH_DEVIATION = 0x04;

    }

}
