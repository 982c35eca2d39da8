/*
 * Holds the current, required and notification version strings from a version reply and prints
 * them as VersionState{current='...', required='...', notification='...'}.
 */
package app.parser;

public final class VersionState {
    public String notification;
    public String required;
    public String current;

    public VersionState() {
    }

    public final String getCurrent() {
        return this.current;
    }

    public final String getNotification() {
        return this.notification;
    }

    public final String getRequired() {
        return this.required;
    }

    @Override
    public final String toString() {
        // Null fields print as the word null inside the quotes, for example current='null'.
        return "VersionState{current='" + this.current + '\'' +
                ", required='" + this.required + '\'' +
                ", notification='" + this.notification + '\'' +
                '}';
    }
}
