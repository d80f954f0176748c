package com.ixnovia.plaant.dbdef;

import com.ixnovia.repository.RepositoryController;
import com.ixnovia.repository.RepositoryDocument;
import com.ixnovia.repository.RepositoryFolder;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * The locales a project declares: those its bundles in /defs/bundles are translated to, read off
 * the bundle file names (ServerBundle_cs.properties declares cs, Desk_de_AT.properties de_AT).
 */
public class LocalesList {

    private static final String BUNDLES_FOLDER = "/defs/bundles";
    private static final String EXTENSION = ".properties";

    private LocalesList() {
    }

    /**
     * Reads the bundles folder of the repository session attached to the current thread. The
     * locales come in the order first met.
     */
    public static Locale[] getDeclaredLocales() throws IOException {
        Set locales = new LinkedHashSet();
        RepositoryDocument[] bundles = RepositoryController.getCurrentSession().getDocuments(BUNDLES_FOLDER);
        for (int i = 0; i < bundles.length; i++) {
            if (bundles[i] instanceof RepositoryFolder) continue;
            String name = bundles[i].getName();
            if (!name.endsWith(EXTENSION)) continue;
            name = name.substring(0, name.length() - EXTENSION.length());
            int sep = name.indexOf('_');
            if (sep < 0) continue;
            StringTokenizer st = new StringTokenizer(name.substring(sep + 1), "_");
            String language = st.hasMoreTokens() ? st.nextToken() : "";
            String country = st.hasMoreTokens() ? st.nextToken() : "";
            String variant = st.hasMoreTokens() ? st.nextToken() : "";
            if (language.length() > 0) {
                locales.add(new Locale(language, country, variant));
            }
        }
        return (Locale[]) locales.toArray(new Locale[locales.size()]);
    }
}
