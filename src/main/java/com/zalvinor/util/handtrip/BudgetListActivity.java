package com.zalvinor.util.handtrip;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;

/**
 * The budgets of one trip (extra p_idx) in one currency (extra unit). A tap edits a budget in
 * AddBudgetActivity, a long tap deletes it after a confirmation, the add action adds one in that
 * currency. The list is reloaded in onResume.
 */
public class BudgetListActivity extends BaseActivity {
    private HandtripRepository repository;
    private int projectId;
    private String unit;
    private ArrayList<BudgetItem> budgets = new ArrayList<BudgetItem>();
    private ArrayAdapter<BudgetItem> adapter;
    private DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_budget_list);

        Intent intent = getIntent();
        projectId = intent.getIntExtra("p_idx", 0);
        unit = intent.getStringExtra("unit");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(unit);
        toolbar.setNavigationIcon(R.drawable.back_button);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        repository = new HandtripRepository(this, getPreferenceString("country_currency"));

        adapter = new ArrayAdapter<BudgetItem>(this, R.layout.listview_basic_budget, budgets) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.listview_basic_budget, parent, false);
                BudgetItem budget = getItem(position);

                int flagId = getDrawableIdByName("flag_" + repository.getCountryCode(budget.getUnit()));
                if (flagId > 0)
                    ((ImageView) row.findViewById(R.id.flagImageView)).setImageResource(flagId);

                String date = budget.getDate() == null ? "" : dateFormat.format(budget.getDate());
                ((TextView) row.findViewById(R.id.textView1)).setText(String.format("%s %s", date, budget.getTitle()));
                ((TextView) row.findViewById(R.id.textView2)).setText(String.format("%s %s",
                        AppUtils.formatMoney(budget.getBudget()), budget.getSymbol()));
                return row;
            }
        };

        ListView list = (ListView) findViewById(R.id.budget_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent edit = new Intent(BudgetListActivity.this, AddBudgetActivity.class);
                edit.putExtra("p_idx", projectId);
                edit.putExtra("b_idx", budgets.get(position).getBudgetId());
                edit.putExtra("iso", unit);
                startActivity(edit);
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final int budgetId = budgets.get(position).getBudgetId();
                MainActivity.confirmThenRun(BudgetListActivity.this, new MainActivity.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        repository.deleteBudget(budgetId);
                        loadBudgets();
                    }
                });
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadBudgets();
    }

    private void loadBudgets() {
        budgets.clear();
        budgets.addAll(repository.getBudgets(projectId, unit));
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.list_add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add) {
            Intent add = new Intent(this, AddBudgetActivity.class);
            add.putExtra("p_idx", projectId);
            add.putExtra("iso", unit);
            startActivity(add);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
