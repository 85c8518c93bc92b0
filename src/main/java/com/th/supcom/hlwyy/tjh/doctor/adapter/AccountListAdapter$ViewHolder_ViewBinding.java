/*
 * Connects an account row's view to its holder. The constructor looks up the required account text
 * view in the row and stores it on the holder. unbind clears that reference and can succeed only
 * once.
 */
package com.th.supcom.hlwyy.tjh.doctor.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.th.supcom.hlwyy.syh.doctor.R;

public class AccountListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private AccountListAdapter.ViewHolder target;

  public AccountListAdapter$ViewHolder_ViewBinding(AccountListAdapter.ViewHolder target, View source) {
    this.target = target;

    target.itemTextAccount = Utils.findRequiredViewAsType(source, R.id.item_text_account, "field 'itemTextAccount'", TextView.class);
  }

  @Override
  public void unbind() {
    AccountListAdapter.ViewHolder target = this.target;
    // A second unbind call fails here, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemTextAccount = null;
  }
}
