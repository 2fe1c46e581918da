package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.DispatcherSolver;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.DispatcherVariableResolver;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.IReplacementSolver;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.IVariableResolver;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.impl.QuestionVariable;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.mese.types.VarDefinitions;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.nfunk.jep.JEP;
import org.nfunk.jep.SymbolTable;
import org.nfunk.jep.Variable;

/**
 * Holds the necessary methods to handle and solve/substitude the expressions in
 * questionnaires.
 */
public class ExpressionBL {
    /**
     * These three constants are not read anywhere in this class.
     */
    static final char BEGIN_LETTER_EXPRESSION = 'A', LAST_LETTER_EXPRESSION = 'Z',
            START_EXPRESSION = '$';

    /**
     * Returned by getEmbeddedSolution when nested expressions still change after
     * MAX_EXPRESSION_CASCADING passes.
     */
    static final String REF_ERROR_TEXT = "<REF_ERROR>";

    private static IMQuestLoggingAdaptor cat = AbstractLoggingAdaptorFactory
            .getLoggingAdaptor(ExpressionBL.class.getName());

    /** Error sign for the formula */
    public static final String FORMULA_ERROR_SIGN = "???";

    /** Maximum for cascading embedded solutions */
    static int MAX_EXPRESSION_CASCADING = 10;

    // Matches $A or $A{...}; the braces must not contain further braces.
    // group 1: the expression type (e.g. A), group 2: the text inside the braces or null
    private static final Pattern EXPRESSION_PATTERN =
            Pattern.compile("\\$([A-Z]+)(?:(?![\\{])|(?:\\{([^\\{\\}]*)\\}))");

    /** Is used to set missing references for the current questionnaire */
    private Hashtable missingRefs = new Hashtable();

    /**
     * One parser is reused by every solveFormula call. Each call resets its symbol table and
     * refills it, so overlapping calls on one instance would overwrite each other's variables.
     */
    private JEP exParser = new JEP();

    /** Are the necessary functions defined */
    private boolean jepFunctionsInitialized = false;

    private DependencyInjection di;

    /**
     * Constructor
     *
     * @param di
     */
    public ExpressionBL(DependencyInjection di) {
        this.di = di;
    }

    /**
     * Clean the JEP-Solver from old Taskinfos
     */
    private void cleanJep() {
        // Drops the variables of the previous formula. solveFormula resolves every entry in the
        // symbol table, so stale names would otherwise be resolved again and could fail the new
        // formula.
        exParser.initSymTab();
    }

    /**
     * Adds the next digits to the given StringBuffer and returns the new position
     * after the digits.
     *
     * @param theString
     * @param buffer
     * @param pos
     *
     * @return
     */
    private int collectContiguousDigits(String theString, StringBuffer buffer, int pos) {
        // Stops at the end of the string or at the first non-digit. If there is no digit at pos,
        // pos is returned unchanged, which callers use to detect a missing number.
        while (theString.length() > pos && Character.isDigit(theString.charAt(pos))) {
            buffer.append(theString.charAt(pos));
            pos++;
        }
        // the position where there are no digits anymore.
        return pos;
    } // collectContiguousDigits()

