/*
 * Main screen that hosts a fragment container and a navigation drawer built from resources and
 * then from CUEData observed on a view model. onCreate builds the drawer with null data; each
 * non-null update rebuilds it with remote titles, theme color, header image and custom link items.
 * Picking a custom item opens its URL in a WebViewFragment at once, while built-in items are only
 * recorded and swapped in onDrawerClosed. Users can't open the drawer unless the launching intent
 * sets the navigation extra.
 */
package com.selrodor.live;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Keep;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.airbnb.lottie.LottieAnimationView;
import com.selrodor.live.fragments.CUEDemoListFragment;
import com.selrodor.live.fragments.CUEHelpFragment;
import com.selrodor.live.fragments.CUEInfoFragment;
import com.selrodor.live.fragments.CUELightShowFragment;
import com.selrodor.live.fragments.WebViewFragment;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUEMenuItem;
import com.selrodor.live.utils.ImageLoader;
import com.selrodor.live.utils.LiveDataUtils;
import com.selrodor.live.utils.LottieUtils;
import com.selrodor.live.utils.SupportFragmentUtils;
import com.selrodor.live.utils.helpers.CueContentLocalizer;
import com.selrodor.live.utils.helpers.ResourceLoader;
import com.selrodor.live.view.MenuItemTinter;
import com.selrodor.live.viewmodel.CUEDataViewModel;
import com.google.android.material.navigation.NavigationView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

