/*
 * Builds the remote-control screen from an inflated view: it walks the RemoteKeyList, binds each
 * matching ImageButton to click and long-click listeners carrying its RemoteCommand, and sizes the
 * buttons from the screen height. Text keys get their label drawn into a bitmap by renderLabel,
 * which is then set as the button image. The collected buttons back the BaseAdapter methods, so
 * adapter positions follow key-list order, minus commands without a button. All setup happens once
 * in the constructor; afterwards only loadLabelTexts changes the buttons, by clearing their
 * backgrounds.
 */
package app.remote;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView.ScaleType;

import androidx.core.content.res.ResourcesCompat;

import app.epg.AppController;
import app.main.MainActivity;
import app.main.Preferences;
import app.model.RemoteCommand;

import de.zenrotec.dreamepg.player.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;

public final class RemoteAdapter extends BaseAdapter {
    /**
     * Raw list of the ImageButtons that got listeners, in key-list order; getCount, getItem and
     * getView all read it by position.
     */
    public final ArrayList buttons;
    /**
     * Source of the commands; its resId values decide which views in the layout are looked up.
     */
    public final RemoteKeyList keyList;

    /**
     * Draws text centred and wrapped to width onto a new transparent ARGB bitmap of width by
     * height pixels; returns null if the bitmap cannot be allocated.
     */
    public static Bitmap renderLabel(String text, int color, Typeface font, int width, int sizeText, int height) {
        Paint textPaint = new Paint();

        try {
            Bitmap bmpText = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            textPaint.setTextSize(sizeText);

            Canvas canvasTemp = new Canvas(bmpText);
            // The TextPaint copy carries the size and gets anti-aliasing, typeface and colour, and
            // it is the paint the layout draws with.
            TextPaint textPaint2 = new TextPaint(textPaint);
            textPaint2.setAntiAlias(true);
            textPaint2.setTypeface(font);
            textPaint2.setColor(color);
            textPaint.setTypeface(font);

            // Centre-aligned, wrapped at width, with line spacing multiplied by 0.8 plus 1 pixel,
            // which packs two-line labels tighter.
            StaticLayout mTextLayout = new StaticLayout(text, textPaint2, width, Layout.Alignment.ALIGN_CENTER, 0.8f, 1.0f, false);

            canvasTemp.save();
            // Shifts the text down to roughly centre its first line, e.g. height 144 and sizeText
            // 72 give 72 - 36 - 10 = 26 pixels.
            canvasTemp.translate(0, height / 2f - sizeText / 2f - 10);

            // Keeps wrapped lines that overflow the bitmap height from being drawn outside it.
            canvasTemp.clipRect(new Rect(0, 0, width, height));
            mTextLayout.draw(canvasTemp);
            canvasTemp.restore();

            canvasTemp.drawBitmap(bmpText, 0f, 0f, textPaint);

            return bmpText;
        } catch (OutOfMemoryError e) {
            // Ignore these errors
        }

        // Reached only after an OutOfMemoryError, so callers may get a null image.
        return null;
    }

