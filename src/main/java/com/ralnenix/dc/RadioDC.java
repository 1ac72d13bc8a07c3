/*
 * Drives a list screen with two modes. With showtype 2 it lists the RadioModel items of one
 * classification and offers select-all, select-none, icon and delete buttons. Otherwise it lists
 * ClassificationModel items and offers new, rename and delete buttons. Nothing here edits either
 * list: presses and row taps become Message codes sent to the handler given at construction. The
 * caller supplies a list through setData or setSeconddata, then calls initAdapter or
 * initSecondAdapter, and calls the matching notify method after the list changes.
 */
package com.ralnenix.dc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnenix.model.ClassificationModel;
import com.ralnenix.model.RadioModel;
import com.ralnenix.radio.Application;
import com.ralnenix.radio.Configs;
import com.ralnenix.radio.R;
import com.ralnenix.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the item-click listener of the one ListView in both modes. RadioManagerAdapter also
 * registers it on each row's check image, so checkbox taps reach onClicked.
 */
public class RadioDC extends BaseDC implements AdapterView.OnItemClickListener {
	
	private Button backBotton = null;
	private Button newBotton = null;
	private Button renameBotton = null;
	private Button reiconBotton = null;
	private Button delBotton = null;
	private Button delSecondBotton = null;
	private Button allSelBotton = null;
	private Button noSelBotton = null;
	private ListView listView = null;
	/**
	 * data backs the classification mode and seconddata the radio mode. Both lists are held by
	 * reference and scanned for checked flags on each button press.
	 */
	private List<ClassificationModel> data = null;
	private List<RadioModel> seconddata = null;
	private TextView headTitle = null;
	private RadioManagerAdapter adapter = null;	
	private RadioAdapter radioadapter = null;
	/**
	 * Overwritten by every dialog this class builds; only the most recent builder is kept.
	 */
	private AlertDialog.Builder builder = null;
	private IconGridViewAdapter iconGridViewAdapter = null;
	private GridView iconGridView = null;
	/**
	 * Time in milliseconds of the last accepted click; onClicked drops presses that come within
	 * 500 ms of it.
	 */
	private long lastClicked = 0;

	public RadioDC(Context context, int layoutid, Handler handler,
			int showtype) {
		super(context, layoutid, handler);

		backBotton = (Button) findViewById(R.id.back);
		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		backBotton.setOnClickListener(this);
		// Only the chosen mode's buttons are looked up and wired. The other mode's button fields
		// stay null, and so does headTitle outside mode 2, so initSecondAdapter works only in mode
		// 2.
		if (showtype == 2) {
			allSelBotton = (Button) findViewById(R.id.allsel);
			noSelBotton = (Button) findViewById(R.id.nosel);
			reiconBotton = (Button) findViewById(R.id.reicon);
			headTitle = (TextView) findViewById(R.id.headtitle);
			delSecondBotton = (Button) findViewById(R.id.delsecond);
			allSelBotton.setOnClickListener(this);
			noSelBotton.setOnClickListener(this);
			reiconBotton.setOnClickListener(this);
			delSecondBotton.setOnClickListener(this);
		} else {
			newBotton = (Button) findViewById(R.id.newclasses);
			renameBotton = (Button) findViewById(R.id.rename);
			delBotton = (Button) findViewById(R.id.del);
			newBotton.setOnClickListener(this);
			renameBotton.setOnClickListener(this);
			delBotton.setOnClickListener(this);
		}
		setAdjustScreem();
	}

	public void setData(List<ClassificationModel> data) {
		this.data = data;
	}

	/**
	 * Sets a fixed pixel list height for four screen sizes, all 320 wide. For example, 320x480
	 * gets 362. Any other size keeps the height from the layout. ScreenWidth and ScreenHeight are
	 * inherited fields.
	 */
	public void setAdjustScreem() {
		if(ScreenWidth == 320 && ScreenHeight == 427) {
			listView.getLayoutParams().height = 310;
		} else if(ScreenWidth == 320 && ScreenHeight == 533) {
			listView.getLayoutParams().height = 417;
		} else if(ScreenWidth == 320 && ScreenHeight == 480) {
			listView.getLayoutParams().height = 362;
		} else if(ScreenWidth == 320 && ScreenHeight == 569) {
			listView.getLayoutParams().height = 455;
		}
	}

