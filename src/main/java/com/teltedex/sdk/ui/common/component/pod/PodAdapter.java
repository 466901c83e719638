/*
 * Backs the proof-of-delivery list with four sections: parcel groups, the delivered-to row, the
 * signature row and a confirm button. Each fixed row item holds no data of its own but reads the
 * adapter's current fields through a small source object, so after a change calls
 * notifyItemChanged on that section's position the rebind picks up the new values. Outside code
 * changes those fields only through four public listener objects, which the fragment hands to its
 * presenter, while row events go back out through PodCallbacks. A 30-second VisiblePollTimer,
 * attached with the RecyclerView and started and stopped by the fragment, drives Tickable holders
 * such as DeliveredToViewHolder.
 */
package com.teltedex.sdk.ui.common.component.pod;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.teltedex.sdk.core.model.Task;
import com.teltedex.sdk.ui.common.PositionHolder;
import com.teltedex.sdk.ui.common.SectionedAdapter;
import com.teltedex.sdk.ui.common.VisiblePollTimer;
import com.teltedex.sdk.ui.common.component.recipient.AlternativeRecipients;
import com.teltedex.sdk.ui.common.section.Section;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

final class PodAdapter extends SectionedAdapter<PositionHolder> {
    private final Section<PositionHolder> parcelGroupsSection;
    private final Section<?> deliveredToSection;
    private final Section<?> signatureSection;
    private final Section<?> buttonSection;

    private final VisiblePollTimer refreshTimer;
    private final PodCallbacks callbacks;

    /**
     * The parcel groups section's own item list, kept so that group changes can replace its
     * contents in place.
     */
    private final List<PositionHolder> parcelGroupItems;

    private final DeliveredToItem deliveredToItem;
    private final SignatureItem signatureItem;
    private final ButtonItem buttonItem;

    /**
     * Read through deliveredToItem's source at bind time; written only by deliveredToInfo.update.
     */
    private Task deliveryTask;
    private String alternativeReceiverName;
    private String alternativeReceiverPhone;
    private String alternativeReceiverAddress;

    /**
     * Package-private so SignatureBitmapSource can read it; written through signatureListener.
     */
    Bitmap signature;
    /**
     * Package-private for ButtonEnabledSource; false until confirmListener reports true.
     */
    boolean confirmEnabled;

    /**
     * Each constant is both the value an item class passes to PositionHolder and a viewType case
     * below, so these values and the two switches must stay in step.
     */
    private static final int PARCEL_GROUP_ITEM_VIEWTYPE = 0;
    private static final int DELIVERED_TO_ITEM_VIEWTYPE = 1;
    private static final int SIGNATURE_ITEM_VIEWTYPE = 2;
    private static final int BUTTON_ITEM_VIEWTYPE = 3;

