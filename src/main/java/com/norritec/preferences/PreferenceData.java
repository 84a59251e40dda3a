/*
 * Holds the chosen UI language as an index into fixed tables and stores it as the int PREF_LOCALE
 * in the private "pref" SharedPreferences. Indexes 0 to 10 name the listed languages, and 11 is
 * the default read when nothing was saved. getMatchedLocaleIndex turns 11 into the index whose
 * language matches the system locale. applyLocale sets the default Locale and the resources
 * configuration from the index, and the Parcelable part carries only that one int.
 */
package com.norritec.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.norritec.nmeatools.R;

import java.util.Locale;

public class PreferenceData implements Parcelable {
    int localeIndex;
    public static String TAG = "nmea";
    public PreferenceData(Context context) {
        loadPreferences(context);
    }

    /**
     * Maps the index through two parallel tables to a language and a country: index 7 gives zh
     * with CN, index 6 gives zh with TW, and indexes 8 to 10 pass an empty country. Expects an
     * index from 0 to 10, the length of both tables.
     */
    public void applyLocale(Context context) {
//                                   0      1     2      3       4      5     6       7     8     9      10
        String[] lang_array = {"en", "de", "fr", "it", "es", "pt", "zh", "zh", "ja", "ko", "ru"};
        String[] ctry_array = {"US", "DE", "FR", "IT", "ES", "PT", "TW", "CN", "", "", ""};
        Locale locale = new Locale(lang_array[localeIndex], ctry_array[localeIndex]);
        Locale.setDefault(locale);

        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        // Changes the configuration in place and pushes it to these Resources, so later string
        // lookups through them use the new locale.
        config.locale = locale;
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    public void loadPreferences(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        // Returns 11 when nothing was stored, which getMatchedLocaleIndex treats as no explicit
        // choice.
        localeIndex = sharedPreferences.getInt("PREF_LOCALE", 11);

    }

    public void savePreferences(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("PREF_LOCALE", localeIndex);
        // commit writes synchronously, and its boolean result is ignored.
        editor.commit();
    }

    /**
     * From Android N the configuration holds a locale list, and its first entry is taken; older
     * versions have a single locale field.
     */
    public Locale getCurrentLocale(Context context) {

        Resources res = context.getResources();
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            res.getConfiguration().getLocales();
            return context.getResources().getConfiguration().getLocales().get(0);
        } else {
            return context.getResources().getConfiguration().locale;
        }
    }

    /**
     * Row text for the list: row 0 shows the current language's name, chosen by localeIndex rather
     * than by the row index, and every other row gets an empty string. The trailing empty entry
     * makes localeIndex 11 show as blank.
     */
    public String getLanguageName(Context context, int index) {
        String[] array = {
                context.getString(R.string.LANG_EN),
                context.getString(R.string.LANG_DE),
                context.getString(R.string.LANG_FR),
                context.getString(R.string.LANG_IT),
                context.getString(R.string.LANG_ES),
                context.getString(R.string.LANG_PT),
                context.getString(R.string.LANG_TW),
                context.getString(R.string.LANG_CN),
                context.getString(R.string.LANG_JA),
                context.getString(R.string.LANG_KO),
                context.getString(R.string.LANG_RU),
                ""
        };

        return (index == 0) ? array[localeIndex] : "";
    }

    /**
     * Follows the same row rule as getLanguageName: only row 0 gets a title.
     */
    public String getLanguageTitle(Context context, int index) {
        String s = context.getString(R.string.LANGUAGE);
        return (index == 0) ? s : "";
    }

    public int getLocaleIndex() {
        return localeIndex;
    }

    /**
     * A stored explicit choice, meaning anything but 11, wins. Otherwise the system language is
     * compared case-insensitively with the table, and zh gives 6 for HK, MO or TW and 7 for any
     * other country; for example, zh-SG gives 7. With no match, 11 is returned.
     */
    public int getMatchedLocaleIndex(Context context) {
        //         EN DE FR IT ES PT CT CH JA KO RU
        int[] match_lang =  {0,1,2,3,4,5,6,7,8,9,10};
        if (localeIndex != 11) return localeIndex;
        Locale locale = getCurrentLocale(context);  //cur system locale

        String[] lang_array = {"en", "de", "fr", "it", "es", "pt", "zh", "zh", "ja", "ko", "ru"};
        String lang = locale.getLanguage();
        String country = locale.getCountry();
        Log.d(TAG, "get_matched_locale_idx: Lang=" + lang + ", country=" + country);

        for (int i=0; i<11; i++) {
            if (i==6) {
                if (lang.compareToIgnoreCase(lang_array[i]) == 0) {
                    if (country.compareToIgnoreCase("HK") == 0 ||
                        country.compareToIgnoreCase("MO") == 0 ||
                        country.compareToIgnoreCase("TW") == 0)
                    {
                        return 6;   //Chinese Trad
                    } else {
                        return 7;    //simplf
                    }
                }
            } else {
                if (lang.compareToIgnoreCase(lang_array[i]) == 0) {
                    return match_lang[i];
                }
            }
        }
        return localeIndex; //no change

    }

    //--------parcel data------------------------
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only localeIndex; the Parcel constructor reads it back in the same order.
        dest.writeInt(localeIndex);
    }

    public PreferenceData(Parcel in) {
        localeIndex = in.readInt();
    }

    public static final Parcelable.Creator<PreferenceData> CREATOR = new Parcelable.Creator<PreferenceData>() {
        public PreferenceData createFromParcel(Parcel in) {
            return new PreferenceData(in);
        }

        public PreferenceData[] newArray(int size) {
            return new PreferenceData[size];
        }
    };
}
