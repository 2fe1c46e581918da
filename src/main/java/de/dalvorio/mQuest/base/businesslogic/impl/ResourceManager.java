package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.mQuest.base.businesslogic.IResourceListener;
import de.dalvorio.mQuest.base.businesslogic.IRessourceManager;

import java.util.Vector;

public class ResourceManager implements IRessourceManager {

    public static final int STATE_BLOCKED = 0;
    public static final int STATE_RELEASED = 1;

    private static IRessourceManager audioResourceManagerInstance;
    private Object mutex = new Object();

    private int actState;
    private int actUserId;
    private Vector listeners;


    private ResourceManager() {
        listeners = new Vector();
        clear();
    }

    /**
     * One shared instance, created on the first call.
     */
    public static IRessourceManager getAudioResourceManagerInstance() {
        if (audioResourceManagerInstance == null)
            audioResourceManagerInstance = new ResourceManager();

        return audioResourceManagerInstance;
    }

    @Override
    public void clear() {
        // Besides releasing the resource, clear also drops all registered listeners.
        synchronized (mutex) {
            // No user is currently accessing this resource
            actState = STATE_RELEASED;
            actUserId = -1;
            listeners.removeAllElements();
        }
    }

    /**
     * Tries to access (block) the requested resource for the caller,
     * identified by the PlugId. This is an Atomic Operation.
     *
     * @param callerUserID  identifier for the requesting user
     *
     * @return -true  if successful,
     * -false if the resource is already blocked by some other plugin
     */
    @Override
    public synchronized boolean blockResource(int callerUserID) {
        if (checkState(ResourceManager.STATE_RELEASED, callerUserID)) {
            // User is allowed to access the resource
            setState(ResourceManager.STATE_BLOCKED, callerUserID);
            return true;
        } else {
            // Resource is already blocked by some other user
            return false;
        }
    }

    /**
     *  Releases the access (a previously acquire resource).
     *
     * @param callerUserID  identifier for the requesting user
     *
     * @return -true  if successful,
     * -false if the resource is not blocked by the caller
     */
    @Override
    public boolean releaseResource(int callerUserID) {
        // Only the user that blocked the resource can release it.
        if (checkState(ResourceManager.STATE_BLOCKED, callerUserID)) {
            // Free Resource
            setState(ResourceManager.STATE_RELEASED, callerUserID);
            return true;
        } else {
            // Caller is not entitled to release the Resource
            return false;
        }
    }


    @Override
    public boolean checkState(int state, int callerUserID) {
        synchronized (mutex) {
            switch (state) {
                case STATE_RELEASED:
                    if (state == actState) {
                        return true;
                    } else {
                        return false;
                    }
                case STATE_BLOCKED:
                    if (state == actState) {
                        if (callerUserID == actUserId) {
                            return true;
                        }
                    }
                    return false;
                default:
                    return false;
            }
        }
    }

    /**
     * After a release, actUserId keeps the releasing user. The released check ignores it.
     * Listeners are notified after the mutex is left.
     */
    private void setState(int state, int callerUserId) {
        synchronized (mutex) {
            actState = state;
            actUserId = callerUserId;
        }
        informListener(callerUserId);
    }

    /**
     * Listeners see the state current at notification time, and each one receives the id of the
     * user that caused the change.
     */
    private synchronized void informListener(int callerUserId) {
        for (int i = 0; i < listeners.size(); i++) {
            switch (actState) {
                case STATE_BLOCKED:
                    ((IResourceListener) listeners.elementAt(i)).resourceBlocked(callerUserId);
                    break;
                case STATE_RELEASED:
                    ((IResourceListener) listeners.elementAt(i)).resourceReleased(callerUserId);
                    break;
            }
        }
    }


    @Override
    public synchronized void addListener(IResourceListener listener) {
        // Avoid double entry of listeners
        if (!listeners.contains(listener)) {
            listeners.addElement(listener);
        }
    }

    @Override
    public synchronized void removeListener(IResourceListener listener) {
        listeners.removeElement(listener);
    }


}
