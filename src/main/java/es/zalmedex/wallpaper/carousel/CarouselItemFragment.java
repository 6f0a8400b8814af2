/*
 * Shows one wallpaper as a carousel page: a thumbnail, an optional tilt-driven parallax preview of
 * its layers, its size, layer count and price, and buttons to download, apply, delete, report and
 * like it. onCreate must run before onCreateView because it measures the screen and creates the
 * shared download map that the view reads. Download progress arrives by broadcast, through a
 * receiver registered in onResume and removed in onPause, and is matched to this page by the
 * wallpaper's carpeta. Static fields (position, downloading) are shared by every instance, while
 * the layer preview runs as a polling loop on a Handler started by loadLayers.
 */
package es.zalmedex.wallpaper.carousel;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.drawee.view.SimpleDraweeView;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.schibsted.spain.parallaxlayerlayout.ParallaxLayerLayout;
import com.schibsted.spain.parallaxlayerlayout.SensorTranslationUpdater;

import es.zalmedex.wallpaper.Helper.CustomToast;
import es.zalmedex.wallpaper.Helper.FirebaseAuthHelper;
import es.zalmedex.wallpaper.Helper.ImageLoader;
import es.zalmedex.wallpaper.Modelos.ResponseModel;
import es.zalmedex.wallpaper.Modelos.WallpaperModelo;
import es.zalmedex.wallpaper.R;
import es.zalmedex.wallpaper.activitys.MainActivity;
import es.zalmedex.wallpaper.api.ApiClient;
import es.zalmedex.wallpaper.api.WallpaperService2;
import es.zalmedex.wallpaper.otros.DownloadQueue.DownloadService;
import es.zalmedex.wallpaper.wallpaper.render.config.ThemeLoader;
import es.zalmedex.wallpaper.wallpaper.util.PurchaseChecker;
import es.zalmedex.wallpaper.wallpaper.util.WallpaperStorage;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One instance exists per carousel page; the wallpaper it shows is looked up by the position
 * stored in its arguments.
 */
public class CarouselItemFragment extends Fragment {

	/**
	 * Static, so every page shares it; it holds whatever position the most recently built view
	 * stored, and the like listener reads it.
	 */
	static int position;

	TextView applyButton;
	TextView downloadButton;
	RelativeLayout priceContainer;
	TextView priceText;
	TextView sizeText;
	TextView deleteButton;
	TextView layersLabel;
	Space spacer;
	ProgressBar progress1;
	ProgressBar progress2;
	ProgressBar progress3;
	ProgressBar progress4;
	ProgressBar progress5;
	ProgressBar progress6;
	ImageView reportButton;
	ImageView layer1;
	ImageView layer2;
	ImageView layer3;
	ImageView layer4;
	ImageView layer5;
	ImageView layer6;
	/**
	 * One entry per layer, seeded with "-1" by loadLayers and handed to ImageLoader.loadImage
	 * together with the index; layerPoller reads the entries to decide when to show the layers.
	 */
	String[] layerStates;
	WallpaperModelo wallpaper;
	SimpleDraweeView image;
	ParallaxLayerLayout parallaxLayout;

	/**
	 * Keyed by carpeta and shared by all pages, so a page rebuilt while its download is running
	 * still shows the disabled "downloading" state.
	 */
	public static HashMap<String, Boolean> downloading;

	private int screenWidth;
	private int screenHeight;

	/**
	 * Set while a like request is pending, so that a second tap can be undone instead of sending
	 * an overlapping request.
	 */
	boolean likeInProgress = false;

	boolean previewEnabled;

	/**
	 * Server folder for the thumbnail, layers and download; onCreateView replaces this default for
	 * wallpaper types 1, 2 and 4.
	 */
	String uploadPath = "uploads/";

	private SensorTranslationUpdater translationUpdater;

	LikeButton likeButton;
	/**
	 * These are built from fields that are still null at construction, so each slot stays null
	 * until onCreateView fills it; loadLayers checks layers[5] for that reason.
	 */
	ImageView[] layers = {layer1, layer2, layer3, layer4, layer5, layer6};
	ProgressBar[] progressBars = {progress1, progress2, progress3, progress4, progress5, progress6};

