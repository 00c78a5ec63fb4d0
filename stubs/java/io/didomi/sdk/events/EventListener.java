// Stand-in for the Didomi consent SDK (not served by any registry here): only the members this app calls.
// Override the callbacks of interest; the defaults do nothing. This stand-in draws no UI of its
// own, so it only ever fires consentChanged and hideNotice (the click callbacks belong to SDK
// screens that do not exist here).
package io.didomi.sdk.events;

public class EventListener {
    public void consentChanged(ConsentChangedEvent event) {
    }

    public void hideNotice(HideNoticeEvent event) {
    }

    public void noticeClickAgree(NoticeClickAgreeEvent event) {
    }

    public void preferencesClickAgreeToAll(PreferencesClickAgreeToAllEvent event) {
    }

    public void preferencesClickDisagreeToAll(PreferencesClickDisagreeToAllEvent event) {
    }

    public void preferencesClickSaveChoices(PreferencesClickSaveChoicesEvent event) {
    }
}
