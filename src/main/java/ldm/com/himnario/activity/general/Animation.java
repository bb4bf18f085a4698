/*
 * Shows the animation layout for five seconds and then closes itself.
 */
package ldm.com.himnario.activity.general;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import ldm.com.himnario.R;

public class Animation extends AppCompatActivity {

    Activity activity;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_animation);
        activity = this;
        // Finishes after 5000 milliseconds on the main thread's looper, with no user input.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                activity.finish();
            }
        }, 5000);
    }

    private void start() {
    }
}
