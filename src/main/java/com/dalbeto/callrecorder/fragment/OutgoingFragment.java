/*
 * Shows the outgoing call history from MainActivity in a list, and lets the user play, share,
 * rename, delete or favourite an entry. The adapter reports taps through onClick(position, x, y,
 * action). Action 1 stores the position and animates the action overlay open from the touch point,
 * and action 2 flips the favourite flag. The overlay buttons and onActivityResult all act on the
 * stored selectedPosition, so onClick must run before any of them. Changes are written as JSON
 * under "CallDetailsPro" in MainActivity.preferences, then MainActivity.actionPerformed() is
 * called.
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

public class OutgoingFragment extends Fragment implements OnClickListener {

    /**
     * Request code for EditActivity; onActivityResult acts only on results carrying this code.
     */
    private static final int EDIT_NAME = 1;

    private RecyclerView rv_history;
    public RelativeLayout action_container, inner_container;
    private ImageView iv_play, iv_share, iv_edit, iv_delete;
    /**
     * Set in onClick and read by every overlay button and by onActivityResult, so those always act
     * on the last tapped row; it starts at 0.
     */
    private int selectedPosition = 0;
    private ArrayList<HistoryVo> historyVos;
    private HistoryRecycleViewAdapter historyRecycleViewAdapter;
    private HistoryVo historyVo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_container, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are looked up through getView(), which exists only after onCreateView has
        // returned; initViews must run before setAdapter, which uses rv_history.
        initViews();

        setAdapter();
    }

    private void initViews() {
        rv_history = (RecyclerView) getView().findViewById(R.id.rv_history);
        action_container = (RelativeLayout) getView().findViewById(R.id.action_container);
        inner_container = (RelativeLayout) getView().findViewById(R.id.inner_container);
        iv_play = (ImageView) getView().findViewById(R.id.iv_play);
        iv_share = (ImageView) getView().findViewById(R.id.iv_share);
        iv_edit = (ImageView) getView().findViewById(R.id.iv_edit);
        iv_delete = (ImageView) getView().findViewById(R.id.iv_delete);

        // Swallow touches so the list behind the action overlay is not reachable
        action_container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        iv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each button starts the closing animation first; the overlay stays visible, and
                // keeps swallowing touches, until ANIMATION_DURATION has passed.
                closeActionDialog();
                Log.d("Kiran", "=====Play====" + selectedPosition);
                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
                File file = new File(historyRecycleViewAdapter.getItem(selectedPosition).getRecordingPath());
                intent.setDataAndType(Uri.fromFile(file),"audio/*");
                startActivity(intent);
            }
        });
        iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeActionDialog();
                Log.d("Kiran", "=====Share====" + selectedPosition);
                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_SEND);
                File file = new File(historyRecycleViewAdapter.getItem(selectedPosition).getRecordingPath());
                // ACTION_SEND with the file in EXTRA_STREAM offers the recording to apps that
                // accept audio shares.
                intent.setType("audio/*");
                intent.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(file));
                startActivity(intent);
            }
        });
        iv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeActionDialog();
                Log.d("Kiran", "=====Edit====" + selectedPosition);
                Intent intent = new Intent(getActivity(),EditActivity.class);
                // A null contact name is sent as "", so EditActivity always receives a string.
                intent.putExtra("Name", historyRecycleViewAdapter.getItem(selectedPosition).getContactName()==null?"":historyRecycleViewAdapter.getItem(selectedPosition).getContactName());
                // The new name comes back through onActivityResult under EDIT_NAME.
                startActivityForResult(intent, EDIT_NAME);
            }
        });
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeActionDialog();
                // Only the positive button deletes; the negative button does nothing and just
                // dismisses the dialog.
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                // Yes button clicked
                                try {
                                    // The id and path are read before removeItem, because after
                                    // removal that position holds another item or none.
                                    long id = historyRecycleViewAdapter.getItem(selectedPosition).getId();
                                    String path = historyRecycleViewAdapter.getItem(selectedPosition).getRecordingPath();
                                    historyRecycleViewAdapter.removeItem(selectedPosition);
                                    // The adapter's list and the full list differ, so the entry is
                                    // found by id rather than by position. For example, row 2 with
                                    // id 42 may sit at index 7 in the full list. The loop stops at
                                    // the first match, and the JSON is saved only when a match is
                                    // found.
                                    ArrayList<HistoryVo> list = ((MainActivity) getActivity()).getAllData();
                                    for(int i = 0; i < list.size(); i++){
                                        if(list.get(i).getId() == id){
                                            list.remove(i);
                                            Gson gson = new Gson();
                                            String json = gson.toJson(list);
                                            SharedPreferences.Editor editor = MainActivity.preferences.edit();
                                            editor.putString("CallDetailsPro", json);
                                            editor.commit();
                                            break;
                                        }
                                    }

                                    // The recording file is removed only when a path is stored and
                                    // the file exists; the result of delete() is not checked.
                                    if(!TextUtils.isEmpty(path)){
                                        File file = new File(path);
                                        if(file != null && file.exists()){
                                            file.delete();
                                        }
                                    }
                                    ((MainActivity) getActivity()).actionPerformed();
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

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Are you sure you want to delete?").setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();

                // show() returns at once, so this log line runs before the user answers the
                // dialog.
                Log.d("Kiran", "=====Delete====" + selectedPosition);
            }
        });
    }

    public void setAdapter() {

        rv_history.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        rv_history.setLayoutManager(llm);
        rv_history.setItemAnimator(new DefaultItemAnimator());
        // The adapter is built from MainActivity.getOutgoing() and reports taps back to this
        // fragment as its OnClickListener.
        historyRecycleViewAdapter = new HistoryRecycleViewAdapter(((MainActivity)getActivity()).getOutgoing(), getActivity(), this);
        rv_history.setAdapter(historyRecycleViewAdapter);
    }

    @Override
    public void onClick(int position, int x, int y, int action) {
        Log.d("Kiran", "=====position====" + position);
        selectedPosition = position;
        // Action 1 opens the overlay, animated from the tap point x, y; action 2 toggles the
        // favourite flag; other values only update selectedPosition.
        if (action == 1) {
            action_container.setVisibility(View.VISIBLE);
            CommonUtils.startScaleAnimation(inner_container, x, y);
        }else if(action == 2){
            // The new value is the negation of the current one: true becomes false and false
            // becomes true.
            boolean isFavourite = historyRecycleViewAdapter.getItem(selectedPosition).isFavourite() ? false : true;
            Log.d("Kiran", "=====Is Favourite====" + isFavourite);
            try{
                ArrayList<HistoryVo> list = ((MainActivity) getActivity()).getAllData();
                // The matching entry in the full list is found by id. If no entry matches, the
                // list is still saved, unchanged.
                for(int i = 0; i < list.size(); i++){
                    if(list.get(i).getId() == historyRecycleViewAdapter.getItem(selectedPosition).getId()){
                        list.get(i).setFavourite(isFavourite);
                        break;
                    }
                }
                Gson gson = new Gson();
                String json = gson.toJson(list);
                SharedPreferences.Editor editor = MainActivity.preferences.edit();
                editor.putString("CallDetailsPro", json);
                editor.commit();

                ((MainActivity) getActivity()).actionPerformed();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true when it consumed the back press by closing an open overlay, and false
     * otherwise.
     */
    public boolean onBackPressed() {
        if (action_container.getVisibility() == View.VISIBLE) {
            closeActionDialog();
            return true;
        } else {
            return false;
        }
    }

    private void closeActionDialog() {
        CommonUtils.startCloseScaleAnimation(action_container);

        // The Handler posts to the thread that creates it, here the UI thread; hiding the overlay
        // after the animation duration keeps the animation from being cut off.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                action_container.setVisibility(View.GONE);
            }
        }, CommonUtils.ANIMATION_DURATION);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The extras are read only on RESULT_OK, so a cancelled edit, which may return no data,
        // changes nothing.
        if(resultCode==Activity.RESULT_OK && requestCode==EDIT_NAME) {
            String name = data.getStringExtra("Name");
            // An empty name is ignored. The item is updated in memory and redrawn, then rename()
            // gets the id.
            if(!TextUtils.isEmpty(name)) {
                long id = historyRecycleViewAdapter.getItem(selectedPosition).getId();
                historyRecycleViewAdapter.getItem(selectedPosition).setContactName(name);
                historyRecycleViewAdapter.notifyItemChanged(selectedPosition);
                ((MainActivity)getActivity()).rename(id, name);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
