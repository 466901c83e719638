package com.teltedex.sdk.ui.common.metrics

import android.content.Context
import com.teltedex.sdk.core.StringUtils
import com.teltedex.sdk.core.TmsException
import com.teltedex.sdk.core.model.CancelReason
import com.teltedex.sdk.core.model.OrderStatus2
import com.teltedex.sdk.core.model.PackageSize
import com.teltedex.sdk.ui.common.ResourceIds
import java.util.Locale
import java.util.regex.Pattern

/**
 * Maps SDK enums to strings through the caller's Context, so the text follows that Context's
 * resources and locale.
 */
object DisplayTexts {
    /**
     * Only the four statuses below have a label. Any other status returns null, so callers must
     * handle a missing label.
     */
    @JvmStatic
    fun orderStatusLabel(context: Context, status: OrderStatus2): String? {
        // -1 means "no string for this value". getString is only reached for a real resource id,
        // never for -1.
        val id = when (status) {
            OrderStatus2.AWAITING_PICKUP -> ResourceIds.StringIds.vt__order__status__awaiting_pickup
            OrderStatus2.CANCELLED       -> ResourceIds.StringIds.vt__order__status__cancelled
            OrderStatus2.COMPLETED       -> ResourceIds.StringIds.vt__order__status__completed
            OrderStatus2.OUT_FOR_DELIVERY -> ResourceIds.StringIds.vt__order__status__out_for_delivery
            else                          -> -1
        }
        return if (id > -1) context.getString(id) else null
    }

    /**
     * Enum values other than the three sizes below return null instead of throwing.
     */
    @JvmStatic
    fun packageSizeLabel(context: Context, type: PackageSize): String? {
        val id = when (type) {
            PackageSize.ENVELOPE      -> ResourceIds.StringIds.vt__parcel__type__envelope
            PackageSize.LARGE_PACKAGE -> ResourceIds.StringIds.vt__parcel__type__package_large
            PackageSize.PACKAGE       -> ResourceIds.StringIds.vt__parcel__type__package
            else                      -> -1
        }
        return if (id > -1) context.getString(id) else null
    }

