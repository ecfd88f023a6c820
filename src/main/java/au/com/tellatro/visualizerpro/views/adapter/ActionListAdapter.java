/*
 * Shows the user's actions in a RecyclerView, each row with a done control and a delete control.
 * Each control opens a confirmation dialog; a confirmed choice sends a request through ApiService
 * on a new thread and handles the reply on the main thread. A status of "1" on a model means done:
 * the row is greyed out, its done icon hidden and the row disabled. Reply id 2421 removes the
 * model from dataList and animates its row out, and reply id 5555 sets the model's status to "1"
 * and restyles the row. dataList is the list passed in, so these removals and status changes
 * happen in the caller's list.
 */
package au.com.tellatro.visualizerpro.views.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import au.com.tellatro.visualizerpro.R;
import au.com.tellatro.visualizerpro.api.ApiService;
import au.com.tellatro.visualizerpro.api.ClientApiCall;
import au.com.tellatro.visualizerpro.model.GetActionModel;
import au.com.tellatro.visualizerpro.model.SuccessModel;
import au.com.tellatro.visualizerpro.utils.SharedPrefUtils;
import au.com.tellatro.visualizerpro.utils.Utility;
import au.com.tellatro.visualizerpro.utils.customUI.CustomTextView;
import au.com.tellatro.visualizerpro.views.activity.EditActionActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ActionListAdapter extends RecyclerView.Adapter<ActionListAdapter.ViewHolder> implements View.OnClickListener {
  private List<GetActionModel> dataList;
  private Context context;
  /**
   * Assigned in onCreateViewHolder, so it is set before any row exists whose controls could start
   * a request.
   */
  private ApiService apiService;

  public ActionListAdapter(List<GetActionModel> dataList, Context context) {
    this.context = context;
    this.dataList = dataList;
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater
        .from(parent.getContext())
        .inflate(R.layout.action_list_adapter, parent, false);
    apiService = ClientApiCall.getClientService();
    return new ViewHolder(view);
  }

  /**
   * Yes deletes and then closes the dialog; Cancel only closes it.
   */
  private void showDeleteConfrimDialog(final int position, final ViewHolder holder) {
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View dialogView = inflater.inflate(R.layout.custom_dialog_delete, null);
    dialogBuilder.setView(dialogView);

    final CustomTextView yes = dialogView.findViewById(R.id.tvYes);
    CustomTextView no = dialogView.findViewById(R.id.tvCancel);
    final CustomTextView title = dialogView.findViewById(R.id.tvTitle);
    title.setText(context.getResources().getString(R.string.are_you_sure));

    final AlertDialog dialog = dialogBuilder.create();
    yes.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        actionDelete(position, holder);
        dialog.dismiss();
      }
    });

    no.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dialog.dismiss();
      }
    });
    // Not cancelable, so the back key and outside taps do not close it; only Yes or Cancel do.
    dialog.setCancelable(false);
    dialog.show();
  }

  /**
   * Same dialog layout as the delete confirmation, with a different title; Yes marks the action
   * done.
   */
  private void showCompletionDialog(final int position, final ViewHolder holder) {
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View dialogView = inflater.inflate(R.layout.custom_dialog_delete, null);
    dialogBuilder.setView(dialogView);

    final CustomTextView yes = dialogView.findViewById(R.id.tvYes);
    CustomTextView no = dialogView.findViewById(R.id.tvCancel);
    final CustomTextView title = dialogView.findViewById(R.id.tvTitle);
    title.setText(context.getResources().getString(R.string.congrats_action_done));

    final AlertDialog dialog = dialogBuilder.create();
    yes.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The action id is read from dataList when Yes is tapped, not when the dialog opened.
        actionDone(dataList.get(position).getActionId(), holder);
        dialog.dismiss();
      }
    });

    no.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dialog.dismiss();
      }
    });
    dialog.setCancelable(false);
    dialog.show();
  }

  private void actionDelete(final int position, final ViewHolder holder) {
    // Keeps the model itself so its row can be found again once the reply arrives.
    final GetActionModel action = dataList.get(position);
    // The "action" entry names the server operation and "actionId" the action it applies to.
    final Map<String, String> actionDelete = new HashMap<>();
    actionDelete.put("action", "deleteActionAndroid");
    actionDelete.put("actionId", action.getActionId());
    // subscribeOn runs the request on a new thread; observeOn delivers the reply on the main
    // thread, so onNext may change the list, the adapter and its views.
    apiService.getActionResponse(actionDelete)
        .subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<SuccessModel>() {
          @Override
          public void onCompleted() {
          }

          @Override
          public void onError(Throwable e) {
          }

          @Override
          public void onNext(SuccessModel responses) {
            // Any message id other than 2421 leaves the list unchanged and shows no dialog.
            switch (responses.getMessageId()) {
              case 2421:
                // Looks the action up again rather than using the position captured when the dialog
                // opened, since rows above may have moved while the request ran, and the holder may
                // have been recycled to another row or none.
                deleteActionFromList(dataList.indexOf(action));
                // The success dialog opens only after the row has been removed.
                Utility.showCustomDialog(context, context.getResources().getString(R.string.success),
                    context.getResources().getString(R.string.you_have));
                break;

            }
          }
        });
  }

  private void actionDone(final String actionId, final ViewHolder holder) {
    // Same request shape as actionDelete, naming the done operation instead.
    final Map<String, String> actionDelete = new HashMap<>();
    actionDelete.put("action", "setActionDoneAndroid");
    actionDelete.put("actionId", actionId);
    apiService.getActionResponse(actionDelete)
        .subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<SuccessModel>() {
          @Override
          public void onCompleted() {
          }

          @Override
          public void onError(Throwable e) {
          }

          @Override
          public void onNext(SuccessModel responses) {
            // Only message id 5555 applies the done styling to this holder and marks the action's
            // model done, so a later rebind keeps it.
            switch (responses.getMessageId()) {
              case 5555:
                // Every model with a matching id is marked, not only the first, so duplicates stay
                // consistent on rebind.
                for (GetActionModel action : dataList) {
                  if (action.getActionId().equals(actionId)) {
                    action.setStatus("1");
                  }
                }
                // Matches the colour and hidden icon of the status "1" branch in onBindViewHolder;
                // the row is only disabled on its next bind.
                holder.listLayout.setBackgroundColor(context.getResources().getColor(R.color.action_done_color));
                holder.doneImage.setVisibility(View.GONE);
                break;
            }
          }
        });
  }

  /**
   * The model is removed before notifyItemRemoved, so RecyclerView sees the new count and animates
   * only that row rather than rebinding all of them.
   */
  private void deleteActionFromList(int pos) {
    dataList.remove(pos);
    notifyItemRemoved(pos);
  }

  @Override
  public void onBindViewHolder(final ViewHolder holder, final int position) {
    // Both branches set the background, icon and enabled state, because holders are reused:
    // without the else branch, a done row's styling would carry over to an unfinished row.
    if (dataList.get(position).getStatus().equals("1")) {
      holder.listLayout.setBackgroundColor(context.getResources().getColor(R.color.action_done_color));
      holder.doneImage.setVisibility(View.GONE);
      holder.listLayout.setEnabled(false);
    } else {
      holder.listLayout.setBackgroundResource(0);
      holder.doneImage.setVisibility(View.VISIBLE);
      holder.listLayout.setEnabled(true);
    }
    holder.actionTitle.setText(dataList.get(position).getActionTitle());
    // Date and time are joined with one space, e.g. "12/03" and "10:30" show as "12/03 10:30".
    holder.actionDate.setText(dataList.get(position).getActionDate() + " " + dataList.get(position).getActionTime());
    holder.listLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The position is read at tap time so rows shifted by earlier deletions open the right
        // action; NO_POSITION means the row is being removed, so the tap is ignored.
        int current = holder.getAdapterPosition();
        if (current == RecyclerView.NO_POSITION) {
          return;
        }
        // The intent is built from the application context, but it is started through the
        // adapter's context.
        Intent intent = new Intent(context.getApplicationContext(), EditActionActivity.class);
        intent.putExtra("actionId", dataList.get(current).getActionId());
        context.startActivity(intent);
      }
    });
    holder.doneImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        int current = holder.getAdapterPosition();
        if (current == RecyclerView.NO_POSITION) {
          return;
        }
        showCompletionDialog(current, holder);
      }
    });
    holder.crossImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        int current = holder.getAdapterPosition();
        if (current == RecyclerView.NO_POSITION) {
          return;
        }
        showDeleteConfrimDialog(current, holder);

      }
    });

    // The user type is read on every bind; for these two types the delete icon is hidden but keeps
    // its space, since INVISIBLE is used, not GONE.
    if (SharedPrefUtils.getUserType(context).equalsIgnoreCase("Give it a Go (FREE)") || SharedPrefUtils.getUserType(context).equalsIgnoreCase("Change My Life")){
      holder.crossImage.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public int getItemCount() {
    return dataList.size();
  }

  @Override
  public void onClick(View view) {


  }

  /**
   * Holds the row's views, looked up once per inflated row, so binding does not search the layout
   * again.
   */
  public class ViewHolder extends RecyclerView.ViewHolder {
    CustomTextView actionTitle, actionDate;
    ImageView crossImage, doneImage;
    RelativeLayout listLayout;

    public ViewHolder(View view) {
      super(view);
      actionTitle = view.findViewById(R.id.action_title);
      actionDate = view.findViewById(R.id.action_date);
      crossImage = view.findViewById(R.id.img_cross);
      doneImage = view.findViewById(R.id.img_done);
      listLayout = view.findViewById(R.id.action_list_layout);
    }
  }
}
