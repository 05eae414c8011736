package command;

/**
 * Answers a command from the server, with CommandExecution.RESPONSE_OK or RESPONSE_ERROR.
 */
public interface CommandResponder {
    /**
     * Called with RESPONSE_OK or RESPONSE_ERROR for one server command.
     */
    void respond(String response);
}
