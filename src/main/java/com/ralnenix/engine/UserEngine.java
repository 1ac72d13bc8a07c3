/*
 * Handles paid-service purchases and user check-in against the server and reports the results to a
 * UserManager. Each buy method starts a new thread on run. run first makes sure the user is
 * checked in through checkUser and getInfo, then asks the server for a '^'-separated reply and
 * passes success or failure to onBuyResult. sendSMS sends a message through CDMAUtils and reports
 * the sent result both to onSMSresult and in the rs and finish fields. getInfo copies the check-in
 * reply into static Configs fields and shared preferences.
 */
package com.ralnenix.engine;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.ralnenix.manager.UserManager;
import com.ralnenix.radio.Application;
import com.ralnenix.radio.Configs;
import com.ralnenix.radio.R;
import com.ralnenix.utils.CDMAUtils;
import com.ralnenix.utils.HttpUtils;
import com.ralnenix.utils.Json;
import com.ralnenix.utils.LogInfo;
import com.ralnenix.utils.Utils;

public class UserEngine implements Runnable {

    String urlString = null;
    UserManager manager;
    /**
     * rs holds the last SMS outcome and finish turns true once that outcome is known. Both are
     * written by sendSMS and its receivers.
     */
    public boolean rs = false;
    public boolean finish = false;

    public UserEngine(UserManager Manager) {
        this.manager = Manager;
    }

    /**
     * The buy methods do not use their arguments. Each one starts a fresh thread on this same
     * Runnable, so every call runs run once more.
     */
    public void szfBuy(String cardseq, String cardpass, int card_Denomination, int cardTypeCombine) {
        new Thread(this).start();
    }

    public void yeeBuy(String cardseq, String cardpass, int card_Denomination, String cardTypeCombine) {
        LogInfo.LogOut("yeeBuy  " + urlString);
        new Thread(this).start();
    }

    public void activeBuy(String identification, String phonenumber) {
        new Thread(this).start();
    }

    public void smsBuy(int sendNumber) {
        new Thread(this).start();
    }

