/*
 * Answers every tree node long click with true and does nothing else.
 */
package app.player.movies;

import com.unnamed.b.atv.model.TreeNode;

public final class TreeLongClickListener implements TreeNode.TreeNodeLongClickListener {
    @Override
    public final boolean onLongClick(TreeNode node, Object value) {
        return true;
    }
}
