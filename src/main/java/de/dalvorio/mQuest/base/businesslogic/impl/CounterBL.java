/*
 * Parses counter expressions out of the current survey element's element properties and applies
 * them to counters stored per task through ICounterDAO. processCounterExpressions matches the text
 * against four patterns: single counters ("counter.[ns.]name") in operator form ("+=", "++") or
 * function form (".add(…)"), and whole namespaces ("counters.ns") in the same two forms. Each
 * match becomes a CounterOperation. Its namespace, name and value may be replaced by question
 * references, and it is kept only if it validates. All single-counter operations run before group
 * operations are even collected, and each operation reads, changes and then saves or deletes
 * counters through the DAO.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.impl.CounterOperation.Operator;
import de.dalvorio.mQuest.base.businesslogic.model.Counter;
import de.dalvorio.mQuest.base.businesslogic.model.IQuestioningState;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.dao.ICounterDAO;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CounterBL {

	// -------------------------------------- constants --------------------------------------

	private static final IMQuestLoggingAdaptor LOG = AbstractLoggingAdaptorFactory.getLoggingAdaptor(CounterBL.class.getName());
	/**
	 * Allowed characters for namespaces and names; CounterOperation checks the resolved text
	 * against these again, so a question reference must resolve to text of this form.
	 */
	final static String COUNTER_NAMESPACE_PATTERN = "[a-zA-Z0-9_-]+";
	final static String COUNTER_NAME_PATTERN = "[a-zA-Z0-9_-]+";

	private static final String COUNTER_OPERATION = "counter";
	private static final String GROUP_OPERATION = "counters";

	/**
	 * Function names written as ".name(value)"; mapOperator resolves each through an Operator's
	 * string set.
	 */
	private static final String FUNCTIONS = "set|add|sub|dec|inc|del|div|mul";
	/**
	 * Whitespace around an operator is allowed and trimmed before mapping; "++" and "--" are
	 * anchored to the line end, so nothing may follow them on that line.
	 */
	private static final String OPERATORS = "\\s*=\\s*|\\s*\\+=\\s*|\\s*-=\\s*|\\+\\+$|--$|\\s*\\*=\\s*|\\s*/=\\s*";

	private static final int NAMESPACE_GROUP = 1;
	private static final int NAME_GROUP = 2;

	private static final int OPERATOR_GROUP = 3;
	private static final int VALUE_GROUP = 4;
	/**
	 * Group patterns have no name group, so operator and value sit one group lower than in the
	 * single-counter patterns.
	 */
	private static final int GROUP_OPERATOR_GROUP = 2;
	private static final int GROUP_VALUE_GROUP = 3;

	/**
	 * A SET whose value text is exactly this word, e.g. "counter.x = none" or
	 * "counter.x.set(none)", becomes a DELETE.
	 */
	private static final String DELETE_COUNTER_VALUE = "none";

	/**
	 * The namespace is optional and greedy, and the name is lazy. For "counter.x-=2" the name
	 * stops at "x", so "-=" is read as SUBTRACT with 2. For "counter.abc.bc-1 = 2" the namespace
	 * is "abc" and the name grows to "bc-1" until " = " matches.
	 */
	private static final String COUNTER_IDENTIFIER_PATTERN = String.format("\\s*%s(?:\\.(%s))?\\.(%s?)", COUNTER_OPERATION,
			COUNTER_NAMESPACE_PATTERN, COUNTER_NAME_PATTERN);

	//counter group (e.g. counter group: "\\s*counters\\.(GROUP_NAME?)"
	private static final String COUNTER_GROUP_PATTERN = String.format("\\s*%s\\.(%s?)", GROUP_OPERATION, COUNTER_NAMESPACE_PATTERN);

	/**
	 * MULTILINE lets $ end each line, so one property text can hold one expression per line. The
	 * value group stops at a line break, but the \s* around an operator can cross it, which is why
	 * trailing "=" are stripped first.
	 */
	private static final Pattern OPERATOR_PATTERN = Pattern.compile(
			String.format("%s(%s)(.+)?\\s*$", COUNTER_IDENTIFIER_PATTERN, OPERATORS), Pattern.MULTILINE);
	/**
	 * Matches "counter.abc.x.add(5)" as namespace "abc", name "x", function "add", value "5"; for
	 * "counter.x.add(5)" the optional namespace group drops out and the name is "x".
	 */
	private static final Pattern FUNCTION_PATTERN = Pattern.compile(
			String.format("%s\\.(%s)\\s*\\(\\s*(.+)?\\s*\\)\\s*$", COUNTER_IDENTIFIER_PATTERN, FUNCTIONS), Pattern.MULTILINE);

	/**
	 * The namespace is mandatory here. These patterns need "counters." while the single ones need
	 * "counter" followed by a dot, so no text matches both families.
	 */
	private static final Pattern GROUP_FUNCTION_PATTERN = Pattern.compile(
			String.format("%s\\.(%s)\\s*\\(\\s*(.+)?\\s*\\)\\s*$", COUNTER_GROUP_PATTERN, FUNCTIONS), Pattern.MULTILINE);

	private static final Pattern GROUP_OPERATOR_PATTERN = Pattern.compile(String.format("%s(%s)(.+)?\\s*$", COUNTER_GROUP_PATTERN,
			OPERATORS), Pattern.MULTILINE);

	/**
	 * Accepts "12", "-.43", "1,5" and also a lone "-"; rejects "1.", "+1" and "1e3".
	 */
	private static final Pattern NUMERIC_VALUE_PATTERN = Pattern.compile("^-?\\d*(?:[,.]\\d+)?$");

	// -------------------------------------- class attributes --------------------------------------

	private final ICounterDAO counterDAO;
	/**
	 * Queried on every resolution; when it yields no ExpressionBL, references stay as written.
	 */
	private final ISurveyLogicProvider logicProvider;

	// -------------------------------------- construction --------------------------------------

	/**
	 * Default constructor.
	 * 
	 * @param counterDAO the counter dao, can be null
	 * @param logicProvider the provider of the expression bl
	 */
	public CounterBL(final ICounterDAO counterDAO, final ISurveyLogicProvider logicProvider) {
		// With a null DAO, expressions are still parsed and logged, but both execute entry points
		// return without effect.
		this.counterDAO = counterDAO;
		this.logicProvider = logicProvider;
	}

	// -------------------------------------- business methods --------------------------------------

	/**
	 * extracts counter operations from the current element's element-properties and executes them,<br>
	 * e.g. counter.abc.bc-1 = 2
	 * 
	 * @param taskSurveyState the task survey state
	 */
	public void processCounterExpressions(final IQuestioningState taskSurveyState) {

		String elementProperties = null;
		ISurveyElement currentSurveyElement = taskSurveyState.getCurrentSurveyElement();

		if (currentSurveyElement != null) {
			elementProperties = currentSurveyElement.getElementProperties();
		}

		if (StringUtil.isNullOrEmptyString(elementProperties)) {
			LOG.debug("can't process counter expressions for null-string. will be ignored");
			return;
		}

		// a line ending with "equals" ("=") independently of whitespace
		// characters doesn't contain a valid assignment. The "=" is removed,
		// otherwise for multiline element properties the operator pattern would
		// take the following line as the value of this assignment.
		elementProperties = elementProperties.replaceAll("(?m)=\\s*$", "");

		// Single-counter operations are all executed before group operations are collected, so a
		// group operation sees counters created or changed earlier in the same text.
		final List<CounterOperation> premadeList = new ArrayList<CounterOperation>();

		final Matcher operatorMatcher = OPERATOR_PATTERN.matcher(elementProperties);
		final Matcher functionMatcher = FUNCTION_PATTERN.matcher(elementProperties);

		// Within each family, every operator-form match runs before any function-form match,
		// whatever their line order.
		premadeList.addAll(collectCounterOperations(operatorMatcher, taskSurveyState));
		premadeList.addAll(collectCounterOperations(functionMatcher, taskSurveyState));

		for (final CounterOperation counterOperation : premadeList) {
			executeCounterOperation(counterOperation, taskSurveyState);
		}

		premadeList.clear();

		final Matcher groupOperatorMatcher = GROUP_OPERATOR_PATTERN.matcher(elementProperties);
		final Matcher groupFunctionMatcher = GROUP_FUNCTION_PATTERN.matcher(elementProperties);

		premadeList.addAll(collectCounterGroupOperations(groupOperatorMatcher, taskSurveyState));
		premadeList.addAll(collectCounterGroupOperations(groupFunctionMatcher, taskSurveyState));

		for (final CounterOperation counterOperation : premadeList) {
			executeCounterGroupOperation(counterOperation, taskSurveyState);
		}
	}

	/**
	 * Each invalid match is logged and dropped while the others still apply. Values are resolved
	 * here, before any operation executes.
	 */
	private List<CounterOperation> collectCounterOperations(final Matcher counterOperatorMatcher, final IQuestioningState taskSurveyState) {
		final List<CounterOperation> counterOperations = new ArrayList<CounterOperation>();
		while (counterOperatorMatcher.find()) {
			final CounterOperation counterOperation = mapToCounterOperation(counterOperatorMatcher, taskSurveyState);

			if (counterOperation == null || !counterOperation.isValid()) {
				LOG.info(String.format("invalid counter operation: %s", counterOperation));
			}
			else {
				LOG.debug(String.format("match: %s", counterOperation));
				counterOperations.add(counterOperation);
			}
		}
		return counterOperations;
	}

	private List<CounterOperation> collectCounterGroupOperations(final Matcher counterOperatorMatcher, final IQuestioningState taskSurveyState) {
		final List<CounterOperation> counterOperations = new ArrayList<CounterOperation>();
		while (counterOperatorMatcher.find()) {
			final CounterOperation counterOperation = mapToCounterGroupOperation(counterOperatorMatcher, taskSurveyState);

			if (counterOperation == null || !counterOperation.isValidGroupOperation()) {
				LOG.info(String.format("invalid counter group operation: %s", counterOperation));
			}
			else {
				LOG.debug(String.format("match: %s", counterOperation));
				counterOperations.add(counterOperation);
			}
		}

		return counterOperations;
	}

	/**
	 * Namespace and name are trimmed and then may be replaced by a referenced question's variable;
	 * validation checks the replaced text.
	 */
	private CounterOperation mapToCounterOperation(final Matcher counterMatcher, final IQuestioningState taskSurveyState) {
		/*
		 * there are groups
		 * #1 namespace (optional)
		 * #2 counter name (mandatory)
		 * #3 operator (mandatory)
		 * #4 value (optional)
		 */

		String namespace = counterMatcher.group(NAMESPACE_GROUP);

		namespace = (namespace == null) ? null : namespace.trim();
		namespace = resolveQReference(namespace, taskSurveyState);

		String name = counterMatcher.group(NAME_GROUP);
		name = name.trim();
		name = resolveQReference(name, taskSurveyState);

		final Operator operator = mapOperator(counterMatcher.group(OPERATOR_GROUP).trim());

		final String strValue = counterMatcher.group(VALUE_GROUP);

		Double value = getValue(strValue != null ? strValue.trim() : null, taskSurveyState);

		Operator op = operator;

		// Only SET converts, so "counter.x += none" stays ADD and is validated as one.
		if (strValue != null && DELETE_COUNTER_VALUE.equals(strValue.trim()) && op == Operator.SET) {
			op = Operator.DELETE;
		}

		return new CounterOperation(namespace, name, op, value);
	}

	/**
	 * The group patterns require the namespace, so group 1 is always set here. The name stays null
	 * and comes from each stored counter at execution.
	 */
	private CounterOperation mapToCounterGroupOperation(final Matcher counterMatcher, final IQuestioningState taskSurveyState) {
		/*
		 * there are groups
		 * #1 (optional) namespace
		 * #2 operator (mandatory)
		 * #3 value (optional)
		 */

		String namespace = counterMatcher.group(NAMESPACE_GROUP);

		namespace = (namespace == null) ? null : namespace.trim();
		namespace = resolveQReference(namespace, taskSurveyState);

		final Operator operator = mapOperator(counterMatcher.group(GROUP_OPERATOR_GROUP).trim());

		final String strValue = counterMatcher.group(GROUP_VALUE_GROUP);
		final Double value = getValue((strValue == null) ? null : strValue.trim(), taskSurveyState);
		Operator op = operator;

		if (strValue != null && DELETE_COUNTER_VALUE.equals(strValue.trim()) && op == Operator.SET) {
			op = Operator.DELETE;
		}

		return new CounterOperation(namespace, null, op, value);
	}

	/**
	 * Falls back to the input when there is no ExpressionBL or it resolves nothing, so literal
	 * names and values pass through unchanged.
	 */
	private String resolveQReference(final String variable, final IQuestioningState taskSurveyState) {
		final ExpressionBL expressionBL = logicProvider.expressionBL();
		final String referencedQuestionVariable = expressionBL != null ? expressionBL.resolveQuestionVariable(variable,
				taskSurveyState.getBQuestionnaire(), taskSurveyState.getBResult()) : null;
		return referencedQuestionVariable != null ? referencedQuestionVariable : variable;
	}

	private Operator mapOperator(final String strOperator) {
		if (Operator.SET.matches(strOperator)) {
			return Operator.SET;
		}
		if (Operator.ADD.matches(strOperator)) {
			return Operator.ADD;
		}
		if (Operator.SUBTRACT.matches(strOperator)) {
			return Operator.SUBTRACT;
		}
		if (Operator.INCREMENT.matches(strOperator)) {
			return Operator.INCREMENT;
		}
		if (Operator.DECREMENT.matches(strOperator)) {
			return Operator.DECREMENT;
		}
		if (Operator.MULTIPLY.matches(strOperator)) {
			return Operator.MULTIPLY;
		}
		if (Operator.DIVIDE.matches(strOperator)) {
			return Operator.DIVIDE;
		}
		if (Operator.DELETE.matches(strOperator)) {
			return Operator.DELETE;
		}
		return null;
	}

	/**
	 * Tries a literal number first, then a question reference. "2,5" gives 2.5 directly; for "q10"
	 * the resolved text is parsed, so a resolution to "3" yields 3.0 and non-numeric text yields
	 * null.
	 */
	private Double getValue(final String strValue, final IQuestioningState taskSurveyState) {
		if (strValue == null) {
			return null;
		}

		Double number = parseDouble(strValue);

		if (number == null) {
			// try resolving referenced question's value (e.g. counter.xyz=q10)
			final String resolveAsQReference = resolveQReference(strValue, taskSurveyState);

			number = parseDouble(resolveAsQReference);
		}

		return number;
	}

	/**
	 * parses a string value in decimal to a double value.
	 * decimal value can be denoted by comma or dot.
	 * in fractional values, leading zero can be skipped: .63, -.43
	 */
	private Double parseDouble(final String value) {
		Double number = null;

		if (StringUtil.isNullOrEmptyString(value)) {
			return null;
		}

		final Matcher numericVMatcher = NUMERIC_VALUE_PATTERN.matcher(value);

		// The pattern admits a lone "-", which Double.parseDouble rejects, and the catch turns
		// that into null. The comma is swapped only after the pattern allowed at most one
		// separator.
		if (numericVMatcher.matches()) {
			final String normalizedValue = value.replace(",", ".");
			try {
				number = Double.parseDouble(normalizedValue);
			}
			catch (NumberFormatException e) {
			}
		}

		return number;
	}

	private void executeCounterOperation(final CounterOperation cOperation, final IQuestioningState state) {

		if (counterDAO == null) {
			// without dao, counter operation will be ignored
			return;
		}

		// Counters are keyed by the result's task id plus namespace and name; a null namespace is
		// passed on as the lookup key.
		final String taskId = state.getBResult().getCorrespondingTaskId();
		final Counter counter = counterDAO.findByTaskIdNamespaceAndName(taskId, cOperation.namespace, cOperation.name);
		executeCounterOperation(cOperation, state, counter);

	}

	/**
	 * Applies one operation to the given counter, or to a fresh one at 0 when none is stored. For
	 * example, "counter.x += 2" on a missing counter saves 2, and "counter.x--" saves -1.
	 */
	private void executeCounterOperation(final CounterOperation cOperation, final IQuestioningState state, Counter counter) {

		final String taskId = state.getBResult().getCorrespondingTaskId();

		// Group operations pass only stored counters here, so they update and never save new ones.
		boolean update = (counter != null);

		if (counter == null) {
			// create new counter with value 0.
			// update value in next step
			counter = new Counter(taskId, cOperation.namespace, cOperation.name, 0d);
		}

		Double value = null;

		// Validation already rejected null operators, null values for SET/ADD/SUBTRACT/MULTIPLY
		// and DIVIDE divisors within 1e-9 of zero, so no branch here sees a null operation value
		// or that divisor.
		switch (cOperation.operator) {

			case SET:
				value = cOperation.value;
				break;
			case ADD:
				value = counter.getValue() + cOperation.value;
				break;
			case SUBTRACT:
				value = counter.getValue() - cOperation.value;
				break;
			case INCREMENT:
				value = counter.getValue() + 1;
				break;
			case DECREMENT:
				value = counter.getValue() - 1;
				break;
			case MULTIPLY:
				value = counter.getValue() * cOperation.value;
				break;
			case DIVIDE:
				value = counter.getValue() / cOperation.value;
				break;
			// Only DELETE reaches here; a null value leaves the counter as it is before deletion.
			default:
				value = null;
		}

		if (value != null) {
			counter.setValue(value);
		}

		// The delete is issued even when nothing was stored, using the namespace and name the
		// fresh counter took from the operation.
		if (cOperation.operator == Operator.DELETE) {
			counterDAO.deleteByTaskIdNamespaceAndName(taskId, counter.getNamespace(), counter.getName());
		}
		else {
			if (update) {
				counterDAO.update(counter);
			}
			else {
				counterDAO.save(counter);
			}
		}
	}

	/**
	 * Applies one operation to each stored counter of the namespace for this task; a namespace
	 * without counters is left unchanged.
	 */
	private void executeCounterGroupOperation(final CounterOperation cOperation, final IQuestioningState state) {

		if (counterDAO == null) {
			// without dao, counter operation will be ignored
			return;
		}

		final String taskId = state.getBResult().getCorrespondingTaskId();
		Counter counter = null;

		// DELETE removes all of the namespace's counters in one DAO call instead of visiting each.
		if (cOperation.operator == Operator.DELETE) {
			counterDAO.deleteByTaskIdAndNamespace(taskId, cOperation.namespace);
		}
		else {
			final Counter[] counters = counterDAO.findByTaskIdAndNamespace(taskId, cOperation.namespace);
			for (final Counter c : counters) {
				counter = c;
				executeCounterOperation(cOperation, state, counter);
			}
		}

	}
}
