/*
 * Shows the splash layout with the app name as title, then after a fixed delay opens MainActivity
 * and finishes itself. The delayed step runs through a Handler, and onDestroy removes it so the
 * main screen does not open after the splash is gone.
 */
package hr.solmefen.lokovoznja;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class SplashScreenActivity extends Activity {

    /**
     * 2500 ms before the main screen opens.
     */
    private final int SPLASH_DISPLAY_LENGTH = 2500;
    /**
     * Created with the activity on the main thread, so the posted Runnable runs on the UI thread.
     */
    private final Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        CharSequence title = getString(R.string.app_name);
        setTitle(title);
        handler.postDelayed(new Runnable(){
            @Override
            public void run() {
                Intent mainIntent = new Intent(SplashScreenActivity.this,MainActivity.class);
                // CLEAR_TOP removes any activities above an existing MainActivity in the task.
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                SplashScreenActivity.this.startActivity(mainIntent);
                // Finishing removes the splash from the back stack, so Back from the main screen
                // does not return here.
                SplashScreenActivity.this.finish();
            }
        }, SPLASH_DISPLAY_LENGTH);
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash, e.g. with Back, cancels the pending opening of the main screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
