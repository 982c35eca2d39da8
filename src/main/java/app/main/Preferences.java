/*
 * Stores app settings in Android shared preferences and splits them into numbered profiles:
 * profile 0 uses plain keys, and any other profile adds "_<id>" to each key listed in
 * internalKeys. A single static instance is built by init, and most other methods reach the store
 * through getInstance and edit2. Profiles are two parallel comma-separated strings, "profile_keys"
 * (ids) and "profile_list" (names), and position i in one matches position i in the other. The
 * active profile id is kept in the field and in "active_profile", and the typed getters and
 * setters resolve keys against it.
 */
package app.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import app.datepicker.DreamFragment;
import app.epg.AppController;
import de.zenrotec.dreamepg.WizardActivityMaterial;
import de.zenrotec.dreamepg.player.R;

import java.util.ArrayList;
import java.util.Collections;

public final class Preferences {

	/**
	 * Separate store opened from the file named "nobackup" in mode 0 (private) during init.
	 */
	public static SharedPreferences backupPrefs;

	/**
	 * Used by getProfileList for string resources and by getPrefs when the static store is null.
	 */
	public Context context;

	/**
	 * The shared instance, which init sets; getInstance only logs while it is still null.
	 */
	public static Preferences instance = null;
	/**
	 * Keys stored once per profile; any key not in this list is shared by all profiles.
	 */
	public final ArrayList<String> internalKeys = new ArrayList<String>();

	/**
	 * Id of the active profile, not its position in the list; 0 means keys are used without a
	 * suffix.
	 */
	public int activeProfile = 0;
	public static SharedPreferences prefs;
	/**
	 * While true, getProfileList(true) leaves the active marker off the active name; clearChanged
	 * resets it.
	 */
	public boolean changed = false;

	public Preferences() {

		internalKeys.add("edittext_host_internal");
		internalKeys.add("check_https_internal");

		internalKeys.add("edittext_port_internal");
		internalKeys.add("check_useauthentication_internal");

		internalKeys.add("edittext_user_internal");
		internalKeys.add("edittext_password_internal");
		internalKeys.add("edittext_host_ftp");
		internalKeys.add("edittext_portftp");

		internalKeys.add("edittext_user_ftp");
		internalKeys.add("edittext_password_ftp");
		internalKeys.add("edittext_host_streaming");
		internalKeys.add("edittext_port_streaming_service");

		internalKeys.add("edittext_port_streaming_movie");
		internalKeys.add("profile_name");
		internalKeys.add("streaming_disabled");
		internalKeys.add("ftp_disabled");

		internalKeys.add("profile_type");
		internalKeys.add("transcoding_enabled");
		internalKeys.add("transcoding_params_enabled");
		internalKeys.add("port_transcoding");

		internalKeys.add("transcoding_behaviour");
		internalKeys.add("transcoding_framerate");
		internalKeys.add("transcoding_bitrate");
		internalKeys.add("transcoding_resolution");

		internalKeys.add("transcoding_codec");
		internalKeys.add("webif");
		internalKeys.add("autoswitch");
		internalKeys.add("check_https_stream");

		internalKeys.add("check_https_transcoding");
		internalKeys.add("transcoding_type");
		internalKeys.add("MAC");
		internalKeys.add("MAC_MANUAL");

		internalKeys.add("IP");
		internalKeys.add("tuner_count");
		internalKeys.add("check_useauthentication_stream");
		internalKeys.add("edittext_user_stream");

		internalKeys.add("edittext_password_stream");
		internalKeys.add("check_useauthentication_transcode");
		internalKeys.add("edittext_user_transcode");
		internalKeys.add("edittext_password_transcode");

		internalKeys.add("session_token");
		internalKeys.add("excluded_bouquets");
		internalKeys.add("devicemodel");
		internalKeys.add("tvhprofile");

		internalKeys.add("edittext_movie_dir");
		internalKeys.add("edittext_trash_dir");
		internalKeys.add("active_bq");
		internalKeys.add("timezone");

		internalKeys.add("check_always_zap_profile");

	}

	public final static Preferences getInstance() {
		//Is instance null
		if (null == instance) {
			AppController.log("ERROR: Accessing null instance of Preferences. Init first", false, false, false);
		}
		return instance;
	}

