/*
 * Applies a stored language choice to contexts. The choice lives under one key in a private
 * SharedPreferences file. updateLanguage writes it, both the instance getter and the static
 * attachBaseContext read it, and the system language decides when nothing is stored. getInstance
 * returns null until init runs.
 */
package com.vallatia.supernest.utils.language;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * 多语言：1 = English，2 = 简体中文。选择存在 SharedPreferences 里，重启后仍有效
 */
public class MultiLanguageUtil {

    private static final String SP_NAME = "multi_language";
    private static final String KEY_LANGUAGE_TYPE = "language_type";

    private static MultiLanguageUtil instance;
    private final Context mContext;

    private MultiLanguageUtil(Context context) {
        // Keeping the application context means the singleton holds no activity.
        mContext = context.getApplicationContext();
    }

    public static void init(Context context) {
        instance = new MultiLanguageUtil(context);
    }

    public static MultiLanguageUtil getInstance() {
        return instance;
    }

    /**
     * 没选过时跟随系统：中文系统为 2，否则为 1
     */
    public int getLanguageType() {
        return getLanguageType(mContext);
    }

    public void updateLanguage(int languageType) {
        // commit writes synchronously, so the new value is already stored when an activity is
        // recreated right after.
        sp(mContext).edit().putInt(KEY_LANGUAGE_TYPE, languageType).commit();
    }

    /**
     * 返回按所选语言配置的 context，给 Activity.attachBaseContext 用
     */
    public static Context attachBaseContext(Context context) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        // Any value other than 2 gives English.
        configuration.setLocale(getLanguageType(context) == 2 ? Locale.SIMPLIFIED_CHINESE : Locale.ENGLISH);
        return context.createConfigurationContext(configuration);
    }

    private static int getLanguageType(Context context) {
        int systemType = "zh".equals(Locale.getDefault().getLanguage()) ? 2 : 1;
        // For example, nothing stored on a zh system gives 2, and a stored 1 wins over the system
        // language.
        return sp(context).getInt(KEY_LANGUAGE_TYPE, systemType);
    }

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
