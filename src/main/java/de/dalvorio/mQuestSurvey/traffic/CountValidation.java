/*
 * Shows warning dialogs when a count entered on the count screen breaks a rule: an out count
 * reaching 1 at the first stop, an in count reaching 1 at the end stop, or a value passing the
 * limits that CountConfig holds for a category. The increment entry points take one
 * CountValues.Update, while the correction entry points take old and new arrays with out at index
 * 0 and in at index 1. The three limit checks all pass their CategoryLimits results to
 * handleCountLimitChecks, which labels each exceeded result and hands the text lines to
 * showCountLimitViolationInfo for a single dialog. Nothing is stored; each call reads the
 * CountConfig singleton and the controller afresh, and the dialogs only warn without changing any
 * value.
 */
package de.dalvorio.mQuestSurvey.traffic;

import android.app.Activity;
import android.text.TextUtils;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuestSurvey.traffic.ui.controller.CountController;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * A class with whom the validation of count values can be triggered.
 *
 */
public class CountValidation {

    /**
     * Checks the new count value if it is valid. A invalidity can be:
     * start stop out count is 1
     * last stop in count is 1
     */
    public static void validateCountValueIncrement(int countIndicator,
            CountValues.Update update, CountController controller,
            Activity context) {
        // Stops other than 1 and the controller's end stop can never produce a warning here, so
        // they return before the configuration is read.
        int stopIdx = update.getStopIndex();
        if ((stopIdx != 1) && (stopIdx != controller.getEndStopIndex()))
            return;
        CountConfig config = CountConfig.instance();
        // The questionnaire's configuration can switch the first/last stop check off entirely.
        if (!config.validateFirstAndLastStop(controller.getQuestionnaire())) {
            return;
        }
        String message = null;
        Integer newValue = update.getNewValue();
        // count indicator: 1 = out, 2 = in
        switch (countIndicator) {
        case 2:
            // The test is == 1, not >= 1, so only the step from 0 to 1 warns. For example, at the
            // end stop with indicator 2, a new value of 1 warns, while a later increment to 2
            // stays silent. A null new value never warns.
            if ((newValue != null) && (newValue.intValue() == 1)
                    && (stopIdx == controller.getEndStopIndex()))
                message = "TRAFFIC_IN_VALUE_AT_LAST_STOP";
            break;

        case 1:
            if ((newValue != null) && (newValue.intValue() == 1) && (stopIdx == 1))
                message = "TRAFFIC_OUT_VALUE_AT_FIRST_STOP";
            break;

        default:
            break;
        }
        // dialog type 4 is a warning dialog
        if (message != null)
            DialogFactory.displayOkDialog(context,
                    I18NTexts.getI18NText("GENERIC_CAUTION"),
                    I18NTexts.getI18NText(message), 4,
                    null);
    }

    /**
     * Correction counterpart of validateCountValueIncrement: vehicleCategoryIndex is compared
     * against 1 and the end stop index, and both out and in are checked in one call, with their
     * texts appended into a single dialog.
     */
    public static void validateCountValueOnCorrect(int vehicleCategoryIndex,
            int[] oldValues, int[] newValues, CountController controller,
            Activity context) {
        if ((vehicleCategoryIndex != 1)
                && (vehicleCategoryIndex != controller.getEndStopIndex()))
            return;
        CountConfig config = CountConfig.instance();
        if (!config.validateFirstAndLastStop(controller.getQuestionnaire())) {
            return;
        }
        StringBuffer buffer = new StringBuffer();
        int oldValue;
        int newValue;

        // check OUT value at first stop
        int OUT = 0;
        oldValue = oldValues[OUT];
        newValue = newValues[OUT];
        // Fires only when the value crosses from below 1 to 1 or more. For example, old 0 and new
        // 3 warns, but old 2 and new 5 does not, so a correction that keeps a nonzero count
        // nonzero adds nothing.
        if ((vehicleCategoryIndex == 1)
                && (oldValue < 1) && (newValue >= 1))
            buffer.append(I18NTexts.getI18NText("TRAFFIC_OUT_VALUE_AT_FIRST_STOP"));

        // check IN value at last stop
        int IN = 1;
        oldValue = oldValues[IN];
        newValue = newValues[IN];
        if ((vehicleCategoryIndex == controller.getEndStopIndex())
                && (oldValue < 1) && (newValue >= 1))
            buffer.append(I18NTexts.getI18NText("TRAFFIC_IN_VALUE_AT_LAST_STOP"));

        // An empty buffer means neither crossing happened, and no dialog is shown.
        if (buffer.length() > 0)
            DialogFactory.displayOkDialog(context,
                    I18NTexts.getI18NText("GENERIC_CAUTION"),
                    buffer.toString(), 4, null);
    }

    /**
     * Checks one changed count, identified by countIndicator, against the limits of the category
     * looked up by Category.index. The category is passed on so the label can use its column
     * texts.
     */
    public static void validateLimitsOnIncrement(int countIndicator,
            CountConfig.Category category, CountValues.Update change,
            CountController controller, Activity context) {
        int categoryIndex = category.index;
        CategoryLimits limits = CountConfig.instance().getCategoryLimits(
                categoryIndex);
        CategoryLimits.CheckResult result = limits.exceeded(countIndicator,
                change.getOldValue(), change.getNewValue());
        handleCountLimitChecks(controller, context, category, result);
    }

