/*
 * Builds the dashboard's tile objects by id, taking each tile's layout and help text from fixed
 * lookup tables and attaching one shared listener. Most tiles come from the LAYOUTS table through
 * provideStatic and restore. The ID_DEEPBOX tile is added through provideDynamic only when the
 * account has a deepbox account. The listener and managers are resolved from Koin when the
 * provider is constructed. LABELS and COLORS are public so other code can style tiles by id.
 */
package ch.abacus.android.abaclik2.dashboard;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.api.clik.ApiHelper;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;

import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.koin.java.KoinJavaComponent.get;

public class AbaCliKTileProvider implements DashboardTileProvider
{
	/**
	 * One listener instance, resolved from Koin at construction, is attached to every tile this
	 * provider builds, so all tile clicks and refreshes go through it.
	 */
	AbaCliKTileListener listener = get( AbaCliKTileListener.class );
	public AbaCliKAccountManager accountManager = get( AbaCliKAccountManager.class );
	ApiHelper apiHelper = get( ApiHelper.class );
	public AbaCliKPreferenceManager preferenceManager = get( AbaCliKPreferenceManager.class );

	//
	// TILE IDS
	//

	public static final String
		ID_ACTIVITIES = "{9358F84D-9DEF-4833-AC9F-D5924A6F40E1}",
		ID_DEEPBOX = "{D4CF4CD0-9203-456B-BC99-98DDD993B7C9}",
		ID_EXPENSES = "{155A9844-740F-4C3C-86F2-19A95B32620D}",
		ID_INOUT = "{E71D900F-E4E4-4CB8-B2EA-F3AE4B1942FE}",
		ID_TIMESHEETS = "{968A9F57-C238-4E1C-9EC7-E6F118061DF5}",
		ID_TRIPS = "{62CEF364-9219-4FC3-B0CA-58395A4BE46B}";

	//
	// TILE CONFIGURATION
	//

	private final static Map<String, Integer> LAYOUTS = ImmutableMap.<String, Integer>builder()
		.put( ID_ACTIVITIES, R.layout.tile_activities )
		.put( ID_DEEPBOX, R.layout.tile_deepbox )
		.put( ID_EXPENSES, R.layout.tile_expenses )
		.put( ID_INOUT, R.layout.tile_presence )
		.put( ID_TRIPS, R.layout.tile_trips )
		.put( ID_TIMESHEETS, R.layout.tile_timesheets )
		.build();

	/**
	 * Same entries as LAYOUTS but without ID_DEEPBOX and ID_TRIPS.
	 */
	private final static Map<String, Integer> LAYOUTS_NINJA = ImmutableMap.<String, Integer>builder()
		.put( ID_ACTIVITIES, R.layout.tile_activities )
		.put( ID_EXPENSES, R.layout.tile_expenses )
		.put( ID_INOUT, R.layout.tile_presence )
		.put( ID_TIMESHEETS, R.layout.tile_timesheets )
		.build();

	/**
	 * Help text resources per tile id; where a lookup misses, provideTile, provideStatic and
	 * restore store 0 instead.
	 */
	private final static Map<String, Integer> HELP_TEXTS = ImmutableMap.<String, Integer>builder()
		.put( ID_ACTIVITIES, R.string.intro_overlay_tiles_tiletext_activities )
		.put( ID_DEEPBOX, R.string.intro_overlay_tiles_tiletext_deepbox )
		.put( ID_EXPENSES, R.string.intro_overlay_tiles_tiletext_expense )
		.put( ID_INOUT, R.string.intro_overlay_tiles_tiletext_in_out )
		.put( ID_TRIPS, R.string.intro_overlay_tiles_tiletext_trips )
		.put( ID_TIMESHEETS, R.string.intro_overlay_tiles_tiletext_timesheets )
		.build();

	/**
	 * Besides the six tile ids, this also maps two further ids that have no entry in LAYOUTS, so
	 * isStatic, provideStatic and restore reject those two.
	 */
	public final static Map<String, Integer> LABELS = ImmutableMap.<String, Integer>builder()
		.put( ID_ACTIVITIES, R.string.tile_activities )
		.put( ID_DEEPBOX, R.string.tile_deepbox )
		.put( ID_EXPENSES, R.string.tile_expenses )
		.put( ID_INOUT, R.string.tile_presence )
		.put( ID_TRIPS, R.string.tile_trips )
		.put( ID_TIMESHEETS, R.string.tile_timesheets )
		.put( "{397A1B77-A07D-4333-A410-B6843CC51872}", R.string.tile_my_data )
		.put( "{CA0D626B-868E-4104-9D43-5426602CA6B8}", R.string.tile_my_time )
		.build();

