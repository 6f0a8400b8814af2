/*
 * Runs the main screen, a three-page pager of fragments kept in step with a four-item bottom
 * navigation bar. The theme and bar colour are read from default shared preferences before the
 * layout is inflated. While the activity is resumed, a receiver for "actualizar_menu" broadcasts
 * raises red badge counts on the first two bar items. The last created instance is kept in a
 * static field so the static setters can use it as their Context. Each setter either opens the
 * system live-wallpaper picker for one of three services or, when that service already runs,
 * points it at a file under the app's theme folder named by the saved "layoutID".
 */
package es.zalmedex.wallpaper.activitys;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.facebook.FacebookSdk;
import com.google.firebase.messaging.FirebaseMessaging;
import com.luseen.spacenavigation.SpaceNavigationView;
import com.luseen.spacenavigation.SpaceItem;
import com.luseen.spacenavigation.SpaceOnClickListener;

import es.zalmedex.wallpaper.Helper.CustomToast;
import es.zalmedex.wallpaper.R;
import es.zalmedex.wallpaper.fragments.UserProfileFragment;
import es.zalmedex.wallpaper.fragments.WallpaperListFragment;
import es.zalmedex.wallpaper.fragments.WallpaperListFragment2;
import es.zalmedex.wallpaper.otros.TokenPurchaseDialog;
import es.zalmedex.wallpaper.wallpaper.LwpStart;
import es.zalmedex.wallpaper.wallpaper.extrawallpaper.gif.MaterialLiveWallpaperService;
import es.zalmedex.wallpaper.wallpaper.extrawallpaper.video.VideoWallpaper;

