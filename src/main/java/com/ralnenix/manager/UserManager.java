/*
 * Drives a flow of user screens (agreement, trial, a payment-method chooser and one screen per
 * payment method) through a single Handler whose message codes pick the screen to show or the
 * action to run. Purchases are handed to UserEngine or UserAlipayEngine. Their results come back
 * as handler messages, so managerResult updates the screen chosen by buyType on the handler's
 * thread. SMS billing is a sequence of steps: sendNumber indexes Configs.SMSinfo, and smsRS holds
 * the send state shared by the engine callback, a polling thread and the handler. Most screens are
 * created on first use and reused after that.
 */
package com.ralnenix.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.ralnenix.dc.UserActiveDC;
import com.ralnenix.dc.UserAgreementDC;
import com.ralnenix.dc.UserAlipayDC;
import com.ralnenix.dc.UserProbationDC;
import com.ralnenix.dc.UserSMSDC;
import com.ralnenix.dc.UserSelectPayDC;
import com.ralnenix.dc.UserSzfDC;
import com.ralnenix.dc.UserYeeDC;
import com.ralnenix.engine.UserAlipayEngine;
import com.ralnenix.engine.UserEngine;
import com.ralnenix.radio.Configs;
import com.ralnenix.radio.R;
import com.ralnenix.utils.LogInfo;
import com.ralnenix.utils.Utils;

public class UserManager extends BaseManager {
	UserAgreementDC				mainDC;
	UserSelectPayDC				selectPayDC				= null;
	UserProbationDC				probationDC				= null;
	UserAgreementDC				agreementDC				= null;

	UserSzfDC					szfDC					= null;
	UserActiveDC				activeDC				= null;
	UserSMSDC					smsDC					= null;
	UserAlipayDC				alipayDC				= null;
	UserYeeDC					yeeDC					= null;

	UserEngine					engine;
	UserAlipayEngine			alipayEngine;
	/**
	 * Tells which payment screen gets the next result: 1 szf, 2 SMS, 3 active, 4 alipay, 5 yee,
	 * and -1 while the chooser is shown; managerResult branches on it.
	 */
	int							buyType					= -1;

	/**
	 * Current step index into Configs.SMSinfo; managerResult resets it to 0 after every purchase
	 * result, so the next SMS purchase starts at the first step.
	 */
	int							sendNumber				= 0;
	/**
	 * SMS send state: 0 idle, 1 sending, 2 failed or timed out, 3 sent. It is volatile because the
	 * polling thread in run reads it while it is written elsewhere.
	 */
	volatile int				smsRS					= 0;

	public String				serviceTip				= "服务到期日为YY-MM-DD(剩余--天)";

	public UserManager(Context context) {
		super(context);
		engine = new UserEngine(this);
	}

	@Override
	public void initData() {

	}

	@Override
	public void initDC() {
		mainDC = new UserAgreementDC(context, R.layout.agreement, handler);
		mainDC.init(handler, mainDC.ScreenWidth, mainDC.ScreenHeight);
		mainDC.setServiceTip(serviceTip);
	}

	public Context getContext() {
		return context;
	}

	@Override
	public void showDC() {
		enterDC(mainDC);
		// The user check runs on its own thread here, so entering the main screen does not wait
		// for it.
		if (!Configs.isCheckin){
			new Thread(){
				public void run(){
					engine.checkUser(true);
				}
			}.start();
		}
	}

	public void setServiceTip() {
		// Posting code 9 makes showServiceTip touch the screens on the handler's thread rather
		// than the caller's.
		handler.sendEmptyMessage(9);
	}

	public void showServiceTip() {
		mainDC.setServiceTip(serviceTip);
		if (selectPayDC != null) {
			selectPayDC.setServiceTip(serviceTip);
		}
	}

	public void showProbationDC() {
		handler.sendEmptyMessage(-1);
	}

	void enterProbationDC() {
		if (probationDC == null) {
			probationDC = new UserProbationDC(context, R.layout.probation, handler);
			probationDC.init(handler, probationDC.ScreenWidth, probationDC.ScreenHeight);
		}
		enterDC(probationDC);
	}

