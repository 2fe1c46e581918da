/*
 * Carries why a UI command failed: the throwable cause, which may be null, and a reason code; the
 * constructor sets both, replacing the UNSPECIFIED default.
 */
package de.dalvorio.mQuestSurvey.ui.commands.result;

public class MQuestCommandError {

    public enum Reason { LOGIN_REQUIRED, CONNECTION_UNAVAILABLE, UNSPECIFIED }

    private Throwable cause = null;
    private Reason reason = Reason.UNSPECIFIED;

    public MQuestCommandError(Throwable cause, Reason reason) {
        this.cause = cause;
        this.reason = reason;
    }

    @SuppressWarnings("unchecked")
    public <T extends Throwable> T getCause() {
        // The cast is unchecked, so asking for the wrong subtype fails with ClassCastException at
        // the caller's assignment, not here.
        return (T) cause;
    }

    public Reason getReason() {
        return reason;
    }

}
