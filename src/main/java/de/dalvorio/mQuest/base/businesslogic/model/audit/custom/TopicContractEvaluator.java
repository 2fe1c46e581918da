/*
 * Judges one contract within a topic. The constructor keeps only the criteria whose
 * availableBaseData contains the contract id, and determineState counts each kept criterion as
 * deviating or not to choose a TopicContractState, with term and color from SurveyModel.Audit. The
 * filter runs once into a new list, so later additions to the passed list are not seen.
 */
package de.dalvorio.mQuest.base.businesslogic.model.audit.custom;

import de.dalvorio.mQuest.base.SurveyModel;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.audit.TestCriterion;

import java.util.ArrayList;
import java.util.List;

public class TopicContractEvaluator {

	private final String contractId;
	private final List<TestCriterion> contractCriteria;
	private final IBQuestionnaire questionnaire;

	public TopicContractEvaluator(String contractId, List<TestCriterion> criteria, IBQuestionnaire questionnaire) {
		this.contractId = contractId;
		// Runs after contractId is assigned because the filter reads that field.
		this.contractCriteria = findCriteriaAvailableForContract(criteria);
		this.questionnaire = questionnaire;
	}

	/**
	 * Find all {@link TestCriterion}s that map to the set basedata contract
	 * name.
	 * 
	 * @param testCriterions
	 *            All {@link TestCriterion}s available for a topic
	 * @return A List of {@link TestCriterion}s that maps to the set contract
	 *         name
	 */
	private List<TestCriterion> findCriteriaAvailableForContract(
			List<TestCriterion> testCriterions) {
		List<TestCriterion> availableCriterias = new ArrayList<TestCriterion>();

		for (TestCriterion criterion : testCriterions) {
			if (criterion.availableBaseData.contains(contractId)) {
				availableCriterias.add(criterion);
			}
		}

		return availableCriterias;
	}

	public int getNumberOfAvailableCriteria() {
		return contractCriteria.size();
	}

	public TopicContractState determineState() {
		int noDeviationCount = 0;
		int deviationCount = 0;
		for (TestCriterion criterion : contractCriteria) {
			// criterion state 2: okay, 4: not okay
			switch (criterion.state) {
			case 2:
				noDeviationCount++;
				break;
			// A not-okay criterion counts as a deviation only when affectedBaseData contains this
			// contract id; otherwise it counts as no deviation.
			case 4:
				if(criterion.affectedBaseData.contains(contractId))
					deviationCount++;
				else
					noDeviationCount++;
			// Criteria in any other state add to neither count.
			default:
				break;
			}
		}

		TopicContractState state = new TopicContractState();
		// Example with three criteria: all fine gives COMPLETELY_OK, and all deviating gives
		// NOT_OK. One deviating plus any others gives PARTLY_OK, and one fine with two in other
		// states gives NOT_DETERMINED. No criteria at all gives COMPLETELY_OK, since 0 equals 0.
		if (noDeviationCount == contractCriteria.size())
			state.value = TopicContractState.COMPLETELY_OK;
		else if (deviationCount == contractCriteria.size())
			state.value = TopicContractState.NOT_OK;
		else if (deviationCount > 0
				&& deviationCount < contractCriteria.size())
			state.value = TopicContractState.PARTLY_OK;
		else {
			state.value = TopicContractState.NOT_DETERMINED;
		}

		state.term = SurveyModel.Audit.topicContractStateTerm(state.value, questionnaire);
		state.color = SurveyModel.Audit.topicContractStateColor(state.value, questionnaire);
		state.deviation_count = deviationCount;
		state.no_deviation_count = noDeviationCount;
		
		return state;
	}
}
