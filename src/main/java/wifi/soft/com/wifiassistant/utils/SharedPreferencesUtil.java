/*
 * Opens one private SharedPreferences file by name in the constructor. Getters return defValue
 * when the key is missing.
 */
package wifi.soft.com.wifiassistant.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes single values in one named private SharedPreferences file.
 */
public class SharedPreferencesUtil {

    private SharedPreferences sp;

    public SharedPreferencesUtil(Context context, String name) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        // commit() writes synchronously, so each setter returns only after its single value has
        // been stored.
        sp.edit().putBoolean(key, value).commit();
    }

    public float getFloat(String key, float defValue) {
        return sp.getFloat(key, defValue);
    }

    public void setFloat(String key, float value) {
        sp.edit().putFloat(key, value).commit();
    }
}
