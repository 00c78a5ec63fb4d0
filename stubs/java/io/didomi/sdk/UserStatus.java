// Stand-in for the Didomi consent SDK (not served by any registry here): only the members this app calls.
// A snapshot of the stored consent choice.
package io.didomi.sdk;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class UserStatus {
    private final Section purposes;
    private final Section vendors;

    UserStatus(Set<String> enabledPurposes, Set<String> disabledPurposes,
               Set<String> enabledVendors, Set<String> disabledVendors) {
        this.purposes = new Section(new Ids(enabledPurposes, disabledPurposes));
        this.vendors = new Section(new Ids(enabledVendors, disabledVendors));
    }

    public Section getPurposes() {
        return purposes;
    }

    public Section getVendors() {
        return vendors;
    }

    public static class Section {
        private final Ids consent;

        Section(Ids consent) {
            this.consent = consent;
        }

        public Ids getConsent() {
            return consent;
        }
    }

    public static class Ids {
        private final Set<String> enabled;
        private final Set<String> disabled;

        Ids(Set<String> enabled, Set<String> disabled) {
            this.enabled = Collections.unmodifiableSet(new LinkedHashSet<>(enabled));
            this.disabled = Collections.unmodifiableSet(new LinkedHashSet<>(disabled));
        }

        public Set<String> getEnabled() {
            return enabled;
        }

        public Set<String> getDisabled() {
            return disabled;
        }
    }
}
