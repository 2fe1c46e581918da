package de.dalvorio.mQuest.base.businesslogic.impl;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * One parsed counter expression, kept exactly as parsed and checked by isValid or
 * isValidGroupOperation before it runs.
 */
class CounterOperation {

	// -------------------------------------- constants --------------------------------------

	/** min. value for a non-zero number. use only to check a potential divisor. */
	private static final double MIN_DIVIDER = 0.000000001;

	/**
	 * Each constant holds the operator symbol and function name that mapOperator recognises.
	 * DELETE has only "del", or comes from SET with the value "none".
	 */
	enum Operator {

		SET("=", "set"),
		ADD("+=", "add"),
		SUBTRACT("-=", "sub"),
		INCREMENT("++", "inc"),
		DECREMENT("--", "dec"),
		MULTIPLY("*=", "mul"),
		DIVIDE("/=", "div"),
		DELETE("del");

		private Set<String> strOperators = new HashSet<String>();

		private Operator(final String... strOperators) {
			if (strOperators != null) {
				this.strOperators.addAll(Arrays.asList(strOperators));
			}
		}

		public boolean matches(final String strOp) {
			if (strOp == null) {
				return false;
			}
			return strOperators.contains(strOp);
		}
	}

	// -------------------------------------- class attributes --------------------------------------

	final String namespace;
	final String name;
	final Operator operator;
	final Double value;

	// -------------------------------------- construction --------------------------------------

	/**
	 * Default constructor.
	 */
	public CounterOperation(final String namespace, final String name, final Operator operator, final Double value) {
		this.namespace = namespace;
		this.name = name;
		this.operator = operator;
		this.value = value;
	}

	// -------------------------------------- business methods --------------------------------------

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return String.format("CounterOperation [namespace=%s, name=%s, operator=%s, value=%s]", namespace, name, operator, value);
	}

	/**
	 * check if namespace, name and value are consistent with the operator.
	 * 
	 * @return true, if given data is consistent to execute the requested counter operation. false otherwise
	 */
	public boolean isValid() {
		if (this.operator == null) {
			return false;
		}

		boolean valid = false;

		switch (this.operator) {

			// Divisors whose magnitude is at most MIN_DIVIDER are rejected, so dividing by 0 or
			// 1e-10 never reaches the DAO.
			case DIVIDE:

				valid = this.isValidNamespace() && this.isValidName() && (this.value != null)
						&& (Math.abs(this.value.doubleValue()) > MIN_DIVIDER);
				break;

			case ADD:
			case SET:
			case SUBTRACT:
			case MULTIPLY:

				valid = this.isValidNamespace() && this.isValidName() && (this.value != null);
				break;

			// These operators ignore the value, so "inc(7)" still adds only 1.
			case DECREMENT:
			case DELETE:
			case INCREMENT:
			default:
				valid = this.isValidNamespace() && this.isValidName();
		}

		return valid;
	}

	/**
	 * validates the counter group operation. to process the group-operation, namespace must be valid.
	 * 
	 * @return true, if the counters-operation is valid.
	 */
	public boolean isValidGroupOperation() {
		if (this.operator == null) {
			return false;
		}

		boolean valid = false;

		switch (this.operator) {

			case DIVIDE:

				valid = this.isValidNamespace() && (this.value != null)
						&& (Math.abs(this.value.doubleValue()) > MIN_DIVIDER);
				break;
			case SET:
			case ADD:
			case SUBTRACT:
			case MULTIPLY:

				valid = this.isValidNamespace() && (this.value != null);
				break;
			case DECREMENT:
			case DELETE:
			case INCREMENT:
			default:
				valid = this.isValidNamespace();
		}

		return valid;
	}

	/**
	 * A null namespace is allowed. A present one must match the pattern in full.
	 */
	private boolean isValidNamespace() {
		return (this.namespace == null) || (Pattern.matches(CounterBL.COUNTER_NAMESPACE_PATTERN, this.namespace));
	}

	private boolean isValidName() {
		return (this.name != null && (Pattern.matches(CounterBL.COUNTER_NAME_PATTERN, this.name)));
	}
}