    public boolean sendSMS(final Context c, String toNumber, String message) {
        boolean sendSMS = false;
        // Without an IMSI no SMS is attempted: the failure is reported at once and false is
        // returned.
        if (Utils.getIMSI(c) == null) {
            rs = false;
            finish = true;
            manager.onSMSresult(false);
        } else {
            // The current time is added to the action names, so each send registers receivers for
            // its own broadcasts.
            final String SENT_SMS_ACTION = "SENT_SMS_ACTION" + System.currentTimeMillis();
            final String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION" + System.currentTimeMillis();
            try {
                rs = false;
                finish = false;
                LogInfo.LogOut("sendSMS start rs= " + rs + "  finish=" + finish);
                // Each receiver unregisters itself once its result has come.
                c.registerReceiver(new BroadcastReceiver() {

                    public void onReceive(Context c, Intent intent) {
                        c.unregisterReceiver(this);
                        LogInfo.LogOut("msg already sent code=" + this.getResultCode());
                        if (this.getResultCode() == Activity.RESULT_OK) {
                            LogInfo.LogOut("msg already sent OK");
                            rs = true;
                            finish = true;
                            manager.onSMSresult(true);
                        } else {
                            rs = false;
                            finish = true;
                            manager.onSMSresult(false);
                        }

                    }
                }, new IntentFilter(SENT_SMS_ACTION));
                // The delivery receiver only logs. The outcome reported to the manager comes from
                // the sent receiver alone.
                c.registerReceiver(new BroadcastReceiver() {
                    /**
                     * onReceive
                     */
                    public void onReceive(Context c, Intent intent) {
                        c.unregisterReceiver(this);
                        LogInfo.LogOut("msg already received by reciver");
                        if (this.getResultCode() == Activity.RESULT_OK) {
                            LogInfo.LogOut("msg already received by reciver OK");
                        }
                    }

                }, new IntentFilter(DELIVERED_SMS_ACTION));
                // The return value is CDMAUtils's own result, and an exception leaves it false.
                // The actual outcome arrives later through the receivers.
                sendSMS = CDMAUtils.sendSMS(c, toNumber, message, SENT_SMS_ACTION, DELIVERED_SMS_ACTION);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sendSMS;
    }

    public void run() {
        // If no check-in has succeeded yet, one is tried here. If getInfo still leaves isCheckin
        // false, the purchase is reported as failed and the server is not contacted again.
        if (!Configs.isCheckin) {
            this.checkUser(true);
            if (!Configs.isCheckin) {
                manager.onBuyResult(false, manager.getString(R.string.userTipErr), null);
                LogInfo.LogOut("szf linkweb failed");
                return;
            }
        }
        String rString = null;
        // Up to three attempts are made, and a reply is kept as soon as it splits into more than
        // two '^' fields. After three tries, the last reply is used as it stands, whether null or
        // short.
        for (int i = 0; i < 3; i++) {
            rString = HttpUtils.getServerString("");
            if (rString == null || rString.split("\\^").length <= 2) continue;
            break;
        }

        String title = null;
        String content = "";
        if (rString == null) {
            manager.onBuyResult(false, manager.getString(R.string.userTipErr), null);
        }
        else {
            // This local array hides the rs field, and run never writes that field.
            String[] rs = rString.split("\\^");
            // A success reply needs at least five fields with field 1 equal to "1". Fields 3 and 4
            // are the start and end of the service period; for example, "a^1^b^S^E" reports
            // success from S to E.
            if (isBuySuc(rs)) {
                title = manager.getString(R.string.userTipBuySuc);
                content = manager.getString(R.string.userTipBuyFrom) + rs[3] + manager.getString(R.string.userTipBuyTo) + rs[4];
                Configs.isBill = false;
                manager.serviceTip = "服务使用有效期" +rs[3]+"至"+rs[4];
                manager.setServiceTip();
                manager.onBuyResult(true, title, content);
            }
            else {
                // In a failed reply, field 2 is shown as the title when present. A reply with
                // fewer than three fields falls back to the generic error text.
                if (rs.length < 3) title = manager.getString(R.string.userTipErr);
                else title = rs[2];
                manager.onBuyResult(false, title, content);
            }
        }
    }

    public boolean isBuySuc(String[] t) {
        boolean rs = false;
        if (t.length < 5) return rs;
        if (t[1].equals("1")) rs = true;
        return rs;
    }

    public void checkUser(boolean isPay) {
        try {
            Json json = new Json(0);
            json.put("simtype", Utils.getSimType());
            String rString = null;
            rString = HttpUtils.getServerString(6, "/tlcy/user/commonmessage.action" + json.toString(), null);
            // An empty or null reply skips getInfo, and any exception is printed and swallowed.
            if (rString != null && !rString.equals(""))
                this.getInfo(rString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getInfo(String rString) {
        if (rString == null || "".equals(rString)) return;
        Json json = new Json(rString);
        String result = json.getString("result");
        // A result of "0" returns before the login call at the end. Any value other than "0" or
        // "1" skips the block below but still reaches that call.
        if (result.equals("0")) return;
        if (result.equals("1")) {
            Json jsonUpd = json.getJson("update");
            int FLAG = jsonUpd.getInt("flag");
            Configs.u_ShowPopStr = jsonUpd.getString("text");
            Configs.u_Url = jsonUpd.getString("url");

            // Flag 1 offers an optional update and flag 2 a forced one, and each replaces the text
            // just read from the server. Any other flag gives no prompt.
            if (FLAG == 1) {
                Configs.isUpdate = true;
                Configs.isForceUpdate = false;
                Configs.u_ShowPopStr = manager.getString(R.string.userTipNewVersion1) + Configs.u_Discribe
                        + manager.getString(R.string.userTipNewVersion2);
                manager.onNewVersion();
            }
            else if (FLAG == 2) {
                Configs.isUpdate = true;
                Configs.isForceUpdate = true;
                Configs.u_ShowPopStr = manager.getString(R.string.userTipNewVersionForce);
                manager.onNewVersion();
            }

            // Within this block, only a forced update leaves isCheckin false, which makes run
            // report the purchase as failed.
            if (FLAG == 2) {
                Configs.isCheckin = false;
            }
            else {
                Configs.isCheckin = true;
            }

            String userid = json.getString("userid");
            Configs.setCustomId(manager.getContext(),userid);
            Configs.updateUidToTypeAndVsersion(userid);
            
            /** 淘宝控制开关 */
            Json jsonTaoBao = json.getJson("switch");
            Configs.poster = jsonTaoBao.getInt("poster");
            // The poster switch is also kept in the "adsw" preferences, so it survives a restart
            // of the process.
            SharedPreferences sharep = manager.getContext().getSharedPreferences("adsw", android.content.Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharep.edit();
            editor.putInt("poster", Configs.poster);
            editor.commit();
            
            Json[] ja = jsonTaoBao.getJsonArray("uri");
            Configs.wapUrl = ja[0].getString("uri");

            if (Configs.wapUrl != null) {
                // sid is joined with '?' or '&' depending on whether the URL already has a query,
                // so the parameters added after it can always start with '&'.
                if (!Configs.wapUrl.contains("?")) {
                    Configs.wapUrl += "?sid=" + Configs.TAOBAO_SID_DEFAULT;
                } else {
                    Configs.wapUrl += "&sid=" + Configs.TAOBAO_SID_DEFAULT;
                }

                String imei = Utils.getIMEI(Application.application);
                String imsi = Utils.getIMSI(Application.application);
                // A missing IMEI is replaced by a fixed value and a missing IMSI by the IMEI, so
                // both parameters are always present.
                if (imei == null) {
                    imei = "000000000000001";
                }
                if (imsi == null) {
                    imsi = imei;
                }

                Configs.wapUrl += "&imsi=" + imsi;
                Configs.wapUrl += "&imei=" + imei;
                Configs.wapUrl += "&ttid=" + "YOUR_TAOBAO_TTID";
            }

        }
        Application.loginTaoBao();
    }

}