    @JvmStatic
    fun cancelReasonName(context: Context, code: CancelReason): String? {
        val id = when (code) {
            CancelReason.PICKUP__SENDER__SENDER_NOT_AVAILABLE -> ResourceIds.StringIds.vt__parcel__cancel_code__pickup_sender_sender_not_available__name
            CancelReason.PICKUP__SENDER__SENDER_ADDRESS_INVALID -> ResourceIds.StringIds.vt__parcel__cancel_code__pickup_sender_sender_address_invalid__name
            CancelReason.PICKUP__SENDER__INACCURATE_SIZE -> ResourceIds.StringIds.vt__parcel__cancel_code__pickup_sender_inaccurate_size__name
            CancelReason.PICKUP__SENDER__INCORRECT_ITEM_TYPE -> ResourceIds.StringIds.vt__parcel__cancel_code__pickup_sender_incorrect_item_type__name
            CancelReason.PICKUP__SENDER__PACKAGING_UNACCEPTABLE -> ResourceIds.StringIds.vt__parcel__cancel_code__pickup_sender_packaging_unacceptable__name
            CancelReason.PICKUP__SENDER__PARCEL_NOT_AVAILABLE -> ResourceIds.StringIds.vt__parcel__cancel_code__pickup_sender_parcel_not_available__name
            CancelReason.PICKUP__SENDER__REFUSED -> ResourceIds.StringIds.vt__parcel__cancel_code__pickup_sender_refused__name
            CancelReason.PICKUP__WAREHOUSE__INACCURATE_SIZE -> ResourceIds.StringIds.vt__parcel__cancel_code__pickup_warehouse_inaccurate_size__name
            CancelReason.PICKUP__WAREHOUSE__INCORRECT_ITEM_TYPE -> ResourceIds.StringIds.vt__parcel__cancel_code__pickup_warehouse_incorrect_item_type__name
            CancelReason.PICKUP__WAREHOUSE__PACKAGING_UNACCEPTABLE -> ResourceIds.StringIds.vt__parcel__cancel_code__pickup_warehouse_packaging_unacceptable__name
            CancelReason.PICKUP__WAREHOUSE__PARCEL_DAMAGED -> ResourceIds.StringIds.vt__parcel__cancel_code__pickup_warehouse_parcel_damaged__name
            CancelReason.PICKUP__WAREHOUSE__PARCEL_NOT_ARRIVED -> ResourceIds.StringIds.vt__parcel__cancel_code__pickup_warehouse_parcel_not_arrived__name
            CancelReason.PICKUP__WAREHOUSE__PARCEL_MISSING -> ResourceIds.StringIds.vt__parcel__cancel_code__pickup_warehouse_parcel_missing__name
            CancelReason.PICKUP__DRIVER__DRIVER_ISSUES -> ResourceIds.StringIds.vt__parcel__cancel_code__pickup_driver_driver_issue__name
            CancelReason.PICKUP__DRIVER__VEHICLE_ISSUES -> ResourceIds.StringIds.vt__parcel__cancel_code__pickup_driver_vehicle_issue__name
            CancelReason.DELIVERY__RECIPIENT__RECIPIENT_NOT_AVAILABLE -> ResourceIds.StringIds.vt__parcel__cancel_code__delivery_recipient_recipient_not_available__name
            CancelReason.DELIVERY__RECIPIENT__RECIPIENT_ADDRESS_INVALID -> ResourceIds.StringIds.vt__parcel__cancel_code__delivery_recipient_recipient_address_invalid__name
            CancelReason.DELIVERY__RECIPIENT__REFUSED -> ResourceIds.StringIds.vt__parcel__cancel_code__delivery_recipient_refused__name
            CancelReason.DELIVERY__DRIVER__DRIVER_ISSUES -> ResourceIds.StringIds.vt__parcel__cancel_code__delivery_driver_driver_issues__name
            CancelReason.DELIVERY__DRIVER__VEHICLE_ISSUES -> ResourceIds.StringIds.vt__parcel__cancel_code__delivery_driver_vehicle_issues__name
            CancelReason.DELIVERY__DRIVER__PARCEL_DAMAGED -> ResourceIds.StringIds.vt__parcel__cancel_code__delivery_driver_parcel_damaged__name
            CancelReason.DELIVERY__DRIVER__PARCEL_MISSING -> ResourceIds.StringIds.vt__parcel__cancel_code__delivery_driver_parcel_missing__name
            CancelReason.DELIVERY__DRIVER__POSTPONED -> ResourceIds.StringIds.vt__parcel__cancel_code__delivery_driver_postponed__name
            // Pickup and delivery "other" reasons share one label, so both read the same to the
            // user.
            CancelReason.PICKUP__ETC                     -> ResourceIds.StringIds.vt__parcel__cancel_code__etc__name
            CancelReason.DELIVERY__ETC                   -> ResourceIds.StringIds.vt__parcel__cancel_code__etc__name
            // OMS and ADMIN have a name here but no entry in cancelReasonDescription. They get
            // text here and null there.
            CancelReason.OMS -> ResourceIds.StringIds.vt__parcel__cancel_code__oms__name
            CancelReason.ADMIN -> ResourceIds.StringIds.vt__parcel__cancel_code__admin__name
            else                                         -> -1
        }
        return if (id > -1) context.getString(id) else null
    }

