/*
 * Counts the iterations of a dynamic group from the chapter presets of a questionnaire result. run
 * passes straight through to the parent, and only the lookup of the count is replaced.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function;

import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;

import java.util.Stack;

/**
 * Konkrete Implementierung von DynamicIterationCountFunction für Presets.
 * 
 */
public class PresetIterationCountFunction extends DynamicIterationCountFunction {


	public PresetIterationCountFunction(DependencyInjection di, IBQuestionnaire qnnaire, IBResult result) {
		super(di, qnnaire, result);
	}


	@SuppressWarnings("rawtypes")
	@Override
	public void run(Stack stack) {
		super.run(stack);
	}

	@Override
	protected int loadIterationCount(int groupId) {
		// Uses the di and result fields set by the parent constructor, so the count comes from the
		// result given at construction.
		return di.bl().dynamicChapterBL().getPresetIterationCount(groupId, result);
	}
}
