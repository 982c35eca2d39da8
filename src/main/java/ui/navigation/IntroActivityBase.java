package ui.navigation;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextSwitcher;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.heinrichreimersoftware.materialintro.view.FadeableViewPager;
import com.heinrichreimersoftware.materialintro.view.InkPageIndicator;

import java.util.ArrayList;
import java.util.List;

import de.zenrotec.dreamepg.player.R;
import intro.PagerSlide;
import intro.PagerSlideAdapter;

/**
 * Activity showing slides in a pager with a back (or skip) button, a page indicator, a next
 * button and a call-to-action button. A slide is left forward only when its canGoForward is set
 * and backward only when its canGoBackward is set; the next button on the last slide finishes the
 * intro when buttonNextFunction is BUTTON_NEXT_FUNCTION_NEXT_FINISH.
 */
public abstract class IntroActivityBase extends AppCompatActivity
{
    public static final int BUTTON_NEXT_FUNCTION_NEXT = 1;
    public static final int BUTTON_NEXT_FUNCTION_NEXT_FINISH = 2;
    public static final int BUTTON_BACK_FUNCTION_BACK = 1;
    public static final int BUTTON_BACK_FUNCTION_SKIP = 2;

    public FadeableViewPager pager;
    public PagerSlideAdapter adapter;
    public ImageButton buttonBack;
    public ImageButton buttonNext;
    public TextSwitcher buttonCta;
    public InkPageIndicator pagerIndicator;
    public View frame;

    /** Set before onCreate: the window then hides the status bar. */
    public boolean fullscreen = false;
    public int buttonBackFunction = BUTTON_BACK_FUNCTION_BACK;
    public int buttonNextFunction = BUTTON_NEXT_FUNCTION_NEXT_FINISH;
    public boolean buttonNextVisible = true;
    public boolean buttonCtaVisible = true;
    public CompletionCallback finishCallback;
    public final List<StepListener> stepListeners = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        if (fullscreen)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mi_activity_intro);

        frame = findViewById(R.id.mi_frame);
        pager = (FadeableViewPager) findViewById(R.id.mi_pager);
        buttonBack = (ImageButton) findViewById(R.id.mi_button_back);
        buttonNext = (ImageButton) findViewById(R.id.mi_button_next);
        buttonCta = (TextSwitcher) findViewById(R.id.mi_button_cta);
        pagerIndicator = (InkPageIndicator) findViewById(R.id.mi_pager_indicator);

        adapter = new PagerSlideAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        pagerIndicator.setViewPager(pager);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                updateBackground();
                updateButtons();
                updateBackButton();
                updateNextButton();
                for (StepListener listener : new ArrayList<>(stepListeners))
                    listener.onStepChanged();
            }
        });

        buttonNext.setOnClickListener(new ActionClickListener(this));
        buttonBack.setOnClickListener(new PageAdvanceClickListener(this));
        configurePager();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        updateBackground();
        updateButtons();
        updateBackButton();
        updateNextButton();
    }

    /** Hook to set up the pager once it exists, e.g. to switch swiping off. */
    public void configurePager()
    {
        pager.setOffscreenPageLimit(1);
    }

    public PagerSlide getSlide(int position)
    {
        return adapter.slides.get(position);
    }

    public int getPageCount()
    {
        return adapter.getCount();
    }

    /** Whether the pager may move forward from the slide at position. */
    public boolean loadPage(int position, boolean notify)
    {
        boolean allowed = position < getPageCount() && getSlide(position).canGoForward;
        if (!allowed && notify && position < getPageCount())
            buttonNext.performHapticFeedback(android.view.HapticFeedbackConstants.LONG_PRESS);
        return allowed;
    }

    public void scrollTo(int position)
    {
        pager.setCurrentItem(Math.max(0, Math.min(position, getPageCount() - 1)), true);
    }

    /** The next button: the next slide, or on the last one the end of the intro. */
    public void onAction()
    {
        nextSlide();
    }

    /** The back button in back mode: the previous slide. */
    public void advance()
    {
        previousSlide();
    }

    public void nextSlide()
    {
        int position = pager.getCurrentItem();
        if (position >= getPageCount() - 1)
        {
            if (buttonNextFunction == BUTTON_NEXT_FUNCTION_NEXT_FINISH && getPageCount() > 0 && getSlide(position).canGoForward)
                finishIntro();
            return;
        }
        if (loadPage(position, true))
            scrollTo(position + 1);
    }

    public void previousSlide()
    {
        int position = pager.getCurrentItem();
        if (position > 0 && getSlide(position).canGoBackward)
            scrollTo(position - 1);
    }

    /** Moves on to the next step without asking the slide, as after a check that passed elsewhere. */
    public void nextStep()
    {
        int position = pager.getCurrentItem();
        if (position >= getPageCount() - 1)
        {
            finishIntro();
            return;
        }
        getSlide(position).canGoForward = true;
        scrollTo(position + 1);
        getSlide(pager.getCurrentItem()).canGoBackward = false;
    }

    public void finishIntro()
    {
        if (finishCallback != null)
            finishCallback.onCompleted();
        setResult(RESULT_OK);
        finish();
    }

    /** Shows the current slide's call-to-action button when both it and buttonCtaVisible allow it. */
    public void updateButtons()
    {
        if (getPageCount() == 0)
            return;
        PagerSlide slide = getSlide(pager.getCurrentItem());
        boolean visible = buttonCtaVisible && slide.buttonCtaVisible;
        buttonCta.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible)
        {
            if (slide.buttonCtaLabel != 0)
                buttonCta.setCurrentText(getString(slide.buttonCtaLabel));
            for (int i = 0; i < buttonCta.getChildCount(); i++)
                buttonCta.getChildAt(i).setOnClickListener(slide.ctaClickListener);
        }
    }

    /** Back mode: an arrow, hidden on the first slide. Skip mode: the skip icon, hidden on the last. */
    public void updateBackButton()
    {
        int position = pager.getCurrentItem();
        if (buttonBackFunction == BUTTON_BACK_FUNCTION_SKIP)
        {
            buttonBack.setImageResource(R.drawable.mi_ic_skip);
            buttonBack.setVisibility(position < getPageCount() - 1 ? View.VISIBLE : View.INVISIBLE);
        }
        else
        {
            buttonBack.setImageResource(R.drawable.ic_arrow_back_white_24dp);
            buttonBack.setVisibility(position > 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /** The next button shows while buttonNextVisible; on the last slide of a finishing intro it shows a tick. */
    public void updateNextButton()
    {
        boolean last = pager.getCurrentItem() >= getPageCount() - 1;
        buttonNext.setImageResource(last && buttonNextFunction == BUTTON_NEXT_FUNCTION_NEXT_FINISH ? R.drawable.mi_ic_finish : R.drawable.mi_ic_next);
        buttonNext.setVisibility(buttonNextVisible && (!last || buttonNextFunction == BUTTON_NEXT_FUNCTION_NEXT_FINISH) ? View.VISIBLE : View.INVISIBLE);
    }

    private void updateBackground()
    {
        if (getPageCount() == 0)
            return;
        PagerSlide slide = getSlide(pager.getCurrentItem());
        if (slide.background != 0)
            frame.setBackgroundColor(ContextCompat.getColor(this, slide.background));
        if (slide.backgroundDark != 0 && android.os.Build.VERSION.SDK_INT >= 21)
            getWindow().setStatusBarColor(ContextCompat.getColor(this, slide.backgroundDark));
    }
}
