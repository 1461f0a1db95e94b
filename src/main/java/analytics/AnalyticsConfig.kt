/*
 * Immutable analytics settings, built only through ConfigBuilder: base URL and secret key are
 * fixed when the builder is created and default to empty strings, while the Adjust token and
 * ad-origin flag stay null unless set.
 */
package analytics

class AnalyticsConfig private constructor(val baseUrl: String, val secretKey: String, val adjustAppToken: String?, val adOrigin: Boolean?) {
  class ConfigBuilder(private val baseUrl: String = "", private val secretKey: String = "") {
    private var adjustAppToken: String? = null
    private var adOrigin: Boolean? = null

    fun setAdOrigin(adOrigin: Boolean?) = apply {
      this.adOrigin = adOrigin
    }

    fun setAdjustAppToken(adjustAppToken: String?) = apply {
      this.adjustAppToken = adjustAppToken
    }

    fun build(): AnalyticsConfig {
      return AnalyticsConfig(baseUrl, secretKey, adjustAppToken, adOrigin)
    }
  }
}
