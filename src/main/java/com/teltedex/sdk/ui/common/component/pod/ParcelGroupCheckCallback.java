/*
 * Callback created on each bind of a parcel group row; onMore marks the bound item checked,
 * casting it to ParcelGroupItem, so any other PositionHolder throws ClassCastException.
 */
package com.teltedex.sdk.ui.common.component.pod;

import com.teltedex.sdk.ui.common.PositionHolder;

final class ParcelGroupCheckCallback implements ParcelGroupViewHolder.MoreListener {

    public static ParcelGroupViewHolder.MoreListener create(PositionHolder item) {
        return new ParcelGroupCheckCallback(item);
    }

    private final PositionHolder item;

    private ParcelGroupCheckCallback(PositionHolder item) {
        this.item = item;
    }

    @Override
    public void onMore() {
        ((PodAdapter.ParcelGroupItem) item).setChecked(true);
    }

}
