package app.model;

/** Base of the row holders of the cursor based event lists; a row view keeps its holder in its tag. */
public abstract class ViewHolder {
}