    /**
     * Parses a QuestVar and sets the items on the QuestionVariable.
     *
     * @param questVar
     *
     * @return the parsed QuestionVariable
     * @exception IllegalArgumentException if the variable is empty or malformed
     */
    public QuestionVariable parseQuestVar(String questVar) {
        // Accepted form: Q<digits>[.<digits>[.<digits>]][C<digits>]. For example, "Q12.3.1C5"
        // gives question 12, answer 3, variant 1 and default 5. Only an upper-case Q is accepted,
        // and any characters after the last part are ignored, so "Q12x" parses as question 12.
        if (StringUtil.isNullOrEmptyString(questVar)) {
            cat.error("Variable is empty or null!");
            throw new IllegalArgumentException();
        }
        QuestionVariable myQuestionVariable = new QuestionVariable();
        if (!questVar.startsWith("Q")) {
            cat.error("Found an incorrect variable for formulas: " + questVar);
            throw new IllegalArgumentException();
        } else {
            StringBuffer tempBuffer = new StringBuffer();
            int pos = 1;

            pos = collectContiguousDigits(questVar, tempBuffer, pos);

            // check at the end if there was at least one digit.
            if (pos == 1) {
                cat.error("Found an incorrect variable for formulas (Q????)!");
                throw new IllegalArgumentException();
            }

            StringBuffer varQuestionId = tempBuffer;

            StringBuffer varAnswerId = null;
            StringBuffer varAnswerVariant = null;
            StringBuffer varDefaultValue = null;

            // answer id (QX.Y)
            if (questVar.length() > pos && questVar.charAt(pos) == '.') {
                pos++;
                tempBuffer = new StringBuffer();
                int newpos = collectContiguousDigits(questVar, tempBuffer, pos);
                // if pos has the same value again, this means that no digit has been found.
                if (newpos == pos) {
                    cat.error("Found an incorrect variable for formulas QX.????");
                    throw new IllegalArgumentException();
                }
                pos = newpos;
                varAnswerId = tempBuffer;
            }

            // answervariant (QX.Y.Z)
            if (questVar.length() > pos && questVar.charAt(pos) == '.') {
                pos++;
                tempBuffer = new StringBuffer();
                int newpos = collectContiguousDigits(questVar, tempBuffer, pos);
                // if pos has the same value again, this means that no digit has been found.
                if (newpos == pos) {
                    cat.error("Found an incorrect variable for formulas QX.Y.????");
                    throw new IllegalArgumentException();
                }
                pos = newpos;
                varAnswerVariant = tempBuffer;
            }

            // check for optional value qx.zCw
            if (questVar.length() > pos && questVar.charAt(pos) == 'C') {
                pos++;
                tempBuffer = new StringBuffer();
                int newpos = collectContiguousDigits(questVar, tempBuffer, pos);
                // if pos has the same value again, this means that no digit
                // has been found.
                if (newpos == pos) {
                    cat.error("Found an incorrect variable for formulas QX.xC????");
                    throw new IllegalArgumentException();
                }
                varDefaultValue = tempBuffer;
            }

            // Every buffer holds only digits, so a NumberFormatException can only mean the number
            // is too large for its type. The answer id is read as a long; the other parts are read
            // as ints. The exception is rethrown as IllegalArgumentException so callers handle a
            // single type.
            try {
                if (varQuestionId != null && varQuestionId.length() > 0) {
                    myQuestionVariable.setQuestionId(Integer.parseInt(varQuestionId.toString()));
                }

                if (varAnswerId != null && varAnswerId.length() > 0) {
                    myQuestionVariable.setAnswerId(Long.parseLong(varAnswerId.toString()));
                }

                if (varAnswerVariant != null && varAnswerVariant.length() > 0) {
                    myQuestionVariable.setAnswerVariant(Integer.parseInt(varAnswerVariant.toString()));
                }

                if (varDefaultValue != null && varDefaultValue.length() > 0) {
                    myQuestionVariable.setDefaultValue(
                        Integer.parseInt(varDefaultValue.toString()));
                }
            } catch (NumberFormatException nfe) {
                cat.error(nfe);
                throw new IllegalArgumentException();
            }
        }
        return myQuestionVariable;
    } // parseQuestVar()

    /**
     * Replaces all answers in <code>selQuestionChoices</code> that are from the
     * type expression and aports it with the value from the determined question.
     *
     * @param q
     * @param r
     * @param selQuestionChoices
     * @param currElemId
     */
    public void replaceChoiceAnswerTexts(IBQuestionnaire q, IBResult r,
            IChoice[] selQuestionChoices, int currElemId) {
        // A null array is ignored. Otherwise each choice's text is overwritten in place.
        if (selQuestionChoices != null) {
            for (int i = 0; i < selQuestionChoices.length; i++) {
                String expressionText = selQuestionChoices[i].getText();
                String replacedText = getReplacedExpressionsText(expressionText, q, r, currElemId);
                selQuestionChoices[i].setText(replacedText);
            }
        }
    }