	@Override
	public void onClicked(View view) {
		// Math.abs also lets a press through if the clock has moved back by 500 ms or more since
		// the last accepted click.
		if(Math.abs(System.currentTimeMillis() - lastClicked) >= 500) {
			lastClicked = System.currentTimeMillis();
			Message msg = new Message();
			// Codes sent from this class are 0 back, 1 new name, 2 rename, 3 delete
			// classification, 4 checkbox, 5 row tap, 6 select all, 7 select none, 8 delete radios
			// and 9 change icon.
			switch (view.getId()) {
			case R.id.newclasses:
				newName();
				break;
			case R.id.rename:
				reName();
				break;
			case R.id.del:
				delClassification();
				break;
			case R.id.back:
				Application.radioManager.back();
				handler.sendEmptyMessage(0);
				break;
			case R.id.checkbox: {
				msg = new Message();
				msg.what = 4;
				// The row position comes from the Integer tag the adapter puts on the check image.
				msg.arg1 = (Integer) view.getTag();
				handler.sendMessage(msg);
				break;
			}
			case R.id.delsecond:
				delRadio();
				break;
			case R.id.reicon:
				changeIcon();
				break;
			case R.id.allsel:
				handler.sendEmptyMessage(6);
				break;
			case R.id.nosel:
				handler.sendEmptyMessage(7);
				break;
			default:
				break;
			}
		}
	}
	
