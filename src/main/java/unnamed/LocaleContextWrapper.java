/*
 * Builds a context whose resources use a requested language, intended for wrapping a base context.
 * wrap reads the current locale first. Only when a non-empty language differs from that locale
 * does it change the JVM default locale and the configuration, using the locale list from API 24
 * or the single locale field on older versions.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

public class LocaleContextWrapper extends ContextWrapper {
    public LocaleContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrap(Context context, String language) {
        Configuration config = context.getResources().getConfiguration();
        Locale sysLocale = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sysLocale = getLocale(config);
        } else {
            sysLocale = getLegacyLocale(config);
        }

        // Example: with the system locale on en and language "fr", a French configuration is
        // applied. With language "en", or an empty language, the original context is wrapped
        // unchanged.
        if (!language.equals("") && !sysLocale.getLanguage().equals(language)) {
            Locale locale = new Locale(language);
            Locale.setDefault(locale);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                setLocale(config, locale);
            } else {
                setLegacyLocale(config, locale);
            }

            // From API 17 a new configuration context replaces the one being wrapped. Older
            // versions update the resources of the given context in place.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                context = context.createConfigurationContext(config);
            } else {
                context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
            }
        }

        return new LocaleContextWrapper(context);
    }

    @SuppressWarnings("deprecation")
    public static Locale getLegacyLocale(Configuration config) {
        return config.locale;
    }

    @SuppressWarnings("deprecation")
    public static void setLegacyLocale(Configuration config, Locale locale) {
        config.locale = locale;
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static Locale getLocale(Configuration config) {
        return config.getLocales().get(0);
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static void setLocale(Configuration config, Locale locale) {
        config.setLocale(locale);
    }

}