    /**
     * Returns the text unchanged when there is no active survey, the text is null or empty, or
     * there is no element. The template runs first, so $-expressions produced by the template are
     * resolved as well.
     */
    public String resolveExpressions(String text, ISurveyElement isurveyelement) {
        // return the string as it is, when there is no active Task or questionnaire!
        Survey task = di.model().survey();
        if (task == null) {
            return text;
        }
        if ((text == null) || (text.length() == 0) || isurveyelement == null) {
            return text;
        }
        // resolve template first:
        String templateResolved = resolveTemplateExpressions(text, isurveyelement, task
                .getSurveyId());
        // replace remaining expressions
        String result = getReplacedExpressionsText(templateResolved, task.getQuestionnaire(), task
                .getResult(), isurveyelement.getSurveyElementId());
        return result;
    }

    private String resolveTemplateExpressions(String text, ISurveyElement isurveyelement,
            long l) {
        // Templates are processed only when the element sets template_enabled. If the property is
        // absent, it counts as false.
        if (!ElementPropertiesReader.getBoolValue(isurveyelement,
                "template_enabled", false)) {
            return text;
        }
        // collect further variables 
        Map var = ElementPropertiesReader.getPropertiesMap(isurveyelement);
        String result = AbstractQuestioningBaseFactory.getInstance()
                .getQuestioningEnvAdaptor().processTemplate(text, var, l);
        return result;
    }

    /**
     * @param text
     * @param questionnaire
     * @param loadedResult
     * @param elementIndex
     *
     * @return  
     */
    public String getReplacedExpressionsText(String text, IBQuestionnaire questionnaire,
            IBResult loadedResult, int elementIndex) {
        return replaceExpressionText(
            new DispatcherSolver(questionnaire, loadedResult, -1, elementIndex, di), text);
    }

    /**
     * @param text
     * @param elementIndex
     * @param questionId
     * @param loadedResult
     * @param questionnaire
     *
     * @return 
     */
    public String getReplacedExpressionsText(String text, int elementIndex, int questionId,
            IBResult loadedResult, IBQuestionnaire questionnaire) {
        return replaceExpressionText(
            new DispatcherSolver(questionnaire, loadedResult, questionId, elementIndex, di), text);
    }

    /**
     * Does a replacement in the given text and replaces all occurrences with the values from
     * solver.
     *
     * @param solver DispatcherSolver that solves two types of expressions '$A' ->
     *            AnswerExpressionSolver and '$Q' -> QuestionExpressionSolver
     * @param text 
     */
    private String replaceExpressionText(DispatcherSolver solver, String text) {
        StringBuffer result = new StringBuffer();
        doReplacement(text, result, solver, true);
        return result.toString();
    }

    /**
     * Does a replacement in the given text and appends the results to the given
     * StringBuffer.
     *
     * @param text
     * @param sb StringBuffer to hold the replaced text
     * @param solver
     * @param repeat Flag that sets if the expressions in the replaced parts too
     *            should be solved
     */
    public void doReplacement(String text, StringBuffer sb, IReplacementSolver solver,
            boolean repeat) {
        if (StringUtil.isNullOrEmptyString(text)) {
            return;
        }
        if (sb == null) {
            return;
        }

        // An unmatched "$", a lower-case type, or braces that contain further braces (as in
        // "$A{a{b}}") produce no match, and that text is copied unchanged.
        Matcher matcher = EXPRESSION_PATTERN.matcher(text);
        while (matcher.find()) {
            String expressionMatch = matcher.group(0);
            String expressionType = matcher.group(1);
            String expressionText = matcher.group(2);
            String solved = null;
            if (solver != null) {
                solved = solver.solve(expressionType, expressionText);
            }
            // When there is no solver, or the solver returns null, the original match such as
            // "$A{x}" is kept verbatim.
            String temp = expressionMatch;
            // Only the top-level call repeats. getEmbeddedSolution calls back with repeat=false
            // and loops instead, which keeps the recursion depth at one.
            if (repeat && (solved != null)) {
                temp = getEmbeddedSolution(solver, solved);
            } else if (solved != null) {
                temp = solved;
            }
            // quote the replacement so that '$' and '\' in it are taken literally
            matcher.appendReplacement(sb, Matcher.quoteReplacement(temp));
        }
        // Copies the text after the last match. With no match at all, this copies the whole text.
        matcher.appendTail(sb);
    } // doReplacement()

