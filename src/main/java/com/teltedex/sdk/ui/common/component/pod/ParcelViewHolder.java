/*
 * Binds one parcel row in a group's nested list to a RecipientEntry, showing the contact's parcel
 * number, a size label from DisplayTexts and the weight.
 */
package com.teltedex.sdk.ui.common.component.pod;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltedex.sdk.ui.common.R;
import com.teltedex.sdk.ui.common.metrics.DisplayTexts;
import com.teltedex.sdk.ui.common.component.recipient.RecipientEntry;

import java.util.Locale;

final class ParcelViewHolder extends RecyclerView.ViewHolder {

    public static ParcelViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        // Inflated without attaching to the parent, as ParcelGroupAdapter.onCreateViewHolder needs
        // for each new row.
        return new ParcelViewHolder(inflater.inflate(R.layout.vt__pod__parcel_group__parcel, parent, false));
    }

    private final TextView numberView;
    private final TextView typeView;
    private final TextView weightView;

    private ParcelViewHolder(View itemView) {
        super(itemView);
        numberView = itemView.findViewById(R.id.parcel_number);
        typeView = itemView.findViewById(R.id.parcel_type);
        weightView = itemView.findViewById(R.id.parcel_weight);
    }

    void bind(RecipientEntry entry) {
        numberView.setText(entry.getContact().getParcelNumber());
        typeView.setText(DisplayTexts.packageSizeLabel(itemView.getContext(), entry.getContact().getParcelType()));
        Double weight = entry.getContact().getWeight();
        // The weight is shown with one decimal in the default locale: 3.0 gives 3.0kg, or 3,0kg
        // where a comma is the decimal separator. A missing weight shows a dash.
        weightView.setText(weight != null ? String.format(Locale.getDefault(), "%.1fkg", weight) : "-");
    }
}
