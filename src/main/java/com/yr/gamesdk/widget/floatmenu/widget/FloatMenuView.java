/*
 * Horizontal strip built once in its constructor from a list of FloatItem. Each item becomes a
 * vertical cell with a 30dp icon above an 11sp title. A click on a cell reports its index and
 * title to the listener. The same listener interface receives onDismiss from FloatMenu.hide.
 */
package com.yr.gamesdk.widget.floatmenu.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import floatmenu.FloatItem;

/**浮标展开后的菜单条：每项显示图标和标题**/
public class FloatMenuView extends LinearLayout {

    /**
     * position is the item's index in the list passed to the constructor; onDismiss is called by
     * FloatMenu, not by this view.
     */
    public interface FloatMenuItemListener {
        void onItemClick(int position, String text);

        void onDismiss();
    }

    public FloatMenuView(Context context, List<FloatItem> items, boolean drawBackground, int backgroundColor,
                         Drawable backgroundDrawable, final FloatMenuItemListener listener) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        // At density 3.0 this gives 18 px of padding and 90 px icons.
        int pad = (int) (6 * density), iconSize = (int) (30 * density);
        setPadding(pad, pad, pad, pad);
        // A drawable takes priority over the color; when drawBackground is false both are ignored.
        if (drawBackground) {
            if (backgroundDrawable != null) setBackground(backgroundDrawable);
            else setBackgroundColor(backgroundColor);
        }
        for (int i = 0; i < items.size(); i++) {
            // Copied into a final local so each cell's click handler reports its own index.
            final int position = i;
            final FloatItem item = items.get(i);
            LinearLayout cell = new LinearLayout(context);
            cell.setOrientation(VERTICAL);
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(pad, 0, pad, 0);
            // Lets a cell be found by its title, since the cell has no id.
            cell.setContentDescription(item.title);
            ImageView icon = new ImageView(context);
            icon.setImageBitmap(item.icon);
            cell.addView(icon, new LayoutParams(iconSize, iconSize));
            TextView title = new TextView(context);
            title.setText(item.title);
            title.setTextColor(item.titleColor);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            cell.addView(title);
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a null listener, cell clicks do nothing.
                    if (listener != null) listener.onItemClick(position, item.title);
                }
            });
            addView(cell);
        }
    }
}
