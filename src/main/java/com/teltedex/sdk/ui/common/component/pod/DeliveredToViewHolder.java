/*
 * Shows who a delivery is handed to: the task's client name, an optional alternative receiver with
 * phone and address, and a delivery timestamp. bind fills every view from its arguments and then
 * stores the callback listener. The add and clear buttons reach that listener through their click
 * handlers, which read it at tap time. The timestamp is the current clock time, rewritten on each
 * bind and on every tick from a VisiblePollTimer, so it keeps moving forward while the row is
 * bound.
 */
package com.teltedex.sdk.ui.common.component.pod;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltedex.sdk.core.StringUtils;
import com.teltedex.sdk.core.model.Task;
import com.teltedex.sdk.ui.common.R;
import com.teltedex.sdk.ui.common.VisiblePollTimer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

final class DeliveredToViewHolder extends RecyclerView.ViewHolder implements VisiblePollTimer.Tickable {

    public static DeliveredToViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        View itemView = inflater.inflate(R.layout.vt__pod__delivered_to, parent, false);
        return new DeliveredToViewHolder(itemView);
    }

    private final TextView receiverNameView;
    private final TextView deliveredToView;
    private final View alternativeReceiverButton;
    private final View alternativeReceiverFrame;
    private final TextView alternativeReceiverNameView;
    private final View clearAlternativeReceiverButton;
    private final TextView receiverAddressView;
    private final TextView receiverPhoneView;
    private final SimpleDateFormat dateFormat;
    private final TextView deliveredTimeView;
    /**
     * Package-private so the click handlers can read it; null until bind runs, and replaced on
     * each rebind.
     */
    DeliveredToActions listener;

    private DeliveredToViewHolder(View itemView) {
        super(itemView);
        // The pattern comes from a string resource and uses the device's default locale, so the
        // timestamp format follows the app's localisation.
        dateFormat = new SimpleDateFormat(itemView.getContext().getString(
                R.string.vt__datetime_format__detailed), Locale.getDefault());
        deliveredToView = (TextView) itemView.findViewById(R.id.delivered_to);
        receiverNameView = (TextView) itemView.findViewById(R.id.receiver_name);
        alternativeReceiverButton = itemView.findViewById(R.id.btn_alternative_receiver);
        alternativeReceiverFrame = itemView.findViewById(R.id.alternative_receiver_frame);
        alternativeReceiverNameView = (TextView) itemView.findViewById(R.id.alternative_receiver_name);
        clearAlternativeReceiverButton = itemView.findViewById(R.id.btn_clear_alternative_receiver);
        receiverAddressView = (TextView) itemView.findViewById(R.id.receiver_address);
        receiverPhoneView = (TextView) itemView.findViewById(R.id.receiver_phone);
        deliveredTimeView = (TextView) itemView.findViewById(R.id.delivered_time);

        // Handlers are set once here and read listener only when clicked, so later binds need not
        // set them again.
        alternativeReceiverButton.setOnClickListener(
                AddAlternativeReceiverClickListener.create(this));
        clearAlternativeReceiverButton.setOnClickListener(
                ClearAlternativeReceiverClickListener.create(this));
    }

    void bind(Task task,
              String altRcptName, String altRcptPhone, String altRcptAddress,
              DeliveredToActions listener) {
        // Set Receiver and Alternative Receiver Name.
        String dropOffContactName = task.getClient().getName();
        receiverNameView.setText(dropOffContactName);
        // An empty alternative name means there is no alternative receiver: its frame is hidden,
        // the add button is shown, and the phone is hidden, since the only phone this row shows is
        // the alternative receiver's.
        if (StringUtils.isEmpty(altRcptName)) {
            alternativeReceiverNameView.setText(null);
            alternativeReceiverFrame.setVisibility(View.GONE);
            alternativeReceiverButton.setVisibility(View.VISIBLE);
            receiverPhoneView.setVisibility(View.GONE);
            deliveredToView.setTextColor(getColor(
                    R.color.vt__pod__delivered_to__label));
            receiverNameView.setTextColor(getColor(
                    R.color.vt__pod__delivered_to__receiver));
        } else {
            alternativeReceiverNameView.setText(altRcptName);
            alternativeReceiverFrame.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the button's space in the layout while the
            // alternative receiver frame is shown.
            alternativeReceiverButton.setVisibility(View.INVISIBLE);
            // The phone row is visible only when a phone was given; setText still runs, so an
            // empty phone also replaces any older text.
            receiverPhoneView.setVisibility(StringUtils.isEmpty(altRcptPhone) ?
                    View.GONE : View.VISIBLE);
            receiverPhoneView.setText(altRcptPhone);
            deliveredToView.setTextColor(getColor(R
                    .color.vt__pod__delivered_to__label__with_alternative_receiver));
            receiverNameView.setTextColor(getColor(
                    R.color.vt__pod__delivered_to__receiver__with_alternative_receiver));
        }

        // Set address.
        String address = StringUtils.isEmpty(altRcptName) ?
                task.getLocation().getAddress().getLocationSummary() :
                StringUtils.isEmpty(altRcptAddress) ? "-" : altRcptAddress;
        // The address comes from the branch above: with no alternative name it is the task
        // location summary; with a name but an empty address it is "-"; with both a name and an
        // address it is that address.
        receiverAddressView.setText(address);

        // Store listener.
        this.listener = listener;

        // Refreshing on every bind means a recycled holder never keeps the time from its last row.
        updateTime();
    }

    /**
     * Formats the current moment; GregorianCalendar.getInstance gives a calendar in the default
     * time zone.
     */
    private void updateTime() {
        Calendar cal = GregorianCalendar.getInstance();
        deliveredTimeView.setText(dateFormat.format(cal.getTime()));
    }

    @Override
    public void tick() {
        updateTime();
    }

    /**
     * Resolves a color resource against the item view's context; ContextCompat handles the lookup
     * across API levels.
     */
    private int getColor(int resId) {
        return ContextCompat.getColor(itemView.getContext(), resId);
    }

    /**
     * Actions a delivered-to row raises; PodAdapter.PodCallbacks extends this, so the object
     * passed to PodAdapter receives them.
     */
    interface DeliveredToActions {

        void onClearAlternativeReceiver();

        void onAddAlternativeReceiver();

    }

}
