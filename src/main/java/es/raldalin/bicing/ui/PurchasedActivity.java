/*
 * Fetches the user's purchased items through ApiClient and lists them in an ExpandableListView
 * backed by a PurchasedAdapter. A null purchasedItems list stands for a load in progress;
 * refreshViews derives from it whether the wait view or the empty message is shown and then tells
 * the adapter to redraw. Each load, from onCreate or the refresh button, cancels the previous
 * request and hands new success and error listeners, each given this activity, to the client.
 */
package es.raldalin.bicing.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import es.raldalin.bicing.R;
import es.raldalin.bicing.data.ApiClient;
import es.raldalin.bicing.model.PurchasedItem;
import es.raldalin.bicing.utils.AnalyticsTracker;
import es.raldalin.bicing.utils.DialogUtils;
import es.raldalin.bicing.utils.LocalizedStrings;

import java.text.DateFormat;
import java.util.ArrayList;

public class PurchasedActivity extends FragmentActivity
{
    @SuppressWarnings( "unused" )
    private static final String TAG = PurchasedActivity.class.getSimpleName();

    DateFormat dateFormat;

    private PurchasedAdapter adapter;

    /**
     * refreshViews reads null as loading and an empty list as nothing to show.
     */
    ArrayList<PurchasedItem> purchasedItems;
    private ExpandableListView purchasedListView;
    com.android.volley.Request request;

    private TextView emptyTextView;
    private View waitView;

    private void loadPurchasedItems()
    {
        // Clearing the list first makes the next refreshViews show the wait view and hide the
        // empty message.
        purchasedItems = null;

        refreshViews();

        // A request from an earlier load is passed to cancel() before it is replaced.
        if ( request != null )
        {
            request.cancel();
        }

        final ApiClient client = ApiClient.getInstance( this );

        // The returned request is kept so that the next load can cancel it.
        request = client.getPurchasedItems( new PurchasedSuccessListener( this ), new PurchasedErrorListener( this ) );
    }

    public void onClickPurchasedItem( View view )
    {
    }

    public void onClickPurchasedItemsRefresh( View view )
    {
        loadPurchasedItems();
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.purchased_activity );

        dateFormat = DateFormat.getDateInstance( DateFormat.SHORT );

        AnalyticsTracker analytics = AnalyticsTracker.getInstance();
        analytics.trackScreen( "/purchasedItems" );

        waitView = findViewById( R.id.waitView );

        purchasedListView = (ExpandableListView) findViewById( R.id.purchasedListView );

        adapter = new PurchasedAdapter( this );

        purchasedListView.setAdapter( adapter );
        purchasedListView.setDividerHeight( DialogUtils.dpToPx( this, -10 ) );

        emptyTextView = (TextView) findViewById( R.id.emptyTextView );

        // Must run after waitView, emptyTextView and adapter are set, because refreshViews uses
        // all three.
        loadPurchasedItems();

        final LocalizedStrings locStrings = LocalizedStrings.getInstance();

        TextView titleText = (TextView) findViewById( R.id.headerTextView );
        titleText.setText( locStrings.get( this, "purchased_title" ) );

        emptyTextView.setText( locStrings.get( this, "purchased_empty" ) );
    }

    final void refreshViews()
    {
        // Null gives empty text GONE and wait VISIBLE; an empty list gives empty text VISIBLE and
        // wait GONE; a list of three items hides both.
        emptyTextView.setVisibility( ( purchasedItems == null || purchasedItems.size() > 0 ) ? View.GONE : View.VISIBLE );
        waitView.setVisibility( purchasedItems == null ? View.VISIBLE : View.GONE );

        adapter.notifyDataSetChanged();
    }
}
