/*
 * Builds and drives a recharge-card entry form on top of BaseDC. The constructor looks up the
 * views and makes this class the click listener for the back and buy buttons, and init then sizes
 * the rows and fills both spinners from string-array resources. On a buy click, onClicked checks
 * the card number, PIN, amount and card type in that order, stores them in the public fields and
 * posts message 47 to the shared handler; back posts 46 with no checks. Other code can show
 * progress, report results and reset the form through showBuying, disBuying, showTip(String,
 * String), cleanInput and clearInput.
 */
package com.ralnenix.dc;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnenix.radio.R;
import com.ralnenix.widgets.TlcySpinner;

/**
 * 易充值充值界面
 */
public class UserYeeDC extends BaseDC implements DialogInterface.OnKeyListener, View.OnClickListener {
    LinearLayout layout;
    /**
     * Field initializers run after super(...) returns, so these lookups rely on the layout's views
     * already being present by then.
     */
    LinearLayout layout1 = (LinearLayout) this.findViewById(R.id.yeeTop);
    //输入框区域
    LinearLayout layout2 = (LinearLayout) this.findViewById(R.id.yeeLinearLayout00);
    LinearLayout layout3 = (LinearLayout) this.findViewById(R.id.yeeLinearLayout01);
    LinearLayout layout4 = (LinearLayout) this.findViewById(R.id.yeeLinearLayout02);
    LinearLayout layout5 = (LinearLayout) this.findViewById(R.id.yeeLinearLayout03);
    LinearLayout layout6 = (LinearLayout) this.findViewById(R.id.yeeLinearLayout04);

    //提交按钮
    Button backButton = (Button) this.findViewById(R.id.yeeBack);
    Button buyButton;

    EditText cardEditText;
    EditText pinEditText;
    TlcySpinner moneySpinner;
    TlcySpinner cardtypeSpinner;
    TextView textView;
    TextView textView2;
    TextView textView3;

    ProgressDialog buying;


    /**
     * backButton was already found by its field initializer, so only its listener is set here; the
     * other views are looked up after super(...) for the same reason.
     */
    public UserYeeDC(Context context, int layoutId, Handler h) {
        super(context, layoutId, h);
        backButton.setOnClickListener(this);

        buyButton = (Button) this.findViewById(R.id.yeeBuy);
        buyButton.setOnClickListener(this);

        cardEditText = (EditText) this.findViewById(R.id.yeeCardNumEditText);
        pinEditText = (EditText) this.findViewById(R.id.yeeCardPinEditText);
        moneySpinner = (TlcySpinner)this.findViewById(R.id.yeeCardMoneySpinner);
        cardtypeSpinner = (TlcySpinner)this.findViewById(R.id.yeeCardTypeSpinner);
        textView2 = (TextView) this.findViewById(R.id.yeeSeleCardTypeTipTextView);
        textView3 = (TextView) this.findViewById(R.id.yeedeclare);
    }

    /**
     * Sizes are fractions of ScreenHeight and ScreenWidth with integer division. With ScreenHeight
     * 800, the title row gets 800*2/60 = 26 (the .67 is dropped) and each input row gets 120. With
     * ScreenWidth 480, the rows get 432, the edit fields and spinners get 336, and layout6 gets
     * 192.
     */
    public void init(Handler h, int SWidth, int SHeight) {
        // 标题
        layout2.getLayoutParams().height = ScreenHeight * 2 / 60;

        //输入框区域
        layout3.getLayoutParams().height = ScreenHeight * 9 / 60;
        layout4.getLayoutParams().height = ScreenHeight * 9 / 60;
        layout5.getLayoutParams().height = ScreenHeight * 9 / 60;

        layout3.getLayoutParams().width = ScreenWidth * 9 / 10;
        layout4.getLayoutParams().width = ScreenWidth * 9 / 10;
        layout5.getLayoutParams().width = ScreenWidth * 9 / 10;
        layout6.getLayoutParams().width = ScreenWidth * 4 / 10;
        cardEditText.getLayoutParams().width = ScreenWidth * 7 / 10;
        pinEditText.getLayoutParams().width = ScreenWidth * 7 / 10;

        // Each spinner takes a label array and a matching value array, with index 0 selected;
        // onClicked reads from the value array.
        moneySpinner.init(context.getResources().getStringArray(R.array.yeeMoney),
                          context.getResources().getStringArray(R.array.yeeMoneyValue), 0);
        moneySpinner.setButton(context.getString(R.string.userBack));
        moneySpinner.getLayoutParams().width = ScreenWidth * 7 / 10;

        cardtypeSpinner.init(context.getResources().getStringArray(R.array.yeeCardtype),
                             context.getResources().getStringArray(R.array.yeeCardtypeValue), 0);
        cardtypeSpinner.setButton(context.getString(R.string.userBack));
        cardtypeSpinner.getLayoutParams().width = ScreenWidth * 7 / 10;

        textView2.getLayoutParams().width = ScreenWidth * 9 / 10;
        textView3.getLayoutParams().width = ScreenWidth * 9 / 10;
    }

