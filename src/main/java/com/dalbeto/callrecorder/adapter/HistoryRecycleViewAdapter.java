/*
 * Binds a list of call-history records to RecyclerView rows and reports taps back through the
 * supplied OnClickListener. onBindViewHolder fills each row from the HistoryVo at its position and
 * wires three listeners. A touch listener records an anchor point in x and y, the row click then
 * forwards the position, that anchor and type 1, and the favourite button forwards the position
 * with type 2. The list given to the constructor is held by reference, so removeItem and the
 * favourite toggle change the caller's list too.
 */
package com.dalbeto.callrecorder.adapter;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbeto.callrecorder.R;
import com.dalbeto.common.OnClickListener;
import com.dalbeto.vo.HistoryVo;
import com.sackcentury.shinebuttonlib.ShineButton;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class HistoryRecycleViewAdapter extends RecyclerView.Adapter<HistoryRecycleViewAdapter.ViewHolder> {

    private ArrayList<HistoryVo> historyVos;
    private Activity activity;
    /**
     * Anchor point written by each row's touch listener and read by the row click that follows;
     * touch events arrive before the click, so the click sends the coordinates of the row just
     * touched.
     */
    int x, y;
    private OnClickListener onClickListener;

    public HistoryRecycleViewAdapter(ArrayList<HistoryVo> historyVos, Activity activity, OnClickListener onClickListener) {
        this.historyVos = historyVos;
        this.activity = activity;
        this.onClickListener = onClickListener;
    }

    @Override
    public int getItemCount() {
        return historyVos.size();
    }

    public HistoryVo getItem(int pos) {
        return historyVos.get(pos);
    }

    /**
     * Rebinds every row rather than one because each row stores its position as a view tag set in
     * onBindViewHolder; after removal the rows below shift up and need fresh tags.
     */
    public void removeItem(int pos){
        historyVos.remove(pos);
        notifyDataSetChanged();
    }

    /**
     * Returns the backing list itself, so changes made through it show up in the adapter.
     */
    public ArrayList<HistoryVo> getAll(){
        return historyVos;
    }

    @Override
    public HistoryRecycleViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.call_history_item_layout, parent, false);
        return new HistoryRecycleViewAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final HistoryRecycleViewAdapter.ViewHolder holder, final int position) {
        // Both branches of each check below set state explicitly because holders are recycled and
        // may still show the previous row's image, checked state or call direction.
        if(getItem(position).getContactImage() == null) {
            holder.iv_contact_image.setImageResource(R.drawable.contact_person_place_holder);
        }else{
            holder.iv_contact_image.setImageURI(Uri.parse(getItem(position).getContactImage()));
        }
        String name = getItem(position).getContactName();
        if(TextUtils.isEmpty(name)) name = "Unknown";
        holder.tv_contact_name.setText(name);
        holder.tv_contact_number.setText(getItem(position).getContactNumber());
        holder.tv_call_duration.setText(getItem(position).getCallDuration());
        if(getItem(position).isFavourite()){
            holder.sb_fav_image.setChecked(true, false);
        }else {
            holder.sb_fav_image.setChecked(false, false);
        }
        if(getItem(position).isIncoming()) holder.iv_in_out_image.setImageResource(R.drawable.incoming_call);
        else holder.iv_in_out_image.setImageResource(R.drawable.outgoing_call);

        // Splits the stored date-time into two lines: characters 0 to 10 become the date,
        // character 11 is dropped and the rest is the time, so a 20-character value gives 11
        // characters, a newline, then 8.
        String date = getItem(position).getCallDateTime().substring(0,11);
        String time = getItem(position).getCallDateTime().substring(12);
        String dateTime = date+"\n"+time;
        holder.tv_call_date_time.setText(dateTime);

        holder.sb_fav_image.setTag(position);
        holder.sb_fav_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is called before the record's flag is updated, so the fragment
                // still reads the old value and stores its negation; an unchecked star going to
                // checked turns false into true in storage and then here.
                if(holder.sb_fav_image.isChecked()) {
                    onClickListener.onClick(Integer.parseInt(view.getTag().toString()),0,0,2);
                    getItem(position).setFavourite(true);
                }else {
                    onClickListener.onClick(Integer.parseInt(view.getTag().toString()),0,0,2);
                    getItem(position).setFavourite(false);
                }
            }
        });

        holder.view.setTag(position);
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickListener.onClick(Integer.parseInt(view.getTag().toString()),x,y,1);
            }
        });
        // Returning false leaves the event unconsumed so the click listener still fires; a row at
        // x 0 and y 400, 900 wide and 150 tall, gives x 300 and y 350.
        holder.view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Remember the touch anchor so the action dialog can scale out from it
                x = (int)view.getX()+view.getWidth()/3;
                y = (int)view.getY()-view.getHeight()/3;
                Log.i("CallHistory", "====x:"+x+", y:"+y);
                return false;
            }
        });
    }

    /**
     * Looks up the row's child views once at creation so binding only sets their contents.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View view;

        public CircleImageView iv_contact_image;
        public TextView tv_contact_name;
        public TextView tv_contact_number;
        public TextView tv_call_duration;
        public ShineButton sb_fav_image;
        public ImageView iv_in_out_image;
        public TextView tv_call_date_time;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            iv_contact_image = (CircleImageView) view.findViewById(R.id.iv_contact_image);
            tv_contact_name = (TextView) view.findViewById(R.id.tv_contact_name);
            tv_contact_number = (TextView) view.findViewById(R.id.tv_contact_number);
            tv_call_duration = (TextView) view.findViewById(R.id.tv_call_duration);
            sb_fav_image = (ShineButton) view.findViewById(R.id.sb_fav_image);
            iv_in_out_image = (ImageView) view.findViewById(R.id.iv_in_out_image);
            tv_call_date_time = (TextView) view.findViewById(R.id.tv_call_date_time);
        }
    }
}
