/*
 * Orders release names by the video-quality keywords they contain, for use as a Comparator when
 * sorting. The six flags are fixed at construction and switch keyword tiers on or off. compare
 * walks the tiers in a fixed order: RAW, HEVC, 4K/UHD, FHD, HD, SD. The first tier in which
 * exactly one of the two names matches decides the result. Matching ignores case because every
 * test upper-cases the name first.
 */
package app.database;

import java.util.Comparator;

public final class QualityComparator implements Comparator<String>
{
	public final boolean allowRaw;
	public final boolean preferHevc;
	public final boolean prefer4k;
	public final boolean preferFhd;
	public final boolean preferHd;
	public final boolean preferSd;

	public QualityComparator(boolean allowRaw, boolean preferHevc, boolean prefer4k, boolean preferFhd, boolean preferHd, boolean preferSd) {
		this.allowRaw = allowRaw;
		this.preferHevc = preferHevc;
		this.prefer4k = prefer4k;
		this.preferFhd = preferFhd;
		this.preferHd = preferHd;
		this.preferSd = preferSd;
	}
	
	/**
	 * A negative result puts string1 first. A tier returns as soon as either name matches it, so
	 * later tiers only ever see names that match none of the earlier active tiers.
	 */
	@Override
	public int compare(String string1, String string2)
	{
		// Sort RAW last
		if (allowRaw)
		{
			// Example with allowRaw set: "Film RAW" against "Film 4K" returns 1 here, so the RAW
			// name sorts after the 4K one.
			if (string1.toUpperCase().contains("RAW"))
				return string2.toUpperCase().contains("RAW") ? 0 : 1;
			if (string2.toUpperCase().contains("RAW"))
				return -1;
		}

		// Sort HEVC last
		if (this.preferHevc)
		{
			if (string1.toUpperCase().contains("HEVC"))
				return string2.toUpperCase().contains("HEVC") ? 0 : 1;
			if (string2.toUpperCase().contains("HEVC"))
				return -1;
		}

		// Prefer 4K
		if (this.preferHevc || this.prefer4k || this.allowRaw)
		{
			// Because this tier runs before the HD tier, a "UHD" name is caught here and never
			// reaches the HD test, even though it also contains "HD".
			if (string1.toUpperCase().contains("4K") || string1.toUpperCase().contains("UHD"))
				return (string2.toUpperCase().contains("4K") || string2.toUpperCase().contains("UHD")) ? 0 : -1;
			if (string2.toUpperCase().contains("4K") || string2.toUpperCase().contains("UHD"))
				return 1;
		}

		// Prefer FHD
		if (this.preferHevc || this.prefer4k || this.preferFhd || this.allowRaw)
		{
			if (string1.toUpperCase().contains("FHD"))
				return string2.toUpperCase().contains("FHD") ? 0 : -1;
			if (string2.toUpperCase().contains("FHD"))
				return 1;
		}
		
		// Prefer HD
		if (this.preferHevc || this.prefer4k || this.preferFhd || this.preferHd || this.allowRaw)
		{
			// FHD names also contain HD, so they land in this tier whenever the FHD tier is off.
			// With only preferHd set, "Film FHD" and "Film HD" compare as equal here.
			if (string1.toUpperCase().contains("HD") || string1.toUpperCase().contains("FHD"))
				return (string2.toUpperCase().contains("HD") || string2.toUpperCase().contains("FHD")) ? 0 : -1;
			if (string2.toUpperCase().contains("HD") || string2.toUpperCase().contains("FHD"))
				return 1;
		}

		// Prefer SD
		if (this.preferHevc || this.prefer4k || this.preferFhd || this.preferHd || this.preferSd || this.allowRaw)
		{
			if (string1.toUpperCase().contains("SD"))
				return string2.toUpperCase().contains("SD") ? 0 : -1;
			if (string2.toUpperCase().contains("SD"))
				return 1;
		}

		// Reached when no active tier tells the names apart, including when all six flags are
		// false, so such names keep their relative order in a stable sort.
		return 0;
	}

}
