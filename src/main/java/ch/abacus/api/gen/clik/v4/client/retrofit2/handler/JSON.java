/*
 * Gives Gson polymorphic reading and writing for three base models: entries, entry collections and
 * enumerators. A static table maps each base class to its discriminator strings and subclasses.
 * One factory, registered in createGson, builds an adapter for exactly those base classes. When
 * reading, that adapter parses the whole JSON value into a tree, picks the subclass from its
 * "type" member and decodes with that subclass's own adapter; when writing, it uses the adapter of
 * the value's runtime class.
 */
package ch.abacus.api.gen.clik.v4.client.retrofit2.handler;

import ch.abacus.api.gen.clik.v4.client.retrofit2.model.*;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Gson set-up of the API: the polymorphic models (Entry, EntryCollection, Enumerator) are read as
 * the subclass their "type" discriminator names, and written with the adapter of their runtime
 * class.
 */
public class JSON {
  /**
   * Filled once in the static block and only read afterwards; keys are matched against the exact
   * raw type Gson asks for.
   */
  private static final Map<Class<?>, Map<String, Class<?>>> DISCRIMINATORS = new HashMap<>();

  static {
    Map<String, Class<?>> entries = new HashMap<>();
    entries.put("expense", Expense.class);
    entries.put("invoice", Invoice.class);
    entries.put("activity", Activity.class);
    entries.put("trip_expense", TripExpense.class);
    entries.put("inout", InOut.class);
    entries.put("absence", Absence.class);
    DISCRIMINATORS.put(Entry.class, entries);

    Map<String, Class<?>> collections = new HashMap<>();
    collections.put("trip", Trip.class);
    DISCRIMINATORS.put(EntryCollection.class, collections);

    Map<String, Class<?>> enumerators = new HashMap<>();
    enumerators.put("project", Project.class);
    enumerators.put("work_package", WorkPackage.class);
    enumerators.put("service_code", ActivityType.class);
    enumerators.put("absence_type", AbsenceType.class);
    enumerators.put("expense_type", ExpenseType.class);
    enumerators.put("userfield_definition", UserFieldDefinition.class);
    enumerators.put("currency", Currency.class);
    enumerators.put("trip_expense_type", TripExpenseType.class);
    enumerators.put("allowance", Allowance.class);
    enumerators.put("country", Country.class);
    enumerators.put("credit_card", CreditCard.class);
    enumerators.put("card_statement", CardStatement.class);
    enumerators.put("geozone", Geozone.class);
    enumerators.put("geozone_trigger", GeozoneTrigger.class);
    enumerators.put("mcg", MCG.class);
    DISCRIMINATORS.put(Enumerator.class, enumerators);
  }

  private Gson gson;

  public JSON() {
    gson = createGson().create();
  }

  public static GsonBuilder createGson() {
    return new GsonBuilder().registerTypeAdapterFactory(new DiscriminatorAdapterFactory());
  }

  public Gson getGson() {
    return gson;
  }

  public JSON setGson(Gson gson) {
    this.gson = gson;
    return this;
  }

  /**
   * Selects the class to read from the value of the "type" member. An unknown or missing value
   * reads the base class itself.
   */
  private static class DiscriminatorAdapterFactory implements TypeAdapterFactory {
    @Override
    public <T> TypeAdapter<T> create(final Gson gson, TypeToken<T> type) {
      final Map<String, Class<?>> classes = DISCRIMINATORS.get(type.getRawType());
      // Any type not in the table, subclasses included, gets null so that Gson falls back to its
      // other factories.
      if (classes == null) {
        return null;
      }
      final TypeAdapterFactory self = this;
      // getDelegateAdapter skips this factory, so the base and subclass adapters are the plain
      // reflective ones and never loop back here.
      final TypeAdapter<T> baseAdapter = gson.getDelegateAdapter(this, type);
      final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
      return new TypeAdapter<T>() {
        @Override
        @SuppressWarnings("unchecked")
        public void write(JsonWriter out, T value) throws IOException {
          // An Absence held in a List<Entry> takes the else branch and is written with Absence's
          // adapter, so its own fields appear and not only Entry's.
          if (value == null || value.getClass() == type.getRawType()) {
            baseAdapter.write(out, value);
          } else {
            TypeAdapter<T> adapter = (TypeAdapter<T>) gson.getDelegateAdapter(self, TypeToken.get(value.getClass()));
            adapter.write(out, value);
          }
        }

        @Override
        @SuppressWarnings("unchecked")
        public T read(JsonReader in) throws IOException {
          // The value is buffered as a tree first because "type" may come after other members and
          // must be known before decoding starts.
          JsonElement element = elementAdapter.read(in);
          if (element == null || element.isJsonNull()) {
            return null;
          }
          Class<?> target = null;
          if (element.isJsonObject()) {
            JsonElement discriminator = ((JsonObject) element).get("type");
            if (discriminator != null && discriminator.isJsonPrimitive()) {
              // For {"type":"trip", ...} read as EntryCollection this yields Trip; an unlisted
              // string, an object or array discriminator, or no such member leaves target null,
              // and the base class is read.
              target = classes.get(discriminator.getAsString());
            }
          }
          if (target == null) {
            return baseAdapter.fromJsonTree(element);
          }
          return (T) gson.getDelegateAdapter(self, TypeToken.get(target)).fromJsonTree(element);
        }
      };
    }
  }
}
