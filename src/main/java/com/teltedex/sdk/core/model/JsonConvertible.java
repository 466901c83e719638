package com.teltedex.sdk.core.model;

/**
 * 해당 interface 구현을 통해, {@link JsonConvertible}한 자료구조를 정의한다.
 */
public interface JsonConvertible {
    /**
     * JSON 문자열로 객체를 변환하는 메소드
     *
     * @return JSON 문자열
     */
    String toJson();
}
