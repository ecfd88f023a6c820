/*
 * Lists the user's goals with a title and a date per row. Tapping a row opens GoalDetailActivity
 * with that goal's id, token and title, plus the category title given to the constructor. The
 * category title is the same for every row.
 */
package au.com.tellatro.visualizerpro.views.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import au.com.tellatro.visualizerpro.R;
import au.com.tellatro.visualizerpro.model.UserGoalModel;
import au.com.tellatro.visualizerpro.utils.customUI.CustomTextView;
import au.com.tellatro.visualizerpro.views.activity.GoalDetailActivity;

import java.util.List;

public class GoalListAdapter extends RecyclerView.Adapter<GoalListAdapter.ViewHolder> {
  private List<UserGoalModel> dataList;
  private Context context;
  /**
   * One category title for the whole list, sent to the detail screen as "catTitle".
   */
  private String categoryTitle;

  public GoalListAdapter(List<UserGoalModel> dataList, Context context, String categoryTitle) {
    this.context = context;
    this.dataList = dataList;
    this.categoryTitle = categoryTitle;
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater
        .from(parent.getContext())
        .inflate(R.layout.goal_list_adapter_layout, parent, false);
    return new ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, final int position) {
    holder.goalTitle.setText(dataList.get(position).getGoalTitle());
    holder.goalDate.setText(dataList.get(position).getDate());
    // Values are read from dataList when the row is tapped, using the position the row was bound
    // at.
    holder.layout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The intent is built from the application context, but it is started through the
        // adapter's context.
        Intent intent = new Intent(context.getApplicationContext(), GoalDetailActivity.class);
        intent.putExtra("goalId", dataList.get(position).getGoalId());
        intent.putExtra("token", dataList.get(position).getToken());
        intent.putExtra("goalTitle", dataList.get(position).getGoalTitle());
        intent.putExtra("catTitle", categoryTitle);
        context.startActivity(intent);
      }
    });
  }

  @Override
  public int getItemCount() {
    return dataList.size();
  }

  /**
   * Holds the row's views, looked up once per inflated row.
   */
  public class ViewHolder extends RecyclerView.ViewHolder {
    CustomTextView goalTitle, goalDate;
    RelativeLayout layout;

    public ViewHolder(View view) {
      super(view);
      goalTitle = view.findViewById(R.id.tv_user_goal);
      goalDate = view.findViewById(R.id.tv_goal_date);
      layout = view.findViewById(R.id.goal_list_layout);
    }
  }
}
