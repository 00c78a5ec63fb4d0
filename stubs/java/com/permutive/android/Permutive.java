// Stand-in for the Permutive SDK (not served by any registry here): only the members this app calls. Nothing is tracked or sent.
package com.permutive.android;

import android.content.Context;
import android.net.Uri;

import com.permutive.android.aaid.AaidAliasProvider;

import java.util.List;
import java.util.UUID;

public class Permutive {
    public Permutive(Context context, UUID workspaceId, UUID apiKey,
                     List<AaidAliasProvider> aliasProviders, String identity, List<Alias> aliases) {
    }

    public PageTracker trackPage(EventProperties properties, String title, Uri url, Uri referrer) {
        return new PageTracker();
    }

    public void close() {
    }
}