	void showYeeDC() {
		buyType = 5;
		if (yeeDC == null) {
			yeeDC = new UserYeeDC(context, R.layout.buyyeepay, handler);
			yeeDC.init(handler, yeeDC.ScreenWidth, yeeDC.ScreenHeight);
		}
		// Input is cleared on every entry, so no card data from an earlier visit remains.
		yeeDC.cleanInput();
		enterDC(yeeDC);
	}

	void showSzfDC() {
		buyType = 1;
		if (szfDC == null) {
			szfDC = new UserSzfDC(context, R.layout.buyszf, handler);
			szfDC.init(handler, szfDC.ScreenWidth, szfDC.ScreenHeight);
		}
		szfDC.cleanInput();
		enterDC(szfDC);
	}

	void showSMSDC() {
		buyType = 2;
		// Unlike showDC, this check runs on the calling thread before Configs.isSMS is read.
		if (!Configs.isCheckin){
			engine.checkUser(true);
		}
		if (Configs.isSMS){
			if (smsDC == null) {
				smsDC = new UserSMSDC(context, R.layout.buysms, handler);
				smsDC.init(handler, smsDC.ScreenWidth, smsDC.ScreenHeight);
			}
			smsDC.setText(Configs.SMSinfo[0]);
			enterDC(smsDC);
		}else{
			// This relies on selectPayDC having been created by showSelectPayDC.
			selectPayDC.showCantSMS();
		}

	}

	void showActiveDC() {
		buyType = 3;
		if (activeDC == null) {
			activeDC = new UserActiveDC(context, R.layout.buyactive, handler);
			activeDC.init(handler, activeDC.ScreenWidth, activeDC.ScreenHeight);
		}
		activeDC.cleanInput();
		enterDC(activeDC);
	}

	void showAlipayDC() {
		buyType = 4;
		// Alipay is offered only when an IMSI can be read; with none, the chooser shows a message
		// instead.
		if (Utils.getIMSI(context) == null) {
			selectPayDC.showCantAlipay();
		} else {
			if (alipayDC == null) {
				alipayDC = new UserAlipayDC(context, R.layout.buyalipay, handler);
			}
			alipayDC.cleanInput();
			enterDC(alipayDC);
		}
	}

	void showSelectPayDC() {
		buyType = -1;
		if (selectPayDC == null) {
			selectPayDC = new UserSelectPayDC(context, R.layout.selectpay, handler);
			// The chooser is sized with mainDC's screen dimensions, not its own.
			selectPayDC.init(handler, mainDC.ScreenWidth, mainDC.ScreenHeight);
			selectPayDC.setServiceTip(serviceTip);
		}
		enterDCandCleanLast(selectPayDC);
	}

	void szfBuy() {
		szfDC.showBuying();
		engine.szfBuy(szfDC.cardNum, szfDC.password, szfDC.cardMoney, szfDC.cardType);
	}

	void yeeBuy() {
		yeeDC.showBuying();
		engine.yeeBuy(yeeDC.cardNum, yeeDC.password, yeeDC.cardMoney, yeeDC.cardSeleType);
	}

	/**
	 * Success is sent as arg1 0 and failure as 1; the handler's code 13 turns it back into a
	 * boolean.
	 */
	public void onBuyResult(boolean isSuc, String tip, String tip1) {
		// title and message travel as "title^message", split again in the handler
		handler.sendMessage(handler.obtainMessage(13, isSuc ? 0 : 1, 0, tip + "^" + tip1));
	}

	/**
	 * Only buyType 1, 2, 3 and 5 update a screen; 4 and -1 fall through to the quit check.
	 */
	void managerResult(boolean isSuc, String tip, String tip1) {
		sendNumber = 0;
		if (buyType == 1) {
			szfDC.disBuying();
			szfDC.showTip(tip, tip1);
			if (isSuc) {
				szfDC.cleanInput();
			}
		} else if (buyType == 2) {
			smsDC.disBuying();
			smsDC.showTip(tip, tip1);
		} else if (buyType == 3) {
			activeDC.disBuying();
			activeDC.showTip(tip, tip1);
			if (isSuc) {
				activeDC.cleanInput();
			}
		} else if (buyType == 5) {
			yeeDC.disBuying();
			yeeDC.showTip(tip, tip1);
			LogInfo.LogOut("yee " + tip);
			if (isSuc) {
				yeeDC.cleanInput();
			}
		}
		// An SMS purchase always quits, whether it succeeded or failed; the other types quit only
		// on success.
		if (isSuc || buyType == 2) {
			quit();
		}
	}

