/*
 * Looks up a property value for a survey element by walking from that element up its id path
 * toward the questionnaire root. It returns the first loaded value that differs from the given
 * default. The id path comes from treeBL. Properties come from the questionnaire, its chapters or
 * the questionnaire DAO's questions, and a caller-supplied EPLoader extracts the keyed value from
 * each properties text.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.impl.Chapter;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;

public class ElementPropertyBL {

	private final DependencyInjection di;

	public ElementPropertyBL(final DependencyInjection di) {
		this.di = di;
	}

	/**
	 * Returns s when the element, the survey or the id path is missing. With path {0, 3, 17}, id
	 * 17 is asked first; if it yields the default but 3 yields another value, that value wins and
	 * the root is never read.
	 */
	public <T> T getValueInElementHierarchy(final ISurveyElement currentSurveyElement, final String key, final T s,
			final EPLoader<T> epLoader) {
		if (currentSurveyElement == null) {
			return s;
		}

		final Survey survey = this.di.model().survey();
		if (survey == null) {
			return s;
		}

		String elemProps;
		T result = null;

		// id path from the root of the questioning tree to the current element
		final IBQuestionnaire questionnaire = survey.getQuestionnaire();
		final int[] idPathInRoot = this.di.bl().treeBL()
				.getIdPathInRoot(currentSurveyElement.getSurveyElementId(), survey.getResult()
						.getQuestioningTree(),
						questionnaire.getChapters());

		if (idPathInRoot.length == 0) {
			return s;
		}

		// iterate over id path in reverse order. this way "deeper" chapters override root element properties
		for (int i = idPathInRoot.length - 1; i >= 0; i--) {

			final int id = idPathInRoot[i];

			if (id == 0) {
				// root element properties are on questionnaire
				elemProps = questionnaire.getElementproperties();
				result = epLoader.load(elemProps, key, s);

				// A loaded value equal to s counts as "not found", so a deeper element that sets
				// the default explicitly does not stop the walk; the loader must return a non-null
				// value.
				if (!result.equals(s)) {
					break;
				}
			}

			// find property
			final Chapter chapter = questionnaire.getChapter(id);
			if (chapter != null) {
				elemProps = chapter.getElementProperties();

				result = epLoader.load(elemProps, key, s);

				if (!result.equals(s)) {
					break;
				}
			}
			else {
				final IBQuestion question = this.di.dao().questionnaireDao().getQuestion(id, questionnaire);
				if (question != null) {
					elemProps = question.getElementProperties();

					result = epLoader.load(elemProps, key, s);

					if (!result.equals(s)) {
						break;
					}
				}
			}
		}

		// Null only when no id led to any properties; otherwise result is either the overriding
		// value or one equal to s.
		if (result == null) {
			return s;
		}

		return result;
	}

	public interface EPLoader<T> {
		T load(String text, String key, T s);
	}

}
