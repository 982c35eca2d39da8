/*
 * Multi-select preference whose choices are the bouquets of the other profile. The list is loaded
 * when the preference is constructed. When the dialog closes, the EPG is reset and a
 * bouquet-change save is triggered.
 */
package de.zenrotec.dreamepg;

import android.content.Context;
import android.preference.MultiSelectListPreference;
import android.util.AttributeSet;

import app.epg.AppController;

import app.model.ServiceList;

import java.util.ArrayList;

import app.main.Preferences;

public class BouquetsListPreference extends MultiSelectListPreference
{
	public BouquetsListPreference(final Context context, AttributeSet attrs)
	{
		super(context, attrs);

		ArrayList<CharSequence> entries = new ArrayList<CharSequence>();
		ArrayList<CharSequence> entryValues = new ArrayList<CharSequence>();

		AppController.getInstance(getContext()).resetEpg();
		
		// Bouquets are loaded for the profile returned by getOtherProfileId, not the active one,
		// and then read back from allBoxes.
		AppController.getInstance(getContext()).loadBouquets(Preferences.init(getContext()).getOtherProfileId(), true, true);
		for (ServiceList serviceList : AppController.getInstance(getContext()).allBoxes)
		{
			// The two lists are filled in step, so each displayed bouquet name lines up with its
			// reference at the same index, and the reference is what gets stored.
			entryValues.add(serviceList.reference);
    		entries.add(serviceList.bouquetName);
		}
		
		setEntries(entries.toArray(new CharSequence[0]));
		setEntryValues(entryValues.toArray(new CharSequence[0]));
	}

    @Override
    public void onDialogClosed(boolean positiveResult)
    {
       super.onDialogClosed(positiveResult);
       // This runs on both confirm and cancel, because positiveResult is not checked.
       AppController.getInstance(getContext()).resetEpg();
       AppController.getInstance(getContext()).saveLocations(null, "BOUQUET_DATA_CHANGED");
    } 
}
