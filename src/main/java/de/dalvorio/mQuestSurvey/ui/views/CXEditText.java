/*
 * EditText whose paste commands can be switched off while all other context-menu actions pass
 * through unchanged.
 */
package de.dalvorio.mQuestSurvey.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class CXEditText extends EditText {

    private boolean pasteEnabled = true;

    public CXEditText(Context context) {
        super(context);
    }

    public CXEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CXEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isPasteEnabled() {
        return pasteEnabled;
    }

    public void setPasteEnabled(boolean pasteEnabled) {
        this.pasteEnabled = pasteEnabled;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Both paste and paste-as-plain-text are blocked when pasteEnabled is false; returning
        // false reports the item as not handled, so nothing is inserted.
        if (id == android.R.id.paste || id == android.R.id.pasteAsPlainText) {
            return (pasteEnabled) ? super.onTextContextMenuItem(id) : false;
        }
        return super.onTextContextMenuItem(id);
    }
}
