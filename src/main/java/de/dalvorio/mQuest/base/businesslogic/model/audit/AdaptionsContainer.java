/*
 * Plain data holder mapping keys to arrays of Adaption for hints and help; each Adaption has a
 * condition, photos and per-language text.
 */
package de.dalvorio.mQuest.base.businesslogic.model.audit;

import java.util.Map;

public class AdaptionsContainer {

    public Map<String, Adaption[]> hint;
    public Map<String, Adaption[]> help;


    public static class Adaption {

        public String condition;
        public String[] photos;
        //key = lang, value = text
        public Map<String, String> text;
    }

}
