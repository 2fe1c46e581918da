package de.dalvorio.mQuest.base.businesslogic.exception;

/**
 * A DeleteResultsException will be thrown if one or more results couldn't be deleted
 * from data base.
 */

public class DeleteResultsException extends MQuestException {

}
