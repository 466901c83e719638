/*
 * Defines the reasons a pickup or delivery can be cancelled, each pairing a short code string with
 * a readable description. The code is what getValue returns through Labeled, so it is the text
 * other code reads when a reason has to be sent or matched by value. The two static arrays group
 * the pickup and delivery constants for callers that need only one stage's choices. ADMIN and OMS
 * belong to neither array.
 */
package com.teltedex.sdk.core.model;

public enum CancelReason implements Labeled {

    // Pickup Cancel
    PICKUP__SENDER__SENDER_NOT_AVAILABLE("PickupSenderSenderNotAvailable", "Customer is not present or reachable at the prearranged location"),
    /**
     * Each code is a fixed string. Changing one changes what getValue hands out for that constant,
     * while renaming the constant alone does not.
     */
    PICKUP__SENDER__SENDER_ADDRESS_INVALID("PickupSenderSenderAddressInvalid", "Address provided by the customer is not valid"),
    PICKUP__SENDER__INACCURATE_SIZE("PickupSenderInaccurateSize", "The size of the item provided by the customer is different from the measured size"),
    PICKUP__SENDER__INCORRECT_ITEM_TYPE("PickupSenderIncorrectItemType", "The type of the item provided by the customer is not correct"),
    PICKUP__SENDER__PACKAGING_UNACCEPTABLE("PickupSenderPackagingUnacceptable", "The condition of the parcel’s packaging is unacceptable to be shipped"),
    PICKUP__SENDER__PARCEL_NOT_AVAILABLE("PickupSenderParcelNotAvailable", "The parcel has not been prepared by customer to be picked up"),
    PICKUP__SENDER__REFUSED("PickupSenderRefused", "Customer refused to Send the shipment"),
    PICKUP__WAREHOUSE__INACCURATE_SIZE("PickupWarehouseInaccurateSize", "The size information on the shipping document is different from the real size of the parcel"),
    PICKUP__WAREHOUSE__INCORRECT_ITEM_TYPE("PickupWarehouseIncorrectItemType", "The type of the item recorded on the shipping document is incorrect"),
    PICKUP__WAREHOUSE__PACKAGING_UNACCEPTABLE("PickupWarehousePackagingUnacceptable", "The warehouse’s packaging is unacceptable"),
    PICKUP__WAREHOUSE__PARCEL_DAMAGED("PickupWarehouseDamaged", "The parcel is damaged in the warehouse"),
    PICKUP__WAREHOUSE__PARCEL_NOT_ARRIVED("PickupWarehouseParcelNotArrived", "The parcel has not yet been arrived at the warehouse"),
    PICKUP__WAREHOUSE__PARCEL_MISSING("PickupWarehouseParcelMissing", "The parcel has been lost in the warehouse"),
    PICKUP__DRIVER__DRIVER_ISSUES("PickupDriverDriverIssues", "An accident or other unexpected event occurred to the driver"),
    PICKUP__DRIVER__VEHICLE_ISSUES("PickupDriverVehicleIssues", "An accident or other unexpected event occurred to the vehicle"),
    PICKUP__ETC("PickupEtc", "Pickup etc"),

    // Delivery Cancel
    DELIVERY__RECIPIENT__RECIPIENT_NOT_AVAILABLE("DeliverRecipientNotAvailable", "Customer is not present or reachable at the destination"),
    /**
     * Delivery descriptions may repeat pickup ones word for word, as the invalid address text
     * does. Only the code tells the two stages apart.
     */
    DELIVERY__RECIPIENT__RECIPIENT_ADDRESS_INVALID("DeliverRecipientAddressInvalid", "Address provided by the customer is not valid"),
    DELIVERY__RECIPIENT__REFUSED("DeliverRecipientRefused", "Customer refused to receive the shipment"),
    DELIVERY__DRIVER__DRIVER_ISSUES("DeliverDriverDriverIssues", "An accident or other unexpected event occurred to the driver"),
    DELIVERY__DRIVER__VEHICLE_ISSUES("DeliverDriverVehicleIssues", "An accident or other unexpected event occurred to the vehicle"),
    DELIVERY__DRIVER__PARCEL_DAMAGED("DeliverDriverDamaged", "The parcel is damaged en route to the destination"),
    DELIVERY__DRIVER__PARCEL_MISSING("DeliverDriverParcelMissing", "The parcel has been lost en route to the destination"),
    DELIVERY__DRIVER__POSTPONED("DeliveryDriverPostponed", "The delivery is postponed."),
    DELIVERY__ETC("DeliverEtc", "Delivery etc"),

