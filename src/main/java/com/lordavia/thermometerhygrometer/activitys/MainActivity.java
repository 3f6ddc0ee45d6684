/*
 * Hosts four weather pages in a tab host kept in step with a view pager, finds the device's
 * location, fetches current weather from a web service and places banner or native ads depending
 * on the build flavour. onCreate builds the views, seeds placeholder weather in MyApplication,
 * then setupContent either loads weather for saved coordinates or runs the permission and GPS
 * checks that lead to requestLocation. A location fix stores latitude, longitude and the
 * locationChange flag in preferences and calls fetchWeather, which starts WeatherTask on a pool
 * thread. The task's result becomes a message to MainHandler, which refreshes the location text
 * and fragments or offers a retry. State shared across these steps is the static fetching flag,
 * the locating flag, the weatherUrl field and MyApplication's current Temp; MainHandler ignores
 * every message while the activity's isPaused flag is set.
 */
package com.lordavia.thermometerhygrometer.activitys;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lordavia.base.ad.AdCallbacks;
import com.lordavia.base.ad.AdSize;
import com.lordavia.base.ad.BaseBannerAdView;
import com.lordavia.base.ad.Logger;
import com.lordavia.thermometerhygrometer.MyApplication;
import com.lordavia.thermometerhygrometer.PermissionTipDialog;
import com.lordavia.thermometerhygrometer.adapter.PageAdapter;
import com.lordavia.thermometerhygrometer.ads.AdViewManager;
import com.lordavia.thermometerhygrometer.ads.AppStatistics;
import com.lordavia.thermometerhygrometer.ads.BannerAds;
import com.lordavia.thermometerhygrometer.ads.InterstitialAds;
import com.lordavia.thermometerhygrometer.bean.Temp;
import com.lordavia.thermometerhygrometer.constant.PrefKeys;
import com.lordavia.thermometerhygrometer.utils.AppUtils;
import com.lordavia.thermometerhygrometer.utils.FileCache;
import com.lordavia.thermometerhygrometer.ui.AirPressureFragment;
import com.lordavia.thermometerhygrometer.ui.FragmentRegistry;
import com.lordavia.thermometerhygrometer.ui.HumidityFragment;
import com.lordavia.thermometerhygrometer.ui.MoreFragment;
import com.lordavia.thermometerhygrometer.ui.TempFragment;
import com.lordavia.thermometerhygrometer.view.BottomExitDialog;
import com.lordavia.thermometerhygrometer.view.DefaultDialog;
import com.nover.thermometer.R;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {
	/**
	 * Codes posted to MainHandler and matched in its switch; their values only need to be distinct
	 * from one another.
	 */
	private static final int message_weatherLoadSuccess = 116;
	private static final int message_locationSuccess = 113;
	private static final int message_showRetryDialog = 112;
	private static final int message_locationFault = 114;
	private static final int message_showAd = 120;
	/**
	 * A locating round that gets no fix within this time ends with message_locationFault.
	 */
	private static final long locationTimeout = 30 * 1000L;
	/**
	 * Holds either the banner created in setupAds or a native view put in by showAd, which empties
	 * it first.
	 */
	private LinearLayout adContainer;
	private BaseBannerAdView adView;

	/**
	 * Indexed by tab position in createTabView, in the same order as the fragments added in
	 * initViews; a FragmentRegistry.pageCount above four would index past this array.
	 */
	private int[] tabIcons = { R.drawable.tab_temp, R.drawable.tab_hum,
			R.drawable.tab_airp, R.drawable.tab_more };
	private TextView locationText;
	private ImageView locationIcon;
	private ProgressBar locationProgress;
	private LinearLayout locationLayout;
	private FragmentTabHost tabHost;
	private ViewPager viewPager;
	private String[] titles;
	private PageAdapter pagerAdapter = null;
	private LocationManager locationManager = null;
	private SwipeRefreshLayout refreshLayout;
	/**
	 * Filled in initViews and handed to PageAdapter; position 3 must stay a MoreFragment because
	 * onPageSelected casts it.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private FloatingActionButton fabSurprise;
	private Handler handler;
	private PermissionTipDialog locationDialog;
	/**
	 * Set in onDestroy and checked before the permission tip dialog is shown, since a permission
	 * result can arrive after the activity is torn down.
	 */
	private boolean destroyed = false;
	/**
	 * 用于标识当前是否正在请求天气数据，true表示正在请求，false表示请求已全部结束
	 */
	public static boolean fetching = false;
	/**
	 * True from requestLocation until the first fix, a null fix or the time-out; while it is true
	 * fetchWeather only stops the spinner and taps on the location bar are ignored.
	 */
	private boolean locating = false;

	/**
	 * Index 0 is registered for the network provider and index 1 for gps; both are removed by
	 * index on time-out and in onDestroy.
	 */
	private LocationUpdater[] locationListeners = { new LocationUpdater(),
			new LocationUpdater() };

	/**
	 * Order matters: initViews creates tabHost, viewPager, refreshLayout and fabSurprise before
	 * setupListeners, setupContent and setupAds use them, and initDefaultWeather must run before
	 * setupContent because updateLocationText reads the current Temp's sys and name.
	 */
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		handler = new MainHandler(this);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbat_bg));
		setSupportActionBar(toolbar);
		initViews();
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		setupListeners();
		initDefaultWeather();
		setupContent();
		setupAds();
		SharedPreferences prefs = getSharedPreferences(
				PrefKeys.defaultPrefName, Context.MODE_PRIVATE);
		boolean isCommented = prefs.getBoolean(PrefKeys.isCommentedKey, false);
		if (isCommented) {
			AdViewManager.getInstance().getAdView(AdViewManager.splashUnit,
					null);
		}
	}

	/**
	 * 初始化默认天气数据
	 */
	private void initDefaultWeather() {
		// A placeholder Temp gives updateLocationText and the fragments non-null main and sys
		// objects before any weather arrives; with empty country and name the location text starts
		// with ", ".
		MyApplication.setTemp(new Temp());
		MyApplication.getTemp().setMain(new Temp.MainBean());
		MyApplication.getTemp().getMain().setTemp(273.15);
		MyApplication.getTemp().getMain().setHumidity(0);
		MyApplication.getTemp().getMain().setPressure(1010);
		MyApplication.getTemp().setName("");
		MyApplication.getTemp().setSys(new Temp.SysBean());
		MyApplication.getTemp().getSys().setCountry("");
	}

	/**
	 * 当天气数据请求失败时展示的Dialog，提示用户重试
	 */
	private void showRetryDialog() {
		// Not cancelable, so the user must pick; retry reads the saved coordinates and falls back
		// to the fixed defaults when none were ever stored.
		final DefaultDialog dialog = new DefaultDialog(this);

		dialog.setTitle(R.string.toast_net_try_again);

		dialog.setPositiveButton(R.string.dialog_for_try_again, new View.OnClickListener() {

			@Override public void onClick(View v) {

				dialog.dismiss();
				SharedPreferences prefs = getSharedPreferences(
						PrefKeys.appSettingPrefName, Context.MODE_PRIVATE);
				fetchWeather(prefs.getFloat(PrefKeys.locationLatKey, 40.71f),
						prefs.getFloat(PrefKeys.locationLonKey, -74.01f));
			}
		});
		dialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
			@Override public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setCancelable(false);
		dialog.show();
	}

	private void updateLocationText() {
		// The flag is false until some fix has been saved, so the fault tip is appended; for
		// example country "FR" and name "Paris" give "FR, Paris," followed by the tip, while after
		// a saved fix the text is just "FR, Paris".
		boolean isLocationFault = getSharedPreferences(PrefKeys.appSettingPrefName,
				MODE_PRIVATE).getBoolean(PrefKeys.locationChangeKey, false);
		if (isLocationFault == false) {
			locationText.setText(MyApplication.getTemp().getSys().getCountry()
					+ ", " + MyApplication.getTemp().getName() + ","
					+ getResources().getString(R.string.tips_location_fault));
		} else {
			locationText.setText(MyApplication.getTemp().getSys().getCountry()
					+ ", " + MyApplication.getTemp().getName());
		}
	}
	/**
	 * 加载广告数据（包括显示广告调用）
	 */
	private void setupAds() {
		// Xiaomi builds get a native ad through showAd, which refreshes itself every two minutes
		// through the handler; other builds get a banner that is added and loaded only if creation
		// returned a view.
		adContainer = (LinearLayout) findViewById(R.id.lvAdsGoogle);
		AdSize.AdSizeType bannerType = AdSize.AdSizeType.BANNER;
		if ("google_free".equals("version_xiaomi_free")) {
			bannerType.setWidth(getResources().getDimensionPixelSize(R.dimen.ad_view_width));
			bannerType.setHeight(getResources().getDimensionPixelSize(R.dimen.ad_view_height));
		}
		if (MyApplication.isXiaomi()) {
			showAd();
		} else {
			adView = BannerAds.getInstance().createBannerAdView(this, bannerType, "ca-app-pub-0000000000000000/0000000000");
			if (adView != null) {
				adContainer.setVisibility(View.VISIBLE);
				adContainer.addView(adView);
				adView.loadAd();
			}
		}

		// In these flavours the location bar gets a bottom margin in place of the ad strip, and
		// both the ad container and the surprise button are hidden.
		if (MyApplication.isGooglePro() || MyApplication.isThirdMarketPro() || MyApplication.isGoogleFree()) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)locationLayout.getLayoutParams();
			lp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.location_bottmo_margin);
			locationLayout.setLayoutParams(lp);
			adContainer.setVisibility(View.GONE);
			fabSurprise.clearAnimation();
			fabSurprise.setVisibility(View.GONE);
		}

		if (MyApplication.isGooglePro() || MyApplication.isNotFreeOrPro() || MyApplication.isGoogleFree()) {
			fabSurprise.clearAnimation();
			fabSurprise.setVisibility(View.GONE);
		}
	}


	/**
	 * Only the first back event of a press (repeat count 0) opens the exit dialog and is consumed;
	 * held-key repeats and other keys go to the default handling.
	 */
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			BottomExitDialog exitDialog = new BottomExitDialog();
			exitDialog.show(getFragmentManager(), "BottomExitDialogFragment");
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 初始化页面适配器，并加载天气或开始定位
	 */
	private void setupContent() {
		// With an offscreen limit of 2, pages up to two positions from the current one stay alive,
		// so three of the four pages can be kept at once.
		pagerAdapter = new PageAdapter(getSupportFragmentManager(),
				fragments);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOffscreenPageLimit(2);
		viewPager.setVisibility(View.VISIBLE);
		fabSurprise.setVisibility(View.GONE);
		updateLocationText();
		SharedPreferences prefs = getSharedPreferences(
				PrefKeys.appSettingPrefName, Context.MODE_PRIVATE);
		boolean isLocationChanged = prefs.getBoolean(
				PrefKeys.locationChangeKey, false);
		// A saved fix from an earlier run skips locating and loads weather at once; otherwise API
		// 23 and above go through the runtime permission check, and older versions check GPS
		// directly.
		if (isLocationChanged == true) {
			loadWeather();
		} else {
			if (Build.VERSION.SDK_INT >= 23) {
				requestLocationPermission();
			} else if(checkGpsEnabled()){
				requestLocation();
			}

		}
	}

	/**
	 * 获取天气数据
	 */
	private void loadWeather() {
		// Cached JSON under "weather" is preferred over the network: once the cache exists, a
		// swipe refresh re-reads it and shows a toast instead of fetching.
		String weatherJSON = FileCache.readCache(getApplicationContext(), "weather");
		if (weatherJSON != null) {
			Temp weather = new Gson().fromJson(weatherJSON, Temp.class);
			MyApplication.setTemp(weather);
			AppUtils.showToast(getApplicationContext(),AppUtils.getString(R.string.toast_try_again_without_data));
			refreshLayout.setRefreshing(false);
			updateLocationText();
			pagerAdapter.refreshFragments();
		} else {
			SharedPreferences prefs = getSharedPreferences(PrefKeys.appSettingPrefName, Context.MODE_PRIVATE);
			fetchWeather(prefs.getFloat(PrefKeys.locationLatKey, 40.71f), prefs.getFloat(PrefKeys.locationLonKey, -74.01f));
		}
	}

	private void initViews() {
		fragments.add(new TempFragment());
		fragments.add(new HumidityFragment());
		fragments.add(new AirPressureFragment());
		fragments.add(new MoreFragment());
		// Each tab is registered with its fragment's class, while the pages themselves are shown
		// by the view pager that setupListeners keeps in sync with the tabs.
		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
		tabHost.getTabWidget().setDividerDrawable(null);
		titles = getResources().getStringArray(R.array.titles);
		for (int i = 0; i < FragmentRegistry.pageCount; i++) {
			TabHost.TabSpec indicator = tabHost.newTabSpec(titles[i]).setIndicator(createTabView(i));
			tabHost.addTab(indicator, fragments.get(i).getClass(),null);
			tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.WHITE);
		}

		locationProgress = (ProgressBar) findViewById(R.id.pb_location);
		locationIcon = (ImageView) findViewById(R.id.iv_location);
		locationText = (TextView) findViewById(R.id.tv_location);

		fabSurprise = (FloatingActionButton) findViewById(R.id.fab_surprise);
		fabSurprise.setVisibility(View.GONE);

		// The award animation is started here even though the button is hidden; setupAds clears it
		// again for the flavours that never show the button.
		Animation surpriseAnim = AnimationUtils.loadAnimation(this, R.anim.award);
		fabSurprise.startAnimation(surpriseAnim);
		fabSurprise.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				AppStatistics.getInstance().trackPage("抽奖界面");
				Intent intent = new Intent(MainActivity.this,
						LuckyRollerAct.class);
				startActivity(intent);
			}
		});

		locationLayout = (LinearLayout) findViewById(R.id.fl_location);
		locationLayout.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				// Taps during a locating round do nothing, so no second round can overlap the
				// first and its single time-out message.
				if (locating == false) {
					if(Build.VERSION.SDK_INT >= 23){
						requestLocationPermission();
					}else if(checkGpsEnabled()){
						requestLocation();
					}
				}
			}
		});

		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srfl_refresh);
		refreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override public void onRefresh() {
						loadWeather();
					}
				});
	}

	/**
	 * 检查手机是否开启了GPS模式，若未开启则会弹出提示
	 */
	private boolean checkGpsEnabled() {
		// Returns true only when the GPS provider is enabled; otherwise it shows a dialog and
		// returns false, and returning from the settings screen comes back through
		// onActivityResult with request code 0, which runs the check again.
		boolean ret = false;
		LocationManager lcManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (lcManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			ret = true;
		} else {
			final DefaultDialog dialog = new DefaultDialog(this);
			dialog.setTitle(AppUtils.getString(R.string.dialog_tip_open_gps));
			dialog.setCanceledOnTouchOutside(false);
			dialog.setPositiveButton(AppUtils.getString(R.string.goto_now), new View.OnClickListener() {
				@Override public void onClick(View v) {
					dialog.dismiss();
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivityForResult(intent, 0);
				}
			});
			dialog.show();
		}
		return ret;
	}

	private void requestLocation() {
		locating = true;
		locationIcon.setVisibility(View.GONE);
		locationProgress.setVisibility(View.VISIBLE);
		locationText.setText(R.string.tips_location);
		if (locationManager == null) {
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		}
		Criteria cri = new Criteria();
		// An empty Criteria with enabledOnly true picks the best provider that is currently
		// enabled, whose last known fix is tried before asking for fresh updates.
		String provider = locationManager.getBestProvider(cri, true);
		Location lastLocation = locationManager.getLastKnownLocation(provider);
		final SharedPreferences prefs = getSharedPreferences(
				PrefKeys.appSettingPrefName, MODE_PRIVATE);
		// Without a last known fix, one-shot updates are requested from both providers and the
		// first callback to arrive decides the result, or the round times out.
		if (lastLocation == null) {
			locationManager.requestSingleUpdate("network",
					locationListeners[0], this.getMainLooper());
			locationManager.requestSingleUpdate("gps", locationListeners[1],
					this.getMainLooper());
			// Without a fix the round times out. While locating is true, only the first listener
			// callback saves the flag and starts a fetch; the later one sees false and stops.
			handler.sendEmptyMessageDelayed(message_locationFault, locationTimeout);
		} else {
			// A last known fix is used at once: coordinates are saved, and locating is cleared
			// before fetchWeather is called because fetchWeather does nothing but stop the spinner
			// while locating is true.
			prefs.edit()
					.putFloat(PrefKeys.locationLatKey,
							(float) lastLocation.getLatitude()).apply();
			prefs.edit()
					.putFloat(PrefKeys.locationLonKey,
							(float) lastLocation.getLongitude()).apply();
			// This flag marks that coordinates were saved; it makes setupContent load weather
			// directly on the next launch and makes updateLocationText drop the fault tip.
			prefs.edit().putBoolean(PrefKeys.locationChangeKey, true).apply();
			locationText.setText(R.string.toast_get_location_success);
			AppUtils.showToast(this, AppUtils.getString(R.string.toast_get_location_success));
			handler.sendEmptyMessage(message_locationSuccess);
			locating = false;
			fetchWeather((float) lastLocation.getLatitude(),
					(float) lastLocation.getLongitude());
		}
	}

	@Override protected void onStart() {
		super.onStart();
	}

	/**
	 * 请求天气数据
	 */
	private void fetchWeather(float lat, float lon) {
		// The static fetching flag stops a second request while one is running; a missing network
		// shows a non-cancelable dialog whose only button opens system settings and finishes this
		// activity.
		if (locating == true) {
			refreshLayout.setRefreshing(false);
		} else if (fetching == false) {
			if (!AppUtils.isNetworkConnected(this)) {
				final DefaultDialog dialog = new DefaultDialog(this);
				dialog.setTitle(AppUtils.getString(R.string.dialog_title_net_error));
				dialog.setPositiveButton(AppUtils.getString(R.string.dialog_exit_without_network), new View.OnClickListener() {
					@Override public void onClick(View v) {
						dialog.dismiss();
						Intent intent = new Intent(Settings.ACTION_SETTINGS);
						startActivity(intent);
						finish();
					}
				});
				dialog.setCancelable(false);
				dialog.show();
				fetching = false;
			} else {
				fetching = true;
				refreshLayout.setRefreshing(true);
				// The URL goes into the weatherUrl field because WeatherTask reads it on its
				// worker thread rather than taking it as a parameter; AppUtils.randomApiKey is
				// called again for every request.
				weatherUrl = "http://api.openweathermap.org/data/2.5/weather?lat="
						+ lat + "&lon=" + lon + "&APPID="
						+ AppUtils.randomApiKey();
				// The thread pool executor runs the request in parallel instead of queuing it
				// behind other AsyncTasks on the default serial executor.
				new WeatherTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}

	@Override protected void onActivityResult(int requestCode, int resultCode,
	                                          Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is used by both settings intents, the GPS dialog and the permission tip,
		// so returning from either reruns the permission and GPS checks.
		switch (requestCode) {
			case 0:
				if(Build.VERSION.SDK_INT >= 23){
					requestLocationPermission();
				}else{
					if(checkGpsEnabled()){
						requestLocation();
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Builds one tab indicator from the icon and title at the same position; the view is inflated
	 * without a parent and gets attached by the tab host.
	 */
	private View createTabView(final int position) {
		View view = LayoutInflater.from(this).inflate(R.layout.tab_item, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.image);
		TextView textView = (TextView) view.findViewById(R.id.title);
		imageView.setImageResource(tabIcons[position]);
		textView.setText(titles[position]);
		return view;
	}

	/**
	 * 请求天气数据的线程
	 */
	class WeatherTask extends AsyncTask<String, Void, String> {

		/**
		 * The params are passed along but unused; the target comes from weatherUrl, set by
		 * fetchWeather just before the task was started.
		 */
		@Override protected String doInBackground(String... params) {
			return requestWeather(params);
		}

		@Override protected void onPostExecute(String result) {
			handleWeatherResult(result);
		}

		/**
		 * Uses 3000 ms connect and read time-outs; on HTTP 200 the body is parsed into Temp, made
		 * current in MyApplication and written to the "weather" cache that loadWeather reads,
		 * while any other status or an exception before the body is read yields null.
		 */
		protected String requestWeather(String... params) {
			String weatherInfo = null;
			HttpURLConnection connection = null;
			try {
				URL url = new URL(weatherUrl);
				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("GET");
				connection.setConnectTimeout(3000);
				connection.setReadTimeout(3000);
				connection.setDoInput(true);
				connection.connect();
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					weatherInfo = FileCache.readStream(connection.getInputStream());
					Temp weather = new Gson().fromJson(weatherInfo, Temp.class);
					MyApplication.setTemp(weather);
					FileCache.writeCache(getApplicationContext(), weatherInfo, "weather");
				} else {
					AppUtils.showToast(MainActivity.this, AppUtils.getString(R.string.toast_net_try_again));
					weatherInfo = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
			return weatherInfo;
		}

		/**
		 * Runs on the main thread: a null result leads to the retry dialog, otherwise to a text
		 * and fragment refresh, and in both cases fetching is cleared so later requests can start.
		 */
		protected void handleWeatherResult(String result) {
			if (result == null) {
				handler.sendEmptyMessage(message_showRetryDialog);
			} else {
				handler.sendEmptyMessage(message_weatherLoadSuccess);
			}
			fetching = false;
			refreshLayout.setRefreshing(false);
			super.onPostExecute(result);

		}
	}

	/**
	 * 添加Fragment改变监听
	 */
	private void setupListeners() {
		// Tab changes move the pager, and pager changes move the tab; position 3 disables
		// pull-to-refresh and hides the location bar, all other positions enable them.
		tabHost.setOnTabChangedListener(new OnTabChangeListener() {
			@Override public void onTabChanged(String tabId) {
				viewPager.setCurrentItem(tabHost.getCurrentTab());
				if (tabHost.getCurrentTab() != 3) {
					refreshLayout.setEnabled(true);
					locationLayout.setVisibility(View.VISIBLE);
				} else {
					refreshLayout.setEnabled(false);
					locationLayout.setVisibility(View.GONE);
				}
			}
		});

		viewPager
				.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override public void onPageScrolled(int position, float positionOffset,
					                        int positionOffsetPixels) {
					}

					@Override public void onPageSelected(int position) {
						tabHost.setCurrentTab(position);
						refreshLayout.setEnabled(true);
						locationLayout.setVisibility(View.VISIBLE);
						switch (position) {
							case 0:
								AppStatistics.getInstance().trackPage("温度界面");
								break;
							case 1:
								AppStatistics.getInstance().trackPage("湿度界面");
								break;
							case 2:
								AppStatistics.getInstance().trackPage("气压界面");
								break;
							case 3:
								AppStatistics.getInstance().trackPage("更多界面");
								refreshLayout.setRefreshing(false);
								refreshLayout.setEnabled(false);
								locationLayout.setVisibility(View.GONE);
								Logger.debug("onPageSelected refreshAd");
								((MoreFragment) pagerAdapter.getItem(3)).loadAd();
								break;
							default:
								break;
						}

						// The counter grows by one per page change until it exceeds 3; the next
						// change to any page except position 1 then shows an interstitial and
						// resets it to 0, so from a count of 0 the fifth change shows the ad, or
						// later if it lands on position 1.
						if (MyApplication.sessionCount > 3) {
							if(position != 1) {
								InterstitialAds.getInstance().showAd(MainActivity.this);
								MyApplication.sessionCount = 0;
							}
						} else {
							MyApplication.sessionCount++;
						}
					}

					@Override public void onPageScrollStateChanged(int state) {

					}
				});
	}

	@Override public boolean onPrepareOptionsMenu(Menu menu) {
		// These flavours hide and disable the ad menu item, so onOptionsItemSelected never sees it
		// there.
		if (MyApplication.isGooglePro() || MyApplication.isGoogleFree()) {
			menu.findItem(R.id.action_ad).setIcon(null);
			menu.findItem(R.id.action_ad).setVisible(false);
			menu.findItem(R.id.action_ad).setEnabled(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_ad) {
			InterstitialAds.getInstance().showAd(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Holds the activity only weakly, so delayed messages such as the time-out or the two-minute
	 * ad refresh do not keep a destroyed activity in memory; it is created in onCreate and so runs
	 * on the main thread.
	 */
	private static class MainHandler extends Handler {
		WeakReference<MainActivity> activityRef;

		public MainHandler(MainActivity context) {
			super();
			activityRef = new WeakReference<>(context);
		}

		@Override public void handleMessage(Message msg) {
			MainActivity activity = activityRef.get();
			if (activity != null && activity.isPaused == false) {
				switch (msg.what) {
					case message_weatherLoadSuccess:
						activity.updateLocationText();
						activity.pagerAdapter.refreshFragments();
						break;
					case message_showRetryDialog:
						activity.showRetryDialog();
						break;
					case message_locationSuccess:
						activity.locationIcon.setVisibility(View.VISIBLE);
						activity.locationProgress.setVisibility(View.GONE);
						activity.locationText
								.setText(R.string.toast_get_location_success);
						break;
					// Reached both from the delayed time-out and from a listener that got a null
					// location.
					case message_locationFault:
						activity.locationIcon.setVisibility(View.VISIBLE);
						activity.locationProgress.setVisibility(View.GONE);
						activity.locating = false;
						// The round is over: a late fix no longer reaches the listeners.
						activity.locationManager.removeUpdates(activity.locationListeners[0]);
						activity.locationManager.removeUpdates(activity.locationListeners[1]);
						activity.updateLocationText();
						SharedPreferences prefs = activity.getSharedPreferences(
								PrefKeys.appSettingPrefName, MODE_PRIVATE);
						boolean isLocationChanged = prefs.getBoolean(
								PrefKeys.locationChangeKey, false);
						// The tip text and dialog appear only when no fix has ever been saved;
						// with saved coordinates the text set by updateLocationText just above
						// stays.
						if (!isLocationChanged) {
							activity.locationText
									.setText(R.string.tips_location_fault);
							final DefaultDialog dialog = new DefaultDialog(activity);
							dialog.setTitle(AppUtils.getString(R.string.dialog_location_fail));
							dialog.setPositiveButton(AppUtils.getString(R.string.ok), new View.OnClickListener() {
								@Override public void onClick(View v) {
									dialog.dismiss();
								}
							});
							dialog.setCancelable(false);
							dialog.show();
						}
						break;
					// showAd posts this message again, so the native ad is replaced every two
					// minutes until onPause clears the queue.
					case message_showAd:
						activity.showAd();
						break;
				}
				super.handleMessage(msg);
			}
		}
	}


	private class LocationUpdater implements LocationListener {
		/**
		 * Removes only this listener and cancels the pending time-out; coordinates are saved on
		 * every report, so when both providers answer the later one's coordinates stay in
		 * preferences even though only the first one fetched weather.
		 */
		@Override public void onLocationChanged(Location location) {
			locationManager.removeUpdates(this);
			handler.removeMessages(message_locationFault);
			if (location != null) {
				final SharedPreferences prefs = MainActivity.this.getSharedPreferences(
						PrefKeys.appSettingPrefName, MODE_PRIVATE);
				prefs.edit().putFloat(PrefKeys.locationLatKey, (float) location.getLatitude()).apply();
				prefs.edit().putFloat(PrefKeys.locationLonKey, (float) location.getLongitude()).apply();
				MainActivity.this.locationText.setText(R.string.toast_get_location_success);
				AppUtils.showToast(MainActivity.this,AppUtils.getString(R.string.toast_get_location_success));
				boolean firstReport = MainActivity.this.locating;
				MainActivity.this.locating = false;
				// Both providers may report; only the first report of a locating round triggers
				// a weather fetch.
				if(firstReport){
					prefs.edit().putBoolean(PrefKeys.locationChangeKey, true).apply();
					handler.sendEmptyMessage(message_locationSuccess);
					fetchWeather((float) location.getLatitude(),
							(float) location.getLongitude());
				}
			} else {
				MainActivity.this.locating = false;
				handler.sendEmptyMessage(message_locationFault);
			}
			Logger.debug("onLocationChanged");
		}

		@Override public void onProviderDisabled(String provider) {
			Logger.debug("onProviderDisabled");
		}

		@Override public void onProviderEnabled(String provider) {
			Logger.debug("onProviderEnabled");
		}

		/**
		 * Status changes are only logged; they neither end the locating round nor touch the
		 * time-out.
		 */
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			Logger.debug("onProviderEnabled");
		}
	}

	/**
	 * Written by fetchWeather on the main thread and read by WeatherTask on a pool thread; the
	 * fetching flag keeps it from being replaced while a request is running.
	 */
	private String weatherUrl;

	@Override protected void onPause() {
		super.onPause();
		if (adView != null)
			adView.pause();
		// Drops every pending message, including the locating time-out, the two-minute ad refresh
		// and any result not yet delivered.
		handler.removeCallbacksAndMessages(null);

	}

	@Override protected void onResume() {
		super.onResume();
		// KEY_NO_AD_EXPIRE holds a time in milliseconds; -1 means none was stored, and while the
		// current time is before it the ad container stays hidden.
		long expire = getSharedPreferences(PrefKeys.defaultPrefName, MODE_PRIVATE).getLong("KEY_NO_AD_EXPIRE", -1);
        if (!MyApplication.isNotFreeOrPro()) {
            if (MyApplication.isGooglePro() || MyApplication.isGoogleFree()
                    || (expire != -1 && System.currentTimeMillis() < expire)) {
                adContainer.setVisibility(View.GONE);
            } else {
                adContainer.setVisibility(View.VISIBLE);
            }
        }
		// The location icon is shown and the spinner hidden even when a locating round is still
		// running.
		locationIcon.setVisibility(View.VISIBLE);
		locationProgress.setVisibility(View.GONE);
		// onPause cleared the queue, so a locating round gets its time-out again.
		if (locating && !handler.hasMessages(message_locationFault)) {
			handler.sendEmptyMessageDelayed(message_locationFault, locationTimeout);
		}
		if (adView != null)
			adView.resume();
		// If the permission tip is still open after returning, for example from settings, the
		// check runs again; when both permissions are now granted it dismisses the tip and
		// continues to GPS and locating.
		if (locationDialog != null && locationDialog.isShowing()) {
			requestLocationPermission();
		}
	}

	@Override protected void onDestroy() {
		try {
			// An exception from the superclass is logged and swallowed so the ad and location
			// listeners below are still released.
			super.onDestroy();
		} catch (Exception e) {
			Logger.error("MainActivity onDestroy().",e);
		}
		destroyed = true;
		if (adView != null) {
			adView.destroy();
		}
		if (locationManager != null) {
			locationManager.removeUpdates(locationListeners[0]);
			locationManager.removeUpdates(locationListeners[1]);
		}
	}

	private void showAd() {
		// The ad may arrive two ways: returned at once, or later through onAdView; both replace
		// the container's contents and schedule the next refresh after 2 * 60 * 1000 ms, but the
		// callback refuses a view that arrives while paused by returning false.
		View adView = AdViewManager.getInstance().getAdView(AdViewManager.nativeUnit, new AdCallbacks.AdCallback() {
			@Override
			public void onAdFailed() {

			}

			@Override
			public boolean onAdView(View nativeView) {
				boolean ret = false;
				if (!MainActivity.this.isPaused) {
					adContainer.removeAllViews();
					adContainer.setVisibility(View.VISIBLE);
					adContainer.addView(nativeView);
					handler.sendEmptyMessageDelayed(message_showAd, 2 * 60 * 1000L);
					ret = true;
				}
				return ret;
			}
		});
		if (adView != null) {
			adContainer.removeAllViews();
			adContainer.setVisibility(View.VISIBLE);
			adContainer.addView(adView);
			handler.sendEmptyMessageDelayed(message_showAd, 2 * 60 * 1000L);
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	private void requestLocationPermission() {
		List<String> permission = new ArrayList<>();

		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			permission.add(Manifest.permission.ACCESS_FINE_LOCATION);
		}
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			permission.add(Manifest.permission.ACCESS_COARSE_LOCATION);
		}

		if (permission.size() == 0) {
			if (locationDialog != null && locationDialog.isShowing()) {
				locationDialog.dismiss();
			}
			if(checkGpsEnabled()) {
				requestLocation();
			}
		} else {
			if (locationDialog != null && locationDialog.isShowing())
				return;
			String[] permissions = new String[permission.size()];
			permission.toArray(permissions);
			requestPermissions(permissions, 1024);
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Any other request code, any denial or an interrupted request falls through to the tip dialog.
		if (requestCode == 1024 && allGranted(grantResults)) {
			if(checkGpsEnabled()) {
				requestLocation();
			}
		} else {
			//权限请求失败
			if (locationDialog != null && locationDialog.isShowing())
				return;
			// Only a denied fine-location permission adds text, and " <br> " follows each denied
			// entry except the last; with both denied in the order fine, coarse the result is the
			// fine-location text followed by " <br> ".
			StringBuilder permissionsDesc = new StringBuilder();
			for (int i = 0; i < permissions.length; i++) {
				if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
					if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
						permissionsDesc.append(getString(R.string.desc_access_fine_location));
					}
					if (i < permissions.length - 1) {
						permissionsDesc.append(" <br> ");
					}
				}
			}

			// The tip's OK opens the location settings with request code 0, which lands in
			// onActivityResult; cancel finishes the activity.
			locationDialog = new PermissionTipDialog(this);
			locationDialog.setDescription(Html.fromHtml(permissionsDesc.toString()));
			locationDialog.setListener(new PermissionTipDialog.ButtonListener() {
				@Override
				public void onOk() {
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivityForResult(intent, 0);
				}

				@Override
				public void onCancel() {
					finish();
				}
			});
			if (!destroyed) {
				locationDialog.show();
			}
		}
	}

	/**
	 * An empty result array, as after an interrupted request, counts as not granted.
	 */
	private boolean allGranted(int[] grantResults) {
		// Any single denial returns false, so partial grants count as failure just like an empty
		// array.
		if (grantResults.length == 0) {
			return false;
		}
		for (int result : grantResults) {
			if (result == PackageManager.PERMISSION_DENIED) {
				return false;
			}
		}
		return true;
	}
}
