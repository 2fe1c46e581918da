package de.dalvorio.mQuestSurvey.adaptor;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.ui.activities.AbstractQuestionTypeActivity;

/**
 * Basic adapter class, which takes the font size value into account and propagates it to the object to be shown.
 */
public abstract class FontSizeAwareAdapter extends BaseAdapter {

    /**
     * Subclasses bind their row first and then return super.getView, so the font size is applied
     * last. A null convertView comes back unchanged.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        applyFontSize(convertView);
        return convertView;
    }

    /**
     * Method take the font size properties and tries to set the font size for all text elements.
     */
    public void applyFontSize(View parentView) {
        if (parentView != null) {
            // apply the font size (if required)
            final MQuest mQuestContext = MQuest.getInstance(parentView.getContext());
            // Read again on every call, so a changed setting affects the next row that is bound.
            Integer fontSize = mQuestContext.getBaseFactory().getMQuestPropertiesDAO().getInt(MQuestConfigurationKeys.FONT_SIZE, false,
                    false);
            // Only positive values are applied. A null or zero value leaves the sizes from the
            // layout untouched.
            if (fontSize != null && fontSize.intValue() > 0) {
                setFontSize(parentView, fontSize.floatValue());
            }
        }
    }

    /**
     * Recursive method which is able to set the font size on all children that are instances of TextView.
     *
     * @param view
     * @param fontSize
     */
    private static void setFontSize(View view, float fontSize) {
        // Each recursive call catches its own exceptions, so a failure on one child is logged and
        // its siblings are still processed. The TextView overload used here takes the size in sp.
        try {
            if (view instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) view;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    setFontSize(vg.getChildAt(i), fontSize);
                }
            } else if (view instanceof TextView) {
                ((TextView) view).setTextSize(fontSize);
            }
        } catch (Exception e) {
            Log.e(AbstractQuestionTypeActivity.class.getSimpleName(), String.format("Error occured when trying to set font size with custom value", view));
        }
    }
}
