/*
 * Provides a one-argument jEP function that reads a stored counter value for the task given at
 * construction. The argument is split into an optional namespace and a name. When the logic
 * provider supplies an ExpressionBL, both parts are resolved against the questionnaire and result.
 * The counter is then fetched from the counter DAO taken from the questioning base factory. An
 * invalid reference, a missing task id or DAO, or an unknown counter pushes 0.0 instead.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.impl.ExpressionBL;
import de.dalvorio.mQuest.base.businesslogic.impl.ISurveyLogicProvider;
import de.dalvorio.mQuest.base.businesslogic.model.Counter;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.dao.ICounterDAO;

import java.util.Stack;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommand;

public class CounterFunction extends PostfixMathCommand {

	//-------------------------------------------------------------------------------- members
	
    private final ISurveyLogicProvider		logicProvider;
    private final IBQuestionnaire			questionnaire;
    private final IBResult					result;
	private static final int				NUMBER_OF_FUNCTION_PARAMS = 1;
	private static final IMQuestLoggingAdaptor LOG = AbstractLoggingAdaptorFactory.getLoggingAdaptor(CounterFunction.class.getName());
	private final String					taskId;
	private final ICounterDAO				counterDAO;
	
	//-------------------------------------------------------------------- implementing PostfixMathCommand

	public CounterFunction(String taskId,ISurveyLogicProvider logicProvider,IBQuestionnaire questionnaire,IBResult result) {
		super();
		this.numberOfParameters = NUMBER_OF_FUNCTION_PARAMS;
		this.taskId = taskId;
		// The DAO is fetched once per instance; if the factory returns null, every later call to
		// run falls back to 0.
		this.counterDAO = AbstractQuestioningBaseFactory.getInstance().getCounterDAO();
		this.logicProvider = logicProvider;
		this.questionnaire = questionnaire;
		this.result = result;
	}

	@Override
	public void run(Stack stack) {
		try {
			checkStack(stack);
			
			Object arg1 = stack.pop();
			// String.valueOf turns a null argument into the text null, which parses as a plain
			// name rather than as an empty reference.
			CounterIdentifier ci = new CounterIdentifier(String.valueOf(arg1));
			String counterName = ci.name;
			Double counterValue = null;
			
			if(counterName == null) {
				LOG.debug(String.format("invalid counter reference: %s",arg1));
			}
			else if(this.taskId == null || this.counterDAO == null) {
				LOG.info(String.format("can't process counter reference in jep-function. taskId present = %b, coutnerDAO present = %b",this.taskId != null,this.counterDAO != null));
			}
			else {
				String resolvedCounterNamespace = ci.namespace;
				String resolvedCounterName = ci.name;
				
				ExpressionBL expressionBL = this.logicProvider.expressionBL();
				// Without an ExpressionBL, the namespace and name are used exactly as written in
				// the expression.
				if(expressionBL != null) {
					resolvedCounterNamespace = expressionBL.resolveQuestionVariable(resolvedCounterNamespace, this.questionnaire, this.result);
					resolvedCounterName = expressionBL.resolveQuestionVariable(resolvedCounterName, this.questionnaire, this.result);
				}
				
				Counter c = this.counterDAO.findByTaskIdNamespaceAndName(this.taskId,resolvedCounterNamespace,resolvedCounterName);
				if(c != null) {
					counterValue = c.getValue();
				}
			}
			
			// Unknown counters leave counterValue null, so the expression receives 0.0 rather than
			// null.
			stack.push(counterValue == null ? new Double(0) : counterValue);
		} catch (ParseException e) {
			LOG.error("Could read counter value - jep - function:", e);
		}		
	}

	
    //----------------------------------------------------------------------------- nested class
	
	private class CounterIdentifier {
		private final String namespace;
		private final String name;

		/**
		 * Accepts either name or namespace.name. For example, sales.visits gives namespace sales
		 * and name visits, while visits alone leaves namespace null. Empty input, or input with
		 * more than one dot such as a.b.c, leaves both null, which run treats as an invalid
		 * reference.
		 */
		public CounterIdentifier(String identifierString) {
			if(StringUtil.isNullOrEmptyString(identifierString)) {
				this.namespace = null;
				this.name = null;
			}
			else {
				String[] cp = identifierString.split("\\.");
				
				if(cp.length == 1) {
					this.namespace = null;
					this.name = cp[0];
				}
				else if(cp.length == 2) {
					this.namespace = cp[0];
					this.name = cp[1];
				}
				else {
					this.namespace = null;
					this.name = null;
				}
			}
		}
	}
	
}
