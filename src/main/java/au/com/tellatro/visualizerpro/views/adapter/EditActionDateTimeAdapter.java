/*
 * Lists date-time strings, each with a delete icon. A tap on the icon removes that string from the
 * list given to the constructor and animates its row out. The list is held by reference, not
 * copied, so removals made here show up for any other holder of the same list.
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

import java.util.ArrayList;

public class EditActionDateTimeAdapter extends RecyclerView.Adapter<EditActionDateTimeAdapter.ViewHolder> {
  /**
   * The list passed in is changed in place by delete.
   */
  private ArrayList<String> arrayListDateTime;
  private Context context;

  public EditActionDateTimeAdapter(ArrayList<String> arrayList, Context context) {
    this.arrayListDateTime = arrayList;
    this.context = context;

  }
  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater
        .from(parent.getContext())
        .inflate(R.layout.edit_action_date_time_adapter_layout, parent, false);
    return new EditActionDateTimeAdapter.ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(final ViewHolder holder, int position) {
    holder.dateTimeText.setText(arrayListDateTime.get(position));
    holder.deleteImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The position is read at click time, because earlier deletions shift the indices of rows
        // bound before them. A row being removed has none, so a second tap on it is ignored.
        int current = holder.getAdapterPosition();
        if (current == RecyclerView.NO_POSITION) {
          return;
        }
        delete(current);
      }
    });

  }

  @Override
  public int getItemCount() {
    return arrayListDateTime.size();
  }

  /**
   * The entry is removed before notifyItemRemoved, so RecyclerView finds the new size when it
   * animates only that row.
   */
  private void delete(int position) {
    arrayListDateTime.remove(position);
    notifyItemRemoved(position);
  }

  public class ViewHolder extends RecyclerView.ViewHolder {
    CustomTextView dateTimeText;
    ImageView deleteImage;

    public ViewHolder(View view) {
      super(view);
      dateTimeText = view.findViewById(R.id.tv_date_time);
      deleteImage = view.findViewById(R.id.img_cross);
    }
  }
}
