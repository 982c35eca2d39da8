/*
 * Fills a GridView with one ImageButton per playable service of a ServiceList. Each button shows
 * the service's picon, or the service name drawn into a bitmap when picons are off or unavailable.
 * The constructor derives tile sizes from the screen width and the HD setting into static fields,
 * copies the playable services, and starts PiconLoadTask. The task's onPostExecute attaches the
 * adapter to the grid and signals "PICON_ADAPTER_LOADED". The selection is kept as a reference
 * string in the static selectedRef, which setSelected and PiconClickListener update before
 * invalidating the grid so that bindButton redraws the highlight.
 */
package app.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;

import app.model.ServiceItem;
import app.model.ServiceList;

import de.zenrotec.dreamepg.player.R;

import java.util.concurrent.CopyOnWriteArrayList;

import app.main.Preferences;
import app.main.MainActivity;
import app.epg.AppController;

public final class PiconAdapter extends BaseAdapter {

	/**
	 * These statics are shared by every instance, so each new adapter overwrites the sizes,
	 * drawables and selection used by older ones.
	 */
	public static String selectedRef;
	public static Drawable activeBackground;
	public static Drawable background;
	public static Typeface typeface;
	public static int itemWidth;
	public static int itemHeight;
	public static int textSize;
	public final int textColor;
	public final boolean usePicons;
	public final boolean enabled;
	public final Activity activity;
	public final GridView grid;
	public CopyOnWriteArrayList<ServiceItem> items = new CopyOnWriteArrayList<ServiceItem>();

	public PiconAdapter(MainActivity activity, ServiceList service, boolean jump, GridView grid) {
		this.grid = grid;
		this.activity = activity;
		this.enabled = jump;

		Preferences prefs = Preferences.init(activity);
		this.usePicons = prefs.getBoolean2("check_usepicons", true);
		int wwidth;
		boolean useHD = AppController.getInstance(activity).shouldUseHdIcon();
		wwidth = AppController.getInstance(activity).getScreenWidth();

		// Target tile width in pixels. A 1920 px screen with HD gives 1920/300 = 6 columns; 1080
		// without HD gives 5; 2400 with HD gives 8, which is clamped to 7.
		int ts = useHD ? 300 : 200;
		int cols = wwidth / ts;

		if (cols > 7)
			cols = 7;
		if (cols < 3)
			cols = 3;

		grid.setNumColumns(cols);
		// For 1920 px and 6 columns, the width is 320 px minus 15 dp in pixels. The text size is a
		// tenth of that width, but never below 20.
		itemWidth = AppController.getInstance(activity).getScreenWidth() / cols - AppController.dpToPx(15);
		textSize = itemWidth / 10;
		if (textSize < 20)
			textSize = 20;

		this.activeBackground = AppController.getInstance(activity).getThemeDrawable(R.attr.picon_button_active);
		this.background = AppController.getInstance(activity).getThemeDrawable(R.attr.picon_button);
		// Tiles are 90 px tall, or 160 px in HD; the height does not depend on the column count.
		itemHeight = 90;
		this.textColor = AppController.getInstance(activity).getTunerStatus(R.attr.color_text_title);
		typeface = ResourcesCompat.getFont(activity, R.font.opensans_semibold);

		if (useHD) {
			itemHeight = 160;
		}

		if (service != null) {
			this.items = new CopyOnWriteArrayList<ServiceItem>();
			// The return value of getServices is discarded; only playableServices is copied
			// afterwards.
			service.getServices();
			this.items.addAll(service.playableServices);

			// doInBackground does no work, so the task only defers setAdapter to a later pass on
			// the main thread. With a null service no task runs, and the grid is not given this
			// adapter here.
			new PiconLoadTask(this, items).executeOnExecutor(AppController.getInstance(activity).getThreadPool());
		}
	}

