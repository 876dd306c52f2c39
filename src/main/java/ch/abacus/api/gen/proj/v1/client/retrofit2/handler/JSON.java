/*
 * Keeps the Gson instance for this API's converters; createGson hands out a new default
 * GsonBuilder for building a matching instance.
 */
package ch.abacus.api.gen.proj.v1.client.retrofit2.handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Gson set-up of the API.
 */
public class JSON {
  private Gson gson;

  public JSON() {
    gson = createGson().create();
  }

  public static GsonBuilder createGson() {
    return new GsonBuilder();
  }

  public Gson getGson() {
    return gson;
  }

  public JSON setGson(Gson gson) {
    this.gson = gson;
    return this;
  }
}
