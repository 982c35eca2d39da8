package app.autotimer;

/**
 * One include or exclude filter of an autotimer or saved search: where it looks (name: title,
 * description, shortdescription or dayofweek, type 0 to 3) and the text or day it looks for.
 */
public final class AutoTimerFilter {
    /** The filter names in type order, as the AutoTimer plugin writes them in "where". */
    public static final String[] NAMES = {"title", "description", "shortdescription", "dayofweek"};

    public String name;
    public String value;
    public int type = -1;

    public AutoTimerFilter() {
    }

    public AutoTimerFilter(String name, String value) {
        setKey(name);
        this.value = value;
    }

    /** Sets the name and the type that belongs to it; an unknown name gives type -1. */
    public final void setKey(String name) {
        this.name = name;
        this.type = -1;
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equals(name)) {
                this.type = i;
            }
        }
    }

    public final String getKey() {
        return this.name;
    }

    /** Never null: a filter without a value reads as "". */
    public final String getValue() {
        return this.value != null ? this.value : "";
    }

    public final int getType() {
        return this.type;
    }
}