	public static Preferences init(Context context) {
		// Builds a new instance when either the instance or the store is missing, so calling init
		// again with both set does not reset the active profile.
		if (instance == null || prefs == null) {
			// Create instance
			instance = new Preferences();

			if (context != null) {
				instance.context = context;
				prefs = PreferenceManager.getDefaultSharedPreferences(context);
				backupPrefs = context.getSharedPreferences("nobackup", 0);
			}

			// Only reached when context was null, so the fallback falls through to the activity
			// references; on that path the active profile stays 0.
			if (prefs == null) {
				AppController.log("ERROR: sharedPrefs ist null", false, false, false);
				if (context != null)
					prefs = PreferenceManager.getDefaultSharedPreferences(context);
				else if (instance.context != null) {
					prefs = PreferenceManager.getDefaultSharedPreferences(instance.context);
				} else if (DreamFragment.mainActivity != null)
					prefs = PreferenceManager.getDefaultSharedPreferences(DreamFragment.mainActivity);
				else if (WizardActivityMaterial.getInstance() != null)
					prefs = PreferenceManager.getDefaultSharedPreferences(WizardActivityMaterial.getInstance());

			} else {
				AppController.log("setActiveProfileByID" + prefs.getInt("active_profile", 0), false, false, false);
				// Restores the saved active id, so later resolveKey calls add the right suffix.
				instance.setActiveProfile(prefs.getInt("active_profile", 0));
			}
		}
		// Lets a later init call supply a context that an earlier null-context call left unset.
		if (instance.context == null)
			instance.context = context;
		return instance;
	}

	/**
	 * Each setter resolves the key against the active profile and writes with commit(), which
	 * blocks until the value is stored.
	 */
	public final void setBoolean(String key, boolean value) {
		key = resolveKey(key);
		Editor editMe = Preferences.getInstance().edit2();
		editMe.putBoolean(key, value);
		editMe.commit();
	}

	/**
	 * The value comes before the key here, as in getInt and getInteger.
	 */
	public final void setInt(int value, String key) {
		key = resolveKey(key);
		Editor editMe = Preferences.getInstance().edit2();
		editMe.putInt(key, value);
		editMe.commit();
	}

	public final void setLong(String key, long value) {
		key = resolveKey(key);
		Editor editMe = Preferences.getInstance().edit2();
		editMe.putLong(key, value);
		editMe.commit();
	}

	public final void setString(String key, String value) {
		key = resolveKey(key);
		Editor editMe = Preferences.getInstance().edit2();
		editMe.putString(key, value);
		editMe.commit();

	}

	/**
	 * Skips resolveKey and writes key + "_" + id for every id in the list; with ids "0,3" and key
	 * "host", it writes "host_0" and "host_3".
	 */
	public final void setStringForAllProfiles(String key, String value) {
		for (String profile : getProfileKeys()) {
			String profileKey = key + "_" + profile;
			Editor editMe = Preferences.getInstance().edit2();
			editMe.putString(profileKey, value);
			editMe.commit();
		}

	}

	/**
	 * Returns the active id only when the active profile's resolved "profile_type" is "Other", and
	 * 0 otherwise.
	 */
	public final int getOtherProfileId() {
		int ret = 0;
		if (getString2("profile_type", "").equals("Other")) {
			ret = activeProfile;
		}
		return ret;
	}

	public final String getActiveProfileName() {
		String ap1 = activeProfile + "";
		// Turns the id into its list position; an id missing from "profile_keys" falls back to the
		// first name.
		int activeProfIndex = getProfileKeys().indexOf(ap1);
		if (activeProfIndex < 0)
			activeProfIndex = 0;
		return getProfileList(false).get(activeProfIndex);
	}

	/**
	 * Resolves the key against the given profile instead of the active one, with false as the
	 * default.
	 */
	public final boolean getBoolean3(int profile, String key) {
		if (profile != 0 && internalKeys.contains(key)) {
			key = key + "_" + profile;
		}

		return getPrefs().getBoolean(key, false);
	}

	public final boolean getBoolean2(String key, boolean dflt) {
		key = resolveKey(key);
		return getPrefs().getBoolean(key, dflt);
	}

	public final Integer getInteger(int dflt, String key) {

		key = resolveKey(key);

		// Reads the value first as a string, then as an int. A stored "8080" parses to 8080. A
		// stored int 8080 makes getString throw ClassCastException, so the second read returns it.
		// A non-numeric string such as "abc" fails both reads and gives dflt.
		try {
			return Integer.valueOf(getPrefs().getString(key, dflt + ""));
		} catch (Exception e) {
			// ignored
		}

		try {
			return getPrefs().getInt(key, dflt);
		} catch (Exception e) {
			// ignored
		}

		return dflt;
	}

	public final int getInt2(int dflt, String key) {

		key = resolveKey(key);

		try {
			return Integer.parseInt(getPrefs().getString(key, dflt + ""));
		} catch (Exception e) {
			// ignored
		}

		try {
			return getPrefs().getInt(key, dflt);
		} catch (Exception e) {
			// ignored
		}

		return dflt;
	}

