/*
 * Hosts the call-history screen: four tabs (all, outgoing, incoming, favourite) in a ViewPager, a
 * toolbar switch that starts or stops the recording service, a banner ad and the options menu. On
 * creation it loads the saved history from the "CallDetailsPro" JSON string in the
 * "CallRecordingPro" preferences into historyVosDetails, the single in-memory list. The tab pages
 * read reversed, filtered copies of that list through getAll, getIncoming, getOutgoing and
 * getFavourite. Changes made through rename or the delete-all dialog are followed by
 * actionPerformed or refreshAllFragments, which re-run each attached page's setAdapter so the tabs
 * show the current list.
 */
package com.dalbeto.callrecorder.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;

import com.dalbeto.Utils.CommonUtils;
import com.dalbeto.callrecorder.R;
import com.dalbeto.callrecorder.adapter.ViewPagerAdapter;
import com.dalbeto.callrecorder.fragment.AllFragment;
import com.dalbeto.callrecorder.fragment.FavouriteFragment;
import com.dalbeto.callrecorder.fragment.IncomingFragment;
import com.dalbeto.callrecorder.fragment.OutgoingFragment;
import com.dalbeto.callrecorder.service.MyCallRecordingService;
import com.dalbeto.common.AppRater;
import com.dalbeto.common.MyAlarmReceiver;
import com.dalbeto.log.CustomLogHandler;
import com.dalbeto.vo.HistoryVo;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;

