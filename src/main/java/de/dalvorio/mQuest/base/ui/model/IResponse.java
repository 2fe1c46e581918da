/*
 * Extends the element response with a writable comment string and a writable ACL key string.
 */
package de.dalvorio.mQuest.base.ui.model;

public interface IResponse extends ISurveyElementResponse {

	public String getResponseComment();
	
	public void setResponseComment(String comment);
	
	public String getResponseAclKey();
	
	public void setResponseAclKey(String aclkey);	

}