    @JvmStatic
    fun cancelReasonDescription(context: Context, code: CancelReason): String? {
        // OMS and ADMIN fall to else here and yield null. Callers showing name and description
        // together must expect the description to be absent.
        val id = when (code) {
            CancelReason.PICKUP__SENDER__SENDER_NOT_AVAILABLE -> ResourceIds.StringIds.vt__parcel__cancel_code__pickup_sender_sender_not_available__description
            CancelReason.PICKUP__SENDER__SENDER_ADDRESS_INVALID -> ResourceIds.StringIds.vt__parcel__cancel_code__pickup_sender_sender_address_invalid__description
            CancelReason.PICKUP__SENDER__INACCURATE_SIZE -> ResourceIds.StringIds.vt__parcel__cancel_code__pickup_sender_inaccurate_size__description
            CancelReason.PICKUP__SENDER__INCORRECT_ITEM_TYPE -> ResourceIds.StringIds.vt__parcel__cancel_code__pickup_sender_incorrect_item_type__description
            CancelReason.PICKUP__SENDER__PACKAGING_UNACCEPTABLE -> ResourceIds.StringIds.vt__parcel__cancel_code__pickup_sender_packaging_unacceptable__description
            CancelReason.PICKUP__SENDER__PARCEL_NOT_AVAILABLE -> ResourceIds.StringIds.vt__parcel__cancel_code__pickup_sender_parcel_not_available__description
            CancelReason.PICKUP__SENDER__REFUSED -> ResourceIds.StringIds.vt__parcel__cancel_code__pickup_sender_refused__description
            CancelReason.PICKUP__WAREHOUSE__INACCURATE_SIZE -> ResourceIds.StringIds.vt__parcel__cancel_code__pickup_warehouse_inaccurate_size__description
            CancelReason.PICKUP__WAREHOUSE__INCORRECT_ITEM_TYPE -> ResourceIds.StringIds.vt__parcel__cancel_code__pickup_warehouse_incorrect_item_type__description
            CancelReason.PICKUP__WAREHOUSE__PACKAGING_UNACCEPTABLE -> ResourceIds.StringIds.vt__parcel__cancel_code__pickup_warehouse_packaging_unacceptable__description
            CancelReason.PICKUP__WAREHOUSE__PARCEL_DAMAGED -> ResourceIds.StringIds.vt__parcel__cancel_code__pickup_warehouse_parcel_damaged__description
            CancelReason.PICKUP__WAREHOUSE__PARCEL_NOT_ARRIVED -> ResourceIds.StringIds.vt__parcel__cancel_code__pickup_warehouse_parcel_not_arrived__description
            CancelReason.PICKUP__WAREHOUSE__PARCEL_MISSING -> ResourceIds.StringIds.vt__parcel__cancel_code__pickup_warehouse_parcel_missing__description
            CancelReason.PICKUP__DRIVER__DRIVER_ISSUES -> ResourceIds.StringIds.vt__parcel__cancel_code__pickup_driver_driver_issue__description
            CancelReason.PICKUP__DRIVER__VEHICLE_ISSUES -> ResourceIds.StringIds.vt__parcel__cancel_code__pickup_driver_vehicle_issue__description
            CancelReason.DELIVERY__RECIPIENT__RECIPIENT_NOT_AVAILABLE -> ResourceIds.StringIds.vt__parcel__cancel_code__delivery_recipient_recipient_not_available__description
            CancelReason.DELIVERY__RECIPIENT__RECIPIENT_ADDRESS_INVALID -> ResourceIds.StringIds.vt__parcel__cancel_code__delivery_recipient_recipient_address_invalid__description
            CancelReason.DELIVERY__RECIPIENT__REFUSED -> ResourceIds.StringIds.vt__parcel__cancel_code__delivery_recipient_refused__description
            CancelReason.DELIVERY__DRIVER__DRIVER_ISSUES -> ResourceIds.StringIds.vt__parcel__cancel_code__delivery_driver_driver_issues__description
            CancelReason.DELIVERY__DRIVER__VEHICLE_ISSUES -> ResourceIds.StringIds.vt__parcel__cancel_code__delivery_driver_vehicle_issues__description
            CancelReason.DELIVERY__DRIVER__PARCEL_DAMAGED -> ResourceIds.StringIds.vt__parcel__cancel_code__delivery_driver_parcel_damaged__description
            CancelReason.DELIVERY__DRIVER__PARCEL_MISSING -> ResourceIds.StringIds.vt__parcel__cancel_code__delivery_driver_parcel_missing__description
            CancelReason.DELIVERY__DRIVER__POSTPONED -> ResourceIds.StringIds.vt__parcel__cancel_code__delivery_driver_postponed__description
            CancelReason.PICKUP__ETC           -> ResourceIds.StringIds.vt__parcel__cancel_code__etc__description
            CancelReason.DELIVERY__ETC         -> ResourceIds.StringIds.vt__parcel__cancel_code__etc__description
            else -> -1
        }
        return if (id > -1) context.getString(id) else null
    }

    /**
     * Never returns null. Any type not listed gets the unknown-error title, so every error can be
     * shown.
     */
    @JvmStatic
    fun errorTitle(context: Context, code: TmsException.ErrorType): String {
        val id = when (code) {
            TmsException.ErrorType.ENTITY_NOT_FOUND -> ResourceIds.StringIds.vt__error__entity_not_found__title
            TmsException.ErrorType.RUN_SHEET_NOT_FOUND -> ResourceIds.StringIds.vt__error__run_sheet_not_found__title
            TmsException.ErrorType.INCORRECT_JSON_FORMAT -> ResourceIds.StringIds.vt__error__incorrect_json_format__title
            TmsException.ErrorType.INVALID_ARGUMENT -> ResourceIds.StringIds.vt__error__invalid_argument__title
            TmsException.ErrorType.AUTHENTICATION_ERROR -> ResourceIds.StringIds.vt__error__authentication_error__title
            TmsException.ErrorType.INVALID_CREDENTIAL -> ResourceIds.StringIds.vt__error__invalid_credential__title
            // Connection errors reuse the no-internet dialog's strings, so both places show the
            // same wording.
            TmsException.ErrorType.CONNECTION_ERROR -> ResourceIds.StringIds.vt__no_internet_dialog__title
            TmsException.ErrorType.SESSION_EXPIRED -> ResourceIds.StringIds.vt__error__session_expired__title
            TmsException.ErrorType.DEACTIVATED_USER -> ResourceIds.StringIds.vt__error__deactivated_user__title
            TmsException.ErrorType.CONCURRENT_LOGIN -> ResourceIds.StringIds.vt__error__concurrent_login_title
            else -> ResourceIds.StringIds.vt__error__unknown_error__title
        }
        return context.getString(id)
    }

