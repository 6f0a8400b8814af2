/*
 * Shows the signed-in user's profile and offers Google and Facebook sign-in when there is no
 * Firebase user. A Google sign-in result arrives in onActivityResult and goes to
 * firebaseAuthWithGoogle, while a Facebook result is forwarded to callbackManager and ends in
 * firebaseAuthWithFacebook. Both exchange the provider token for a Firebase credential, post the
 * user to the wallpaper service and then call loadUserProfile. loadUserProfile fetches the user
 * record and then the user's likes, fills MainActivity.preferencesCache and
 * MainActivity.lastLayoutId, and posts a CashUpdateEvent that onMessageEvent writes into the
 * hotlist badge. A modal progress dialog opened when sign-in starts is closed through
 * hideProgressDialog on the failure branches and after the likes request.
 */
package es.zalmedex.wallpaper.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import com.facebook.AccessToken;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.UserInfo;

import retrofit2.Response;

import es.zalmedex.wallpaper.Helper.FirebaseAuthHelper;
import es.zalmedex.wallpaper.Helper.ImageLoader;
import es.zalmedex.wallpaper.Helper.events.CashUpdateEvent;
import es.zalmedex.wallpaper.Modelos.ResponseModel;
import es.zalmedex.wallpaper.Modelos.Usuario;
import es.zalmedex.wallpaper.Modelos.likes;
import es.zalmedex.wallpaper.R;
import es.zalmedex.wallpaper.activitys.MainActivity;
import es.zalmedex.wallpaper.api.ApiClient;
import es.zalmedex.wallpaper.api.WallpaperService2;
import es.zalmedex.wallpaper.fragments2.NewWallpapersFragment;
import es.zalmedex.wallpaper.fragments2.StoredWallpapersFragment;
import es.zalmedex.wallpaper.fragments2.TopWallpapersFragment;
import es.zalmedex.wallpaper.otros.TokenPurchaseDialog;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserProfileFragment extends Fragment implements TabLayout.OnTabSelectedListener{

    /**
     * Creates a new page fragment for each position on request. Because getItemPosition reports
     * every page as gone, notifyDataSetChanged rebuilds all pages, and that is how loadUserProfile
     * and the resume hooks refresh the lists.
     */
    public class ProfilePagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Number of pages, taken from the tab count at construction (three in onCreateView);
         * getItem maps only positions 0 to 2, so the count has to match the tabs.
         */
        int pageCount;

        public ProfilePagerAdapter(FragmentManager fm, int numberofTabs) {
            super(fm);
            this.pageCount = numberofTabs;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and recreate each page on notifyDataSetChanged
            // instead of keeping the existing fragments.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // Positions follow the order in which onCreateView adds the tabs: 0 is the
            // R.string.tab_descargas tab, 1 is tab_fav and 2 is tab_publicaciones.
            switch (position) {
                case 0:
                    fragment = new StoredWallpapersFragment();
                    break;
                case 1:
                    fragment = new TopWallpapersFragment();
                    break;
                case 2:
                    fragment = new NewWallpapersFragment();
                    break;

            }
            return fragment;
        }

        @Override
        public int getCount() {
            return pageCount;
        }
    }

    /**
     * Built in onCreateView and auto-managed by the hosting activity; signIn needs it to obtain
     * the Google sign-in intent.
     */
    private GoogleApiClient googleApiClient;

    View rootView;

    /**
     * Shared by both sign-in flows; each flow replaces it with a new ProgressDialog.show, and
     * hideProgressDialog allows it to still be null.
     */
    ProgressDialog progressDialog;


    // Elementos para la vista de usuario
    TextView nameText;
    SimpleDraweeView avatarImage;
    SignInButton googleSignInButton;
    LoginButton facebookLoginButton;
    /**
     * Receives Facebook login results, which onActivityResult forwards for any request code other
     * than 0.
     */
    CallbackManager callbackManager;
    TextView downloadsText;
    TextView uploadsText;

    private ViewPager viewPager;
    private TabLayout tabLayout;
    ProfilePagerAdapter pagerAdapter;

    // Hotlist
    TextView hotCountText;

    /**
     * Runs once Google sign-in has returned an account: Firebase sign-in, then postUser, then
     * loadUserProfile, with the dialog open for the whole chain.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        progressDialog = ProgressDialog.show(getActivity(),getString(R.string.dlogin_title),getString(R.string.dlogin_message), true);

        // The id token exists because onCreateView's GoogleSignInOptions call requestIdToken; no
        // access token is passed.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        // The listener is registered against the activity, so the Tasks API drops it when that
        // activity stops.
        FirebaseAuthHelper.getAuth().signInWithCredential(credential)
                .addOnCompleteListener((MainActivity) getActivity(), new OnCompleteListener<Object>() {
                    @Override
                    public void onComplete(Task<Object> task) {
                        if (task.isSuccessful()) {
                            String name = FirebaseAuthHelper.getCurrentUser().getDisplayName();
                            String email = FirebaseAuthHelper.getCurrentUser().getEmail();
                            String uid = FirebaseAuthHelper.getCurrentUser().getUid().toString();
                            String photoUrl = null;

                            // avatar
                            if(FirebaseAuthHelper.getCurrentUser().getPhotoUrl() != null)
                                photoUrl = String.valueOf(FirebaseAuthHelper.getCurrentUser().getPhotoUrl());
                            // When the Firebase user has no photo, a fixed default image URL is
                            // sent so the photo field is never null.
                            if(photoUrl == null)
                                photoUrl = "http://images.example/wallpaper2/wallpaper3d.png";
                            // Agregar usuario
                            ApiClient.create(WallpaperService2.class)
                                    .postUser(
                                            RequestBody.create(MediaType.parse("text/plain"), name),
                                            RequestBody.create(MediaType.parse("text/plain"), email),
                                            RequestBody.create(MediaType.parse("text/plain"), photoUrl),
                                            RequestBody.create(MediaType.parse("text/plain"), FirebaseAuthHelper.getCurrentUser().getUid())).enqueue(new retrofit2.Callback<ResponseModel>() {
                                // On success the dialog stays open, because loadUserProfile closes
                                // it after the likes arrive; any other status closes it here.
                                @Override
                                public void onResponse(retrofit2.Call<ResponseModel> call, Response<ResponseModel> response) {
                                    if(response.isSuccessful())
                                        loadUserProfile();
                                    else
                                        hideProgressDialog();
                                }

                                @Override
                                public void onFailure(retrofit2.Call<ResponseModel> call, Throwable t) {
                                    hideProgressDialog();
                                }
                            });

                        } else {
                            hideProgressDialog();
                            // Only the Google path logs and toasts a failed credential sign-in;
                            // the Facebook path just closes the dialog.
                            Log.w("MAINACTIVITY", "signInWithCredential:failure", task.getException());
                            Toast.makeText(FacebookSdk.getApplicationContext(),
                                    "Authentication failed.",
                                    Toast.LENGTH_SHORT).show();
                        }

                    }
                });
    }

    /**
     * Request code 0 is the value onActivityResult tests to treat the result as Google sign-in;
     * every other code goes to Facebook.
     */
    private void signIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        startActivityForResult(signInIntent, 0);
    }

    /**
     * Loads the profile for the current Firebase user, or shows the sign-in buttons when there is
     * none. It is called from onCreateView and after either sign-in succeeds.
     */
    private void loadUserProfile() {
        // Pages are rebuilt first, whatever the sign-in state, so the tab lists match the user now
        // signed in or out.
        pagerAdapter.notifyDataSetChanged();
        if (FirebaseAuthHelper.getCurrentUser() != null) {
            googleSignInButton.setVisibility(View.INVISIBLE);
            facebookLoginButton.setVisibility(View.INVISIBLE);
            nameText.setVisibility(View.VISIBLE);

            // The likes request starts only inside the user callback, so that user.cash is
            // available when the chain ends.
            ApiClient.create(WallpaperService2.class)
                    .getUser(FirebaseAuthHelper.getCurrentUser().getUid())
                    .enqueue(new retrofit2.Callback<Usuario>() {
                        @Override
                        public void onResponse(retrofit2.Call<Usuario> call, Response<Usuario> response) {
                            if (response.isSuccessful()) {
                                final Usuario user = response.body();
                                // Each field overwrites its view only when non-null, so a partial
                                // record leaves the earlier text in place.
                                if(user.nombre != null)
                                    nameText.setText(user.nombre);
                                if(user.imagen != null)
                                    ImageLoader.loadDraweeImage(avatarImage,user.imagen, UserProfileFragment.this.getActivity(), R.drawable.wallpaper3d);
                                if(user.descargas != null)
                                    downloadsText.setText(user.descargas);
                                if(user.subidas != null)
                                    uploadsText.setText(user.subidas);
                                // Likes del usuario
                                ApiClient.create(WallpaperService2.class)
                                        .getUserLikes(FirebaseAuthHelper.getCurrentUser().getUid())
                                        .enqueue(new retrofit2.Callback<List<likes>>() {
                                            @Override
                                            public void onResponse(retrofit2.Call<List<likes>> call, Response<List<likes>> response) {
                                                // An error status has no body: as on a failure.
                                                if (!response.isSuccessful()) {
                                                    hideProgressDialog();
                                                    return;
                                                }
                                                // The cache is replaced, not merged, so wallpapers
                                                // no longer liked drop out. Key and value are both
                                                // getWallpaper(); for example, likes "a" and "b"
                                                // give {a=a, b=b}.
                                                MainActivity.preferencesCache = new HashMap<String, String>();
                                                for (likes like : response.body()) {
                                                    MainActivity.preferencesCache.put(like.getWallpaper(), like.getWallpaper());
                                                }
                                                // Badges built later in onCreateOptionsMenu read
                                                // lastLayoutId. The event updates the badges of
                                                // subscribers that are already registered, which is
                                                // between their onResume and onPause.
                                                MainActivity.lastLayoutId = user.cash;
                                                EventBus.getDefault().post(new CashUpdateEvent(user.cash));
                                                hideProgressDialog();
                                            }

                                            @Override
                                            public void onFailure(retrofit2.Call<List<likes>> call, Throwable t) {
                                                hideProgressDialog();
                                            }
                                        });
                            } else {
                                hideProgressDialog();
                            }
                        }

                        @Override
                        public void onFailure(retrofit2.Call<Usuario> call, Throwable t) {
                            hideProgressDialog();
                        }
                    });
        } else {
            // Mostrar la pantalla si el usuario no ha iniciado sesion
            googleSignInButton.setVisibility(View.VISIBLE);
            // Signed-out state: both sign-in buttons are shown and the name is hidden; no dialog
            // is touched on this branch.
            facebookLoginButton.setVisibility(View.VISIBLE);
            nameText.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * The null check covers the case where no sign-in has started, and isShowing avoids dismissing
     * a dialog that is already closed.
     */
    void hideProgressDialog(){
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    // Pestañas
    @Override
    public void onTabReselected(TabLayout.Tab e) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab e) {

    }

    @Override
    public void onTabSelected(TabLayout.Tab e) {
        // Tab-to-pager direction of the sync; onPageSelected in onCreateView covers pager-to-tab.
        viewPager.setCurrentItem(e.getPosition());
    }

    /**
     * Facebook counterpart of firebaseAuthWithGoogle: same chain of Firebase sign-in, postUser and
     * loadUserProfile, with a photo URL built from the Facebook uid.
     */
    public void firebaseAuthWithFacebook(AccessToken token) {
        progressDialog = ProgressDialog.show(getActivity(),getString(R.string.dlogin_title),getString(R.string.dlogin_message), true);

        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        FirebaseAuthHelper.getAuth().signInWithCredential(credential)
                .addOnCompleteListener((MainActivity) getActivity(), new OnCompleteListener<Object>() {
                    @Override
                    public void onComplete(Task<Object> task) {
                        if (task.isSuccessful()) {
                            String name = FirebaseAuthHelper.getCurrentUser().getDisplayName();
                            String email = FirebaseAuthHelper.getCurrentUser().getEmail();
                            String uid = FirebaseAuthHelper.getCurrentUser().getUid().toString();
                            String fbUID = "";
                            // Keeps the uid of the last provider entry whose id is "facebook.com";
                            // fbUID stays empty when there is no such entry.
                            for (UserInfo userInfo : FirebaseAuthHelper.getCurrentUser().getProviderData()) {
                                fbUID="facebook.com".equals(userInfo.getProviderId())?userInfo.getUid():fbUID;
                            }
                            // Facebook Graph picture URL at height 500; when fbUID is empty, that
                            // path segment is empty.
                            String photoUrl = "https://graph.facebook.com/"+fbUID+"/picture?height=500";
                            // Agregar usuario
                            ApiClient.create(WallpaperService2.class)
                                    .postUser(
                                            RequestBody.create(MediaType.parse("text/plain"), name),
                                            RequestBody.create(MediaType.parse("text/plain"), email),
                                            RequestBody.create(MediaType.parse("text/plain"), photoUrl),
                                            RequestBody.create(MediaType.parse("text/plain"), FirebaseAuthHelper.getCurrentUser().getUid())).enqueue(new retrofit2.Callback<ResponseModel>() {
                                @Override
                                public void onResponse(retrofit2.Call<ResponseModel> call, Response<ResponseModel> response) {
                                    if(response.isSuccessful())
                                        loadUserProfile();
                                    else
                                        hideProgressDialog();
                                }

                                @Override
                                public void onFailure(retrofit2.Call<ResponseModel> call, Throwable t) {
                                    hideProgressDialog();
                                }
                            });

                        } else {
                            hideProgressDialog();
                        }

                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Google results use request code 0 from signIn. Everything else goes to the Facebook
        // callbackManager, which reaches this fragment because of setFragment(this).
        if (requestCode == 0) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

            // A failed or cancelled Google sign-in does nothing here; no dialog is open yet, since
            // firebaseAuthWithGoogle opens it.
            if (result.isSuccess()) {
                // Authentication Successful
                GoogleSignInAccount account = result.getSignInAccount();

                firebaseAuthWithGoogle(account);

            }
        } else {
            // Facebook Sign In
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The shared menu resource is reused; the search and type items are hidden on this screen.
        inflater.inflate(R.menu.menu_multi_select, menu);

        menu.findItem(R.id.action_search).setVisible(false);
        MenuItem item = menu.findItem(R.id.menu_hotlist);
        View view = item.getActionView();
        hotCountText = (TextView) view.findViewById(R.id.hotlist_hot);
        // The badge starts from the cached MainActivity.lastLayoutId until a CashUpdateEvent
        // replaces it.
        hotCountText.setText(MainActivity.lastLayoutId);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a signed-in user gets the purchase dialog, shown in the activity's
                // framework fragment manager with the tag "perfil".
                if(FirebaseAuthHelper.getCurrentUser() != null){
                    TokenPurchaseDialog tokenPurchaseDialog = new TokenPurchaseDialog();
                    tokenPurchaseDialog.show(getActivity().getFragmentManager(), "perfil");
                }
            }
        });

        menu.findItem(R.id.menu_type).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        /* Inflate the layout for this fragment */
        rootView = inflater.inflate(R.layout.fragment_user_profile, container, false);
        // Without this call the fragment's onCreateOptionsMenu is not called.
        setHasOptionsMenu(true);

        nameText = (TextView) rootView.findViewById(R.id.nombreUsuario);
        downloadsText = (TextView) rootView.findViewById(R.id.descargas);
        uploadsText = (TextView) rootView.findViewById(R.id.subidas);
        avatarImage = (SimpleDraweeView) rootView.findViewById(R.id.imagenUsuario);

        // Google Login Button
        googleSignInButton = (SignInButton) rootView.findViewById(R.id.loginbtn);
        // requestIdToken with the web client id provides the id token that firebaseAuthWithGoogle
        // exchanges; profile and email supply the name and email that are posted.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestProfile()
                .requestEmail()
                .build();
        // Configure Google Sign In
        googleApiClient = new GoogleApiClient.Builder(FacebookSdk.getApplicationContext())
                .enableAutoManage(getActivity(), new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        // Connection failures of the auto-managed client only show the error
                        // message in a toast.
                        Toast.makeText(FacebookSdk.getApplicationContext(), connectionResult.getErrorMessage(), Toast.LENGTH_SHORT).show();
                    }
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        googleSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });

        // Must exist before registerCallback below and before any Facebook result reaches
        // onActivityResult.
        callbackManager = CallbackManager.Factory.create();
        facebookLoginButton = (LoginButton) rootView.findViewById(R.id.login_button);
        // add Permissions
        facebookLoginButton.setReadPermissions("email", "public_profile");
        // Makes the Facebook login activity return its result to this fragment's onActivityResult
        // instead of the activity's.
        facebookLoginButton.setFragment(this);
        // Callback registration
        FacebookCallback<LoginResult> loginCallback = new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // A successful Facebook login continues to Firebase with its access token; cancel
                // and error are ignored.
                firebaseAuthWithFacebook(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

            }
        };
        LoginManager.getInstance().registerCallback(callbackManager, loginCallback);

        // Pestañas
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        tabLayout.setSelectedTabIndicatorColor(Color.BLACK);
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.tab_descargas)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.tab_fav)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.tab_publicaciones)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        // A limit of 3 keeps all three pages alive while the user swipes between them.
        viewPager.setOffscreenPageLimit(3);
        // The child fragment manager ties the page fragments to this fragment; the page count
        // comes from the three tabs added above.
        pagerAdapter = new ProfilePagerAdapter(getChildFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setOnTabSelectedListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Pager-to-tab direction of the sync, so swiping also moves the tab indicator.
                tabLayout.getTabAt(position).select();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });
        LinearLayout layoutDet = (LinearLayout) rootView.findViewById(R.id.layoutdetalles);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Colour stored as an ARGB int, with 0xFF3F51B5 used when none is saved.
        Integer colorfinal = pref.getInt("colorapp", 0xFF3F51B5);
        layoutDet.setBackgroundColor(colorfinal);

        // With a Firebase user remembered from earlier, the profile loads at once, and no progress
        // dialog is open on this path.
        loadUserProfile();

        return rootView;
    }

    // Eventos
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CashUpdateEvent event) {
        // hotCountText comes from onCreateOptionsMenu; ThreadMode.MAIN delivers the event on the
        // UI thread so the view can be touched.
        this.hotCountText.setText(event.cash);
    }

    @Override
    public void onPause() {
        // Paired with the registration in onResume, so events reach this fragment only while it is
        // resumed.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // MainActivity.videoWallpaperActive is consumed here: it is cleared and the pages are
        // rebuilt once.
        if(MainActivity.videoWallpaperActive ) {
            MainActivity.videoWallpaperActive = false;
            pagerAdapter.notifyDataSetChanged();
        }
        EventBus.getDefault().register(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Covers a pager making this fragment visible without a new onResume; the flag is consumed
        // the same way.
        if(isVisibleToUser && MainActivity.videoWallpaperActive) {
            MainActivity.videoWallpaperActive = false;
            pagerAdapter.notifyDataSetChanged();
        }
    }
}
