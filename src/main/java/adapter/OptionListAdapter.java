/*
 * Backs a list widget with a list of strings, inflating one row per string that shows the text and
 * a delete icon. Rows are recycled through a holder stored as the view's tag, so the three child
 * lookups run only when a row is first inflated. Taps on a row or on its icon go to one
 * OnOptionClickListener with the row's position, and that listener must be set through setListener
 * before the list is clicked.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yr.gamesdk.R;

import java.util.ArrayList;
import java.util.List;

public class OptionListAdapter extends BaseAdapter {

    private Context context;
    private List<String> items = new ArrayList<>();
    public OnOptionClickListener listener;

    public OptionListAdapter(Context context, List<String> items) {
        this.context = context;
        // The caller's list object is stored, not copied, so getCount and getView read whatever it
        // holds when they run.
        this.items = items;
    }

    public void setListener(OnOptionClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id stays tied to its item only while the list order
        // is unchanged.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        OptionViewHolder holder;
        if (convertView == null) {
            holder = new OptionViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.yr_sdk_use_option_item, null);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.option_item_layout);
            holder.text = (TextView) convertView.findViewById(R.id.option_item_text);
            holder.deleteIcon = (ImageView) convertView.findViewById(R.id.iv_option_item_del);

            convertView.setTag(holder);
        } else {
            holder = (OptionViewHolder) convertView.getTag();
        }

        // Both click listeners are set again on every bind, including recycled rows, so a click
        // reports the position this row shows now rather than the one it was built for.
        holder.text.setText(items.get(position));
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position);
            }
        });
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemDelete(position);
            }
        });

        return convertView;
    }

    class OptionViewHolder {
        RelativeLayout layout;
        TextView text;
        ImageView deleteIcon;
    }

    public interface OnOptionClickListener {
        void onItemClick(int position);
        void onItemDelete(int position);
    }
}
