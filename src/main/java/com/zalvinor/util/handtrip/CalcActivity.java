package com.zalvinor.util.handtrip;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

/**
 * A small calculator. The done button returns the shown value as the String extra "price"
 * (plain format, e.g. "12.5") with RESULT_OK.
 */
public class CalcActivity extends BaseActivity {
    private static final int[] DIGIT_IDS = {R.id.calc_0, R.id.calc_1, R.id.calc_2, R.id.calc_3, R.id.calc_4,
            R.id.calc_5, R.id.calc_6, R.id.calc_7, R.id.calc_8, R.id.calc_9};

    private TextView display;
    // the number being typed; empty while the last result is shown
    private String entry = "";
    private double total = 0;
    // pending operator: '+', '-', '*', '/' or 0 for none
    private char operator = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calc);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.calc_title);
        toolbar.setNavigationIcon(R.drawable.close_button);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        display = (TextView) findViewById(R.id.calc_display);

        for (int i = 0; i < DIGIT_IDS.length; i++) {
            final String digit = String.valueOf(i);
            findViewById(DIGIT_IDS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    entry = entry.equals("0") ? digit : entry + digit;
                    display.setText(entry);
                }
            });
        }
        findViewById(R.id.calc_dot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!entry.contains(".")) {
                    entry = entry.isEmpty() ? "0." : entry + ".";
                    display.setText(entry);
                }
            }
        });
        setOperator(R.id.calc_add, '+');
        setOperator(R.id.calc_sub, '-');
        setOperator(R.id.calc_mul, '*');
        setOperator(R.id.calc_div, '/');
        findViewById(R.id.calc_equals).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calculate();
                operator = 0;
            }
        });
        findViewById(R.id.calc_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                entry = "";
                total = 0;
                operator = 0;
                display.setText("0");
            }
        });
        findViewById(R.id.calc_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calculate();
                Intent intent = new Intent();
                intent.putExtra("price", AppUtils.formatPlain(total));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void setOperator(int id, final char op) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calculate();
                operator = op;
            }
        });
    }

    /**
     * Applies the pending operator to the typed number (or takes the typed number when none is
     * pending) and shows the total.
     */
    private void calculate() {
        if (!entry.isEmpty()) {
            double value = AppUtils.parseDoubleSafe(entry);
            switch (operator) {
                case '+': total += value; break;
                case '-': total -= value; break;
                case '*': total *= value; break;
                case '/': total /= value; break;
                default: total = value;
            }
            entry = "";
        }
        display.setText(AppUtils.formatPlain(total));
    }
}
