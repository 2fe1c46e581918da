/*
 * Public-field holder linking a topic and criterion to lists of Contract; the criterion's hint and
 * help adaptions each carry one condition and one text, unlike AdaptionsContainer's per-language
 * map.
 */
package de.dalvorio.mQuest.base.businesslogic.model.audit;

import de.dalvorio.mQuest.base.businesslogic.model.audit.custom.Contract;

import java.util.List;

public class AuditContext {

    public Topic topic;
    public Criterion criterion;
    public List<Contract> basedata;


    public static class Topic {
        public List<Contract> basedata;
    }

    public static class Criterion {
        public List<Adaption> hint;
        public List<Adaption> help;


        public static class Adaption {

            public String condition;
            public String text;

        }
    }
}
