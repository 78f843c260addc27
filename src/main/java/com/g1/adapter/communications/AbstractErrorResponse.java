/*
 * Represents a reply that always reports failure. It stores a fixed failure message alongside the
 * request identifier kept by the base response, and reports ERROR whatever status was set on the
 * base.
 */
package com.g1.adapter.communications;

import com.g1.adapter.Request;
import com.g1.adapter.Response;

/**
 * Base error response.
 */
public class AbstractErrorResponse extends AbstractResponse {

    /**
     * The message is stored as given, null included, and cannot be changed afterwards.
     */
    public AbstractErrorResponse(Request request, String message) {
        super(request);
        m_failureMessage = message;
    }

    /**
     * @return {@link com.g1.adapter.Response.StatusEnum#ERROR}.
     */
    public final StatusEnum getStatus() {
        // Overrides the base getter, so calling setStatus on the base never changes the status
        // this response reports.
        return StatusEnum.ERROR;
    }

    /**
     * Return any additional message relating to the failure.
     * 
     * @return message
     */
    public final String getFailureMessage() {
        return m_failureMessage;
    }

    /**
     * For a CommandFailureResponse with no responding adapter set, this yields the full class name
     * followed by "[Responding adapter = null Failure message = ...]".
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();

        buffer.append(getClass().getName());
        buffer.append("[Responding adapter = ");
        buffer.append(getRespondingAdapter());
        buffer.append(" Failure message = ");
        buffer.append(getFailureMessage());
        buffer.append(']');

        return buffer.toString();
    }

    private final String m_failureMessage;
}
