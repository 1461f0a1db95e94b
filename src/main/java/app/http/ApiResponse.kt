/*
 * Holds a server reply that Gson decodes from the short keys c, m, d, is_login and cookies.
 * appException is marked transient, so Gson skips it.
 */
package app.http

import com.google.gson.annotations.SerializedName

data class ApiResponse<T>(
    @SerializedName(
        value = "c"
    ) val code: Int = -1,
    @SerializedName(
        value = "m"
    ) val message: String? = null,
    @SerializedName(
        value = "d"
    ) val data: T? = null,
    @SerializedName(
        value = "is_login"
    ) val isLogin: Boolean? = null,
    @SerializedName(
        value = "cookies"
    ) val cookies: List<Cookie>? = null,
    @Transient private val appException: ApiException? = null,
) {
    /**
     * Only code 0 is a success. A reply without c keeps the default -1 and so counts as a failure.
     */
    fun isSuccess(): Boolean = code == 0

    override fun toString(): String =
        "Res(c=$code, m=$message, d=$data, isLogin=$isLogin, cookies=$cookies, appException=$appException)"
}
