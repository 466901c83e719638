/*
 * Turns order, parcel, cancellation and error enum values into localized strings from the UI
 * module's resources, and also holds two text helpers: an email format check and English ordinal
 * numbers. Each lookup first maps its enum value to a string resource id in a when block, then
 * resolves that id through the given Context. The status, size and cancel-reason lookups use -1 to
 * mean "no mapping" and return null for it. The error lookups fall back to an unknown-error text,
 * so they always return a string. The object keeps no state, so its methods can be called in any
 * order.
 */
package com.teltedex.sdk.ui.common.metrics

import android.content.Context
import com.teltedex.sdk.core.StringUtils
import com.teltedex.sdk.core.VroongTmsError
import com.teltedex.sdk.core.model.CancelReason
import com.teltedex.sdk.core.model.OrderStatus
import com.teltedex.sdk.core.model.PackageSize
import com.teltedex.sdk.ui.common.R
import java.util.Locale
import java.util.regex.Pattern

object DisplayTexts {
    @JvmStatic
    fun orderStatusLabel(context: Context, status: OrderStatus): String? {
        // Any OrderStatus value not listed here falls into else and produces null, so callers must
        // be ready for a missing label.
        val id = when (status) {
            OrderStatus.AWAITING_PICKUP -> R.string.vt__order__status__awaiting_pickup
            OrderStatus.CANCELLED       -> R.string.vt__order__status__cancelled
            OrderStatus.COMPLETED       -> R.string.vt__order__status__completed
            OrderStatus.OUT_FOR_DELIVERY -> R.string.vt__order__status__out_for_delivery
            else                          -> -1
        }
        // The -1 check comes before getString so that an invalid id never reaches the resource
        // lookup, which would throw Resources.NotFoundException.
        return if (id > -1) context.getString(id) else null
    }

    @JvmStatic
    fun packageSizeLabel(context: Context, type: PackageSize): String? {
        // Example: PackageSize.ENVELOPE resolves to the envelope label, while any size not listed
        // here yields null through the -1 marker.
        val id = when (type) {
            PackageSize.ENVELOPE      -> R.string.vt__parcel__type__envelope
            PackageSize.LARGE_PACKAGE -> R.string.vt__parcel__type__package_large
            PackageSize.PACKAGE       -> R.string.vt__parcel__type__package
            else                      -> -1
        }
        return if (id > -1) context.getString(id) else null
    }

