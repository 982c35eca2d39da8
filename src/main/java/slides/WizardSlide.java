package slides;

import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.concurrent.ConcurrentHashMap;

import app.epg.AppController;
import intro.PagerSlide;

/**
 * A setup wizard slide: a PagerSlide with a name (the class string of the page's WizardFragment),
 * built through its Builder, showing the page's layout in a SlideFragment.
 */
public class WizardSlide extends PagerSlide
{
    public final String name;

    public WizardSlide(Builder builder)
    {
        super(builder.fragment, builder.background, builder.backgroundDark, builder.canGoForward, builder.canGoBackward,
                builder.buttonCtaVisible, builder.buttonCtaLabel, builder.ctaClickListener);
        this.name = builder.name;
    }

    /** The values of a WizardSlide, set field by field. */
    public static final class Builder
    {
        public Fragment fragment;
        public int background;
        public int backgroundDark;
        public boolean canGoForward = true;
        public boolean canGoBackward = true;
        public boolean buttonCtaVisible;
        public int buttonCtaLabel;
        public View.OnClickListener ctaClickListener;
        public String name;
    }

    /**
     * Shows a layout (argument ...ARGUMENT_LAYOUT_RES) in a theme (...ARGUMENT_THEME_RES). Its
     * view is kept in views under its "name" argument, and its creation is announced as
     * WIZARD_FRAGMENT_CREATED so the wizard binds the page to it.
     */
    public static class SlideFragment extends Fragment
    {
        public static final String ARGUMENT_LAYOUT_RES = "com.heinrichreimersoftware.materialintro.SimpleFragment.ARGUMENT_LAYOUT_RES";
        public static final String ARGUMENT_THEME_RES = "com.heinrichreimersoftware.materialintro.SimpleFragment.ARGUMENT_THEME_RES";

        /** The latest view of each slide, by slide name. */
        public static final ConcurrentHashMap<String, View> views = new ConcurrentHashMap<>();

        public String name;

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            name = requireArguments().getString("name");
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            Bundle arguments = requireArguments();
            int theme = arguments.getInt(ARGUMENT_THEME_RES, 0);
            if (theme != 0)
                inflater = inflater.cloneInContext(new ContextThemeWrapper(requireContext(), theme));
            return inflater.inflate(arguments.getInt(ARGUMENT_LAYOUT_RES), container, false);
        }

        @Override
        public void onViewCreated(@NonNull View view, Bundle savedInstanceState)
        {
            super.onViewCreated(view, savedInstanceState);
            if (name != null)
                views.put(name, view);
            AppController.getInstance(requireActivity()).saveLocations(this, "WIZARD_FRAGMENT_CREATED");
        }
    }
}
