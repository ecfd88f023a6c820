/*
 * Supplies grid cells for a category list. Each cell shows a remote image loaded by Picasso, a
 * name, a card colour and a goal count badge. getView reuses a recycled cell when one is given and
 * finds its views through the holder stored in the cell's tag. For cell n, every value comes from
 * element n of the category list inside the model at position n.
 */
package au.com.tellatro.visualizerpro.views.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.tellatro.visualizerpro.BuildConfig;
import au.com.tellatro.visualizerpro.R;
import au.com.tellatro.visualizerpro.model.CategoryListModel;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CategoryListGridAdapter extends BaseAdapter {
  private Context mContext;
  private LayoutInflater inflater;
  private ArrayList<CategoryListModel> arrayListModel;

  public CategoryListGridAdapter(Context context, ArrayList<CategoryListModel> arrayListModels) {
    this.mContext = context;
    this.arrayListModel = arrayListModels;
    inflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public int getCount() {
    return arrayListModel.size();
  }

  @Override
  public Object getItem(int i) {
    return arrayListModel.get(i);
  }

  @Override
  public long getItemId(int i) {
    // The row position doubles as the item id.
    return i;
  }

  @Override
  public View getView(final int position, View view, ViewGroup parent) {
    final ViewHolder holder;
    // A new cell is inflated and its views cached only when there is none to reuse.
    if (view == null) {
      view = inflater.inflate(R.layout.category_list_item, parent, false);
      holder = new ViewHolder();
      holder.titleText = view.findViewById(R.id.category_list_title);
      holder.card = view.findViewById(R.id.category_list_card);
      holder.image = view.findViewById(R.id.category_list_image);
      holder.goalCount = view.findViewById(R.id.tvGoalCount);
      view.setTag(holder);
    } else {
      holder = (ViewHolder) view.getTag();

    }
    CategoryListModel model = arrayListModel.get(position);
    // Example: an image name of "a.png" gives SERVER_URL followed by
    // "VisualizerAPI/visualisation/a.png".
    String url = BuildConfig.SERVER_URL + "VisualizerAPI/visualisation/"+model.getCategoryList().get(position).getCategoryImg();
    // Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB" and throws
    // IllegalArgumentException on a string it cannot parse.
    int color = Color.parseColor(model.getCategoryList().get(position).getBgcolor());
    Picasso.with(mContext).load(url).into(holder.image);
    holder.titleText.setText(model.getCategoryList().get(position).getCategoryName());
    holder.card.setCardBackgroundColor(color);


    // The count is compared as text, so only "0" hides the badge. Both branches set visibility
    // because cells are reused.
    if (!model.getCategoryList().get(position).getGoalCount().equalsIgnoreCase("0")){
      holder.goalCount.setText(model.getCategoryList().get(position).getGoalCount());
      holder.goalCount.setVisibility(View.VISIBLE);

    }else
      holder.goalCount.setVisibility(View.GONE);
    return view;
  }

  public static class ViewHolder {
    TextView titleText, goalCount;
    CardView card;
    ImageView image;
  }
}
