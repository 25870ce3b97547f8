/*
 * An EditText that shows a delete icon in its right compound-drawable slot only while it holds
 * text, and clears the text when that icon is tapped briefly. Each constructor runs init, which
 * registers the view as its own TextWatcher so that every edit reloads the icon and shows or hides
 * it. dispatchTouchEvent records when a press starts, then tests the release time and position
 * before passing the event on.
 */
package com.yr.gamesdk.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.yr.gamesdk.R;

public class DeleteEditText extends EditText implements TextWatcher {
    private Drawable deleteDrawable;
    private boolean drawableVisible;
    private long touchDownTime;

    public DeleteEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public DeleteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DeleteEditText(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Index 2 is the right-hand slot; a right drawable set in the layout is kept here until
        // the first text change replaces it with the delete icon.
        this.deleteDrawable = getCompoundDrawables()[2];
        if (this.deleteDrawable == null) setmDrawableRight(false);
        addTextChangedListener(this);
    }

    public void setmDrawableRight(boolean isVisible) {
        int drawableRes = R.mipmap.yr_sdk_icon_delete;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//21
            this.deleteDrawable = getResources().getDrawable(drawableRes, null);
        } else {
            this.deleteDrawable = getResources().getDrawable(drawableRes);
        }
        // setCompoundDrawables draws with the drawable's own bounds, so without this the icon
        // would have zero size.
        this.deleteDrawable.setBounds(0, 0, this.deleteDrawable.getIntrinsicWidth(), this.deleteDrawable.getIntrinsicHeight());
        Drawable rightDrawable = isVisible?this.deleteDrawable:null;
        // Only the right slot changes; the left, top and bottom drawables are passed back as they
        // are.
        this.setCompoundDrawables(this.getCompoundDrawables()[0], this.getCompoundDrawables()[1], rightDrawable, this.getCompoundDrawables()[3]);
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        switch(event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            this.touchDownTime = System.currentTimeMillis();
            break;
        case MotionEvent.ACTION_UP:
            // a short tap on the right-hand drawable area clears the text
            if(System.currentTimeMillis() - this.touchDownTime < 500L) {
                float offsetX = (float)(this.getWidth() - this.getPaddingRight());
                // The hit zone runs from the inner edge of the right padding to the outer padding,
                // e.g. width 300, total right padding 60 and plain padding 10 give x between 240
                // and 290.
                boolean touched = event.getX() > this.getWidth() - this.getTotalPaddingRight() && event.getX() < offsetX;
                if(touched) this.setText("");
            }
        }

        // The event still reaches the normal handling, so focus and cursor behave as usual after a
        // clear.
        return super.dispatchTouchEvent(event);
    }

    public static int dipToPx(Context context, float dip) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel, e.g. 3 dip at density 1.5 gives 4.5 + 0.5 = 5.
        return (int)(dip * density + 0.5F);
    }

    public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence sequence, int start, int before, int count) {
        // Fires on every edit, including the clear from a tap, which hides the icon again.
        this.setmDrawableRight(sequence.length() > 0);
    }

    public void afterTextChanged(Editable editable) {
    }
}
