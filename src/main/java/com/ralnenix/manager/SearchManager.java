/*
 * Runs radio searches through SearchEngine and shows the results in a SearchDC. Each search opens
 * a cancellable progress dialog and starts a worker thread. The thread stores its result in models
 * and posts message 2 only if that dialog is still showing, and the handler then fills the adapter
 * or shows an error toast. Message 3 plays a chosen result from the same models list. Entering the
 * screen starts an empty-keyword classification search on its own.
 */
package com.ralnenix.manager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.ralnenix.dc.SearchDC;
import com.ralnenix.engine.SearchEngine;
import com.ralnenix.model.RadioModel;
import com.ralnenix.radio.Application;
import com.ralnenix.radio.Configs;
import com.ralnenix.radio.R;
import com.ralnenix.utils.Json;
import com.ralnenix.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SearchManager extends BaseManager {

	private SearchDC searchDC = null;
	private SearchEngine searchEngine = null;
	private ProgressDialog progressDialog = null;

	private List<RadioModel> models = null;
	public boolean isFrom_bottom = true;
	public static boolean isShowIndex = true;

	public SearchManager(Context c) {
		super(c);
	}

	@Override
	public void initDC() {
		// A new DC and engine are built on every call.
		searchDC = new SearchDC(context, R.layout.searcher, handler);
		searchEngine = new SearchEngine();
	}

	@Override
	public void initData() {
	}

	@Override
	public void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				/*
				 * 返回
				 */
				case 0:
					back();
					break;
				case 1:
					// msg.obj must be the search text as a String.
					searcheAllRadio(((String) msg.obj).trim());
					break;
				/*
				 * 频道或者分类搜索结果
				 */
				case 2:
					// A single model with id -10 is treated as a search error and an empty result
					// as a network error; both show an empty list.
					if (models.size() == 1 && models.get(0).id == -10) {
						Utils.showToast(context, context.getText(R.string.searcherror));
						searchDC.initAdapter(new ArrayList<RadioModel>(),
								isShowIndex);
					} else {
						if (models.size() > 0) {
							searchDC.initAdapter(models, isShowIndex);
						} else {
							Utils.showToast(context, context
									.getText(R.string.networkerror));
							searchDC.initAdapter(new ArrayList<RadioModel>(),
									isShowIndex);
						}
					}

					break;
				/*
				 * 直接播放
				 */
				case 3:

					int position = msg.arg1;
					// arg1 indexes the models from the last search that was delivered.
					Application.playManager.playOnline(models.get(position));
					break;

				}
			}
		};
	}

	/**
	 * Searches all radios with category 0. The worker thread hands the result over through the
	 * models field and message 2, unless its dialog was cancelled meanwhile.
	 */
	public void searcheAllRadio(final String searchname) {
		progressDialog = ProgressDialog.show(context, "", context.getString(R.string.loading), true);
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				progressDialog.dismiss();
			}
		});
		// Captures this search's dialog, so a later search replacing progressDialog does not
		// change what this thread checks.
		final ProgressDialog dialog = progressDialog;
		new Thread(new Runnable() {

			public void run() {
				Json json = null;
				searchname.trim();
				json = new Json(0);
				json.put("type", 1);
				json.put("keyword", searchname);
				json.put("radioType", 8);
				json.put("category", 0);
				json.put("start", 0);
				json.put("length", 10000);
				List<RadioModel> found = searchEngine
						.searchModels("/tlcy/content/radioservice.action" + json.toString());
				if (dialog.isShowing()) {
					models = found;
					handler.sendEmptyMessage(2);
				}
				dialog.dismiss();
			}

		}).start();
	}

	/**
	 * Same request as searcheAllRadio but with category 1, preceded by a user check when
	 * Configs.isCheckin is false.
	 */
	public void searchClassfictionRadio(final String searchname) {
		isFrom_bottom = true;
		progressDialog = ProgressDialog.show(context, "", context.getString(R.string.loading), true);
		progressDialog.setCancelable(true);
		final ProgressDialog dialog = progressDialog;
		new Thread(new Runnable() {

			public void run() {
				if (!Configs.isCheckin) {
					Application.userManager.checkUser();
				}
				Json json = null;
				json = new Json(0);
				json.put("type", 1);
				json.put("keyword", searchname.trim());
				json.put("radioType", 8);
				json.put("category", 1);
				json.put("start", 0);
				json.put("length", 10000);
				List<RadioModel> found = searchEngine
						.searchModels("/tlcy/content/radioservice.action" + json.toString());
				if (dialog.isShowing()) {
					models = found;
					handler.sendEmptyMessage(2);
				}
				dialog.dismiss();
			}

		}).start();
	}

	@Override
	public void showDC() {
		enterDC(searchDC);
		// Skips the automatic search while a search dialog is still showing.
		if (progressDialog == null || !progressDialog.isShowing()) {
			if (isFrom_bottom) {
				searchClassfictionRadio("");
			}
		}
	}
}
