/*
 * Pairs an id with the label shown for it in Dialogs.simpleListDialog.
 */
package de.dalvorio.mQuestSurvey._mq.ui.base.dialog;

public class DialogListItem {

    public int itemId;
    public String label;

    public DialogListItem(int itemId, String label) {
        this.itemId = itemId;
        this.label = label;
    }
}
