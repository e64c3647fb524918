/*
 * Builds the about screen from its layout, puts the app name and icon in the action bar, and makes
 * the banner image start a browsable view intent for the landing page address kept in string
 * resources; all of this happens once, in onCreate.
 */
package hr.solmefen.lokovoznja;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

/**
 * About screen: the app's name and a short text; the banner opens the landing page.
 */
public class AboutUsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        CharSequence title = getString(R.string.app_name);
        setTitle(title);
        // The icon set on the next line only appears once showing home is enabled here.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_actionbaricon);

        ImageView img = (ImageView) findViewById(R.id.relagoputnibanner);
        img.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // The address comes from a string resource, so changing the landing page needs no
                // code change.
                intent.setData(Uri.parse(getString(R.string.SolmefenLoccoLandingPage)));
                startActivity(intent);
            }
        });
    }
}