import java.util.HashMap;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    public static HashMap<String, String> preferencesCache;
    /**
     * Assigned in onCreate and read by the static setters and isServiceRunning as their Context,
     * so those calls assume an onCreate has already run.
     */
    private static Activity activity;
    public static boolean liveWallpaperActive = false;
    public static boolean gifWallpaperActive = false;
    public static boolean videoWallpaperActive = false;
    public static String lastLayoutId = "0";
    public static String broadcastType = "wallpaper";
    SpaceNavigationView navigation;
    ViewPager viewPager;

    private Toolbar toolbar;

    /**
     * Registered in onResume and unregistered in onPause, so badges only change while this screen
     * is in the foreground. The "tipo" extra picks the badge: "wallpaper" adds one at index 1
     * (Comunidad), "oficialwallpaper" adds one at index 0 (3D), and any other value or a missing
     * extra does nothing. For example, a badge showing 2 at index 1 is read as 2, pre-incremented
     * and shown as 3.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras() != null && intent.hasExtra("tipo")) {
                String tipo = intent.getStringExtra("tipo");
                if(tipo.equals("wallpaper")) {
                    int count = navigation.getBadgeCountAtIndex(1);
                    navigation.showBadgeAtIndex(1, ++count, Color.RED);
                } else if (tipo.equals("oficialwallpaper")){
                    int count = navigation.getBadgeCountAtIndex(0);
                    navigation.showBadgeAtIndex(0, ++count, Color.RED);
                }
            }
        }
    };
    /**
     * Does nothing before an onCreate has set the activity field (ServiceChange may change the
     * theme with no screen open). If LwpStart is not running, the system
     * live-wallpaper picker opens. If it is already running, nothing changes apart from the toast.
     */
    public static void setLwpWallpaper(){
        if (activity == null) return;
        if(!isServiceRunning(LwpStart.class.getName())) {
            Intent intent = new Intent();
            // From API 16 the intent preselects this app's LwpStart component, so the picker opens
            // on its preview; older systems only get the generic chooser, where the user has to
            // find it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                        new ComponentName(activity, LwpStart.class));
            } else {
                intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
            }
            activity.startActivity(intent);
        } else {
            CustomToast.makeCustomToast(activity, "Wallpaper colocado", 1000).show();
        }
    }
    /**
     * Scans the running services the ActivityManager reports, with Integer.MAX_VALUE lifting the
     * count limit, and returns true at the first one whose class name equals classname exactly. It
     * returns false when none match or the list is empty. It reads the static activity field, so
     * it needs onCreate to have run.
     */
    private static boolean isServiceRunning(String classname) {
        boolean isRunning = false;
        ActivityManager manager = (ActivityManager) activity.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList
                = manager.getRunningServices(Integer.MAX_VALUE);
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(classname)) {
                isRunning = true;
                return isRunning;
            }
        }
        return isRunning;
    }
    /**
     * Uses the same picker flow as setLwpWallpaper, for MaterialLiveWallpaperService. When that
     * service already runs, it is instead told to reload from a path built from the saved layout
     * id. For example, layoutID "7" gives <external storage>/Android/data/<package>/<theme
     * folder>/7/0.gif. With no saved id that path segment is empty.
     */
    public static void setGifWallpaper() {
        if(!isServiceRunning(MaterialLiveWallpaperService.class.getName())) {
            Intent intent = new Intent();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                        new ComponentName(activity, MaterialLiveWallpaperService.class));
            } else {
                intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
            }
            activity.startActivity(intent);
        } else {
            SharedPreferences pref = PreferenceManager
                    .getDefaultSharedPreferences(activity);
            String layoutId = pref.getString("layoutID", "");
            String gifFilePath = Environment.getExternalStorageDirectory() +
                    "/Android/data/" + activity.getPackageName() + "/" +
                    activity.getString(R.string.string_theme_folder) + "/" + layoutId + "/" + 0 + ".gif";
            MaterialLiveWallpaperService.notifyGifChanged(activity, gifFilePath);
            CustomToast.makeCustomToast(activity, "Wallpaper colocado", 1000).show();
        }

    }

    /**
     * Mirrors setGifWallpaper for VideoWallpaper, except that the reloaded file is 0.mp4 in the
     * same layout folder and goes to VideoWallpaper.reloadVideo.
     */
    public static void setVideoWallpaper() {
        if(!isServiceRunning(VideoWallpaper.class.getName())) {
            Intent intent = new Intent();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                        new ComponentName(activity, VideoWallpaper.class));
            } else {
                intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
            }
            activity.startActivity(intent);
        }
        else {
            SharedPreferences pref = PreferenceManager
                    .getDefaultSharedPreferences(activity);
            String layoutId = pref.getString("layoutID", "");
            String gifFilePath = Environment.getExternalStorageDirectory() +
                    "/Android/data/" + activity.getPackageName() + "/" +
                    activity.getString(R.string.string_theme_folder) + "/" + layoutId + "/" + 0 + ".mp4";
            VideoWallpaper.reloadVideo(activity, gifFilePath);
            CustomToast.makeCustomToast(activity, "Wallpaper colocado", 1000).show();
        }
    }

    /**
     * Before API 23 permissions are granted at install, so it returns true. From API 23 the seven
     * check results are OR-ed together. PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so
     * one denial is enough to make the combined value nonzero. That triggers a single request for
     * all seven with request code 1 and returns false; the answer arrives in
     * onRequestPermissionsResult.
     */
    public boolean checkPermissions(){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = this.checkSelfPermission(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) |
                    checkSelfPermission(
                            Manifest.permission.READ_EXTERNAL_STORAGE) |
                    checkSelfPermission(
                            Manifest.permission.INTERNET)|
                    checkSelfPermission(
                            Manifest.permission.ACCESS_WIFI_STATE)|
                    checkSelfPermission(
                            Manifest.permission.ACCESS_NETWORK_STATE) |
                    checkSelfPermission(
                            Manifest.permission.SET_WALLPAPER) |
                    checkSelfPermission(
                            Manifest.permission.SET_WALLPAPER_HINTS)

                    ;

            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                android.support.v4.app.ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.INTERNET,
                                Manifest.permission.ACCESS_WIFI_STATE,
                                Manifest.permission.ACCESS_NETWORK_STATE,
                                Manifest.permission.SET_WALLPAPER,
                                Manifest.permission.SET_WALLPAPER_HINTS
                        }, 1);
                return false;
            }else{
                return true;
            }
        }else{
            return true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 32459: purchase flow request code; pass the result on to the billing client
        if (requestCode == 32459 && !TokenPurchaseDialog.billingClient.a(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView, or the inflated views
        // keep the default theme. The "dark" key is the same one the settings screen's dark
        // checkbox writes.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean darTheme = sharedPref
                .getBoolean("dark", false);
        if (darTheme) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }
        super.onCreate(savedInstanceState);
        // The result is ignored, so the layout is built at once whether or not the permissions are
        // granted yet.
        checkPermissions();
        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        boolean has = sharedPref
                .getBoolean("first", false);
        // The "first" flag makes both topic subscriptions happen only on a launch that finds it
        // unset. commit writes it synchronously before the method goes on.
        if(!has) {
            FirebaseMessaging.getInstance().subscribeToTopic("menuNew");
            FirebaseMessaging.getInstance().subscribeToTopic("Notificaciones");
            sharedPref.edit().putBoolean("first", true).commit();
        }
        FacebookSdk.sdkInitialize(this);


        // Published here so the static setters get this instance as their Context; before this
        // line they see the previous instance or null.
        activity=this;
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // With three pages and a limit of 3, every page stays attached once created, so switching
        // tabs does not rebuild the fragments.
        viewPager.setOffscreenPageLimit(3);
        final MainPagerAdapter myPagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), 3);
        viewPager.setAdapter(myPagerAdapter);
        // Swipes move the bar's selection here, while bar taps move the pager in onItemClick, so
        // the two stay in sync in both directions.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                navigation.changeCurrentItem(position);
            }
        });


        navigation = (SpaceNavigationView) findViewById(R.id.navigation);
        // Restores state saved by navigation.onSaveInstanceState(outState) in onSaveInstanceState. The two calls
        // must stay paired.
        navigation.initWithSaveInstanceState(savedInstanceState);
        {
            // Four items are shown while the pager has three pages: indices 0-2 map to pages, and
            // index 3 opens the settings screen instead of paging.
            navigation.clearSpaceItems();
            navigation.addSpaceItem(new SpaceItem("3D", R.drawable.ic_home_black_24dp));
            navigation.addSpaceItem(new SpaceItem("Comunidad", R.drawable.ic_dashboard_black_24dp));
            navigation.addSpaceItem(new SpaceItem("Perfil", R.drawable.ic_action_following));
            navigation.addSpaceItem(new SpaceItem("Ajustes", R.drawable.ic_action_settings));

        }
        navigation.shouldShowFullBadgeText(true);
        navigation.setCentreButtonIconColorFilterEnabled(false);



        navigation.setSpaceOnClickListener(new SpaceOnClickListener () {
            @Override
            public void onCentreButtonClick() {
                // The centre button opens CreateActivity and leaves the current page as it is.
                Intent intent = new Intent(MainActivity.this, CreateActivity.class);
                startActivity(intent);
            }

            @Override
            public void onItemClick(int itemIndex, String itemName) {

                if (itemIndex==3){ // Si selecciona Ajustes
                    Intent intent = new Intent(MainActivity.this, OpcionesActivity.class);
                    startActivity(intent); // lanzo el menu de preferencias
                }else {
                    viewPager.setCurrentItem(itemIndex);
                }
                // Selecting an item clears its badge, which resets the count the receiver has been
                // adding to; any exception from the bar is swallowed.
                try {
                    navigation.hideBadgeAtIndex(itemIndex);
                }catch (Exception e){}
            }

            @Override
            public void onItemReselected(int itemIndex, String itemName) {
                if (itemIndex==3){ // Si selecciona Ajustes
                    Intent intent = new Intent(MainActivity.this, OpcionesActivity.class);
                    startActivity(intent); // lanzo el menu de preferencias
                }else {

                    // Reselecting a page tab also clears its badge, but here without the try used
                    // in onItemClick.
                    navigation.hideBadgeAtIndex(itemIndex);
                }
            }
        });

        // The default 0xff3f51b5 is an opaque ARGB colour, used when "colorapp" was never saved.
        // The same value fills both the action bar and the navigation bar.
        int color = sharedPref
                .getInt("colorapp", 0xff3f51b5);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
        navigation.setSpaceBackgroundColor(color);
    }

    /**
     * Maps positions 0, 1 and 2 to new instances of the two wallpaper list fragments and the
     * profile fragment. getItem runs only when the pager needs to create a fragment. count is
     * fixed at construction, 3 here.
     */
    public class MainPagerAdapter extends FragmentStatePagerAdapter {
        int count;
        public MainPagerAdapter(FragmentManager fm, int count){
            super(fm);
            this.count=count;
        }

        @Override
        public Fragment getItem(int i) {
            Fragment f = null;
            switch (i) {
                case 0: {
                    f = new WallpaperListFragment();
                    break;
                }
                case 1: {
                    f = new WallpaperListFragment2();
                    break;
                }
                case 2: {
                    f = new UserProfileFragment();
                    break;
                }
            }
            return f;
        }

        @Override
        public int getCount() {
            return count;
        }
    }
    /**
     * The unregister pairs with the register in onResume. The image pipeline's memory caches are
     * also dropped while the screen is hidden.
     */
    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(broadcastReceiver);
        com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().clearMemoryCaches();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result (WRITE_EXTERNAL_STORAGE) is inspected. If it is denied, and not
        // for good ("never ask again"), all seven permissions are requested again.
        if(grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED
                && android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])){
            checkPermissions();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("actualizar_menu");

        registerReceiver(broadcastReceiver, intentFilter);
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        navigation.onSaveInstanceState(outState);
    }
}
