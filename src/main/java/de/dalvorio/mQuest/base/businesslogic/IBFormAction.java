/*
 * Callback interface whose single method receives a BForm to act on.
 */
package de.dalvorio.mQuest.base.businesslogic;

import de.dalvorio.mQuest.base.businesslogic.model.impl.BForm;

public interface IBFormAction
{
	public void action(BForm surveyForm);
}
