/*
 * Creates a RestClient for Koin and replaces its message converters with a fixed list of four
 * Spring converters. They handle resources, form data, raw byte arrays and JSON through Gson.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.rest.rest.RestClient
import com.google.common.collect.ImmutableList
import com.google.gson.Gson
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import org.springframework.http.converter.ByteArrayHttpMessageConverter
import org.springframework.http.converter.FormHttpMessageConverter
import org.springframework.http.converter.ResourceHttpMessageConverter
import org.springframework.http.converter.json.GsonHttpMessageConverter

object RestClientDefinition : Function2<Scope, DefinitionParameters, RestClient> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = RestClient().apply {
        // ImmutableList keeps the converter list from being changed later. Spring tries the
        // converters in list order and uses the first one that accepts the type.
        messageConverters = ImmutableList.of(
            ResourceHttpMessageConverter(),
            FormHttpMessageConverter(),
            ByteArrayHttpMessageConverter(),
            object : GsonHttpMessageConverter() {
                // This initializer runs when the anonymous subclass is built, so the Gson from
                // Koin replaces the converter's own instance before any request reads or writes
                // JSON.
                init {
                    setGson(scope.get(Gson::class))
                }
            })
    }
}