	/**
	 * With activeProfile 3, "webif" becomes "webif_3", while a key not in internalKeys, or any key
	 * under profile 0, is returned unchanged.
	 */
	public final String resolveKey(String key) {
		if (activeProfile != 0 && internalKeys.contains(key)) {
			key = key + "_" + activeProfile;
		}
		return key;
	}

	public final long getLong2(String key, long dflt) {
		key = resolveKey(key);
		return getPrefs().getLong(key, dflt);
	}

	/**
	 * Takes the highest existing id, starting from 1, and adds one: ids "0,2,5" give 6 and ids "0"
	 * give 2. It then deletes every suffixed internal key for that id so leftover values do not
	 * carry over. The id is not added to the list here; addProfile does that.
	 */
	public final int createProfileId() {
		int nextId = 1;
		for (String id : getProfileKeys()) {
			if (Integer.parseInt(id) > nextId) {
				nextId = Integer.parseInt(id);
			}
		}
		nextId = nextId + 1;

		// Clean all values for profile id in case of old values are still there

		Editor editMe = Preferences.getInstance().edit2();

		// Delete all keys based on profile id
		for (String key : internalKeys) {
			key = key + "_" + nextId;
			editMe.remove(key);
		}

		editMe.commit();

		return nextId;
	}

	public final ArrayList<String> getProfileKeys() {
		ArrayList<String> ret = new ArrayList<String>();
		// If no list is stored yet, this returns a single default profile "0".
		String keys = getPrefs().getString("profile_keys", "0");
		String fields[] = keys.split(",");
		// String.split drops trailing empty strings, so a value made only of commas yields no
		// fields, and the code replaces them with "0".
		if (fields.length == 0) {
			String[] a = new String[1];
			a[0] = "0";
			fields = a;
		}

		Collections.addAll(ret, fields);

		return ret;
	}

	public final String getProfileName(int profile) {
		int activeProfIndex = getProfileKeys().indexOf(profile + "");
		return getProfileList(false).get(activeProfIndex);
	}

	/**
	 * Returns null when no store is available; otherwise returns the names in the same order as
	 * getProfileKeys.
	 */
	public final ArrayList<String> getProfileList(boolean showActive) {
		ArrayList<String> ret = new ArrayList<String>();
		if (getPrefs() == null) {
			AppController.log("SharedPrefs is null", false, false, false);
			return null;
		}

		String profileList = getPrefs().getString("profile_list", context.getString(R.string.profile_default));
		String fields[] = profileList.split(",");
		if (fields.length == 0) {
			String[] a = new String[1];
			a[0] = context.getString(R.string.profile_default);
			fields = a;
		}

		// Adds the localized active marker to each name equal to the active profile's name, unless
		// changed is set.
		if (showActive) {
			for (int index = 0; index < fields.length; index++) {
				if (fields[index].equals(getActiveProfileName()) && !changed) {
					fields[index] += " " + context.getString(R.string.profile_active);
				}
			}
		}

		Collections.addAll(ret, fields);

		return ret;
	}

	public final SharedPreferences getPrefs() {
		// Get preferences attached to application
		if (prefs == null)
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs;
	}

	/**
	 * Reads the key for the given profile. An int stored under the key is returned as its decimal
	 * text, and a missing key gives "".
	 */
	public final String getProfileString(int profile, String key) {
		if (profile != 0 && internalKeys.contains(key)) {
			key = key + "_" + profile;
		}

		String ret = null;
		try {
			ret = getPrefs().getString(key, "");
		} catch (ClassCastException e) {
			// Some Settings are wrong. They should be string, but they are in in
			// int
			int retInt = getPrefs().getInt(key, Integer.MAX_VALUE);
			if (retInt == Integer.MAX_VALUE)
				ret = "";
			else
				ret = String.valueOf(retInt);
		}
		return ret;
	}

	public final String getString2(String key, String dflt) {
		key = resolveKey(key);

		String ret = null;
		try {
			ret = getPrefs().getString(key, dflt);
		} catch (ClassCastException e) {
			// Some Settings are wrong. They should be string, but they are in in
			// int
			int retInt = getPrefs().getInt(key, Integer.MAX_VALUE);
			if (retInt == Integer.MAX_VALUE)
				ret = dflt;
			else
				ret = String.valueOf(retInt);
		}
		return ret;
	}

	public final void remove(String key) {
		key = resolveKey(key);

		Editor editMe = Preferences.getInstance().edit2();
		editMe.remove(key);
		editMe.commit();
	}

