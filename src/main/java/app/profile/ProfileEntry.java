package app.profile;

/**
 * One recording profile (DVR config): the path the receiver records with and the label shown for
 * it; streaming profiles show their name.
 */
public final class ProfileEntry {
    public String path;
    public String label;
    public String name;
}