    // Admin Cancel
    ADMIN("AdminCancel", "Admin cancelled"),

    // OMS Cancel
    OMS("OmsCancel", "OMS cancelled");


    /**
     * Set once per constant from the first constructor argument and exposed only through getValue.
     */
    private final String code;
    private final String description;

    /**
     * Enum constructors run once per constant when the class loads, in declaration order, before
     * either static array below is initialized.
     */
    CancelReason(String code, String description) {
        this.code = code;
        this.description = description;
    }

    /**
     * Satisfies Labeled by returning the code, never the description.
     */
    @Override
    public String getValue() {
        return code;
    }

    /**
     * Holds all sixteen pickup constants in declaration order, for callers offering only pickup
     * reasons. An enum's static fields initialize after its constants, so every element here is
     * already set.
     */
    public static final CancelReason[] pickupReasons = {
            // Pickup
            CancelReason.PICKUP__SENDER__SENDER_NOT_AVAILABLE,
            CancelReason.PICKUP__SENDER__SENDER_ADDRESS_INVALID,
            CancelReason.PICKUP__SENDER__INACCURATE_SIZE,
            CancelReason.PICKUP__SENDER__INCORRECT_ITEM_TYPE,
            CancelReason.PICKUP__SENDER__PACKAGING_UNACCEPTABLE,
            CancelReason.PICKUP__SENDER__PARCEL_NOT_AVAILABLE,
            CancelReason.PICKUP__SENDER__REFUSED,
            CancelReason.PICKUP__WAREHOUSE__INACCURATE_SIZE,
            CancelReason.PICKUP__WAREHOUSE__INCORRECT_ITEM_TYPE,
            CancelReason.PICKUP__WAREHOUSE__PACKAGING_UNACCEPTABLE,
            CancelReason.PICKUP__WAREHOUSE__PARCEL_DAMAGED,
            CancelReason.PICKUP__WAREHOUSE__PARCEL_NOT_ARRIVED,
            CancelReason.PICKUP__WAREHOUSE__PARCEL_MISSING,
            CancelReason.PICKUP__DRIVER__DRIVER_ISSUES,
            CancelReason.PICKUP__DRIVER__VEHICLE_ISSUES,
            CancelReason.PICKUP__ETC
    };

    /**
     * Holds the nine delivery constants, but with DELIVERY__DRIVER__POSTPONED moved to the front.
     * Index order here therefore differs from declaration order and from values(), so code mapping
     * a position to a reason must index this array, not use ordinal().
     */
    public static final CancelReason[] deliveryReasons = {

            // Delivery
            CancelReason.DELIVERY__DRIVER__POSTPONED,
            CancelReason.DELIVERY__RECIPIENT__RECIPIENT_NOT_AVAILABLE,
            CancelReason.DELIVERY__RECIPIENT__RECIPIENT_ADDRESS_INVALID,
            CancelReason.DELIVERY__RECIPIENT__REFUSED,
            CancelReason.DELIVERY__DRIVER__DRIVER_ISSUES,
            CancelReason.DELIVERY__DRIVER__VEHICLE_ISSUES,
            CancelReason.DELIVERY__DRIVER__PARCEL_DAMAGED,
            CancelReason.DELIVERY__DRIVER__PARCEL_MISSING,
            CancelReason.DELIVERY__ETC,
    };


}
