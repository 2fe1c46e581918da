/*
 * Wraps a replaceable untyped Vector and returns one IResponse by int index.
 */
package de.dalvorio.mQuest.base.ui.model;

import java.util.Vector;

public interface ICompositeResponse{
	public Vector getCompositeResponseList();
	public void setCompositeResponseList(Vector responseVector);
	public IResponse getReponse(int index);
}
