package app.http

/**
 * A response whose envelope code is not 0, with the server's code and message.
 */
class ServerException(code: Int, message: String?) : ApiException(code, message)