    @JvmStatic
    fun cancelReasonName(context: Context, code: CancelReason): String? {
        // Reasons are grouped by stage (PICKUP or DELIVERY) and then by the party involved; each
        // case maps to its own name resource, except the two catch-all reasons near the end.
        val id = when (code) {
            CancelReason.PICKUP__SENDER__SENDER_NOT_AVAILABLE -> R.string.vt__parcel__cancel_code__pickup_sender_sender_not_available__name
            CancelReason.PICKUP__SENDER__SENDER_ADDRESS_INVALID -> R.string.vt__parcel__cancel_code__pickup_sender_sender_address_invalid__name
            CancelReason.PICKUP__SENDER__INACCURATE_SIZE -> R.string.vt__parcel__cancel_code__pickup_sender_inaccurate_size__name
            CancelReason.PICKUP__SENDER__INCORRECT_ITEM_TYPE -> R.string.vt__parcel__cancel_code__pickup_sender_incorrect_item_type__name
            CancelReason.PICKUP__SENDER__PACKAGING_UNACCEPTABLE -> R.string.vt__parcel__cancel_code__pickup_sender_packaging_unacceptable__name
            CancelReason.PICKUP__SENDER__PARCEL_NOT_AVAILABLE -> R.string.vt__parcel__cancel_code__pickup_sender_parcel_not_available__name
            CancelReason.PICKUP__SENDER__REFUSED -> R.string.vt__parcel__cancel_code__pickup_sender_refused__name
            CancelReason.PICKUP__WAREHOUSE__INACCURATE_SIZE -> R.string.vt__parcel__cancel_code__pickup_warehouse_inaccurate_size__name
            CancelReason.PICKUP__WAREHOUSE__INCORRECT_ITEM_TYPE -> R.string.vt__parcel__cancel_code__pickup_warehouse_incorrect_item_type__name
            CancelReason.PICKUP__WAREHOUSE__PACKAGING_UNACCEPTABLE -> R.string.vt__parcel__cancel_code__pickup_warehouse_packaging_unacceptable__name
            CancelReason.PICKUP__WAREHOUSE__PARCEL_DAMAGED -> R.string.vt__parcel__cancel_code__pickup_warehouse_parcel_damaged__name
            CancelReason.PICKUP__WAREHOUSE__PARCEL_NOT_ARRIVED -> R.string.vt__parcel__cancel_code__pickup_warehouse_parcel_not_arrived__name
            CancelReason.PICKUP__WAREHOUSE__PARCEL_MISSING -> R.string.vt__parcel__cancel_code__pickup_warehouse_parcel_missing__name
            CancelReason.PICKUP__DRIVER__DRIVER_ISSUES -> R.string.vt__parcel__cancel_code__pickup_driver_driver_issue__name
            CancelReason.PICKUP__DRIVER__VEHICLE_ISSUES -> R.string.vt__parcel__cancel_code__pickup_driver_vehicle_issue__name
            CancelReason.DELIVERY__RECIPIENT__RECIPIENT_NOT_AVAILABLE -> R.string.vt__parcel__cancel_code__delivery_recipient_recipient_not_available__name
            CancelReason.DELIVERY__RECIPIENT__RECIPIENT_ADDRESS_INVALID -> R.string.vt__parcel__cancel_code__delivery_recipient_recipient_address_invalid__name
            CancelReason.DELIVERY__RECIPIENT__REFUSED -> R.string.vt__parcel__cancel_code__delivery_recipient_refused__name
            CancelReason.DELIVERY__DRIVER__DRIVER_ISSUES -> R.string.vt__parcel__cancel_code__delivery_driver_driver_issues__name
            CancelReason.DELIVERY__DRIVER__VEHICLE_ISSUES -> R.string.vt__parcel__cancel_code__delivery_driver_vehicle_issues__name
            CancelReason.DELIVERY__DRIVER__PARCEL_DAMAGED -> R.string.vt__parcel__cancel_code__delivery_driver_parcel_damaged__name
            CancelReason.DELIVERY__DRIVER__PARCEL_MISSING -> R.string.vt__parcel__cancel_code__delivery_driver_parcel_missing__name
            CancelReason.DELIVERY__DRIVER__POSTPONED -> R.string.vt__parcel__cancel_code__delivery_driver_postponed__name
            // PICKUP__ETC and DELIVERY__ETC point at the same etc resource, so the returned name
            // is identical and does not show which stage the reason came from.
            CancelReason.PICKUP__ETC                     -> R.string.vt__parcel__cancel_code__etc__name
            CancelReason.DELIVERY__ETC                   -> R.string.vt__parcel__cancel_code__etc__name
            // OMS and ADMIN have a name here but no case in cancelReasonDescription, so for them
            // this method returns text while the description lookup returns null.
            CancelReason.OMS -> R.string.vt__parcel__cancel_code__oms__name
            CancelReason.ADMIN -> R.string.vt__parcel__cancel_code__admin__name
            else                                         -> -1
        }
        return if (id > -1) context.getString(id) else null
    }

