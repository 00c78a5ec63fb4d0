// Stand-in for the Didomi consent SDK (not served by any registry here): only the members this app calls.
package io.didomi.sdk;

public class DidomiInitializeParameters {
    public final String apiKey;
    public final String localConfigurationPath;
    public final String remoteConfigurationUrl;
    public final String providerId;
    public final boolean disableRemoteConfig;

    public DidomiInitializeParameters(String apiKey, String localConfigurationPath,
                                      String remoteConfigurationUrl, String providerId,
                                      boolean disableRemoteConfig) {
        this.apiKey = apiKey;
        this.localConfigurationPath = localConfigurationPath;
        this.remoteConfigurationUrl = remoteConfigurationUrl;
        this.providerId = providerId;
        this.disableRemoteConfig = disableRemoteConfig;
    }
}
