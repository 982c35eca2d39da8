package ui.navigation;

/**
 * Told when the intro is finished from its last slide, just before the activity closes.
 */
public interface CompletionCallback
{
    default void onCompleted()
    {
    }
}
