package com.teltedex.sdk.ui.bulk_shipment.reorder

import com.teltedex.sdk.core.model.RunSheet
import com.teltedex.sdk.ui.common.component.state.UiState

/**
 * 재정렬 페이지 상태
 *
 * - ReorderState를 포함
 * - 로딩 상태 및 에러 상태 관리
 */
data class ReorderPageState(
    val runSheetId: String,
    val reorder: ReorderState = ReorderState(),
    val loading: Boolean = false,
    val error: Throwable? = null
) : UiState {

    /**
     * RunSheet 업데이트
     *
     * - reorder를 RunSheet로부터 새로 만든 상태로 대체 (RunSheet가 null이면 빈 상태)
     */
    fun withRunSheet(runSheet: RunSheet?): ReorderPageState {
        // Only reorder changes; runSheetId, loading and error keep their values.
        return copy(
            reorder = if (runSheet == null) {
                // A null RunSheet clears the reorder state instead of keeping the previous one.
                ReorderState()
            } else {
                // Each call builds a new ReorderState from the RunSheet, so earlier reorder
                // changes are discarded.
                ReorderState.createReorderState(runSheet, isVisible = true)
            }
        )
    }
}