    /**
     * Both directions are checked even if only one changed, and each exceeded result becomes one
     * line of the same dialog.
     */
    public static void validateLimitsOnCorrect(
            CountConfig.Category category, int[] oldValues, int[] newValues,
            CountController controller, Activity context) {
        int categoryIndex = category.index;
        CategoryLimits limits = CountConfig.instance().getCategoryLimits(
                categoryIndex);
        // indicator 1 (out) is at array index 0, indicator 2 (in) at index 1
        CategoryLimits.CheckResult outResult = limits.exceeded(
                1, oldValues[0],
                newValues[0]);
        CategoryLimits.CheckResult inResult = limits.exceeded(2,
                oldValues[1], newValues[1]);
        handleCountLimitChecks(controller, context, category, outResult,
                inResult);
    }

    /**
     * categories, oldValues and newValues are walked in parallel by position, so both arrays need
     * at least categories.length entries.
     */
    public static void validateManningLimits(CountConfig.Category[] categories,
            int[] oldValues, int[] newValues, CountController controller,
            Activity context) {
        List results = new ArrayList();
        CategoryLimits limits;
        CategoryLimits.CheckResult result;
        for (int i = 0; i < categories.length; i++) {
            // limits are indexed by Category.index, not by the position among the enabled categories
            limits = CountConfig.instance().getCategoryLimits(categories[i].index);
            // indicator 3 is manning
            result = limits.exceeded(3,
                    Integer.valueOf(oldValues[i]), Integer.valueOf(newValues[i]));
            results.add(result);
        }
        CategoryLimits.CheckResult[] arrayofCheckResults = (CategoryLimits.CheckResult[]) results
                .toArray(new CategoryLimits.CheckResult[0]);
        // A null category makes countIndictorName fall back to the localized manning label for
        // every line.
        handleCountLimitChecks(controller, context, null, arrayofCheckResults);
    }

    /**
     * The out and in labels come from the questionnaire's count label config, with the localized
     * OUTGOING_LABEL and INCOMING_LABEL texts handed in. Each exceeded result yields a line of the
     * form label, " - ", limit text, ": ", limit; results within their limits add nothing.
     */
    private static void handleCountLimitChecks(CountController controller,
            Activity context, CountConfig.Category category,
            CategoryLimits.CheckResult... results) {
        List msgs = new ArrayList();
        CategoryLimits.CheckResult result;
        String countIndicatorName;
        CountConfig config = CountConfig.instance();
        CountConfig.Texts countLabelConfig = config.getCountLabelConfig(
                controller.getQuestionnaire(),
                I18NTexts.getI18NText("OUTGOING_LABEL"),
                I18NTexts.getI18NText("INCOMING_LABEL"));
        for (CategoryLimits.CheckResult arrayOfResult : results) {
            result = arrayOfResult;
            if (result.getExceedsLimit()) {
                countIndicatorName = countIndictorName(
                        result.getCountIndicator(), countLabelConfig, category);
                msgs.add(countIndicatorName
                        + " - "
                        + I18NTexts.getI18NText("TRAFFIC_COUNT_VALUE_LIMIT")
                        + ": " + result.getLimit());
            }
        }
        String[] desc = (String[]) msgs.toArray(new String[0]);
        showCountLimitViolationInfo(desc, context);
    }

    /**
     * Uses the category's column header when count screen 2 is in use, otherwise the configured
     * out/in label or the localized manning text. Any indicator other than 1, 2 or 3 yields an
     * empty string.
     */
    private static String countIndictorName(int countIndicator,
            CountConfig.Texts countLabelConfig, CountConfig.Category category) {
        CountConfig config = CountConfig.instance();
        String indicatorName = "";
        // without a category (manning limits of several categories) the column texts of count screen 2 are unknown
        boolean useCS2 = config.useCountScreen2 && category != null
                && category.getColumnTexts() != null;
        // count indicator: 1 = out, 2 = in, 3 = manning
        switch (countIndicator) {
        case 1:
            indicatorName = useCS2 ? category.getColumnTexts().column1Header
                    : countLabelConfig.outLabel;
            break;

        case 2:
            indicatorName = useCS2 ? category.getColumnTexts().column2Header
                    : countLabelConfig.inLabel;
            break;

        case 3:
            indicatorName = useCS2 ? category.getColumnTexts().column3Header
                    : I18NTexts.getI18NText("MANNING_LABEL");
        }

        return indicatorName;
    }

    private static void showCountLimitViolationInfo(String[] msgs,
            Activity context) {
        // No exceeded limits means no dialog is shown.
        if (msgs.length == 0)
            return;
        String source = TextUtils.join("\n", msgs);
        if (source != null) {
            StringBuilder b = new StringBuilder();
            // The dialog body is the localized intro, a blank line, one line per violation,
            // another blank line and the localized request to check the input.
            b.append(I18NTexts.getI18NText("TRAFFIC_COUNT_LIMITS_EXCEEDED_MESSAGE"));
            b.append("\n\n");
            b.append(source);
            b.append("\n\n");
            b.append(I18NTexts.getI18NText("GENERIC_CHECK_INPUT_AND_CORRECT_IF_NECESSARY"));
            DialogFactory.displayOkDialog(context,
                    I18NTexts.getI18NText("GENERIC_CAUTION"), b.toString(),
                    4, null);
        }
    }
}
