package de.dalvorio.core.mese.config;

/**
 * Bestimmt das Laufzeitverhalten des Moduls.
 * 
 */
public abstract class RuntimeBehaviour {
    /**
     * Compile-time constant; callers inline it and need recompiling after changes.
     */
    public static final boolean DEBUG_MODE = false;
    
    public static final boolean PERFORM_CG_CALL = false;
}
