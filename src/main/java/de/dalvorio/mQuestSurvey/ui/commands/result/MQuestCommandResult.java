package de.dalvorio.mQuestSurvey.ui.commands.result;

/**
 * Wrapper class for any mQuest UI command that has to communicate with the
 * core / backend to be able to tell the UI what happened during a write/read action
 * (error/success)
 *
 * @param <Result> Generic return value of write/read action.
 */
public class MQuestCommandResult<Result> {

    /**
     * Stays null unless the constructor is given an error; result and error are set independently,
     * so both may be present.
     */
    private MQuestCommandError error = null;

    private Result result;

    public MQuestCommandResult(Result result, MQuestCommandError error) {
        this.result = result;
        this.error = error;
    }

    public Result getResult() { return result; }

    public MQuestCommandError getError() {
        return error;
    }

}