    /**
     * Method to solve embedded expressions. Tries to solve up until one fixpoint is reached
     * (nothing to replace) or the maximum of embedded expressions is 'being resolved'
     *
     * @param solver
     * @param solvedExpression
     *
     * @return
     */
    private String getEmbeddedSolution(IReplacementSolver solver, String solvedExpression) {
        int iCount = 0;
        StringBuffer sb;
        // Each pass resolves one more level of nesting. If $A solves to "x $Q" and $Q solves to
        // "y", pass one gives "x y", pass two leaves it unchanged, and the loop stops. Text that
        // solves to itself is returned as it is.
        for (int i = 0; i < MAX_EXPRESSION_CASCADING; i++) {
            sb = new StringBuffer();
            doReplacement(solvedExpression, sb, solver, false);
            if (sb.toString().equals(solvedExpression)) {
                break;
            }
            solvedExpression = sb.toString();
            iCount++;
        }
        // Problem? Means that there are more than MAX_EXPRESSION_CASCADING embedded expressions
        if (iCount >= MAX_EXPRESSION_CASCADING) {
            return REF_ERROR_TEXT;
        }
        return solvedExpression;
    }

    /**
     * Method to solve formulas
     *
     * @param formula
     * @param solver
     * @param q
     * @param l
     * @param taskId
     * @param format whether the result should be formatted
     * 
     * @return String of formula result or ??? if an error or no value in some string variable
     */
    public String solveFormula(String formula, IVariableResolver solver, IBQuestionnaire q,
            IBResult l, int taskId, boolean format) {
        try {
            if (StringUtil.isNullOrEmptyString(formula)) {
                cat.error("Given formula was null or empty!");
                return FORMULA_ERROR_SIGN;
            }

            // This must run before parsing so that the symbol table holds only the variables of
            // this formula.
            cleanJep();

            // Functions are installed only once, bound to the q and l of the first call. Later
            // calls with another questionnaire or result reuse them until cleanVarDefinitions is
            // called. Only the task context is refreshed on every call.
            if (!jepFunctionsInitialized) {
                VarDefinitions.initializeJEP(exParser, q, l, di);
                jepFunctionsInitialized = true;
            }

            VarDefinitions.updateFunctionsWithContext(exParser, taskId);
            // parse the formula
            exParser.parseExpression(formula);
            if (exParser.hasError()) {
                cat.error("Given formula: " + formula + " has errors.");
                return FORMULA_ERROR_SIGN;
            }
            SymbolTable symbolTable = exParser.getSymbolTable();
            // Every variable in the formula must resolve. A single failing variable makes the
            // whole formula yield FORMULA_ERROR_SIGN.
            Enumeration variableElements = symbolTable.elements();
            while (variableElements.hasMoreElements()) {
                Variable var = (Variable) variableElements.nextElement();
                Object value;

                try {
                    value = solver.solveVar(var.getName());
                } catch (Exception e) {
                    return FORMULA_ERROR_SIGN;
                }
                if (value instanceof String) {
                    exParser.addVariable(var.getName(), value);
                } else {
                    exParser.addVariable(var.getName(), value);
                }
            }

            Object rawValue;
            rawValue = exParser.getValueAsObject();
            // When format is true, any non-null value is returned as text. If number formatting
            // throws, the plain String.valueOf is used instead.
            if (rawValue != null && (rawValue instanceof Double) && format) {
                try {
                    return AbstractQuestioningBaseFactory.getInstance()
                            .getQuestioningEnvAdaptor().formatNumber((Double) rawValue, true, 2);
                } catch (Exception e) {
                    return String.valueOf(rawValue);
                }
            } else if (rawValue != null && format) {
                return String.valueOf(rawValue);

            } else if ((rawValue == null) || "".equals(rawValue) || isNaN(rawValue)
                    || ((Double) rawValue).isInfinite()) {
                return FORMULA_ERROR_SIGN;
            }
            return AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor()
                    .formatNumber((Double) rawValue, true, 2);

        } catch (Exception e) {
            cat.error("Unknown error: ", e);
        }
        return FORMULA_ERROR_SIGN;
    }