	/**
	 * The two ids without a layout both use the plain tile background color instead of a feature
	 * color.
	 */
	public final static Map<String, Integer> COLORS = ImmutableMap.<String, Integer>builder()
		.put( ID_ACTIVITIES, R.color.primary_activities )
		.put( ID_DEEPBOX, R.color.primary_documents )
		.put( ID_EXPENSES, R.color.expenses_accent )
		.put( ID_INOUT, R.color.primary_presence )
		.put( ID_TRIPS, R.color.primary_trips )
		.put( ID_TIMESHEETS, R.color.primary_timesheets )
		.put( "{397A1B77-A07D-4333-A410-B6843CC51872}", R.color.background_tile )
		.put( "{CA0D626B-868E-4104-9D43-5426602CA6B8}", R.color.background_tile )
		.build();

	/**
	 * True only for ids in LAYOUTS other than ID_DEEPBOX: ID_TRIPS gives true, ID_DEEPBOX gives
	 * false because provideDynamic supplies it, and either label-only id gives false.
	 */
	@Override
	public boolean isStatic( DashboardTile tile )
	{
		return LAYOUTS.containsKey( tile.getId() ) && !tile.getId().equals( ID_DEEPBOX );
	}

	/**
	 * Uses the layout resource passed in without checking LAYOUTS, so any id can be turned into a
	 * tile here.
	 */
	public DashboardTile provideTile( AbaCliKAccount account, String id, int layout )
	{
		final DashboardTile tile = new DashboardTile();
		tile.setId( id );
		tile.setLayout( layout );
		Integer helpDescription = HELP_TEXTS.get( id );
		tile.setHelpDescription( helpDescription != null ? helpDescription : 0 );
		tile.setListener( listener );

		return tile;
	}

	/**
	 * For an id missing from LAYOUTS, the returned tile is still non-null but has no id, layout or
	 * listener set, so callers must not treat it as usable; ID_TRIPS, for example, gets tile_trips
	 * and its help text.
	 */
	@Override
	public DashboardTile provideStatic( AbaCliKAccount account, String id )
	{
		final DashboardTile tile = new DashboardTile();

		final Integer layout = LAYOUTS.get( id );

		if ( layout != null )
		{
			tile.setId( id );
			tile.setLayout( layout );
			Integer helpDescription = HELP_TEXTS.get( id );
			tile.setHelpDescription( helpDescription != null ? helpDescription : 0 );
			tile.setListener( listener );
		}

		return tile;
	}

	/**
	 * Returns an empty list unless the account has a deepbox account, in which case the list holds
	 * the single ID_DEEPBOX tile; this is the only method here that adds that tile unasked,
	 * matching its exclusion in isStatic.
	 */
	@Override
	public List<DashboardTile> provideDynamic( AbaCliKAccount account )
	{
		final List<DashboardTile> tiles = new ArrayList<>();

		if ( account.getDeepboxAccount() != null )
		{
			DashboardTile deepboxTile = new DashboardTile();
			deepboxTile.setId( ID_DEEPBOX );
			deepboxTile.setLayout( R.layout.tile_deepbox );
			// HELP_TEXTS is immutable and contains ID_DEEPBOX, so this lookup is never null.
			deepboxTile.setHelpDescription( HELP_TEXTS.get( ID_DEEPBOX ) );
			deepboxTile.setListener( listener );

			tiles.add( deepboxTile );
		}

		return tiles;
	}

	/**
	 * Reattaches the layout, help text and listener to a tile, keyed only by its id. It returns
	 * false for ids not in LAYOUTS, such as the two label-only ids, so the caller can drop them.
	 * ID_DEEPBOX is in LAYOUTS, so it restores even though isStatic reports false for it.
	 */
	@Override
	public boolean restore( DashboardTile tile )
	{
		final Integer layout = LAYOUTS.get( tile.getId() );

		if ( layout == null )
		{
			return false;
		}

		tile.setLayout( layout );
		Integer helpDescription = HELP_TEXTS.get( tile.getId() );
		tile.setHelpDescription( helpDescription != null ? helpDescription : 0 );
		tile.setListener( listener );

		return true;
	}
}
