/*
 * Shows stored account names in masked form, one per row, with a delete button that asks for
 * confirmation before removing the account through AccountApi and reloading the list from it.
 * setAccounts must run before the list is drawn, because getCount and getView read accounts, which
 * is null until then. The listener hears of a deletion through OnCbClearCurAccount, and of either
 * dialog choice through updateDrop. The filter and setAccounts share filteredAccounts, and
 * publishing a filter result makes accounts point at that list.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import app.sign.AccountApi;
import com.ralvinex.dialog.ConfirmDialog;
import com.ralvinex.utils.AccountMaskUtils;
import com.ralvinex.utils.ResourceUtils;
import com.ralvinex.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class AccountListAdapter extends BaseAdapter implements Filterable {

    /**
     * Rows currently shown, read by getCount, getItem and getView; replaced by setAccounts and by
     * each published filter result.
     */
    private List<String> accounts;
    private Context context;
    private OnAccountActionListener listener;

    /**
     * Full list last passed to setAccounts, kept as the adapter's own ArrayList; later calls clear
     * and refill it rather than replace it.
     */
    private ArrayList<String> filteredAccounts;
    private Filter filter;

    public interface OnAccountActionListener {
        void OnCbClearCurAccount(String account);

        void updateDrop();
    }

    public AccountListAdapter(Context context, OnAccountActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setAccounts(List<String> accounts, int fromType) {

        this.accounts = accounts;
        if (this.filteredAccounts == null) {
            this.filteredAccounts = new ArrayList<String>(this.accounts);
        } else {
            this.filteredAccounts.clear();
            this.filteredAccounts.addAll(this.accounts);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // A row is inflated only when no recycled view is offered; the ViewHolder stored as the
        // tag spares the id lookups on reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    ResourceUtils.getResourceId(context, "layout",
                            "xy_account_list_item"), null);
            viewHolder = new ViewHolder();
            viewHolder.accountText = (TextView) convertView.findViewById(ResourceUtils.getResourceId(context, "id",
                    "xy_account_list_item_account_tv"));
            viewHolder.deleteButton = (Button) convertView.findViewById(ResourceUtils.getResourceId(context, "id",
                    "xy_account_list_item_dell_btn"));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Only the masked form is displayed; the raw name is still what gets deleted below.
        viewHolder.accountText.setText(AccountMaskUtils.maskAccount(accounts.get(position)));

        // A fresh listener is set on every bind because a recycled row must act on its new
        // position.
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    final ConfirmDialog dialog = new ConfirmDialog(context);
                    dialog.setTitle("提示");
                    dialog.setMessage("确认删除登录记录?");
                    dialog.setCancelable(true);
                    // The button set through setYesButton is labelled "否" and only dismisses and
                    // calls updateDrop; the deleting action sits on the setNoButton one, labelled
                    // "是".
                    dialog.setYesButton("否", new ConfirmDialog.OnYesClickListener() {
                        @Override
                        public void onYesClick() {
                            dialog.dismiss();
                            listener.updateDrop();
                        }
                    });
                    dialog.setNoButton("是", new ConfirmDialog.OnNoClickListener() {
                        @Override
                        public void onNoClick() {
                            dialog.dismiss();
                            ToastUtils.showLongToast(context,
                                    "删除账户" + accounts.get(position) + "记录");
                            // accounts.get(position) is read before setAccounts below replaces the
                            // list, so the toast, the listener and removeAccount all name the same
                            // account.
                            listener.OnCbClearCurAccount(accounts.get(position));
                            AccountApi.getInstance().removeAccount(
                                    accounts.get(position));
                            // Reloads from AccountApi after the removal, so the rows match the
                            // names still stored.
                            setAccounts(AccountApi.getInstance().getAccountNames(), 2);
                            listener.updateDrop();

                        }
                    });
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        return convertView;
    }

    static class ViewHolder {
        public Button deleteButton;
        public TextView accountText;
    }

    @Override
    public Filter getFilter() {
        if (filter == null)
            filter = new AccountFilter();
        return filter;
    }

    private class AccountFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            if (filteredAccounts == null) {
                filteredAccounts = new ArrayList<String>(AccountListAdapter.this.accounts);
            }
            // Per Android's Filter, performFiltering runs on a worker thread; the result carries
            // the filteredAccounts object itself rather than a copy.
            if (constraint == null || constraint.length() == 0) {
                results.values = filteredAccounts;
                results.count = filteredAccounts.size();
            } else {
                // No matching is applied; all stored accounts are returned
                results.values = filteredAccounts;
                results.count = filteredAccounts.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            @SuppressWarnings("unchecked")
            List<String> filteredAccountList = (List<String>) results.values;
            // Runs on the UI thread; accounts now refers to filteredAccounts itself until the next
            // setAccounts call.
            accounts = filteredAccountList;
            // An empty result invalidates the data instead of just notifying a change.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

    }
}
