package common;

/** Base of the static sequence helper classes (app.sequences); holds no members of its own. */
public class UtilsBase {
}
