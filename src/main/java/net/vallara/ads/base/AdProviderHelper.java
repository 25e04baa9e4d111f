package net.vallara.ads.base;

import android.util.Pair;

import java.util.Locale;

/**
 * Pairs a vendor name of the config ("GDT") with the name the events report for it ("gdt").
 */
public class AdProviderHelper {
    public static Pair<String, String> parseProvider(String providerName) {
        String name = providerName == null ? "" : providerName;
        return Pair.create(name, name.toLowerCase(Locale.ENGLISH));
    }
}
