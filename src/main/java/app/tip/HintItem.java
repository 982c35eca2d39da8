package app.tip;

/**
 * One hint for HintPresenter: a title and a text in a colour. A sticky hint stays until it is
 * tapped; a dismissable one also closes on a tap outside it.
 */
public class HintItem {
    public final String title;
    public final String message;
    public int color = 0xFFFFFFFF;
    public boolean sticky;
    public boolean dismissable;

    public HintItem(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public final void setColor(int color) {
        this.color = color;
    }
}
