package app.model;

/** A recording directory of the receiver as stored in the locations table. */
public class Location {
    /** Directory path; stored with a trailing slash. */
    public String path;
    public boolean enabled;
}