@Keep
public class CUEActivity extends AppCompatActivity implements DrawerLayout.DrawerListener,
        NavigationView.OnNavigationItemSelectedListener, androidx.lifecycle.LifecycleOwner {

    private static final String TAG = "CUEMainActivity";
    public static final String EXTRA_CUE_API_KEY = "arg:api_key";
    public static final String EXTRA_CUE_TRIGGER = "arg:trigger";
    public static final String EXTRA_IGNORE_TRIVIA_WINNER_PRIZE = "arg:ignore_trivia_winner_prize";
    public static final String EXTRA_IGNORE_TRIVIA_LOSER_PRIZE = "arg:ignore_trivia_loser_prize";
    public static final String EXTRA_CUE_ENABLE_NAVIGATION_MENU = "arg:enable_navigation_menu";

    private DrawerLayout mDrawerLayout;
    /**
     * Set when a selection changes the current item; onDrawerClosed consumes it and resets it.
     */
    private boolean mSwitchLayout = false;
    /**
     * Starts on the live item, so picking live first causes no swap.
     */
    private int mCurrentNavItemId = ViewIds.nav_live;
    private CUEFragment mCUEFragment;
    /**
     * Latest data given to initNavigationDrawer; null until the observer delivers. Selection reads
     * its custom menu.
     */
    private CUEData mCueData;
    /**
     * Null updates are ignored, so the drawer built from resources stays until real data arrives.
     */
    private final Observer<CUEData> mDataObserver = new Observer<CUEData>() {
        @Override
        public void onChanged(CUEData data) {
            if (data != null) {
                onCueData(data);
            }
        }
    };

    /**
     * False when there are no extras or the flag is absent.
     */
    private boolean hasNavigationMenu() {
        final Bundle args = getIntent().getExtras();
        return args != null && args.getBoolean(EXTRA_CUE_ENABLE_NAVIGATION_MENU, false);
    }

    /**
     * Rebuilds the whole drawer on every call. With null data, as from onCreate, it uses the
     * resource titles and the bundled header image.
     */
    private void initNavigationDrawer(final CUEData cueData) {
        mCueData = cueData;
        mDrawerLayout = findViewById(ViewIds.cue_drawer_layout);
        // Added once however often the drawer is rebuilt.
        mDrawerLayout.removeDrawerListener(this);
        mDrawerLayout.addDrawerListener(this);
        NavigationView navigationView = findViewById(ViewIds.cue_navigation_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setItemIconTintList(null);

        boolean isNavEnabled = hasNavigationMenu();
        if (!isNavEnabled) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        //Applying the theme color to the header view
        final int themeColor = CueContentLocalizer.getThemeColor(this, cueData);
        View header = findViewById(ViewIds.cue_navigation_header);
        if (header != null) {
            header.setBackgroundColor(themeColor);
        }

        //Applying the theme color to the animation of the header view
        LottieAnimationView animationView = findViewById(ViewIds.cue_navigation_animation);
        LottieUtils.tint(animationView, themeColor);

        //Applying the Image to the header view
        String image = cueData != null ? cueData.getClientImageUrl() : null;
        ImageView imageView = findViewById(ViewIds.cue_navigation_image);
        if (!TextUtils.isEmpty(image)) {
            ImageLoader.loadImage(imageView, image);
        } else if (imageView != null) {
            imageView.setImageResource(DrawableIds.cue_header);
        }
        Menu menu = navigationView.getMenu();
        // Clearing before inflating makes each rebuild start from the resource menu alone, so
        // custom items from earlier data don't pile up.
        menu.clear();
        getMenuInflater().inflate(MenuIds.main_drawer_view, menu);
        String[] resourceTitles = getResources().getStringArray(ArrayRes.cue_menu);
        // Titles match by position: remote entry i names the i-th inflated item, and a null entry
        // falls back to the resource title at the same index.
        String[] remoteTitles = cueData != null ? cueData.getMenuTexts() : resourceTitles;

        for (int index = 0; index < menu.size(); index++) {
            MenuItem menuItem = menu.getItem(index);
            if (remoteTitles[index] != null) {
                menuItem.setTitle(remoteTitles[index]);
            } else {
                menuItem.setTitle(resourceTitles[index]);
            }
            // Each inflated icon is cast to a layer drawable whose color layer takes the theme
            // color.
            LayerDrawable icon = (LayerDrawable) menuItem.getIcon();
            ColorDrawable colorDrawable = (ColorDrawable) icon.findDrawableByLayerId(ViewIds.cue_menu_color);
            colorDrawable.setColor(themeColor);
        }

        //Hide if microphone screen is disabled
        if (!getResources().getBoolean(BoolResources.cue_show_microphone_screen)) {
            MenuItem microphone = menu.findItem(ViewIds.nav_demo);
            microphone.setVisible(false);
        }

        CUEMenuItem[] items = cueData != null ? cueData.getCustomMenu() : null;
        if (items != null) {
            // Custom items get ids 1, 2, 3 in array order, and selection maps an id back to index
            // id - 1; the second custom item has id 2 and reads items[1]. Each is placed after the
            // current items.
            int id = 1;
            for (final CUEMenuItem item : items) {
                final MenuItem customMenuItem = menu.add(ViewIds.navigation_group, id++, menu.size(), item.getTitle());
                // Placeholder icon, kept if the remote load yields null.
                customMenuItem.setIcon(DrawableIds.cue_menu_live);
                String url = item.getIcon();
                if (!TextUtils.isEmpty(url)) {
                    ResourceLoader.loadDrawable(this, url, new Function1<Drawable, Unit>() {
                        @Override
                        public Unit invoke(final Drawable drawable) {
                            if (drawable != null) {
                                // The icon is set on the UI thread, since the callback may run
                                // elsewhere.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        customMenuItem.setIcon(drawable);
                                    }
                                });
                            }
                            return null;
                        }
                    });
                }
            }
        }
        // Runs after the custom items are added, so they are tinted too.
        for (int index = 0; index < menu.size(); index++) {
            MenuItem menuItem = menu.getItem(index);
            MenuItemTinter.tint(this, menuItem, 6);
        }
    }

    private void onCueData(CUEData data) {
        initNavigationDrawer(data);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first, then lets fragments handle it, and only then uses the
        // default.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else if (!SupportFragmentUtils.handleBackPress(getSupportFragmentManager())) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.cue_activity_main);
        // Built before anything else so mDrawerLayout is set for back presses and the drawer
        // callbacks.
        initNavigationDrawer(null);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mCUEFragment = (CUEFragment) getSupportFragmentManager().findFragmentById(ViewIds.cue_fragment);
        // Later data rebuilds the drawer through mDataObserver.
        LiveDataUtils.reObserve(ViewModelProviders.of(this).get(CUEDataViewModel.class).getCueData(), this, mDataObserver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            mDrawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        try {
            int itemID = item.getItemId();
            CUEMenuItem[] items = mCueData != null ? mCueData.getCustomMenu() : null;
            // An id from 1 up to the number of custom items counts as a custom item, and its URL
            // opens in a WebViewFragment right away.
            if (items != null && itemID <= items.length) {
                String title = items[itemID - 1].getTitle();
                String url = items[itemID - 1].getUrl();
                mCUEFragment.switchFragment(WebViewFragment.newInstance(url, title));
            }

            item.setChecked(true);
            // True only when the id changed: tapping live while live is current leaves it false,
            // so nothing is swapped on close.
            mSwitchLayout = mCurrentNavItemId != item.getItemId();
            mCurrentNavItemId = item.getItemId();
        } finally {
            // The drawer closes even if the lookup throws; the exception still propagates.
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }
        return true;
    }

    @Override
    public void onDrawerSlide(View view, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(View view) {
    }

    @Override
    public void onDrawerClosed(View view) {
        // Swaps the fragment only after the drawer has closed. Custom item ids match none of the
        // four branches, so for them only the flag resets.
        if (!mSwitchLayout) {
            return;
        }
        if (mCurrentNavItemId == ViewIds.nav_live) {
            mCUEFragment.switchFragment(CUELightShowFragment.newInstance());
        } else if (mCurrentNavItemId == ViewIds.nav_demo) {
            mCUEFragment.switchFragment(CUEDemoListFragment.newInstance());
        } else if (mCurrentNavItemId == ViewIds.nav_help) {
            mCUEFragment.switchFragment(CUEHelpFragment.newInstance());
        } else if (mCurrentNavItemId == ViewIds.nav_info) {
            mCUEFragment.switchFragment(CUEInfoFragment.newInstance());
        }
        mSwitchLayout = false;
    }

    @Override
    public void onDrawerStateChanged(int state) {
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Clears Fresco's memory caches only at critical memory and when the resource flag allows
        // it; the initialization check keeps the pipeline from being used before Fresco is set up.
        if (level == android.content.ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL && getResources().getBoolean(BoolResources.cue_clean_fresco_cache_on_low_memory)) {
            if (com.facebook.drawee.backends.pipeline.Fresco.hasBeenInitialized()) {
                com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().clearMemoryCaches();
            }
        }
    }
}