    /**
     * Any value that is not a Double, including null and other Number types, counts as NaN.
     */
    private boolean isNaN(Object value) {
        try {
            Double d = (Double) value;
            return d.isNaN();
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Method to get the question-references (q1, q2, etc.) out of a given formula
     *
     * @param formula to parse
     *
     * @return List of question-ids that occur in the given formula or null if
     *         the formula was not ok
     */
    public Vector getQuestionIdsOutOfFormula(String formula) {
        try {
            if (StringUtil.isNullOrEmptyString(formula)) {
                cat.error("Given formula was null or empty!");
                return null;
            }

            // A separate parser with only the simple definitions, so the state of exParser is left
            // untouched. The formula is parsed but never evaluated.
            JEP p = new JEP();
            VarDefinitions.initializeSimpleJEP(p);

            // parse the formula
            p.parseExpression(formula);
            if (p.hasError()) {
                cat.error("Given formula: " + formula + " has errors.");
                return null;
            }
            SymbolTable symbolTable = p.getSymbolTable();

            Vector questionIds = new Vector();

            Enumeration variableElements = symbolTable.elements();
            while (variableElements.hasMoreElements()) {
                Variable var = (Variable) variableElements.nextElement();
                QuestionVariable qVar;
                try {
                    // Variables that are not of the Q form are skipped. Names such as "Q1" and
                    // "Q1.2" both yield question 1, so the returned Vector can hold duplicates.
                    qVar = parseQuestVar(var.getName());
                    if (qVar == null) {
                        continue;
                    }
                } catch (IllegalArgumentException ex) {
                    // continue if no question var for formulas was found
                    continue;
                }
                questionIds.addElement(new Integer(qVar.getQuestionId()));
                // Entries collect across calls and across formulas. This class only ever adds to
                // the table.
                getMissingRefs().put(new Integer(qVar.getQuestionId()), new Integer(qVar
                        .getQuestionId()));
            }
            return questionIds;

        } catch (Exception e) {
            cat.error("Unknown error while getting the question-variables out "
                    + "of the forumla: ", e);
        }
        return null;
    }

    /**
     * Method to resolve a question-reference (q1, q2, ..)
     *
     * @param s question reference
     * @param q
     * @param result
     */
    public String resolveQuestionVariable(String s, IBQuestionnaire q, IBResult result) {
        // When the reference cannot be parsed or has no value, the input string is returned
        // unchanged so that it stays visible in the text.
        if (s == null) {
            return null;
        }
        try {
            QuestionVariable qv = parseQuestVar(s);
            String erg = di.bl().responseValueBL().getValue4QuestVar(q, result, qv, false);
            if (erg != null) {
                return erg;
            }
        } catch (IllegalArgumentException ex) {
            // do nothing...
        } catch (Exception ex) {
            cat.error("Unknown error while resolving the question-reference out of: " + s, ex);
        }
        return s;
    }

    /**
     * Determines if a condition with <code>conditionString</code> as an
     * expression is true or not.
     *
     * @param conditionText
     * @param questionnaire
     * @param result
     * @param questionId
     */
    public boolean isConditionFulfilled(String conditionText, IBQuestionnaire questionnaire,
            IBResult result, int questionId) {
        // Passes false as unknownResult, so a condition that cannot be evaluated counts as not
        // fulfilled.
        return solveExpression(conditionText, questionnaire, result, questionId, false);
    }

    /**
     * Solves a expression and returns if it could be solved or not.
     *
     * @param expression
     * @param questionnaire
     * @param result
     * @param questionId
     * @param unknownResult
     */
    public boolean solveExpression(String expression, IBQuestionnaire questionnaire,
            IBResult result, int questionId, boolean unknownResult) {
        try {
            DispatcherVariableResolver solver =
                    new DispatcherVariableResolver(questionnaire, result, -1, questionId, di);
            String formelResult = solveFormula(expression, solver, questionnaire, result, -1,
                    false);
            // Only the exact text "0" means false. FORMULA_ERROR_SIGN yields the caller's
            // unknownResult, any other text means true, and an exception means false.
            if ("0".equals(formelResult)) {
                return false;
            }
            if (FORMULA_ERROR_SIGN.equals(formelResult)) {
                return unknownResult;
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * @return Returns the missingRefs.
     */
    public Hashtable getMissingRefs() {
        return missingRefs;
    }

    public void cleanVarDefinitions() {
        // Makes the next solveFormula call reinstall the functions with its own questionnaire and
        // result.
        jepFunctionsInitialized = false;
    }
}
