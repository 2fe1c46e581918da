/*
 * Provides a one-argument jEP function that pushes, as a double, how many dynamic iterations exist
 * for the chapter whose variable name matches the argument. It scans the questionnaire's chapters
 * and takes the chapter id of the first match. It then asks the dynamic chapter business logic for
 * that chapter's count within the result given at construction. A null name, no chapters or no
 * match yields 0.0.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function;

import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.Collection;
import java.util.Stack;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommand;

/**
 * {@link PostfixMathCommand} for jEP.
 * 
 * 
 */
public class DynamicIterationCountFunction extends PostfixMathCommand {

	private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(DynamicIterationCountFunction.class);

	public static final int NUMBER_OF_FUNCTION_PARAMS = 1;

	protected final DependencyInjection di;

	protected final IBQuestionnaire questionnaire;

	protected final IBResult result;

	/**
	 * Constructs new instance.
	 * @param di
	 * @param questionnaire
	 * @param result
	 */
	public DynamicIterationCountFunction(DependencyInjection di, IBQuestionnaire questionnaire, IBResult result) {
		this.di = di;
		this.questionnaire = questionnaire;
		this.result = result;
	}

	@Override
	public void run(Stack inStack) {
		try {
			checkStack(inStack);
			String chapterVarName = (String) inStack.pop();

			if (chapterVarName == null) {
				inStack.push(0d);
				return;
			}

			SortedHashtable chapters = this.questionnaire.getChapters();

			if (chapters == null) {
				inStack.push(0d);
				return;
			}

			int iterationCount = 0;
			// Only the first chapter with an equal variable name is used, and the comparison is
			// case-sensitive.
			for (IBChapter chapter : (Collection<IBChapter>) chapters.values()) {
				if (chapterVarName.equals(chapter.getVarname())) {
					iterationCount = loadIterationCount(chapter.getChapterId());
					break;
				}
			}

			inStack.push((double) iterationCount);
		} catch (ParseException ex) {
			log.error("Error while checking stack!", ex);
		}
	}

	/**
	 * Load the iteration count of the chapter with given id.
	 * 
	 * @param chapterId
	 * @return
	 */
	protected int loadIterationCount(int chapterId) {
		// Being protected, this can be overridden to supply the count another way; by default it
		// delegates to the dynamic chapter logic reached through the injected DependencyInjection.
		return this.di.bl().dynamicChapterBL().getDynamicIterationCount(chapterId, this.result);
	}

	@Override
	public int getNumberOfParameters() {
		return NUMBER_OF_FUNCTION_PARAMS;
	}
}
