/*
 * Adds nothing to ReviewTO except the Jackson setting that skips unknown JSON properties when
 * reading.
 */
package de.dalvorio.mQuest.services.sync.to.wrapper;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import de.dalvorio.mQuest.reviewResults.ReviewTO;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ReviewTOWrapper extends ReviewTO {

	private static final long serialVersionUID = -1407353015765296368L;


}
