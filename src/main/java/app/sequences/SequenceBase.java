package app.sequences;

/**
 * Link in the chain of static sequence helper classes: SequenceUtilsKt builds on it and it inherits
 * the builders of SequenceBuildersKt, so all helpers are reachable through the last class.
 */
public class SequenceBase extends SequenceBuildersKt {
}
