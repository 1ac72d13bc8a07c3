/*
 * Builds the login form from the login layout, prefills it from two SharedPreferences files,
 * validates the input and hands the result to the owning Handler. The remember-password checkbox
 * updates the static isSave flag through listener. On a valid login, isSave decides whether the
 * password is stored or removed, the user name is always stored, and message 1 carries both
 * values. The other buttons send empty messages 2, 3 and 4.
 */
package com.ralnenix.dc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ralnenix.radio.R;

public class LoginDC extends BaseDC
{

	private LayoutInflater inflater;

	private LinearLayout layout = null;

	/**
	 * 登录按钮
	 */
	private Button loginButton = null;
	/**
	 * 注册按钮
	 */
	private Button registerButton = null;
	/**
	 * 忘记密码
	 */
	private Button forgetPasswordButton = null;
	/**
	 * 仅使用本地数据
	 */
	private Button onlyUseLocalButton = null;
	/**
	 * 用户名
	 */
	private EditText userNameText = null;
	/**
	 * 密码
	 */
	private EditText passwordText = null;
	/**
	 * 记住密码复选框
	 */
	private CheckBox checkBox = null;
	/**
	 * 提示对话框
	 */
	private AlertDialog.Builder builder = null;

	/**
	 * Static, so the value is shared by all LoginDC instances and survives between them.
	 */
	private static boolean isSave = false;

	public LoginDC(Context context, Handler handler)
	{
		super(context, handler);
		this.handler = handler;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = (LinearLayout) inflater.inflate(R.layout.login, null);
		loginButton = (Button) layout.findViewById(R.id.login);
		registerButton = (Button) layout.findViewById(R.id.register);
		forgetPasswordButton = (Button) layout.findViewById(R.id.forgetpassword);
		onlyUseLocalButton = (Button) layout.findViewById(R.id.onlyuselocal);
		userNameText = (EditText) layout.findViewById(R.id.username);
		passwordText = (EditText) layout.findViewById(R.id.password);

		checkBox = (CheckBox) layout.findViewById(R.id.checkbox);
		// The listener is set before the saved state is restored below, so setChecked(true) there
		// also sets isSave to true.
		checkBox.setOnCheckedChangeListener(listener);

		loginButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		forgetPasswordButton.setOnClickListener(this);
		onlyUseLocalButton.setOnClickListener(this);
		
		SharedPreferences preferences = context.getSharedPreferences("rempassword", Context.MODE_PRIVATE);
		// The flag is stored as the string "true" or "false", and it reads as "false" when absent.
		String memory = preferences.getString("storepassword", "false");
		if (memory.equals("true"))
		{
			// Filled in only when the remember flag is "true"; otherwise the field keeps whatever
			// the layout gives it.
			passwordText.setText(preferences.getString("password", "1"));
			checkBox.setChecked(true);
		}
		String username = context.getSharedPreferences("username", Context.MODE_PRIVATE).getString("username", "");
		userNameText.setText(username);
		addView(layout);
	}

	public CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener()
	{
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			isSave = isChecked;
		}

	};

	private void savePasswordAndUserName(boolean ischeck)
	{
		// Stores only the password and its flag in "rempassword"; the user name goes to a separate
		// "username" file through saveUserName. commit writes synchronously, and its result is not
		// checked.
		SharedPreferences preferences = context.getSharedPreferences("rempassword", Context.MODE_PRIVATE);
		if (ischeck)
		{
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("storepassword", "true");
			editor.putString("password", passwordText.getText().toString());
			editor.commit();
		}

		else
		{
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("storepassword", "false");
			// Unticking removes the stored password, so the next form does not prefill it.
			editor.remove("password");
			editor.commit();
		}

	}

	@Override
	public void onClicked(View v)
	{
		Message msg = new Message();
		switch (v.getId())
		{
		case R.id.login:
			login(msg);
			break;
		case R.id.register:
			handler.sendEmptyMessage(2);
			break;
		case R.id.forgetpassword:
			handler.sendEmptyMessage(3);
			break;
		case R.id.onlyuselocal:
			handler.sendEmptyMessage(4);
			break;
		}
	}

	/**
	 * 登录
	 */
	private void login(Message msg)
	{
		String username = userNameText.getText().toString();
		String password = passwordText.getText().toString();

		// The only user name check is that it contains "@"; any other input gets the email error
		// dialog.
		if (username.length() >= 0 && username.contains("@"))
		{
			// Example: "abc12" has 5 characters and is rejected, while "abc123" passes.
			if (password.length() < 6)
			{
				builder = new AlertDialog.Builder(context);
				builder.setMessage(context.getText(R.string.passwordlengtherror)).setCancelable(false).setPositiveButton(context.getString(R.string.userOK), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{

					}
				});
				builder.show();
			}
			else
			{
				// Preferences are written before the message goes out, so they stay stored
				// whatever the owner does with the login.
				savePasswordAndUserName(isSave);
				msg.getData().putCharSequence("username", username);
				msg.getData().putCharSequence("password", password);
				msg.what = 1;
				saveUserName(username);
				handler.sendMessage(msg);
			}
		}
		else
		{
			builder = new AlertDialog.Builder(context);
			builder.setMessage(context.getText(R.string.emailerror)).setCancelable(false).setPositiveButton(context.getString(R.string.userOK), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{

				}
			});
			builder.show();
		}
	}

	private void saveUserName(String username)
	{
		SharedPreferences preferences = context.getSharedPreferences("username", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("username", username);
		editor.commit();
	}

	/**
	 * Replaces the user name field with userName and empties the password field.
	 */
	public void onReg(String userName)
	{
		userNameText.getText().clear();
		userNameText.getText().append(userName);
		passwordText.getText().clear();
	}
}
