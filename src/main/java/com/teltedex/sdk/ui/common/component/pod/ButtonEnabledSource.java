/*
 * Supplies the confirm button item's enabled flag by reading the adapter's confirmEnabled field on
 * each call, so every rebind shows the latest value.
 */
package com.teltedex.sdk.ui.common.component.pod;

final class ButtonEnabledSource implements PodAdapter.ButtonItem.EnabledSource {

    public static PodAdapter.ButtonItem.EnabledSource create(PodAdapter items) {
        return new ButtonEnabledSource(items);
    }

    private final PodAdapter adapter;

    private ButtonEnabledSource(PodAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean isEnabled() {
        return adapter.confirmEnabled;
    }

}
