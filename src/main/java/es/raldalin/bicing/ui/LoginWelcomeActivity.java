/*
 * Shows a welcome screen whose four texts come from LocalizedStrings and, on OK, opens
 * UserDataActivity with showRegister set, under request code 1. When that screen returns RESULT_OK
 * for code 1, this activity passes RESULT_OK on to its own caller and finishes; any other result
 * leaves it open.
 */
package es.raldalin.bicing.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import es.raldalin.bicing.R;
import es.raldalin.bicing.utils.AnalyticsTracker;
import es.raldalin.bicing.utils.LocalizedStrings;

public class LoginWelcomeActivity extends Activity
{
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        // A result other than RESULT_OK, such as a back press, leaves this screen open so OK can
        // be pressed again.
        if ( requestCode == 1 && resultCode == Activity.RESULT_OK )
        {
            setResult( Activity.RESULT_OK );
            finish();
        }
    }

    public void onClickLoginWelcomeOk( View v )
    {
        Intent i = new Intent( this, UserDataActivity.class );
        i.putExtra( "showRegister", true );

        // Request code 1 is the value onActivityResult checks for.
        startActivityForResult( i, 1 );
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.loginwelcome_activity );

        AnalyticsTracker.getInstance().trackScreen( "/gameWelcome" );

        LocalizedStrings locStrings = LocalizedStrings.getInstance();

        TextView titleText = (TextView) findViewById( R.id.headerTextView );
        titleText.setText( locStrings.get( this, "viubicing_title" ) );

        TextView subtitleText = (TextView) findViewById( R.id.sectionTitleTextView );
        subtitleText.setText( locStrings.get( this, "viubicing_subtitle" ) );

        TextView text = (TextView) findViewById( R.id.textTextView );
        text.setText( locStrings.get( this, "viubicing_text" ) );

        Button okButton = (Button) findViewById( R.id.okButton );
        okButton.setText( locStrings.get( this, "viubicing_ok" ) );
    }
}
