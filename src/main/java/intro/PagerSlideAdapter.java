/*
 * Fragment pager adapter whose pages are the fragments of a growable slide list, in list order.
 */
package intro;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pager adapter over the intro's slides: page i shows slide i's fragment.
 */
public class PagerSlideAdapter extends FragmentPagerAdapter
{
    public final ArrayList<PagerSlide> slides = new ArrayList<>();

    public PagerSlideAdapter(FragmentManager fragmentManager)
    {
        // Only the current page's fragment is resumed; the others stay at most started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void addSlide(PagerSlide slide)
    {
        slides.add(slide);
        // The pager reads the new page count only after this notification.
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position)
    {
        return slides.get(position).getFragment();
    }

    @Override
    public int getCount()
    {
        return slides.size();
    }
}
