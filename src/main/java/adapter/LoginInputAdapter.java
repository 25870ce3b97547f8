/*
 * Binds a list of login dialog input rows, one row per DialogItem. getView inflates a new row or
 * reuses a recycled one, caches the row's child views in a ViewHolder stored as the row's tag, and
 * then sets icons, length limit, hint, input type and keyboard action from the item. Password rows
 * get a right-side eye icon that switches the text between masked and visible. The first row asks
 * for focus, and the last row's keyboard action is Done while every other row's is Next.
 */
package adapter;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yr.gamesdk.R;
import com.yr.gamesdk.utils.DialogUtil;
import com.yr.gamesdk.widget.DeleteEditText;

import java.util.List;

import model.DialogItem;

/**
 * 登录输入框
 */

public class LoginInputAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, so the count, item lookup and every row binding read this same list
     * directly.
     */
    private List<DialogItem> items;
    private LayoutInflater inflater = null;

    public LoginInputAdapter(Context context, List<DialogItem> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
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
        // The row id is just the position, so ids are not tied to particular items.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // children are looked up once.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.yr_sdk_dialog_adapter_item, null);
            holder.leftIcon = (ImageView) convertView.findViewById(R.id.yr_sdk_login_item_iv_left);
            holder.rightIcon = (ImageView) convertView.findViewById(R.id.yr_sdk_login_item_iv_right);
            holder.input = (DeleteEditText) convertView.findViewById(R.id.yr_sdk_login_item_login_edtext);
            holder.rightText = (TextView) convertView.findViewById(R.id.yr_sdk_login_item_tv_right);
            // The holder is stored as the tag so later reuses of this row skip the findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // This runs on every bind of row 0, so each rebind of that row asks for focus again.
        if (position == 0) {
            DialogUtil.requestEditFocus(holder.input);
        }
        DialogItem item = items.get(position);
        // For a null item, all binding is skipped and the view is returned as it is.
        if (item != null) {
            int leftIconRes = item.getLeftIconRes();
            int rightIconRes = item.getRightIconRes();

            // Resource ids of zero or below skip the call, so a reused row keeps whatever image it
            // showed before.
            if (leftIconRes > 0) {
                holder.leftIcon.setImageResource(leftIconRes);
            }
            if (rightIconRes > 0) {
                holder.rightIcon.setImageResource(rightIconRes);
            }

            final boolean rightIconHidden = item.isRightIconHidden();
            if (rightIconHidden) {
                // INVISIBLE rather than GONE, so the hidden icon still takes up its space in the
                // row.
                holder.rightIcon.setVisibility(View.INVISIBLE);
            } else {
                holder.rightIcon.setVisibility(View.VISIBLE);
            }

            int maxLength = item.getMaxLength();
            // A positive limit such as 11 stops input at 11 characters; zero or below sets no
            // filter.
            if (maxLength > 0) {
                InputFilter[] filters = {new InputFilter.LengthFilter(maxLength)};
                holder.input.setFilters(filters);
            }

            int hintRes = item.getHintRes();
            if (hintRes > 0) {
                holder.input.setHint(hintRes);
            }

            int type = item.getType();
            if (type == DialogItem.TYPE_PASSWORD) {
                holder.rightText.setVisibility(View.GONE);
                holder.input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                if (!rightIconHidden) {
                    final ViewHolder clickHolder = holder;
                    // The icon's selected state serves as the flag, where selected means the
                    // password is currently shown in plain text.
                    holder.rightIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (clickHolder.rightIcon.isSelected()) {
                                clickHolder.rightIcon.setSelected(false);
                                clickHolder.rightIcon.setImageResource(R.mipmap.yr_sdk_icon_eye);
                                clickHolder.input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            } else {
                                clickHolder.rightIcon.setSelected(true);
                                clickHolder.rightIcon.setImageResource(R.mipmap.yr_sdk_icon_eye2);
                                clickHolder.input.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            }
                            // Puts the cursor back at the end after the input type changes, so six
                            // typed characters leave the cursor at 6.
                            if (clickHolder.input.length() > 0) {
                                clickHolder.input.setSelection(clickHolder.input.length());
                            }
                        }
                    });
                }
            } else if (type == DialogItem.TYPE_OPTIONAL) {
                holder.input.setInputType(InputType.TYPE_CLASS_TEXT);

                boolean hintHidden = item.getHintHidden();
                if (hintHidden) {
                    holder.rightText.setVisibility(View.GONE);
                } else {
                    holder.rightText.setVisibility(View.GONE);

                    // Strips the "，选填" marker from the current hint, so a hint that ends in it
                    // keeps only the text before it.
                    String text = String.valueOf(holder.input.getHint());
                    if (text.contains("，选填")) {
                        text = text.replace("，选填", "");
                        holder.input.setHint(text);
                    }
                }
            } else {
                holder.rightText.setVisibility(View.GONE);
                holder.input.setInputType(InputType.TYPE_CLASS_TEXT);
            }

            // The last row's keyboard action is Done, and every earlier row's is Next. The
            // no-extract flag asks the keyboard not to switch to its full-screen edit view.
            if (position == items.size() - 1) {
                holder.input.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            } else {
                holder.input.setImeOptions(EditorInfo.IME_ACTION_NEXT | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            }
        }

        return convertView;
    }

    /**
     * Caches one row's child views; it is stored as the row's tag.
     */
    class ViewHolder {
        ImageView leftIcon;
        DeleteEditText input;
        ImageView rightIcon;
        TextView rightText;
    }
}
