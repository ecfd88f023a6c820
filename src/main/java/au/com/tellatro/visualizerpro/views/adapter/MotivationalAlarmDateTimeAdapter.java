/*
 * Shows a list of alarm times as rows, each with the time text and a cross image that deletes the
 * row. Rows are inflated in onCreateViewHolder and filled in onBindViewHolder. A tap on the cross
 * goes through delete, which removes the Date from the list shared with the caller, redraws the
 * list and reports the remaining count to the registered OnDataDeleteListner.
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

public class MotivationalAlarmDateTimeAdapter extends RecyclerView.Adapter<MotivationalAlarmDateTimeAdapter.ViewHolder> {
    /**
     * The caller's list is stored as given, so removals in delete shrink that same list object.
     */
    private ArrayList<Date> mArrayListDateTime;
    private Context mContext;
    /**
     * Scratch string that every bind overwrites; it only ever holds the text of the row bound
     * last.
     */
    private String date;
    private OnDataDeleteListner mOnDataDeleteListner;

    public MotivationalAlarmDateTimeAdapter(ArrayList<Date> mArrayListDateTime, Context mContext) {
        this.mArrayListDateTime = mArrayListDateTime;
        this.mContext = mContext;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.motivational_date_time_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The pattern gives a 12-hour clock with an AM/PM marker and three spaces between date and
        // time, so 14:05:09 appears as 02:05:09 PM.
        date = new SimpleDateFormat("dd/MM/yyyy   hh:mm:ss a").format(mArrayListDateTime.get(position).getTime());
        holder.tvDateTime.setText(date);
        holder.imgCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the click happens, not when the row is bound. Earlier
                // deletes shift indices, so this keeps the click on the row the user actually
                // sees. Until the next layout after a delete the row has none, and the tap is ignored.
                int current = holder.getAdapterPosition();
                if (current == RecyclerView.NO_POSITION) {
                    return;
                }
                delete(current);
            }
        });
    }

    private void delete(int position) {
        mArrayListDateTime.remove(position);
        // Redraws every row, not just the removed one, so the remaining rows rebind against the
        // shortened list.
        notifyDataSetChanged();
        if (mOnDataDeleteListner != null) {
            // Reports the size after removal: deleting one of three times passes 2, and deleting
            // the last passes 0. Without a listener the delete still happens, with no report.
            mOnDataDeleteListner.onDataDelete(mArrayListDateTime.size());
        }
    }

    @Override
    public int getItemCount() {
        return mArrayListDateTime.size();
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


    public void setOnDataDeleteListner(OnDataDeleteListner mOnDataDeleteListner) {
        this.mOnDataDeleteListner = mOnDataDeleteListner;
    }

    public interface OnDataDeleteListner {
        void onDataDelete(int mSize);
    }
}
