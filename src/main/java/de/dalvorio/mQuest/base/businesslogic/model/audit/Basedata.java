package de.dalvorio.mQuest.base.businesslogic.model.audit;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A base data entry of an audit (id and display name), loaded from a task
 * attachment as part of a {@link BasedataContainer}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Basedata {

	private String id;

	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
