/*
 * Hosts the app's fragments in one container and manages back navigation over them. onCreate loads
 * the home fragment through switchFragmentMain, which tags each back-stack entry with the
 * fragment's class name so that a repeat request returns to the existing entry instead of stacking
 * a copy. onBackPressed closes the activity rather than popping the last entry.
 */
package com.quanelin.fitness.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.ImageView;

import com.quanelin.fitness.R;
import com.quanelin.fitness.fragments.HomeFragmentNew;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = "MainActivity";
    public static Toolbar mToolbar;
    public static ImageView logout;
    private WebView web;
    private Context mContext;
    private ImageView menu;

    private static final int WS_AUTOLOGIN = 101;
    private static final int WS_LOGOFF = 102;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_screen);
        mContext = this;
        switchFragmentMain(new HomeFragmentNew());

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void switchFragmentMain(Fragment f) {
        String backStateName = f.getClass().getName();
        FragmentManager manager = getSupportFragmentManager();
        // With flags 0 this pops every entry above the newest one tagged backStateName and keeps
        // that entry; it returns false when no such entry exists, as on the first call from
        // onCreate.
        boolean fragmentPopped = manager.popBackStackImmediate(backStateName,
                0);
        if (!fragmentPopped) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.replace(R.id.frame_container, f);
            ft.addToBackStack(backStateName);
            ft.commit();
        }

    }

    @Override
    public void onBackPressed() {
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (count != 0) {
            FragmentManager.BackStackEntry backEntry = getSupportFragmentManager().getBackStackEntryAt(
                    getSupportFragmentManager().getBackStackEntryCount() - 1);
            // Popping the only entry would leave frame_container empty, so the activity is closed
            // instead.
            if (count == 1) {
                finish();

            } else {
                getSupportFragmentManager().popBackStack();

            }
        } else {
            super.onBackPressed();
        }
    }

}