	/**
	 * Renames the profile whose id equals index. Commas are removed from the name so the two lists
	 * stay aligned. Both lists are written back in one commit, then AppController is told with
	 * "PROFILE_LIST_CHANGED".
	 */
	public final void saveProfile(int index, String profileName) {
		ArrayList<String> profileList = getProfileList(false);
		ArrayList<String> profileKeys = getProfileKeys();

		StringBuilder sb = new StringBuilder();
		StringBuilder sb1 = new StringBuilder();

		// Set profile name
		int i = 0;
		for (String key : profileKeys) {
			if (key.equals("" + index)) {
				profileList.set(i, profileName.replace(",", ""));
			}
			i++;
		}

		for (String profile : profileList) {
			if (sb.length() == 0) {
				sb.append(profile);
			} else {
				sb.append(",");
				sb.append(profile);
			}
		}

		// Writes the ids back unchanged so both strings are always stored together.
		for (String key : profileKeys) {
			if (sb1.length() == 0) {
				sb1.append(key);
			} else {
				sb1.append(",");
				sb1.append(key);
			}
		}

		Editor editMe = Preferences.getInstance().edit2();

		editMe.putString("profile_list", sb.toString());
		editMe.putString("profile_keys", sb1.toString());
		editMe.commit();

		AppController.log("Profile saved changed: " + index + "/" + profileName, false, false, false);

		AppController.getInstance(context).saveLocations(null, "PROFILE_LIST_CHANGED");


	}

	/**
	 * Appends the id and name at the same position in both lists; the id usually comes from
	 * createProfileId.
	 */
	public final void addProfile(int index, String profileName) {
		ArrayList<String> profileList = getProfileList(false);
		ArrayList<String> profileKeys = getProfileKeys();

		profileKeys.add("" + index);
		profileList.add(profileName.replace(",", ""));

		StringBuilder sb = new StringBuilder();
		StringBuilder sb1 = new StringBuilder();

		for (String profile : profileList) {
			if (sb.length() == 0) {
				sb.append(profile);
			} else {
				sb.append(",");
				sb.append(profile);
			}
		}

		for (String key : profileKeys) {
			if (sb1.length() == 0) {
				sb1.append(key);
			} else {
				sb1.append(",");
				sb1.append(key);
			}
		}

		Editor editMe = Preferences.getInstance().edit2();

		editMe.putString("profile_list", sb.toString());
		editMe.putString("profile_keys", sb1.toString());
		editMe.commit();

		AppController.log("Profile saved: " + index + "/" + profileName, false, false, false);

		AppController.getInstance(context).saveLocations(null, "PROFILE_LIST_CHANGED");

	}

	/**
	 * Takes a list position, not an id: with ids "0,4", index 1 makes profile 4 active.
	 */
	public final void setActiveProfileIndex(int index) {
		// Getting ID from index

		activeProfile = Integer.parseInt(getProfileKeys().get(index));

		Editor editMe = Preferences.getInstance().edit2();
		editMe.putInt("active_profile", activeProfile);
		editMe.commit();

		AppController.log("Profile active: " + index, false, false, false);

	}

	/**
	 * Unlike setActiveProfileIndex, the argument is the profile id itself and is stored without
	 * checking it against the list.
	 */
	public final void setActiveProfile(int index) {
		this.activeProfile = index;
		Editor editMe = Preferences.getInstance().edit2();
		editMe.putInt("active_profile", activeProfile);
		editMe.commit();

		AppController.log("Profile active ID: " + index, false, false, false);
	}

	public final void clearChanged() {
		changed = false;

	}

	public final Editor edit2() {
		// Get editable preferences attached to application
		return getPrefs().edit();
	}

	public final int getActiveProfile() {
		return activeProfile;
	}

	/**
	 * Returns 0, the plain-key profile, when the position is out of range or the id does not
	 * parse.
	 */
	public final int getProfileIdAt(int profileIndex) {
		try {
			return Integer.parseInt(getProfileKeys().get(profileIndex));
		} catch (Exception e) {
			// ignored
		}
		return 0;

	}

	public final boolean isChanged() {
		return changed;
	}

	// Names under which callers read the members above.
	public static Preferences forContext(Context context) {
		return init(context);
	}

	public static Preferences getDefault() {
		return getInstance();
	}

	public final String getString(String key, String dflt) {
		return getString2(key, dflt);
	}

	public final boolean getBoolean(String key, boolean dflt) {
		return getBoolean2(key, dflt);
	}

	/**
	 * The default comes before the key, following getInt2.
	 */
	public final int getInt(int dflt, String key) {
		return getInt2(dflt, key);
	}

	public final long getLong(String key, long dflt) {
		return getLong2(key, dflt);
	}

	public final Editor getEditor() {
		return edit2();
	}

	public final Editor edit() {
		return edit2();
	}

	/** The profile id that stored rows carry in their pid column. */
	public final int getProfileId() {
		return getOtherProfileId();
	}

	/**
	 * Same value as getProfileId: the active id only for an "Other" profile, and 0 otherwise.
	 */
	public final int getCurrentProfile() {
		return getOtherProfileId();
	}
}