    /**
     * Keep these cases matched with errorTitle. Otherwise a type could pair a specific title with
     * the unknown-error message.
     */
    @JvmStatic
    fun errorMessage(context: Context, code: TmsException.ErrorType): String {
        val id = when (code) {
            TmsException.ErrorType.ENTITY_NOT_FOUND -> ResourceIds.StringIds.vt__error__entity_not_found__msg
            TmsException.ErrorType.RUN_SHEET_NOT_FOUND -> ResourceIds.StringIds.vt__error__run_sheet_not_found__msg
            TmsException.ErrorType.INCORRECT_JSON_FORMAT -> ResourceIds.StringIds.vt__error__incorrect_json_format__msg
            TmsException.ErrorType.INVALID_ARGUMENT -> ResourceIds.StringIds.vt__error__invalid_argument__msg
            TmsException.ErrorType.AUTHENTICATION_ERROR -> ResourceIds.StringIds.vt__error__authentication_error__msg
            TmsException.ErrorType.INVALID_CREDENTIAL -> ResourceIds.StringIds.vt__error__invalid_credential__msg
            TmsException.ErrorType.CONNECTION_ERROR -> ResourceIds.StringIds.vt__no_internet_dialog__msg
            TmsException.ErrorType.SESSION_EXPIRED -> ResourceIds.StringIds.vt__error__session_expired__msg
            TmsException.ErrorType.DEACTIVATED_USER -> ResourceIds.StringIds.vt__error__deactivated_user__msg
            TmsException.ErrorType.CONCURRENT_LOGIN -> ResourceIds.StringIds.vt__error__concurrent_login_msg
            else -> ResourceIds.StringIds.vt__error__unknown_error__msg
        }
        return context.getString(id)
    }

    /**
     * Null or empty input returns false before the pattern is built. The pattern is compiled again
     * on every call.
     */
    @JvmStatic
    fun isValidEmail(email: String?): Boolean {
        return !email.isNullOrEmpty() && Pattern.compile(
            "^(([^<>()\\[\\]\\\\.,;:\\s@\"]+(\\.[^<>()\\[\\]\\\\.,;:\\s@\"]+)*)|(\".+\"))@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}])|(([a-zA-Z-0-9]+\\.)+[a-zA-Z]{2,}))$"
        ).matcher(email).matches()
    }

    // English gets an ordinal suffix (1st, 2nd, 3rd, 11th...); other languages get the plain number.
    @JvmStatic
    fun getOrdinalString(number: Int): String {
        // Both names are rendered in the default locale's language, so only the language is
        // compared. en_US and en_GB both get suffixes, whatever the region.
        val displayLanguage = Locale.getDefault().displayLanguage
        return if (StringUtils.isEqual(Locale.ENGLISH.displayLanguage, displayLanguage)) {
            // number % 100 keeps the last two digits, so 11, 12 and 13 (and 111, 212, 313) take
            // "th" instead of "st", "nd" or "rd".
            val tenRemainder = number % 100
            val hundredRemainder = number % 10
            // Examples: 1 -> "1st", 21 -> "21st", 22 -> "22nd", 103 -> "103rd", 12 -> "12th", 0 ->
            // "0th". Kotlin's % keeps the sign, so -1 % 10 is -1 and -1 -> "-1th".
            if (hundredRemainder == 1 && tenRemainder != 11) {
                number.toString() + "st"
            } else if (hundredRemainder == 2 && tenRemainder != 12) {
                number.toString() + "nd"
            } else if (hundredRemainder == 3 && tenRemainder != 13) {
                number.toString() + "rd"
            } else {
                number.toString() + "th"
            }
        } else {
            // Int.toString gives plain ASCII digits with no locale formatting.
            number.toString()
        }
    }
}
