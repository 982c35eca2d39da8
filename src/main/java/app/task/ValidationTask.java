/*
 * Type 5 task named OC that carries the outcome of a key check: the key, whether it was valid,
 * whether validation applies, and a message. The constructor fixes tag, stamp and enabled.
 * getMessage returns message2 rather than the inherited message field.
 */
package app.task;

import app.main.Preferences;

public final class ValidationTask extends Task {
    public final String key;
    public final String tag;
    public final String stamp;
    public final boolean validate;
    public final boolean valid;
    public final boolean enabled;
    public String message2;

    public ValidationTask(String key, boolean valid, boolean validate, String message) {
        super("OC", 5);
        this.tag = "";
        this.stamp = "C_1200";
        this.key = key;
        this.valid = valid;
        this.enabled = true;
        this.validate = validate;
        this.message2 = message;
        // Constructing with validate set to false stores LC_VALIDATE as true in preferences, as a
        // side effect of creating that instance.
        if (!validate) {
            Preferences.getInstance().setBoolean("LC_VALIDATE", true);
        }
    }

    public String getMessage() {
        return message2;
    }

    public String getKey() {
        return key;
    }

    public String getTag() {
        return tag;
    }

    public boolean isValidate() {
        return validate;
    }

    public String getStamp() {
        return stamp;
    }

    public boolean isValid() {
        return valid;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
