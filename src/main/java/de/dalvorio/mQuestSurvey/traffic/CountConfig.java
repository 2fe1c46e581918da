/*
 * Holds the traffic-count settings, read from a questionnaire's element and text properties, in
 * one lazily created object that every caller shares. Callers fill it in three separate steps:
 * initializeCategories, initializeCategoryColors and initializeCategoryLimits. The getters for
 * categories, colors and limits read the state those steps leave behind, so each getter expects
 * its step to have run first. A configured category list is padded or cut to five entries, and
 * each entry carries per-column count flags and column texts. The nested Selection class persists
 * the user's choice among the five categories through the properties DAO.
 */
package de.dalvorio.mQuestSurvey.traffic;

import android.content.Context;
import android.text.TextUtils;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.SurveyModel;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.ui.model.IQuestionnaire;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.utils.MQuest2D;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class CountConfig {

    /**
     * Set by initializeCategories and null until then, so getCategories and getSelectedCategories
     * depend on that call having happened first.
     */
    private Category[] categories;
    private CategoryColors categoryColors;
    /**
     * After initializeCategoryLimits this holds five entries, one per category position from 0 to
     * 4, and unconfigured positions hold noLimits.
     */
    private List<CategoryLimits> categoryLimits;
    /**
     * These values apply only until initializeCategories overwrites them from questionnaire
     * properties. stockUpSkippedStops starts false here, but it reads as true when the property is
     * absent.
     */
    public boolean stockUpSkippedStops = false;
    public boolean useCountScreen2 = false;
    public boolean showColumnSums = true;
    public boolean longPressToDecrement = true;
    /**
     * Hex ARGB strings with no leading '#'; CategoryColors.parseColor adds the '#' before parsing.
     */
    private final String DEFAULT_CATEGORY_COLOR = "ffCCCCCC";
    private final String DEFAULT_TEXT_COLOR = "ff333333";

    /**
     * Every caller of instance() shares this object, so the settings from the most recent
     * initialize calls apply everywhere.
     */
    private static CountConfig instance;

    private CountConfig() {

    }

    public static CountConfig instance() {
        if (instance == null) {
            instance = new CountConfig();
        }
        return instance;
    }

    /**
     * Reads the four boolean flags first, then builds the category array. Each category then gets
     * its column count flags, looked up by the 1-based userIndex, and its column texts, looked up
     * by the 0-based index. Because of the cast to IBQuestionnaire, a questionnaire of any other
     * IQuestionnaire type throws ClassCastException here.
     */
    public void initializeCategories(IQuestionnaire questionnaire) {
        stockUpSkippedStops = isStockUpSkippedStopsWithZeroConfigured(questionnaire);
        useCountScreen2 = isUseCountScreen2(questionnaire);
        showColumnSums = doShowColumnSums(questionnaire);
        longPressToDecrement = canLongPressToDecrement(questionnaire);
        categories = CountConfig.getCategories((IBQuestionnaire)questionnaire);
        Map<Integer, Category.ColumnTexts> columnTextsMap = Category.ColumnTexts.initialize(questionnaire);
        for (Category category : categories) {
            category.setCountConfig(getCategoryConfiguration(category.userIndex, questionnaire));
            // ColumnTexts.initialize fills keys 0 to 4, and getCategories returns either one
            // category at index 0 or five at indices 0 to 4, so every category gets texts.
            category.setColumnTexts(columnTextsMap.get(category.index));
        }
    }

    /**
     * With selection true, returns a new array holding only enabled categories; entries with blank
     * names are disabled. With false, returns the stored array itself, so changing its elements
     * changes the shared config.
     */
    public Category[] getCategories(boolean selection) {
        if (selection) {
            List<Category> result = new ArrayList<>();
            for (Category category : categories) {
                if (category.enabled) {
                    result.add(category);
                }
            }
            return result.toArray(new Category[0]);
        } else {
            return categories;
        }
    }

    /**
     * Works like getCategories, except a category must also be selected at the same position in
     * selections; positions past the end of selections count as selected. Example: with five
     * enabled categories and selections {true, false}, the result is categories 0, 2, 3 and 4.
     */
    public Category[] getSelectedCategories(boolean selection, boolean[] selections) {
        if (selection) {
            List<Category> result = new ArrayList<>();
            int index = 0;
            for (Category category : categories) {
                boolean selected = index < selections.length ? selections[index] : true;
                if (category.enabled && selected) {
                    result.add(category);
                }
                index++;
            }
            return result.toArray(new Category[0]);
        } else {
            return categories;
        }
    }

    /**
     * Each of these four readers gives the value used when the questionnaire lacks the property:
     * true here, true for column sums, false for the second count screen and true for long-press
     * decrement.
     */
    private boolean isStockUpSkippedStopsWithZeroConfigured(IQuestionnaire currentQuestionnaire) {
        return SurveyModel.getQuestionnaireElementProperty(currentQuestionnaire, "traffic_stop_stock_up_with_zero_if_skipped", true);
    }

    private boolean doShowColumnSums(IQuestionnaire currentQuestionnaire) {
        return SurveyModel.getQuestionnaireElementProperty(currentQuestionnaire, "traffic_column_sums", true);
    }

    private boolean isUseCountScreen2(IQuestionnaire currentQuestionnaire) {
        return SurveyModel.getQuestionnaireElementProperty(currentQuestionnaire, "traffic_count_screen_2", false);
    }

    private boolean canLongPressToDecrement(IQuestionnaire currentQuestionnaire) {
        return SurveyModel.getQuestionnaireElementProperty(currentQuestionnaire, "traffic_count_screen_2_long_press_to_decrement", true);
    }

    /**
     * Builds exactly five entries from traffic_count_limit_cat_1 to traffic_count_limit_cat_5 in
     * order, so list index i holds the limits for userIndex i+1. A null questionnaire leaves the
     * list empty, and getCategoryLimits then returns noLimits for every index.
     */
    public void initializeCategoryLimits(IQuestionnaire questionnaire) {
        categoryLimits = new ArrayList<>();
        if (questionnaire == null) {
            return;
        }

        for (int i = 1; i <= 5; i++) {
            String limits = ElementPropertiesReader.getStringValue(questionnaire.getElementproperties(), "traffic_count_limit_cat_" + String.valueOf(i), null);
            // An absent or empty property still adds a noLimits entry, which keeps list positions
            // aligned with category indices.
            if (limits != null && limits.length() != 0) {
                // This local variable shadows the field, so the next line needs
                // this.categoryLimits. The else branch can use the bare name because the local is
                // out of scope there.
                CategoryLimits categoryLimits = CategoryLimitsKt.parseLimits(limits);
                this.categoryLimits.add(categoryLimits);
            } else {
                categoryLimits.add(CategoryLimitsKt.noLimits());
            }
        }
    }

    /**
     * An index beyond the list falls back to noLimits. The list is null until
     * initializeCategoryLimits has run, so that call must come first.
     */
    public CategoryLimits getCategoryLimits(int index) {
        if (categoryLimits.size() > index) {
            return categoryLimits.get(index);
        } else {
            return CategoryLimitsKt.noLimits();
        }
    }

    /**
     * Two labels for the left and right count buttons, filled by getCountLabelConfig. As a
     * non-static inner class it belongs to a CountConfig instance.
     */
    public class Texts {
        public String outLabel;
        public String inLabel;
    }

    /**
     * Keeps the color strings exactly as read from the properties and converts them to ARGB ints
     * on every request, passing MQuest2D.parseColor the fallback that fits each case. On an
     * instance built for a null questionnaire or null properties, the selected-color arrays stay
     * null and their getters return the fallbacks.
     */
    public static class CategoryColors {

        /**
         * Fallback for selected category colors when useCountScreen2 is on; DEFAULT_COLOR is the
         * fallback otherwise.
         */
        public static final int DEFAULT_COLOR_2G = 0xFF999999;
        public static final int DEFAULT_COLOR = -1;
        /**
         * Int form of the same value as the outer DEFAULT_TEXT_COLOR string.
         */
        final int DEFAULT_TEXT_COLOR = 0xFF333333;

        /**
         * Indexed by category index; a category whose index lies past the end of an array gets the
         * fallback.
         */
        String[] selectedCategoryColors;
        String[] selectedCategoryTextColors;
        String defaultCategoryColor;
        String defaultCategoryTextColor;

        /**
         * True only when the selected-colors property produced at least one entry; text colors and
         * default colors are not checked.
         */
        public boolean isConfigAvailable() {
            return selectedCategoryColors != null && selectedCategoryColors.length > 0;
        }

        public int getSelectedCategoryColor(int categoryIndex) {
            // The fallback depends on useCountScreen2 in the shared instance, so
            // initializeCategories should have run for the current questionnaire before colors are
            // requested.
            int defaultColor = CountConfig.instance().useCountScreen2 ? DEFAULT_COLOR_2G : DEFAULT_COLOR;
            // Example: with two configured colors, category index 3 gets the fallback without any
            // parsing.
            if (selectedCategoryColors != null && categoryIndex < selectedCategoryColors.length) {
                return parseColor(selectedCategoryColors[categoryIndex], defaultColor);
            }
            return defaultColor;
        }

        public int getDefaultCategoryColor() {
            return parseColor(defaultCategoryColor, DEFAULT_COLOR);
        }

        public int getSelectedCategoryTextColor(int categoryIndex) {
            if (selectedCategoryTextColors != null && categoryIndex < selectedCategoryTextColors.length) {
                return parseColor(selectedCategoryTextColors[categoryIndex], DEFAULT_TEXT_COLOR);
            }
            return DEFAULT_TEXT_COLOR;
        }

        public int getDefaultCategoryTextColor() {
            return parseColor(defaultCategoryTextColor, DEFAULT_TEXT_COLOR);
        }

        /**
         * Property values carry no '#', so it is added here before parsing, and a value that
         * cannot be parsed falls back to defaultColorValue.
         */
        private int parseColor(final String colorString, final int defaultColorValue) {
            return MQuest2D.parseColor("#" + colorString, defaultColorValue);
        }
    }

    public CategoryColors getCategoryColors() {
        return categoryColors;
    }

    /**
     * Replaces the colors object as a whole; before the first call, getCategoryColors returns
     * null.
     */
    public void initializeCategoryColors(IQuestionnaire questionnaire) {
        categoryColors = getCountCategoryColorConfig(questionnaire);
    }

    /**
     * A null questionnaire or null element properties gives an object whose four fields are all
     * null. Otherwise unset selected lists become empty arrays, and the default colors fall back
     * to the outer string constants.
     */
    private CategoryColors getCountCategoryColorConfig(IQuestionnaire questionnaire) {
        CategoryColors colors = new CategoryColors();
        if (questionnaire == null) {
            return colors;
        }
        String elementProperties = questionnaire.getElementproperties();
        if (elementProperties == null) {
            return colors;
        }
        colors.selectedCategoryColors = getSelectedCategoryColors(elementProperties);
        colors.selectedCategoryTextColors = getSelectedCategoryTextColors(elementProperties);
        colors.defaultCategoryColor = getDefaultCategoryColor(elementProperties);
        colors.defaultCategoryTextColor = getDefaultCategoryTextColor(elementProperties);
        return colors;
    }

    private String[] getSelectedCategoryColors(String elementProperties) {
        return getHexArgbColorsFromElementProperties(elementProperties, "traffic_count_category_selected_colors");
    }

    private String[] getSelectedCategoryTextColors(String elementProperties) {
        return getHexArgbColorsFromElementProperties(elementProperties, "traffic_count_category_selected_text_colors");
    }

    private String getDefaultCategoryColor(String elementProperties) {
        return getHexArgbColorFromElementProperties(elementProperties, "traffic_count_category_default_color", DEFAULT_CATEGORY_COLOR);
    }

    private String getDefaultCategoryTextColor(String elementProperties) {
        return getHexArgbColorFromElementProperties(elementProperties, "traffic_count_category_default_text_color", DEFAULT_TEXT_COLOR);
    }

    // Colors are configured as a ';'-separated list of hex ARGB values
    private String[] getHexArgbColorsFromElementProperties(String elementProperties, String key) {
        // A missing property gives an empty array rather than null, which keeps isConfigAvailable
        // false.
        String value = ElementPropertiesReader.getStringValue(elementProperties, key, null);
        if (value == null) {
            return new String[0];
        }
        // TextUtils.split keeps empty entries, so "a;;b" gives three elements with an empty middle
        // one, and an empty value gives zero elements and falls through to the empty array.
        String[] colors = TextUtils.split(value, ";");
        if (colors != null && colors.length != 0) {
            return colors;
        }
        return new String[0];
    }

    private String getHexArgbColorFromElementProperties(String elementProperties, String key, String defaultValue) {
        return ElementPropertiesReader.getStringValue(elementProperties, key, defaultValue);
    }

    /**
     * False for null or empty input; returns true at the first true element.
     */
    public static boolean containsTrue(boolean[] list) {
        if (list == null || list.length == 0) {
            return false;
        }
        for (boolean value : list) {
            if (value) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unboxes each element, so a null element throws NullPointerException; a null list returns
     * null.
     */
    public static boolean[] toPrimitiveArray(List<Boolean> booleanList) {
        if (booleanList == null) {
            return null;
        }
        boolean[] primitives = new boolean[booleanList.size()];
        for (int index = 0; index < booleanList.size(); index++) {
            primitives[index] = booleanList.get(index);
        }
        return primitives;
    }

    /**
     * Copies the arguments in order into a new Vector; no arguments or a null array give an empty
     * Vector.
     */
    public static Vector<String> vectorWith(String... texts) {
        Vector<String> result = new Vector<String>();
        if (texts != null && texts.length != 0) {
            for (String text : texts) {
                result.add(text);
            }
        }
        return result;
    }

    /**
     * One count category. index is its 0-based position, and userIndex is the 1-based number that
     * build derives from it, used in property keys such as traffic_count_category_configuration_N.
     */
    public static class Category {

        public String name;
        public int index;
        public int userIndex;
        public boolean enabled;
        /**
         * Maps "o", "i" and "m" to whether columns 1, 2 and 3 may be counted; null until
         * setCountConfig is called.
         */
        private HashMap<String, Boolean> countConfig;
        private ColumnTexts columnTexts;

        public static Category build(String name, int index, boolean enabled) {
            Category category = new Category();
            category.name = name;
            category.index = index;
            category.userIndex = index + 1;
            category.enabled = enabled;
            return category;
        }

        public void setCountConfig(HashMap<String, Boolean> config) {
            this.countConfig = config;
        }

        public void setColumnTexts(ColumnTexts columnTexts) {
            this.columnTexts = columnTexts;
        }

        public static class ColumnTexts {

            /**
             * Always builds entries for positions 0 to 4, however many categories are configured.
             * Each header and button label falls back to the localized outgoing, incoming or
             * manning label of its column. Example: position 1 reads its first column title from
             * traffic_category_2_column_1_title.
             */
            public static Map<Integer, ColumnTexts> initialize(IQuestionnaire questionnaire) {
                String outgoingText = I18NTexts.getI18NText("OUTGOING_LABEL");
                String incomingText = I18NTexts.getI18NText("INCOMING_LABEL");
                String manningText = I18NTexts.getI18NText("MANNING_LABEL");

                int categories = 5;

                Map<Integer, ColumnTexts> columnTextsMap = new HashMap<>();

                for (int i = 0; i < categories; i++) {
                    int userIndex = i + 1;
                    ColumnTexts columnTexts = new Category.ColumnTexts();
                    columnTexts.column1Header = SurveyModel.getQuestionnaireTextProperty(questionnaire, "traffic_category_" + userIndex + "_column_1_title", outgoingText);
                    columnTexts.column2Header = SurveyModel.getQuestionnaireTextProperty(questionnaire, "traffic_category_" + userIndex + "_column_2_title", incomingText);
                    columnTexts.column3Header = SurveyModel.getQuestionnaireTextProperty(questionnaire, "traffic_category_" + userIndex + "_column_3_title", manningText);
                    columnTexts.button1Label = SurveyModel.getQuestionnaireTextProperty(questionnaire, "traffic_category_" + userIndex + "_column_1_button", outgoingText);
                    columnTexts.button2Label = SurveyModel.getQuestionnaireTextProperty(questionnaire, "traffic_category_" + userIndex + "_column_2_button", incomingText);
                    columnTexts.button3Label = SurveyModel.getQuestionnaireTextProperty(questionnaire, "traffic_category_" + userIndex + "_column_3_button", manningText);

                    columnTextsMap.put(i, columnTexts);
                }

                return columnTextsMap;
            }

            public String column1Header;
            public String column2Header;
            public String column3Header;
            public String button1Label;
            public String button2Label;
            public String button3Label;
        }

        // Columns: 1 = outgoing, 2 = incoming, 3 = manning
        public boolean canCount(int column) {
            // With no config set, every column can be counted.
            if (countConfig == null) {
                return true;
            }

            // Unboxing would throw if a key were missing, but every map from
            // getCategoryConfiguration holds all three keys. Column numbers outside 1 to 3 count
            // as countable.
            switch (column) {
                case 1:
                    return countConfig.get("o");
                case 2:
                    return countConfig.get("i");
                case 3:
                    return countConfig.get("m");
            }
            return true;
        }

        public ColumnTexts getColumnTexts() {
            return columnTexts;
        }

        public static class Selection {

            /**
             * Sets all five selections to true and persists them, overwriting any stored value.
             */
            public static boolean[] initialize(Context context) {
                boolean[] selection = new boolean[5];
                for (int i = 0; i < 5; i++) {
                    selection[i] = true;
                }
                MQuest.getInstance(context).getBaseFactory().getMQuestPropertiesDAO()
                        .setBooleanArray(MQuestConfigurationKeys.TRAFFIC_COUNT_CATEGORY_SELECTION_INDICATORS, selection, true);
                return selection;
            }

            /**
             * Unlike initialize, this only builds the all-true array and does not persist it.
             */
            public static boolean[] defaultValues(int length) {
                boolean[] selection = new boolean[length];
                for (int i = 0; i < length; i++) {
                    selection[i] = true;
                }
                return selection;
            }

            public static void save(boolean[] selection, Context context) {
                MQuest.getInstance(context).getBaseFactory().getMQuestPropertiesDAO()
                        .setBooleanArray(MQuestConfigurationKeys.TRAFFIC_COUNT_CATEGORY_SELECTION_INDICATORS, selection, true);
            }

            /**
             * Returns the stored array. If none is stored, it stores and returns five true values.
             */
            public static boolean[] load(Context context) {
                boolean[] selection = MQuest.getInstance(context).getBaseFactory().getMQuestPropertiesDAO()
                        .getBooleanArray(MQuestConfigurationKeys.TRAFFIC_COUNT_CATEGORY_SELECTION_INDICATORS, true, false);
                if (selection != null) {
                    return selection;
                } else {
                    selection = initialize(context);
                    return selection;
                }
            }

            /**
             * True unless the stored selection is empty or all false, and on first use it persists
             * the all-true default as a side effect.
             */
            public static boolean available(Context context) {
                return containsTrue(load(context));
            }

            /**
             * Looks up the questionnaire by id and reads
             * traffic_count_category_remember_selection. A null id, a null context, an unknown
             * questionnaire or a missing property all give false.
             */
            public static boolean doRemember(String questionnaireId, Context context) {
                if (questionnaireId == null || context == null) {
                    return false;
                }

                IBQuestionnaire questionnaire = MQuest.getInstance(context).getBaseFactory().getQnnaireDAO().
                        getQuestionnaire(questionnaireId, null);

                if (questionnaire == null) {
                    return false;
                }

                return ElementPropertiesReader.getBoolValue(questionnaire.getElementproperties(),
                        "traffic_count_category_remember_selection", false);
            }
        }
    }

    /**
     * Expects a value of exactly three ';'-separated parts, for outgoing, incoming and manning.
     * Example: "1;x;1" gives o=true, i=false, m=true. A null questionnaire, a missing property or
     * a different number of parts, such as "1;1", gives all three true.
     */
    public HashMap<String, Boolean> getCategoryConfiguration(int categoryUserIndex, IQuestionnaire currentQuestionnaire) {
        if (currentQuestionnaire == null) {
            return defaultCategoryConfiguration();
        }
        String value = ElementPropertiesReader.getStringValue(currentQuestionnaire.getElementproperties(), "traffic_count_category_configuration_" + String.valueOf(categoryUserIndex), null);
        if (value == null) {
            return defaultCategoryConfiguration();
        }
        // The limit of -1 keeps trailing empty parts, so "1;1;" counts as three parts, and its
        // last part disables manning.
        String[] parts = value.split(";", -1);
        if (parts.length != 3) {
            return defaultCategoryConfiguration();

        }
        HashMap<String, Boolean> configuration = new HashMap<>();
        configuration.put("o", isCategoryConfigurationEnabled(parts[0]));
        configuration.put("i", isCategoryConfigurationEnabled(parts[1]));
        configuration.put("m", isCategoryConfigurationEnabled(parts[2]));
        return configuration;
    }

    private HashMap<String, Boolean> defaultCategoryConfiguration() {
        HashMap<String, Boolean> configuration = new HashMap<>();
        configuration.put("o", true);
        configuration.put("i", true);
        configuration.put("m", true);
        return configuration;
    }

    /**
     * A part is enabled only when, after trimming, it is non-blank and not "x"; both " x " and ""
     * disable.
     */
    private boolean isCategoryConfigurationEnabled(String value) {
        return value != null && value.trim().length() > 0 && !value.trim().equals("x");
    }

    /**
     * Splits the "categories" text property on ';' and builds one category per entry, disabling
     * entries with empty names. It then pads the list to five with disabled unnamed categories, or
     * drops entries beyond five. Example: "Bus;;Tram" gives Bus (enabled), an empty disabled slot,
     * Tram (enabled) and two disabled padding slots. A missing questionnaire, missing text
     * properties or a missing or empty property returns one enabled category with the localized
     * default name instead.
     */
    public static Category[] getCategories(IBQuestionnaire questionnaire) {

        Category[] defaultResult = new Category[]{Category.build(I18NTexts.getI18NText("TRAFFIC_DEFAULT_COUNT_CATEGORY"),
                0, true)};


        if (questionnaire == null || questionnaire.getTextproperties() == null) {
            return defaultResult;
        }

        Object categories = questionnaire.getTextproperties().get("categories");

        if (categories == null) {
            return defaultResult;
        }

        // The cast assumes the property value is a String; a value of any other type throws
        // ClassCastException.
        String categoriesText = (String) categories;

        if (categoriesText.length() == 0) {
            return defaultResult;
        }

        // String.split drops trailing empty entries, so "Bus;Tram;;" gives two entries before
        // padding. A value made only of separators gives an empty array, which the next check
        // catches.
        String[] split = categoriesText.split(";");

        if (split == null || split.length == 0) {
            return defaultResult;
        }

        List<Category> result = new ArrayList<>();

        for (int index = 0; index < split.length; index++) {
            String value = split[index];
            Category category = Category.build(value, index, !StringUtil.isNullOrEmptyString(value));
            result.add(category);
        }

        if (result.size() > 5) {
            // subList returns a view of the list, and toArray below copies it into a new array.
            result = result.subList(0, 5);
        } else if (result.size() < 5) {
            for (int index = result.size(); index < 5; index++) {
                String value = "";
                Category category = Category.build(value, index, false);
                result.add(category);
            }
        }

        return result.toArray(new Category[0]);
    }

    /**
     * Reads the labels for the left and right count buttons, with fallbacks the caller supplies;
     * the one-argument overload passes null for both fallbacks.
     */
    public Texts getCountLabelConfig(IQuestionnaire questionnaire, String outLabelDefault, String inLabelDefault) {
        Texts texts = new Texts();
        texts.outLabel = SurveyModel.getQuestionnaireTextProperty(questionnaire, "traffic_left_count_button_label", outLabelDefault);
        texts.inLabel = SurveyModel.getQuestionnaireTextProperty(questionnaire, "traffic_right_count_button_label", inLabelDefault);
        return texts;
    }

    public Texts getCountLabelConfig(IQuestionnaire questionnaire) {
        return getCountLabelConfig(questionnaire, null, null);
    }

    /**
     * A null questionnaire gives true, the same as the property's default.
     */
    public boolean hasEmptyLastStop(IQuestionnaire questionnaire) {
        if (questionnaire == null) {
            return true;
        }

        return ElementPropertiesReader.getBoolValue(questionnaire.getElementproperties(),
                "traffic_count_list_add_empty_last_stop", true);
    }

    /**
     * A null questionnaire gives false, the same as the property's default.
     */
    public boolean validateFirstAndLastStop(IQuestionnaire questionnaire) {
        if (questionnaire == null) {
            return false;
        }

        return ElementPropertiesReader.getBoolValue(questionnaire.getElementproperties(),
                "traffic_count_validation_at_first_and_last_stop", false);
    }

}
