/*
 * Public fields pair a validation text with a goto question number, starting as null and -1.
 */
package de.dalvorio.mQuest.base.businesslogic.model.impl;

public class CondtionsValidTO
{
	public String validationtext = null;
	public int gotoQuest = -1;
}
