/*
 * Decides whether one ACL entry is accepted; the source forwards it to DAO queries.
 */
package de.dalvorio.mQuest.base.businesslogic.acl;

import de.dalvorio.mQuest.mese.persist.strlst.IAclBaseObject;

public interface IElementChecker {
	boolean check(IAclBaseObject aclBaseObject);
}