	/**
	 * The position and scale go into the argument bundle rather than into fields, so the framework
	 * can hand them back when it recreates the fragment.
	 */
	public static Fragment newInstance(CarouselMainActivity context, int pos, float scale) {
		Bundle b = new Bundle();
		b.putInt("position", pos);
		b.putFloat("scale", scale);
		return Fragment.instantiate(context, CarouselItemFragment.class.getName(), b);
	}

	/**
	 * Needs an attached activity; the pixel sizes it stores set the card and parallax dimensions
	 * in onCreateView.
	 */
	private void initScreenSize() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		screenHeight = displayMetrics.heightPixels;
		screenWidth = displayMetrics.widthPixels;
	}

	/**
	 * Both paths are resolved to canonical form first, so a carpeta such as "../other" that climbs
	 * out of the base is rejected, and any IOException also counts as outside.
	 */
	private static boolean isInsideFolder(String base, String path) {
		try {
			String basePath = new File(base).getCanonicalPath();
			String targetPath = new File(path).getCanonicalPath();
			// The trailing separator stops a sibling such as "themes2" from matching a base of
			// "themes".
			return targetPath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Checks the wallpaper's folder under the app's external data directory; the actual validity
	 * test is left to WallpaperStorage.
	 */
	private boolean isDownloaded()
	{
		return WallpaperStorage.isValidWallpaper(Environment.getExternalStorageDirectory() + "/Android/data/" + getActivity().getPackageName() + "/" + getActivity().getString(R.string.string_theme_folder) + "/" + wallpaper.carpeta, false);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The map is static, so the first page created builds it and later pages reuse the same
		// one.
		if (downloading == null)
			downloading = new HashMap<>();

		initScreenSize();

	}

	/**
	 * Called only after a completed download; it sends nothing when no user is signed in.
	 */
	private void reportDownload()
	{
		if(FirebaseAuthHelper.getCurrentUser() != null) {

			// Type 0, or any code not listed below, is reported as a plain "wallpaper".
			String tipo_wp = "wallpaper";

			if(wallpaper.oficial == 1)
				tipo_wp = "oficialwallpaper";

			if(wallpaper.oficial == 2)
				tipo_wp = "gifwallpaper";

			if(wallpaper.oficial == 4)
				tipo_wp = "videowallpaper";

			RequestBody authuser = RequestBody.create(MediaType.parse("text/plain"), FirebaseAuthHelper.getCurrentUser().getAuth());
			RequestBody idwallpaper = RequestBody.create(MediaType.parse("text/plain"), wallpaper.carpeta);
			RequestBody tipo_wallpaper = RequestBody.create(MediaType.parse("text/plain"), tipo_wp);

			WallpaperService2 wallpaperService2 = ApiClient.create(WallpaperService2.class);
			wallpaperService2.postDownload(authuser, idwallpaper,tipo_wallpaper).enqueue(
					new Callback<ResponseModel>() {
						@Override
						public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
							if(response.isSuccessful())
							{
								// Only the response status is checked; the response body is never
								// read.
								MainActivity.videoWallpaperActive = true;
							}
						}

						@Override
						public void onFailure(Call<ResponseModel> call, Throwable t) {
						}
					});

		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// With no container there is nothing to attach to, so the page gets no view and none of
		// the setup below runs.
		if(container == null) {
			return null;
		}

		// Read on every view creation, so a change to the "preview" preference affects pages built
		// afterwards.
		previewEnabled = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("preview",false);

		int id = getArguments().getInt("position");
		float scale = getArguments().getFloat("scale");

		// The argument position indexes the activity's shared wallpaper list, and this page keeps
		// a reference to that entry.
		wallpaper = CarouselMainActivity.wallpapers.get(id);
		position = id;

		// Type 0 keeps "uploads/"; any code other than 1, 2 or 4 also falls back to it.
		if(wallpaper.oficial == 1)
			uploadPath = "oficialuploads/";
		else if(wallpaper.oficial == 2)
			uploadPath = "gif-videouploads/gif/";
		else if(wallpaper.oficial == 4)
			uploadPath = "gif-videouploads/video/";

		// The card is half the screen plus 250 px in each direction; on a 1080×1920 screen that is
		// 790×1210, and the parallax frame is 20 px larger, 810×1230.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( (screenWidth / 2) + 250, (screenHeight / 2) + 250);
		ParallaxLayerLayout.LayoutParams params1 = new ParallaxLayerLayout.LayoutParams( (screenWidth / 2) +270, (screenHeight / 2) + 270);

		LinearLayout v = (LinearLayout) inflater.inflate(R.layout.carousel_item, container, false);


		LinearLayout linearLayout = (LinearLayout)v.findViewById(R.id.linearLayout);

		CarouselLinearLayout root = (CarouselLinearLayout)v.findViewById(R.id.root_container);
		reportButton = (ImageView)v.findViewById(R.id.report);
		image = (SimpleDraweeView)v.findViewById(R.id.image);
		applyButton = (TextView)v.findViewById(R.id.colocar);
		downloadButton = (TextView)v.findViewById(R.id.descargar);
		deleteButton = (TextView)v.findViewById(R.id.borrar);
		layersLabel = (TextView)v.findViewById(R.id.capas);
		sizeText = (TextView)v.findViewById(R.id.tamano);
		spacer = (Space)v.findViewById(R.id.space1);
		likeButton = (LikeButton) v.findViewById(R.id.like);
		priceText = (TextView)v.findViewById(R.id.precio);
		priceContainer = (RelativeLayout)v.findViewById(R.id.campoprecio);
		progressBars[0] = (ProgressBar)v.findViewById(R.id.progress1);
		progressBars[1] = (ProgressBar)v.findViewById(R.id.progress2);
		progressBars[2] = (ProgressBar)v.findViewById(R.id.progress3);
		progressBars[3] = (ProgressBar)v.findViewById(R.id.progress4);
		progressBars[4] = (ProgressBar)v.findViewById(R.id.progress5);
		progressBars[5] = (ProgressBar)v.findViewById(R.id.progress6);

		parallaxLayout = (ParallaxLayerLayout)v.findViewById(R.id.parallax);
		layers[5] = (ImageView)v.findViewById(R.id.layer_6);
		layers[4] = (ImageView)v.findViewById(R.id.layer_5);
		layers[3] = (ImageView)v.findViewById(R.id.layer_4);
		layers[2] = (ImageView)v.findViewById(R.id.layer_3);
		layers[1] = (ImageView)v.findViewById(R.id.layer_2);
		layers[0] = (ImageView)v.findViewById(R.id.layer_1);

		parallaxLayout.setLayoutParams(params1);
		

		// Only the page at the carousel's current position starts the tilt sensors and loads the
		// layer preview; other pages do this later through setUserVisibleHint.
		if(position == CarouselMainActivity.currentPosition && parallaxLayout != null) {
			translationUpdater = new SensorTranslationUpdater(getActivity());

			translationUpdater.registerSensorManager();

			translationUpdater.setTiltSensitivity(0.5f);

			parallaxLayout.setTranslationUpdater(translationUpdater);
			loadLayers(CarouselMainActivity.currentPosition,getActivity());
		}

		// A price of exactly "0" means free; any other string shows the token price.
		if(!wallpaper.precio.equals("0"))
		{
			priceContainer.setVisibility(View.VISIBLE);
			priceText.setText(wallpaper.precio + " Token");
		}

		linearLayout.setLayoutParams(params);

		sizeText.setText(wallpaper.tamanoMB);

		// Types 0 and 1 are layered wallpapers checked through WallpaperStorage; GIF (2) and video
		// (4) are checked below by looking for their files.
		boolean isDownloaded = false;
		if(wallpaper.oficial==0  || wallpaper.oficial==1) {
			layersLabel.setText(wallpaper.capas + " " + getActivity().getString(R.string.capas));
			isDownloaded = isDownloaded();
		}
		else {

			//SE QUE NO SON CAPAS

			if(wallpaper.oficial == 2)
				layersLabel.setText("GIF");

			if(wallpaper.oficial == 4)
				layersLabel.setText("VIDEO");

			// Overwrites the shared model so that GIF and video count as one layer; this sizes the
			// progress-bar loops here, in the delete handler and in the poller.
			wallpaper.capas = 1;

			String fullthemeFolder = Environment.getExternalStorageDirectory() + "/Android/data/" + FacebookSdk.getApplicationContext().getPackageName() + "/" + getString(R.string.string_theme_folder) + "/" + wallpaper.carpeta;

			File thumb = new File(fullthemeFolder + "/thumb.jpg");
			File gif = new File(fullthemeFolder + "/0.gif");
			File video = new File(fullthemeFolder + "/0.mp4");

			// A GIF or video counts as downloaded only when thumb.jpg exists together with either
			// 0.gif or 0.mp4.
			if ( (thumb.exists() && gif.exists()) || (thumb.exists() && video.exists()) ) {
				isDownloaded = true;
			}


		}

		if(isDownloaded) {
			applyButton.setVisibility(View.VISIBLE);
			downloadButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.VISIBLE);
			spacer.setVisibility(View.VISIBLE);
		}
		else
		{
			applyButton.setVisibility(View.GONE);
			downloadButton.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.GONE);
			spacer.setVisibility(View.GONE);

			// One progress bar is shown per layer; the loop relies on capas being at most six, the
			// size of progressBars.
			for(int i = 0;i < wallpaper.capas;i++)
			{
				progressBars[i].setVisibility(View.VISIBLE);
			}
		}

		// Restores the disabled "downloading" state for a download started earlier by any page in
		// this process.
		if(downloading.containsKey(wallpaper.carpeta))
		{
			downloadButton.setEnabled(false);
			downloadButton.setText(getString(R.string.descargando));
		}

		String url = "http://wallpapers.example/wallpaper2/" + uploadPath + wallpaper.carpeta + "/thumb.jpg";
		ImageLoader.loadDraweeImage(image,url,getActivity(),R.drawable.wallpaper3d);

		applyButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				if(wallpaper.oficial == 0  || wallpaper.oficial == 1) {

					if(isDownloaded()) {
						ThemeLoader themeloader = new ThemeLoader(getActivity());
						// Layered types are applied only if their files are still valid at click
						// time, and nothing happens otherwise.
						themeloader.saveTheme(wallpaper.carpeta, false);
					}

				}
				else
				{
					if(wallpaper.oficial == 2) {
						// The "layoutID" preference is written before the MainActivity setter is
						// called.
						PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("layoutID", wallpaper.carpeta).apply();
						MainActivity.setGifWallpaper();
					}

					if(wallpaper.oficial == 4) {
						PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("layoutID", wallpaper.carpeta).apply();
						MainActivity.setVideoWallpaper();
					}
				}
			}
		});

		downloadButton.setOnClickListener(new  OnClickListener() {
			@Override
			public void onClick(View view) {


				// The button is disabled at once so that a second tap cannot start a second
				// download or purchase dialog.
				MainActivity.videoWallpaperActive = true;

				downloadButton.setEnabled(false);

				// Free wallpapers skip both the purchase check and the dialog and go straight to
				// DownloadService.
				if(wallpaper.precio.equals("0"))
				{
					Intent i= new Intent(getActivity(), DownloadService.class);
					// The "carpeta" extra carries the server folder (uploadPath), while the
					// wallpaper's own carpeta goes in "id".
					i.putExtra("carpeta",uploadPath);
					i.putExtra("id", wallpaper.carpeta);
					i.putExtra("tipo",wallpaper.oficial);
					getActivity().startService(i);
					downloadButton.setText(getString(R.string.descargando));
					downloading.put(wallpaper.carpeta,true);
					return;
				}

				PurchaseChecker helper = new PurchaseChecker(getActivity());


				// If the PurchaseChecker refuses or no user is signed in, the button is re-enabled
				// and nothing else happens.
				if(!helper.isAllowed() || FirebaseAuthHelper.getCurrentUser() == null)
				{
					downloadButton.setEnabled(true);
					return;
				}

				// Dismissing with the negative button only closes the dialog; no purchase request
				// is sent.
				AlertDialog.Builder downloadDialog = new AlertDialog.Builder(getActivity())
						.setTitle(getString(R.string.comprar_titulo))
						.setMessage(getString(R.string.comprar_descripcion) + " " + wallpaper.precio + " token ?")
						.setNegativeButton(
								getString(R.string.no),
								null)
						.setPositiveButton(
								getString(R.string.si),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										String tipo_wp = "";

										if(wallpaper.oficial == 0)
											tipo_wp = "wallpaper";

										if(wallpaper.oficial == 1)
										{
											tipo_wp = "oficialwallpaper";
										}

										if(wallpaper.oficial == 2)
										{
											tipo_wp = "gifwallpaper";
										}

										if(wallpaper.oficial == 4)
										{
											tipo_wp = "videowallpaper";
										}

										// The sign-in check happened before the dialog was shown,
										// not at the moment of confirming.
										String token = FirebaseAuthHelper.getCurrentUser().getAuth();

										WallpaperService2 wallpaperService2 = ApiClient.create(WallpaperService2.class);
										wallpaperService2.downloadPremium(token,wallpaper.carpeta,tipo_wp).enqueue(
												new Callback<ResponseModel>() {
													@Override
													public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
														// The button is re-enabled on every response,
														// whether or not a download follows.
														downloadButton.setEnabled(true);

														if(response.isSuccessful())
														{


															ResponseModel model = response.body();

															// When isDone is true, the server's message is kept
															// in MainActivity.lastLayoutId and the download
															// starts; when false, a no-tokens toast is shown and
															// nothing is downloaded.
															if(model.isDone())
															{
																MainActivity.lastLayoutId = model.getMessage();
															}
															else
															{
																CustomToast.makeCustomToast(getContext(),getString(R.string.no_tokens),1000).show();
																return;
															}
														}
														else
														{
															// A non-2xx response ends the flow silently, with no
															// toast and no download.
															return;
														}

														// Same service start as the free path, reached only
														// after the server has accepted the purchase.
														Intent i= new Intent(getActivity(), DownloadService.class);
														i.putExtra("carpeta",uploadPath);
														i.putExtra("id", wallpaper.carpeta);
														i.putExtra("tipo",wallpaper.oficial);
														getActivity().startService(i);
														downloadButton.setText(getString(R.string.descargando));
														downloading.put(wallpaper.carpeta,true);
													}

													@Override
													public void onFailure(Call<ResponseModel> call, Throwable t) {
														downloadButton.setEnabled(true);
													}
												});

									}
								});

				downloadDialog.show();

			}
		});

		deleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				AlertDialog.Builder deleteDialog = new AlertDialog.Builder(getActivity())
						.setTitle(getString(R.string.eliminar))
						.setMessage(getString(R.string.seguro_eliminar))
						.setNegativeButton(
								getString(R.string.no),
								null)
						.setPositiveButton(
								getString(R.string.si),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The base folder and the wallpaper folder are rebuilt
										// here so that isInsideFolder can compare them.
										String themeFolder = Environment.getExternalStorageDirectory() + "/Android/data/" + getActivity().getPackageName() + "/" + getActivity().getString(R.string.string_theme_folder);
										String fullthemeFolder = themeFolder + "/" + wallpaper.carpeta;

										// Deletion is refused when carpeta would resolve outside
										// the theme folder.
										if(!isInsideFolder(themeFolder, fullthemeFolder))
											return;

										Toast.makeText(getActivity(),getString(R.string.wallpaper_eliminado),Toast.LENGTH_LONG).show();
										// The toast is shown before the deletion runs, and
										// deleteDirectory's result is not checked.
										WallpaperStorage.deleteDirectory(fullthemeFolder);

										applyButton.setVisibility(View.GONE);
										downloadButton.setVisibility(View.VISIBLE);
										deleteButton.setVisibility(View.GONE);
										spacer.setVisibility(View.GONE);

										// Puts the page back into its not-downloaded layout, with
										// one progress bar per layer, as in onCreateView.
										for(int i = 0;i < wallpaper.capas;i++)
										{
											progressBars[i].setVisibility(View.VISIBLE);
										}

										MainActivity.videoWallpaperActive = true;
									}
								});
				deleteDialog.show();
			}
		});

		reportButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// As in the lists, reporting needs a signed-in user.
				if (FirebaseAuthHelper.getCurrentUser() == null)
					return;

				// A custom untitled dialog with a transparent background, so only the layout's own
				// shape shows.
				final Dialog dialog = new Dialog(getActivity(),android.R.style.Theme_Dialog);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialog_reportar);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

				TextView cancelar = (TextView)dialog.findViewById(R.id.cancelar);
				TextView reportar = (TextView)dialog.findViewById(R.id.reportar);
				final EditText input = (EditText)dialog.findViewById(R.id.input);
				cancelar.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {

						dialog.dismiss();

					}
				});
				reportar.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {

						// Reports of fewer than two characters are refused with a toast.
						if(input.getText().toString().length() > 1)
						{

							// Hides the keyboard using the window token of the tapped button.
							if (view != null) {
								InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
							}

							RequestBody idwallpaper = RequestBody.create(MediaType.parse("text/plain"), wallpaper.carpeta);
							RequestBody authuser = RequestBody.create(MediaType.parse("text/plain"), FirebaseAuthHelper.getCurrentUser().getAuth());
							RequestBody description = RequestBody.create(MediaType.parse("text/plain"), input.getText().toString());


							WallpaperService2 wallpaperService2 = ApiClient.create(WallpaperService2.class);
							wallpaperService2.reportWallpaper(authuser,idwallpaper,description).enqueue(
									new Callback<ResponseModel>() {
										@Override
										public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
											if(response.isSuccessful())
											{
												CustomToast.makeCustomToast(getActivity().getApplicationContext(),getActivity().getString(R.string.reporte_ok),1).show();
											}

											// The dialog closes on any response, but stays open
											// when the request fails.
											dialog.dismiss();
										}

										@Override
										public void onFailure(Call<ResponseModel> call, Throwable t) {
										}
									});


						}
						else
							CustomToast.makeCustomToast(getActivity(),getActivity().getString(R.string.report_short),1000).show();
					}
				});

				// Touching outside does not close the dialog; only cancelar or a server response
				// does.
				dialog.setCanceledOnTouchOutside(false);
				dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
				dialog.show();
			}
		});



		// Without the cache, the like button keeps its default state and gets no listener.
		if(MainActivity.preferencesCache != null) {

			// The cache holds the carpeta of each liked wallpaper, so being present means liked.
			if (MainActivity.preferencesCache.containsKey(wallpaper.carpeta))
				likeButton.setLiked(true);
			else
				likeButton.setLiked(false);

			likeButton.setOnLikeListener(new OnLikeListener() {
				@Override
				public void liked(LikeButton likeButton) {
					updateLike(wallpaper, position);
				}

				@Override
				public void unLiked(LikeButton likeButton) {
					updateLike(wallpaper, position);
				}
			});
		}

		// Applies the scale passed to newInstance to the page's root layout.
		root.setScaleBoth(scale);


		return v;
	}

	/**
	 * Paired with the registration in onResume; unregistering a receiver that was never registered
	 * throws, so the two calls must stay matched.
	 */
	@Override
	public void onPause() {
		super.onPause();

		getActivity().unregisterReceiver(downloadReceiver);
	}

	/**
	 * Shared by both retry branches of layerPoller and reset only by loadLayers, so one call can
	 * retry at most 20 times, about ten seconds at 500 ms each.
	 */
	private int retryCount = 0;
	private Handler handler = new Handler();

	// Polls the layer load states until every layer has loaded, then shows them
	final Runnable layerPoller = new Runnable() {
		// Reads selectedPosition, not the view's own position, so it follows the page that last
		// called loadLayers.
		@Override
		public void run() {

			// A missing or shorter array means loadLayers has not filled it for this wallpaper
			// yet, so the poller tries again later.
			if(layerStates == null || layerStates.length < CarouselMainActivity.wallpapers.get(selectedPosition).capas )
			{
				if(retryCount < 20)
				{
					retryCount++;
					handler.postDelayed(layerPoller,500);
				}
				return;
			}

			// Counts layers, in order, that are neither "-1" (still pending) nor "0".
			int counter = 0;

			for(int i = 0;i < CarouselMainActivity.wallpapers.get(selectedPosition).capas;i++) {

				// A pending layer schedules another pass and stops this one.
				if(layerStates[i].equals("-1"))
				{
					if(retryCount < 20)
					{
						retryCount++;
						handler.postDelayed(layerPoller,500);
					}
					break;
				}

				// A "0" stops the scan without scheduling a retry, so the layers stay hidden.
				if(layerStates[i].equals("0"))
				{
					break;
				}

				counter++;

			}

			// The layers become visible only when every entry passed; for example, with 3 layers
			// and states "1","1","-1", counter stops at 2 and the poller runs again.
			if(counter == layerStates.length)
				for(int i = 0;i < CarouselMainActivity.wallpapers.get(selectedPosition).capas;i++) {
					layers[i].setVisibility(View.VISIBLE);

				}

		}
	};

	int selectedPosition;

	/**
	 * Starts loading up to six layer images for the given position and then starts layerPoller; it
	 * has no effect unless preview is enabled.
	 */
	public void loadLayers(int position,Activity context) {

		if(!previewEnabled)
			return;

		selectedPosition = position;
		retryCount = 0;

		// Index i selects file i, so layer 0 is a JPEG and layers 1 to 5 are PNGs; this also caps
		// the layer count at six.
		String[] capas = {"00.jpg", "01.png", "02.png", "03.png", "04.png", "05.png"};

		String baseurl = "http://wallpapers.example/wallpaper2/" + uploadPath + CarouselMainActivity.wallpapers.get(position).carpeta + "/";

		// Layers load only once onCreateView has filled the views; otherwise only the poller is
		// started.
		if(layers[5] != null && parallaxLayout != null) {

			int numcapas = CarouselMainActivity.wallpapers.get(position).capas;

			// Every call replaces the array, so states from an earlier load are never mixed with a
			// new one.
			layerStates = new String[numcapas];

			for (int i = 0;i < numcapas;i++) {

				layerStates[i] = "-1";

				ImageLoader.loadImage(layers[i],baseurl + capas[i],context,R.drawable.ic_action_following,layerStates,i);

			}


		}

		// Posted even when no layers were loaded; the poller then retries until the array matches
		// or the limit is reached.
		handler.postDelayed(layerPoller,500);
	}

	/**
	 * Runs after LikeButton has already flipped its state, so isLiked() is the state the user
	 * wants.
	 */
	public void updateLike( final WallpaperModelo wallpaper, final int position)
	{

		// While a request is pending, the tap is undone by flipping the button back instead of
		// sending a second request.
		if(likeInProgress)
		{
			likeButton.setLiked(!likeButton.isLiked());
			return;
		}
		
		likeInProgress = true;

		String tipo_wp = "wallpaper";

		if(this.wallpaper.oficial == 1)
			tipo_wp = "oficialwallpaper";

		if(this.wallpaper.oficial == 2)
			tipo_wp = "gifwallpaper";

		if(this.wallpaper.oficial == 4)
			tipo_wp = "videowallpaper";

		RequestBody tipo_wallpaper = RequestBody.create(MediaType.parse("text/plain"), tipo_wp);
		RequestBody authuser = RequestBody.create(MediaType.parse("text/plain"), FirebaseAuthHelper.getCurrentUser().getAuth());
		RequestBody idwallpaper = RequestBody.create(MediaType.parse("text/plain"), wallpaper.carpeta);
		// A button that is now unliked sends "dislike"; one that is now liked sends "like".
		RequestBody mode = RequestBody.create(MediaType.parse("text/plain"), (!likeButton.isLiked() ? "dislike": "like"));

		ApiClient.create(WallpaperService2.class).likeWallpaper(tipo_wallpaper, authuser, idwallpaper, mode).enqueue(
				new Callback<ResponseModel>() {
					@Override
					public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {

						// The cache changes only on success, so after a failed request the button
						// and the cache can disagree.
						if(response.isSuccessful()) {
							if(!likeButton.isLiked())
								MainActivity.preferencesCache.remove(wallpaper.carpeta);
							else
								MainActivity.preferencesCache.put(wallpaper.carpeta,wallpaper.carpeta);
						}

						// These flags are set after any response, successful or not.
						MainActivity.liveWallpaperActive = true;
						MainActivity.gifWallpaperActive = true;
						MainActivity.videoWallpaperActive = true;
						likeInProgress = false;
					}

					@Override
					public void onFailure(Call<ResponseModel> call, Throwable t) {
						// A failure clears the pending flag but leaves the button showing the new
						// state.
						likeInProgress = false;
					}
				});


	}


	@Override
	public void onResume() {
		super.onResume();

		// The action string must match the broadcasts sent for downloads; the receiver works only
		// while this page is resumed.
		getActivity().registerReceiver(downloadReceiver,new IntentFilter("es.zalmedex.downloadBroadcast"));
	}

	/**
	 * Every page gets every download broadcast, so each one filters by the wallpaper extra against
	 * its own carpeta.
	 */
	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Intents without extras are ignored.
			if(intent.getExtras()!=null){
				boolean completo = intent.getBooleanExtra("completo", false);

				if(!completo) {

					int progreso = intent.getIntExtra("progress", 0);
					int pos = intent.getIntExtra("posicion", 0);
					String id = intent.getStringExtra("wallpaper");

					if(!wallpaper.carpeta.equals(id))
						return;

					// Bars before the current layer are filled; for example, posicion 2 with
					// progress 40 fills bars 0 and 1 and sets bar 2 to 40.
					for(int i = 0;i < pos;i++)
					{
						progressBars[i].setProgress(100);
					}

					// posicion is used as an index directly, so it must lie between 0 and 5.
					progressBars[pos].setProgress(progreso);
				}
				else
				{

					String id = intent.getStringExtra("wallpaper");

					if(!wallpaper.carpeta.equals(id))
						return;

					// All six bars are hidden, whatever the layer count.
					for(int i = 0;i < 6;i++)
					{
						progressBars[i].setVisibility(View.GONE);
					}

					downloadButton.setEnabled(true);
					downloadButton.setText(getString(R.string.descargar));
					// A download that ended without its files comes with a progress below 100
					if(intent.getIntExtra("progress", 0) < 100)
						return;
					// Only a download that ended with progress 100 switches the page to its
					// downloaded layout and reports the download.
					applyButton.setVisibility(View.VISIBLE);
					downloadButton.setVisibility(View.GONE);
					deleteButton.setVisibility(View.VISIBLE);
					spacer.setVisibility(View.VISIBLE);

					// Reports the finished download to the server for the signed-in user, if there
					// is one.
					reportDownload();

				}
			}
		}

	};



	/**
	 * Called by the pager whenever this page gains or loses visibility, possibly before the view
	 * exists.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// Before onCreateView there is no parallax view to drive, so nothing is done.
		if(parallaxLayout == null) return;

		if(isVisibleToUser) {

			// A new sensor updater is made on each show, and the layers are reloaded for the
			// carousel's current position.
			translationUpdater = new SensorTranslationUpdater(getActivity());

			translationUpdater.registerSensorManager();

			translationUpdater.setTiltSensitivity(0.5f);

			parallaxLayout.setTranslationUpdater(translationUpdater);
			loadLayers(CarouselMainActivity.currentPosition,getActivity());
		}
		else
		if (translationUpdater != null) {
			// Hiding the page stops sensor updates from the last updater created.
			translationUpdater.unregisterSensorManager();
		}
	}
	
}
