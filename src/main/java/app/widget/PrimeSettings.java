package app.widget;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public final class PrimeSettings extends Activity {

	/**
	 * Returns a Boolean for "picon" (default true), else a String or null. Key is "prime_" + name
	 * + widget id, e.g. "prime_bq7".
	 */
	public static Object getSetting(Context paramContext, int paramInt, String paramString) {
		SharedPreferences localObject = paramContext.getSharedPreferences("de.zenrotec.dreamepg.widget.prime.PrimeWidgetProvider", MODE_PRIVATE);
		if (paramString.equals("picon"))
			return localObject.getBoolean("prime_" + paramString + paramInt, true);
		String value = localObject.getString("prime_" + paramString + paramInt, null);
		if (value != null)
			return value;
		return null;
	}
}
