/*
 * Static helpers that keep no state beyond the class logger: a PUK generator, a lookup of a
 * question id by variable name through the DAO, a numeric-string test, and a randomly chosen
 * sample NMEA GGA sentence for tests.
 */
package de.dalvorio.mQuest.base.businesslogic;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.dao.IQuestionnaireDAO;

public class MQuestLogicHelper
{

	private static IMQuestLoggingAdaptor logger = AbstractLoggingAdaptorFactory
			.getLoggingAdaptor("de.dalvorio.mQuest.base.businesslogic.MQuestLogicHelper");

	/**
	 * negative input numbers are used by their absolute value
	 * 
	 * @param number
	 * @return the generated PUK
	 */
	public static String calculatePUK(final int number)
	{
		try
		{
			final long some = 61803L;
			final int maxnumber = (number > 0) ? number : -number;
			// The remainder plus one lies in 1..100000, so the product has 12 to 17 digits and
			// substring(1, 11) keeps the ten digits after the first. Example: 1 gives 61803 + 1 =
			// 61804, times the constant 6944181998409736, so the PUK is 9441819984.
			final String puk = Long.toString(((((maxnumber * some) % 100000L) + 1L) * 112358132134L)).substring(1, 11);
			return puk;
		}
		catch (final Exception ex)
		{
			// Any exception is logged and a fixed ten-digit fallback is returned.
			logger.error("calculatePUK(): error in creating puk.", ex);
			return "1123581321";
		}
	}

	/**
	 * Loads each question through the DAO in id-list order and returns the id of the first whose
	 * varname exactly equals varName; returns -1 for a null or empty name, a null id list, no
	 * match, or any logged exception.
	 */
	public static int getQnIdOutOfVarname(final IBQuestionnaire aQnnaire, final String varName, final IQuestionnaireDAO daoBL)
	{
		if (varName != null && !"".equals(varName))
		{
			try
			{
				final int[] questionIdList = aQnnaire.getQuestionIdList();
				if (questionIdList != null)
				{
					for (int i = 0; i < questionIdList.length; i++)
					{
						final IBQuestion question = daoBL.getQuestion(questionIdList[i], aQnnaire);
						if (question != null)
						{
							if (question.getVarname().equals(varName))
							{
								return questionIdList[i];
							}
						}
					}
				}

			}
			catch (final Exception e)
			{
				logger.error(e);
			}
		}

		return -1;
	}

	/**
	 * is string numeric for calculation
	 * 
	 * @param str
	 * @return is numeric
	 */
	public static boolean isStringNumeric(final String str)
	{
		// Accepts whatever Double.valueOf parses, including surrounding whitespace, exponents, NaN
		// and Infinity; a null argument throws NullPointerException, which is not caught here.
		try
		{
			Double.valueOf(str);
			return true;
		}
		catch (final NumberFormatException e)
		{
			return false;
		}
	}

	/**
	 * get a dummy nmea string for gui and functional test
	 */
	public static String getDummyNmeaString()
	{
		final String[] nmeastrings =
		{ "$GPGGA,094425,5251.7610,N,01339.7065,E,1,08,10.50,100.20,M,0.00,M,,*7C",
				"$GPGGA,153219,4813.9127,N,01158.0186,E,1,07,15.00,503.20,M,0.00,M,,*79",
				"$GPGGA,160209,5094.1228,N,00695.6792,E,1,05,52.50,98.80,M,0.00,M,,*41",
				"$GPGGA,115610,4886.4879,N,00234.2872,E,1,09,78.00,30.20,M,0.00,M,,*4D",
				"$GPGGA,160209,4576.7299,N,00483.4329,E,1,08,22.50,164.60,M,0.00,M,,*70",
				"$GPGGA,083045,5151.0224,N,00017.2348,W,1,06,20.25,50.89,M,0.00,M,,*52",
				"$GPGGA,101112,4189.5466,N,01248.2324,E,1,09,30.75,30.65,M,0.00,M,,*45",
				"$GPGGA,153219,4075.2158,N,07399.9529,W,1,11,40.50,10.20,M,0.00,M,,*54",
				"$GPGGA,180001,3406.1076,N,11820.8642,W,1,05,25.50,30.65,M,0.00,M,,*5C",
				"$GPGGA,123000,3568.9488,N,13969.1706,E,1,10,9.00,35.98,M,0.00,M,,*7C",
				"$GPGGA,065940,3122.3103,N,12147.1646,E,1,06,16.50,40.98,M,0.00,M,,*4A",
				"$GPGGA,081634,3990.5074,N,11640.0275,E,1,08,22.50,60.30,M,0.00,M,,*45",
				"$GPGGA,105646,4041.7872,N,00370.9441,W,1,08,29.25,668.65,M,0.00,M,,*68" };
		// Math.random() is below 1, so the product truncates to an index from 0 to length - 1.
		return nmeastrings[(int) (Math.random() * nmeastrings.length)];
	}
}
