/*
 * Hosts the app's main screen: a side drawer menu and a content frame that shows one section
 * fragment at a time. selectSection maps a tapped menu row to a new fragment and hands it to
 * showFragment, which records it in currentFragment. Listener callbacks, permission results and
 * the many layout onClick handlers are then forwarded to that fragment, or to mapFragment for map
 * buttons. The drawer header shows one of three profile rows depending on the SessionManager user.
 * It is refreshed on resume, when the drawer opens, and through a local broadcast receiver
 * registered only between onResume and onPause. onCreate opens the map, shows the welcome tips
 * once and starts a version check.
 */
package es.raldalin.bicing.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.teldanor.versioncontrol.control.VersionControl;

import es.raldalin.bicing.R;
import es.raldalin.bicing.data.ApiClient;
import es.raldalin.bicing.data.BicingSession;
import es.raldalin.bicing.data.LoadingListener;
import es.raldalin.bicing.data.StationDataListener;
import es.raldalin.bicing.model.Route;
import es.raldalin.bicing.model.SessionManager;
import es.raldalin.bicing.model.Station;
import es.raldalin.bicing.model.TipData;
import es.raldalin.bicing.model.UserData;
import es.raldalin.bicing.utils.DialogUtils;
import es.raldalin.bicing.utils.LocalizedStrings;
import es.raldalin.bicing.utils.Refreshable;

import java.util.Locale;

/**
 * Activity principal que controla el Menu lateral y muestra el resto de pantallas
 *
 */
public class DrawerActivity extends FragmentActivity implements DrawerLayout.DrawerListener, StationDataListener, LoadingListener, Refreshable {

	static final String TAG = DrawerActivity.class.getSimpleName();
		
	private DrawerLayout drawerLayout;
	private ViewGroup leftDrawer;
	private ListView sideMenuList;
	private SideMenuAdapter sideMenuAdapter;	
	
	private ViewGroup loginProfileView;
	private TextView loginProfileText;
	private View loginProgressView;
	
	private ViewGroup basicProfileView;
	private TextView basicProfileNameView;
	
	private ViewGroup fullProfileView;
	private TextView fullProfileNameView;
	private TextView fullProfileStatusView;
	
	private Fragment currentFragment;
	private BicingMapFragment mapFragment;
	
	/**
	 * Menu row of the shown section, or -1 for screens reached outside the menu, such as the
	 * profile and login welcome screens.
	 */
	int currentPosition = -1;

	
	/**
	 * Replaces the content only when a different fragment instance is passed. Because
	 * selectSection always builds a new instance, picking a section always reloads it. A negative
	 * position leaves the menu's checked row as it was. The drawer is closed in every case, even
	 * when nothing is replaced.
	 */
	private void showFragment(int newPosition, Fragment newFragment) {
		if (currentFragment != newFragment) {
			getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.content_frame, newFragment)
				.commit();
			
			currentPosition = newPosition;
			currentFragment = newFragment;
		}
		
		if (newPosition >= 0) {
			sideMenuList.setItemChecked(newPosition, true);
		}
		
