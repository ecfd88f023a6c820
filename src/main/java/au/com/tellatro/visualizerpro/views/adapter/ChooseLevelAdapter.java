/*
 * Adapts a string array for a spinner in which entry 0 acts as a hint. In the closed spinner,
 * entry 0 gets the hint colour, a white background and a font loaded from assets. In the dropdown,
 * entry 0 is hidden so it cannot be picked, and every other entry gets white text. Both view
 * methods ignore any recycled view, so they inflate a new row and load the typeface on each call.
 */
package au.com.tellatro.visualizerpro.views.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.tellatro.visualizerpro.R;

public class ChooseLevelAdapter extends BaseAdapter {
  private String[] level;
  private Context context;
  private LayoutInflater inflater;

  public ChooseLevelAdapter(Context context, String[] level) {
    this.context = context;
    this.level = level;
    inflater = LayoutInflater.from(this.context);
  }

  @Override
  public int getCount() {
    return level.length;
  }

  /**
   * Because getItem returns null, the spinner's getSelectedItem also returns null; callers must
   * use the selected position with the level array.
   */
  @Override
  public Object getItem(int i) {
    return null;
  }

  @Override
  public long getItemId(int i) {
    return 0;
  }

  /**
   * setTextAlignment needs API level 17, hence the annotation.
   */
  @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
  @Override
  public View getView(int i, View view, ViewGroup viewGroup) {
    // The recycled view argument is ignored and a new row is inflated on every call.
    View spinnerView = inflater.inflate(R.layout.custom_spinner_list, null);
    TextView title = spinnerView.findViewById(R.id.level_text);
    LinearLayout spinnerLayout = spinnerView.findViewById(R.id.custom_spinner_layout);
    String fontPath = "fonts/Myriad_Pro.ttf";
    Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontPath);

    // Position 0 is the hint row: hint colour, start alignment, white title background and the
    // asset font.
    if (i == 0) {
      title.setTextColor(context.getResources().getColor(R.color.hint_color));
      title.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
      title.setBackgroundColor(ContextCompat.getColor(context, android.R.color.white));
      title.setTypeface(typeface);
    } else {
      // For the other entries the white background goes on the layout, not on the title.
      spinnerLayout.setBackgroundColor(ContextCompat.getColor(context, android.R.color.white));
      title.setTextColor(context.getResources().getColor(R.color.color_white));


    }
    title.setText(this.level[i]);
    return spinnerView;
  }

  @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
  @Override
  public View getDropDownView(int i, View view, ViewGroup viewGroup) {
    View spinnerView = inflater.inflate(R.layout.custom_spinner_list, null);
    TextView title = spinnerView.findViewById(R.id.level_text);
    String fontPath = "fonts/Myriad_Pro.ttf";
    Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
    if (i == 0) {
      title.setTextColor(context.getResources().getColor(R.color.hint_color));
      title.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
      title.setBackgroundColor(ContextCompat.getColor(context, android.R.color.white));
      title.setTypeface(typeface);
      // Hiding the hint row in the dropdown keeps it from being chosen, while the closed spinner
      // can still show it.
      title.setVisibility(View.GONE);
    } else {
      title.setTextColor(context.getResources().getColor(R.color.color_white));
    }
    title.setText(this.level[i]);
    return spinnerView;
  }
}
