package ui.navigation;

/**
 * Told each time the intro pager moves to another step.
 */
public interface StepListener
{
    void onStepChanged();
}
