/*
 * Shows a time picker for a survey answer and keeps the chosen hour and minute in a
 * TimePickerValues model. On init, the stored response text is parsed from the CX time format,
 * falling back to the current time when the text is empty or invalid. The view is bound from that
 * model and picker changes update it. prepareSurveyElementResponse writes the model back as CX
 * text into the element's response. There is exactly one response view.
 */
package de.dalvorio.mQuestSurvey.survey.content;

import android.widget.TimePicker;

import de.dalvorio.core.mese.util.CompatibilityUtil;
import de.dalvorio.core.mese.util.DateTimeUtil;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuestSurvey.survey.AbstractSurveyElementContentProvider;
import de.dalvorio.mQuestSurvey.survey.viewholder.AbstractViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.TimePickerViewHolder;

import java.util.Calendar;

public class TimePickerContentProvider extends AbstractSurveyElementContentProvider<TimePickerContentProvider.TimePickerValues> {


    public TimePickerContentProvider(ISurveyElement element) {
        super(element);
    }

    @Override
    protected void initResponseSectionModel() {
        // Parsing never yields null, so an element with no response text starts out showing the
        // device's current time.
        TimePickerValues timeValues = TimePickerValues.fromCXTimeFormat(data.getSurveyElement().getResponse().getResponseText());
        data.setResponse(timeValues);
    }

    @Override
    protected void bindViewInResponseSectionAt(int position, AbstractViewHolder abstractViewHolder) {
        final TimePickerViewHolder viewHolder = (TimePickerViewHolder)abstractViewHolder;

        if (data.getResponse() != null) {
            viewHolder.setTime(data.getResponse().hour, data.getResponse().minute);
        }
        // The enabled state is applied on every bind, so it follows disableResponseSection even
        // when the model is absent.
        viewHolder.setEnabled(!disableResponseSection());
    }

    @Override
    protected void prepareSurveyElementResponse() {
        TimePickerContentProvider.TimePickerValues response = data.getResponse();
        if (response != null) {
            data.getSurveyElement().getResponse().setResponseText(response.toCXTimeFormat());
        }
    }

    @Override
    protected int getResponseViewType(int position) {
        return 304;
    }

    @Override
    protected int getResponseSectionViewCount() {
        return 1;
    }

    @Override
    protected void onResponseTimeChanged(int position, TimePicker timePickerView, int hour, int minute) {
        // If no model exists yet, the first change only creates it. Later changes update the
        // existing model in place and trigger the delayed reaction.
        if (data.getResponse() == null) {
            data.setResponse(new TimePickerValues(hour, minute));
        } else {
            data.getResponse().setTime(hour, minute);
            triggerReaction_withDelay();
        }
    }

    @Override
    protected void resetChoiceForCoding(boolean canCodeResults) {

    }

    public static class TimePickerValues {
        private int hour;
        private int minute;

        public static TimePickerValues fromCXTimeFormat(String cxTimeFormat) {
            // Null or empty input yields the current time at once. Otherwise DateTimeUtil splits
            // the text, and if isValidTime rejects the parts the current time is used again. The
            // method therefore never returns null.
            TimePickerValues values = (cxTimeFormat == null || CompatibilityUtil.isEmpty(cxTimeFormat)) ? getTimeNow() : null;
            if (values == null) {
                int[] parts = DateTimeUtil.getTimeOutOfCxFormat(cxTimeFormat);
                values = DateTimeUtil.isValidTime(parts)? new TimePickerValues(parts[0], parts[1]) : getTimeNow();
            }
            return values;
        }

        public TimePickerValues(int hour, int minute) {
            setTime(hour, minute);
        }

        public void setTime(int hour, int minute) {
            this.hour = hour;
            this.minute = minute;
        }

        /**
         * Packs hour and minute as a two-element array for DateTimeUtil.getCxTimeFormat, the same
         * layout that fromCXTimeFormat reads back as parts[0] and parts[1].
         */
        public String toCXTimeFormat() {
            int[] parts = new int[]{hour, minute};
            return DateTimeUtil.getCxTimeFormat(parts);
        }

        private static TimePickerValues getTimeNow() {
            Calendar calendar = Calendar.getInstance();
            // HOUR_OF_DAY gives the 24-hour value in the device's default time zone, for example
            // 15 at 3 PM.
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            return new TimePickerValues(hour, minute);
        }
    }
}
