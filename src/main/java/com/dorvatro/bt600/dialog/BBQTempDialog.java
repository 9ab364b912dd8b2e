/*
 * Collects one or more integer temperatures through a numeric keypad dialog, one value per step.
 * show() resets the typed text, the step index and the stored values. onClick builds a string from
 * key presses, parses it on the enter key and hands it to the listener, which may refuse it.
 * Accepted values are stored at the current step, and after the last step the listener gets the
 * whole array and the dialog cancels itself.
 */
package com.dorvatro.bt600.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dorvatro.bt600.R;

public class BBQTempDialog extends Dialog implements View.OnClickListener {

    /**
     * Every one of these keys is wired to onClick, which appends a key's label text. jian doubles
     * as a sign key: it shows "-" while nothing is typed and "0" once input has started.
     */
    private Button v1, v2, v3, v4, v5, v6, v7, v8, v9, jian, ent, del;
    private TextView custtemp, result, unite;
    /**
     * Text typed for the current step. It may start with "-" and is parsed only when ent is
     * pressed.
     */
    private String temp = "";
    private int currentIndex = 0;
    private int[] values;
    private String tempUnit;
    /**
     * Caps the typed characters, counting a leading minus, so with 3 the range runs from "-99" to
     * "999".
     */
    private int maxDigit = 3;
    private OnInputTempEnterListener mEnterListener;
    private String[] titles;
    private int valueCount;

    public BBQTempDialog(Context context, int valueCount, String[] titles, OnInputTempEnterListener mEnterListener) {
        super(context);
        // At least one step is needed, because values is sized by valueCount and ent stores into
        // values[currentIndex].
        if (valueCount < 1) {
            throw new IllegalStateException("valueCount must >= 1");
        }
        this.valueCount = valueCount;
        this.titles = titles;
        this.mEnterListener = mEnterListener;
        init();
    }

    public BBQTempDialog(Context context) {
        this(context, 1);
    }

    public BBQTempDialog(Context context, int valueCount) {
        this(context, valueCount, null, null);
    }

    public BBQTempDialog(Context context, int valueCount, String[] titles) {
        this(context, valueCount, titles, null);
    }

    public BBQTempDialog(Context context, String[] titles) {
        this(context, 1, titles, null);
    }

    private void init() {
        // The array is allocated once here; show() zeroes it in place, so an array obtained from
        // getValues is the one that keeps being filled.
        this.values = new int[this.valueCount];
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View viewDialog = mInflater.inflate(R.layout.custtempdialog, null);
        custtemp = (TextView) viewDialog.findViewById(R.id.custtemp);
        result = (TextView) viewDialog.findViewById(R.id.result);
        unite = (TextView) viewDialog.findViewById(R.id.unite);
        v1 = (Button) viewDialog.findViewById(R.id.v1);
        v2 = (Button) viewDialog.findViewById(R.id.v2);
        v3 = (Button) viewDialog.findViewById(R.id.v3);
        v4 = (Button) viewDialog.findViewById(R.id.v4);
        v5 = (Button) viewDialog.findViewById(R.id.v5);
        v6 = (Button) viewDialog.findViewById(R.id.v6);
        v7 = (Button) viewDialog.findViewById(R.id.v7);
        v8 = (Button) viewDialog.findViewById(R.id.v8);
        v9 = (Button) viewDialog.findViewById(R.id.v9);
        del = (Button) viewDialog.findViewById(R.id.del);
        jian = (Button) viewDialog.findViewById(R.id.jian);
        ent = (Button) viewDialog.findViewById(R.id.ent);
        v1.setOnClickListener(this);
        v2.setOnClickListener(this);
        v3.setOnClickListener(this);
        v4.setOnClickListener(this);
        v5.setOnClickListener(this);
        v6.setOnClickListener(this);
        v7.setOnClickListener(this);
        v8.setOnClickListener(this);
        v9.setOnClickListener(this);
        del.setOnClickListener(this);
        jian.setOnClickListener(this);
        ent.setOnClickListener(this);
        super.setContentView(viewDialog);
    }