    @JvmStatic
    fun cancelReasonDescription(context: Context, code: CancelReason): String? {
        // Keep this list in step with cancelReasonName. A reason listed there but not here gets a
        // name and a null description, as OMS and ADMIN do.
        val id = when (code) {
            CancelReason.PICKUP__SENDER__SENDER_NOT_AVAILABLE -> R.string.vt__parcel__cancel_code__pickup_sender_sender_not_available__description
            CancelReason.PICKUP__SENDER__SENDER_ADDRESS_INVALID -> R.string.vt__parcel__cancel_code__pickup_sender_sender_address_invalid__description
            CancelReason.PICKUP__SENDER__INACCURATE_SIZE -> R.string.vt__parcel__cancel_code__pickup_sender_inaccurate_size__description
            CancelReason.PICKUP__SENDER__INCORRECT_ITEM_TYPE -> R.string.vt__parcel__cancel_code__pickup_sender_incorrect_item_type__description
            CancelReason.PICKUP__SENDER__PACKAGING_UNACCEPTABLE -> R.string.vt__parcel__cancel_code__pickup_sender_packaging_unacceptable__description
            CancelReason.PICKUP__SENDER__PARCEL_NOT_AVAILABLE -> R.string.vt__parcel__cancel_code__pickup_sender_parcel_not_available__description
            CancelReason.PICKUP__SENDER__REFUSED -> R.string.vt__parcel__cancel_code__pickup_sender_refused__description
            CancelReason.PICKUP__WAREHOUSE__INACCURATE_SIZE -> R.string.vt__parcel__cancel_code__pickup_warehouse_inaccurate_size__description
            CancelReason.PICKUP__WAREHOUSE__INCORRECT_ITEM_TYPE -> R.string.vt__parcel__cancel_code__pickup_warehouse_incorrect_item_type__description
            CancelReason.PICKUP__WAREHOUSE__PACKAGING_UNACCEPTABLE -> R.string.vt__parcel__cancel_code__pickup_warehouse_packaging_unacceptable__description
            CancelReason.PICKUP__WAREHOUSE__PARCEL_DAMAGED -> R.string.vt__parcel__cancel_code__pickup_warehouse_parcel_damaged__description
            CancelReason.PICKUP__WAREHOUSE__PARCEL_NOT_ARRIVED -> R.string.vt__parcel__cancel_code__pickup_warehouse_parcel_not_arrived__description
            CancelReason.PICKUP__WAREHOUSE__PARCEL_MISSING -> R.string.vt__parcel__cancel_code__pickup_warehouse_parcel_missing__description
            CancelReason.PICKUP__DRIVER__DRIVER_ISSUES -> R.string.vt__parcel__cancel_code__pickup_driver_driver_issue__description
            CancelReason.PICKUP__DRIVER__VEHICLE_ISSUES -> R.string.vt__parcel__cancel_code__pickup_driver_vehicle_issue__description
            CancelReason.DELIVERY__RECIPIENT__RECIPIENT_NOT_AVAILABLE -> R.string.vt__parcel__cancel_code__delivery_recipient_recipient_not_available__description
            CancelReason.DELIVERY__RECIPIENT__RECIPIENT_ADDRESS_INVALID -> R.string.vt__parcel__cancel_code__delivery_recipient_recipient_address_invalid__description
            CancelReason.DELIVERY__RECIPIENT__REFUSED -> R.string.vt__parcel__cancel_code__delivery_recipient_refused__description
            CancelReason.DELIVERY__DRIVER__DRIVER_ISSUES -> R.string.vt__parcel__cancel_code__delivery_driver_driver_issues__description
            CancelReason.DELIVERY__DRIVER__VEHICLE_ISSUES -> R.string.vt__parcel__cancel_code__delivery_driver_vehicle_issues__description
            CancelReason.DELIVERY__DRIVER__PARCEL_DAMAGED -> R.string.vt__parcel__cancel_code__delivery_driver_parcel_damaged__description
            CancelReason.DELIVERY__DRIVER__PARCEL_MISSING -> R.string.vt__parcel__cancel_code__delivery_driver_parcel_missing__description
            CancelReason.DELIVERY__DRIVER__POSTPONED -> R.string.vt__parcel__cancel_code__delivery_driver_postponed__description
            // Both catch-all reasons share one etc description, just as they share one name.
            CancelReason.PICKUP__ETC           -> R.string.vt__parcel__cancel_code__etc__description
            CancelReason.DELIVERY__ETC         -> R.string.vt__parcel__cancel_code__etc__description
            else -> -1
        }
        return if (id > -1) context.getString(id) else null
    }

    @JvmStatic
    fun errorTitle(context: Context, code: VroongTmsError.ErrorType): String {
        // Unlike the lookups above, else selects the unknown-error title, so every ErrorType,
        // including any not listed, yields a non-null string.
        val id = when (code) {
            VroongTmsError.ErrorType.ENTITY_NOT_FOUND -> R.string.vt__error__entity_not_found__title
            VroongTmsError.ErrorType.RUN_SHEET_NOT_FOUND -> R.string.vt__error__run_sheet_not_found__title
            VroongTmsError.ErrorType.INCORRECT_JSON_FORMAT -> R.string.vt__error__incorrect_json_format__title
            VroongTmsError.ErrorType.INVALID_ARGUMENT -> R.string.vt__error__invalid_argument__title
            VroongTmsError.ErrorType.AUTHENTICATION_ERROR -> R.string.vt__error__authentication_error__title
            VroongTmsError.ErrorType.INVALID_CREDENTIAL -> R.string.vt__error__invalid_credential__title
            // Connection errors reuse the resource named for the no-internet dialog, so this title
            // and that resource are always the same text.
            VroongTmsError.ErrorType.CONNECTION_ERROR -> R.string.vt__no_internet_dialog__title
            VroongTmsError.ErrorType.SESSION_EXPIRED -> R.string.vt__error__session_expired__title
            VroongTmsError.ErrorType.DEACTIVATED_USER -> R.string.vt__error__deactivated_user__title
            VroongTmsError.ErrorType.CONCURRENT_LOGIN -> R.string.vt__error__concurrent_login_title
            else -> R.string.vt__error__unknown_error__title
        }
        return context.getString(id)
    }

