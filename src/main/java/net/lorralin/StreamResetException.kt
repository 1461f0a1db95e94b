/*
 * IOException for a reset stream that carries its ErrorCode.
 */
package net.lorralin

import java.io.IOException

class StreamResetException(@JvmField val errorCode: ErrorCode) : IOException("stream was reset: $errorCode")