		drawerLayout.closeDrawer(leftDrawer);
	}
	
	/**
	 * These helpers use runOnUiThread, so callers on background threads can still touch views. On
	 * the UI thread the task runs at once.
	 */
	static void runProfileRefresh(DrawerActivity activity) {
		activity.runOnUiThread(new ProfileRefreshTask(activity));
	}
	
	static void runVersionNotice(DrawerActivity activity) {
		activity.runOnUiThread(new VersionNoticeTask(activity));
	}
	
	/**
	 * Registered for ApiClient.ACTION_PROFILE_CHANGED with the local broadcast manager in onResume
	 * and unregistered in onPause, so profile broadcasts only arrive while the activity is
	 * resumed.
	 */
	private BroadcastReceiver profileReceiver = new ProfileChangeReceiver(this);
	private void registerProfileReceiver(boolean active) {
    	LocalBroadcastManager bm = LocalBroadcastManager.getInstance(this);
    	
    	if (active)
    		bm.registerReceiver(profileReceiver, new IntentFilter(ApiClient.ACTION_PROFILE_CHANGED));
    	else
    		bm.unregisterReceiver(profileReceiver);
	}
	
    /**
     * Exactly one of the three header rows is made visible: the full profile row for a
     * full-profile user, the basic row for any other logged-in user, and the login row when there
     * is no user.
     */
    final void refreshProfileSection() {
    	UserData user = SessionManager.getInstance(this).getUser();
		boolean logged = user != null;
		
		if (logged) {
			if (user.isFullProfile()) {
				fullProfileView.setVisibility(View.VISIBLE);
				basicProfileView.setVisibility(View.GONE);
				loginProfileView.setVisibility(View.GONE);
				
				
				// Info del usuario
				fullProfileNameView.setText(user.getName());
				
	    		// The level is floored before use, so 3.7 shows as level 3. Levels above 1 insert
	    		// the number into the level format, while 1 or lower insert the localized title
	    		// from a key built from the level, for example game_level1_title. Locale.ENGLISH
	    		// keeps the digits in that key ASCII whatever the device locale.
	    		final int level = (int)Math.floor(user.getLevel());
	    		final String levelStringFmt = LocalizedStrings.getInstance().get(this, "sidemenu_login_level");
	    		final String levelTitle = LocalizedStrings.getInstance().get(this, String.format(Locale.ENGLISH, "game_level%d_title", level));
	    		final String levelValue = Integer.toString(level);
	    		final String levelString = String.format(levelStringFmt, level > 1 ? levelValue : levelTitle);
				
	    		final String pointsStringFmt = LocalizedStrings.getInstance().get(this, "sidemenu_login_points");
	    		final String pointsString = String.format(pointsStringFmt, user.getPoints());

	    		fullProfileStatusView.setText(levelString + " " + pointsString);				
			} else {
				fullProfileView.setVisibility(View.GONE);
				basicProfileView.setVisibility(View.VISIBLE);
				loginProfileView.setVisibility(View.GONE);
	
				basicProfileNameView.setText(user.getName());
			}
		} else {
			fullProfileView.setVisibility(View.GONE);
			basicProfileView.setVisibility(View.GONE);
			loginProfileView.setVisibility(View.VISIBLE);
			
			// While a login is in progress the row shows the logging-in text and the progress bar;
			// otherwise it shows the plain login text without the bar.
			final boolean loggingIn = SessionManager.getInstance(this).isLoggingIn();
			loginProfileText.setText(LocalizedStrings.getInstance().get(this, loggingIn ? "sidemenu_login_logginin" : "sidemenu_login_login"));
			loginProgressView.setVisibility(loggingIn ? View.VISIBLE : View.GONE);
			
		}
    }
    
    final void selectSection(int position) {
    	boolean logged = SessionManager.getInstance(this).getUser() != null;
    	final int row = position;
		// When logged out, positions from 3 upward shift by one, so row 3 opens the info section
		// (4) and row 4 opens settings (5). The tapped row is the one checked. An index outside 0
		// to 5 leaves newFragment null.
		if (position >= 3 && !logged) {
			// Menu login
			position++;
		}
    	
    	Fragment newFragment = null;
    	
		if (position == 0) {
			newFragment = StationListActivity.newInstance(true);
		} else if (position == 1) {
			// Kept apart from currentFragment because the map button handlers and onBackPressed
			// refer to the most recently created map.
			mapFragment = new BicingMapFragment();
			newFragment = mapFragment;
		} else if (position == 2) {
			newFragment = StationListActivity.newInstance(false);
		} else if (position == 3) {
			newFragment = GameFragment.newInstance();
		} else if (position == 4) {
			newFragment = InfoBicingActivity.newInstance();
		} else if (position == 5) {
			newFragment = SettingsFragment.newInstance();
		}	
		
		showFragment(row, newFragment);
    }
    
	static void runVersionUpdate(DrawerActivity activity) {
		activity.runOnUiThread(new VersionUpdateTask(activity));
	}
    
    /**
     * This method and the two listener methods below forward the call only when the current
     * fragment implements that interface; otherwise the call is dropped.
     */
    @Override
    public final void refreshFragment() {
    	if (currentFragment != null && currentFragment instanceof Refreshable) {
    		((Refreshable)currentFragment).refreshFragment();
    	}
    }
    
	@Override
	public final void onStationDataUpdated(Route route) {
		if (currentFragment != null && currentFragment instanceof StationDataListener) {
			((StationDataListener)currentFragment).onStationDataUpdated(route);
		}
	}
	
	@Override
	public final void onLoadingChanged(boolean isLoading) {
		if (currentFragment != null && currentFragment instanceof LoadingListener) {
			((LoadingListener)currentFragment).onLoadingChanged(isLoading);
		}
	}
	
	/**
	 * Request 0 comes from onClickUser's login screen. A basic-profile login returns
	 * RESULT_FIRST_USER and opens the login welcome screen outside the menu, while a full-profile
	 * login returns RESULT_OK and changes nothing here. For request 1 a successful result opens
	 * the profile screen. Request 2 expects the current fragment to be a ProfileFragment, which it
	 * refreshes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				// Se ha hecho login
			} else if (resultCode == RESULT_FIRST_USER) {
				showFragment(-1, LoginWelcomeFragment.newInstance());
			}
		} else if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				showFragment(-1, ProfileFragment.newInstance());
			}
		} else if (requestCode == 2) {
			ProfileFragment profileFragment = (ProfileFragment)currentFragment;
			profileFragment.refresh();
		}
	}
	
	/**
	 * Back first closes an open drawer, then returns from any other section to a freshly created
	 * map. It only leaves the activity when the map is already shown or no fragment exists.
	 */
	@Override
	public void onBackPressed() {
		if (drawerLayout.isDrawerOpen(leftDrawer))
			drawerLayout.closeDrawer(leftDrawer);
		else if (currentFragment != null && currentFragment != mapFragment)
			selectSection(1);
		else
			super.onBackPressed();
	}
	
    // Layout
    
    public void onClickBikesSlots(View v) {
    	// Pantalla del listado de estaciones
    	StationListActivity stationListActivity = (StationListActivity)currentFragment;
    	// Layout onClick handlers like this one cast currentFragment to the screen that owns the
    	// button, so each is only valid while that screen is shown.
    	stationListActivity.onClickBikesSlots(v);
    }
    
    /**
     * Map button handlers go to mapFragment instead, which is the map created by the last
     * selectSection(1) call.
     */
    public void onClickBikesSlotsButton(View v) {
    	// Botones de la pantalla del mapa
    	mapFragment.onClickBikesSlots(v);
    }
    
    public void onClickBikesModeButton(View v) {
    	// Botones de la pantalla del mapa
    	mapFragment.toggleStationType();
    }
    
    public void onClickCallInfo(View v) {
    	// Llamar al telefono de informacion
    	InfoBicingActivity infoActivity = (InfoBicingActivity)currentFragment;
    	infoActivity.onClickCallInfo(v);
    }
    
    public void onClickCallSupport(View v) {
    	// Llamar al telefono de soporte
    	InfoBicingActivity infoActivity = (InfoBicingActivity)currentFragment;
    	infoActivity.onClickCallSupport(v);
    }
    
    public void onClickChallenges(View v) {
    	// Abrir web de retos
    	ProfileFragment profileFragment = (ProfileFragment)currentFragment;
    	profileFragment.onClickChallenges(v);
    }
    
    public void onClickClearText(View v) {
    	// Botones de la pantalla del mapa
    	mapFragment.onClickClearText(v);
    }

    /**
     * The tapped view carries its Station in its tag. Without a tag nothing happens; otherwise
     * StationActivity opens with the station id in the "id" extra.
     */
    public void onClickDetail(View v) {
    	// Pantalla del listado de estaciones
    	
    	Station s = (Station)v.getTag();
    	if (s != null) {
    		// Ir a detalle de estacion
            Intent i = new Intent(getBaseContext(), StationActivity.class);
    	    i.putExtra("id", s.getId());
    	    startActivity(i);
    	}
    }
    
    public void onClickDockProgressLeft(View v) {
    	GameFragment gameFragment = (GameFragment)currentFragment;
    	gameFragment.onClickDockProgressLeft(v);
    }
    
    public void onClickDockProgressRight(View v) {
    	GameFragment gameFragment = (GameFragment)currentFragment;
    	gameFragment.onClickDockProgressRight(v);
    }
    
    public void onClickEdit(View v) {
    	// Abrir web para editar perfil
    	ProfileFragment profileFragment = (ProfileFragment)currentFragment;
    	profileFragment.onClickEdit(v);
    }
    
    public void onClickJoinGame(View v) {
    	// Abrir web del juego
    	GameFragment gameFragment = (GameFragment)currentFragment;
    	gameFragment.onClickJoinGame(v);
    }
    
    public void onClickLinks(View v) {
    	// Abrir pagina de enlaces de interes
    	InfoBicingActivity infoActivity = (InfoBicingActivity)currentFragment;
    	infoActivity.onClickLinks(v);
    }
    
    public void onClickLoginWelcomeCancel(View v) {
    	// Pantalla de bienvenidad de login
    	drawerLayout.openDrawer(leftDrawer);
    }
    
    public void onClickLoginWelcomeOk(View v) {
    	// Pantalla de bienvenidad de login
    	LoginWelcomeFragment loginWelcomeFragment = (LoginWelcomeFragment)currentFragment;
    	loginWelcomeFragment.onClickLoginWelcomeOk(v);
    }
    
    /**
     * Asks for confirmation first. Only the positive button runs LogoutClickListener, and the null
     * cancel listener just dismisses the dialog.
     */
    public void onClickLogout(View v) {
    	// Borrar sesion del usuario
    	final LocalizedStrings ls = LocalizedStrings.getInstance();
		DialogUtils.createBuilder(this)
			.setTitle(ls.get(this, "dialog_notice"))
			.setMessage(ls.get(this, "profile_logout_message"))
			.setPositiveButton(ls.get(this, "dialog_ok"), new LogoutClickListener(this))
			.setNegativeButton(ls.get(this, "dialog_cancel"), null)
			.create()
				.show();
    }
    
    public void onClickMapMode(View v) {
    	// Botones de la pantalla del mapa
    	mapFragment.onClickMapMode(v);
    }
    
    public void onClickNewRoute(View v) {
    	// Botones de la pantalla del mapa
    	mapFragment.onClickNewRoute(v);
    }
        
    public void onClickNews(View v) {
    	// Abrir pagina de novedades de la App
    	InfoBicingActivity infoActivity = (InfoBicingActivity)currentFragment;
    	infoActivity.onClickNews(v);
    }
    
    public void onClickRefreshDock(View v) {
    	// Refrescar datos de las stats de usuario
    	GameFragment gameFragment = (GameFragment)currentFragment;
    	gameFragment.onClickRefreshDock(v);
    }
    
    public void onClickRouteGuideNext(View v) {
    	// Navegar al siguiente paso
    	// Botones de la pantalla del mapa
    	mapFragment.onClickRouteGuideNext(v);
    }
    
    /**
     * The current map route is saved before the route list opens.
     */
    public void onClickRouteList(View v) {
    	// Botones de la pantalla del mapa
    	mapFragment.saveRoute();
    	startActivity(new Intent(this, RouteListActivity.class));
    }

    public void onClickSettingsCell(View v) {
    	// Pulsación de una celda de opción en la lista de settings
    	SettingsFragment settings = (SettingsFragment)currentFragment;
      	settings.onClickSettingsCell(v);
    }
    
    public void onClickShop(View v) {
    	// Abrir pagina de premios de la App
    	ProfileFragment profileFragment = (ProfileFragment)currentFragment;
    	profileFragment.onClickShop(v);
    }
    
	/**
	 * Toggles the drawer. Before opening it, the keyboard is hidden and the profile rows and menu
	 * adapter are refreshed, so the menu matches the current login state.
	 */
	public void onClickSidemenuReveal(View v) {
		if (drawerLayout.isDrawerOpen(leftDrawer)) {
			drawerLayout.closeDrawer(leftDrawer);
		} else {
			DialogUtils.hideKeyboard(this);
			refreshProfileSection();
			sideMenuAdapter.notifyDataSetChanged();
			drawerLayout.openDrawer(leftDrawer);
		}
	}
    
    public void onClickStatistics(View v) {
    	ProfileFragment profileFragment = (ProfileFragment)currentFragment;
    	profileFragment.onClickStatistics(v);
    }
    
    public void onClickType(View v) {
    	// Pantalla del listado de estaciones
    	StationListActivity stationListActivity = (StationListActivity)currentFragment;
    	stationListActivity.onClickType(v);
    }
    
    public void onClickUpdateData(View v) {
    	// Pantalla del listado de estaciones
    	StationListActivity stationListActivity = (StationListActivity)currentFragment;
    	stationListActivity.onClickUpdateData(v);
    }
    
    public void onClickUpdateLocation(View v) {
    	// Pantalla del listado de estaciones
    	StationListActivity stationListActivity = (StationListActivity)currentFragment;
    	stationListActivity.onClickUpdateLocation(v);
    }
    
    public void onClickUpdateStations(View v) {
    	// Botones de la pantalla del mapa
    	mapFragment.onClickUpdateStations(v);
    }
    
    /**
     * Ignored while a login is in progress. A full-profile user sees the profile screen and any
     * other logged-in user the login welcome screen. A logged-out user gets LoginActivity with
     * request code 0, whose result onActivityResult handles.
     */
    public void onClickUser(View v) {
    	// Acceso a login
    	SessionManager session = SessionManager.getInstance(this);
    	if (!session.isLoggingIn()) {
 	    	UserData user = session.getUser();
	    	if (user != null) {
	    		if (user.isFullProfile()) {
	    			showFragment(-1, ProfileFragment.newInstance());
	    		} else {
	    			showFragment(-1, LoginWelcomeFragment.newInstance());
	    		}
	    	} else {
	    		startActivityForResult(new Intent(this, LoginActivity.class), 0);
	    	}
    	}
    }
    
    public void onClickViubicing(View v) {
    	// Abrir pagina de via/viu bicing
    	InfoBicingActivity infoActivity = (InfoBicingActivity)currentFragment;
    	infoActivity.onClickViubicing(v);
    }
    
    /**
     * A ProfileFragment closes its own tip. On any other screen, the tips overlay added in
     * onCreate under the "tipsFragment" tag is removed if it is present.
     */
    public void onTipClose(View v) {
    	if (currentFragment != null && currentFragment instanceof ProfileFragment) {
    		((ProfileFragment)currentFragment).onTipClose(v);
    	} else {
	    	// Cerrar fragment de bienvenida
			FragmentManager fm = getSupportFragmentManager();
			Fragment tipsFragment = fm.findFragmentByTag("tipsFragment");
			if (tipsFragment != null) {
				FragmentTransaction ft = fm.beginTransaction();
				ft.remove(tipsFragment);
				ft.commit();
			}
    	}
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.drawer_activity);
	    
		// Nuevo sidemenu
		drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
		leftDrawer = (ViewGroup)findViewById(R.id.left_drawer); 
		sideMenuList = (ListView)findViewById(R.id.sidemenuListView);
		sideMenuAdapter = new SideMenuAdapter(this);
		sideMenuList.setAdapter(sideMenuAdapter);
		sideMenuList.setOnItemClickListener(new SideMenuClickListener(this));
		
		// Filas de Login y Bicing+
		loginProfileView = (ViewGroup)findViewById(R.id.loginProfileView); 
		loginProfileText = (TextView)findViewById(R.id.loginProfileTextView);
		loginProgressView = findViewById(R.id.loginProfileWaitProgressBar);
		
		// Datos del usuario Basico
		basicProfileView = (ViewGroup)findViewById(R.id.basicProfileView);
		basicProfileNameView = (TextView)findViewById(R.id.basicProfileNameTextView);
		
		// Datos de Bicing+
		fullProfileView = (ViewGroup)findViewById(R.id.fullProfileView);
		fullProfileNameView = (TextView)findViewById(R.id.fullProfileNameTextView); 
		fullProfileStatusView = (TextView)findViewById(R.id.fullProfilStatusTextView);
		
	    
	    // Cargar datos de la sesion
	    SessionManager session = SessionManager.getInstance(this);
	    session.load(null, false, true);	    
	    
	    // Abrir mapa
	    selectSection(1);
	    
	    
		// Enseñar tips de bienvenida a la app
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The preference flag is cleared before the tips are built, so later starts skip them even
		// if they were never closed.
		boolean showWelcomeTip = sharedPrefs.getBoolean("welcometip20170220", true);
		if (showWelcomeTip) {
			SharedPreferences.Editor sEditor = sharedPrefs.edit();
			sEditor.putBoolean("welcometip20170220", false);
			sEditor.apply();
			
			// Catalan selects the Catalan image variants for three of the four tips; the third tip
			// uses the same image in every language.
			final boolean catalan = LocalizedStrings.getInstance().getLanguage().equalsIgnoreCase("ca");
	    	TipData tip1 = new TipData("welcometip3_title", "welcometip3_description", catalan ? R.drawable.welcometip3_image_ca : R.drawable.welcometip3_image);
	    	TipData tip2 = new TipData("welcometip4_title", "welcometip4_description", catalan ? R.drawable.welcometip4_image_ca : R.drawable.welcometip4_image);
	    	TipData tip3 = new TipData("welcometip5_title", "welcometip5_description", R.drawable.welcometip5_image);
	    	TipData tip4 = new TipData("welcometip6_title", "welcometip6_description", catalan ? R.drawable.welcometip6_image_ca : R.drawable.welcometip6_image);
	    	TipData []tip = new TipData[]{tip1, tip2, tip3, tip4};
	    	
			// The tips go into android.R.id.content, so they overlay the whole window rather than
			// the content frame. The tag check avoids adding a second copy when one already
			// exists.
			FragmentManager fm = getSupportFragmentManager();
			if (fm.findFragmentByTag("tipsFragment") == null) {
				FragmentTransaction ft = fm.beginTransaction();
				ft.add(android.R.id.content, TipFragment.newInstance(tip), "tipsFragment");
				ft.commit();
			}
		}
		
		// Control de version
		VersionControl.check(
				this, 
				"http://www.city-portal.example/mobil/apps/controlVersions/bicing/versionControl_android.json",
				new VersionCheckCallback(this));
	}
	
	/**
	 * DrawerLayout.DrawerListener callbacks; none of the drawer events is handled here.
	 */
	@Override
	public void onDrawerClosed(View drawerView) {
	}
	@Override
	public void onDrawerOpened(View drawerView) {
	}
	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
	}
	@Override
	public void onDrawerStateChanged(int newState) {
	}
	
	/**
	 * Undoes what onResume sets up: the activity is detached from BicingSession and the profile
	 * receiver is unregistered.
	 */
	@Override
	public void onPause() {
		super.onPause();
		
		BicingSession.getInstance().setActivity(null);
		
		registerProfileReceiver(false);
	}
	
	/**
	 * Permission results are forwarded only when the map is the current section.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (currentFragment != null && currentFragment instanceof BicingMapFragment) {
			// Reenviar el resultado al mapa
			currentFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	
	/**
	 * Refreshes session data when the activity returns after being stopped; a first start relies
	 * on the session load in onCreate instead.
	 */
	@Override
	public void onRestart() {
		super.onRestart();
		
		BicingSession.getInstance().refresh();
	}
	
	/**
	 * The profile rows are refreshed on every resume because the login state can change while
	 * another activity, such as LoginActivity, is in front.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		registerProfileReceiver(true);
		
		BicingSession.getInstance().setActivity(this);
		
		refreshProfileSection();
	}
}
