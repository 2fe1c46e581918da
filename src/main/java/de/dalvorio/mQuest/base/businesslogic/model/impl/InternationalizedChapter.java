/*
 * Chapter that also holds its name per language in an I18nContainer, separate from the single name
 * field.
 */
package de.dalvorio.mQuest.base.businesslogic.model.impl;

public class InternationalizedChapter extends Chapter
{
	private static final long serialVersionUID = 1L;

	private I18nContainer rawName;

	public I18nContainer getRawName()
	{
		return rawName;
	}

	public void setRawName(I18nContainer rawName)
	{
		this.rawName = rawName;
	}

}
