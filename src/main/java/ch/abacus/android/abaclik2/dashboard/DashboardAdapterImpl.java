/*
 * Connects a DashboardLayout to Android views. map inflates a tile's layout resource, stores the
 * tile as the view's tag and wires clicks to the tile's listener. locate, move and the refresh
 * methods later read the tile back from that tag, so they only work on views produced by map. The
 * grid is fixed at two columns, and every spacing value comes from one dimension resource.
 */
package ch.abacus.android.abaclik2.dashboard;

import android.view.View;
import android.view.ViewGroup;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.inbox.InboxActivity;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.manager.ItemManager;

import static org.koin.java.KoinJavaComponent.get;

public class DashboardAdapterImpl implements DashboardAdapter
{
	private final InboxActivity activity;
	private final DashboardLayout layout;
	private final AbaCliKAccount account;

	public ItemManager itemManager = get( ItemManager.class );
	public DaoSession daoSession = get( DaoSession.class );

	public DashboardAdapterImpl( InboxActivity activity, DashboardLayout layout, AbaCliKAccount account )
	{
		this.activity = activity;
		this.layout = layout;
		this.account = account;
	}

	/**
	 * Column spacing, row spacing and inset all read the same margin_tile dimension, truncated
	 * from float pixels to an int.
	 */
	@Override
	public int getColumnSpacing()
	{
		return ( int ) activity.getResources().getDimension( R.dimen.margin_tile );
	}

	@Override
	public int getInset()
	{
		return ( int ) activity.getResources().getDimension( R.dimen.margin_tile );
	}

	public DashboardLayout getLayout()
	{
		return layout;
	}

	@Override
	public int getRowCount()
	{
		return layout.getRowCount();
	}

	/**
	 * The column count is fixed at two whatever the layout holds, while the row count comes from
	 * the layout.
	 */
	@Override
	public int getColumnCount()
	{
		return 2;
	}

	@Override
	public int getRowSpacing()
	{
		return ( int ) activity.getResources().getDimension( R.dimen.margin_tile );
	}

	/**
	 * Depends on map having stored the DashboardTile as the view's tag.
	 */
	@Override
	public int[] locate( View view )
	{
		return layout.locateTile( ( DashboardTile ) view.getTag() );
	}

	/**
	 * Returns null for an empty cell so the grid can leave it blank. Otherwise it inflates the
	 * tile's layout without attaching it to the parent, tags and wires the view, and refreshes it
	 * once so content is filled before the view is shown.
	 */
	@Override
	public View map( ViewGroup parent, int column, int row )
	{
		DashboardTile tile = layout.getTile( column, row );

		if ( tile == null )
		{
			return null;
		}

		final View view;

		view = activity.getLayoutInflater().inflate( tile.getLayout(), parent, false );

		// The lambdas capture the tile and account, so clicks still reach this tile after move has
		// placed it in another cell.
		view.setOnClickListener( v -> tile.getListener().onClickOpen( account, v, tile ) );
		view.setTag( tile );

		// Only layouts that contain a tileButton get the add and long-press actions.
		final View button = view.findViewById( R.id.tileButton );

		if ( button != null )
		{
			button.setOnClickListener( v -> tile.getListener().onClickAdd( account, v, tile ) );
			button.setOnLongClickListener( v -> tile.getListener().onLongClickAdd( account, v, tile ) );
		}

		refresh( view );

		return view;
	}

	/**
	 * Clears the tile's previous cell in the layout before placing it at the new column and row.
	 */
	@Override
	public void move( View view, int column, int row )
	{
		final DashboardTile tile = ( DashboardTile ) view.getTag();

		layout.removeTile( tile );
		layout.setTile( column, row, tile );
	}

	/**
	 * With a null account nothing is refreshed. refreshTimer and refreshPreferences use the same
	 * guard, even though the preference callback does not take the account.
	 */
	@Override
	public void refresh( View view )
	{
		DashboardTile tile = ( DashboardTile ) view.getTag();
		if (account != null) {
			tile.getListener().onRefresh( account, view, tile );
		}
	}

	@Override
	public void refreshTimer( View view )
	{
		DashboardTile tile = ( DashboardTile ) view.getTag();
		if (account != null) {
			tile.getListener().onRefreshTimer( account, view, tile );
		}
	}

	/**
	 * A null layout counts as immutable instead of failing.
	 */
	@Override
	public boolean isMutable()
	{
		return layout != null && layout.isMutable();
	}

	@Override
	public void refreshPreferences( View view, boolean showTimesheetTimer, boolean showInOutScanner, boolean showInOutTimer )
	{
		DashboardTile tile = ( DashboardTile ) view.getTag();
		if (account != null) {
			tile.getListener().onRefreshPreferences( view, showTimesheetTimer, showInOutScanner, showInOutTimer );
		}
	}
}
