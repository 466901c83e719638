/*
 * Shows one sender group on the proof-of-delivery screen: the sender's name, address and
 * completion time, a parcel count, and a nested list of the group's completed parcels. Each holder
 * owns its own ParcelGroupAdapter and vertical layout manager, so bind only replaces that
 * adapter's items. The more button and the sender-detail block switch together through
 * setDetailsVisible. MoreClickListener reads the listener field at click time, so the callback it
 * uses is whichever one bind stored last.
 */
package com.teltedex.sdk.ui.common.component.pod;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltedex.sdk.ui.common.DividerItemDecoration2;
import com.teltedex.sdk.ui.common.R;
import com.teltedex.sdk.ui.common.component.recipient.AlternativeRecipients;
import com.teltedex.sdk.ui.common.component.recipient.RecipientEntry;
import com.teltedex.sdk.core.model.DeliveryStatus;
import com.teltedex.sdk.core.model.Task;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class ParcelGroupViewHolder extends RecyclerView.ViewHolder {

    public static ParcelGroupViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.vt__pod__parcel_group, parent, false);
        return new ParcelGroupViewHolder(view);
    }

    private final SimpleDateFormat dateFormat;

    private final TextView parcelCountView;
    private final RecyclerView parcelListView;
    private final ParcelGroupAdapter parcelAdapter;

    private final TextView senderNameView;
    private final View senderDetailView;
    private final TextView senderAddressView;
    private final TextView sentTimeView;
    private final View moreButton;

    /**
     * Package-private so that MoreClickListener can call it. It is null until the first bind, and
     * bind may also store null.
     */
    MoreListener listener;

    private ParcelGroupViewHolder(View itemView) {
        super(itemView);
        Context context = itemView.getContext();
        // Built once per holder from a string resource pattern and the default locale, then reused
        // by every bind.
        dateFormat = new SimpleDateFormat(context.getString(R.string.vt__datetime_format__detailed), Locale.getDefault());
        parcelAdapter = new ParcelGroupAdapter();
        parcelCountView = itemView.findViewById(R.id.parcel_count);
        parcelListView = itemView.findViewById(R.id.parcel_list);
        moreButton = itemView.findViewById(R.id.btn_more);
        senderNameView = itemView.findViewById(R.id.sender_name);
        senderDetailView = itemView.findViewById(R.id.sender_detail);
        senderAddressView = itemView.findViewById(R.id.sender_address);
        sentTimeView = itemView.findViewById(R.id.sent_time);

        moreButton.setOnClickListener(MoreClickListener.create(this));
        parcelListView.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
        parcelListView.setAdapter(parcelAdapter);
        parcelListView.addItemDecoration(new DividerItemDecoration2(ContextCompat.getDrawable(itemView.getContext(), R.drawable.vt__pod__parcel_group__parcel__divider), DividerItemDecoration.VERTICAL, false, true));
        // With no item animator, the range notifications from ParcelGroupAdapter.setItems update
        // rows in place without animation.
        parcelListView.setItemAnimator(null);
    }

    /**
     * Every view and the listener are rewritten on each bind, so a recycled holder keeps nothing
     * from its previous group.
     */
    void bind(AlternativeRecipients group, boolean showDetails, MoreListener listener) {
        Task sender = group.getContact();

        senderNameView.setText(sender.getClient().getName().toUpperCase());
        senderAddressView.setText(sender.getLocation().getAddress().getLocationSummary());
        Date completedAt = sender.getCompletedAt();
        // A contact without a completion time gets an empty text rather than keeping an earlier
        // value.
        sentTimeView.setText(completedAt != null ? dateFormat.format(completedAt) : "");

        setDetailsVisible(showDetails);

        // Only completed parcels are listed and counted
        List<RecipientEntry> parcels = new ArrayList<>();
        for (RecipientEntry entry : group.getEntries()) {
            if (entry.getAddress().getType() == DeliveryStatus.COMPLETED) {
                parcels.add(entry);
            }
        }
        parcelAdapter.setItems(parcels);
        int parcelCount = parcels.size();
        // The completed count both selects the plural form and fills its format argument. For
        // example, a group with 3 entries of which 2 are COMPLETED shows the two-parcel text.
        String countText = itemView.getResources().getQuantityString(R.plurals.vt__parcel_count, parcelCount, parcelCount);
        parcelCountView.setText(countText.toUpperCase());

        // Stored after the views are updated; a tap on more before the next bind calls this
        // listener.
        this.listener = listener;
    }

    /**
     * Shown details make the more button INVISIBLE, so it keeps its space. Hidden details remove
     * the detail block from layout with GONE and show the button again.
     */
    final void setDetailsVisible(boolean visible) {
        moreButton.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        senderDetailView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    interface MoreListener {
        void onMore();
    }
}