    public PodAdapter(PodCallbacks callbacks) {
        // Poll interval of 30 seconds, that is 30000 ms.
        this.refreshTimer = new VisiblePollTimer(TimeUnit.SECONDS.toMillis(30));
        this.callbacks = callbacks;
        // These section keys must match the keys passed to addItem below, or the items land in
        // other sections.
        parcelGroupsSection = getSection("section_parcel_groups", false);
        deliveredToSection = getSection("section_delivered_to", false);
        signatureSection = getSection("section_signature", false);
        buttonSection = getSection("section_button", false);

        parcelGroupItems = parcelGroupsSection.getItems();

        // The source reads the adapter's fields on each call instead of copying them, so an update
        // only needs a notify to show.
        deliveredToItem = new DeliveredToItem(new DeliveredToItem.DeliveredToSource() {
            @Override
            public Task getDeliveryTask() {
                return deliveryTask;
            }

            @Override
            public String getAlternativeReceiverName() {
                return alternativeReceiverName;
            }

            @Override
            public String getAlternativeReceiverPhone() {
                return alternativeReceiverPhone;
            }

            @Override
            public String getAlternativeReceiverAddress() {
                return alternativeReceiverAddress;
            }
        });
        // The delivered-to, signature and button sections each get exactly one item, added once
        // here and never replaced.
        addItem("section_delivered_to", deliveredToItem);

        signatureItem = new SignatureItem(SignatureBitmapSource.create(this));
        addItem("section_signature", signatureItem);

        buttonItem = new ButtonItem(ButtonEnabledSource.create(this));
        addItem("section_button", buttonItem);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The timer follows the adapter's attachment: attached here and detached in
        // onDetachedFromRecyclerView.
        refreshTimer.attach(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        refreshTimer.detach(recyclerView);
    }

    /**
     * Called by the fragment on resume; stopRefresh is called on pause.
     */
    public void startRefresh() {
        refreshTimer.start();
    }

    public void stopRefresh() {
        refreshTimer.stop();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Any viewType other than these four constants throws, since only the four item classes
        // below supply view types.
        switch (viewType) {
            case PARCEL_GROUP_ITEM_VIEWTYPE:
                viewHolder = ParcelGroupViewHolder.create(inflater, parent);
                break;
            case DELIVERED_TO_ITEM_VIEWTYPE:
                viewHolder = DeliveredToViewHolder.create(inflater, parent);
                break;
            case SIGNATURE_ITEM_VIEWTYPE:
                viewHolder = SignatureViewHolder.create(inflater, parent);
                break;
            case BUTTON_ITEM_VIEWTYPE:
                viewHolder = ButtonViewHolder.create(inflater, parent);
                break;
            default:
                throw new UnsupportedOperationException("Failed to find matching view type: " +
                        viewType);
        }
        return viewHolder;
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, PositionHolder item, int position) {
        // Switches on the holder's view type and then casts both holder and item, so each item
        // must sit in the section of its own type.
        int itemViewType = holder.getItemViewType();
        switch (itemViewType) {
            case PARCEL_GROUP_ITEM_VIEWTYPE: {
                ParcelGroupItem group = (ParcelGroupItem) item;
                ParcelGroupViewHolder vh = (ParcelGroupViewHolder) holder;
                // A new callback is built on every bind; its onMore marks this group checked.
                vh.bind(group.getParcelGroup(), group.isChecked(), ParcelGroupCheckCallback.create(item));
                break;
            }
            case DELIVERED_TO_ITEM_VIEWTYPE: {
                DeliveredToItem i = (DeliveredToItem) item;
                DeliveredToViewHolder vh = (DeliveredToViewHolder) holder;
                // The fragment's callbacks become the row's listener for the add and clear
                // buttons.
                vh.bind(i.getDeliveryTask(),
                        i.getAlternativeReceiverName(),
                        i.getAlternativeReceiverPhone(),
                        i.getAlternativeReceiverAddress(),
                        callbacks);
                break;
            }
            case SIGNATURE_ITEM_VIEWTYPE: {
                SignatureItem i = (SignatureItem) item;
                SignatureViewHolder vh = (SignatureViewHolder) holder;
                vh.setSignature(i.getBitmap(), callbacks);
                break;
            }
            case BUTTON_ITEM_VIEWTYPE: {
                ButtonItem b = (ButtonItem) item;
                ButtonViewHolder vh = (ButtonViewHolder) holder;
                vh.bind(b.isEnabled(), callbacks);
                break;
            }
            default:
                throw new UnsupportedOperationException("Failed to find matching view type: " +
                        itemViewType);
        }
    }

    @Override
    public int getItemType(PositionHolder item, int adapterPosition) {
        // Each item carries its own view type.
        return item.getPosition();
    }

    /**
     * Builds one unchecked ParcelGroupItem per group, so three groups give three items, then swaps
     * them into the section list, dropping any earlier checked flags.
     */
    final public GroupListener parcelGroupsListener = new GroupListener() {
        @Override
        public void onGroupsChanged(List<AlternativeRecipients> parcelGroups) {
            List<ParcelGroupItem> groupItems = new ArrayList<>();
            for (AlternativeRecipients group : parcelGroups) {
                groupItems.add(new ParcelGroupItem(group));
            }
            parcelGroupItems.clear();
            parcelGroupItems.addAll(groupItems);
        }
    };

    /**
     * The only write path for the delivered-to fields; the getters return the values last passed
     * to update.
     */
    final public DeliveredToInfo deliveredToInfo = new DeliveredToInfo() {
        @Override
        public void update(Task task, String name, String phone, String address) {
            deliveryTask = task;
            alternativeReceiverName = name;
            alternativeReceiverPhone = phone;
            alternativeReceiverAddress = address;
            // Notifies even when the values are unchanged, so every update rebinds the row and
            // refreshes its time.
            notifyItemChanged(deliveredToSection.getSectionPosition());
        }

        @Override
        public String getAlternativeReceiverName() {
            return alternativeReceiverName;
        }

        @Override
        public String getAlternativeReceiverPhone() {
            return alternativeReceiverPhone;
        }

        @Override
        public String getAlternativeReceiverAddress() {
            return alternativeReceiverAddress;
        }
    };

    final public SignatureStore signatureListener = new SignatureStore() {
        @Override
        public Bitmap getSignature() {
            return signature;
        }

        @Override
        public void setSignature(Bitmap signature) {
            // Compared by reference: passing the same Bitmap object again causes no rebind, while
            // passing null clears the signature and does rebind.
            if (PodAdapter.this.signature != signature) {
                PodAdapter.this.signature = signature;
                notifyItemChanged(signatureSection.getSectionPosition());
            }
        }
    };

    final public EnabledCallback confirmListener = new EnabledCallback() {
        @Override
        public void onEnabledChanged(boolean enabled) {
            // Only a real change of the flag rebinds the button row; repeated reports of the same
            // value do nothing.
            if (confirmEnabled != enabled) {
                confirmEnabled = enabled;
                notifyItemChanged(buttonSection.getSectionPosition());
            }
        }
    };

    /**
     * One object, the fragment, answers signature, button and delivered-to row events.
     */
    interface PodCallbacks
            extends SignatureViewHolder.ActionListener,
            ButtonViewHolder.ButtonListener,
            DeliveredToViewHolder.DeliveredToActions {
    }

    /**
     * The checked flag starts false and is set by ParcelGroupCheckCallback when the row reports
     * onMore.
     */
    final static class ParcelGroupItem extends PositionHolder {
        private final AlternativeRecipients parcelGroup;
        private boolean checked;

        public ParcelGroupItem(AlternativeRecipients parcelGroup) {
            super(PARCEL_GROUP_ITEM_VIEWTYPE);
            this.parcelGroup = parcelGroup;
            checked = false;
        }

        public AlternativeRecipients getParcelGroup() {
            return parcelGroup;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }

    /**
     * Private, because only the adapter builds it, with an anonymous source over the adapter's own
     * fields.
     */
    private final static class DeliveredToItem extends PositionHolder {
        interface DeliveredToSource {

            Task getDeliveryTask();
            String getAlternativeReceiverName();
            String getAlternativeReceiverPhone();
            String getAlternativeReceiverAddress();

        }

        private final DeliveredToSource source;

        public DeliveredToItem(DeliveredToSource source) {
            super(DELIVERED_TO_ITEM_VIEWTYPE);
            this.source = source;
        }

        public Task getDeliveryTask() {
            return source.getDeliveryTask();
        }

        public String getAlternativeReceiverName() {
            return source.getAlternativeReceiverName();
        }

        public String getAlternativeReceiverPhone() {
            return source.getAlternativeReceiverPhone();
        }

        public String getAlternativeReceiverAddress() {
            return source.getAlternativeReceiverAddress();
        }

    }

    /**
     * Its bitmap is read through SignatureBitmapSource each time the row is bound.
     */
    final static class SignatureItem extends PositionHolder {
        interface SignatureSource {

            Bitmap getBitmap();

        }

        private final SignatureSource bitmapSource;

        public SignatureItem(SignatureSource bitmapSource) {
            super(SIGNATURE_ITEM_VIEWTYPE);
            this.bitmapSource = bitmapSource;
        }

        public Bitmap getBitmap() {
            return bitmapSource.getBitmap();
        }

    }

    /**
     * The enabled state comes from ButtonEnabledSource each time isEnabled is called.
     */
    final static class ButtonItem extends PositionHolder {
        interface EnabledSource {

            boolean isEnabled();

        }

        private final EnabledSource enabledSource;

        public ButtonItem(EnabledSource enabledSource) {
            super(BUTTON_ITEM_VIEWTYPE);
            this.enabledSource = enabledSource;
        }

        public boolean isEnabled() {
            return enabledSource.isEnabled();
        }
    }

}
