package de.dalvorio.mQuestSurvey.survey.content;

import android.widget.DatePicker;

import de.dalvorio.core.mese.util.CompatibilityUtil;
import de.dalvorio.core.mese.util.DateTimeUtil;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuestSurvey.survey.AbstractSurveyElementContentProvider;
import de.dalvorio.mQuestSurvey.survey.viewholder.AbstractViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.DatePickerViewHolder;

import java.util.Calendar;

/**
 * SurveyElementContentProvider that provides the logic for the datepicker
 * question type. View elements are updated and bound to the data when needed.
 *
 * It will use the CX Date values internal and convert them accordingly for
 * binding and export.
 */
public class DatePickerContentProvider
        extends AbstractSurveyElementContentProvider<DatePickerContentProvider.DatePickerValues> {

    /**
     * Date values as used by the date picker, with the month index starting
     * from 0. Converts from and to the CX date format.
     */
    public static class DatePickerValues {

        /**
         * monthOfYear is 0-based as in DatePicker and Calendar; the CX format uses 1-based months.
         */
        private int year, monthOfYear, dayOfMonth;

        public static DatePickerValues fromCXDateFormat(String cxDateFormat) {
            // Null, empty or invalid CX dates fall back to today, so this never returns null.
            if (cxDateFormat == null || CompatibilityUtil.isEmpty(cxDateFormat))
                return getDateToday();

            int[] date = DateTimeUtil.getDateOutOfCxFormat(cxDateFormat);

            if (!DateTimeUtil.isValidDate(date))
                return getDateToday();

            // E.g. CX month 3 becomes index 2.
            date[1]--; // month-index has to start from 0
            return new DatePickerValues(date[0], date[1], date[2]);
        }

        public DatePickerValues(int year, int monthOfYear, int dayOfMonth) {
            setDate(year, monthOfYear, dayOfMonth);
        }

        public void setDate(int year, int monthOfYear, int dayOfMonth) {
            this.year = year;
            this.monthOfYear = monthOfYear;
            this.dayOfMonth = dayOfMonth;
        }

        public String toCXDateFormat() {
            // E.g. index 2 becomes CX month 3.
            int month = monthOfYear + 1; // CX format month-index starts from 1
            return DateTimeUtil.getCxDateFormat(new int[] { year, month, dayOfMonth });
        }

        private static DatePickerValues getDateToday() {
            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            // Calendar.MONTH is already 0-based, so no shift is needed.
            int monthofyear = c.get(Calendar.MONTH);
            int dayofmonth = c.get(Calendar.DAY_OF_MONTH);
            return new DatePickerValues(year, monthofyear, dayofmonth);
        }

    }

    public DatePickerContentProvider(ISurveyElement surveyElement) {
        super(surveyElement);
    }

    @Override
    protected void initResponseSectionModel() {
        DatePickerValues values = DatePickerValues.fromCXDateFormat(data
                .getSurveyElement().getResponse().getResponseText());
        data.setResponse(values);
    }

    @Override
    protected int getResponseSectionViewCount() {
        return 1;
    }

    @Override
    protected int getResponseViewType(int responseIndex) {
        return 303;
    }

    @Override
    protected void bindViewInResponseSectionAt(int responseIndex, AbstractViewHolder holder) {
        DatePickerViewHolder datePickerViewHolder = (DatePickerViewHolder) holder;
        if (data.getResponse() != null) {
            datePickerViewHolder.setDate(data.getResponse().year,
                    data.getResponse().monthOfYear, data.getResponse().dayOfMonth);
        }

        datePickerViewHolder.setEnabled(!super.disableResponseSection());
    }

    @Override
    protected void prepareSurveyElementResponse() {
        DatePickerValues response = data.getResponse();

        // Without values, the stored response text stays unchanged.
        if (response != null)
            data.getSurveyElement().getResponse().setResponseText(response.toCXDateFormat());
    }

    @Override
    protected void onResponseDateChanged(int index, DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The first value from the view is only stored and triggers no reaction; later changes
        // update the stored values and trigger a delayed reaction.
        if (data.getResponse() == null) // Initial date set by view
            data.setResponse(new DatePickerValues(year, monthOfYear, dayOfMonth));

        else { // Update stored values
            data.getResponse().setDate(year, monthOfYear, dayOfMonth);

            // Trigger reaction with slight delay.
            triggerReaction_withDelay();
        }
    }

    @Override
    protected void resetChoiceForCoding(boolean bResetOnlyThisNode) {
    }
}
