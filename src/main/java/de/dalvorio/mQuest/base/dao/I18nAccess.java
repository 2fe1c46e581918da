/*
 * Declares a single lookup that returns a text for a given name.
 */
package de.dalvorio.mQuest.base.dao;

public interface I18nAccess {
    String getI18NText(String name);
}
