/*
 * Runs a three-phase network speed test (ping, then download, then upload) and animates circles,
 * meteors and a progress bar from state updates. When the test ends it shows a results layout with
 * a list of apps rated against the saved result. beginTest lays out the card and, 800 ms later,
 * starts the measurement. The measurement's callbacks are moved onto the UI thread and go to
 * onStateChanged, which stores the latest update and state and switches phases. speedUpdater and
 * the ping animator poll that shared state between callbacks. The finish listener goes to
 * onTestFinished, which saves the result, and resetTest sends everything back to the start screen.
 */
package meteor.test.and.grade.internet.connection.speed.fragments;

import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.af;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.opensignal.datacollection.measurements.e.g;
import com.opensignal.datacollection.measurements.e.h;
import com.opensignal.datacollection.measurements.e.k;
import com.opensignal.datacollection.measurements.i;
import com.opensignal.datacollection.measurements.o;
import com.opensignal.datacollection.measurements.p;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;
import meteor.test.and.grade.internet.connection.speed.activities.AppPerformanceActivity;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.adapters.AppListAdapter;
import meteor.test.and.grade.internet.connection.speed.animation.ViewMoveAnimator;
import meteor.test.and.grade.internet.connection.speed.managers.SpeedTestManager;
import meteor.test.and.grade.internet.connection.speed.customviews.Circle;
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView;
import meteor.test.and.grade.internet.connection.speed.customviews.Meteor;
import meteor.test.and.grade.internet.connection.speed.customviews.SmoothProgressBar;
import meteor.test.and.grade.internet.connection.speed.models.PerformanceFilter;
import meteor.test.and.grade.internet.connection.speed.models.performance.PerformanceLevel;
import meteor.test.and.grade.internet.connection.speed.models.performance.PerformanceThresholds;
import meteor.test.and.grade.internet.connection.speed.models.performance.PerformanceThresholdsFactory;
import meteor.test.and.grade.internet.connection.speed.models.performance.SpeedMetrics;
import meteor.test.and.grade.internet.connection.speed.f.OnBackPressedListener;
import meteor.test.and.grade.internet.connection.speed.f.OnFragmentReadyListener;
import meteor.test.and.grade.internet.connection.speed.f.OnRefreshListener;
import meteor.test.and.grade.internet.connection.speed.f.OnResultSelectedListener;
import meteor.test.and.grade.internet.connection.speed.preferences.Settings;
import meteor.test.and.grade.internet.connection.speed.monster.AppPerformanceDialogContent;
import meteor.test.and.grade.internet.connection.speed.monster.DialogContent;
import meteor.test.and.grade.internet.connection.speed.monster.MonsterDialog;
import meteor.test.and.grade.internet.connection.speed.monster.MonsterManager;
import meteor.test.and.grade.internet.connection.speed.monster.MonsterTipsSwitch;
import meteor.test.and.grade.internet.connection.speed.utils.AnalyticsTracker;
import meteor.test.and.grade.internet.connection.speed.utils.Logger;
import meteor.test.and.grade.internet.connection.speed.utils.Utils;

/**
 * Two flags read from the screen decide which monster dialog a tap opens: a visible start button
 * means no test has run, and a fully opaque app list means results are showing.
 */
public class SpeedTestFragment extends android.support.v4.b.q {


    private static final String TAG = SpeedTestFragment.class.getSimpleName();
    /**
     * True until beginTest first runs. While true, beginTest slides the empty card in; after that
     * it animates the previous results out instead. Only resetTest's delayed runnable sets it back
     * to true.
     */
    private boolean firstRun = true;
    /**
     * Colour of the last performance level computed by any of the three update methods; each call
     * overwrites it.
     */
    private int currentColor;
    private RecyclerView appRecyclerView;
    private Button startButton;
    private Button startAgainButton;
    private TextView headerText;
    private TextView connectionNameText;
    private Button addMoreButton;
    private SmoothProgressBar progressBar;
    private RelativeLayout speedTestCard;
    private RelativeLayout resultHeader;
    private RelativeLayout appListLayout;
    private LinearLayout refreshLayout;
    private Circle pingCircle;
    private Circle downloadCircle;
    private Circle uploadCircle;
    private Circle pingAnimatedCircle;
    private Circle downloadAnimatedCircle;
    private Circle uploadAnimatedCircle;
    private CircularTextView pingLabel;
    private CircularTextView downloadLabel;
    private CircularTextView uploadLabel;
    private RelativeLayout closeCardButton;
    private Meteor pingMeteor;
    private Meteor downloadMeteor;
    private Meteor uploadMeteor;
    private View topShadow;

    /**
     * Card size and list position are measured once, in the first global-layout callback. Until
     * then they keep Java's default of zero, so positions computed earlier are based on the card's
     * left and top edges.
     */
    private int cardWidth;
    private int cardHeight;
    /**
     * Both margins are pixel dimensions read in initViews. rightMargin is applied as a negative
     * translationX to the two right-side buttons.
     */
    private float marginBottom;
    private float rightMargin;
    /**
     * Height of the fragment's root view at first layout. Placing the app list's top edge here
     * parks the list just below the visible area until showResultsLayout slides it up.
     */
    private int listStartY;

    private AppListAdapter appAdapter;

    /**
     * Resolved once in initViews. It is the starting tint for circles, meteors and the progress
     * bar in every new run.
     */
    private int poorColor;

    /**
     * The AWESOME level sets each circle's maximum in setMaxValues. getPerformanceLevel maps every
     * measured value to a level and its colour.
     */
    private PerformanceThresholds requirements;
    /**
     * Scratch field shared by the three update methods; it is meaningful only right after one of
     * them assigns it.
     */
    private PerformanceLevel performance;

    /**
     * Written only in onStateChanged, on the UI thread, and read by speedUpdater and the ping
     * animator. Both stay null until the first callback of the first run.
     */
    private h testResult;
    private g.b_2 testState;
    /**
     * Wall-clock start of the current run in milliseconds, handed to the measurement before it is
     * submitted.
     */
    private long testStartTime;

    private ValueAnimator pingAnimator;
    /**
     * Replaced by barAnimator each time that runnable fires. The phase methods and the final steps
     * stop it only while it is still running.
     */
    private ObjectAnimator progressBarAnimator;

    /**
     * A new instance is created for each run, so its finish listener and the result that
     * onTestFinished saves belong to that run alone.
     */
    private i measurementManager;
    private int lastPingStep;

    /**
     * One handler serves every delayed step. Only speedUpdater and barAnimator are fields and can
     * be removed by identity; the anonymous runnables posted in initViews, resetTest and beginTest
     * run once their delay has passed.
     */
    private Handler handler = new Handler();