	private void changeIcon() {
		// Collects the indexes of checked radios in list order; for example, checked rows 0 and 3
		// give [0, 3].
		ArrayList<Integer> changeids = new ArrayList<Integer>();
		for(int i=0;i<seconddata.size();i++) {
			RadioModel rm = seconddata.get(i);
			if(rm.checked) {
				changeids.add(i);
			}
		}
		// With nothing checked, only an information dialog with an OK button appears and nothing
		// is sent.
		if(changeids.size() <= 0) {
			builder = new AlertDialog.Builder(context);
			builder.setMessage(context.getString(R.string.seliconconfirm))
					.setCancelable(false).setPositiveButton(
							context.getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {

								}
							});
			builder.show();
		} else {
			final Dialog dialog = new Dialog(context);
			dialog.setContentView(R.layout.icongridview);
			dialog.setTitle(context.getText(R.string.iconconfirm));
			iconGridView = (GridView) dialog.findViewById(R.id.gridview);
			iconGridViewAdapter = new IconGridViewAdapter(context,
					Configs.images);
			iconGridView.setAdapter(iconGridViewAdapter);
			dialog.show();
			iconGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// A grid tap is acted on only while notAnimition() returns true. It sends the
					// tapped grid position in arg1 and the checked indexes under the key
					// changeids, then closes the dialog.
					if(notAnimition()) {
						Message msg = new Message();
						msg.what = 9;
						msg.arg1 = position;
						msg.getData().putIntegerArrayList("changeids", changeids);
						handler.sendMessage(msg);
						dialog.dismiss();
					}
				}
			});
		}
	}

	private void delRadio() {
		final ArrayList<Integer> delids = new ArrayList<Integer>();
		for(int i=0;i<seconddata.size();i++) {
			RadioModel rm = seconddata.get(i);
			if(rm.checked) {
				delids.add(i);
			}
		}
		// Both branches only configure builder. The single show call after the if displays
		// whichever dialog was built.
		if(delids.size() <= 0) {
			builder = new AlertDialog.Builder(context);
			builder.setMessage(context.getString(R.string.seldownloaditem))
					.setCancelable(false).setPositiveButton(
							context.getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

								}
							});
		} else {
			builder = new AlertDialog.Builder(context);
			builder.setMessage(context.getString(R.string.delradioandreserve))
					.setCancelable(false).setPositiveButton(
							context.getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								// Code 8 carries every checked index under delids and is sent only
								// on OK; cancel sends nothing.
								public void onClick(DialogInterface dialog,
										int id) {
									Message msg = new Message();
									msg.what = 8;
									msg.getData().putIntegerArrayList("delids", delids);
									handler.sendMessage(msg);
								}
							}).setNegativeButton(context.getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
		}
		builder.show();
	}

	private void reName() {
		List<Integer> renameids = new ArrayList<Integer>();
		for(int i=0;i<data.size();i++) {
			ClassificationModel cm = data.get(i);
			if(cm.checked) {
				renameids.add(i);
			}
		}
		if(renameids.size() <= 0) {
			builder = new AlertDialog.Builder(context);
			builder.setMessage(context.getString(R.string.selrenameitem))
					.setCancelable(false).setPositiveButton(
							context.getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

								}
							});
			builder.show();
		} else {
			// Only the first checked classification is renamed, even when several are checked.
			int position = renameids.get(0);
			final String name = data.get(position).name;
			// Its id, not its list position, is what arg1 carries in the rename message.
			final int id = data.get(position).id; 
			final Message msg = new Message();
			final Dialog dialog = new Dialog(context);
			dialog.setContentView(R.layout.dialog);
			dialog.setTitle(context.getResources().getString(R.string.reclassesname));
			final TextView textView = (TextView) dialog.findViewById(R.id.name);
			textView.setText(name);
			Button okbutton = (Button) dialog.findViewById(R.id.addok);
			Button cancelbutton = (Button) dialog.findViewById(R.id.addcancel);
			okbutton.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					String name = textView.getText().toString();
					// Only an empty name is refused, with a toast. Unlike newName, the text is not
					// trimmed before the check. The dialog closes in both cases.
					if(name.length() <= 0) {
						Toast.makeText(context, context.getText(R.string.renameisempty), Toast.LENGTH_SHORT).show();
					} else {
						msg.what = 2;
						msg.obj = name;
						msg.arg1 = id;
						handler.sendMessage(msg);
					}
					dialog.dismiss();
				}
			});
			cancelbutton.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setCancelable(true);
			dialog.show();
		}
	}

	private void delClassification() {
		final List<Integer> delids = new ArrayList<Integer>();
		for(int i=0;i<data.size();i++) {
			ClassificationModel cm = data.get(i);
			if(cm.checked) {
				delids.add(i);
			}
		}
		// As in delRadio, the show call after the if displays either the notice or the
		// confirmation.
		if(delids.size() <= 0) {
			builder = new AlertDialog.Builder(context);
			builder.setMessage(context.getString(R.string.seldownloaditem))
					.setCancelable(false).setPositiveButton(
							context.getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

								}
							});
		} else {
			builder = new AlertDialog.Builder(context);
			builder.setMessage(context.getString(R.string.delconfirm))
					.setCancelable(false).setPositiveButton(
							context.getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									Message msg = new Message();
									msg.what = 3;
									// Only the first checked index is sent. With rows 1 and 4
									// checked, code 3 carries 1.
									msg.arg1 = delids.get(0);
									handler.sendMessage(msg);
								}
							}).setNegativeButton(context.getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
		}
		builder.show();
	}

	private void newName() {
		final Message msg = new Message();
		final Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.dialog);
		dialog.setTitle(context.getResources().getString(R.string.newclassesname));
		final EditText editText = (EditText) dialog.findViewById(R.id.name);
		editText.setSingleLine();
		Button okbutton = (Button) dialog.findViewById(R.id.addok);
		Button cancelbutton = (Button) dialog.findViewById(R.id.addcancel);
		okbutton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				String name = editText.getText().toString();
				// A blank or whitespace-only name shows a toast instead of sending. An accepted
				// name goes as obj untrimmed, and the dialog closes either way.
				if (name.trim().length() <= 0) {
					Utils.showToast(context, context
							.getText(R.string.addeclassficationrror));
					dialog.dismiss();
				} else {
					msg.what = 1;
					msg.obj = name;
					handler.sendMessage(msg);
					dialog.dismiss();
				}
			}
		});
		cancelbutton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setCancelable(true);
		dialog.show();
	}

	public void initAdapter() {
		// Call after setData. The adapter shares the same list object, so later edits to it appear
		// after notifyDataSetChanged.
		adapter = new RadioManagerAdapter(context, data, this);
		listView.setAdapter(adapter);
	}

	/**
	 * Call after setSeconddata in mode 2; headTitle and seconddata are read here.
	 */
	public void initSecondAdapter(String classificationName) {
		headTitle.setText(classificationName);
		radioadapter = new RadioAdapter(context, seconddata, this);
		listView.setAdapter(radioadapter);
	}

	public void notifyDataSetChanged() {
		// Needs initAdapter to have run first, because adapter is assigned only there.
		adapter.notifyDataSetChanged();
	}

	public void notifySecondDataSetChanged() {
		// Needs initSecondAdapter to have run first, because radioadapter is assigned only there.
		radioadapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A row tap in either mode sends code 5 with the row position, but only while
		// notAnimition() returns true.
		if(notAnimition()) {
			Message msg = new Message();
			msg.arg1 = position;
			msg.what = 5;
			handler.sendMessage(msg);
		}
	}

	public void setSeconddata(List<RadioModel> seconddata) {
		this.seconddata = seconddata;
	}

}