    /**
     * Unlike clearInput, this also re-inits both spinners, which puts each back at index 0.
     */
    public void cleanInput() {
        cardEditText.getText().clear();
        pinEditText.getText().clear();
        moneySpinner.init(context.getResources().getStringArray(R.array.yeeMoney),
                          context.getResources().getStringArray(R.array.yeeMoneyValue), 0);
        moneySpinner.setButton(context.getString(R.string.userBack));
        cardtypeSpinner.init(context.getResources().getStringArray(R.array.yeeCardtype),
                             context.getResources().getStringArray(R.array.yeeCardtypeValue), 0);
        cardtypeSpinner.setButton(context.getString(R.string.userBack));
    }

    void showCardTip() {
        showTip(R.string.userTip1);
    }

    void showPinTip() {
        showTip(R.string.userTip2);
    }

    void showMoneyTip() {
        showTip(R.string.userTip3);
    }

    void showTypeTip() {
        showTip(R.string.userTip4);
    }

    /**
     * Builds a new dialog on every call; the negative button has a null listener, so pressing it
     * only closes the dialog.
     */
    void showTip(int idx) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(context.getString(R.string.userTip)).setMessage(context
                .getString(idx)).setNegativeButton(context.getString(R.string.userTipOk), null);
        builder.create().show();
    }

    public void showTip(String typed, String text){
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(typed).setMessage(text).setNegativeButton(context.getString(R.string.userTipOk), null);
        builder.create().show();
    }

    /**
     * The progress dialog is built once and reused on later calls. It is not cancelable and its
     * key listener consumes every key, so only disBuying closes it.
     */
    public void showBuying() {
        if (buying == null) {
            buying = new ProgressDialog(context);
            buying.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            buying.setCancelable(false);
            buying.setOnKeyListener(this);
            buying.setMessage(context.getString(R.string.userBuyingTip));
        }

        buying.show();
    }

    /**
     * Does nothing when showBuying never ran or the dialog is already hidden.
     */
    public void disBuying() {
        if (buying != null && buying.isShowing()) {
            buying.dismiss();
        }
    }

    /**
     * onClicked fills these one at a time as each check passes. If a later check fails, the
     * earlier fields hold the new input while the later ones keep their previous values; cardMoney
     * starts at -1 and cardSeleType starts empty.
     */
    public String cardNum = null;
    public String password = null;
    public int cardMoney = -1;
    public String cardSeleType = "";


    @Override
    public void onClicked(View v) {
        // The first failing check shows its tip and returns, so no handler message is sent for an
        // incomplete form.
        if (v.getId() == R.id.yeeBuy) {
            if (cardEditText.getText() == null || cardEditText.getText().toString().trim().length() < 1) {
                showCardTip();
                return;
            }
            cardNum = cardEditText.getText().toString().trim();
            if (pinEditText.getText() == null || (pinEditText.getText().toString().trim().length() < 1)) {
                showPinTip();
                return;
            }
            password = pinEditText.getText().toString().trim();
            // Integer.parseInt throws NumberFormatException if the selected value is not an
            // integer; a value of -1 counts as no amount chosen.
            cardMoney = Integer.parseInt(moneySpinner.getSelectedValue());
            if (cardMoney == -1) {
                showMoneyTip();
                return;
            }
            cardSeleType = cardtypeSpinner.getSelectedValue();
            // An empty value string counts as no card type chosen.
            if (cardSeleType.equals("")) {
                showTypeTip();
                return;
            }
        }

        // The buy button reaches this point only after all four checks have passed.
        switch (v.getId()) {
            case R.id.yeeBack:
                handler.sendEmptyMessage(46);
                break;
            case R.id.yeeBuy:
                handler.sendEmptyMessage(47);
                break;
        }
    }

    // Swallows all keys so the buying dialog cannot be dismissed
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return true;
    }

    /**
     * Clears only the two text fields; the spinner selections are left as they are.
     */
    public void clearInput() {
        cardEditText.setText("");
        pinEditText.setText("");
    }
}
