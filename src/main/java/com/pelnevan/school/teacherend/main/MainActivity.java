/*
 * Main teacher screen: it builds a navigation drawer, shows one section at a time in the content
 * container, handles the action bar menu and sends the push registration token to the school
 * server. onCreate builds the drawer list first, which gives each section its drawer position or
 * -1. It then registers a local receiver and broadcasts "registrationComplete" to itself, so the
 * token is posted through DownloadData and the reply comes back through getData. The fields pos
 * and id carry the current section and a pending notification id between drawer selection, the
 * refresh menu item and the fragments they create.
 */
package com.pelnevan.school.teacherend.main;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.pelnevan.school.teacherend.exam.ExamFragment;
import com.pelnevan.school.teacherend.meeting.MeetingFragment;
import com.pelnevan.school.teacherend.meeting.MeetingListActivity;
import com.pelnevan.school.teacherend.reports.AttendanceReportActivity;
import com.pelnevan.school.teacherend.reports.ReportsFragment;
import com.pelnevan.school.teacherend.subjectattendance.SearchStudentAttendanceRecordFragment;
import com.pelnevan.school.teacherend.syllabus.SyllabusFragment;
import com.pelnevan.school.teacherend.utility.Callback;
import com.pelnevan.school.teacherend.utility.DownloadData;
import com.pelnevan.school.teacherend.utility.InternetConnectionCheck;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks ,Callback{
    /**
     * Request code passed to the Play services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9001;

    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;
    /**
     * Used to store the last screen title. For use in {@link #restoreActionBar()}.
     */
    private CharSequence mTitle;
    /**
     * Name of the private preferences file that holds the login credentials, server base url,
     * staff id, token and sentTokenToServer flag read below.
     */
    final String CONFIG_FILE = "configurations";
    /**
     * Listens for the local "registrationComplete" broadcast and posts the stored token when the
     * server has not been marked as sent.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Guards against registering the receiver twice; registerReceiver sets it and onPause clears
     * it after unregistering.
     */
    private boolean isReceiverRegistered;
    /**
     * Notification id handed to the notice board or staff notification fragment. It starts at 0
     * and is set to -1 once a fragment has received it, or when the launch type matched no enabled
     * section, so later drawer taps do not reopen the same notification.
     */
    int id = 0;
    /**
     * Last drawer position passed to onNavigationDrawerItemSelected, which the refresh menu item
     * uses to decide which fragment to reload.
     */
    int pos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must run before anything below, because it assigns the DRAWER_* positions that the
        // notification branch and the drawer setup both read.
        navItems = getNavigationDrwaerList();

        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only a true sentTokenToServer flag triggers a send; with the flag absent the
                // default false means nothing is posted.
                SharedPreferences sharedPreferences = getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE);
                boolean sentToken = sharedPreferences.getBoolean("sentTokenToServer", false);
                Log.d("SENT TOKEN", sentToken + "");
                if (sentToken) {
                    // send the registration token to server
                    String token = getSharedPreferences(CONFIG_FILE, MODE_PRIVATE).getString("regToken", "");
                    sendRegistrationToServer(token);
                }
            }
        };
        // Registration comes before the broadcast below, because LocalBroadcastManager delivers
        // only to receivers registered when sendBroadcast is called.
        registerReceiver();
        // When Play services are missing, the error dialog is shown or the activity finishes, and
        // no token is sent.
        if(checkPlayServices()){
            Intent intent = new Intent("registrationComplete");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }

        // The drawer fragment comes from the activity layout; setUp gets the same navItems list,
        // so a list index and a DRAWER_* value name the same entry.
        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout),navItems);
        // Initial title until a section is selected and onSectionAttached replaces it.
        mTitle = getTitle();

        // Set when the activity is opened from a notification. "Notice" opens the notice board and
        // "Notification" opens staff notifications, both with the notification id from the bundle.
        // Any other type, or a section turned off in preferences, leaves the screen as set up and
        // drops the id.
        if(getIntent().hasExtra("notificationBundle")){
            Bundle bundle = getIntent().getBundleExtra("notificationBundle");
            // getInt returns 0 when the bundle has no "id" key.
            id = bundle.getInt("id");
            String type = bundle.getString("type");
            Log.d("NOTIFICATION ID ", id + type);
            // A matching type with a section still at -1 means it is disabled, so control goes on
            // to the next test.
            if(type.equals("Notice") && DRAWER_NOTICEBOARD != -1){
                onNavigationDrawerItemSelected(DRAWER_NOTICEBOARD);
            }else  if(type.equals("Notification") && DRAWER_STAFF_NOTIFCATION != -1){
                onNavigationDrawerItemSelected(DRAWER_STAFF_NOTIFCATION);
            }else{
                id = -1;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Drawer position of each section, set by getNavigationDrwaerList. A disabled section keeps
     * -1, which no list position (0 upward) equals, so its branch below and in
     * onOptionsItemSelected can never run.
     */
    private int DRAWER_HOME = -1;
    private int DRAWER_MY_PROFILE       = -1;
    private int DRAWER_TIMETABLE        = -1;
    private int DRAWER_GR_REGISTER      = -1;
    private int DRAWER_ATTENDANCE     	= -1;
    private int DRAWER_REPORTS     	    = -1;
    private int DRAWER_OBSERVATION     	= -1;
    private int DRAWER_ACHIEVEMENT      = -1;
    private int DRAWER_NOTICEBOARD 		= -1;
    private int DRAWER_LEAVE 			= -1;
    private int DRAWER_MEETING 	        = -1;
    private int DRAWER_HW               = -1;
    private int DRAWER_LOGSHEET         = -1;
    private int DRAWER_DAILY_REPORT     = -1;
    private int DRAWER_STUDENT_NOTFICATION = -1;
    private int DRAWER_STAFF_NOTIFCATION = -1;
    private int DRAWER_SYLLABUS          = -1;
    private int DRAWER_EXAM              = -1;
    private int DRAWER_SUBJECT_ATTENDANCE           = -1;
    /**
     * Entries shown in the drawer; the index of an entry is its drawer position and is also used
     * by onSectionAttached for the title.
     */
    private ArrayList<NavItem> navItems;

    /**
     * Compares the position with each DRAWER_* field in turn and replaces the container content
     * with a new fragment for the first match. Each fragment gets a tag that onOptionsItemSelected
     * later uses to find it. Example: with profile and timetable turned off, GR register sits at
     * position 1, so selecting 1 shows GRRegisterFragment.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // Recorded before the switch so a later refresh targets the section just shown.
        pos=position;
        // update the main content by replacing fragments
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (position == DRAWER_HOME) {
            Fragment fragment = new DashBoardFragment();
            // Proxy list passed in by the launching intent; it is null when the extra is absent,
            // and is forwarded to the dashboard as it is.
            ArrayList proxies = getIntent().getParcelableArrayListExtra("proxies");
            Bundle args = new Bundle();
            args.putParcelableArrayList("proxies",proxies);
            fragment.setArguments(args);
            fragmentManager.beginTransaction()
                    .replace(R.id.container, fragment,"HOME")
                    .commit();
        }
        else if (position == DRAWER_MY_PROFILE) {
            fragmentManager.beginTransaction()
                    .replace(R.id.container, new MyProfileFragment(),"MYPROFILE")
                    .commit();
        }
        else if (position == DRAWER_TIMETABLE) {
            fragmentManager.beginTransaction()
                    .replace(R.id.container, new TimeTableFragment(),"TIMETABLE")
                    .commit();
        }
        else if (position == DRAWER_GR_REGISTER) {
            fragmentManager.beginTransaction()
                    .replace(R.id.container, new GRRegisterFragment(),"GRREGISTER")
                    .commit();
        }
        else if (position == DRAWER_ATTENDANCE) {
            fragmentManager.beginTransaction()
                    .replace(R.id.container, new AttendanceFragment(),"ATTENDANCE")
                    .commit();
        }
        else if (position == DRAWER_SUBJECT_ATTENDANCE) {
            fragmentManager.beginTransaction()
                    .replace(R.id.container, new SearchStudentAttendanceRecordFragment(),"SUBJECT_ATTENDANCE")
                    .commit();
        }
        else if (position == DRAWER_REPORTS) {
            fragmentManager.beginTransaction()
                    .replace(R.id.container, new ReportsFragment(),"REPORTS")
                    .commit();
        }
        else if (position == DRAWER_OBSERVATION) {
            // All four web sections share the tag "WEBVIEWFRAGMENT", and the setView argument
            // picks which page the fragment shows; refresh finds whichever one is current through
            // that tag.
            fragmentManager.beginTransaction()
                    .replace(R.id.container, WebViewFragment.setView("Observation"),"WEBVIEWFRAGMENT")
                    .commit();
        }
        else if (position == DRAWER_ACHIEVEMENT) {
            fragmentManager.beginTransaction()
                    .replace(R.id.container, WebViewFragment.setView("Achievement"),"WEBVIEWFRAGMENT")
                    .commit();
        }
        else if (position == DRAWER_NOTICEBOARD) {
            Bundle bundle = new Bundle();
            // Passes the pending notification id, or 0 or -1 when none is pending, so the fragment
            // can open that notice directly.
            bundle.putInt("id",id);
            NoticeBoardFragment noticeBoardFragment = new NoticeBoardFragment();
            noticeBoardFragment.setArguments(bundle);
            fragmentManager.beginTransaction()
                    .replace(R.id.container, noticeBoardFragment,"NOTICE")
                    .commit();
            // Cleared after use so choosing the notice board again from the drawer shows the plain
            // list.
            id = -1;
        }
        else if (position == DRAWER_LEAVE) {
            fragmentManager.beginTransaction()
                    .replace(R.id.container, new LeaveFragment(),"LEAVE")
                    .commit();
        }
        else if (position == DRAWER_MEETING) {
            fragmentManager.beginTransaction()
                    .replace(R.id.container, new MeetingFragment(),"MEETING")
                    .commit();
        }
        else if (position == DRAWER_HW) {
            fragmentManager.beginTransaction()
                    .replace(R.id.container, new HomeworkFragment(),"HOMEWORK")
                    .commit();
        }
        else if (position == DRAWER_LOGSHEET) {
            fragmentManager.beginTransaction()
                    .replace(R.id.container, new LogsheetFragment(),"LOGSHEET")
                    .commit();
        }
        else if (position == DRAWER_DAILY_REPORT) {
            fragmentManager.beginTransaction()
                    .replace(R.id.container, WebViewFragment.setView("Daily Work Reports"),"WEBVIEWFRAGMENT")
                    .commit();
        }
        else if (position == DRAWER_STUDENT_NOTFICATION) {
            fragmentManager.beginTransaction()
                    .replace(R.id.container, WebViewFragment.setView("Notification"),"WEBVIEWFRAGMENT")
                    .commit();
        }
        else if (position == DRAWER_STAFF_NOTIFCATION) {
            Bundle bundle = new Bundle();
            // Same hand-off as the notice board: the pending id goes to the fragment and is then
            // reset.
            bundle.putInt("id",id);
            Fragment fragment = new NotificationFragment();
            fragment.setArguments(bundle);
            fragmentManager.beginTransaction()
                    .replace(R.id.container, fragment,"STAFF_NOTIFICATION")
                    .commit();
            id = -1;
        }else if (position == DRAWER_SYLLABUS) {
            fragmentManager.beginTransaction()
                    .replace(R.id.container, new SyllabusFragment(),"SYLLABUS")
                    .commit();
        }else if (position == DRAWER_EXAM) {
            fragmentManager.beginTransaction()
                    .replace(R.id.container, new ExamFragment(),"EXAM")
                    .commit();
        }

        // Runs for every position, including one that matched no branch, so the position must be a
        // valid index into navItems.
        onSectionAttached(position);
    }

    /**
     * Only stores the title; it reaches the action bar when restoreActionBar runs from
     * onCreateOptionsMenu.
     */
    public void onSectionAttached(int number) {
        mTitle = navItems.get(number).getTitle();
    }

    /**
     * Puts the action bar in standard mode and shows the title saved by onSectionAttached.
     */
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mTitle);
    }


    /**
     * When the drawer is open, the main menu is not inflated and the superclass result is
     * returned.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            // Only show items in the action bar relevant to this screen
            // if the drawer is not showing. Otherwise, let the drawer
            // decide what to show in the action bar.
            getMenuInflater().inflate(R.menu.main, menu);
            restoreActionBar();
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Dispatches on the menu item id. Refresh, change password and security settings open or
     * reload content, and logout clears saved credentials. After refresh or security settings,
     * control falls through to the superclass call instead of returning true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        DashBoardFragment dashBoardFragment ;
        MyProfileFragment myProfileFragment;
        TimeTableFragment timeTableFragment;
        GRRegisterFragment grRegisterFragment;
        WebViewFragment webViewFragment;
        NoticeBoardFragment noticeBoardFragment;
        LogsheetFragment logsheetFragment;
        NotificationFragment notificationFragment;
        // Each branch finds the fragment by the tag given when it was added and refreshes it only
        // if it exists and is visible. Attendance, subject attendance, reports, leave, meeting,
        // homework, syllabus and exam have no branch, so refresh does nothing on those screens.
        if(id == R.id.refresh){
            // drawer positions depend on which sections are enabled
            if (pos == DRAWER_HOME) {
                    dashBoardFragment = (DashBoardFragment) getSupportFragmentManager().findFragmentByTag("HOME");
                    if(dashBoardFragment != null && dashBoardFragment.isVisible() ){
                        dashBoardFragment.refreshDetails();
                    }
            } else if (pos == DRAWER_MY_PROFILE) {
                    myProfileFragment = (MyProfileFragment) getSupportFragmentManager().findFragmentByTag("MYPROFILE");
                    if(myProfileFragment != null && myProfileFragment.isVisible()){
                        myProfileFragment.refreshDetails();
                    }
            } else if (pos == DRAWER_TIMETABLE) {
                    timeTableFragment = (TimeTableFragment) getSupportFragmentManager().findFragmentByTag("TIMETABLE");
                    if(timeTableFragment != null && timeTableFragment.isVisible()){
                        timeTableFragment.refreshDetails();
                    }
            } else if (pos == DRAWER_GR_REGISTER) {
                    grRegisterFragment = (GRRegisterFragment) getSupportFragmentManager().findFragmentByTag("GRREGISTER");
                    if(grRegisterFragment != null && grRegisterFragment.isVisible()){
                        grRegisterFragment.refreshDetails();
                    }
            } else if (pos == DRAWER_OBSERVATION || pos == DRAWER_ACHIEVEMENT
                    || pos == DRAWER_DAILY_REPORT || pos == DRAWER_STUDENT_NOTFICATION) {
                    // One lookup serves all four web sections because they share the same tag.
                    webViewFragment = (WebViewFragment) getSupportFragmentManager().findFragmentByTag("WEBVIEWFRAGMENT");
                    if(webViewFragment != null && webViewFragment.isVisible()){
                        webViewFragment.refreshDetails();
                    }
            } else if (pos == DRAWER_NOTICEBOARD) {
                    noticeBoardFragment = (NoticeBoardFragment) getSupportFragmentManager().findFragmentByTag("NOTICE");
                    if(noticeBoardFragment != null && noticeBoardFragment.isVisible()){
                        noticeBoardFragment.refreshDetails();
                    }
            } else if (pos == DRAWER_LOGSHEET) {
                    logsheetFragment = (LogsheetFragment) getSupportFragmentManager().findFragmentByTag("LOGSHEET");
                    if(logsheetFragment != null && logsheetFragment.isVisible()){
                        logsheetFragment.refreshDetails();
                    }
            } else if (pos == DRAWER_STAFF_NOTIFCATION) {
                    notificationFragment = (NotificationFragment) getSupportFragmentManager().findFragmentByTag("STAFF_NOTIFICATION");
                    if(notificationFragment != null && notificationFragment.isVisible()){
                        notificationFragment.refreshDetails();
                    }
            }
        } else if (id == R.id.changePassword) {
            Intent intent = new Intent(this, ChangePasswordActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
            return true;
        }
        else if (id == R.id.securitySettings) {
            Intent intent = new Intent(this, SecuritySettingsActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        }
        else if (id == R.id.logout) {
            // Login opens first and then this activity finishes. Only username, password and
            // rememberMe are removed; url, staffid and the token entries stay in the file.
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.push_bottom_in, R.anim.push_top_out);
            SharedPreferences preferences = getSharedPreferences(CONFIG_FILE, MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove("username");
            editor.remove("password");
            editor.remove("rememberMe");
            // commit writes synchronously, so the credentials are gone before the login screen
            // reads preferences.
            editor.commit();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Replaces the default back behaviour with a confirmation: "Yes" finishes the activity and
     * "No" just dismisses the dialog. super.onBackPressed is never called.
     */
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(MainActivity.this).setMessage("Do you want to exit?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }).setTitle("Exit Application").show();
    }

    /**
     * Public with a single View parameter, the shape Android requires for click handlers named in
     * a layout's onClick attribute; the handlers below follow the same pattern.
     */
    public void AttendanceReportClick(View view){
        Intent intent = new Intent(this,AttendanceReportActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    public void LeaveAccountClick(View view){
        // WebViewActivity gets the screen title and a URL taken from a string resource as extras;
        // the other web handlers differ only in these two values.
        Intent intent = new Intent(this,WebViewActivity.class);
        intent.putExtra("title","Leave Account");
        intent.putExtra("URL",getString(R.string.leave_account));
        startActivity(intent);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    public void LeaveRequestClick(View view){
        Intent intent = new Intent(this,WebViewActivity.class);
        intent.putExtra("title","Leave Request");
        intent.putExtra("URL",getString(R.string.leave_request));
        startActivity(intent);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    public void meetingAttendanceClick(View view){
        // Opens the meeting attendance list as a separate activity rather than a drawer fragment.
        Intent intent = new Intent(this,MeetingListActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    public void meetingDetailsClick(View view){
        Intent intent = new Intent(this,WebViewActivity.class);
        intent.putExtra("title","Student Meeting Details");
        intent.putExtra("URL",getString(R.string.meetingDetailsurl));
        startActivity(intent);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    public void addHwClick(View view){
        Intent intent = new Intent(this,WebViewActivity.class);
        intent.putExtra("title","Add HW/Assignment");
        intent.putExtra("URL",getString(R.string.hwurl));
        startActivity(intent);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    public void hwRecordClick(View view){
        Intent intent = new Intent(this,WebViewActivity.class);
        intent.putExtra("title","HW/Assignment Record");
        intent.putExtra("URL",getString(R.string.hwRecordurl));
        startActivity(intent);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    /**
     * Posts username, password, staff id and token as a map to the base url plus the registration
     * path. DownloadData gets this activity as its Callback, so the server reply arrives in
     * getData. Without a connection nothing is sent and a no-internet dialog is shown instead.
     */
    void sendRegistrationToServer(String token) {
        if(InternetConnectionCheck.checkConnection(this)) {
            // sending registration token to server
            Log.d("TOKEN ",token);
            SharedPreferences sharedPreferences = getSharedPreferences(CONFIG_FILE, MODE_PRIVATE);
            // The base url is stored in preferences at login, not kept in a resource, so it can
            // differ between schools.
            String BaseUrl = sharedPreferences.getString("url", null);
            String Username = sharedPreferences.getString("username", "");
            String Password = sharedPreferences.getString("password", "");
            String Staffid = sharedPreferences.getString("staffid", "");
            String recordUrl = BaseUrl + getString(R.string.staffRegNotificationURL);
            HashMap<String, String> map = new HashMap<>();
            map.put("Username", Username);
            map.put("Password", Password);
            map.put("Staffid", Staffid);
            map.put("regid", token);
            DownloadData downloadData = new DownloadData(recordUrl, map, this);
            downloadData.execute();
        }else{
            try {
                new NoInternetDialog().show(getSupportFragmentManager(), "No Internet");
            }catch(IllegalStateException e){
                Log.d("Exception","");
            }
        }
    }

    /**
     * Returns true only when Play services report SUCCESS. A user-resolvable error shows the
     * platform dialog, and any other error finishes the activity; both cases return false.
     */
    private boolean checkPlayServices() {
        Log.d("CHECK PLAY SERVICE","TRUE");
        int resultCode;
        boolean result = true;
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this);
        if(resultCode!= ConnectionResult.SUCCESS){
            Log.d("RESULT CODE DIDNT MATCH","TRUE");
            if(googleApiAvailability.isUserResolvableError(resultCode)){
                googleApiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            else{
                Log.i("Google Play Service", "This device is not supported.");
                finish();
            }
            result = false;
        }
        return result;
    }
    /**
     * Uses the flag so the calls from onCreate and onResume add only one registration for the same
     * receiver.
     */
    private void registerReceiver(){
        if(!isReceiverRegistered) {
            LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,new IntentFilter("registrationComplete"));
            isReceiverRegistered = true;
        }
    }



    /**
     * Callback from DownloadData with the raw server reply. It only logs the "login" field; a
     * reply that is not JSON or lacks that field is caught and its stack trace printed.
     */
    @Override
    public void getData(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            Log.d("REGISTRATION TO SERVER", jsonObject.getString("login"));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Home is always entry 0. Each following section is added only if its boolean preference is
     * true, which is also the default when the key is missing, and it takes the next free
     * position. Example: with "myprofile" false and the rest true, timetable is 1, GR register 2
     * and attendance 3.
     */
    private ArrayList<NavItem> getNavigationDrwaerList(){
        ArrayList<NavItem> navigationListItems = new ArrayList<>();
        navigationListItems.add(new NavItem(getString(R.string.title_home),getString(R.string.icon_home)));
        DRAWER_HOME = 0;
        // Reads the file named by the R.string.CONFIG_FILE resource, not the CONFIG_FILE field
        // used elsewhere in this class.
        SharedPreferences preferences = getSharedPreferences(getString(R.string.CONFIG_FILE),MODE_PRIVATE);
        // Local counter that hides the field pos; it is the position the next enabled section will
        // take.
        int pos = 1;
        if(preferences.getBoolean("myprofile", true)){
            navigationListItems.add(new NavItem(getString(R.string.title_profile),getString(R.string.icon_myProfile)));
            DRAWER_MY_PROFILE = pos;
            pos++;
        }
        if(preferences.getBoolean("timetable", true)){
            navigationListItems.add(new NavItem(getString(R.string.title_timetable),getString(R.string.icon_tt)));
            DRAWER_TIMETABLE = pos;
            pos++;
        }
        if(preferences.getBoolean("grregister", true)){
            navigationListItems.add(new NavItem(getString(R.string.title_grregister),getString(R.string.icon_gr)));
            DRAWER_GR_REGISTER = pos;
            pos++;
        }
        if(preferences.getBoolean("attendance", true)){
            navigationListItems.add(new NavItem(getString(R.string.title_attendance),getString(R.string.icon_attendance)));
            DRAWER_ATTENDANCE = pos;
            pos++;
        }
        if(preferences.getBoolean("subjectattendance", true)){
            navigationListItems.add(new NavItem(getString(R.string.title_subjectattendance),getString(R.string.icon_subjectwiseattendance)));
            DRAWER_SUBJECT_ATTENDANCE = pos;
            pos++;
        }
        if(preferences.getBoolean("reports", true)){
            navigationListItems.add(new NavItem(getString(R.string.title_reports),getString(R.string.icon_report)));
            DRAWER_REPORTS = pos;
            pos++;
        }
        if(preferences.getBoolean("observation", true)){
            navigationListItems.add(new NavItem(getString(R.string.title_observation),getString(R.string.icon_observation)));
            DRAWER_OBSERVATION = pos;
            pos++;
        }
        if(preferences.getBoolean("achievements", true)){
            navigationListItems.add(new NavItem(getString(R.string.title_achievement),getString(R.string.icon_achievement)));
            DRAWER_ACHIEVEMENT = pos;
            pos++;
        }
        if(preferences.getBoolean("noticeboard", true)){
            navigationListItems.add(new NavItem(getString(R.string.title_notice),getString(R.string.icon_notice)));
            DRAWER_NOTICEBOARD = pos;
            pos++;
        }
        if(preferences.getBoolean("leave", true)){
            navigationListItems.add(new NavItem(getString(R.string.title_leave),getString(R.string.icon_leave)));
            DRAWER_LEAVE = pos;
            pos++;
        }
        if(preferences.getBoolean("meeting", true)){
            navigationListItems.add(new NavItem(getString(R.string.title_meeting),getString(R.string.icon_meeting)));
            DRAWER_MEETING = pos;
            pos++;
        }
        if(preferences.getBoolean("hw", true)){
            navigationListItems.add(new NavItem(getString(R.string.title_hw),getString(R.string.icon_hw)));
            DRAWER_HW = pos;
            pos++;
        }
        if(preferences.getBoolean("logsheet", true)){
            navigationListItems.add(new NavItem(getString(R.string.title_logsheet),getString(R.string.icon_logsheet)));
            DRAWER_LOGSHEET = pos;
            pos++;
        }
        if(preferences.getBoolean("dailyreport", true)){
            navigationListItems.add(new NavItem(getString(R.string.title_daily_report),getString(R.string.icon_dailyreport)));
            DRAWER_DAILY_REPORT = pos;
            pos++;
        }
        if(preferences.getBoolean("studentnotification", true)){
            navigationListItems.add(new NavItem(getString(R.string.title_student_notification),getString(R.string.icon_notification)));
            DRAWER_STUDENT_NOTFICATION = pos;
            pos++;
        }
        if(preferences.getBoolean("staffnotification", true)) {
            navigationListItems.add(new NavItem(getString(R.string.title_staff_notification),getString(R.string.icon_staff_notification)));
            DRAWER_STAFF_NOTIFCATION = pos;
            pos++;
        }
        if(preferences.getBoolean("syllabus",true)){
            navigationListItems.add(new NavItem(getString(R.string.title_syllabus),getString(R.string.icon_syllabus)));
            DRAWER_SYLLABUS = pos;
            pos++;
        }
        if(preferences.getBoolean("exam",true)){
            navigationListItems.add(new NavItem(getString(R.string.title_exam),getString(R.string.icon_exam)));
            // No increment because exam is the last entry.
            DRAWER_EXAM = pos;
        }
        return navigationListItems;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Registers again after onPause removed the receiver; broadcasts sent while the activity
        // was paused are not delivered.
        registerReceiver();
    }

    @Override
    protected void onPause() {
        // Unregistering and clearing the flag together let onResume's registerReceiver add the
        // receiver again.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        isReceiverRegistered = false;
        super.onPause();
    }
}
