/*
 * Shows every call record in a list and runs a pop-up action panel for the row the user taps. Row
 * taps arrive through onClick with type 1, which stores selectedPosition and scales the panel open
 * from the touch point; play, share, edit and delete then act on the record at that stored
 * position, and each closes the panel first. Favourite taps arrive with type 2 and rewrite the
 * flag in MainActivity's getAllData list, which, like deletions, is saved as JSON in
 * MainActivity.preferences under CallDetailsPro. Edits come back through onActivityResult with
 * request code 1.
 */
package com.dalbeto.callrecorder.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalbeto.Utils.CommonUtils;
import com.dalbeto.callrecorder.R;
import com.dalbeto.callrecorder.activity.EditActivity;
import com.dalbeto.callrecorder.activity.MainActivity;
import com.dalbeto.callrecorder.adapter.HistoryRecycleViewAdapter;
import com.dalbeto.common.OnClickListener;
import com.dalbeto.vo.HistoryVo;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;

public class AllFragment extends Fragment implements OnClickListener {

    private RecyclerView rv_history;
    public RelativeLayout action_container, inner_container;
    private ImageView iv_play, iv_share, iv_edit, iv_delete;
    private HistoryRecycleViewAdapter historyRecycleViewAdapter;

    private ArrayList<HistoryVo> historyVos;
    private HistoryVo historyVo;
    /**
     * Index into the adapter of the row last tapped; every action button and the edit result read
     * it, so onClick must set it before the panel opens.
     */
    private int selectedPosition = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_container,container,false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        setAdapter();
    }

    private void initViews(){
        rv_history = (RecyclerView) getView().findViewById(R.id.rv_history);
        action_container = (RelativeLayout) getView().findViewById(R.id.action_container);
        inner_container = (RelativeLayout) getView().findViewById(R.id.inner_container);
        iv_play = (ImageView) getView().findViewById(R.id.iv_play);
        iv_share = (ImageView) getView().findViewById(R.id.iv_share);
        iv_edit = (ImageView) getView().findViewById(R.id.iv_edit);
        iv_delete = (ImageView) getView().findViewById(R.id.iv_delete);

        // Swallow touches so the list behind the action dialog does not react
        action_container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        // Opens the recording in any app that can view audio, passing a file Uri built from the
        // stored path.
        iv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeActionDialog();
                Log.d("CallHistory", "=====Play===="+selectedPosition);
                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
                File file = new File(historyRecycleViewAdapter.getItem(selectedPosition).getRecordingPath());
                intent.setDataAndType(Uri.fromFile(file), "audio/*");
                startActivity(intent);
            }
        });

        // Sends the recording file as a stream attachment so the user can choose an app to share
        // it with.
        iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeActionDialog();
                Log.d("CallHistory", "=====Share===="+selectedPosition);
                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_SEND);
                File file = new File(historyRecycleViewAdapter.getItem(selectedPosition).getRecordingPath());
                intent.setType("audio/*");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                startActivity(intent);
            }
        });

        // Passes the current name, or an empty string when it is null, and uses request code 1,
        // which onActivityResult checks before renaming.
        iv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeActionDialog();
                Log.d("CallHistory", "=====Edit===="+selectedPosition);
                Intent intent = new Intent(getActivity(), EditActivity.class);
                intent.putExtra("Name", historyRecycleViewAdapter.getItem(selectedPosition).getContactName() == null ?
                        "" : historyRecycleViewAdapter.getItem(selectedPosition).getContactName());
                startActivityForResult(intent, 1);
            }
        });

        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeActionDialog();
                // Deletion runs only when the user confirms with Yes; No does nothing.
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                try{
                                    // The id and path are read before removeItem because removal
                                    // shifts later rows into selectedPosition.
                                    long id = historyRecycleViewAdapter.getItem(selectedPosition).getId();
                                    String path = historyRecycleViewAdapter.getItem(selectedPosition).getRecordingPath();
                                    historyRecycleViewAdapter.removeItem(selectedPosition);

                                    // The record is then found by id in MainActivity's getAllData
                                    // list, removed, and the whole list re-serialised with Gson;
                                    // commit writes it synchronously, and if no id matches nothing
                                    // is saved.
                                    ArrayList<HistoryVo> vos = ((MainActivity) getActivity()).getAllData();
                                    for (int i = 0; i < vos.size(); i++) {
                                        if (vos.get(i).getId() == id) {
                                            vos.remove(i);
                                            Gson gson = new Gson();
                                            String list = gson.toJson(vos);
                                            SharedPreferences.Editor editor = MainActivity.preferences.edit();
                                            editor.putString("CallDetailsPro", list);
                                            editor.commit();
                                            break;
                                        }
                                    }
                                    // The recording file is deleted only when a path is set and
                                    // the file exists; any exception in these steps is printed and
                                    // the remaining steps are skipped.
                                    if (!TextUtils.isEmpty(path)) {
                                        File file = new File(path);
                                        if (file != null && file.exists()) {
                                            file.delete();
                                        }
                                    }
                                    ((MainActivity)getActivity()).actionPerformed();
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                break;
                        }
                    }
                };

                // show() returns at once; the delete itself happens later in dialogClickListener.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Are you sure you want to delete?").setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();
                Log.d("CallHistory", "=====Delete===="+selectedPosition);
            }
        });
    }

    public void setAdapter(){
        rv_history.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        rv_history.setLayoutManager(llm);
        rv_history.setItemAnimator(new DefaultItemAnimator());
        // Binds MainActivity's getAll list and registers this fragment as the adapter's click
        // listener, which routes row and favourite taps to onClick.
        historyRecycleViewAdapter = new HistoryRecycleViewAdapter(((MainActivity)getActivity()).getAll(), getActivity(), this);
        rv_history.setAdapter(historyRecycleViewAdapter);
    }

    @Override
    public void onClick(int pos, int x, int y, int type) {
        Log.d("CallHistory", "=====position===="+pos);
        selectedPosition = pos;
        // Type 1 is a row tap: the panel is made visible before the scale animation starts from
        // the anchor the adapter computed.
        if(type == 1){
            action_container.setVisibility(View.VISIBLE);
            CommonUtils.startScaleAnimation(inner_container, x, y);
        }else if(type == 2){
            // The new flag is the negation of the adapter record's current value, which still
            // holds the old state because the adapter calls this before updating it.
            boolean isFavourite = historyRecycleViewAdapter.getItem(selectedPosition).isFavourite() ? false : true;
            Log.d("CallHistory", "=====Is Favourite===="+isFavourite);
            try {
                // The record with the matching id in getAllData gets the new flag; the list is
                // saved even when no id matches.
                ArrayList<HistoryVo> vos = ((MainActivity) getActivity()).getAllData();
                for (int i = 0; i < vos.size(); i++) {
                    if(vos.get(i).getId() == historyRecycleViewAdapter.getItem(selectedPosition).getId()) {
                        vos.get(i).setFavourite(isFavourite);
                        break;
                    }
                }
                Gson gson = new Gson();
                String list = gson.toJson(vos);
                SharedPreferences.Editor editor = MainActivity.preferences.edit();
                editor.putString("CallDetailsPro", list);
                editor.commit();
                ((MainActivity) getActivity()).actionPerformed();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true when the back press was used to close a visible panel, false to let the caller
     * handle it.
     */
    public boolean onBackPressed(){
        if(action_container != null && action_container.getVisibility() == View.VISIBLE){
            closeActionDialog();
            return true;
        }
        return false;
    }

    private void closeActionDialog(){
        CommonUtils.startCloseScaleAnimation(action_container);
        // Hiding waits ANIMATION_DURATION so the close animation can play out before the panel is
        // set to GONE.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                action_container.setVisibility(View.GONE);
            }
        }, CommonUtils.ANIMATION_DURATION);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request code 1 is applied.
        if(resultCode == Activity.RESULT_OK){
            if(requestCode == 1){
                String name = data.getStringExtra("Name");
                // An empty name is ignored; otherwise the row is updated and redrawn in place and
                // MainActivity.rename receives the record's id.
                if(!TextUtils.isEmpty(name)){
                    long id = historyRecycleViewAdapter.getItem(selectedPosition).getId();
                    historyRecycleViewAdapter.getItem(selectedPosition).setContactName(name);
                    historyRecycleViewAdapter.notifyItemChanged(selectedPosition);
                    ((MainActivity)getActivity()).rename(id, name);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
