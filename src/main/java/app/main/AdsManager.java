/*
 * Decides whether banner ads are shown, initializes the Mobile Ads SDK at most once per AdsManager
 * instance, and builds and loads banner views. Callers reach it through the lazily created
 * singleton returned by getInstance. createBanner runs the whole path: it checks shouldShowAds,
 * calls initialize, builds a smart banner for the given unit id, places it in the supplied layout
 * and starts loading.
 */
package app.main;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.util.ArrayList;
import java.util.List;

import app.epg.AppController;

public final class AdsManager {

	/**
	 * Created on the first getInstance call and reused after that.
	 */
	public static AdsManager instance;

	public static AdsManager getInstance() {
		if (instance == null)
			instance = new AdsManager();
		return instance;
	}

	/**
	 * Set only after MobileAds.initialize has been called, so that it is never called twice.
	 */
	public boolean initialized = false;

	/**
	 * Registers the listed device hashes as test devices in the global Mobile Ads request
	 * configuration, which applies to every request built after this call.
	 */
	public static void configureTestDevices() {
		// Test-Config
		List<String> listHashes = new ArrayList<>();

		listHashes.add("B3EEABB8EE11C2BE770B684D95219ECB");
		listHashes.add("1F60EB6278802A19880BBD421E440BB9");
		listHashes.add("CC773271B44BB895A3F286FADD8A4061");
		listHashes.add("564E6916225CB52D17A77B9D2C58AF65");
		listHashes.add("6022B0C9D5411787CE727A855E6DF3EF");
		listHashes.add("E925ED8EEB57883567854F7B0685A1D5");
		listHashes.add("D612737866F730B88F5145848EBA3922");
		listHashes.add("1703DABE495A30DB7D1AF138EAFE3BB8");

		RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(listHashes).build();
		MobileAds.setRequestConfiguration(configuration);
	}

	/**
	 * Initialization is skipped while a_2.e() returns true or the data policy is not yet accepted.
	 * The flag stays false in those cases, so a later call can still initialize once the policy
	 * has been accepted.
	 */
	public void initialize(Context c) {
		if (!initialized && !androidx.constraintlayout.core.parser.a_2.e()) {
			if (AppController.getInstance(c).hasAcceptedDataPolicy(c)) {
				initialized = true;
				MobileAds.initialize(c, new AdsInitListener());
			}
		}
	}

	/**
	 * Returns null when ads should not be shown or when any step throws. Otherwise it returns the
	 * banner, which is already attached to the layout and loading.
	 */
	public AdView createBanner(String id, LinearLayout layout, Activity activity) {
		AdView adView = null;

		if (AdsManager.shouldShowAds(activity)) {
			try {
				initialize(activity);
				adView = new AdView(activity);
				adView.setAdUnitId(id);
				adView.setAdSize(AdSize.SMART_BANNER);
				AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

				AdsManager.getInstance().configureTestDevices();
				AdRequest adRequest = adRequestBuilder.build();
				// The banner is attached to the layout before the load starts, so the layout holds
				// it while the ad arrives.
				layout.addView(adView);
				adView.setAdListener(new AdLoadListener());
				adView.loadAd(adRequest);
			} catch (Exception ex) {
				return null;
			}
		}

		return adView;
	}

	public static boolean isAdFree() {
		return Preferences.getInstance().getBoolean2("564E6916225CB52D17A77B9D2C58AF65CC773271B44BB895A3F286FADD8A40611F60EB6278802A19880BBD421E440BB9", false);
	}

	/**
	 * The "show_ads" preference is only consulted when the first test fails. For example, with
	 * isAdFree true and "show_ads" true the method still returns true, and with both false it
	 * returns false.
	 */
	public static boolean shouldShowAds(Context c) {
		boolean show = false;

		if (!isAdFree() && AppController.getInstance(c).hasAcceptedDataPolicy(c))
			show = true;
		else if (Preferences.init(c).getBoolean2("show_ads", false))
			show = true;

		return show;
	}
}