	/**
	 * Wraps the text at itemWidth, centres each line, and shifts the block toward the vertical
	 * middle. For height 90 and size 20 the shift is 45 - 10 - 3 = 32 px. Null text draws nothing,
	 * and an OutOfMemoryError while allocating returns null.
	 */
	public static Bitmap renderText(String text, int textColor, Typeface typeface, int itemWidth, int itemHeight, int textSize) {
		Paint p = new Paint();
		try {
			Bitmap picon = Bitmap.createBitmap(itemWidth, itemHeight, Bitmap.Config.ARGB_8888);
			p.setTextSize(textSize);
			Canvas canvas = new Canvas(picon);

			TextPaint textPaint = new TextPaint(p);
			textPaint.setAntiAlias(true);
			textPaint.setTypeface(typeface);
			textPaint.setColor(textColor);

			p.setTypeface(typeface);

			if (text == null)
				text = "";

			// A 0.8 multiplier places wrapped lines closer together than the font's normal
			// spacing.
			float lineSpacingMultiplier = 0.80f;
			float lineSpacingExtra = 1f;
			boolean includePad = false;
			StaticLayout staticLayout = new StaticLayout(text, textPaint, itemWidth,
					Layout.Alignment.ALIGN_CENTER, lineSpacingMultiplier, lineSpacingExtra, includePad);

			canvas.save();
			canvas.translate(0, itemHeight / 2f - textSize / 2f - 3);

			// Clipping to the tile keeps long wrapped text from drawing past the bitmap's bounds.
			canvas.clipRect(new Rect(0, 0, itemWidth, itemHeight));
			staticLayout.draw(canvas);
			canvas.restore();

			canvas.drawBitmap(picon, 0, 0, p);

			return picon;
		} catch (OutOfMemoryError ex) {
			return null;
		}
	}

	public final void setSelected(ServiceItem item) {
		if (item != null)
			selectedRef = item.getReference();
		else
			selectedRef = null;

		grid.invalidateViews();
	}

	public static final class PiconLoadTask extends AsyncTask<Void, Void, Void> {

		public final PiconAdapter adapter;
		public final CopyOnWriteArrayList<ServiceItem> loadedItems;

		public PiconLoadTask(PiconAdapter adapter, CopyOnWriteArrayList items) {
			this.adapter = adapter;
			this.loadedItems = items;
		}

		@Override
		public final void onPreExecute() {
		}

		@Override
		public final Void doInBackground(Void[] params) {
			return null;
		}

		@Override
		public final void onPostExecute(Void result) {
			this.adapter.items = this.loadedItems;
			this.adapter.grid.setAdapter(this.adapter);
			this.adapter.grid.invalidateViews();
			AppController.getInstance(adapter.activity).saveLocations(null, "PICON_ADAPTER_LOADED");
		}
	}


	public final void bindButton(ImageButton imageButton, ServiceItem item) {

		// The picon path is taken only when picons are enabled in preferences and one exists for
		// this reference.
		if (usePicons && AppController.getInstance(activity).hasPicon(item.getReference())) {
			Bitmap bitmap = AppController.getInstance(activity).getPicon(item.getReference(), false);

			// A picon that reports as present but loads as null falls back to the rendered name.
			if (bitmap == null) {
				bitmap = renderText(item.serviceName, textColor, typeface, itemWidth, itemHeight, textSize);
				imageButton.setImageBitmap(bitmap);
			}

			// Wider picons are fit-centred. Narrower ones keep the button's current scale type,
			// which on a recycled button may still be FIT_CENTER from an earlier bind.
			if (bitmap.getWidth() > itemWidth)
				imageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageButton.setImageBitmap(bitmap);
		} else {
			imageButton.setImageBitmap(
					renderText(item.serviceName, this.textColor, typeface, itemWidth, itemHeight, textSize));
		}

		// When selectedRef is null, equals is false, so every button gets the normal background.
		if (item.getReference().equals(selectedRef)) {
			imageButton.setBackgroundDrawable(activeBackground);
		} else {
			imageButton.setBackgroundDrawable(this.background);
		}

		// A new listener per bind replaces the previous item's listener on a recycled button.
		imageButton.setOnClickListener(new PiconClickListener(this, item));
	}

	@Override
	public final int getCount() {
		return this.items.size();
	}

	@Override
	public final Object getItem(int position) {
		// Returns a new empty ImageButton sized like a tile, not the ServiceItem at position; the
		// services themselves are reached through items.
		ImageButton imageButton = new ImageButton(this.activity);
		imageButton.setMinimumHeight(itemHeight);
		imageButton.setLayoutParams(new GridView.LayoutParams(itemWidth, itemHeight));
		return imageButton;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// A recycled button is rebound in place; only a null convertView creates a new tile.
		if (convertView != null) {
			ImageButton imageButton = (ImageButton) convertView;
			bindButton(imageButton, items.get(position));
			return imageButton;
		}

		ImageButton imageButton = new ImageButton(this.activity);
		imageButton.setMinimumHeight(itemHeight);
		imageButton.setLayoutParams(new GridView.LayoutParams(itemWidth, itemHeight));
		bindButton(imageButton, items.get(position));
		return imageButton;
	}
}
