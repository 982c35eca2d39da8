/*
 * Keeps BouquetServiceAdapter.checkedRefs in step with a row's checkbox: after a click, a checked
 * box adds the item's reference and an unchecked box removes it.
 */
package app.bouquet;

import android.view.View;
import android.widget.CheckBox;

import app.model.ServiceItem;

public final class MarkCheckListener implements View.OnClickListener {
	public final ServiceItem item;

	public MarkCheckListener(ServiceItem serviceItem) {
		this.item = serviceItem;
	}

	@Override
	public final void onClick(View view) {
		if (((CheckBox) view).isChecked()) {
			BouquetServiceAdapter.checkedRefs.put(this.item.getReference(), Boolean.TRUE);
		} else {
			BouquetServiceAdapter.checkedRefs.remove(this.item.getReference());
		}
	}
}
