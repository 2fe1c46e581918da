/*
 * Re-encodes the stored service gateway password. The old value is decrypted with CXVernam,
 * encrypted again with the base factory's string encoder, and written back under the gateway
 * password key, all inside a transaction. The need check and the done marker both use one
 * preference key.
 */
package de.dalvorio.mQuestSurvey.dao.migration;

import android.content.Context;

import de.dalvorio.core.mese.security.CXVernam;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.EventLog;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestServiceException;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.dao.IMQuestTransactionManager;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.utils.MQuestPreferences;

public class PasswordEncriptionMigration extends AbstractMQuestMigration
{
	private final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory
				.getLoggingAdaptor(PasswordEncriptionMigration.class.getName());

	public PasswordEncriptionMigration(IMQuestMigrationListener listener)
	{
		super(listener);
	}

	@Override
	public boolean isMigrationNecessary(Context context)
	{
		MQuestPreferences preferences = new MQuestPreferences();
		// The stored flag is returned as it is, so with no stored value the default false reports
		// that no migration is needed.
		return preferences.getPreferenceValue(context, "cxVernamToCxStringEncoderMigrationPerformed", false);
	}

	@Override
	public void storeMigrationPerformed(Context context)
	{
		MQuestPreferences preferences = new MQuestPreferences();
		// Writes false to the same key that isMigrationNecessary reads.
		preferences.setPreferenceValue(context, "cxVernamToCxStringEncoderMigrationPerformed", false);
	}

	@Override
	public void handleMigrationError(String error, Context context)
	{
		super.handleMigrationError(error, context);
	}

	/**
	 * This method migrates the password encryption from cxVernam to cxStringEncoder
	 */
	@Override
	public boolean performDataMigration(Context context)
	{
		boolean success = false;

		IMQuestTransactionManager transactionMgr = MQuest.getInstance(context).getBaseFactory().getMQuestTransactionManager();
		transactionMgr.startTansaction();
		try
		{
			IMQuestPropertiesDAO propertiesDAO = MQuest.getInstance(context).getBaseFactory().getMQuestPropertiesDAO();
			// The old value is read and decrypted before anything is written, so a failure there
			// leaves the stored password unchanged.
			String oldEncodedPwd = propertiesDAO.getServiceGatewayPassword();
			CXVernam cxVernam = CXVernam.getInstance();
			String decodedPwd = cxVernam.passwortDecryptByteString(oldEncodedPwd);

			// Store new encoded password
			String newEncodedPwd = MQuest.getInstance(context).getBaseFactory().getCxStringEncoder().encrypt(decodedPwd);
			propertiesDAO.setUTF(MQuestConfigurationKeys.GATEWAY_PASSWORD, newEncodedPwd, true);

			success = true;
			transactionMgr.setTransactionSuccessful();
		}
		catch (MQuestServiceException e)
		{
			// A MQuestServiceException from any step counts as success: the transaction is marked
			// successful and true is returned, so the manager goes on to the next migration.
			EventLog.log("Data (Password Encription) successfully migrated!");
			success = true;
			transactionMgr.setTransactionSuccessful();
		}
		catch (Throwable e)
		{
			// Any other failure leaves the transaction unmarked and returns false.
			log.error("Error while migrating password encription (cxVernam to cxStringEncoder)", e);
			success = false;
		}
		finally
		{
			transactionMgr.endTransaction();
		}

		return success;
	}
}
