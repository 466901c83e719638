package com.teltedex.sdk.ui.bulk_shipment.reorder

/**
 * 재정렬 페이지 이벤트
 */
sealed class ReorderPageEvent {

    /**
     * RunSheet 로딩 이벤트
     *
     * @property runSheetId 로딩할 RunSheet ID
     */
    data class LoadRunSheet(
        val runSheetId: String
    ) : ReorderPageEvent()

    /**
     * RunSheet 삭제 체크 이벤트
     *
     * @property runSheetId 체크할 RunSheet ID
     */
    data class CheckRunSheetRemoved(
        val runSheetId: String
    ) : ReorderPageEvent()
}
