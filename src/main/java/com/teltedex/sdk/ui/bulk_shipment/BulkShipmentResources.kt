/*
 * Mirrors this package's resource ids inside nested objects named like R's own nested classes, so
 * BulkShipmentResources.layouts.vt__order__parcel and R.layout.vt__order__parcel are the same Int.
 * R here is the R class of this same package, reached without an import. Each entry is a const
 * val, so Kotlin copies its Int into every place that reads it, and it is only an id: text,
 * colors, drawables, views and layouts still come from a Context, Resources or a view lookup.
 * Colors, drawables, view ids, layouts and strings each have a singular and a plural-named object,
 * and a name found in both objects of a pair holds the same id in both.
 */
package com.teltedex.sdk.ui.bulk_shipment

/**
 * The resource ids of this package under the names its screens use: each is the R id of the same name.
 */
object BulkShipmentResources {
    /**
     * The constant is only the array's id; its items come from Resources at runtime.
     */
    object arrays {
        const val vt__parcel_features = R.array.vt__parcel_features
    }
    /**
     * vt__order_pin__text is also in colors with the same R.color id, so a change to that color
     * resource shows through both names.
     */
    object color {
        const val vt__order_pin__text = R.color.vt__order_pin__text
        const val vt__shipment_info__parcel__cancelled_text = R.color.vt__shipment_info__parcel__cancelled_text
        const val vt__shipment_info__parcel__completed_text = R.color.vt__shipment_info__parcel__completed_text
    }
    /**
     * Apart from vt__order_pin__text, which color also holds, these color ids appear only in this
     * object.
     */
    object colors {
        const val vt__map__my_location__glow = R.color.vt__map__my_location__glow
        const val vt__order_list__delivery__inprogress__order__index = R.color.vt__order_list__delivery__inprogress__order__index
        const val vt__order_list__delivery__inprogress__order__index__inprogress = R.color.vt__order_list__delivery__inprogress__order__index__inprogress
        const val vt__order_pin__text = R.color.vt__order_pin__text
        const val vt__parcel_feature__text = R.color.vt__parcel_feature__text
        const val vt__parcel_feature__text__in_cancelled = R.color.vt__parcel_feature__text__in_cancelled
        const val vt__reorder__map__stroke = R.color.vt__reorder__map__stroke
        const val vt__shipment_info__header__cancelled_count = R.color.vt__shipment_info__header__cancelled_count
    }
    /**
     * vt__delivery_pin and vt__ic_warehouse_pin are also in drawables, and each resolves to the
     * one R.drawable id of that name in both objects.
     */
    object drawable {
        const val vt__delivery_pin = R.drawable.vt__delivery_pin
        const val vt__ic_order_pin = R.drawable.vt__ic_order_pin
        const val vt__ic_warehouse_pin = R.drawable.vt__ic_warehouse_pin
        const val vt__map__latest_complete_marker = R.drawable.vt__map__latest_complete_marker
        const val vt__map__pass_marker = R.drawable.vt__map__pass_marker
        const val vt__shipment_info__parcel__cancelled_bg = R.drawable.vt__shipment_info__parcel__cancelled_bg
        const val vt__shipment_info__parcel__completed_bg = R.drawable.vt__shipment_info__parcel__completed_bg
    }
    /**
     * Besides the two names shared with drawable, the drawable ids here appear only in this
     * object.
     */
    object drawables {
        const val vt__delivery_pin = R.drawable.vt__delivery_pin
        const val vt__ic_warehouse_pin = R.drawable.vt__ic_warehouse_pin
        const val vt__map__mylocation_dot = R.drawable.vt__map__mylocation_dot
        const val vt__parcel_feature__bg = R.drawable.vt__parcel_feature__bg
        const val vt__parcel_feature__bg__in_cancelled = R.drawable.vt__parcel_feature__bg__in_cancelled
    }
    /**
     * View ids only find a view inside a layout that declares them, so one id such as list or name
     * can match views in several layouts. address, btn_negative, btn_positive and description
     * appear only here; every other name is also in ids.
     */
    object id {
        const val address = R.id.address
        const val btn_negative = R.id.btn_negative
        const val btn_positive = R.id.btn_positive
        const val btn_submit = R.id.btn_submit
        const val cancel_reason = R.id.cancel_reason
        const val description = R.id.description
        const val etc_form = R.id.etc_form
        const val feature_container = R.id.feature_container
        const val index = R.id.index
        const val list = R.id.list
        const val name = R.id.name
        const val order_number = R.id.order_number
        const val parcel_number = R.id.parcel_number
        const val parcel_type = R.id.parcel_type
    }
    /**
     * Names shared with id, such as btn_submit and parcel_type, carry the same Int, so checking a
     * view's id against either constant gives the same result.
     */
    object ids {
        const val address_frame = R.id.address_frame
        const val background_end = R.id.background_end
        const val background_start = R.id.background_start
        const val badge_new = R.id.badge_new
        const val base_address = R.id.base_address
        const val btn_address_toggle = R.id.btn_address_toggle
        const val btn_close = R.id.btn_close
        const val btn_map = R.id.btn_map
        const val btn_submit = R.id.btn_submit
        const val cancel_reason = R.id.cancel_reason
        const val click_content = R.id.click_content
        const val delivery_req_label = R.id.delivery_req_label
        const val delivery_req_value = R.id.delivery_req_value
        const val departure_time = R.id.departure_time
        const val detail_address = R.id.detail_address
        const val est_arrival_label = R.id.est_arrival_label
        const val est_arrival_value = R.id.est_arrival_value
        const val etc_form = R.id.etc_form
        const val feature_container = R.id.feature_container
        const val index = R.id.index
        const val inprogress_indicator = R.id.inprogress_indicator
        const val list = R.id.list
        const val name = R.id.name
        const val order_cancelled = R.id.order_cancelled
        const val order_cancelled_fg = R.id.order_cancelled_fg
        const val order_count = R.id.order_count
        const val order_index = R.id.order_index
        const val order_number = R.id.order_number
        const val order_total = R.id.order_total
        const val parcel_cancelled = R.id.parcel_cancelled
        const val parcel_count = R.id.parcel_count
        const val parcel_list = R.id.parcel_list
        const val parcel_number = R.id.parcel_number
        const val parcel_total = R.id.parcel_total
        const val parcel_type = R.id.parcel_type
        const val progress_bar = R.id.progress_bar
        const val receiver_address = R.id.receiver_address
        const val receiver_name = R.id.receiver_name
        const val runsheet_name = R.id.runsheet_name
        const val shipment_time = R.id.shipment_time
        const val task_id = R.id.task_id
        const val timeover = R.id.timeover
        const val warehouse_name = R.id.warehouse_name
    }
    /**
     * Layout ids for inflation. None of these names is repeated in layouts, so each of these
     * layouts is reached through this object only.
     */
    object layout {
        const val vt__order_cancel_dialog = R.layout.vt__order_cancel_dialog
        const val vt__parcel_cancel_detail_dialog = R.layout.vt__parcel_cancel_detail_dialog
        const val vt__parcel_cancel_dialog__cancel_code = R.layout.vt__parcel_cancel_dialog__cancel_code
        const val vt__reorder__order_selector__order = R.layout.vt__reorder__order_selector__order
        const val vt__shipment__process__order = R.layout.vt__shipment__process__order
        const val vt__shipment_info__order__parcel = R.layout.vt__shipment_info__order__parcel
    }
    object layouts {
        const val vt__order__parcel = R.layout.vt__order__parcel
        const val vt__order_list__delivery__inprogress__order = R.layout.vt__order_list__delivery__inprogress__order
        const val vt__order_list__delivery__inprogress__order__background = R.layout.vt__order_list__delivery__inprogress__order__background
        const val vt__order_list__preparing = R.layout.vt__order_list__preparing
        const val vt__order_list__runsheet = R.layout.vt__order_list__runsheet
        const val vt__order_list__runsheet_select_dialog = R.layout.vt__order_list__runsheet_select_dialog
        /**
         * vt__parcel_cancel_dialog here and vt__parcel_cancel_dialog__cancel_code in layout are
         * two separate layouts with two different ids.
         */
        const val vt__parcel_cancel_dialog = R.layout.vt__parcel_cancel_dialog
        const val vt__parcel_feature = R.layout.vt__parcel_feature
        const val vt__shipment_info__header = R.layout.vt__shipment_info__header
        const val vt__shipment_info__order = R.layout.vt__shipment_info__order
    }
    /**
     * Plurals ids are resolved with a count through Resources.getQuantityString, which picks the
     * wording form for that count.
     */
    object plurals {
        const val vt__shipment__process__order__parcel_count = R.plurals.vt__shipment__process__order__parcel_count
        const val vt__shipment_info__order__parcel_count = R.plurals.vt__shipment_info__order__parcel_count
    }
    /**
     * The three font family entries are also in strings and hold the same R.string ids there.
     */
    object string {
        const val vt__font_family_light = R.string.vt__font_family_light
        const val vt__font_family_medium = R.string.vt__font_family_medium
        const val vt__font_family_regular = R.string.vt__font_family_regular
        const val vt__order_list__cancel_order__msg = R.string.vt__order_list__cancel_order__msg
        const val vt__order_list__cancel_order__title = R.string.vt__order_list__cancel_order__title
        const val vt__order_list__complete_order__msg = R.string.vt__order_list__complete_order__msg
        const val vt__order_list__complete_order__title = R.string.vt__order_list__complete_order__title
        const val vt__shipment_info__cancelled = R.string.vt__shipment_info__cancelled
        const val vt__shipment_info__completed = R.string.vt__shipment_info__completed
    }
    object strings {
        const val vt__datetime_format__detailed = R.string.vt__datetime_format__detailed
        const val vt__font_family_light = R.string.vt__font_family_light
        const val vt__font_family_medium = R.string.vt__font_family_medium
        const val vt__font_family_regular = R.string.vt__font_family_regular
        /**
         * This entry and the one below it point into R.plurals, not R.string. They therefore need
         * getQuantityString with a count, even though they sit among string ids.
         */
        const val vt__minutes__short = R.plurals.vt__minutes__short
        const val vt__order_list__delivery__order__parcel_count = R.plurals.vt__order_list__delivery__order__parcel_count
        const val vt__order_list__order_changed__text = R.string.vt__order_list__order_changed__text
        const val vt__order_list__order_changed__view = R.string.vt__order_list__order_changed__view
        const val vt__order_list__orders_changed__text = R.string.vt__order_list__orders_changed__text
        const val vt__order_list__orders_changed__view = R.string.vt__order_list__orders_changed__view
        const val vt__order_list__preparing__departure_msg = R.string.vt__order_list__preparing__departure_msg
        const val vt__order_list__select_popup__departure_msg = R.string.vt__order_list__select_popup__departure_msg
        const val vt__order_list__select_popup__order_count = R.string.vt__order_list__select_popup__order_count
        const val vt__order_list__shipping__msg = R.string.vt__order_list__shipping__msg
        const val vt__order_list__shipping__title = R.string.vt__order_list__shipping__title
        const val vt__reorder__apply = R.string.vt__reorder__apply
        const val vt__reorder__apply__msg = R.string.vt__reorder__apply__msg
        const val vt__reorder__apply__title = R.string.vt__reorder__apply__title
        const val vt__shipment__confirm_dialog__total_count = R.string.vt__shipment__confirm_dialog__total_count
        const val vt__shipment__reorder__apply = R.string.vt__shipment__reorder__apply
        const val vt__shipment__reorder__next = R.string.vt__shipment__reorder__next
        /**
         * Same resource name as the entry in colors, but this one is a string id. R gives each
         * resource type its own ids, so the two constants hold different Ints.
         */
        const val vt__shipment_info__header__cancelled_count = R.string.vt__shipment_info__header__cancelled_count
    }
}
