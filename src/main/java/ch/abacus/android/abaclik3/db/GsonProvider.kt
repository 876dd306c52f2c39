/*
 * Serializes any object with a Gson built from the API client's JSON configuration. The object's
 * tree is wrapped as the only member under the key "$json", for example {"$json": {...}}.
 */
package ch.abacus.android.abaclik3.db

import ch.abacus.api.gen.clik.v3.client.retrofit2.handler.JSON
import com.google.gson.Gson
import com.google.gson.JsonObject

object GsonProvider {

  private fun getGsonProvider(): Gson {
    return JSON.createGson().create()
  }

  fun getJson(currentObject: Any): String {
    val returnObject = JsonObject()
    returnObject.add("\$json", getGsonProvider().toJsonTree(currentObject))
    return getGsonProvider().toJson(returnObject)
  }
}
