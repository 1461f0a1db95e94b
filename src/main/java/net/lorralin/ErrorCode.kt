/*
 * Codes come from declaration order, so reordering or inserting constants shifts every later code;
 * CANCEL is 8.
 */
package net.lorralin

/** HTTP/2 error codes (RFC 7540, section 7); each one's ordinal is its code. */
enum class ErrorCode {
    NO_ERROR,
    PROTOCOL_ERROR,
    INTERNAL_ERROR,
    FLOW_CONTROL_ERROR,
    SETTINGS_TIMEOUT,
    STREAM_CLOSED,
    FRAME_SIZE_ERROR,
    REFUSED_STREAM,
    CANCEL,
    COMPRESSION_ERROR,
    CONNECT_ERROR,
    ENHANCE_YOUR_CALM,
    INADEQUATE_SECURITY,
    HTTP_1_1_REQUIRED,
}
