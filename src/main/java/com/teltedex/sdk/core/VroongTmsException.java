/*
 * Wraps a VroongTmsError in an unchecked exception. The constructors either build the error from
 * separate fields or from a server ErrorResponsePayload, or take an existing one, and each copies
 * the detail into its own field. The three- and four-argument constructors chain down to the
 * five-argument one, passing null for the missing detail and cause.
 */
package com.teltedex.sdk.core;

import com.teltedex.sdk.core.VroongTmsError.ErrorCategory;
import com.teltedex.sdk.core.VroongTmsError.ErrorType;
import com.teltedex.sdk.core.model.ErrorResponsePayload;

/**
 * The exception the SDK throws and reports. It carries a {@link VroongTmsError} with the error
 * category, type, message, detail and cause.
 */
public class VroongTmsException extends RuntimeException {

    private final VroongTmsError error;

    private final String detail;

    public VroongTmsException(final ErrorCategory category, final ErrorType type, final String message) {
        this(category, type, message, null);
    }

    public VroongTmsException(final ErrorCategory category, final ErrorType type, final String message, final String detail) {
        this(category, type, message, detail, null);
    }

    public VroongTmsException(final ErrorCategory category, final ErrorType type, final String message, final String detail, final Throwable cause) {
        // The cause is recorded both in the Throwable chain and in the error object.
        super(message, cause);
        this.error = new VroongTmsError(category, type, message, detail, cause);
        this.detail = detail;
    }

    public VroongTmsException(final ErrorCategory category, final ErrorResponsePayload payload) {
        // No cause is attached on this path; the message and detail come from the payload.
        super(payload.getMessage());
        this.error = new VroongTmsError(category, payload);
        this.detail = payload.getDetail();
    }

    public VroongTmsException(final VroongTmsError error) {
        super(error.getMessage());
        this.error = error;
        this.detail = error.getDetail();
    }

    /**
     * Yields the error this exception carries.
     *
     * @return an error.
     */
    public VroongTmsError getError() {
        return error;
    }

    public String getDetail() {
        return detail;
    }

    @Override
    public String toString() {
        // Prints the error object rather than the message, so the text after the class name is
        // whatever the error's toString returns.
        return getClass().getName() + ": " + error;
    }
}
