/*
 * Consumes every long click on a tree node by returning true and doing nothing else.
 */
package app.movie;

import com.unnamed.b.atv.model.TreeNode;

public final class ConsumeLongClickListener implements TreeNode.TreeNodeLongClickListener 
{
	@Override
	public boolean onLongClick(TreeNode arg0, Object arg1)
	{
		return true;
	}

}
