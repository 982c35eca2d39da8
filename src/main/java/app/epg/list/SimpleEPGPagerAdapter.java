/*
 * Passes its constructor arguments straight to BaseEPGPagerAdapter; subclasses still implement
 * every abstract method from there.
 */
package app.epg.list;

import app.datepicker.DreamFragment;
import app.main.MainActivity;

public abstract class SimpleEPGPagerAdapter extends BaseEPGPagerAdapter {
    public SimpleEPGPagerAdapter(MainActivity mainActivity, DreamFragment parent, int initialPosition) {
        super(mainActivity, parent, initialPosition);
    }
    // All methods are inherited from BaseEPGPagerAdapter
}
