// Stand-in for the Didomi consent SDK (not served by any registry here): only the members this app calls.
package io.didomi.sdk.events;

public class ConsentChangedEvent {
}
