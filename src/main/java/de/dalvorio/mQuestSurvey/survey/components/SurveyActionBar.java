/*
 * Fills an Android options menu from the command table of the current survey element. prepareMenu
 * turns each labelled command it knows into a menu item, and the order argument of menu.add, not
 * loop order, fixes where each item sits. When a question controller is given, it then adds
 * companion, master, traffic-focus and cancel items, which depend on questionnaire state and
 * stored properties. All methods are static and share no state, and the private helpers write
 * straight into the menu passed in.
 */
package de.dalvorio.mQuestSurvey.survey.components;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.view.MenuItemCompat;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.SurveyModel;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.traffic.CountConfig;
import de.dalvorio.mQuestSurvey.ui.controller.IQuestionTypeController;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Handles the Action Bar menu
 */
public class SurveyActionBar {

    /**
     * Initialize the menu for the corresponding Element type
     *
     * @param menu       the menu to fill
     * @param pElement   the current survey element
     * @param controller the current question controller, may be null
     * @param context    the context
     */
    @SuppressWarnings("deprecation")
    public static void prepareMenu(Menu menu, ISurveyElement pElement, IQuestionTypeController controller, Context context) {
        if (pElement == null) {
            return;
        }
        // get from QuestionModel the commands and their labels
        Hashtable<Integer, String> ht = pElement.getCommands();
        // A null command table adds nothing at all, not even the controller-dependent items
        // further down.
        if (ht != null) {
            // Hashtable key order is not defined, so the order argument of menu.add places each
            // item. For example, command 15 (order 1) sits above command 13 (order 2) whichever
            // key comes first.
            for (Enumeration<Integer> e = ht.keys(); e.hasMoreElements(); ) {
                Integer command = (Integer) e.nextElement();
                String label = ht.get(command);
                // prevent empty button labels
                if (label.equals("")) {
                    continue;
                }
                // Only the listed ids get an item here; any other id, including 14, reaches
                // default and is skipped. Items set to SHOW_AS_ACTION_NEVER always go to the
                // overflow menu.
                switch (command.intValue()) {
                case 4:
                    menu.add(0, 4, 8, label).setIcon(R.drawable.pause_interview);
                    break;
                case 3:
                    MenuItem item = menu.add(0, 3, 3, label);
                    item.setIcon(R.drawable.ic_menu_restart);
                    break;
                case 13:
                    menu.add(0, 13, 2, label).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                    break;
                case 15:
                    menu.add(0, 15, 1, label).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                    break;
                case 18:
                    menu.add(0, 18, 6, label).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                    break;
                case 101:
                    menu.add(0, 101, 7, label);
                    break;
                case 28:
                    // Unlike every other command item, 28 is added to menu group 5 instead of
                    // group 0.
                    menu.add(5, 28, 1, label).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                    break;
                case 30:
                    menu.add(0, 30, 7, label).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                    break;
                default:
                    continue;
                }
            }
            // Without a controller, only the command items added above end up in the menu.
            if (controller != null) {
                IBQuestionnaire questionnaire = (IBQuestionnaire) controller.getQuestionnaire();
                IMQuestPropertiesDAO mPropDAO = MQuest.getInstance(context).getBaseFactory().getMQuestPropertiesDAO();
                prepareGoToCompanionMenuItem(menu, questionnaire, context);
                prepareGoToMasterMenuItem(menu, controller, mPropDAO);
                // The traffic-focus toggle needs both a questionnaire that can count and an
                // available selection category.
                if (SurveyModel.canCount(questionnaire)) {
                    if (CountConfig.Category.Selection.available(context)) {
                        prepareTrafficFocusShiftOptionMenuItem(menu, mPropDAO);
                    }
                }
                // Command 14 is handled here and not in the switch. It appears only with a
                // controller and when cancelling is not disabled in the configuration, and its
                // title comes from getCancelSurveyText applied to the table's label.
                if (ht.containsKey(new Integer(14))) {
                    if (!MQuestConfiguration.cancelDisabled) {
                        menu.add(0, 14, 9, SurveyModel.getCancelSurveyText(ht.get(new Integer(14)), questionnaire)).setIcon(R.drawable.cancel_interview);
                    }
                }
            }
        }
    }

    /**
     * Adds item 26 at order 0, always shown as an action, when the questionnaire names a companion
     * survey and a questionnaire of that name exists. A null name skips the existence lookup.
     */
    private static void prepareGoToCompanionMenuItem(Menu menu, IBQuestionnaire questionnaire, Context context) {
        String companionName = SurveyModel.getCompanionSurveyQuestionnaireName(questionnaire);
        if (companionName != null && MQuest.getInstance(context).getBaseFactory().getQnnaireDAO().existsQuestionnaire(companionName)) {
            MenuItem menuItem = menu.add(0, 26, 0, I18NTexts.getI18NText("COMPANION_SURVEY_GOTO_COMPANION"));
            menuItem.setIcon(R.drawable.baseline_assignment_black_36);
            MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    /**
     * Adds item 27 at order 0, always shown as an action, when SurveyModel reports a master survey
     * for the controller's record result id and questioning id.
     */
    private static void prepareGoToMasterMenuItem(Menu menu, IQuestionTypeController controller, IMQuestPropertiesDAO propertiesDAO) {
        if (controller == null) {
            return;
        }

        // An MQuestBusinessException from the lookup is swallowed, so the menu is built without
        // this item instead of failing.
        try {
            if(SurveyModel.hasMasterSurvey(propertiesDAO, controller.getRecordResultID(), controller.getQningId())) {
                MenuItem menuItem = menu.add(0, 27, 0, I18NTexts.getI18NText("COMPANION_SURVEY_GOTO_COMPANION"));
                menuItem.setIcon(R.drawable.outline_assignment_return_black_36);
                MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        } catch (MQuestBusinessException ignore) {
        }
    }

    /**
     * Adds the checkable item 25 at order 4, with its tick taken from the stored
     * TRAFFIC_FOCUS_AUTOMATICALLY_ON_NEXT_STOP_COUNT property.
     */
    private static void prepareTrafficFocusShiftOptionMenuItem(Menu menu, IMQuestPropertiesDAO properties) {
        String title = I18NTexts.getI18NText("CHANGE_STOP_COUNT_FOCUS_BEHAVIOUR_MENU_TITLE");

        Boolean currentValue = properties.getBoolean(MQuestConfigurationKeys.TRAFFIC_FOCUS_AUTOMATICALLY_ON_NEXT_STOP_COUNT, true, true);
        menu.add(0, 25, 4, title).
                setCheckable(true).setChecked(currentValue);
    }
}
