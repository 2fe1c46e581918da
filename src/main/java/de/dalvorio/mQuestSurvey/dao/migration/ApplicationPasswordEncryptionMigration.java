/*
 * Re-encrypts the stored admin password once. isMigrationNecessary and storeMigrationPerformed
 * read and set a boolean preference flag. performDataMigration runs inside a transaction: it tries
 * to decrypt the stored value with the CxStringEncoder, and when that throws a
 * NullPointerException it decrypts the value with CXVernam and stores it re-encrypted. Errors
 * reach the listener through the inherited handleMigrationError.
 */
package de.dalvorio.mQuestSurvey.dao.migration;

import android.content.Context;

import de.dalvorio.core.mese.security.CXVernam;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.dao.IMQuestTransactionManager;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.utils.MQuestPreferences;

/**
 * This Migration is needed to migrate password encryption from <code>CxVernam</code> to <code>CxStringEncoder</code>.
 */
public class ApplicationPasswordEncryptionMigration extends AbstractMQuestMigration implements IMQuestMigration {
	
	/** Logging Adaptor. **/
	private final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.getLoggingAdaptor(PasswordEncriptionMigration.class.getName());

	/**
	 * Constructor.
	 * 
	 * @param listener informs during the migration about important events
	 */
	public ApplicationPasswordEncryptionMigration(IMQuestMigrationListener listener) {
		super(listener);
	}

	@Override
	public boolean isMigrationNecessary(Context ctx) {
		// An absent flag defaults to false, so the first run reports the migration as necessary.
		// This returns false once storeMigrationPerformed has set the same key.
		return !new MQuestPreferences().getPreferenceValue(ctx, "cxVernamToCxStringEncoderMigrationForAppPwsPerformed", false);
	}

	@Override
	public void storeMigrationPerformed(Context ctx) {
		// This key must match the one read in isMigrationNecessary exactly, or the migration would
		// be reported as necessary on every start.
		new MQuestPreferences().setPreferenceValue(ctx, "cxVernamToCxStringEncoderMigrationForAppPwsPerformed", true);
	}
	
	@Override
	public void handleMigrationError(String migrationName, Context ctx) {
		super.handleMigrationError(migrationName, ctx);
	}

	public boolean performDataMigration(final Context ctx) {
		
		MQuest mQuestInstance = MQuest.getInstance(ctx);
		IMQuestTransactionManager tm = mQuestInstance.getBaseFactory().getMQuestTransactionManager();
		// All property writes below happen between startTansaction and endTransaction. The finally
		// block runs endTransaction on every path, including the early return of false.
		tm.startTansaction();
		try {
			//re-encrypt the admin password if it cannot be decrypted by the CxStringEncoder
			IMQuestPropertiesDAO propDAO = MQuest.getInstance(ctx).getBaseFactory().getMQuestPropertiesDAO();
			String encryptedPassword = propDAO.getUTF(MQuestConfigurationKeys.ADMIN_PASSWORD, true, true);
			// A null or empty password is left untouched; only a non-empty value is tested and
			// possibly re-encrypted.
			if (encryptedPassword != null && encryptedPassword.length() > 0) {
				try {
					// The decrypt result is discarded and this call serves only as a test. A
					// NullPointerException from it is taken to mean the value is still in the
					// CXVernam form.
					MQuest.getInstance(ctx).getBaseFactory().getCxStringEncoder().decrypt(encryptedPassword);
				} catch (NullPointerException e) {
					String decrypedPassword = CXVernam.getInstance().passwortDecrypt(encryptedPassword);
					String encryptedByCxStringEncoder = MQuest.getInstance(ctx).getBaseFactory().getCxStringEncoder().encrypt(decrypedPassword);
					// Overwrites the admin password with its CxStringEncoder form, so a later run
					// of this method finds it decryptable and writes nothing.
					propDAO.setUTF(MQuestConfigurationKeys.ADMIN_PASSWORD, encryptedByCxStringEncoder, true);
				}
			}
			
			tm.setTransactionSuccessful();
		} catch (Throwable e) {
			// Any Throwable, errors included, ends in false before setTransactionSuccessful is
			// reached.
			log.error("Error while migrating password encryption (cxVernam to cxStringEncoder)", e);
			return false;
		} finally {
			tm.endTransaction();
		}
		return true;
	}
}
