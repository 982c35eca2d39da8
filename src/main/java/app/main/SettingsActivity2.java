/*
 * Adapts the framework PreferenceActivity to an AppCompatDelegate: lifecycle, content view, title
 * and menu calls go to a delegate created on first use. Headers load from pref_headers into a
 * static list. setListAdapter replaces any adapter with HeaderAdapter, which draws each header's
 * icon, title and summary, and in multi-pane mode tints the row at the static selectedHeader. A
 * header click records its position and invalidates the headers so the tint moves. A fresh start
 * without saved state resets the selection to 0.
 */
package app.main;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;

import app.epg.AppController;

import de.zenrotec.dreamepg.player.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Preference activity that delegates to an AppCompatDelegate
 */
public abstract class SettingsActivity2 extends PreferenceActivity {
    /**
     * Static, so all instances share the list built most recently; setListAdapter binds to it.
     */
    public static List<PreferenceActivity.Header> headers;
    public AppCompatDelegate delegate;
    /**
     * Static, so it survives recreation of the activity; it is reset only when no saved state
     * exists.
     */
    public static int selectedHeader = 0;

    public final AppCompatDelegate getDelegate() {
        if (this.delegate == null) {
            // No callback is passed to the delegate.
            this.delegate = AppCompatDelegate.create(this, null);
        }

        return this.delegate;
    }

    @Override
    public void onBuildHeaders(List<Header> target) {
        // The framework's target list itself is kept, so later changes the framework makes to it
        // show up in the static field.
        this.loadHeadersFromResource(R.xml.pref_headers, target);
        headers = target;
        // Patch the title text color via reflection
        View tVTitle = this.findViewById(android.R.id.title);

        // Writes the private mTextColor field of the title view, using the color
        // AppController.getTunerStatus returns for color_text_title. If the field is missing or
        // inaccessible, the title keeps its default color.
        if (tVTitle != null) {
            try {
                Field field = tVTitle.getClass().getDeclaredField("mTextColor");
                field.setAccessible(true);
                field.setInt(tVTitle, AppController.getInstance(this).getTunerStatus(R.attr.color_text_title));
            } catch (Exception e) {
                // textcolor can't be patched
            }
        }

    }

    public static final class HeaderAdapter extends ArrayAdapter<PreferenceActivity.Header> {
        public final LayoutInflater inflater;
        public final int layoutId;
        public final boolean showIcons;
        public final boolean multiPane;

        public HeaderAdapter(Context context, List<PreferenceActivity.Header> objects, boolean multiPane) {
            super(context, 0, objects);
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Every row uses pref_header_item, and showIcons is fixed to true.
            this.layoutId = R.layout.pref_header_item;
            this.showIcons = true;
            this.multiPane = multiPane;
        }

        @Override
        public final int getCount() {

            // A null header list makes the super call throw; that case is logged and reports 0
            // rows.
            try {
                return super.getCount();
            } catch (Exception ex) {
                AppController.log("getCount() was null", false, false, false);
            }

            return 0;
        }

