package de.dalvorio.mQuest.base.dao;

import de.dalvorio.mQuest.base.businesslogic.model.Counter;

/**
 * Interface of the DAO layer for counters providing methods
 * to load, store and purge counter data within and from the
 * persistency.
 * <ul>
 * <li>Namespace = the defined namespace of the variable.</li>
 * <li>Name = the name of the Variable.</li>
 * </ul> 
 * <pre>
 * __local.mynamespace::MyName__
 * __local.MyName__
 * </pre>
 */

public interface ICounterDAO {

    /**
     * save and update are separate calls, so the caller decides whether a counter is new.
     */
    public void save(Counter counter);

    public void update(Counter counter);

    /**
     * Every lookup and delete is scoped by cid first; namespace and name narrow it further.
     */
    public Counter findByTaskIdNamespaceAndName(String cid, String namespace, String name);

    /**
     * The DefaultNamespace variants take no namespace argument at all.
     */
    public Counter findByTaskIdAndNameInDefaultNamespace(String cid, String name);

    public Counter[] findByTaskIdInDefaultNamespace(String cid);

    public Counter[] findByTaskIdAndNamespace(String cid, String namespace);

    public void deleteByTaskIdNamespaceAndName(String cid, String namespace, String name);

    public void deleteByTaskIdAndNameInDefaultNamespace(String cid, String name);

    public void deleteByTaskIdAndNamespace(String cid, String namespace);

    /**
     * The broadest delete, keyed only by cid.
     */
    public void deleteByTaskId(String cid);
}
