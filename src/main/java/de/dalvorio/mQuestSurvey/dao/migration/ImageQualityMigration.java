package de.dalvorio.mQuestSurvey.dao.migration;

import android.content.Context;

import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.utils.MQuestPreferences;

/**
 * This Migration sets the stored picture width to 1920 and the quality to 60, if the defaults are still in use.
 */
public class ImageQualityMigration extends AbstractMQuestMigration  {

	/**
	 * Constructor.
	 * 
	 * @param listener
	 *            informs during the migration about important events
	 */
	public ImageQualityMigration(final IMQuestMigrationListener listener) {
		super(listener);
	}

	@Override
	public boolean isMigrationNecessary(Context ctx) {
		final MQuestPreferences prefs = new MQuestPreferences();
		// Once the flag is set, the stored properties are no longer read.
		if (prefs.getPreferenceValue(ctx, "mediaPhotoQualityMigrationPerformed", false)) {
			return false;
		} else {
			IMQuestPropertiesDAO propDAO = MQuest.getInstance(ctx).getBaseFactory().getMQuestPropertiesDAO();
			Integer width = propDAO.getInt(MQuestConfigurationKeys.WIDTH_OF_STORED_PICTURE, true, true);
			Integer quality = propDAO.getInt(MQuestConfigurationKeys.QUALITY_OF_STORED_PICTURE, true, true);
			// A missing width counts as -1 and a missing quality as 100, the values used when
			// nothing is set.
			int widthValue = width != null ? width.intValue() : -1;
			int qualityValue = quality != null ? quality.intValue() : 100;
			// Values are overwritten only if both are still at their defaults. Any other value
			// counts as set, and the flag is stored so the check is not repeated.
			if (widthValue == -1 && qualityValue == 100) { //-1 und 100 ist Standard wenn nichts eingestellt
				// Migration wirklich nötig
				return true;
			} else {
				//Migration nicht mehr nötig, da bereits gesetzt
				prefs.setPreferenceValue(ctx, "mediaPhotoQualityMigrationPerformed", true);
				return false;
			}
		}
	}

	@Override
	public void storeMigrationPerformed(Context ctx) {
		new MQuestPreferences().setPreferenceValue(ctx, "mediaPhotoQualityMigrationPerformed", true);
	}

	public boolean performDataMigration(Context ctx) {
		IMQuestPropertiesDAO propDAO = MQuest.getInstance(ctx).getBaseFactory().getMQuestPropertiesDAO();
		// This runs without a transaction and always reports success.
		propDAO.setInt(MQuestConfigurationKeys.WIDTH_OF_STORED_PICTURE, 1920, true);
		propDAO.setInt(MQuestConfigurationKeys.QUALITY_OF_STORED_PICTURE, 60, true);
		return true;
	}
}
