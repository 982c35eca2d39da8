/*
 * Lets a click on the row itself flip its checkbox and updates BouquetServiceAdapter.checkedRefs
 * to match, so clicking the row or the box leaves the same checked state.
 */
package app.bouquet;

import android.view.View;

import app.model.ServiceItem;

public final class RowClickListener implements View.OnClickListener {
	public final ListItemViewsB holder;
	public final ServiceItem item;

	public RowClickListener(ListItemViewsB viewHolder, ServiceItem serviceItem) {
		this.holder = viewHolder;
		this.item = serviceItem;
	}

	@Override
	public final void onClick(View view) {
		if (!this.holder.selectBox.isChecked()) {
			this.holder.selectBox.setChecked(true);
			BouquetServiceAdapter.checkedRefs.put(this.item.getReference(), Boolean.TRUE);
			return;
		} else {
			this.holder.selectBox.setChecked(false);
			BouquetServiceAdapter.checkedRefs.remove(this.item.getReference());
		}

	}
}
