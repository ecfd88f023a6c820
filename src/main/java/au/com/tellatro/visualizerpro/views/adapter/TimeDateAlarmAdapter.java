/*
 * Lists the chosen alarm date-times, one row per Date showing its formatted text and a cross
 * image. onBindViewHolder fills the row and wires the cross to delete. delete removes the entry
 * from the list the caller supplied, animates that single row away and tells the
 * OnDataChangeListner how many entries remain.
 */
package au.com.tellatro.visualizerpro.views.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import au.com.tellatro.visualizerpro.R;
import au.com.tellatro.visualizerpro.utils.customUI.CustomTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TimeDateAlarmAdapter extends RecyclerView.Adapter<TimeDateAlarmAdapter.ViewHolder> {
    private ArrayList<Date> mDateArrayList;
    private Context mContext;
    /**
     * Temporary text for the row being bound; each bind overwrites it.
     */
    private String date;
    private OnDataChangeListner mOnDataChangeListner;


    public TimeDateAlarmAdapter(ArrayList<Date> mDateArrayList, Context mContext) {
        this.mDateArrayList = mDateArrayList;
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.date_time_adapter_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The pattern gives a 12-hour time with AM/PM after the date and three spaces, so 21:30:00
        // shows as 09:30:00 PM.
        date = new SimpleDateFormat("dd/MM/yyyy   hh:mm:ss a").format(mDateArrayList.get(position).getTime());
        holder.tvDateTime.setText(date);
        holder.imgCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time. After a removal, the rows left keep their
                // old listeners but still resolve to their current index; a row being removed has
                // none, so a second tap on it is ignored.
                int current = holder.getAdapterPosition();
                if (current == RecyclerView.NO_POSITION) {
                    return;
                }
                delete(current);
            }
        });

    }

    private void delete(int position) {
        mDateArrayList.remove(position);
        // Only the removed row is notified, so later rows shift up with an animation and keep
        // their views. Their delete index comes from getAdapterPosition at click time, not from
        // the bind.
        notifyItemRemoved(position);
        if (mOnDataChangeListner != null) {
            // Passes the count left after removal, so deleting one of two passes 1 and the
            // listener can react when the count reaches 0.
            mOnDataChangeListner.onDataChanged(mDateArrayList.size());
        }
    }

    @Override
    public int getItemCount() {
        return mDateArrayList.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        CustomTextView tvDateTime;
        ImageView imgCross;

        public ViewHolder(View itemView) {
            super(itemView);

            tvDateTime = itemView.findViewById(R.id.tv_date_time);
            imgCross = itemView.findViewById(R.id.img_cross);


        }
    }


    /**
     * Must be set before a delete for the count to be reported; while it is null, delete skips the
     * report.
     */
    public void setmOnDataChangeListner(OnDataChangeListner mOnDataChangeListner) {
        this.mOnDataChangeListner = mOnDataChangeListner;
    }

    public interface OnDataChangeListner {
        void onDataChanged(int size);
    }
}
