/*
 * Splash activity that shows a full-screen layout with a coloured status bar. After 4 seconds it
 * opens Grid_screen and finishes itself, so Back does not return to the splash.
 */
package com.pelvavex.photosuit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.proappstu.idwallet.R;

public class Splash_screen extends LocalBaseActivity {

    Window window;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so that it is in effect when the window and
        // content are created.
        setTheme(R.style.AppBaseCustomTheme);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(getResources().getColor(R.color.bglightt));

        // The Handler is created on the main thread, so the Runnable runs on the UI thread after
        // 4000 ms.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                Intent i = new Intent(Splash_screen.this, Grid_screen.class);
                startActivity(i);
                finish();
            }
        }, 4000);
    }
}
