/*
 * Holds session values in preference-backed properties and resolves device and user IDs on demand.
 * resolveDid keeps an existing DID; otherwise it adopts the advertising ID and marks it google, or
 * else stores a random UUID marked uuid. resolveUid then copies that DID once.
 */
package app.http

import java.util.UUID
import network.PrefDelegate as PreferenceDelegate

object SessionStore {
    private val didStore = PreferenceDelegate("did", "")
    private val uidStore = PreferenceDelegate("uid", "")
    private val loginStore = PreferenceDelegate("is_login", false)
    private val referrerStore = PreferenceDelegate("referrer", "")
    private val dlStore = PreferenceDelegate("dl", "")
    private val langStore = PreferenceDelegate("lang", "en")
    private val cookiesStore = PreferenceDelegate("cookies", "")
    private val didTypeStore = PreferenceDelegate("did_type", "uuid")

    private var mDid by didStore
    private var mUid by uidStore
    private var isLogin by loginStore
    private var referrer by referrerStore
    private var dl by dlStore
    private var lang by langStore
    private var cookies by cookiesStore
    private var didType by didTypeStore

    @JvmStatic
    fun resolveDid(): String {
        // 1. 如果已有 DID，直接返回
        if (getDid().isNotEmpty() && getDid() != "00000000-0000-0000-0000-000000000000") {
            return getDid()
        }
        // 2. 其次使用 GAID
        val gaid = AdvertisingIdHelper.getGaid2()
        // The advertising ID is used only when it is non-empty and not the all-zero UUID, the same
        // test the stored DID must pass above. It stays empty until AdvertisingIdHelper has stored
        // a value.
        if (gaid.isNotEmpty() && gaid != "00000000-0000-0000-0000-000000000000") {
            setDid(gaid)
            setDidType2("google")
        } else {
            // 3. 最后兜底 UUID
            setDid(UUID.randomUUID().toString())
            setDidType2("uuid")
        }
        return getDid()
    }

    private fun getDid(): String {
        return mDid
    }

    private fun getUid(): String {
        return mUid
    }

    @JvmStatic
    fun resolveUid(): String {
        // 1. 如果已有 UID，直接返回
        if (getUid().isNotEmpty()) {
            return getUid()
        }

        // The stored DID is copied without being resolved, so resolveDid must run first, or the
        // UID stays empty and is copied again on the next call.
        setUid(getDid())

        return getUid()
    }

    private fun setDid(did: String) {
        mDid = did
    }

    private fun setUid(uid: String) {
        mUid = uid
    }

    fun setLogin2(isLogin: Boolean) {
        this.isLogin = isLogin
    }

    fun getReferrer2(): String {
        return referrer
    }

    fun setReferrer2(referrer: String) {
        this.referrer = referrer
    }

    fun getDl2(): String {
        return dl
    }

    fun getLang2(): String {
        return lang
    }

    fun getCookies2(): String {
        return cookies
    }

    fun setCookies2(cookies: String) {
        this.cookies = cookies
    }

    @JvmStatic
    fun mergeCookies(data: List<Cookie>) {
        val tmp = mutableListOf<Cookie>()
        // Stored pairs are split on & and then =; an entry without exactly one =, including an
        // empty string, is dropped.
        getCookies2().split("&").forEach { temp ->
            val kv = temp.split("=")
            if (kv.size == 2) {
                tmp.add(Cookie(kv[0], kv[1]))
            }
        }

        data.forEach { d ->
            if (!d.getKey().isNullOrEmpty()) {
                // An incoming cookie replaces the first stored one with the same key in place, or
                // is appended; a null or empty key is skipped.
                val index = tmp.indexOfFirst { it.getKey() == d.getKey() }
                if (index == -1) {
                    tmp.add(d)
                } else {
                    tmp[index] = d
                }
            }
        }
        // Entries with a null or empty value are removed, so an empty value deletes a cookie. For
        // example, stored a=1&b=2 merged with b=3 and an empty c gives a=1&b=3.
        val cookies = tmp.filter {
            it.getValue()?.isNotEmpty() == true
        }.flatMap {
            listOf("${it.getKey()}=${it.getValue()}")
        }.joinToString("&")
        setCookies2(cookies)
    }

    fun getDidType2(): String {
        return didType
    }

    fun setDidType2(didType: String) {
        this.didType = didType
    }
}
