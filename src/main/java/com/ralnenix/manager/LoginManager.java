/*
 * Routes login-screen messages through one Handler to switch between the login, registration and
 * password-recovery screens, and to start, finish or cancel registration through LoginEngine.
 * initDC hands the current handler field to every screen object and to the engine, so initHandler
 * must have assigned it before initDC runs. Two AsyncTask inner classes share one ProgressDialog
 * and one AlertDialog.Builder field. In each, onPreExecute shows a spinner, doInBackground calls
 * the engine, and onPostExecute dismisses the spinner or reports the returned text in an alert.
 */
package com.ralnenix.manager;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.ralnenix.dc.FindPasswordDC;
import com.ralnenix.dc.LoginDC;
import com.ralnenix.dc.RegisterDC;
import com.ralnenix.engine.LoginEngine;
import com.ralnenix.radio.Application;
import com.ralnenix.radio.Configs;
import com.ralnenix.radio.R;

public class LoginManager extends BaseManager {

	public LoginDC mainDC=null;
    private FindPasswordDC findPasswordDC=null;
    RegisterDC registerDC;
    private LoginEngine loginEngine=null;
    private AlertDialog.Builder builder=null;
    private ProgressDialog progressDialog=null;
    
	/**
	 * The context is stored again after super; initDC(Context) overwrites it once more with
	 * whatever context it is given.
	 */
	public LoginManager(Context _context) {
		super(_context);
		context = _context;
	}
	
	/**
	 * The register screen receives the handler together with the screen size from Application, and
	 * the engine receives the same handler, so all of them post to the switch in initHandler.
	 */
	public void initDC(Context _context) {
		mainDC = new LoginDC(_context, handler);	
		findPasswordDC=new FindPasswordDC(_context,handler);
        context = _context;
        registerDC=new RegisterDC(_context,handler);
        registerDC.init(handler, Application.ScreenWidth, Application.ScreenHeight);
        loginEngine=new LoginEngine(handler,context);
	}
	
	@Override
	public void initHandler() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				String username = null;
				String password = null;
				// Codes: 1 logs in with "username" and "password" from the bundle; 2 and 3 open
				// the register and recovery screens; 21 goes back; 4 replaces this screen with the
				// main one; 10 takes an email from obj; 22 to 26 run the registration flow.
				switch (msg.what) {
				case 1:
					username  = (String) msg.getData().getCharSequence("username");
					password = (String) msg.getData().getCharSequence("password");
					login(username,password);
					break;
				case 2:
					enterDC(registerDC);
					break;
				case 21:	
					back();
					break;
				case 3:	
					enterDC(findPasswordDC);
					break;
				case 4:
					// Application.mainManager must already have built its mainDC, or this passes
					// null.
					enterDCandCleanLast(Application.mainManager.mainDC);
					break;
				case 10:
					String email= (String)msg.obj;
					sendEmail(email);					
					break;
				case 22:
					registerDC.showReging();
					// Registration reads the email and pin fields that the register screen
					// currently holds.
					loginEngine.register(registerDC.email, registerDC.pin);
					break;
				case 24:
					registerDC.disReging();
					// Message 24 must carry a non-null obj, because its toString text becomes the
					// result shown.
					registerDC.showRegResult(msg.obj.toString());
					break;
				case 23:
					registerDC.disReging();
					registerDC.showTip(R.string.errOnlineLink);
					break;
				case 25:
					loginEngine.cancel();
					break;
				case 26:
				    mainDC.onReg((String)msg.obj);
				    quit();
				    break;
				}
			}
		};
	}
	
	private void sendEmail(String email) {
	}
	/*登录*/
	public void login(String username,String password) {
	}	
	@Override
	public void showDC() {
		enterDC(mainDC);
		
	}

	@Override
	public void initDC() {	
		// Delegates using the context stored by the constructor.
		initDC(context);
	}

	@Override
	public void initData() {
		
	}
	//找回密码网络连接
	class FindPassword extends AsyncTask<String, String, String>{	
		@Override
		protected String doInBackground(String... params) {		
			// params[0] is the address. An empty reply counts as failure and any other text is
			// shown verbatim.
			return loginEngine.sendEmail(params[0]); 
		}		
		@Override
		protected void onCancelled() {
			progressDialog.dismiss();
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Results are ignored once the spinner has closed, for example after the user cancels
			// it, since it is cancelable.
			if(progressDialog.isShowing()){
				
				// On an empty result the spinner stays up behind the error alert and closes only
				// when OK is pressed; otherwise it closes first and the text is shown.
				if("".equals(result)){
					builder = new AlertDialog.Builder(context);
					builder.setMessage(context.getText(R.string.loginerror))
					.setCancelable(false)
					.setPositiveButton(context.getString(R.string.userOK), new DialogInterface.OnClickListener() {
			 			public void onClick(DialogInterface dialog, int id) {
			 				progressDialog.dismiss();
	                    }
	                });
	     		    builder.show();
				}
				else {
					progressDialog.dismiss();
					builder = new AlertDialog.Builder(context);
					
					builder.setMessage(result).setCancelable(false)
							.setPositiveButton(context.getString(R.string.userOK),new DialogInterface.OnClickListener() {
								public void onClick( DialogInterface dialog, int id) {
								}
							});
					builder.show();
				}
			}
			
		}

		@Override
		protected void onPreExecute() {
			// The dialog is created lazily and shared by both tasks. If it is already showing, its
			// text is left as is, so a login started while the email spinner is up keeps the email
			// message.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(context);
			}
			if( !progressDialog.isShowing()){
			
				progressDialog.setMessage(context.getString(R.string.sendemail));
				progressDialog.setCancelable(true);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.show();
			}
		}	
	}
	//登录网络连接
	class Login extends AsyncTask<String, String, String>{

		@Override
		protected void onPreExecute() {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(context);
			}
			if( !progressDialog.isShowing()){
			
				progressDialog.setMessage(context.getString(R.string.logining));
				progressDialog.setCancelable(true);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.show();
			}
		}	
		@Override
		protected void onCancelled() {
			progressDialog.dismiss();
		}
		
		@Override
		protected String doInBackground(String... params) {
			// Any reply containing "success" marks the app as logged in. The isLogin guard makes
			// checkUser run only on the first such reply, and this happens on the background
			// thread.
			String result= loginEngine.login(params[0]);
			if(result.contains("success")){
				if(!Configs.isLogin)
				{
					Configs.isLogin=true;
					Application.userManager.checkUser();
				}
			}
			
			return result; 
		}

		@Override
		protected void onPostExecute(String result) {
				// For example, "success-42" splits to "success" first, which dismisses the spinner
				// and sends message 4 to open the main screen.
				String[] split = result.split("-");
			
				if(split[0].equals("success")){
					progressDialog.dismiss();
					handler.sendEmptyMessage(4);
				}
				else{
					if("".equals(result)){
						builder = new AlertDialog.Builder(context);
						builder.setMessage(context.getText(R.string.loginerror))
						.setCancelable(false)
						.setPositiveButton(context.getString(R.string.userOK), new DialogInterface.OnClickListener() {
				 			public void onClick(DialogInterface dialog, int id) {
				 				progressDialog.dismiss();
		                    }
		                });
		     		    builder.show();
					}
					else {
						progressDialog.dismiss();
						builder = new AlertDialog.Builder(context);
						
						builder.setMessage(result).setCancelable(false)
								.setPositiveButton(context.getString(R.string.userOK),new DialogInterface.OnClickListener() {
									public void onClick( DialogInterface dialog, int id) {
									}
								});
						builder.show();
					}
				}

			}
		
		
	}
}