    /**
     * Needs a view holding every fixed-label button used below (menu, info, digits and so on),
     * since those lookups are not null-checked.
     */
    public RemoteAdapter(final MainActivity activity, View view) {
        int paddingButtonsHeight = 0;

        Preferences prefs = Preferences.init(activity);
        // When set, the buttons are forced to the computed height and scaled to fit, instead of
        // only getting a minimum height.
        boolean fitToScreen = prefs.getBoolean("remotecontrol_fit", false);

        boolean landscape = false;
        // The layout is treated as landscape only if the landscape table exists in the view.
        if (view.findViewById(R.id.tableLayoutMainLandscape) != null) {
            landscape = true;
        }

        int percentBtn = AppController.getInstance(activity).getScreenHeight();

        // Integer division runs before BigDecimal, so the rounding keeps the whole quotient; e.g.
        // portrait height 1920 gives 1920/11 = 174, then 174 - 174/8 = 153.
        if (landscape) {
            paddingButtonsHeight = BigDecimal.valueOf(percentBtn / 7).setScale(2,
                    BigDecimal.ROUND_HALF_UP).intValue();
            paddingButtonsHeight = paddingButtonsHeight
                    - paddingButtonsHeight / 8;
        } else {
            paddingButtonsHeight = BigDecimal.valueOf(percentBtn / 11).setScale(2,
                    BigDecimal.ROUND_HALF_UP).intValue();
            paddingButtonsHeight = paddingButtonsHeight
                    - paddingButtonsHeight / 8;
        }

        // Continuing the example, 153 becomes 152; landscape 1080 gives 154, then 135, then 134.
        paddingButtonsHeight--;

        // Floor of 100 pixels for short screens.
        if (paddingButtonsHeight < 100) {
            paddingButtonsHeight = 100;
        }

        this.buttons = new ArrayList();
        this.keyList = new RemoteKeyList(activity);

        // The four colour buttons shrink to the computed height only when they are currently
        // taller than it.
        if (fitToScreen) {
            ImageButton b = (ImageButton) view.findViewById(R.id.imageButtonRCRed);

            ImageButton bGreen = (ImageButton) view.findViewById(R.id.imageButtonRCGreen);
            ImageButton bBlue = (ImageButton) view.findViewById(R.id.imageButtonRCBlue);
            ImageButton bYellow = (ImageButton) view.findViewById(R.id.imageButtonRCYellow);

            if (b.getHeight() > paddingButtonsHeight) {
                b.setScaleType(ScaleType.FIT_CENTER);
                b.getLayoutParams().height = paddingButtonsHeight;
                bGreen.setScaleType(ScaleType.FIT_CENTER);
                bGreen.getLayoutParams().height = paddingButtonsHeight;
                bBlue.setScaleType(ScaleType.FIT_CENTER);
                bBlue.getLayoutParams().height = paddingButtonsHeight;
                bYellow.setScaleType(ScaleType.FIT_CENTER);
                bYellow.getLayoutParams().height = paddingButtonsHeight;
            }
        }

        // First pass: binds listeners and sets heights. Commands with resId 0, or whose id is not
        // in this layout, get no button.
        Iterator iterator = keyList.keys.iterator();
        while (iterator.hasNext()) {
            RemoteCommand currentEntry = (RemoteCommand) iterator.next();
            final RemoteCommand rc = currentEntry;

            if (rc.resId != 0) {
                ImageButton currentButton = (ImageButton) view.findViewById(rc.resId);
                if (currentButton == null) {
                    continue;
                }

                // Landscape narrows every bound button's layout width to 50 pixels.
                if (landscape) {
                    currentButton.getLayoutParams().width = 50;
                }

                if (currentButton.getDrawable() != null) {
                    int imgHeight = currentButton.getDrawable().getBounds().height();

                    int height = imgHeight + 10;

                    // The running height only grows: a drawable taller than it (plus 10 pixels)
                    // raises it for this button and every later one. E.g. 152 and a 160-pixel
                    // image give 170.
                    if(paddingButtonsHeight < height) {
                        paddingButtonsHeight = height;
                    }

                    currentButton.setMinimumHeight(paddingButtonsHeight);
                    if (fitToScreen) {
                        currentButton.getLayoutParams().height = paddingButtonsHeight;
                        currentButton.setScaleType(ScaleType.FIT_CENTER);
                    }
                } else {
                    currentButton.setMinimumHeight(paddingButtonsHeight);
                    if (fitToScreen) {
                        currentButton.getLayoutParams().height = paddingButtonsHeight;
                        currentButton.setScaleType(ScaleType.FIT_CENTER);
                    }
                }

                // Each listener gets its own button, the activity and the command, so a press
                // sends that button's command.
                currentButton.setOnClickListener(new RemoteButtonClickListener(currentButton, activity, rc));
                currentButton.setOnLongClickListener(new RemoteButtonLongClickListener(currentButton, activity, rc));

                this.buttons.add(currentButton);
            }
        }

        Typeface font = ResourcesCompat.getFont(activity, R.font.opensans_semibold);

        int colorLabelStd = AppController.getInstance(activity).getColorResourceId(R.attr.color_remote_text);
        int colorLabelRecord = AppController.getInstance(activity).getColorResourceId(R.attr.color_timeline_record);

        // Label bitmaps are 48 dp tall. Text is 24 dp for words, 35 dp for digits and 16 dp for
        // the small mode keys.
        int sizeHeight = AppController.dpToPx(48);
        int sizeTextStandard = AppController.dpToPx(24);
        int sizeTextNumber = AppController.dpToPx(35);
        int sizeTextPVR = AppController.dpToPx(16);
        // Label widths in portrait are a fifth of the display for word keys and a sixth for
        // digits, e.g. 1080 gives 216 and 180. Landscape uses a tenth for both.
        int widthDivider = AppController.getInstance(activity).getDisplayWidth();
        widthDivider = (int) (widthDivider / 5.0);
        int widthDividerNumber = AppController.getInstance(activity).getDisplayWidth();
        widthDividerNumber = (int) (widthDividerNumber / 6.0);

        if (landscape) {
            widthDivider = AppController.getInstance(activity).getDisplayWidth();
            widthDivider = (int) (widthDivider / 10.0);
            widthDividerNumber = AppController.getInstance(activity).getDisplayWidth();
            widthDividerNumber = (int) (widthDividerNumber / 10.0);
        }

        // Each label is drawn with the button's own string resource, so its text matches the
        // command name in RemoteKeyList.
        final ImageButton menuButton = (ImageButton) view.findViewById(R.id.imageButtonRCMenu);
        menuButton.setImageBitmap(renderLabel(activity.getString(R.string.rc_menu), colorLabelStd, font, widthDivider, sizeTextStandard, sizeHeight));

        ImageButton helpButton = (ImageButton) view.findViewById(R.id.imageButtonRCInfo);
        helpButton.setImageBitmap(renderLabel(activity.getString(R.string.rc_info), colorLabelStd, font, widthDivider, sizeTextStandard, sizeHeight));

        helpButton = (ImageButton) view.findViewById(R.id.imageButtonRCHelp);
        helpButton.setImageBitmap(renderLabel(activity.getString(R.string.rc_help), colorLabelStd, font, widthDivider, sizeTextStandard, sizeHeight));

        helpButton = (ImageButton) view.findViewById(R.id.imageButtonRCOK);
        helpButton.setImageBitmap(renderLabel(activity.getString(R.string.rc_ok), colorLabelStd, font, widthDivider, sizeTextStandard, sizeHeight));

        helpButton = (ImageButton) view.findViewById(R.id.imageButtonRCExit);
        helpButton.setImageBitmap(renderLabel(activity.getString(R.string.rc_exit), colorLabelStd, font, widthDivider, sizeTextStandard, sizeHeight));

        helpButton = (ImageButton) view.findViewById(R.id.imageButtonRC1);
        helpButton.setImageBitmap(renderLabel("1", colorLabelStd, font, widthDividerNumber, sizeTextNumber, sizeHeight));

        helpButton = (ImageButton) view.findViewById(R.id.imageButtonRC2);
        helpButton.setImageBitmap(renderLabel("2", colorLabelStd, font, widthDividerNumber, sizeTextNumber, sizeHeight));

        helpButton = (ImageButton) view.findViewById(R.id.imageButtonRC3);
        helpButton.setImageBitmap(renderLabel("3", colorLabelStd, font, widthDividerNumber, sizeTextNumber, sizeHeight));

        helpButton = (ImageButton) view.findViewById(R.id.imageButtonRC4);
        helpButton.setImageBitmap(renderLabel("4", colorLabelStd, font, widthDividerNumber, sizeTextNumber, sizeHeight));

        helpButton = (ImageButton) view.findViewById(R.id.imageButtonRC5);
        helpButton.setImageBitmap(renderLabel("5", colorLabelStd, font, widthDividerNumber, sizeTextNumber, sizeHeight));

        helpButton = (ImageButton) view.findViewById(R.id.imageButtonRC6);
        helpButton.setImageBitmap(renderLabel("6", colorLabelStd, font, widthDividerNumber, sizeTextNumber, sizeHeight));

        helpButton = (ImageButton) view.findViewById(R.id.imageButtonRC7);
        helpButton.setImageBitmap(renderLabel("7", colorLabelStd, font, widthDividerNumber, sizeTextNumber, sizeHeight));

        helpButton = (ImageButton) view.findViewById(R.id.imageButtonRC8);
        helpButton.setImageBitmap(renderLabel("8", colorLabelStd, font, widthDividerNumber, sizeTextNumber, sizeHeight));

        helpButton = (ImageButton) view.findViewById(R.id.imageButtonRC9);
        helpButton.setImageBitmap(renderLabel("9", colorLabelStd, font, widthDividerNumber, sizeTextNumber, sizeHeight));

        helpButton = (ImageButton) view.findViewById(R.id.imageButtonRC0);
        helpButton.setImageBitmap(renderLabel("0", colorLabelStd, font, widthDividerNumber, sizeTextNumber, sizeHeight));

        helpButton = (ImageButton) view.findViewById(R.id.imageButtonRCVideo);
        // These mode keys use the narrower digit width with the smallest text, so five-letter
        // words fit on one line.
        helpButton.setImageBitmap(renderLabel("PVR", colorLabelStd, font, widthDividerNumber, sizeTextPVR, sizeHeight));

        helpButton = (ImageButton) view.findViewById(R.id.imageButtonRCTV);
        helpButton.setImageBitmap(renderLabel("TV", colorLabelStd, font, widthDividerNumber, sizeTextPVR, sizeHeight));

        helpButton = (ImageButton) view.findViewById(R.id.imageButtonRCAudio);
        helpButton.setImageBitmap(renderLabel("Audio", colorLabelStd, font, widthDividerNumber, sizeTextPVR, sizeHeight));

        helpButton = (ImageButton) view.findViewById(R.id.imageButtonRCVideoText);
        helpButton.setImageBitmap(renderLabel("Text", colorLabelStd, font, widthDividerNumber, sizeTextPVR, sizeHeight));

        helpButton = (ImageButton) view.findViewById(R.id.imageButtonRCRadio);
        helpButton.setImageBitmap(renderLabel("Radio", colorLabelStd, font, widthDividerNumber, sizeTextPVR, sizeHeight));

        helpButton = (ImageButton) view.findViewById(R.id.imageButtonRCRecord);
        // Record alone uses the record colour from the theme.
        helpButton.setImageBitmap(renderLabel("Record", colorLabelRecord, font, widthDividerNumber, sizeTextPVR, sizeHeight));

        // Second pass runs after all heights are known, so every bound button gets the final,
        // largest height and a width of 50. This overrides the smaller values set during the first
        // pass.
        if (fitToScreen) {
            Iterator<RemoteCommand> commandIterator = keyList.keys.iterator();
            while (commandIterator.hasNext()) {
                RemoteCommand remoteCommand = commandIterator.next();
                if (remoteCommand.resId != 0) {
                    ImageButton currentButton = (ImageButton) view.findViewById(remoteCommand.resId);
                    if (currentButton == null) {
                        continue;
                    }

                    currentButton.getLayoutParams().height = paddingButtonsHeight;
                    currentButton.getLayoutParams().width = 50;
                    currentButton.setScaleType(ScaleType.FIT_CENTER);
                }
            }
        }
    }

    /**
     * After a remote command: every button shows its plain label again, without the pressed
     * highlight.
     */
    public final void loadLabelTexts() {
        // Only the buttons collected in the constructor are touched. Setting a null background
        // removes any background drawable from each one.
        for (Object button : this.buttons) {
            ((ImageButton) button).setBackgroundDrawable(null);
        }
    }

    @Override
    public final int getCount() {
        // Counts only the buttons found in the view, since ids missing from the layout are
        // skipped.
        return this.buttons.size();
    }

    @Override
    public final Object getItem(int pos) {
        return this.buttons.get(pos);
    }

    /**
     * Every position reports id 0, so items cannot be told apart by id.
     */
    @Override
    public final long getItemId(int id) {
        return 0L;
    }

    /**
     * The stored button is returned directly and the recycled view is ignored, so each position
     * always maps to the same view instance.
     */
    @Override
    public final View getView(int pos, View v, ViewGroup parent) {
        return (View) this.buttons.get(pos);
    }
}
