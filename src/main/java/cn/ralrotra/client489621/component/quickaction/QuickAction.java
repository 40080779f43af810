/*
 * Builds a vertical popup from a list of items, one icon-and-title row each, and reports taps by
 * position. Callers add items, may set a listener, then call show with an anchor view. The rows
 * are rebuilt from the current items on every show, so items added later appear the next time it
 * opens. A tap dismisses the popup before the listener gets the row's index, which is that item's
 * index in the list.
 */
package cn.ralrotra.client489621.component.quickaction;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.ralrotra.client489621.R;
import cn.ralrotra.client489621.api.Func;

import java.util.ArrayList;

/**
 * A popup that lists its items, each an icon and a title, above the view it is shown at.
 */
public class QuickAction
{
    public interface OnActionItemClickListener
    {
        void onItemClick(int pos);
    }

    /**
     * Mirrors items.size(); addActionItem and clearActionItem keep it in step, so writing it
     * directly would let it drift from the list.
     */
    public int ItemCount = 0;
    final Context context;
    final ArrayList<QuickActionItem> items = new ArrayList<QuickActionItem>();
    OnActionItemClickListener listener;

    public QuickAction(Context context)
    {
        this.context = context;
    }

    public void addActionItem(QuickActionItem item)
    {
        items.add(item);
        ItemCount = items.size();
    }

    public void clearActionItem()
    {
        items.clear();
        ItemCount = 0;
    }

    public QuickActionItem getActionItem(int pos)
    {
        return items.get(pos);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener)
    {
        this.listener = listener;
    }

    public void show(View anchor)
    {
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(context.getResources().getColor(R.color.listcolor1));
        final PopupWindow popup = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        for (int i = 0; i < items.size(); i++)
        {
            QuickActionItem item = items.get(i);
            LinearLayout row = new LinearLayout(context);
            row.setPadding(16, 12, 32, 12);
            ImageView icon = new ImageView(context);
            icon.setImageDrawable(item.icon);
            // When a non-empty icon address is set, Func.setViewImage is also given the view,
            // after the drawable from setIcon has been applied.
            if (item.iconURL != null && !item.iconURL.equals(""))
                Func.setViewImage(context, icon, item.iconURL);
            row.addView(icon);
            TextView title = new TextView(context);
            title.setText(item.title);
            title.setPadding(16, 0, 0, 0);
            title.setTextColor(context.getResources().getColor(R.color.listtitlecolor));
            row.addView(title);
            // Copied to a final local so each row's click listener keeps its own index.
            final int pos = i;
            row.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    popup.dismiss();
                    if (listener != null)
                        listener.onItemClick(pos);
                }
            });
            list.addView(row);
        }
        // Measured unconstrained first, because the offset below needs the list's height before
        // the popup is shown.
        list.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Moves the drop-down up by the anchor's height plus the list's height so the popup's
        // bottom meets the anchor's top: a 48 px anchor and a 200 px list give a y offset of -248.
        popup.showAsDropDown(anchor, 0, -anchor.getHeight() - list.getMeasuredHeight());
    }
}
