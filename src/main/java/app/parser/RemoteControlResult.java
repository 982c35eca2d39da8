/*
 * Holds a remote-control reply: whether it succeeded and its text.
 */
package app.parser;

public final class RemoteControlResult {
    public String resultText;
    public boolean result;

    public RemoteControlResult() {
    }
}
