/*
 * Shows one card per currency with a project's budget, spending, remaining balance, refund and
 * percentages, and leads to the screens that add or edit budgets. onCreateView reads the
 * "targetCurrency" preference and the "p_idx" argument, builds the repository, then calls
 * renderBudgets. renderBudgets rebuilds the card list from the repository's per-unit totals.
 * refresh repeats that rebuild, so it must follow onCreateView, which sets store, rootView and
 * inflater. Both the empty-state button and a card tap start an activity for result with request
 * code 1.
 */
package com.zalvinor.util.handtrip;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Iterator;

@SuppressLint("SimpleDateFormat")
public class BudgetFragment extends BaseFragment {
    View rootView;
    private String selectedKey;
    /**
     * Keyed by currency unit; each card's tag holds its key so the click handler can find the
     * card's item.
     */
    HashMap <String, BudgetItem> budgetsByKey;
    private Context context;

    private HandtripRepository store;
    private int projectIndex;
    private LayoutInflater inflater;

    /**
     * extra becomes the fragment's arguments and should carry the int "p_idx" that onCreateView
     * reads.
     */
    public static BudgetFragment newInstance(int sectionNumber, Bundle extra) {
        BudgetFragment fragment = new BudgetFragment();
        fragment.setArguments(extra);
        return fragment;
    }

    private void renderBudgets() {
        budgetsByKey = store.getBudgetTotalsByUnit(projectIndex);
        LinearLayout box = (LinearLayout)rootView.findViewById(R.id.container);
        // Clearing first lets refresh call this again without duplicating cards.
        box.removeAllViews();
        // HashMap iteration order is unspecified, so the cards are not sorted by currency.
        Iterator<String> ki = budgetsByKey.keySet().iterator();

        // With no totals, the scroll list is hidden and the empty-state include is shown;
        // otherwise it is the reverse.
        if (budgetsByKey.size() == 0) {
            rootView.findViewById(R.id.scrollView1).setVisibility(ScrollView.GONE);
            rootView.findViewById(R.id.include).setVisibility(RelativeLayout.VISIBLE);
        } else {
            rootView.findViewById(R.id.scrollView1).setVisibility(ScrollView.VISIBLE);
            rootView.findViewById(R.id.include).setVisibility(RelativeLayout.GONE);
            while (ki.hasNext()) {
                String currency = ki.next();
                BudgetItem item = budgetsByKey.get(currency);

                // The row is inflated without a parent, so the row root's layout_ attributes from
                // XML are not applied.
                LinearLayout parent = (LinearLayout) inflater.inflate(
                        R.layout.listview_budget, null);

                // Builds names such as flag_kr from the unit's country code. getDrawableId returns
                // 0 for a missing flag, and the image then keeps its layout default.
                int flagResourceId = getDrawableId("flag_" + store.getCountryCode(item.getUnit()).toLowerCase());

                if (flagResourceId > 0)
                    ((ImageView) parent.findViewById(R.id.flagImageView)).setImageResource(flagResourceId);

                ((TextView) parent.findViewById(R.id.unit_textview)).setText(item.getUnit());
                ((TextView) parent.findViewById(R.id.balance_textview)).setText(String.format("%s %s",
                        AppUtils.formatMoney(item.getRemaining()), item.getSymbol()));

                ((TextView) parent.findViewById(R.id.expense_textview)).setText(String.format("%s %s",
                        AppUtils.formatMoney(item.getExpense()), item.getSymbol()));

                ((TextView) parent.findViewById(R.id.budget_textview)).setText(String.format("%s %s",
                        AppUtils.formatMoney(item.getBudget()), item.getSymbol()));
                ((TextView) parent.findViewById(R.id.credit_textivew)).setText(String.format("(%s %s)",
                        AppUtils.formatMoney(item.getRefund()), item.getSymbol()));

                ((TextView) parent.findViewById(R.id.expensePercent_textview)).setText(String.format("%d%%",
                        item.getExpensePercent()));
                ((TextView) parent.findViewById(R.id.balancePercent_textview)).setText(String.format("%d%%",
                        item.getBalancePercent()));
                ((TextView) parent.findViewById(R.id.budgetPercent_textview)).setText(String.format("%d%%",
                        item.getBudgetPercent()));

                parent.setTag(currency);
                parent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedKey = (String)v.getTag();

                        if (selectedKey != null) {
                            BudgetItem item = budgetsByKey.get(selectedKey);

                            Intent intent = new Intent(getActivity(), BudgetListActivity.class);
                            intent.putExtra("p_idx", projectIndex);
                            // The edit screen gets the project index, this unit's total budget and
                            // the unit, with mode "edit".
                            intent.putExtra("budget", item.getBudget());
                            intent.putExtra("unit", item.getUnit());
                            intent.putExtra("mode", "edit");
                            // Started from the fragment so the result is delivered back to this
                            // fragment.
                            startActivityForResult(intent, 1);
                        }
                    }

                });

                box.addView(parent);
            }
        }
    }

    public void refresh() {
        renderBudgets();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_budget, container, false);

        this.inflater = inflater;
        // Empty string when the preference was never set.
        String currency = getPref("targetCurrency");
        context = rootView.getContext();
        store = new HandtripRepository(context, currency);
        // getInt gives 0 when the argument is missing.
        projectIndex = getArguments().getInt("p_idx");

        rootView.findViewById(R.id.emptyImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add screen gets only the project index.
                Intent intent = new Intent(context, AddBudgetActivity.class);
                intent.putExtra("p_idx", projectIndex);
                startActivityForResult(intent, 1);
            }
        });

        ((ImageView)rootView.findViewById(R.id.emptyImageView)).setImageResource(R.drawable.ic_local_atm_white_48dp);
        ((TextView)rootView.findViewById(R.id.emptyTextView)).setText(getString(R.string.empty_budget));

        renderBudgets();

        return rootView;
    }
}
