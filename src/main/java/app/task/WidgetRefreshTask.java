package app.task;

/**
 * Widget refresh trigger task with type 5 that adds no behaviour of its own.
 */
public final class WidgetRefreshTask extends Task {
    public WidgetRefreshTask() {
        super("Widget Refresh Trigger", 5);
    }
}
