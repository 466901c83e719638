package com.teltedex.sdk.ui.bulk_shipment.reorder

import com.teltedex.sdk.core.model.RunSheet
import com.teltedex.sdk.ui.common.component.state.Action

/**
 * 재정렬 페이지 전용 액션 정의
 */
interface ReorderPageAction {

    /**
     * 로딩 상태 설정 액션입니다.
     * @property loading 로딩 중 여부
     */
    data class SetLoading(val loading: Boolean) : Action

    /**
     * RunSheet 설정 액션입니다.
     * @property runSheet 설정할 RunSheet
     */
    data class SetRunSheet(val runSheet: RunSheet?) : Action

    /**
     * 에러 설정 액션입니다.
     * @property error 발생한 에러 (없으면 null)
     */
    data class SetError(val error: Throwable?) : Action
}
