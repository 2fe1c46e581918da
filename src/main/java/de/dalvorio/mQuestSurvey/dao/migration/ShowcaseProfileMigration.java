/*
 * Replaces one fixed pair of mandator id and gateway host in the stored properties with the
 * showcase mandator and host from the branding configuration. No done flag is kept, so the manager
 * checks for the match again on every run.
 */
package de.dalvorio.mQuestSurvey.dao.migration;

import android.content.Context;

import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuestSurvey.branding.MQuestBrandingConfiguration;
import de.dalvorio.mQuestSurvey.context.MQuest;

public class ShowcaseProfileMigration extends AbstractMQuestMigration
{
	public ShowcaseProfileMigration(IMQuestMigrationListener listener)
	{
		super(listener);
	}

	@Override
	public boolean isMigrationNecessary(Context context)
	{
		IMQuestPropertiesDAO propertiesDAO = MQuest.getInstance(context).getBaseFactory().getMQuestPropertiesDAO();
		String currentMandator = propertiesDAO.getUTF(MQuestConfigurationKeys.MANDATOR_ID, true, true);
		String currentHost = propertiesDAO.getUTF(MQuestConfigurationKeys.GATEWAY_HOST, true, true);

		// Both values must match. Calling equals on the literal keeps a null property from
		// throwing and gives false.
		return "SmartAndroidDemo".equals(currentMandator) && "showcase.example".equals(currentHost);
	}

	@Override
	public void storeMigrationPerformed(Context context)
	{
		// nothing is stored, so the showcase profile is checked on every run
	}

	@Override
	public boolean performDataMigration(Context context)
	{
		IMQuestPropertiesDAO propertiesDAO = MQuest.getInstance(context).getBaseFactory().getMQuestPropertiesDAO();
		String showcaseMandator = MQuestBrandingConfiguration.mQuestClientShowcaseMandator;
		String showcaseHost = MQuestBrandingConfiguration.mQuestClientShowcaseHost;

		// Both properties are overwritten. After that, the check matches only if the branding
		// values equal the literals tested above.
		propertiesDAO.setUTF(MQuestConfigurationKeys.MANDATOR_ID, showcaseMandator, true);
		propertiesDAO.setUTF(MQuestConfigurationKeys.GATEWAY_HOST, showcaseHost, true);

		return true;
	}
}
