/*
 * Holds the session id text read from a receiver reply.
 */
package app.parser;

public final class SessionId {
    public String sessionId;

    public SessionId() {
    }

    public final String getSessionId() {
        return this.sessionId;
    }
}
