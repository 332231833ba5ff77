/*
 * Lists the recordings returned by MainActivity.getFavourite in a RecyclerView and lets the user
 * act on one of them. An adapter callback of type 1 stores the row position and opens an animated
 * action panel, and its play, share, edit and delete buttons all act on that stored position; type
 * 2 flips the row's favourite flag instead. Renames go through EditActivity and come back in
 * onActivityResult. Deletes and favourite changes edit the full list from MainActivity.getAllData
 * and save it as JSON under the "CallDetailsPro" key in MainActivity.preferences.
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

/**
 * @class FavouriteFragment
 * FavouriteFragment class is used to display favourite call recordings.
 */

public class FavouriteFragment extends Fragment implements OnClickListener {
    private RecyclerView rv_history;
    private HistoryVo historyVo;
    /**
     * Row index from the last adapter onClick. Every panel button, the delete confirmation and
     * onActivityResult read it, so it must still point at the same row when they run; it starts at
     * 0.
     */
    private int selectedPosition = 0;
    /**
     * Built in setAdapter and used for every getItem lookup by selectedPosition.
     */
    private HistoryRecycleViewAdapter historyRecycleViewAdapter;
    private ArrayList<HistoryVo> historyVos;
    /**
     * action_container is the overlay that holds the buttons and is shown or hidden as a whole;
     * inner_container is the part scaled from the touch point.
     */
    public RelativeLayout action_container, inner_container;
    private ImageView iv_play, iv_share, iv_edit, iv_delete;

    public FavouriteFragment() {
        // Required empty public constructor
    }