        @Override
        @NonNull
        public final View getView(int position, View convertView, @NonNull ViewGroup parent) {
            SettingsActivity2.HeaderAdapter.HeaderViewHolder holder;
            // Child views are looked up only when a row is first inflated and are cached in the
            // tag; recycled rows reuse that holder.
            if (convertView == null) {
                convertView = this.inflater.inflate(this.layoutId, parent, false);
                holder = new SettingsActivity2.HeaderAdapter.HeaderViewHolder();
                holder.icon = convertView.findViewById(R.id.preference_header_list_item_icon);
                holder.title = convertView.findViewById(R.id.preference_header_list_item_title);
                holder.summary = convertView.findViewById(R.id.preference_header_list_item_summary);
                convertView.setTag(holder);
            } else {
                holder = (SettingsActivity2.HeaderAdapter.HeaderViewHolder) convertView.getTag();
            }

            Header header = getItem(position);
            if (header != null) {
                try {
                    if (this.showIcons) {
                        // An iconRes of 0 means the header has no icon, so the image is hidden.
                        if (header.iconRes == 0) {
                            holder.icon.setVisibility(View.GONE);
                        } else {
                            holder.icon.setVisibility(View.VISIBLE);
                            holder.icon.setImageResource(header.iconRes);

                            // Colors are set on every bind because a recycled row keeps the filter
                            // and text color from its last position.
                            if (selectedHeader == position && multiPane) {
                                holder.icon.setColorFilter(AppController.getInstance(this.getContext()).getTunerStatus(R.attr.colorSettingsIconSelected));
                                holder.title.setTextColor(AppController.getInstance(this.getContext()).getTunerStatus(R.attr.colorSettingsIconSelected));
                            } else {
                                holder.icon.setColorFilter(AppController.getInstance(this.getContext()).getTunerStatus(R.attr.colorSettingsIcon));
                                holder.title.setTextColor(AppController.getInstance(this.getContext()).getTunerStatus(R.attr.colorTextMain));
                            }
                        }
                    } else {
                        holder.icon.setImageResource(header.iconRes);
                    }

                    holder.title.setText(header.getTitle(this.getContext().getResources()));
                    CharSequence summary = header.getSummary(this.getContext().getResources());
                    // A null or empty summary hides its view instead of showing a blank line.
                    if (!TextUtils.isEmpty(summary)) {
                        holder.summary.setVisibility(View.VISIBLE);
                        holder.summary.setText(summary);
                    } else {
                        holder.summary.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    // A failure while binding one row is logged, and the row is returned as bound
                    // so far.
                    AppController.logException("Exception", e);
                }
            }

            return convertView;
        }

        public static final class HeaderViewHolder {
            public ImageView icon;
            public TextView title;
            public TextView summary;
        }
    }

    @Override
    public final void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.getDelegate().onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The view factory must be installed before super.onCreate so AppCompat can take over view
        // inflation.
        this.getDelegate().installViewFactory();
        this.getDelegate().onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            selectedHeader = 0;
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.getDelegate().onDestroy();
    }


    @Override
    public final void onHeaderClick(Header header, int position) {
        // invalidateHeaders rebuilds the header list, so the rows bind again with the new tint.
        super.onHeaderClick(header, position);
        selectedHeader = position;
        invalidateHeaders();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        this.getDelegate().onPostCreate(savedInstanceState);
    }

    @Override
    public final void onPostResume() {
        super.onPostResume();
        this.getDelegate().onPostResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        this.getDelegate().onStop();
    }

    @Override
    public final void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        this.getDelegate().setTitle(title);
    }

    @Override
    public final void setContentView(@LayoutRes int layoutResID) {
        // Content goes through the delegate so it lands in AppCompat's layout instead of the
        // framework's.
        this.getDelegate().setContentView(layoutResID);
    }


    @Override
    public void setContentView(View view) {
        this.getDelegate().setContentView(view);
    }


    @Override
    public final void setContentView(View view, ViewGroup.LayoutParams params) {
        this.getDelegate().setContentView(view, params);
    }

    @Override
    public final void addContentView(View view, ViewGroup.LayoutParams params) {
        this.getDelegate().addContentView(view, params);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public final void setListAdapter(ListAdapter adapter) {

        // The adapter passed in is ignored. If no headers exist yet, onBuildHeaders fills the
        // static field, and an empty list is the last fallback. onIsMultiPane is read at this
        // moment. Errors are logged and no adapter is set.
        try {
            if (headers == null) {
                this.onBuildHeaders(new ArrayList<>());
                if (headers == null) {
                    headers = new ArrayList<>();
                }
            }
            super.setListAdapter(new SettingsActivity2.HeaderAdapter(this, headers, this.onIsMultiPane()));

        } catch (Exception ex) {
            AppController.logException("Error on setListAdapter", ex);
        }
    }


    @Override
    @NonNull
    public final MenuInflater getMenuInflater() {
        // Menus inflate through AppCompat's inflater.
        return this.getDelegate().getMenuInflater();
    }

    @Override
    public final void invalidateOptionsMenu() {
        // The menu is rebuilt through the delegate so AppCompat's action bar is updated.
        this.getDelegate().invalidateOptionsMenu();
    }

}
