/*
 * Provides a one-argument jEP function that pops an element property name and pushes its string
 * value for the survey element currently being questioned. It finds the current survey from the
 * injected model and gets that survey's questioning state to reach the current element. It then
 * hands the lookup to ElementPropertyBL with a loader that reads values through
 * ElementPropertiesReader. A null name, no survey or a failed lookup pushes an empty string.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.businesslogic.impl.ElementPropertyBL;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;

import java.util.Stack;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommand;

/**
 * {@link PostfixMathCommand} for jEP.
 * 
 */
public class ElementPropertyFunction extends PostfixMathCommand {

	private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(ElementPropertyFunction.class);

	public static final int NUMBER_OF_FUNCTION_PARAMS = 1;

	protected final DependencyInjection di;

	public ElementPropertyFunction(DependencyInjection di) {
		this.di = di;
	}

	@Override
	public void run(Stack inStack) {
		try {
			checkStack(inStack);
			final String elementName = (String) inStack.pop();
			String result = "";
			
			if (elementName == null) {
				inStack.push(result);
				return;
			}

			Survey survey = this.di.model().survey();

			if (survey == null) {
				inStack.push(result);
				return;
			}

			// A MQuestBusinessException thrown within this block is only logged; result stays
			// empty and is still pushed below.
			try {
				ISurveyElement currentElement = this.di.bl().qningStateBL().getQningState(survey.getSurveyId())
						.getCurrentSurveyElement();
				ElementPropertyBL bl = new ElementPropertyBL(this.di);
				
				result = 
						bl.getValueInElementHierarchy(
								currentElement,
								elementName,
								"",
								new ElementPropertyBL.EPLoader<String>() {

									@Override
									public String load(String elementKey, String epName, String defaultValue) {
										// Each lookup the business logic makes goes through
										// ElementPropertiesReader, using the element key, property
										// name and default it passes in.
										return ElementPropertiesReader.getStringValue(elementKey, epName, defaultValue);
									}
					});
			} catch (MQuestBusinessException exc) {
				log.error("Error fetching current survey-element stack!", exc);
			}

			inStack.push(result);
		} catch (ParseException ex) {
			log.error("Error while checking stack!", ex);
		}
	}

	@Override
	public int getNumberOfParameters() {
		return NUMBER_OF_FUNCTION_PARAMS;
	}
}
