/*
 * Parses and builds answer references of the form Q<n>, Q<n>.<m> or Q<n>.<m>.<k> as up to three
 * integers. fromString reads them from text, the builder chain starting at withFirstArg creates
 * them in code, and toString writes the same format back, so parsed and built references compare
 * equal through equals and hashCode.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Using a regular expression as base, this class extracts one, two or three
 * reference values from an input String. Examples:
 * 
 * - Q451 = AnswerReferenceMatcher(451) -
 * Q831.21 = AnswerReferenceMatcher(831, 21) -
 * Q541.321.2 = AnswerReferenceMatcher(541, 321, 2)
 */
public class AnswerReferenceMatcher {

	/**
	 * Anchored at both ends: a leading Q, then one to three dot-separated digit runs; Q5.x, q5 or
	 * Q5. don't match.
	 */
	private static final Pattern REFERENCE_PATTERN = Pattern.compile("^Q(\\d+)(?:\\.(\\d+))?(?:\\.(\\d+))?$");


	private Integer first;
	private Integer second;
	private Integer third;

	private AnswerReferenceMatcher(Integer first, Integer second, Integer third) {
		this.first = first;
		this.second = second;
		this.third = third;
	}

	public int first() {
		// Unboxes; never null for instances from fromString or the builders, which always set the
		// first value.
		return first;
	}

	/**
	 * Null when the reference had only one part.
	 */
	public Integer second() {
		return second;
	}

	/**
	 * Null unless all three parts were given.
	 */
	public Integer third() {
		return third;
	}

	public static AnswerReferenceMatcher fromString(String input) {
		// Null for null input or non-matching text; digit runs beyond int range make parseInt
		// throw NumberFormatException.
		AnswerReferenceMatcher result = null;
		if (input != null) {
			Matcher m = REFERENCE_PATTERN.matcher(input);
			if (m.matches()) {
				Integer first = Integer.parseInt(m.group(1));
				// The optional groups fill left to right, so Q5.6 sets the second value and leaves
				// the third null.
				Integer second = m.group(2) != null ? Integer.parseInt(m.group(2)) : null;
				Integer third = m.group(3) != null ? Integer.parseInt(m.group(3)) : null;
				result = new AnswerReferenceMatcher(first, second, third);
			}
		}
		return result;
	}

	/**
	 * Starts the builder chain, e.g. withFirstArg(541).withSecondArg(321).withThirdArg(2) equals
	 * fromString("Q541.321.2").
	 */
	public static AnswerReferenceMatcherBuilderSecondArg withFirstArg(int questionId) {
		return new AnswerReferenceMatcherBuilderSecondArg(questionId);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((first == null) ? 0 : first.hashCode());
		result = prime * result + ((second == null) ? 0 : second.hashCode());
		result = prime * result + ((third == null) ? 0 : third.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AnswerReferenceMatcher other = (AnswerReferenceMatcher) obj;
		if (first == null) {
			if (other.first != null)
				return false;
		} else if (!first.equals(other.first))
			return false;
		if (second == null) {
			if (other.second != null)
				return false;
		} else if (!second.equals(other.second))
			return false;
		if (third == null) {
			if (other.third != null)
				return false;
		} else if (!third.equals(other.third))
			return false;
		return true;
	}

	@Override
	public String toString() {
		// Writes the fromString format, e.g. first 831 and second 21 give Q831.21.
		return "Q" + first + (second != null ? "." + second : "") + (third != null ? "." + third : "");
	}

	public static class AnswerReferenceMatcherBuilderSecondArg {

		private int first;

		public AnswerReferenceMatcherBuilderSecondArg(int first) {
			this.first = first;
		}

		public AnswerReferenceMatcherBuilderThirdArg withSecondArg(int second) {
			return new AnswerReferenceMatcherBuilderThirdArg(first, second);
		}

		public AnswerReferenceMatcher build() {
			return new AnswerReferenceMatcher(first, null, null);
		}
	}

	public static class AnswerReferenceMatcherBuilderThirdArg {

		private int first;
		private int second;

		public AnswerReferenceMatcherBuilderThirdArg(int first, int second) {
			this.first = first;
			this.second = second;
		}

		public AnswerReferenceMatcher withThirdArg(int third) {
			return new AnswerReferenceMatcher(first, second, third);
		}

		public AnswerReferenceMatcher build() {
			return new AnswerReferenceMatcher(first, second, null);
		}
	}
}
