package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;

/**
 * A class that resolves print expressions.
 * 
 */
public class PrintResolver  implements IReplacementSolver {
	private static IMQuestLoggingAdaptor cat = AbstractLoggingAdaptorFactory.getLoggingAdaptor(PrintResolver.class.getName());
	
	private final IBQuestionnaire qnnaire;
	private final IBResult result;
	private int questionId;
	private final int subContextId;
	private final DependencyInjection di;
	
	private static final String DELIM = "->";

	public PrintResolver(IBQuestionnaire qnnaire, IBResult result, int subContextId, int questionId, DependencyInjection di) {
		this.qnnaire = qnnaire;
		this.result = result;
		this.subContextId = subContextId;
		this.questionId = questionId;
		this.di = di;
	}

	/**
	 * Determines the outputformat and the expression out of the groupText.
	 * Returns result of the formula + outputFormatPattern. e.g: F_0_-1(1)->Q1(2)
	 * 
	 * @param expression
	 *            The matched expression.
	 * @param groupText
	 *            The formula, followed by "->" and the output format,
	 *            e.g. V_xy->Q1(2)
	 * @return A String containing the printed computation of the formula + more
	 *         formatting specified in the groupText.
	 */
	public String solve(String expression, String groupText) {
		String strValue = "";
		try {
			// The text is split at the first "->" into formula and output format. pos > 0 requires
			// a non-empty formula; without one the result is "".
			int pos = groupText.indexOf(DELIM);
			// if double is set to 0 then no printing!
			if (pos > 0) {
				// ============== Calculate formula
				String strFormula = groupText.substring(0, pos);
				
				FormulaReplacementSolver solver = new FormulaReplacementSolver(qnnaire, result, subContextId, questionId, false, di);
				String strFormulaResult = solver.solve("F", strFormula);
				if (strFormulaResult != null) {
					// A formula result of "???" or "0" suppresses the whole output, and an empty
					// string is returned.
					if (strFormulaResult.equals("???")) {
						strFormulaResult = "";
						strValue = strFormulaResult;
					} else if (strFormulaResult.equals("0")) {
						strFormulaResult = "";
						strValue = strFormulaResult;
					} else {
						StringBuffer strBuffer = new StringBuffer();
						
						// The format is text with an optional (variable) placeholder. Example:
						// "Sum: (Q3) EUR" gives "Sum: ", then the value of Q3, then " EUR".
						groupText = groupText.substring(pos + DELIM.length(), groupText.length());
						if (null != groupText) {
							int posOpen = groupText.indexOf("(");
							int posClose = groupText.indexOf(")");
							// Only the first '(' and the first ')' count. With no '(', or with ')'
							// at position 0 or 1, the format is copied verbatim.
							if(posOpen>-1 && posClose>1) {
								strBuffer.append(groupText.substring(0, posOpen));
								
								Object o = "???";
								try {
									DispatcherVariableResolver resolver = new DispatcherVariableResolver(qnnaire, result, subContextId, questionId, di);
									String varName = groupText.substring(posOpen + 1, posClose);
									// If the variable cannot be resolved, "???" is printed in its
									// place.
									o = resolver.solveVar(varName);
								} catch (IllegalStateException e) {
									// var could not be resolved
								};
								// Doubles go through the environment's number formatting. Other
								// values print through String.valueOf.
								if(o instanceof Double)
									strBuffer.append(AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor().formatNumber(((Double)o).doubleValue(), true, 0));
								else
									strBuffer.append(String.valueOf(o));
								
								strBuffer.append(groupText.substring(posClose + 1));
							}
							else
								strBuffer.append(groupText);
						}
						strValue = strBuffer.toString();
					}
				}
			}

		} catch (Exception e) {
			cat.error("during solving print expression", e);
			// Any other failure turns the whole expression into "???".
			strValue = "???";
		}
		return strValue;

	}
	
	/**
	 * Extracts all referenced questions out of a print expression
	 */
	public void collect(String expression, String groupText) {
		try {
			int pos = groupText.indexOf(DELIM);
			// if double is set to 0 then no printing!
			if (pos > 0) {
				// ============== Calculate formula
				String strFormula = groupText.substring(0, pos);
				// Collecting parses the text the same way as solve, so the same formula and
				// placeholder references are found.
				FormulaReplacementSolver solver = new FormulaReplacementSolver(qnnaire, result, subContextId, questionId, false, di);
				solver.collect("F", strFormula);
				
				groupText = groupText.substring(pos + DELIM.length(), groupText.length());
				if (null != groupText) {
					int posOpen = groupText.indexOf("(");
					int posClose = groupText.indexOf(")");
					
					if(posOpen>-1 && posClose>1) {
						String varName = groupText.substring(posOpen + 1, posClose);
						// Only the call's effect is relied on here; its return value is not used.
						di.bl().expressionBL().getQuestionIdsOutOfFormula(varName);
						
					}
				}
			}
		} catch (Exception e) {
			cat.error("during collecting print expression", e);
		}
	}

}
