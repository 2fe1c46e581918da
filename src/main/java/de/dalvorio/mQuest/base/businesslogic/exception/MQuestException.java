package de.dalvorio.mQuest.base.businesslogic.exception;

/**
 * Exception of the business logic layer. It is thrown by business logic for
 * managing UI dialogs.
 */

public class MQuestException extends Exception {

}
