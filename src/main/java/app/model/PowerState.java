package app.model;

/** The answer of /web/powerstate: the text of e2instandby. */
public class PowerState {
    public String state;
}
