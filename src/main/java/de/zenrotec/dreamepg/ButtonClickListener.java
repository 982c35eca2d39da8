/*
 * Routes each click on its view to the given page's performAction, with no other handling.
 */
package de.zenrotec.dreamepg;

import android.view.View;

import pages.Page;

public class ButtonClickListener implements View.OnClickListener
	{
	private final Page page;

	public ButtonClickListener(Page page)
		{
		this.page = page;
		}

	@Override
	public void onClick(View view)
		{
		page.performAction();
		}
	}