	public void checkUser() {
		engine.checkUser(true);
	}

	public String getString(int id) {
		return context.getString(id);
	}

	public void onNewVersion() {
		handler.sendEmptyMessage(0);
	}

	public void onSMSresult(boolean ret) {
		if (ret)
			smsRS = 3;
		else
			smsRS = 2;
	}

	void onSMSresultSuc() {
		smsDC.disBuying();
		sendNumber++;
		smsDC.setText(Configs.SMSinfo[sendNumber]);
	}

	void onSMSresultErr() {
		smsDC.disBuying();
		smsDC.setText(context.getString(R.string.userTip7));
	}

	// waits up to 90 seconds for the SMS send result, then reports it to the handler
	public void run() {
		// 900 checks of 100 ms each give the 90 seconds; the loop ends early as soon as smsRS
		// leaves 1.
		int i = 0;
		while (i < 900 && smsRS == 1) {
			LogInfo.LogOut("sms waiting.. " + i);
			i++;
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
		if (smsRS == 3) {
			handler.sendEmptyMessage(24);

		} else {
			// A send still pending at timeout is marked failed (2), so the next smsNext or
			// smsCancel resets it.
			if (smsRS == 1)
				smsRS = 2;
			handler.sendEmptyMessage(25);
		}
	}

	void sendSMS() {
		smsDC.showBuying(R.string.userSMSingTip);
		// This must be set before the poller starts, or its loop would exit at once and report
		// failure.
		smsRS = 1;
		new Thread(new Runnable() {
			public void run() {
				UserManager.this.run();
			}
		}).start();
		engine.sendSMS(context, Configs.SMSnumber, Configs.SMSString);
	}

	void smsNext() {
		// After a failed send, the first Next only clears the error and shows the current step's
		// text again, without sending.
		if (smsRS == 2) {
			smsRS = 0;
			smsDC.setText(Configs.SMSinfo[sendNumber]);
			return;
		}
		// Example with SMSBillFirst 1, SMSBillNumber 2 and five SMSinfo entries: step 0 only
		// advances the text; steps 1 and 2 send, and each success moves on by one; step 3 advances
		// to 4; then 4 + 1 == 5 triggers smsBuy.
		if (sendNumber < Configs.SMSBillFirst + Configs.SMSBillNumber && sendNumber >= Configs.SMSBillFirst)
			sendSMS();
		else {
			// && binds tighter than ||, so after the billing range the step advances only while it
			// is below the last index.
			if (sendNumber < Configs.SMSBillFirst || sendNumber >= Configs.SMSBillFirst + Configs.SMSBillNumber && sendNumber < Configs.SMSinfo.length - 1) {
				sendNumber++;
				smsDC.setText(Configs.SMSinfo[sendNumber]);
			}
		}
		if (sendNumber + 1 == Configs.SMSinfo.length)
			smsBuy();
	}

	void smsCancel() {
		if (smsRS == 2) {
			smsRS = 0;
			smsDC.setText(Configs.SMSinfo[sendNumber]);
			return;
		}

		// A success increments sendNumber, so a value above SMSBillFirst means at least one
		// billing SMS went through. Cancelling then still settles the purchase through smsBuy;
		// with SMSBillFirst 1, step 2 buys and step 1 goes back.
		if (sendNumber - Configs.SMSBillFirst > 0)
			smsBuy();
		else
			back();
	}

	void smsBuy() {
		smsDC.showBuying(R.string.userSMSsynTip);
		engine.smsBuy(sendNumber);
	}

	void activeBuy() {
		activeDC.showBuying();
		// Both inputs are trimmed before they reach the engine.
		engine.activeBuy(activeDC.activePin.trim(), activeDC.cellNum.trim());
	}

	/**
	 * Reached through code 44 with the amount in arg1; the engine and screen are created here if
	 * showAlipayDC has not made them.
	 */
	void checkAlipayExist(int money) {
		if (alipayEngine == null) {
			alipayEngine = new UserAlipayEngine(context);
		}
		if (alipayDC == null) {
			alipayDC = new UserAlipayDC(context, R.layout.buyalipay, handler);
		}
		if (!alipayEngine.isMobile_spExist()) {
			alipayDC.showAlipayNotExit();
		} else {
			alipayBuy(money);
		}
	}

	void alipayBuy(int money) {
		boolean bRet = alipayEngine.pay(handler, money);
		// Only when pay returns true does the screen switch to its in-progress view.
		if (bRet) {
			alipayDC.disBuying();
			alipayDC.showOnBuying();
		}
	}

	void onAlipayBuyResult(String strRet) {
		alipayDC.disBuying();

		if (strRet != null) {
			String memo = new String("memo=");
			// Pulls out the text between "memo=" and ";result=", dropping one character at each
			// end. For "memo={abc};result=" the start is 0 + 5 + 1 = 6 and the end is 10 - 1 = 9,
			// giving "abc". Without "memo=", the whole string is shown; a null result only ends
			// the buying state.
			int imemoStart = strRet.indexOf("memo=");
			if (imemoStart != -1){
				imemoStart += memo.length();
				int imemoEnd = strRet.indexOf(";result=");
				memo = strRet.substring(imemoStart + 1, imemoEnd - 1);
			}else{
				memo = strRet;
			}
			alipayDC.cleanInput();
			alipayDC.showTip(memo);
		}
	}

	void showNewVersion() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context).setMessage(Configs.u_ShowPopStr).setPositiveButton(getString(R.string.userTipOk), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					Uri uri = Uri.parse(Configs.u_Url);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					context.startActivity(it);
					// For a forced update, the process exits after the browser is launched, and
					// Cancel exits it too.
					if (Configs.isForceUpdate){
						System.exit(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		dialog.setNegativeButton(getString(R.string.userTipCancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (Configs.isForceUpdate){
					System.exit(0);
				}
			}
		});
		// Consuming every key, Back included, together with setCancelable(false), means only the
		// two buttons can close the dialog.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return true;
			}
		});
		dialog.setCancelable(false);
		dialog.create();
		dialog.show();
	}

	public void initHandler() {
		// Several codes map to back() because each screen sends its own code for leaving.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case -1:
					enterProbationDC();
					break;
				case 0:
					showNewVersion();
					break;
				case 1:
					enterDCandCleanLast(mainDC);
					break;
				case 2:
					back();
					break;
				case 3:
					showSelectPayDC();
					break;
				case 4:
					back();
					break;
				case 5:
					showSzfDC();
					break;
				case 6:
					showSMSDC();
					break;
				case 7:
					showActiveDC();
					break;
				case 8:
					showAlipayDC();
					break;
				case 9:
					showServiceTip();
					break;
				case 11:
					back();
					break;
				case 12:
					szfBuy();
					break;
				case 13:
					// ^ is escaped because split takes a regular expression.
					String[] strs = msg.obj.toString().split("\\^");
					managerResult(msg.arg1 == 0, strs[0], strs.length > 1 ? strs[1] : null);
					break;
				case 21:
					smsCancel();
					break;
				case 22:
					smsNext();
					break;
				case 23:
					smsCancel();
					break;
				case 24:
					onSMSresultSuc();
					break;
				case 25:
					onSMSresultErr();
					break;
				case 31:
					back();
					break;
				case 32:
					activeBuy();
					break;
				case 41:
					// Relies on alipayEngine having been created by checkAlipayExist.
					alipayEngine.installAlipay();
					break;
				case 42:
					onAlipayBuyResult((String) msg.obj);
					break;
				case 43:
					back();
					break;
				case 44:
					checkAlipayExist(msg.arg1);
					break;
				case 45:
					showYeeDC();
					break;
				case 46:
					back();
					break;
				case 47:
					yeeBuy();
					break;
				case 48:
					// Handled the same way as code 13.
					String[] strs1 = msg.obj.toString().split("\\^");
					managerResult(msg.arg1 == 0, strs1[0], strs1.length > 1 ? strs1[1] : null);
					break;
				case 50:
					// Code 50 can arrive before any Alipay payment has started, so the null check
					// is needed.
					if (alipayEngine != null) {
						alipayEngine.cancle();
					}
					break;
				}
			}
		};
	}

}