    @JvmStatic
    fun errorMessage(context: Context, code: VroongTmsError.ErrorType): String {
        // This list matches errorTitle case for case, so a title and message fetched for the same
        // ErrorType belong together. A type added to only one of the two would pair a specific
        // title with the unknown-error message.
        val id = when (code) {
            VroongTmsError.ErrorType.ENTITY_NOT_FOUND -> R.string.vt__error__entity_not_found__msg
            VroongTmsError.ErrorType.RUN_SHEET_NOT_FOUND -> R.string.vt__error__run_sheet_not_found__msg
            VroongTmsError.ErrorType.INCORRECT_JSON_FORMAT -> R.string.vt__error__incorrect_json_format__msg
            VroongTmsError.ErrorType.INVALID_ARGUMENT -> R.string.vt__error__invalid_argument__msg
            VroongTmsError.ErrorType.AUTHENTICATION_ERROR -> R.string.vt__error__authentication_error__msg
            VroongTmsError.ErrorType.INVALID_CREDENTIAL -> R.string.vt__error__invalid_credential__msg
            VroongTmsError.ErrorType.CONNECTION_ERROR -> R.string.vt__no_internet_dialog__msg
            VroongTmsError.ErrorType.SESSION_EXPIRED -> R.string.vt__error__session_expired__msg
            VroongTmsError.ErrorType.DEACTIVATED_USER -> R.string.vt__error__deactivated_user__msg
            VroongTmsError.ErrorType.CONCURRENT_LOGIN -> R.string.vt__error__concurrent_login_msg
            else -> R.string.vt__error__unknown_error__msg
        }
        return context.getString(id)
    }

    @JvmStatic
    fun isValidEmail(email: String?): Boolean {
        return !email.isNullOrEmpty() && Pattern.compile(
            "^(([^<>()\\[\\]\\\\.,;:\\s@\"]+(\\.[^<>()\\[\\]\\\\.,;:\\s@\"]+)*)|(\".+\"))@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}])|(([a-zA-Z-0-9]+\\.)+[a-zA-Z]{2,}))$"
        ).matcher(email).matches()
    }

    // English gets an ordinal suffix (1st, 2nd, 3rd, 11th...); other languages get the plain number.
    @JvmStatic
    fun getOrdinalString(number: Int): String {
        // Both display names are rendered in the default locale, so they are equal only when the
        // default language is English, whatever the region.
        val displayLanguage = Locale.getDefault().displayLanguage
        return if (StringUtils.isEqual(Locale.ENGLISH.displayLanguage, displayLanguage)) {
            // tenRemainder holds the last two digits and hundredRemainder holds the last digit;
            // the two-digit value keeps 11, 12 and 13 (and 111, 212 and so on) from taking st, nd
            // or rd.
            val tenRemainder = number % 100
            val hundredRemainder = number % 10
            // Example: 21 gives last digit 1 and last two digits 21, so it becomes 21st. 111 gives
            // 1 and 11, so this branch is skipped and it ends as 111th.
            if (hundredRemainder == 1 && tenRemainder != 11) {
                number.toString() + "st"
            } else if (hundredRemainder == 2 && tenRemainder != 12) {
                number.toString() + "nd"
            } else if (hundredRemainder == 3 && tenRemainder != 13) {
                number.toString() + "rd"
            } else {
                // Every remaining number, including 0 and those whose last digit is 4 to 9, ends
                // in th.
                number.toString() + "th"
            }
        } else {
            // For a non-English default, the bare digits are returned, with no suffix and no
            // localized ordinal form.
            number.toString()
        }
    }
}
