/*
 * Shows locally stored accounts as a list, one text row per account displaying its doctor code.
 * The base list adapter asks newViewHolder for a holder whenever it creates an item_account row
 * view. It then calls convert for each position to fill that holder.
 */
package com.th.supcom.hlwyy.tjh.doctor.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.th.supcom.hlwyy.syh.doctor.R;
import com.th.supcom.hlwyy.tjh.doctor.beans.LocalAccountInfo;
import com.xuexiang.xui.adapter.listview.BaseListAdapter;

public class AccountListAdapter extends BaseListAdapter<LocalAccountInfo,AccountListAdapter.ViewHolder>{

    public AccountListAdapter(Context context) {
        super(context);
    }

    @Override
    protected ViewHolder newViewHolder(View convertView) {
        return new ViewHolder(convertView);
    }

    @Override
    protected void convert(ViewHolder holder, LocalAccountInfo item, int position) {
        // String.valueOf turns the code into text whatever its type; a null object code would show
        // as the word null.
        holder.itemTextAccount.setText(String.valueOf(item.doctorCode));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_account;
    }

    static class ViewHolder {
        @BindView(R.id.item_text_account)
        TextView itemTextAccount;

        ViewHolder(View view) {
            // ButterKnife fills itemTextAccount through AccountListAdapter$ViewHolder_ViewBinding,
            // so the field is set before convert uses it.
            ButterKnife.bind(this, view);
        }
    }
}
