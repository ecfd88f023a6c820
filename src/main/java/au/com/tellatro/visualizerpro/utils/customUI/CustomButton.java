package au.com.tellatro.visualizerpro.utils.customUI;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * A button that shows the app's font, fonts/Myriad_Pro.ttf.
 */
public class CustomButton extends AppCompatButton {

    public CustomButton(Context context) {
        super(context);
        setFont();
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont();
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFont();
    }

    private void setFont() {
        // Keep a bold or italic text style given in the layout.
        Typeface current = getTypeface();
        int style = current != null ? current.getStyle() : Typeface.NORMAL;
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Myriad_Pro.ttf");
        setTypeface(typeface, style);
    }
}
