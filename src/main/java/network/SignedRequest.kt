/*
 * Posts signed parameters to a path under a base URL. The path is appended as an encoded segment,
 * and ParamSigner signs the parameters with the secret key. The signed result is sent as a POST
 * body through ApiCall, which delivers a JsonObject to the callback.
 */
package network

import android.net.Uri
import com.google.gson.JsonObject
import app.http.Callback
import app.http.HttpMethod
import app.http.CommonParams as ParamSigner
import app.http.HttpRequest as Request
import app.http.RequestBody

object SignedRequest {

    suspend fun post(baseUrl: String, secretKey: String, path: String, param: Map<String, String>, callback: Callback<JsonObject>){

        val uri = Uri.withAppendedPath(Uri.parse(baseUrl), path)

        val url = uri.toString()

        val signer = ParamSigner.Builder().build()

        val params = signer.signParams(param, secretKey)

        val body = RequestBody.create(params)

        val request = Request.Builder().url(url).method(HttpMethod.POST).body(body).build()

        ApiCall.create(request).send(JsonObject::class.java, callback)
    }


}
