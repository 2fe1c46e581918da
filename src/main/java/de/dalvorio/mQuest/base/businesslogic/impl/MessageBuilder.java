package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.mQuest.base.SurveyModel;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestI18nMessageException;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BMessage;
import de.dalvorio.mQuest.base.dao.I18nAccess;
import de.dalvorio.mQuest.base.ui.model.IMessage;
import de.dalvorio.mQuest.base.ui.model.IQuestionnaire;

/**
 * Static factories for BMessage objects. The message type number is the only difference between
 * the info, warning and validation builders.
 */
public class MessageBuilder {

    /**
     * Creates a new info message built for the presentation module.</br>
     * This is simply a {@link BMessage} object with the info type and a title and message set.
     *
     * @param titleKey   I18n text id of the message's title.
     * @param message    I18n text id of the message.
     * @param i18nAccess I18n access from the survey core
     * @return A new info message as {@link BMessage} object.
     */
    public static BMessage buildInfoMessage(String titleKey, String message, I18nAccess i18nAccess) {
        // Both keys are translated first, so the two-string overload always receives display text,
        // never keys.
        return buildInfoMessage(i18nAccess.getI18NText(titleKey), i18nAccess.getI18NText(message));
    }

    /**
     * Takes already translated title and message; nothing is looked up here.
     */
    public static BMessage buildInfoMessage(String title, String message) {
        BMessage result = new BMessage();
        // 4 is the type this class uses for info messages.
        result.setMessageType(4);
        result.setTitle(title);
        result.setMessage(message);
        return result;
    }

    /**
     * Creates a new warning message built for the presentation module.</br>
     * This is simply a {@link BMessage} object with the warning type and a title and message set.
     *
     * @param titleKey   I18n text id of the message's title.
     * @param message    I18n text id of the message.
     * @param i18nAccess I18n access from the survey core
     * @return A new warning message as {@link BMessage} object.
     */
    public static BMessage buildWarningMessage(String titleKey, String message, I18nAccess i18nAccess) {
        return buildWarningMessage(i18nAccess.getI18NText(titleKey), i18nAccess.getI18NText(message));
    }

    public static BMessage buildWarningMessage(String title, String message) {
        BMessage result = new BMessage();
        // 3 is the type this class uses for warning messages; the cancel dialog is built with it
        // too.
        result.setMessageType(3);
        result.setTitle(title);
        result.setMessage(message);
        return result;
    }

    /**
     * Creates a new validation message built for the presentation module.</br>
     * This is simply a {@link BMessage} object with the validation type and a title and message set.
     *
     * @param titleKey   I18n text id of the message's title.
     * @param message    I18n text id of the message.
     * @param i18nAccess I18n access from the survey core
     * @return A new validation message as {@link BMessage} object.
     */
    public static BMessage buildValidationMessage(String titleKey, String message, I18nAccess i18nAccess) {
        return buildValidationMessage(i18nAccess.getI18NText(titleKey), i18nAccess.getI18NText(message));
    }

    public static BMessage buildValidationMessage(String title, String message) {
        BMessage result = new BMessage();
        // 2 is the type this class uses for validation messages.
        result.setMessageType(2);
        result.setTitle(title);
        result.setMessage(message);
        return result;
    }

    /**
     * Construct the message that is shown when the interviewer cancels the interview. Texts are taken from the questionnaire
     * properties if set, otherwise from the I18n texts.
     *
     * @param questionnaire
     * @param isCleanUpCancel
     * @param isTrafficMode
     * @param flowControlMode an integer defining the type of traffic behavior (3 means restart of the interview)
     * @return the dialog message that refers to the cancel of an interview
     */
    public static BMessage getCancelQuestioningMessage(IQuestionnaire questionnaire, boolean isCleanUpCancel,
            boolean isTrafficMode, int flowControlMode, I18nAccess i18nAccess) {
        String titlePropertyName = "cancel_survey_label";
        String messagePropertyName = "cancel_survey_message";
        // Questionnaire text properties take precedence; null here means the property is not set.
        String title = SurveyModel.getQuestionnaireTextProperty(questionnaire, titlePropertyName, null);
        String message = SurveyModel.getQuestionnaireTextProperty(questionnaire, messagePropertyName, null);
        if (title == null) {
            title = i18nAccess.getI18NText("APPLICATION_COMMAND_CANCEL_LABEL");
        }
        if (message == null) {
            String messagePart1;
            String messagePart2;
            if (isCleanUpCancel) {
                messagePart1 = i18nAccess.getI18NText("QUESTIONING_CONFIRM_EXIT_QNING_1_KEEP_CANCELED");
            } else {
                messagePart1 = i18nAccess.getI18NText("QUESTIONING_CONFIRM_EXIT_QNING_1");
            }
            messagePart2 = i18nAccess.getI18NText("QUESTIONING_CONFIRM_EXIT_QNING_2");
            // Traffic mode replaces the title even when the questionnaire property supplied one,
            // as long as no message property was set. It also replaces part 1 regardless of
            // isCleanUpCancel.
            if (isTrafficMode) {
                // Only the value 3 selects the restart texts; every other value selects the
                // cancel-ride texts.
                boolean isRestartBehavior = flowControlMode == 3;
                if (isRestartBehavior) {
                    title = i18nAccess.getI18NText("TRAFFIC_RESTART_INTERVIEW_LABEL");
                } else {
                    title = i18nAccess.getI18NText("TRAFFIC_CANCEL_RIDE_LABEL");
                }
                if (isRestartBehavior) {
                    messagePart1 = i18nAccess.getI18NText("TRAFFIC_QUESTIONING_CONFIRM_RESTART_INTERVIEW");
                } else {
                    messagePart1 = i18nAccess.getI18NText("TRAFFIC_QUESTIONING_CONFIRM_EXIT_RIDE");
                }
                if (isRestartBehavior) {
                    messagePart2 = i18nAccess.getI18NText("TRAFFIC_QUESTIONING_CONFIRM_RESTART_INTERVIEW_2");
                } else {
                    messagePart2 = i18nAccess.getI18NText("TRAFFIC_QUESTIONING_CONFIRM_EXIT_RIDE_2");
                }
            }
            // The two parts are concatenated with no separator added.
            message = messagePart1 + messagePart2;
        }
        return buildWarningMessage(title, message);
    }

    /**
     * Build an IMessage from an exception.
     *
     * @param exception
     * @return the converted message
     */
    public static IMessage buildMessageFromException(MQuestI18nMessageException exception) {
        // Copies only message, title and type from the exception.
        BMessage message = new BMessage();
        message.setMessage(exception.getMessage());
        message.setTitle(exception.getTitle());
        message.setMessageType(exception.getType());
        return message;
    }

    /**
     * creates a password message that can be used for password check
     * @param checkpw the password that has to be checked
     * @return the message containing the checkpassword
     */
    public static BMessage buildPasswordMessage(String checkpw) {
        BMessage message = new BMessage();
        // 7 is the type used for password checks. No title or message is set, only the value to
        // check.
        message.setMessageType(7);
        message.setPwToCheck(checkpw);
        return message;
    }

}