public class MainActivity extends AppCompatActivity{

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Must equal the number of fragments added in setupViewPager, because actionPerformed and
     * refreshAllFragments ask the adapter for indexes 0 to NUM_PAGES-1.
     */
    private static final int NUM_PAGES = 4;
    private TabLayout tabLayout;
    private ViewPager view_pager;
    private ViewPagerAdapter mPagerAdapter;
    /**
     * Static so the agreement dialog's listener can reach it through the class name; it is only
     * assigned in initViews, so it is null until a MainActivity has been created.
     */
    public static SharedPreferences preferences;
    private SwitchCompat switchAB;
    private Intent intentService;
    /**
     * The full call history in stored order; it stays null when nothing was stored or the JSON
     * could not be parsed.
     */
    private ArrayList<HistoryVo> historyVosDetails;
    /**
     * Reassigned with a fresh list by each getter below, so a list returned earlier is not changed
     * by a later call.
     */
    private ArrayList<HistoryVo> historyVosList;
    private AdView mAdView;
    private AppRater appRater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_layout);
        // initViews has to run first because it looks up the ViewPager and TabLayout that
        // setupViewPager wires together.
        initViews();
        setupViewPager();
    }

                        /*----Initialize all views-----*/
    private void initViews() {

        // A failure in the rating prompt is only printed, so it cannot stop the rest of the screen
        // from being set up.
        try {
            appRater = new AppRater(this);
            appRater.appLaunched(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        view_pager = (ViewPager) findViewById(R.id.view_pager);
        // Has to be assigned before the history is read below and before the agreement dialog can
        // write to it.
        preferences=getSharedPreferences("CallRecordingPro",MODE_PRIVATE);
        intentService = new Intent(this, MyCallRecordingService.class);

        try {
            Gson gson = new Gson();
            // The TypeToken keeps the generic element type, so Gson builds HistoryVo objects
            // rather than untyped maps.
            Type listType = new TypeToken<ArrayList<HistoryVo>>() {
            }.getType();
            String out = preferences.getString("CallDetailsPro", null);
            // An absent or empty string leaves historyVosDetails null; malformed JSON is caught
            // and logged, with the same result.
            if (out != null && out.length() > 0) {
                historyVosDetails = gson.fromJson(out, listType);
            }
        }catch (Exception e){
            CustomLogHandler.printErrorlog(e);
        }
        if(historyVosDetails!=null && historyVosDetails.size() > 0) {
            Log.d("AppDebug", "=======All Call Logs===" + historyVosDetails.size());
            if (historyVosDetails.size()>0) {

                // Reads the auto-clean choice from the default shared preferences, a different
                // file from "CallRecordingPro". A missing value gives "-1", and only the value "1"
                // skips the call to cleanData.
                String currValue= PreferenceManager.getDefaultSharedPreferences(this).getString("autocleaning","-1");
                if(!currValue.equals("1")) {
                    CommonUtils.cleanData(currValue, historyVosDetails);
                }
            }
        }else{
            Log.d("AppDebug","=======All Call Logs===" + historyVosDetails);
        }

        // Runs on every creation; SetAlarm explains how this moves the fire time.
        SetAlarm();

        // The key stays false until the user taps agree, so the dialog appears on each launch
        // until then.
        if (!preferences.getBoolean("agreed",false)) {
            showUserAgreementDialog();
        }
        mAdView = (AdView) findViewById(R.id.ad_view);
        showBannerAd();
    }

    private void showBannerAd() {

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }
    /**
     * The banner ad is resumed, paused and destroyed together with the activity; the null checks
     * cover calls made before initViews has found the view.
     */
    @Override protected void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override protected void onPause() {
        super.onPause();
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        if (mAdView != null) {
            mAdView.destroy();
        }
    }

                                    /*------Initialize ViewPager----*/
    private void setupViewPager() {
        mPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        mPagerAdapter.addFragment(new AllFragment(),"All");
        mPagerAdapter.addFragment(new OutgoingFragment(),"Outgoing");
        mPagerAdapter.addFragment(new IncomingFragment(),"Incoming");
        mPagerAdapter.addFragment(new FavouriteFragment(),"Favourite");
        // The adapter has to be set before setupWithViewPager, which takes the tab titles from it.
        view_pager.setAdapter(mPagerAdapter);
        tabLayout.setupWithViewPager(view_pager);
    }

    /**
     * Agree stores "agreed" as true; disagree stores false and closes the activity. commit writes
     * synchronously, so the value is saved before finish runs.
     */
    private void showUserAgreementDialog() {

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        MainActivity.preferences.edit().putBoolean("agreed",true).commit();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        MainActivity.preferences.edit().putBoolean("agreed",false).commit();
                        finish();
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.legal_message))
                .setPositiveButton(getString(R.string.agree), dialogClickListener)
                .setNegativeButton(getString(R.string.disagree), dialogClickListener).show();
    }

    @Override
    public void onBackPressed() {

        // The visible page gets the first chance to handle back; when its onBackPressed returns
        // true, the activity stays open.
        Fragment fragment=mPagerAdapter.getItem(view_pager.getCurrentItem());
        if(fragment instanceof AllFragment){

            if(((AllFragment) fragment).onBackPressed()){
                return;
            }

        }else if(fragment instanceof FavouriteFragment){
            if(((FavouriteFragment) fragment).onBackPressed()){
                return;
            }
        }else if(fragment instanceof IncomingFragment){

            if(((IncomingFragment) fragment).onBackPressed()){
                return;
            }

        }else if(fragment instanceof OutgoingFragment){

            if(((OutgoingFragment) fragment).onBackPressed()){
                return;
            }
        }


        super.onBackPressed();
    }

    /**
     * Refreshes every page except the visible one, but the favourite page is refreshed even when
     * visible. For example, with the All tab (index 0) showing, indexes 1, 2 and 3 get setAdapter
     * and index 0 is skipped.
     */
    public void actionPerformed() {

        //refresh the other fragments (and favourites) when a history list action is performed
        for(int index=0; index<NUM_PAGES; index++){

            Fragment fragment=mPagerAdapter.getItem(index);

            if(index != view_pager.getCurrentItem() || fragment instanceof FavouriteFragment){

                Log.d("AppDebug", "=====fragment===" + fragment + "===" + fragment.isAdded());

                // Only fragments attached to the activity are refreshed, since a detached fragment
                // has no views to bind.
                if (fragment != null && fragment.isAdded()) {
                    if (fragment instanceof AllFragment) {
                        ((AllFragment) fragment).setAdapter();
                    } else if (fragment instanceof FavouriteFragment){
                        ((FavouriteFragment) fragment).setAdapter();
                    } else if (fragment instanceof IncomingFragment) {
                        ((IncomingFragment) fragment).setAdapter();
                    } else if (fragment instanceof OutgoingFragment) {
                        ((OutgoingFragment) fragment).setAdapter();
                    }
                }
            }
        }
    }

    /**
     * Unlike actionPerformed, this also refreshes the visible page, because delete all changes
     * what it shows.
     */
    public void refreshAllFragments() {

        //refresh all fragments when a delete all action is performed
        for(int index=0; index<NUM_PAGES; index++){

            Fragment fragment=mPagerAdapter.getItem(index);
            Log.d(TAG, "=====fragment===" + fragment + "=== is added=" + fragment.isAdded());

            if (fragment != null && fragment.isAdded()) {
                if (fragment instanceof AllFragment) {
                    ((AllFragment) fragment).setAdapter();
                } else if (fragment instanceof OutgoingFragment) {
                    ((OutgoingFragment) fragment).setAdapter();
                } else if (fragment instanceof IncomingFragment) {
                    ((IncomingFragment) fragment).setAdapter();
                } else if (fragment instanceof FavouriteFragment){
                    ((FavouriteFragment) fragment).setAdapter();
                }
            }
        }
    }

    /**
     * Renames only the first entry whose id matches; if none matches, the list is still saved
     * unchanged. The whole list is then serialized back under "CallDetailsPro" and the other tabs
     * are refreshed.
     */
    public void rename(long id,String name) {

        for (int i = 0; i < historyVosDetails.size(); i++) {

            if (historyVosDetails.get(i).getId() == id) {
                historyVosDetails.get(i).setContactName(name);
                break;
            }
        }

        Gson gson = new Gson();
        String json = gson.toJson(historyVosDetails);
        SharedPreferences.Editor edit=MainActivity.preferences.edit();
        edit.putString("CallDetailsPro",json);
        edit.commit();
        actionPerformed();
    }

    public ArrayList<HistoryVo> getAllData() {
        return historyVosDetails;
    }

    /**
     * Returns a new list in the reverse of the stored order, so the last stored entry comes first:
     * stored [A, B, C] gives [C, B, A]. A null or empty history gives an empty list, never null.
     */
    public ArrayList<HistoryVo> getAll() {

        if(historyVosDetails!=null && historyVosDetails.size() > 0)
        {
            historyVosList=new ArrayList<>();
            for(int index=historyVosDetails.size()-1; index>=0; index--)
            {
                historyVosList.add(historyVosDetails.get(index));
            }
        } else {
            historyVosList=new ArrayList<>();
        }

        return  historyVosList;
    }

    /**
     * Same reversed walk as getAll, keeping only the entries marked favourite.
     */
    public ArrayList<HistoryVo> getFavourite() {

        if(historyVosDetails!=null && historyVosDetails.size() > 0)
        {
            historyVosList=new ArrayList<>();
            for(int index=historyVosDetails.size()-1; index>=0; index--)
            {
                if(historyVosDetails.get(index).isFavourite()){
                    historyVosList.add(historyVosDetails.get(index));
                }
            }

        } else {
            historyVosList=new ArrayList<>();
        }
        return  historyVosList;
    }

    /**
     * Reversed walk that keeps the entries whose isIncoming is true.
     */
    public ArrayList<HistoryVo> getIncoming() {

        if(historyVosDetails!=null && historyVosDetails.size() > 0)
        {
             historyVosList=new ArrayList<>();
            for(int index=historyVosDetails.size()-1; index>=0; index--)
            {
                if(historyVosDetails.get(index).isIncoming()){
                    historyVosList.add(historyVosDetails.get(index));
                }
            }
        }else {
            historyVosList=new ArrayList<>();
        }
        return  historyVosList;
    }

    /**
     * Keeps every entry that is not incoming, so anything not flagged incoming appears in the
     * outgoing tab.
     */
    public ArrayList<HistoryVo> getOutgoing() {

        if(historyVosDetails!=null && historyVosDetails.size() > 0)
        {
            historyVosList=new ArrayList<>();
            for(int index=historyVosDetails.size()-1; index>=0; index--)
            {
                if(!historyVosDetails.get(index).isIncoming()){
                    historyVosList.add(historyVosDetails.get(index));
                }
            }
        }else{
            historyVosList=new ArrayList<>();
        }
        return  historyVosList;
    }

    /**
     * Schedules a one-shot broadcast to MyAlarmReceiver five days ahead. The request code and
     * intent are the same each time, so the PendingIntent matches the earlier one and
     * AlarmManager.set replaces that alarm instead of adding another. Launching on day 0 sets day
     * 5; launching again on day 3 moves it to day 8.
     */
    public void SetAlarm(){
        AlarmManager alarmMgr = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, MyAlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(System.currentTimeMillis());
        time.add(Calendar.DATE, 5);//fire the alarm 5 days from now
        alarmMgr.set(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pendingIntent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main, menu);
        switchAB = (SwitchCompat) menu
                .findItem(R.id.action_on_off)
                .getActionView()
                .findViewById(R.id.recording_on_off);

        // Brings the switch and the service in line with the stored status before the listener is
        // attached, so this setChecked does not trigger handleCallRecordingOnOff.
        if (CommonUtils.isCallRecordingOn(this)) {

            switchAB.setChecked(true);
            startService(intentService);
        } else {
            switchAB.setChecked(false);
            stopService(intentService);
        }

        switchAB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    handleCallRecordingOnOff(true);
                } else {
                    handleCallRecordingOnOff(false);
                }
            }
        });
        return  true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean retValue=false;
        int id = item.getItemId();

        // Tab positions 0 to 3 follow the page order in setupViewPager. The position picks the
        // message and is passed on to cleanData. With no selected tab (-1), no dialog is shown,
        // but the item still counts as handled.
        if (id == R.id.menu_item_delete_all) {
            int selectedPosition=tabLayout.getSelectedTabPosition();
            CustomLogHandler.printDebuglog(TAG,"====Selected Tab===="+selectedPosition);
            if(selectedPosition==0){
                deleteConfirmation(selectedPosition,getString(R.string.delete_all));
            }else if(selectedPosition==1){
                deleteConfirmation(selectedPosition,getString(R.string.delete_all_outgoing));
            }else if(selectedPosition==2){
                deleteConfirmation(selectedPosition,getString(R.string.delete_all_incoming));
            }else if(selectedPosition==3){
                deleteConfirmation(selectedPosition,getString(R.string.delete_all_favourite));
            }
            retValue=true;
        } else if(id==R.id.menu_item_rate_us) {
            CommonUtils.rateThisApp(this);
            retValue=true;
        } else if(id==R.id.menu_item_share) {
            CommonUtils.shareApplication(this);
            retValue=true;
        } else if(id==R.id.menu_item_feedback) {
            CommonUtils.openEmailIntent(this);
            retValue=true;
        } else if(id==R.id.action_settings) {
            openSettingActivity();
            retValue=true;
        } else if(id==R.id.action_privacy_policy) {
            showPrivacyPolicyURL();
            retValue=true;
        }else {
            retValue=super.onOptionsItemSelected(item);
        }

        return retValue;
    }

    public void showPrivacyPolicyURL() {

        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://developer.example/privacy-policy.html"));
        startActivity(browserIntent);
    }

    /**
     * Cleaning only happens on yes. Afterwards every attached page, including the visible one,
     * rebinds its list.
     */
    private void deleteConfirmation(final int selectedTabPosition,String confirmationMessage) {

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:

                        CommonUtils.cleanData(selectedTabPosition,historyVosDetails);
                        refreshAllFragments();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(confirmationMessage)
                .setPositiveButton(getString(R.string.yes), dialogClickListener)
                .setNegativeButton(getString(R.string.no), dialogClickListener).show();
    }

    /**
     * The status is saved before the service is started or stopped, so onCreateOptionsMenu finds
     * the same state the next time it runs.
     */
    private void handleCallRecordingOnOff(boolean isOn) {

        CustomLogHandler.printDebuglog(TAG,"=====handleCallRecordingOnOff===="+isOn);


        CommonUtils.setCallRecordingStatus(MainActivity.this, isOn);//store value in preference

        if (isOn) {//start service
            startService(intentService);

        } else {//stop service
            stopService(intentService);
        }
    }

    private void openSettingActivity() {

        Intent intent=new Intent(this,SettingsActivity.class);
        startActivity(intent);
    }
}