    /**
     * Each listener stays null unless the host implements the interface, so every use is
     * null-checked.
     */
    private OnResultSelectedListener resultSelectedListener = null;
    private OnRefreshListener refreshListener = null;

    /**
     * Static, so it is shared by every instance in the process. It stays -1 until onTestFinished
     * saves a result, and app details open only while it equals SpeedTestManager's last result id.
     */
    private static long lastResultId = -1;

    /**
     * Assigned inside the whenReady callbacks so that the Got it click handler can dismiss the
     * same instance.
     */
    private MonsterDialog monsterDialog = null;
    private View monsterView = null;


    private Runnable speedUpdater = new Runnable() {
        @Override
        public void run() {
            // A fragment that has left its activity gets no more updates, so it stops polling.
            if (l() == null) return;

            // testState is never null here: this runnable is first posted by startDownloadPhase,
            // which is reached only from onStateChanged after the state has been stored. The ping,
            // preparing and completed states fall through without an update.
            switch (testState) {
                case DL_RUNNING:
                    updateDownloadResult();
                    break;

                case UL_RUNNING:
                    updateUploadResult();
                    break;
            }

            // The runnable reposts itself, so the chain runs until
            // handler.removeCallbacks(speedUpdater) in resetTest or showFinalResults, or until the
            // fragment leaves its activity. Each extra handler.post(speedUpdater) starts one more
            // chain, and one removeCallbacks clears all pending ones.
            handler.postDelayed(speedUpdater, 1034);
        }
    };

    /**
     * ObjectAnimator.ofInt with a single value animates from the bar's current progress to 1000,
     * so each phase first resets progress to 0. With linear timing over 10 s the bar reaches 500
     * after 5 s. A phase that ends sooner cancels it early.
     */
    private Runnable barAnimator = new Runnable() {

        @Override
        public void run() {
            progressBarAnimator = ObjectAnimator.ofInt(progressBar, "progress", 1000);
            progressBarAnimator.setDuration(10000);

            progressBarAnimator
                    .setInterpolator(new LinearInterpolator());
            progressBarAnimator.start();
        }
    };

    /**
     * Puts the int under the key "object" in a new Bundle and passes that bundle to g() before
     * returning the fragment.
     */
    public static SpeedTestFragment newInstance(int data) {
        Bundle args = new Bundle();
        args.putInt("object", data);
        SpeedTestFragment fragment = new SpeedTestFragment();
        fragment.g(args);
        return fragment;
    }

