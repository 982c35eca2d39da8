package app.timers;

/**
 * A pager of timer lists (TimerPagerAdapter): ready once its tab counts are set, refreshed by
 * queueing a reload of the timers (or of the autotimers on their tab), and telling its tab.
 */
public interface TimerCache {
    boolean isReady();

    void refresh(boolean force);

    int getSelectedTab();
}