    public void setTempUnit(String tu) {
        this.tempUnit = tu;
    }

    public String getTempUnit() {
        return this.tempUnit;
    }

    public void setMaxDigit(int maxDigit) {
        this.maxDigit = maxDigit;
    }

    public int getMaxDigit() {
        return this.maxDigit;
    }

    public void setOnInputTempEnterListener(OnInputTempEnterListener mEnterListener) {
        this.mEnterListener = mEnterListener;
    }

    public OnInputTempEnterListener getOnInputTempEnterListener() {
        return this.mEnterListener;
    }

    @Override
    public void show() {
        // super.show() runs first because the first show triggers onCreate, which creates result,
        // jian, unite and custtemp used below.
        super.show();
        temp = "";
        result.setText("");
        jian.setText("-");
        currentIndex = 0;
        for (int i = 0; i < this.values.length; i++) {
            this.values[i] = 0;
        }
        // Shows whatever setTempUnit last set, so the unit must be set before show() to appear.
        unite.setText(this.tempUnit);
        if (titles != null && titles.length > 0) {
            custtemp.setText(titles[0]);
        }
    }

    @Override
    public void onClick(View v) {
        String num = "";
        switch (v.getId()) {
            case R.id.v1:
            case R.id.v2:
            case R.id.v3:
            case R.id.v4:
            case R.id.v5:
            case R.id.v6:
            case R.id.v7:
            case R.id.v8:
            case R.id.v9:
            case R.id.jian:
                // Key presses past maxDigit are ignored. After any append the text is non-empty,
                // so jian switches to "0".
                if (temp.length() < this.maxDigit) {
                    Button b = (Button) v;
                    num = b.getText().toString();
                    temp += num;
                    result.setText(temp);
                    if (temp.length() > 0) {
                        jian.setText("0");
                    } else {
                        jian.setText("-");
                    }
                }
                break;
            case R.id.del:
                int len = temp.length();
                // Deleting the last remaining character, or pressing del on empty input, puts both
                // the display and jian back in the empty state.
                if (len > 1) {
                    temp = temp.substring(0, len - 1);
                    result.setText(temp);
                } else {
                    result.setText("");
                    jian.setText("-");
                    temp = "";
                }
                break;
            case R.id.ent:
                // A bare "-" is skipped because Integer.parseInt cannot read it, while "-12"
                // parses to -12.
                if (TextUtils.isEmpty(temp) || "-".equals(temp)) {
                    break;
                }
                int value = Integer.parseInt(temp);
                // the listener returns true to reject the entered value
                boolean check = false;
                if (mEnterListener != null) {
                    check = mEnterListener.enterTemp(currentIndex, value);
                }
                if (check) {
                    break;
                }

                // Example with valueCount 2 and titles {"A","B"}: typing 180 then ent stores
                // values[0]=180 and shows "B". Typing 220 then ent stores values[1]=220, calls
                // inputFinish with {180,220} and cancels.
                values[currentIndex] = value;
                if (currentIndex == valueCount - 1) {
                    if (mEnterListener != null) {
                        mEnterListener.inputFinish(values);
                    }
                    this.cancel();
                } else {
                    currentIndex++;
                    temp = "";
                    result.setText("");
                    jian.setText("-");
                    // If titles is shorter than valueCount, later steps keep the last title shown.
                    if (titles != null && titles.length > currentIndex) {
                        custtemp.setText(titles[currentIndex]);
                    }
                }

                break;
        }
    }

    public int[] getValues() {
        return this.values;
    }

    public int getValueCount() {
        return this.valueCount;
    }

    public interface OnInputTempEnterListener {

        /**
         * On true the typed text stays and the step does not advance, so the user can edit and
         * retry.
         */
        boolean enterTemp(int index, int temp);

        /**
         * Receives the dialog's own array once, after the last accepted value and before the
         * dialog cancels.
         */
        void inputFinish(int[] values);
    }

}