    /**
     * Inflates fragment_speedtest and tells the host that the fragment is ready before initViews
     * binds any fields. A host that does not implement OnFragmentReadyListener makes the cast
     * throw ClassCastException.
     */
    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_speedtest, container, false);
        ((OnFragmentReadyListener) k()).onFragmentReady(this);
        initViews(view);
        return view;
    }


    /**
     * Binds every view and wires the buttons. It waits for the first layout before computing
     * geometry, then builds the app list, picks up the optional host listeners, loads the
     * thresholds and turns off the host's swipe.
     */
    private void initViews(final View view) {

        rightMargin = m().getDimension(R.dimen.button_right_margin);
        marginBottom = k().getResources().getDimension(R.dimen.margin_bottom);

        startButton = view.findViewById(R.id.btStartTest);
        startButton.setTag(new DialogContent(a(R.string.monster_dialog_title_speedtest), a(R.string.monster_dialog_message_speedtest)));
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.logDebug(TAG, "Start speedtest");
                beginTest();
            }
        });

        startAgainButton = view.findViewById(R.id.btStartTestAgain);
        startAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beginTest();
            }
        });

        appRecyclerView = view.findViewById(R.id.recyclerView);
        headerText = view.findViewById(R.id.tvHeader);

        connectionNameText = view.findViewById(R.id.tvConnectionName);

        addMoreButton = view.findViewById(R.id.btAddMore);
        addMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.INSTANCE.sendEvent("SpeedtestFragment", "Clicked add more text button", "", -1);
                // Request code 0. The result handler ignores the request code and reacts only to
                // the result code and the refresh row's visibility.
                startActivityForResult(new Intent(k(), AppChooserActivity.class), 0);

            }
        });

        pingCircle = view.findViewById(R.id.circlePing);
        downloadCircle = view.findViewById(R.id.circleDownload);
        uploadCircle = view.findViewById(R.id.circleUpload);
        pingLabel = view.findViewById(R.id.labelPing);
        downloadLabel = view.findViewById(R.id.labelDownload);
        uploadLabel = view.findViewById(R.id.labelUpload);
        pingAnimatedCircle = view.findViewById(R.id.animatedPingCircle);
        downloadAnimatedCircle = view.findViewById(R.id.animatedDownloadCircle);
        uploadAnimatedCircle = view.findViewById(R.id.animatedUploadCircle);
        speedTestCard = view.findViewById(R.id.cardSpeedTest);
        closeCardButton = view.findViewById(R.id.rlButtonCloseCard);
        // Stays disabled until beginTest's delayed runnable enables it, so the card cannot be
        // closed before a run is under way.
        closeCardButton.setEnabled(false);
        closeCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetTest();
            }
        });
        resultHeader = view.findViewById(R.id.layoutResultHeader);
        appListLayout = view.findViewById(R.id.rootAppListLayout);
        refreshLayout = view.findViewById(R.id.layoutRefreshTest);

        // Card, header and list sizes are known only after layout, so positioning waits for this
        // callback.
        speedTestCard.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so that later layout passes do not park the card off-screen again.
                speedTestCard.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                cardWidth = speedTestCard.getWidth();
                cardHeight = speedTestCard.getHeight();

                // Moving the card down by its own height hides it below its slot. beginTest later
                // animates translationY back to 0.
                speedTestCard.setY(cardHeight);

                // Places the header above its slot. showResultsLayout moves it down by the same
                // converted amount, and resetLayout applies this offset again.
                resultHeader.setY(-Utils.dpToPx(k(), appListLayout.getHeight()));
                listStartY = view.getHeight();
                appListLayout.setY(listStartY);
                // Tabs and drawer stay locked for 1000 ms while the intro circles fly in.
                // moveCircleToCenter starts them after a 500 ms delay.
                setHostNavigationEnabled(false);

                positionCircles();

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setHostNavigationEnabled(true);
                    }
                }, 1000);
            }


        });

        pingMeteor = view.findViewById(R.id.pingMeteor);
        downloadMeteor = view.findViewById(R.id.downloadMeteor);
        uploadMeteor = view.findViewById(R.id.uploadMeteor);

        progressBar = view.findViewById(R.id.pbSpeedTest);

        topShadow = view.findViewById(R.id.vAppPerformanceTopShadow);

        LinearLayoutManager layoutManager = new LinearLayoutManager(k());
        layoutManager.b(0);
        layoutManager.d(0);
        appRecyclerView.setLayoutManager(layoutManager);
        appRecyclerView.setHasFixedSize(true);
        Utils.getInstalledApps(k());

        setupAppList();

        appRecyclerView.setItemAnimator(new af());

        // The listeners are optional, unlike the cast in the inflating method, so a host without
        // them still works; results are then not forwarded and refresh is not signalled.
        if (k() instanceof OnResultSelectedListener) {
            resultSelectedListener = (OnResultSelectedListener) k();
        }

        if (k() instanceof OnRefreshListener) {
            refreshListener = (OnRefreshListener) k();
        }

        poorColor = android.support.v4.c.a_2.c(k(), R.color.speed_color_poor);

        requirements = PerformanceThresholdsFactory.create(k());
        Logger.logDebug(TAG, "requirements: " + requirements.toString());

        monsterView = view.findViewById(R.id.pointMonster);

        // Swipe between host pages is turned off once and is never turned back on in this class.
        setHostSwipeEnabled(false);

    }

    /**
     * Builds a fresh adapter from the factory's app items and attaches both click listeners again.
     * It runs on creation and every time a chosen-app result comes back.
     */
    private void setupAppList() {
        appAdapter = new AppListAdapter(PerformanceThresholdsFactory.getAppItems(k()), R.layout
                .fragement_speedtest_app_row, k());
        appRecyclerView.setAdapter(appAdapter);
        appAdapter.setItemClickListener(new AppListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View appIcon, View appName, int position) {

                // Tapping a row before any test has been saved in this process (lastResultId still
                // -1), or after another result became the latest, only shows a snackbar.
                if (lastResultId != SpeedTestManager.getInstance().getLastResultId()) {
                    Snackbar.a(monsterView, R.string
                            .no_speed_test_results_in_history, 0).a();
                    return;
                }

                Intent detailsIntent = new Intent(k(), AppPerformanceActivity.class);
                detailsIntent.putExtra("extra_item_nr", position);

                // Analytics lookups that fail are logged and then skipped, so the tap still opens
                // the details screen.
                try {
                    AnalyticsTracker.INSTANCE.sendEvent("SpeedtestFragment",
                            "Clicked to view performance",
                            PerformanceThresholdsFactory.getAppItems(k()).get(position).getPackageName(),
                            position);
                } catch (NullPointerException e) {
                    Logger.logExceptionWithMessage(TAG, "Could not sent analytics - " +
                            "item null", e);
                } catch (IndexOutOfBoundsException e) {
                    Logger.logExceptionWithMessage(TAG, "Could not sent analytics - " +
                            "index out of bounds", e);
                }

                // On Lollipop and later, open the details with a shared element transition
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    // The transition names include the row position, so each row's icon and name
                    // get distinct names for the shared element transition.
                    appIcon.setTransitionName("Icon_" + position);
                    appName.setTransitionName("Name_" + position);

                    android.support.v4.g.i iconPair = android.support.v4.g.i.a(appIcon, appIcon.getTransitionName());
                    android.support.v4.g.i namePair = android.support.v4.g.i.a(appName, appName.getTransitionName());

                    a(detailsIntent, android.support.v4.b.e.a(l(), iconPair, namePair).a());
                } else {
                    a(detailsIntent);
                }
            }
        });

        appAdapter.setAddClickListener(new AppListAdapter.OnAddClickListener() {
            @Override
            public void onAddClick() {
                AnalyticsTracker.INSTANCE.sendEvent("SpeedtestFragment", "Clicked add more + button in list", "",
                        -1);
                startActivityForResult(new Intent(k(), AppChooserActivity.class), 0);
            }
        });
    }

    /**
     * The list is rebuilt first. Result code 1, or a refresh row that is already visible, hides
     * the performance values and keeps the refresh row shown. Any other return shows values. Once
     * the row is visible, later returns with any code keep hiding values until resetLayout hides
     * the row.
     */
    @Override
    public void a(int requestCode, int resultCode, Intent data) {
        setupAppList();

        if (resultCode == 1 || refreshLayout.getVisibility() == View.VISIBLE) {

            refreshLayout.setVisibility(View.VISIBLE);
            appAdapter.hidePerformance();
            appAdapter.refresh();

        } else {
            appAdapter.showPerformanceValues();
        }

        super.a(requestCode, resultCode, data);
    }

    /**
     * Stops polling and ends the bar animation before resetLayout, so no queued update repaints
     * the cleared layout. The card then slides down over 400 ms, and 1000 ms later the start
     * button and first-run state come back.
     */
    private void resetTest() {
        g.c();

        animateAlpha(uploadMeteor, 0f);
        progressBar.setAlpha(0f);

        handler.removeCallbacks(speedUpdater);

        if (progressBarAnimator != null && progressBarAnimator.isRunning()) {
            progressBarAnimator.end();
        }

        resetLayout();

        startAgainButton.setEnabled(true);
        speedTestCard.animate().translationY(cardHeight).setDuration(400).start();
        // Sends the three intro circles off-screen again and flies them back to the centre, the
        // same as on first layout.
        positionCircles();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                firstRun = true;
                startButton.setVisibility(View.VISIBLE);
                setHostNavigationEnabled(true);

                MonsterManager monsterManager = MonsterManager.getInstance();

                if (monsterManager != null) {
                    monsterManager.showMonster();
                }
            }
        }, 1000);

        closeCardButton.setAlpha(0f);
        closeCardButton.setEnabled(false);

        // resetLayout sets this title only when isUiReady is true, so it is set here again without
        // that check.
        setActionBarTitle(a(R.string.ready));
    }

    /**
     * Jumps the three decorative circles off-screen (ping up-left, download down-left, upload
     * straight left), centres the start button and animates the circles to the card centre.
     * Nothing happens unless isUiReady is true.
     */
    private void positionCircles() {

        if (isUiReady()) {
            pingAnimatedCircle.setAlpha(1f);
            pingAnimatedCircle.setTranslationX(-Utils.getScreenWidth());
            pingAnimatedCircle.setTranslationY(-Utils.getScreenHeight());
            downloadAnimatedCircle.setAlpha(1f);
            downloadAnimatedCircle.setTranslationX(-Utils.getScreenWidth());
            downloadAnimatedCircle.setTranslationY(Utils.getScreenHeight());
            uploadAnimatedCircle.setAlpha(1f);
            uploadAnimatedCircle.setTranslationX(-Utils.getScreenWidth());

            // Integer division truncates each half separately. With a card width of 1001 and a
            // button width of 201, x is 500 - 100 = 400.
            startButton.setX(cardWidth / 2 - startButton.getWidth()
                    / 2);
            startButton.setY(cardHeight / 2 - startButton.getHeight() / 2);

            moveCircleToCenter(pingAnimatedCircle);
            moveCircleToCenter(downloadAnimatedCircle);
            moveCircleToCenter(uploadAnimatedCircle);
        }

    }

    /**
     * The target puts the circle's centre on the card's centre. moveCircle passes its delay as the
     * fourth argument of moveTo, so here each circle waits 500 ms before moving.
     */
    private void moveCircleToCenter(Circle circle) {
        ViewMoveAnimator animator = new ViewMoveAnimator(k());
        animator.moveTo(circle, cardWidth / 2 - circle.getWidth() / 2, cardHeight / 2 - circle.getHeight() / 2, 500, 500);
    }


    /**
     * A filter is restored only after a test has produced a result. The meteor null checks cover
     * calls made before initViews has bound them.
     */
    @Override
    public void u() {

        if (testResult != null) {
            appAdapter.setPerformanceFilter(SpeedTestManager.getInstance().getPerformanceFilter());
        }

        if (pingMeteor != null) {
            pingMeteor.start();
        }
        if (downloadMeteor != null) {
            downloadMeteor.start();
        }
        if (uploadMeteor != null) {
            uploadMeteor.start();
        }


        super.u();
    }

    /**
     * Mirrors u(): the meteors are stopped here and started again there.
     */
    @Override
    public void v() {
        super.v();
        Logger.logDebug(TAG, "onPause()");
        if (pingMeteor != null) {
            pingMeteor.stop();
        }
        if (downloadMeteor != null) {
            downloadMeteor.stop();
        }
        if (uploadMeteor != null) {
            uploadMeteor.stop();
        }
    }

    private boolean hasPermissions() {
        return true;
    }

    private void showPermissionDialog() {
        new android.support.v7.app.d_2.a_2(k(), 0)
                .a("No permissions!").b("Grant permissions to run the test").a("OK", new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).b().show();
    }

    /**
     * Returns "" when the connectivity service is missing, "NONE" when there is no active network,
     * and otherwise the network's type name. The value is used only as an analytics label.
     */
    private String getConnectionType() {

        String connName = "";
        ConnectivityManager connMgr = (ConnectivityManager) k().
                getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connMgr != null) {
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            connName = networkInfo == null ? "NONE" : networkInfo.getTypeName();
        }

        return connName;
    }

    /**
     * Builds the measurement, stamps the start time and registers a state listener. It then
     * creates a new manager with a finish listener, submits the measurement and notifies the
     * refresh listener.
     */
    private void runSpeedTest() {

        AnalyticsTracker.INSTANCE.sendEvent("SpeedtestFragment", "Run Speedtest", getConnectionType(), -1);

        o measurement = new o("manual",
                p.a_2.SPEED, null, true);

        testStartTime = System.currentTimeMillis();
        measurement.a(testStartTime);

        measurement.a(new k() {
            @Override
            public void a(final h update, final g.b_2 state) {
                // Updates are moved onto the UI thread so onStateChanged can touch views. When l()
                // returns null at callback time the update is dropped.
                if (l() != null) {
                    l().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onStateChanged(update, state);
                        }
                    });
                }
            }
        });

        measurementManager = new i();
        // Unlike the state listener, this callback calls onTestFinished directly, without a
        // runOnUiThread hop.
        measurementManager.a(new com.opensignal.datacollection.measurements.e.j() {
            @Override
            public void a() {
                onTestFinished();
            }
        });

        measurementManager.a(measurement);

        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /**
     * A null action bar is skipped, so the title is updated only when one exists.
     */
    private void setActionBarTitle(String title) {
        android.support.v7.app.a_2 actionBar = ((android.support.v7.app.e) l()).h();
        if (actionBar != null) {
            actionBar.a(title);
        }
    }

    /**
     * Maxima use the same units as the values fed in later. For example, an AWESOME download of
     * 20000 gives a maximum of 20, and a measured 10000 fed as 10000 / 1000f shows half full. Ping
     * is fed raw against ten times the AWESOME ping: a 50 threshold gives 500, and a ping of 100
     * fills a fifth. Each meteor has a maximum of 1 and is always set to 1.
     */
    private void setMaxValues() {

        if (isUiReady()) {
            int pingMax = (int) requirements.getThresholds(PerformanceLevel.AWESOME).getPing();

            pingMeteor.setMaxValue(1);
            pingCircle.setMaxValue(pingMax * 10);

            int downloadMax = (int) (requirements.getThresholds(PerformanceLevel.AWESOME).getDownload() / 1000);
            downloadMeteor.setMaxValue(1);
            downloadCircle.setMaxValue(downloadMax);

            int uploadMax = (int) (requirements.getThresholds(PerformanceLevel.AWESOME).getUpload() / 1000);
            uploadMeteor.setMaxValue(1);
            uploadCircle.setMaxValue(uploadMax);

        }

    }

    /**
     * Shows the ping circle and meteor, makes the bar indeterminate with the poor tint, and starts
     * the simulated ping values. The title changes only when isUiReady is true.
     */
    private void startPingPhase() {

        if (isUiReady()) {
            setActionBarTitle(a(R.string.testing_ping));
            pingCircle.setAlpha(1f);
            pingLabel.setAlpha(1f);

            animateAlpha(pingMeteor, 1f, 300);
            pingMeteor.animate().translationX(Utils.dpToPx(k(), 30)).setDuration(900).setInterpolator(new DecelerateInterpolator()).start();

            progressBar.setAlpha(1f);
            progressBar.getProgressDrawable().mutate().setColorFilter(poorColor, PorterDuff.Mode.SRC_ATOP);
            progressBar.setProgress(0);
            progressBar.setIndeterminate(true);
            progressBar.setProgress(2000);

            animatePingValues();
        }

    }

    /**
     * Cancels the ping animator so random ping values stop overwriting the real one. Ping moves to
     * the right fifth: for a card width of 1000 and a circle of 100, x = 1000 - 200 - 50 = 750, so
     * its centre sits at 800.
     */
    private void startDownloadPhase() {
        if (pingAnimator != null && pingAnimator.isRunning()) {
            pingAnimator.cancel();
        }

        if (progressBarAnimator != null && progressBarAnimator.isRunning()) {
            progressBarAnimator.cancel();
        }

        pingCircle.animate().x(cardWidth - cardWidth / 5 - pingCircle.getWidth() / 2).setDuration
                (500).start();
        pingLabel.animate().x(cardWidth - cardWidth / 5 - pingLabel.getWidth() / 2).setDuration
                (500)
                .start();

        setActionBarTitle(a(R.string.testing_download));

        // The only place the polling chain starts. It keeps running through upload, because
        // speedUpdater picks download or upload from testState.
        handler.post(speedUpdater);

        animateAlpha(pingMeteor, 0f);
        animateAlpha(downloadMeteor, 1f, 300);
        downloadMeteor.animate().translationY(-50).setDuration(900).setInterpolator(new
                DecelerateInterpolator()).start();
        animateAlpha(downloadCircle, 1f, 300);
        animateAlpha(downloadLabel, 1f, 300);
        progressBar.setIndeterminate(false);
        progressBar.setProgress(0);
        progressBar.getProgressDrawable().mutate().setColorFilter(poorColor, PorterDuff.Mode.SRC_ATOP);
        startProgressAnimation();
    }

    /**
     * Download moves to the left fifth (centre at cardWidth / 5), upload appears in the centre,
     * and the bar restarts from 0.
     */
    private void startUploadPhase() {
        setActionBarTitle(a(R.string.testing_upload));

        animateAlpha(downloadMeteor, 0f);
        animateAlpha(uploadMeteor, 1f, 300);
        uploadMeteor.animate().translationY(0).setDuration(900).setInterpolator(new
                DecelerateInterpolator()).start();
        downloadCircle.animate().x(cardWidth / 5 - downloadCircle.getWidth() / 2).setDuration
                (500).start();
        downloadLabel.animate().x(cardWidth / 5 - downloadLabel.getWidth() / 2).setDuration
                (500).start();

        animateAlpha(uploadCircle, 1f, 300);
        animateAlpha(uploadLabel, 1f, 300);

        // cancel leaves progress where it stopped, unlike end, so the explicit reset to 0 that
        // follows sets the start of the new upload animation.
        if (progressBarAnimator != null && progressBarAnimator.isRunning()) {
            progressBarAnimator.cancel();
        }

        progressBar.getProgressDrawable().mutate().setColorFilter(poorColor, PorterDuff.Mode.SRC_ATOP);
        progressBar.setIndeterminate(false);
        progressBar.setProgress(0);
        startProgressAnimation();
    }

    /**
     * Saves the finished result and keeps its id in the static lastResultId, which unlocks the app
     * details. It then shows the values with the new filter and passes the filter to the host.
     * Nothing is saved here when isUiReady is false.
     */
    private void onTestFinished() {

        if (isUiReady()) {
            SpeedTestManager speedManager = SpeedTestManager.getInstance();

            lastResultId = speedManager.saveTest(measurementManager.a());

            PerformanceFilter performanceFilter = speedManager.getPerformanceFilter();

            appAdapter.showPerformanceValues();
            appAdapter.setPerformanceFilter(performanceFilter);

            if (resultSelectedListener != null) {
                resultSelectedListener.onResultSelected(performanceFilter);

                if (performanceFilter != null) {
                    String prefix = "";
                    // Only the Wi-Fi type id gets a prefix: the connection_wifi string followed by
                    // ": ". Every other type shows the summary alone.
                    switch (performanceFilter.getConnectionTypeId()) {
                        case ConnectivityManager.TYPE_WIFI:
                            prefix = a(R.string.connection_wifi) + ": ";
                            break;
                    }
                    connectionNameText.setText(prefix + performanceFilter.getSummary());
                }
            }
        }
    }

    /**
     * The update and state are stored before the switch, so the phase methods, speedUpdater and
     * the ping animator all read this latest pair.
     */
    private void onStateChanged(h update, g.b_2 state) {

        testResult = update;
        testState = state;

        switch (state) {
            case NOT_STARTED:
                Logger.logDebug(TAG, "[speed] NOT_STARTED");
                break;

            case PRE_TEST_RUNNING:
                Logger.logDebug(TAG, "[speed] PRE_TEST_RUNNING");
                break;

            case PING_RUNNING:
                Logger.logDebug(TAG, "[speed] PING_RUNNING");

                if (state.d()) {
                    Logger.logSection(TAG, "Error in ping");
                    animateAlpha(pingMeteor, 0f);
                }
                break;

            case DL_PREPARING:
                Logger.logDebug(TAG, "[speed] DL_PREPARING");
                // The real ping is painted at DL_PREPARING and again at DL_STARTED, so it replaces
                // any random value still on screen.
                updatePingResult(testResult.u());

                if (state.d()) {
                    animateAlpha(downloadMeteor, 0f);
                }

                // When state.d() is true the download phase never starts, so polling never begins
                // and the download meteor just fades.
                if (!state.d()) {
                    startDownloadPhase();
                }

                break;

            case DL_STARTED:
                Logger.logDebug(TAG, "[speed] DL_STARTED");
                updatePingResult(testResult.u());
                break;

            case DL_RUNNING:
                Logger.logDebug(TAG, "[speed] DL_RUNNING");

                if (state.d()) {
                    animateAlpha(downloadMeteor, 0f);
                }

                break;

            case UL_PREPARING:
                Logger.logDebug(TAG, "[speed] UL_PREPARING");

                // The last download value is painted once the upload begins preparing, because the
                // poll may have missed the final figure.
                updateDownloadResult();

                if (state.d()) {
                    Toast.makeText(k(), R.string.upload_failed, Toast.LENGTH_SHORT).show();
                    animateAlpha(uploadMeteor, 0f);
                }

                break;

            case UL_STARTED:
                Logger.logDebug(TAG, "[speed] UL_STARTED");

                // When state.d() is true the upload phase is skipped; the circle and label stay
                // hidden and only the meteor fades.
                if (state.d()) {
                    animateAlpha(uploadMeteor, 0f);
                    break;
                }

                startUploadPhase();
                break;

            case UL_RUNNING:
                Logger.logDebug(TAG, "[speed] UL_RUNNING");


                break;

            case JUST_COMPLETED:
                Logger.logDebug(TAG, "[speed] JUST_COMPLETED");

                // The final upload value is painted before the results layout replaces the running
                // UI.
                updateUploadResult();
                showFinalResults();

                break;

            case ALREADY_COMPLETED:
                Logger.logDebug(TAG, "[speed] ALREADY_COMPLETED");
                break;
        }
    }

    private void animateAlpha(View target, float alpha) {
        animateAlpha(target, alpha, 100);
    }

    private void animateAlpha(final View target, float alpha, int duration) {
        animateAlpha(target, alpha, duration, 0);
    }

    /**
     * ViewPropertyAnimator settings stay with the view between animate() calls, so the delay is
     * always set explicitly. Without that, the 20 ms or 300 ms delays used elsewhere would carry
     * over into later fades.
     */
    private void animateAlpha(final View target, float alpha, int duration, int delay) {
        target.animate().alpha(alpha).setDuration(duration).setStartDelay(delay).start();
    }

    /**
     * Removing before posting keeps at most one pending barAnimator, so back-to-back phase
     * switches start the bar only once, 50 ms later.
     */
    private void startProgressAnimation() {

        if (isUiReady()) {
            handler.removeCallbacks(barAnimator);
            handler.postDelayed(barAnimator, 50);
        }
    }

    /**
     * Paints the download figure and tints the circle, label, meteor and bar by its performance
     * level. The catch keeps an exception from escaping speedUpdater, which would otherwise stop
     * the chain before it reposts.
     */
    private void updateDownloadResult() {
        if (isUiReady()) {
            if (!testResult.g()) {
                testResult.h();
                Logger.logDebug(TAG, "speed: " + testResult.k());
            }

            try {
                long download = testResult.k();
                Logger.logDebug(TAG, "[speed] download: " + download);

                // The circle shows thousandths of the raw value: 12345 is shown as 12.345, on the
                // same scale as the maximum set in setMaxValues.
                downloadCircle.animateValue(download / 1000.F);
                downloadMeteor.setValue(1);

                performance = requirements.getPerformanceLevel(download,
                        SpeedMetrics.Metric.DOWNLOAD);
                currentColor = android.support.v4.c.a_2.c(k(), performance.getColorRes());
                downloadCircle.animateColor(currentColor);

                downloadLabel.setPerformance(requirements.getPerformanceLevel(download, SpeedMetrics.Metric.DOWNLOAD));

                downloadMeteor.animateColor(currentColor);
                progressBar.setColorChangeAnimationDuration(900);
                progressBar.animateColor(currentColor);

            } catch (Exception e) {
                Logger.logException(TAG, e);
            }
        }
    }

    /**
     * Same flow as the download update, except that only NotFoundException and
     * NullPointerException are caught; any other exception propagates.
     */
    private void updateUploadResult() {

        if (isUiReady()) {
            if (!testResult.i()) {
                testResult.j();
            }

            try {
                long upload = testResult.p();
                Logger.logDebug(TAG, "[speed] upload: " + upload);

                // A negative reading is clamped to 0 before both display and classification, so -1
                // shows as 0.0 and is rated as a value of 0.
                if (upload < 0) {
                    upload = 0;
                }

                uploadCircle.animateValue(upload / 1000.f);
                uploadMeteor.setValue(1);

                performance = requirements.getPerformanceLevel(upload, SpeedMetrics.Metric.UPLOAD);
                currentColor = android.support.v4.c.a_2.c(k(), performance.getColorRes());
                uploadCircle.animateColor(currentColor);

                uploadLabel.setPerformance(requirements.getPerformanceLevel(upload, SpeedMetrics.Metric.UPLOAD));

                uploadMeteor.animateColor(currentColor);
                progressBar.setColorChangeAnimationDuration(900);
                progressBar.animateColor(currentColor);

            } catch (Resources.NotFoundException e) {
                Logger.logException(TAG, e);
            } catch (NullPointerException e) {
                Logger.logException(TAG, e);
            }
        }

    }

    /**
     * Colour transitions here are 30 ms instead of 900 ms, because during the ping animation this
     * method runs roughly every 97 ms with a new random value.
     */
    private void updatePingResult(int ping) {

        if (isUiReady()) {
            try {
                pingCircle.animateValue(ping);
                pingMeteor.setValue(1);

                pingCircle.setColorChangeAnimationTime(30);

                performance = requirements.getPerformanceLevel(ping, SpeedMetrics.Metric.LATENCY);
                currentColor = android.support.v4.c.a_2.c(k(), performance.getColorRes());
                pingCircle.animateColor(currentColor);
                pingLabel.setPerformance(requirements.getPerformanceLevel(ping, SpeedMetrics.Metric.LATENCY));

                pingMeteor.setColorAnimationTime(30);
                pingMeteor.animateColor(currentColor);

                progressBar.setColorChangeAnimationDuration(30);
                // During ping the bar is indeterminate, so the indeterminate drawable is tinted,
                // not the progress drawable.
                progressBar.getIndeterminateDrawable().mutate().setColorFilter(currentColor, PorterDuff.Mode.SRC_ATOP);

            } catch (Resources.NotFoundException e) {
                Logger.logException(TAG, e);
            } catch (NullPointerException e) {
                Logger.logException(TAG, e);
            }
        }

    }

    /**
     * Stops polling, lets the bar animation jump to its end value, swaps in the results layout,
     * then unlocks navigation and shows the monster again.
     */
    private void showFinalResults() {
        setActionBarTitle(a(R.string.speed_test_results));

        animateAlpha(uploadMeteor, 0f);
        progressBar.setAlpha(0f);
        startAgainButton.setEnabled(true);

        handler.removeCallbacks(speedUpdater);

        if (progressBarAnimator != null && progressBarAnimator.isRunning()) {
            progressBarAnimator.end();
        }

        showResultsLayout();

        setHostNavigationEnabled(true);

        MonsterManager monsterManager = MonsterManager.getInstance();

        if (monsterManager != null) {
            monsterManager.showMonster();
        }
    }

    /**
     * Clears the previous results before a repeat run. Circles leave to the right after staggered
     * delays of 20, 120 and 220 ms, the text fades, and the list dims to 0.2. That partial alpha
     * makes the monster logic treat the list as hidden.
     */
    private void animateElementsOut() {
        ViewMoveAnimator animator = new ViewMoveAnimator(k());
        AccelerateDecelerateInterpolator accelerateDecelerate = new AccelerateDecelerateInterpolator();
        DecelerateInterpolator decelerate = new DecelerateInterpolator();

        animator.moveTo(pingCircle, cardWidth, pingCircle.getY(), 20, 100, null, accelerateDecelerate);
        animator.moveTo(uploadCircle, cardWidth + uploadCircle.getX(), uploadCircle.getY(), 120, 200, null, accelerateDecelerate);
        animator.moveTo(downloadCircle, cardWidth - 10, downloadCircle.getY(), 220, 300, null, decelerate);
        animator.moveTo(appRecyclerView, cardWidth + appRecyclerView.getX(), appRecyclerView.getY(), 20, 500, null, accelerateDecelerate);
        animator.moveTo(refreshLayout, cardWidth + refreshLayout.getX(), refreshLayout.getY(), 20, 500, null, accelerateDecelerate);

        animator.moveTo(headerText, 150, headerText.getY(), 20, 360, null, decelerate);
        animator.moveTo(addMoreButton, cardWidth - addMoreButton.getWidth() / 2, addMoreButton.getY(), 20, 360, null, decelerate);
        animator.moveTo(connectionNameText, 150, connectionNameText.getY(), 20, 360, null, decelerate);
        animator.moveTo(startAgainButton, cardWidth - startAgainButton.getWidth() / 2, startAgainButton.getY(), 20, 360, null, decelerate);

        animateAlpha(headerText, 0f, 360, 20);
        animateAlpha(addMoreButton, 0f, 360, 20);
        animateAlpha(topShadow, 0f, 360, 20);
        animateAlpha(connectionNameText, 0f, 360, 20);
        animateAlpha(startAgainButton, 0f, 360, 20);

        animateAlpha(appRecyclerView, 0.2f, 500, 20);
    }

    /**
     * Hides the monster, locks navigation and either slides the card in (first run) or animates
     * old results out. The 800 ms delay matches the card's 800 ms slide.
     */
    public void beginTest() {

        if (hasPermissions()) {
            MonsterManager monsterManager = MonsterManager.getInstance();

            if (monsterManager != null) {
                monsterManager.hideMonster();
            }

            setHostNavigationEnabled(false);
            startAgainButton.setEnabled(false);

            if (firstRun) {
                firstRun = false;
                startButton.setVisibility(View.GONE);
                pingAnimatedCircle.setAlpha(0);
                downloadAnimatedCircle.setAlpha(0);
                uploadAnimatedCircle.setAlpha(0);
                speedTestCard.setVisibility(View.VISIBLE);
                speedTestCard.animate().translationY(0).setDuration(800).setListener(new AnimatorListenerAdapter() {
                }).start();
            } else {
                animateElementsOut();
            }

            // Order matters inside: setMaxValues runs before resetLayout clears values to -1, and
            // startPingPhase must come after resetLayout, which sets the bar's alpha to 0 and the
            // title to ready.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runSpeedTest();
                    setMaxValues();
                    resetLayout();
                    startPingPhase();
                    closeCardButton.setAlpha(1f);
                    closeCardButton.setEnabled(true);
                }
            }, 800);
        } else {
            showPermissionDialog();
        }
    }

    /**
     * Keeps the circle's x and lifts it to y = header height, just below the results header. The
     * delay staggers the circles.
     */
    private void moveCircle(Circle circle, int delay) {
        new ViewMoveAnimator(k()).moveTo(circle, circle.getX(), resultHeader.getHeight(), delay, 300);
    }

    /**
     * Circles rise with delays of 0, 200 and 400 ms. After 300 ms the list slides up by its own
     * height and the header slides down by the same converted offset that resetLayout applies.
     */
    private void showResultsLayout() {
        progressBar.setVisibility(View.GONE);
        moveCircle(pingCircle, 0);
        moveCircle(uploadCircle, 200);
        moveCircle(downloadCircle, 400);
        appListLayout.animate().alpha(1).translationYBy(-appListLayout.getHeight()).setDuration(300).setStartDelay(300).start();
        resultHeader.animate().translationYBy(Utils.dpToPx(k(), appListLayout.getHeight())).setDuration(300).setStartDelay(300).start();
        animateAlpha(pingLabel, 0f, 50);
        animateAlpha(downloadLabel, 0f, 50);
        animateAlpha(uploadLabel, 0f, 50);
        closeCardButton.setAlpha(0f);
        closeCardButton.setEnabled(false);
    }

    /**
     * Hides the circle, clears its value to -1 and centres it above its label with a gap of 1.5
     * times marginBottom. For a card height of 800, a circle of 200, a label of 40 and a margin of
     * 20, y = 800 - 200 - 40 - 30 = 530.
     */
    private void resetCircle(Circle circle, CircularTextView label) {
        circle.setValue(-1);
        circle.setAlpha(0);
        circle.setX(cardWidth / 2 - circle.getWidth() / 2);
        circle.setY(cardHeight - circle.getHeight() - label.getHeight() - marginBottom * 1.5f);
        circle.setColor(poorColor);

        label.setAlpha(0f);
        label.setX(cardWidth / 2 - label.getWidth() / 2);

        label.setPerformance(PerformanceLevel.POOR);
    }

    /**
     * Colour and gradient both go back to poorColor, so each run's meteors start from the same
     * tint as the circles.
     */
    private void resetMeteor(Meteor target) {
        target.setAlpha(0f);
        target.setColor(poorColor);
        target.setGradientColor(poorColor);
        target.stop();
        target.start();
    }

    /**
     * Puts every element back where a new run expects it. It depends on the geometry measured at
     * first layout and does nothing when isUiReady is false.
     */
    private void resetLayout() {

        if (isUiReady()) {
            setActionBarTitle(a(R.string.ready));

            resetCircle(pingCircle, pingLabel);
            resetCircle(downloadCircle, downloadLabel);
            resetCircle(uploadCircle, uploadLabel);

            resetMeteor(pingMeteor);
            // Ping starts just past the card's right edge, download 300 px above the top and
            // upload flush with the bottom. The phase methods then animate translation from these
            // spots.
            pingMeteor.setX(cardWidth);
            pingMeteor.setY(cardHeight / 3);

            resetMeteor(downloadMeteor);
            downloadMeteor.setY(-300);

            resetMeteor(uploadMeteor);
            uploadMeteor.setY(cardHeight - uploadMeteor.getHeight());

            progressBar.setProgress(0);
            progressBar.setAlpha(0f);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.getProgressDrawable().mutate().setColorFilter(poorColor, PorterDuff.Mode.SRC_IN);

            // Applies the header offset again and returns the list to listStartY, undoing
            // showResultsLayout's moves so the next run can apply them once more.
            resultHeader.setY(-Utils.dpToPx(k(), appListLayout.getHeight()));
            headerText.setX(Utils.dpToPx(k(), 20));
            headerText.setAlpha(1f);

            startAgainButton.setTranslationX(-rightMargin);
            startAgainButton.setAlpha(1f);
            startAgainButton.setEnabled(true);

            appListLayout.setY(listStartY);
            appRecyclerView.setAlpha(1f);
            appRecyclerView.setTranslationX(0);

            refreshLayout.setVisibility(View.GONE);
            refreshLayout.setTranslationX(0);

            topShadow.setAlpha(1f);

            connectionNameText.setX(Utils.dpToPx(k(), 20));
            connectionNameText.setAlpha(1f);

            addMoreButton.setTranslationX(-rightMargin);
            addMoreButton.setAlpha(1f);
        }


    }

    /**
     * ofInt(1, 30) over 2800 ms truncates to whole steps, so each step lasts about 2800 / 29,
     * roughly 97 ms, and 30 appears only on the final frame. Steps before 30 show random values
     * while testResult.f() is true; otherwise, and always at 30, the real ping from u() is shown.
     */
    private void animatePingValues() {
        if (isUiReady()) {
            pingAnimator = ValueAnimator.ofInt(1, 30);
            final Utils.RandomRange randomRange = new Utils.RandomRange(0.1f, 0.1f);

            pingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                int value = -1;
                int result = -1;
                long randomValue = -1;

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {

                    value = (int) animation.getAnimatedValue();
                    // ValueAnimator.ofInt emits the same integer on several frames, so repeats are
                    // skipped. lastPingStep is never reset, so it still holds the previous run's
                    // last step. A new run starts at 1 and does not collide with it.
                    if (value == lastPingStep) return;

                    lastPingStep = value;

                    // Before the first callback testResult is null, so early frames paint nothing.
                    if (testResult != null) {

                        if (testResult.f() && value != 30) {

                            randomValue = randomRange.nextValue();
                            updatePingResult((int) randomValue);

                        } else {

                            testResult.d();
                            result = testResult.u();
                            randomRange.setValue(result);
                            updatePingResult(result);
                        }

                    }
                }
            });

            pingAnimator.setDuration(2800);
            pingAnimator.setInterpolator(new LinearInterpolator());
            pingAnimator.start();
        }

    }

    /**
     * Chooses help by screen state: a visible start button opens the start dialog, a fully opaque
     * list opens the apps dialog, and otherwise only the Got it button of the shared dialog is
     * set. The exact 1f comparison means a list that is still fading counts as hidden.
     */
    public void onMonsterClicked() {
        if (startButton.getVisibility() == View.VISIBLE) {

            AnalyticsTracker.INSTANCE.sendEvent("SpeedtestFragment", "Clicked monster", "Show test start dialog", -1);

            showStartDialog(true);
        } else if (appRecyclerView != null && appRecyclerView.getAlpha() == 1f) {

            AnalyticsTracker.INSTANCE.sendEvent("SpeedtestFragment", "Clicked monster", "Show apps dialog", -1);

            showAppsDialog(true);
        } else {

            AnalyticsTracker.INSTANCE.sendEvent("SpeedtestFragment", "Clicked monster", "Show general info dialog", -1);


            MonsterDialog.getInstance().setPrimaryButton(a(R.string.got_it), new View
                    .OnClickListener() {
                @Override
                public void onClick(View v) {
                    MonsterDialog.getInstance().dismiss();
                }
            });
        }
    }

    /**
     * The dialog is built only once MonsterManager calls back. Every showing marks the hint as
     * seen, so showPendingHints will not offer it again. The simple form omits the tips switch.
     */
    private void showStartDialog(final boolean simple) {
        if (isUiReady()) {
            MonsterManager.getInstance().whenReady(new OnBackPressedListener() {
                @Override
                public void onBackPressed() {
                    monsterDialog = MonsterDialog.getInstance();
                    monsterDialog.setPrimaryButton(a(R.string.got_it), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            monsterDialog.dismiss();
                        }
                    });

                    if (simple) {
                        monsterDialog.showForView(startButton);
                    } else {
                        monsterDialog.showWithExtensions(startButton, new View[]{new MonsterTipsSwitch(k(), "Start test dialog").getView()});
                    }

                    Settings.getInstance().markSeen("pref_monster_dialog_run_speedtest");
                }
            });

        }
    }

    /**
     * Both forms include the app performance content; the form that is not simple adds the tips
     * switch. The hint is marked seen only when the list is still opaque at callback time.
     */
    private void showAppsDialog(final boolean simple) {
        if (isUiReady()) {
            MonsterManager.getInstance().whenReady(new OnBackPressedListener() {
                @Override
                public void onBackPressed() {
                    monsterDialog = MonsterDialog.getInstance();
                    monsterDialog.setPrimaryButton(a(R.string.got_it), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            monsterDialog.dismiss();
                        }
                    });

                    // The alpha is checked again because the screen can change before whenReady
                    // calls back.
                    if (appRecyclerView != null && appRecyclerView.getAlpha() == 1f) {
                        monsterView.setTag(new DialogContent(a(R.string
                                .monster_dialog_app_performance_title), a(R.string
                                .monster_dialog_app_performance_message)));

                        if (simple) {
                            monsterDialog.showWithExtensions(monsterView, new View[]{new AppPerformanceDialogContent().getView()});
                        } else {
                            monsterDialog.showWithExtensions(monsterView, new View[]{new AppPerformanceDialogContent().getView(), new MonsterTipsSwitch(k(), "app performance dialog").getView()});
                        }

                        Settings.getInstance().markSeen("pref_monster_dialog_apps");
                    }
                }
            });

        }
    }

    /**
     * Each host toggle is skipped unless the host is MainActivity.
     */
    private void setHostSwipeEnabled(boolean enabled) {
        android.support.v4.b.r activity = l();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setViewPagerSwipeEnabled(enabled);
        }
    }

    /**
     * Tabs and drawer are always toggled together, so they lock during a test and unlock
     * afterwards as a pair.
     */
    private void setHostNavigationEnabled(boolean enabled) {
        setHostTabsEnabled(enabled);
        setHostDrawerEnabled(enabled);
    }

    private void setHostTabsEnabled(boolean enabled) {
        android.support.v4.b.r activity = l();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setTabsEnabled(enabled);
        }
    }

    private void setHostDrawerEnabled(boolean enabled) {
        android.support.v4.b.r activity = l();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setDrawerEnabled(enabled);
        }
    }

    /**
     * Uses the same screen-state branches as onMonsterClicked, but shows the fuller form of a
     * dialog only if its hint is unseen and monster tips are enabled.
     */
    public void showPendingHints() {
        if (startButton.getVisibility() == View.VISIBLE) {
            if (!Settings.getInstance().hasSeen("pref_monster_dialog_run_speedtest") && Settings.getInstance().isMonsterTipsEnabled()) {
                showStartDialog(false);
            }
        } else if (appRecyclerView != null && appRecyclerView.getAlpha() == 1f) {
            if (!Settings.getInstance().hasSeen("pref_monster_dialog_apps") && Settings.getInstance().isMonsterTipsEnabled()) {
                showAppsDialog(false);

            }

        } else {
            MonsterDialog.getInstance().setPrimaryButton(a(R.string.got_it), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MonsterDialog.getInstance().dismiss();
                }
            });
        }
    }

    /**
     * Combines !q() with p(). Most view-touching methods here return without effect when this is
     * false.
     */
    private boolean isUiReady() {
        return !q() && p();
    }
}
