/*
 * Retrofit uses this factory only for methods whose declared response type is exactly byte[]. It
 * reads the whole response body into memory.
 */
package ch.abacus.android.abainbox.activities.ess.balance;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Reads response bodies declared as byte[] (e.g. report PDFs) as they are.
 */
public final class ByteArrayConverterFactory extends Converter.Factory
{
    public static ByteArrayConverterFactory create()
    {
        return new ByteArrayConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit)
    {
        if (type != byte[].class)
        {
            // Returning null makes Retrofit try the next registered converter factory.
            return null;
        }
        // bytes() reads the whole body into memory.
        return ResponseBody::bytes;
    }
}
