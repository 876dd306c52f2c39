/*
 * Robolectric tests of how TaxRatesManager keeps and looks up VAT rates. Each test first writes an
 * empty JSON list under the tax_rates key of the vat_rates preferences. It then feeds a successful
 * Retrofit response straight into onResponse. The rates are read back through a fresh manager on
 * the same context, which shows they were written to storage and not only held in memory.
 */
package ch.abacus.android.abaclik3.modules.expenses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import retrofit2.Response;

/**
 * The VAT rates the tax dialog offers: downloaded rates are kept and read back by country, with
 * Liechtenstein using the Swiss rates.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TaxRatesManagerTest {

    @Test
    public void keepsDownloadedRatesAndReadsThemByCountry() {
        Context context = RuntimeEnvironment.getApplication();
        // Rates already kept: the manager does not download on creation.
        context.getSharedPreferences("vat_rates", Context.MODE_PRIVATE).edit().putString("tax_rates", "[]").commit();
        TaxRatesManager manager = new TaxRatesManager(context);
        assertTrue(manager.getRatesForCountry("CH").isEmpty());

        // Switzerland has a standard rate of 8.1 and two reduced rates; Germany has only its
        // standard rate of 19.
        TaxRatesManager.TaxCountry ch = new TaxRatesManager.TaxCountry("CH", "Switzerland",
                new TaxRatesManager.TaxRate(8.1, "standard", "Standard"),
                Arrays.asList(new TaxRatesManager.TaxRate(2.6, "reduced", "Food"), new TaxRatesManager.TaxRate(3.8, "reduced", "Lodging")));
        TaxRatesManager.TaxCountry de = new TaxRatesManager.TaxCountry("DE", "Germany",
                new TaxRatesManager.TaxRate(19, "standard", "Standard"), Collections.emptyList());
        // onResponse is called directly, so null is passed for the call argument.
        manager.onResponse(null, Response.success(new TaxRatesManager.TaxRates(Arrays.asList(ch, de))));

        // LI yields Switzerland's list: the standard 8.1 first, then the reduced rates in the
        // given order. That makes 3 entries with Lodging at index 2.
        List<TaxRatesManager.TaxRate> rates = new TaxRatesManager(context).getRatesForCountry("LI");
        assertEquals(3, rates.size());
        assertEquals(8.1, rates.get(0).rate, 0);
        assertEquals("Lodging", rates.get(2).description);
        // Read from the first manager: Germany's empty reduced list leaves only its standard rate,
        // so one entry.
        assertEquals(1, manager.getRatesForCountry("DE").size());
    }

    /** A country kept without a standard rate offers only its other rates. */
    @Test
    public void aCountryWithoutAStandardRateOffersItsOtherRates() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("vat_rates", Context.MODE_PRIVATE).edit().putString("tax_rates", "[]").commit();
        TaxRatesManager manager = new TaxRatesManager(context);
        // Austria is given a null standard rate and one reduced rate of 10.
        TaxRatesManager.TaxCountry at = new TaxRatesManager.TaxCountry("AT", "Austria", null,
                Collections.singletonList(new TaxRatesManager.TaxRate(10, "reduced", "Food")));
        manager.onResponse(null, Response.success(new TaxRatesManager.TaxRates(Collections.singletonList(at))));

        // Only the reduced rate comes back, so a null standard rate adds no entry.
        List<TaxRatesManager.TaxRate> rates = new TaxRatesManager(context).getRatesForCountry("AT");
        assertEquals(1, rates.size());
        assertEquals(10, rates.get(0).rate, 0);
    }
}
