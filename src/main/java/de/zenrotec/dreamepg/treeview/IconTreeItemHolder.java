package de.zenrotec.dreamepg.treeview;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.github.johnkil.print.PrintView;
import com.unnamed.b.atv.model.TreeNode;

import app.epg.AppController;
import de.zenrotec.dreamepg.player.R;

/**
 * Row of the movie location tree: a folder icon, the location name and an arrow that expands or
 * collapses the node (announced as "TREE_ARROW_CLICK" with the item).
 */
public class IconTreeItemHolder extends TreeNode.BaseNodeViewHolder<IconTreeItemHolder.IconTreeItem> {
    private PrintView arrowView;

    public IconTreeItemHolder(Context context) {
        super(context);
    }

    @Override
    public View createNodeView(TreeNode node, final IconTreeItem value) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_icon_node, null, false);
        value.node = node;
        PrintView iconView = view.findViewById(R.id.icon);
        iconView.setIconFont(Typeface.DEFAULT);
        iconView.setIconTextRes(value.icon);
        ((TextView) view.findViewById(R.id.node_value)).setText(value.text);
        arrowView = view.findViewById(R.id.arrow_icon);
        arrowView.setIconFont(Typeface.DEFAULT);
        arrowView.setIconTextRes(R.string.ic_arrow_right);
        if (node.isLeaf()) {
            arrowView.setVisibility(View.INVISIBLE);
        } else {
            arrowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppController.getInstance(context).saveLocations(value, "TREE_ARROW_CLICK");
                }
            });
        }
        arrowView.setRotation(node.isExpanded() ? 90f : 0f);
        return view;
    }

    /** Turns the arrow down while the node is open. */
    @Override
    public void toggle(boolean active) {
        if (arrowView != null) {
            arrowView.setRotation(active ? 90f : 0f);
        }
    }

    /** A location of the tree, whose tap opens its page. A folder that only groups locations opens and closes. */
    public static class IconTreeItem {
        /** String resource of the icon glyph. */
        public final int icon;
        public final String text;
        /** Id of the location, i.e. its movie page minus two. */
        public final int typeId;
        /** True for a folder that only holds other locations and has no page of its own. */
        public final boolean expandable;
        /** The tree node showing this item. */
        public TreeNode node;

        public IconTreeItem(int icon, String text, int typeId, boolean location) {
            this.icon = icon;
            this.text = text;
            this.typeId = typeId;
            this.expandable = !location;
        }
    }
}
