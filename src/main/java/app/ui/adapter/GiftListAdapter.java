/*
 * Lists GiftBean items with name, text and remaining count, and puts each row's claim button into
 * one of four states from the remaining count, the can_get flag and whether a role id and sid are
 * stored. Taps reach the OnGiftActionListener, if one was given: the row tap in every state, the
 * claim tap only in the claimable one. updateItemState changes one bean and redraws just its row
 * in place, while setGifts replaces the whole list and notifies.
 */
package app.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvinex.bean.GiftBean;
import com.ralvinex.utils.BaseAnchorImpl;
import com.ralvinex.utils.NumberUtils;
import com.ralvinex.utils.PreferenceUtils;
import com.ralvinex.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class GiftListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Never null: the constructor substitutes an empty list for a null argument.
     */
    private List<GiftBean> gifts;
    private OnGiftActionListener listener;

    public interface OnGiftActionListener {
        void onGiftGetClicked(GiftBean gift, int position);

        void onGiftItemClicked(GiftBean gift);
    }

    public GiftListAdapter(Context context, List<GiftBean> gifts,
                           OnGiftActionListener listener) {
        this.context = context;
        if (gifts == null) {
            this.gifts = new ArrayList<GiftBean>();
        } else {
            // The caller's list is kept, not copied, so later changes to it show here once the
            // adapter is notified.
            this.gifts = gifts;
        }
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return gifts.size();
    }

    @Override
    public GiftBean getItem(int position) {
        return gifts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * canGet and left are stored on the bean as given; the redraw happens only when the row is on
     * screen, otherwise the new values appear when the row is next bound.
     */
    public void updateItemState(ListView list, int position, String canGet,
                                String left) {
        gifts.get(position).setCan_get(canGet);
        gifts.get(position).setLeft(left);
        int firstPos = list.getFirstVisiblePosition();
        int lastPos = list.getLastVisiblePosition();
        // Only visible rows have a child view.
        if (position < firstPos || position > lastPos) {
            return;
        }
        // Child indexes count from the first visible row: with rows 10 to 15 visible, position 12
        // is child 2.
        View view = list.getChildAt(position - firstPos);
        // getView rebinds the existing child in place, so its returned view is not needed.
        getView(position, view, list);
    }

    public void setGifts(List<GiftBean> gifts) {
        if (gifts == null) {
            return;
        }
        // The list is cleared and filled in place, which changes the caller's list too when that
        // list was passed to the constructor; the new items are copied first, so passing that same
        // list keeps them. A null argument leaves the current items unchanged.
        List<GiftBean> items = new ArrayList<GiftBean>(gifts);
        this.gifts.clear();
        this.gifts.addAll(items);
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Views are looked up once per inflated row and kept in the ViewHolder tag for recycled
        // rows.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    ResourceUtils.getResourceId(context, "layout",
                            "xy_gift_list_item"), null);
            viewHolder = new ViewHolder();
            viewHolder.nameView = (TextView) convertView
                    .findViewById(ResourceUtils.getResourceId(context, "id",
                            "gift_name_tv"));
            viewHolder.txtView = (TextView) convertView
                    .findViewById(ResourceUtils.getResourceId(context, "id",
                            "gift_txt_tv"));
            viewHolder.leftView = (TextView) convertView
                    .findViewById(ResourceUtils.getResourceId(context, "id",
                            "gift_left_tv"));
            viewHolder.receiveButton = (TextView) convertView
                    .findViewById(ResourceUtils.getResourceId(context, "id",
                            "ling_gift_tv"));
            viewHolder.itemLayout = (RelativeLayout) convertView
                    .findViewById(ResourceUtils.getResourceId(context, "id",
                            "gift_item_rl"));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final GiftBean gift = getItem(position);
        viewHolder.nameView.setText(gift.getName());
        viewHolder.leftView.setText("剩余：" + gift.getLeft());
        viewHolder.txtView.setText(gift.getTxt());

        // A remaining count of 0 wins over can_get: the row shows "已领完" in gray whatever the flag
        // says.
        if (NumberUtils.toInt(gift.getLeft()) == 0) {
            viewHolder.receiveButton.setText("已领完");
            viewHolder.receiveButton
                    .setBackgroundResource(ResourceUtils.getResourceId(context,
                            "drawable", "shape_solid_corner_gray_gift"));
        } else {
            // With can_get "1", the button turns blue with "领取" only if both a role id and a sid
            // are stored in preferences; if either is empty it reads "游戏内领取" in gray.
            if (TextUtils.equals(gift.getCan_get(), "1")) {
                if (TextUtils.isEmpty(PreferenceUtils.getRole_id(BaseAnchorImpl.sAppContext)) || TextUtils.isEmpty(PreferenceUtils.getSid(BaseAnchorImpl.sAppContext))) {
                    viewHolder.receiveButton.setText("游戏内领取");
                    viewHolder.receiveButton
                            .setBackgroundResource(ResourceUtils.getResourceId(context,
                                    "drawable", "shape_solid_corner_gray_gift"));
                } else {
                    viewHolder.receiveButton.setText("领取");
                    viewHolder.receiveButton
                            .setBackgroundResource(ResourceUtils.getResourceId(context,
                                    "drawable", "shape_solid_corner_blue_gift"));
                }
            } else {
                // Any can_get other than "1", including null, gives "已领取" in gray.
                viewHolder.receiveButton.setText("已领取");
                viewHolder.receiveButton
                        .setBackgroundResource(ResourceUtils.getResourceId(context,
                                "drawable", "shape_solid_corner_gray_gift"));
            }
        }

        // Listeners are set again on each bind so a recycled row reports its current gift and
        // position.
        viewHolder.receiveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The display checks are repeated at click time against current preferences, so
                // only a button in the blue state reaches onGiftGetClicked and the gray states
                // ignore taps.
                if (!TextUtils.equals(gift.getCan_get(), "1")
                        || NumberUtils.toInt(gift.getLeft()) == 0) {
                    return;
                }
                if (TextUtils.isEmpty(PreferenceUtils.getRole_id(BaseAnchorImpl.sAppContext)) || TextUtils.isEmpty(PreferenceUtils.getSid(BaseAnchorImpl.sAppContext))) {
                    return;
                }
                if (listener != null) {
                    listener.onGiftGetClicked(gift, position);
                }
            }
        });

        // The row itself reports taps in every state, including sold out or already claimed.
        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onGiftItemClicked(gift);
                }
            }
        });
        return convertView;
    }

    /**
     * Holds one row's views; being static, it carries no reference to the adapter.
     */
    public static class ViewHolder {
        public TextView nameView;
        public TextView txtView;
        public TextView leftView;
        public TextView receiveButton;
        public RelativeLayout itemLayout;
    }

}