    /**
     * The layout is inflated with attachToRoot false because the fragment manager adds the
     * returned view to the container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(
                R.layout.fragment_container, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onCreateView has already run here, so getView() in initViews is non-null; initViews must
        // come before setAdapter, which uses rv_history.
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

        // Returning true consumes every touch on the open panel, so taps on it never reach the
        // list rows underneath.
        action_container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        iv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActionDialog();
                Log.d("Sanjay", "=====Play====" + selectedPosition);

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                File file = new File(historyRecycleViewAdapter.getItem(selectedPosition).getRecordingPath());
                intent.setDataAndType(Uri.fromFile(file), "audio/*");
                startActivity(intent);
            }
        });

        iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActionDialog();
                Log.d("Sanjay", "=====Share====" + selectedPosition);

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                File file = new File(historyRecycleViewAdapter.getItem(selectedPosition).getRecordingPath());
                intent.setType("audio/*");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                startActivity(intent);
            }
        });

        iv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActionDialog();
                Log.d("Sanjay", "=====Edit====" + selectedPosition);

                // A null contact name is sent as an empty string, so EditActivity always gets a
                // string; request code 1 is the value onActivityResult checks.
                Intent contactsIntent = new Intent(getActivity(), EditActivity.class);
                contactsIntent.putExtra("Name", historyRecycleViewAdapter.getItem(selectedPosition).getContactName() == null ? "" :
                        historyRecycleViewAdapter.getItem(selectedPosition).getContactName());
                startActivityForResult(contactsIntent, 1);
            }
        });

        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActionDialog();

                // One listener serves both dialog buttons, and only the positive button does any
                // work.
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                //Yes button clicked
                                try {
                                    // The id and path are read before removeItem, because after
                                    // removal selectedPosition points at another row or past the
                                    // end.
                                    long id = historyRecycleViewAdapter.getItem(selectedPosition).getId();
                                    String recordingPath = historyRecycleViewAdapter.getItem(selectedPosition).getRecordingPath();
                                    historyRecycleViewAdapter.removeItem(selectedPosition);
                                    // The entry with the same id is removed from the full list,
                                    // and the whole list is written back with commit, which saves
                                    // synchronously. Example: ids [5, 8, 9] and id 8 leave [5, 9],
                                    // which is saved before the loop stops. If no id matches,
                                    // nothing is saved.
                                    ArrayList<HistoryVo> historyVos = ((MainActivity) getActivity()).getAllData();
                                    for (int i = 0; i < historyVos.size(); i++) {
                                        if (historyVos.get(i).getId() == id) {
                                            historyVos.remove(i);
                                            Gson gson = new Gson();
                                            String json = gson.toJson(historyVos);
                                            SharedPreferences.Editor editor = MainActivity.preferences.edit();
                                            editor.putString("CallDetailsPro", json);
                                            editor.commit();
                                            break;
                                        }
                                    }
                                    // The audio file is removed only when a path is stored and the
                                    // file exists; an empty path skips this step.
                                    if (!TextUtils.isEmpty(recordingPath)) {
                                        File file = new File(recordingPath);
                                        if (file != null && file.exists()) {
                                            file.delete();
                                        }
                                    }
                                    ((MainActivity) getActivity()).actionPerformed();
                                } catch (Exception e) {
                                    // Any exception above is only printed, and the steps after it
                                    // are skipped. For example, a failed save still leaves the row
                                    // gone from the adapter.
                                    e.printStackTrace();
                                }
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                break;
                        }
                    }
                };

                // The panel is already closing; the deletion itself waits for the Yes button.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setMessage("Are you sure you want to delete?").setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();
                Log.d("Sanjay", "=====Delete====" + selectedPosition);
            }
        });
    }

    public void setAdapter() {
        rv_history.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        rv_history.setLayoutManager(llm);
        rv_history.setItemAnimator(new DefaultItemAnimator());
        // The list is taken from MainActivity.getFavourite() at this moment. Passing this fragment
        // as the listener routes row events to onClick. The cast means the fragment needs
        // MainActivity as its host.
        historyRecycleViewAdapter = new HistoryRecycleViewAdapter(((MainActivity) getActivity()).getFavourite(), getActivity(), this);
        rv_history.setAdapter(historyRecycleViewAdapter);
    }

    /**
     * Type 1 opens the panel with x and y as the scale origin, and type 2 toggles favourite. Any
     * other type only stores the position.
     */
    @Override
    public void onClick(int position, int x, int y, int type) {
        Log.d("Sanjay", "=====position====" + position);
        selectedPosition = position;

        if (type == 1) {
            action_container.setVisibility(View.VISIBLE);
            CommonUtils.startScaleAnimation(inner_container, x, y);
        } else if (type == 2) {
            // isFav is the opposite of the current flag: a favourite item gives false, and a
            // non-favourite gives true.
            boolean isFav = historyRecycleViewAdapter.getItem(selectedPosition).isFavourite() ? false : true;
            Log.d("Sanjay", "=====Is Favourite====" + isFav);

            try {
                // The flag is changed on the matching entry in the full list, not on the adapter
                // item. The list is saved even when no id matched.
                ArrayList<HistoryVo> historyVos = ((MainActivity) getActivity()).getAllData();
                for (int i = 0; i < historyVos.size(); i++) {
                    if (historyVos.get(i).getId() == historyRecycleViewAdapter.getItem(selectedPosition).getId()) {
                        historyVos.get(i).setFavourite(isFav);
                        break;
                    }
                }
                Gson gson = new Gson();
                String json = gson.toJson(historyVos);
                SharedPreferences.Editor editor = MainActivity.preferences.edit();
                editor.putString("CallDetailsPro", json);
                editor.commit();
                ((MainActivity) getActivity()).actionPerformed();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true when the back press was used to close the open panel, and false otherwise,
     * leaving the press to the caller.
     */
    public boolean onBackPressed() {
        if (action_container.getVisibility() == View.VISIBLE) {
            closeActionDialog();
            return true;
        }
        return false;
    }

    private void closeActionDialog() {
        // The close animation starts first. GONE is set ANIMATION_DURATION ms later through a
        // Handler on the calling thread's Looper, so the panel stays visible while it plays.
        CommonUtils.startCloseScaleAnimation(action_container);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                action_container.setVisibility(View.GONE);
            }
        }, CommonUtils.ANIMATION_DURATION);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK is handled, and an empty or missing name changes
        // nothing. The adapter item is renamed and redrawn in place, then MainActivity.rename gets
        // the id and new name.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            String name = data.getStringExtra("Name");
            if (!TextUtils.isEmpty(name)) {
                long id = historyRecycleViewAdapter.getItem(selectedPosition).getId();
                historyRecycleViewAdapter.getItem(selectedPosition).setContactName(name);
                historyRecycleViewAdapter.notifyItemChanged(selectedPosition);
                ((MainActivity) getActivity()).rename(id, name);
            }
        }

        // super runs for every result, handled or not.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
