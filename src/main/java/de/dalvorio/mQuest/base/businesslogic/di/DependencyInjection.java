package de.dalvorio.mQuest.base.businesslogic.di;

import de.dalvorio.mQuest.base.businesslogic.impl.ISurveyDaoProvider;
import de.dalvorio.mQuest.base.businesslogic.impl.ISurveyLogicProvider;
import de.dalvorio.mQuest.base.businesslogic.impl.ISurveyModelProvider;

/**
 * Provides access to the business logic, model and DAO providers.
 */
public interface DependencyInjection {
	/**
	 * Gives resolvers access to the survey logic, model and DAO providers, so each layer is
	 * reached through one object.
	 */
	ISurveyLogicProvider bl();
	ISurveyModelProvider model();
	ISurveyDaoProvider dao();
}
