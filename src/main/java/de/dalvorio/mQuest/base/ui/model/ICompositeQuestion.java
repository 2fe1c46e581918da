/*
 * Exposes two untyped Vectors and a CompositeCompareModel; these signatures do not fix the
 * Vectors' element types.
 */
package de.dalvorio.mQuest.base.ui.model;

import de.dalvorio.mQuest.mese.types.CompositeCompareModel;

import java.util.Vector;

public interface ICompositeQuestion {
	public Vector getCompositeQnList();
	public CompositeCompareModel getCompositeCompareModel();	
	public Vector getActionEvents();
}
