/*
 * Orders categories alphabetically by title, ignoring case; a null title on either side throws
 * NullPointerException.
 */
package de.dalvorio.mQuestSurvey.category;

import de.dalvorio.mQuest.category.IPreStartScreenCategory;

import java.util.Comparator;

public class CategoryComparator implements Comparator<IPreStartScreenCategory> {
    @Override
    public int compare(IPreStartScreenCategory lhs, IPreStartScreenCategory rhs) {
        return lhs.getCategoryTitle().compareToIgnoreCase(rhs.getCategoryTitle());
    }
}
