/*
 * Drives a full-screen poster viewer: a Gallery shows poster images decoded from files cached in
 * PosterManager.imgs, and a sliding goods panel lists the items attached to the selected poster.
 * Selecting a poster in onItemSelected sets the current position and goods list, then getPic
 * starts a background thread that downloads goods thumbnails into that cache and posts refresh
 * messages to the shared handler. Clicks go through onClicked, either as handler messages or as
 * local actions such as saving the poster to the media store. Bitmaps live in the models and are
 * recycled by hand, both as the gallery scrolls and when the panel closes. recycle() ends the
 * object's use by setting data to null.
 */
package com.ralnenix.dc;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnenix.manager.PosterManager;
import com.ralnenix.model.BaoBeiDescModel;
import com.ralnenix.model.PosterModel;
import com.ralnenix.radio.Application;
import com.ralnenix.radio.R;
import com.ralnenix.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class PosterDC extends BaseDC implements OnTouchListener, OnItemClickListener, OnItemSelectedListener {

	Button back;
	TextView title;
	public Gallery mGallery;
	public BaseAdapter commonity_adapter;
	public BaseAdapter mGalleryAdapter;

	/**
	 * Index of the selected poster, written by onItemSelected and read when saving and when
	 * deciding whether the open button shows.
	 */
	public int position;
	/**
	 * Last position bound by PosterAdapter.getView; starts at -1 before any poster is drawn.
	 */
	public int sign = -1;
	/**
	 * Touch-down coordinates on the gallery, compared on release to tell a tap from a swipe.
	 */
	float x = 0, y = 0;
	Animation aOpen, aClose_01, aClose_02;// 动画

	AlphaAnimation aGetin, aGetout;

	View goodsLayout;
	public ListView lv;
	Button open, close, save, radio_switch;

	/**
	 * PosterAdapter reads this field directly, so setData changes what the gallery shows on its
	 * next refresh.
	 */
	List<PosterModel> data = null;// 数据集合
	/**
	 * Replaced on each selection; CommonityAdapter and the close animation use whatever list it
	 * holds at the time they run.
	 */
	List<BaoBeiDescModel> bbs = new ArrayList<BaoBeiDescModel>();// 当前区域展示的商品集合
	/**
	 * Only one download thread is kept; getPic interrupts the previous one before starting
	 * another.
	 */
	Thread picThread;// 下载商品图片的线程

	/**
	 * Loading indicator shown while the selected poster's bitmap is still missing.
	 */
	View getImageLayout = null;

	public List<PosterModel> getData() {
		return data;
	}

	public void setData(List<PosterModel> data) {
		this.data = data;
	}

	public BaseAdapter getPosterAdapter() {
		return mGalleryAdapter;
	}

	public void setPosterAdapter(BaseAdapter posterAdapter) {
		this.mGalleryAdapter = posterAdapter;
	}

	public PosterDC(Context context, int layoutId, Handler handler) {
		super(context, layoutId, handler);
		data = new ArrayList<PosterModel>();
		getImageLayout = findViewById(R.id.getImageLayout);
		back = (Button) findViewById(R.id.poster_back);
		title = (TextView) findViewById(R.id.pl_title);
		radio_switch = (Button) findViewById(R.id.radio_switch);

		back.setOnClickListener(this);
		radio_switch.setOnClickListener(this);

		mGallery = (Gallery) findViewById(R.id.poster_gallery);
		mGalleryAdapter = new PosterAdapter(context);
		mGallery.setAdapter(mGalleryAdapter);
		mGallery.setOnItemSelectedListener(this);
		mGallery.setOnItemClickListener(this);
		// A tap (release within 10 px of the press on both axes) toggles the overlay controls,
		// using back's visibility as the toggle state. Returning false leaves the event to the
		// gallery, so swipes still scroll.
		mGallery.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					x = event.getX();
					y = event.getY();
				}
					break;
				case android.view.MotionEvent.ACTION_UP: {
					if (Math.abs(event.getX() - x) <= 10 && Math.abs(event.getY() - y) <= 10) {
						if (back.getVisibility() == View.VISIBLE) {
							invisibliteBtn();
						}

						else if (back.getVisibility() == View.INVISIBLE) {
							visibliteBtn();
						}
					}

					break;
				}
				default:
					break;
				}
				return false;
			}
		});
		// 装载动画
		aOpen = AnimationUtils.loadAnimation(context, R.anim.scale_animation);
		aClose_01 = AnimationUtils.loadAnimation(context,
				R.anim.scale_animation_03);
		aClose_02 = AnimationUtils.loadAnimation(context,
				R.anim.scale_animation_02);

		aGetin = new AlphaAnimation(0, 1);
		aGetin.setDuration(700);
		aGetout = new AlphaAnimation(1, 0);
		aGetout.setDuration(700);
		goodsLayout = findViewById(R.id.poster_layout);
		open = (Button) findViewById(R.id.poster_open);
		close = (Button) findViewById(R.id.poster_close);
		save = (Button) findViewById(R.id.poster_savePic);
		// Starts in the closed state: only open can show, and the panel has not been opened.
		close.setVisibility(View.GONE);
		commonity_adapter = new CommonityAdapter(context);

		lv = (ListView) findViewById(R.id.poster_list);
		lv.setAdapter(commonity_adapter);
		goodsLayout.setOnTouchListener(this);
		lv.setOnItemClickListener(this);
		// Forwards touches on the goods list to the gallery so a swipe across the open panel still
		// changes poster; returning false keeps list scrolling and clicks working.
		lv.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				mGallery.onTouchEvent(event);
				return false;
			}
		});
		open.setOnClickListener(this);
		close.setOnClickListener(this);
		save.setOnClickListener(this);
	}

	/**
	 * Recycles every poster bitmap and drops the list; afterwards data is null, so no adapter or
	 * selection method of this object may run again.
	 */
	public void recycle() {
		mGallery.setDrawingCacheEnabled(false);
		mGallery.removeAllViewsInLayout();
		for (int i = 0; i < getData().size(); i++) {
			if (data.get(i).getImg() != null) {
				data.get(i).getImg().recycle();
			}
		}
		data.clear();
		data = null;
	}

	@Override
	public void onClicked(View v) {
		switch (v.getId()) {
		case R.id.radio_switch:
			// Play state is read from the button's tag, so the message sent asks for the opposite
			// of what changeSwitch last recorded.
			if (isPlaying()) {
				handler.sendEmptyMessage(PosterManager.MSG_RADIO_SWITCH_PAUSE_FROM_POST);
			} else {
				handler.sendEmptyMessage(PosterManager.MSG_RADIO_SWITCH_PLAY_FROM_POST);
			}
			break;
		case R.id.poster_back:
			handler.sendEmptyMessage(PosterManager.MSG_BACK);
			break;
		case R.id.poster_savePic:
			// position could be past the end of a list that has shrunk, so the size is checked
			// before saving.
			if (data != null && data.size() > position) {
				savePic(data.get(position).getImgUrl(), data.get(position)
						.getShort_title());
			} else {
				Toast.makeText(context, "图片未加载,请加载成功后重试..",
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.poster_open:
			// The panel opens and thumbnails download for the goods of the current selection.
			openWithAnimation();
			getPic();
			break;
		case R.id.poster_close:
			closeWithAnimation();
			break;
		}
	}

	/**
	 * A button with no tag yet counts as paused; only changeSwitch sets the tag.
	 */
	public boolean isPlaying() {
		if (radio_switch.getTag() == null
				|| radio_switch.getTag().equals("PAUSE")) {
			return false;
		} else {
			return true;
		}
	}

	public void changeSwitch(boolean isPlay) {
		if (isPlay) {
			radio_switch.setBackgroundResource(R.drawable.switch_pause);
			radio_switch.setTag("PLAY");
		} else {
			radio_switch.setBackgroundResource(R.drawable.switch_play);
			radio_switch.setTag("PAUSE");
		}
	}

	/** 压缩图片 */
	public static Bitmap fitSizePic(byte[] pic) {
		Bitmap bitmap = null;
		try {
			Options opt = new Options();
			// The check counts compressed bytes, not pixels: a 400,000-byte array is over 307,200
			// and is decoded with inSampleSize 6, while a 300,000-byte one decodes at full size. A
			// null array throws inside the try and yields null.
			if (pic.length > 640 * 480) {
				opt.inSampleSize = 6;
			}
			bitmap = BitmapFactory.decodeByteArray(pic, 0, pic.length, opt);

		} catch (OutOfMemoryError e) {
			e.printStackTrace();
				System.gc();
				System.gc();
				bitmap = null;
		}catch (Exception e) {
		}
		return bitmap;
	}

	/**
	 * Decodes the poster at position from the local file that PosterManager.imgs maps its image
	 * URL to; returns null when position is past the end, the image isn't cached yet, or decoding
	 * runs out of memory.
	 */
	public Bitmap fitSizePic(int position) {
		Bitmap bitmap = null;
		if(position>=data.size()) return bitmap;
		try {
			if(PosterManager.imgs.get(data.get(position).getImgUrl())==null){
				bitmap = null;
			}else{
				bitmap = BitmapFactory.decodeFile(PosterManager.imgs.get(data.get(position).getImgUrl()));
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
			System.gc();
			bitmap = null;
		}
		return bitmap;
	}

	/** 关闭动画效果 */
	private void closeWithAnimation() {
		open.setVisibility(View.VISIBLE);
		close.setVisibility(View.GONE);
		goodsLayout.startAnimation(aClose_01);
		// Both buttons stay unclickable until the animation ends, so a second tap can't start an
		// overlapping open or close.
		close.setClickable(false);
		open.setClickable(false);
		aClose_01.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Stops the thumbnail download first so no more refresh messages arrive for a list
				// whose bitmaps are about to be recycled.
				if (picThread != null) {
					if (picThread.isAlive()) {
						picThread.interrupt();
					}
				}
				goodsLayout.setVisibility(View.GONE);
				if (lv != null)
					lv.removeAllViewsInLayout();
				if (bbs != null && bbs.size() > 0) {
					for (int i = 0; i < bbs.size(); i++) {
						// Each goods bitmap is recycled and cleared in its model; CommonityAdapter
						// decodes it again from the cache file the next time the row is bound.
						if (bbs.get(i).getPic_bitmap() != null) {
							bbs.get(i).getPic_bitmap().recycle();
							bbs.get(i).setPic_bitmap(null);
						}
					}
				}
				System.gc();
				System.gc();
				System.gc();
				close.setClickable(true);
				open.setClickable(true);
			}
		});
	}

	/** 打开动画效果 */
	private void openWithAnimation() {
		close.setClickable(false);
		open.setClickable(false);
		open.setVisibility(View.GONE);
		close.setVisibility(View.VISIBLE);
		// The layout is made visible before animating so the open animation can be seen; the close
		// path hides it only when its animation ends.
		goodsLayout.setVisibility(View.VISIBLE);
		goodsLayout.startAnimation(aOpen);
		aOpen.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				close.setClickable(true);
				open.setClickable(true);
			}
		});
	}

	/** 下载当前商品的图片 */
	public void getPic() {
		try {
			// The overridden interrupt sets the old thread's flag, so it stops at its next item
			// instead of going on with a stale list.
			if (picThread != null) {
				picThread.interrupt();
				picThread = null;
			}
		} catch (Exception e1) {
		}
		picThread = new Thread() {

			// Set by interrupt and checked before each item; a blocking network read is not broken
			// by interrupt, so the loop ends after the current item.
			volatile boolean flag = false;
			// The goods of the selection this thread was started for.
			final List<BaoBeiDescModel> goods = bbs;

			@Override
			public void run() {
				try {
					// If another selection comes within 700 ms, the interrupt ends this sleep with
					// the flag already set, and the loop breaks before any download.
					Thread.sleep(700);
				} catch (InterruptedException e) {
				}
				for (int i = 0; i < goods.size(); i++) {
					if (!flag) {
						// Thumbnails already in the cache need no download; only a refresh is
						// posted.
						if(PosterManager.imgs.containsKey(goods.get(i).getPic_url())){
							// Removing any pending refresh before sending keeps at most one in the
							// queue, however many items finish close together.
							if (handler.hasMessages(PosterManager.MSG_POSTER_REFRESH_COMMODITY_IMG)) {
								handler.removeMessages(PosterManager.MSG_POSTER_REFRESH_COMMODITY_IMG);
							}
							handler.sendEmptyMessage(PosterManager.MSG_POSTER_REFRESH_COMMODITY_IMG);
						}else{

							InputStream in = null;
							FileOutputStream fos = null;
							try {
								String url = goods.get(i).getPic_url();
								if (url == null || url.trim().equals("")) {
									// Blank URLs are skipped; the finally block still runs, but
									// both streams are still null.
									continue;
								}
								// The thumbnail is fetched by appending the size suffix to the
								// stored picture URL; only the connect step has a 5-second
								// timeout.
								URL uri = new URL(url+"_100x100.jpg"); // 创建URL
								URLConnection conn = uri.openConnection(); // 打开连接
								conn.setConnectTimeout(5000);
								conn.connect();
								in = conn.getInputStream(); // 取得输入流

								// Each download gets a new file named by the current time, and the
								// cache maps the original picture URL, not the suffixed one, to
								// that path.
								File img = new File("/sdcard/ChinaRadio/cache"+System.currentTimeMillis()+".jpg");
								if (img.exists()) {
									img.delete();
								}
								String path = img.getAbsolutePath();
								fos = new FileOutputStream(img);
								if (fos != null && in != null) {
									byte[] dt=Utils.getData(in);
									// The cache entry is added only when bytes were read; the
									// refresh below is posted either way.
									if(dt!=null){
									fos.write(dt);
									fos.flush();
									PosterManager.imgs.put(goods.get(i)
											.getPic_url(), path);
									}
								}
								if (handler.hasMessages(PosterManager.MSG_POSTER_REFRESH_COMMODITY_IMG)) {
									handler.removeMessages(PosterManager.MSG_POSTER_REFRESH_COMMODITY_IMG);
								}
								handler.sendEmptyMessage(PosterManager.MSG_POSTER_REFRESH_COMMODITY_IMG);
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								if (in != null) {
									try {
										in.close();
									} catch (IOException ioe) {
										ioe.printStackTrace();
									}
								}
								if (fos != null) {
									try {
										fos.close();
									} catch (IOException ioe) {
										ioe.printStackTrace();
									}
								}
							}
						}
					} else {
						break;
					}
				}
				// Thread.run does nothing here because this thread was built without a Runnable.
				super.run();
			}

			@Override
			public void interrupt() {
				flag = true;
				super.interrupt();
			}

		};
		picThread.start();
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		// Touches on the goods panel are passed to the gallery so a swipe over it still moves
		// between posters.
		switch (v.getId()) {
		case R.id.poster_layout:
			mGallery.onTouchEvent(ev);
			break;
		}
		return false;
	}

	/**
	 * Row view holder for the goods list, stored as the row's tag so reused rows skip
	 * findViewById.
	 */
	public static final class Holder {
		ImageView img;
		TextView title, price;
	}

	/**
	 * Adapter for the goods panel; it reads the bbs field on each call, so replacing bbs switches
	 * the list it shows.
	 */
	private class CommonityAdapter extends BaseAdapter {
		LayoutInflater inflat;

		public CommonityAdapter(Context context) {
			inflat = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return bbs.size();
		}

		@Override
		public Object getItem(int position) {
			return bbs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				v = inflat.inflate(Application
						.getLayoutId(R.layout.poster_baobei_item), null);
				holder.img = (ImageView) v.findViewById(R.id.pbb_pic);
				holder.title = (TextView) v.findViewById(R.id.pbb_title);
				holder.price = (TextView) v.findViewById(R.id.pbb_price);
				v.setTag(holder);
			} else {
				v = convertView;
				holder = (Holder) v.getTag();
			}
			// When a cached file exists, the row decodes it into the model again on every bind,
			// which is how thumbnails downloaded by getPic appear after a refresh message.
			if (position < bbs.size()) {
				if(PosterManager.imgs.containsKey(bbs.get(position)
						.getPic_url())){
					bbs.get(position)
					.setPic_bitmap(BitmapFactory.decodeFile(PosterManager.imgs.get(bbs.get(position)
							.getPic_url())));
				}
				if (bbs.get(position).getPic_bitmap() != null
						&& !bbs.get(position).getPic_bitmap().isRecycled()) {
					holder.img.setImageBitmap(bbs.get(position).getPic_bitmap());
				} else {
					// Missing or recycled bitmaps fall back to the default picture, so rows bound
					// before their download, or after the panel closed, still draw.
					holder.img.setImageBitmap(BitmapFactory.decodeResource(
							getResources(),
							Application.getLayoutId(R.drawable.default_img)));
				}
				// Titles may contain HTML and are rendered through Html.fromHtml; a null title
				// becomes empty text.
				holder.title
						.setText(Html
								.fromHtml(bbs.get(position).getTitle() == null ? ""
										: bbs.get(position).getTitle()));
				holder.price.setText(bbs.get(position).getPrice());
			}
			return v;
		}
	}

	public static final class ViewHolder {
		ImageView img;
	}

	/**
	 * Gallery adapter over data; binding a position also drives the loading indicator, the open
	 * and close buttons, and the window of bitmaps around it.
	 */
	public class PosterAdapter extends BaseAdapter {
		LayoutInflater inflater = null;
		Context context;

		public PosterAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			this.context = context;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/** 获取显示视图 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.e("getView", "position:" + position);
			View v;
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				v = inflater.inflate(R.layout.poster_list_item, null);
				viewHolder.img = (ImageView) v.findViewById(R.id.pli_img);
				v.setTag(viewHolder);
			} else {
				v = convertView;
				viewHolder = (ViewHolder) v.getTag();
			}
			// Every gallery bind also refreshes the goods list and reattaches its adapter, so the
			// panel reflects whatever bbs holds after a selection change.
			if (lv != null) {
				if (commonity_adapter != null) {
					commonity_adapter.notifyDataSetChanged();
					lv.setAdapter(commonity_adapter);
				}
			}
			try {
				if (position < data.size()) {
					sign = position;

					if(position<data.size()){
					// The bound poster is always decoded again from its cache file, replacing what
					// the model held.
					data.get(position).setImg(fitSizePic(position));
					System.gc();
					System.gc();
					}
					if (data.get(position).getImg() == null) { // 图片未加载时显示默认图并请求加载
						viewHolder.img.setImageBitmap(BitmapFactory
								.decodeResource(
										getResources(),
										Application
												.getLayoutId(R.drawable.default_img)));
						// With no cached image and a network, a request for this position is
						// posted 500 ms later; pending requests are removed first, so fast
						// scrolling asks only for the last one.
						if (Utils.isNetworkValidate()) {
							handler.removeMessages(PosterManager.MSG_POSTER_INIT_POSITION_IMG);
							handler.sendMessageDelayed(
									handler.obtainMessage(PosterManager.MSG_POSTER_INIT_POSITION_IMG, position, 0),
									500);
						}
					} else {
						dismissGettingImage();
						viewHolder.img.setImageBitmap(data.get(position)
								.getImg());
					}

					// The open button is offered only when the poster has goods whose first click
					// URL is non-blank, and only while the controls are showing (back visible);
					// otherwise both buttons hide and the list is cleared.
					if (data.get(position).getBbs() != null
							&& data.get(position).getBbs().size() > 0
							&& data.get(position).getBbs().get(0)
									.getClick_url() != null
							&& !data.get(position).getBbs().get(0)
									.getClick_url().trim().equals("")) {
						if (back.getVisibility() == View.VISIBLE) {
							open.setVisibility(View.VISIBLE);
							close.setVisibility(View.GONE);
						} else {
							open.setVisibility(View.GONE);
							close.setVisibility(View.GONE);
						}
					} else {
						open.setVisibility(View.GONE);
						close.setVisibility(View.GONE);
						if (lv != null)
							lv.removeAllViewsInLayout();
					}
					open.invalidate();
					close.invalidate();

					// Keeps bitmaps for at most three neighbouring posters: binding position 5
					// recycles 3 and 7 and decodes 4 and 6 if they are missing.
					if (position - 2 >= 0
							&& data.get(position - 2).getImg() != null) {
						data.get(position - 2).getImg().recycle();
						data.get(position - 2).setImg(null);
						System.gc();
					}
					if (position + 2 < data.size()
							&& data.get(position + 2).getImg() != null) {
						data.get(position + 2).getImg().recycle();
						data.get(position + 2).setImg(null);
						System.gc();
					}
					if (position + 1 < data.size()
							&& data.get(position + 1).getImg() == null) {
						data.get(position + 1)
								.setImg(fitSizePic(position + 1));
					}
					if (position - 1 >= 0
							&& data.get(position - 1).getImg() == null) {
						data.get(position - 1)
								.setImg(fitSizePic(position - 1));
					}
				}
			} catch (OutOfMemoryError e) {
				// Running out of memory while decoding leaves the row with whatever image was set
				// before the failure.
				e.printStackTrace();
				System.gc();
				System.gc();
			}
			return v;
		}
	}

	/** 保存图片到图库 */
	public void savePic(String imgurl, String short_title) {
		// Saving needs both a URL and a cache file for it; the bitmap is decoded again from that
		// file rather than taken from the model.
		if (imgurl == null || imgurl.trim().equals("")) {
			Toast.makeText(context, "图片尚未加载,请稍后再试..", Toast.LENGTH_LONG).show();
			return;
		}
		// Without a short title, the current time is used as the base name.
		if (short_title == null || short_title.trim().equals("")) {
			short_title=System.currentTimeMillis()+"";
		}
		String path= PosterManager.imgs.get(imgurl);
		if(path==null || path.trim().equals("")){
			Toast.makeText(context, "图片尚未加载,请稍后再试..", Toast.LENGTH_LONG).show();
			return;
		}
		try {
			ContentResolver cr = context.getContentResolver();
			Bitmap bitmap=BitmapFactory.decodeFile(path);
			if (bitmap != null) {
				// The display name adds the current time in parentheses, so repeated saves of one
				// poster get distinct names.
				MediaStore.Images.Media.insertImage(cr,
						bitmap, short_title + "(" + System.currentTimeMillis()
								+ ")" + ".jpg",
						"天籁传音-美图");
				Toast.makeText(context, "已成功保存到图库..", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the goods list opens an item; a tap on the poster gallery is left to its touch
		// listener.
		if (parent != lv)
			return;
		// The chosen goods model travels in the MSG_BUY_ENTER message for the handler to act on.
		if (bbs != null && bbs.get(position) != null) {
			handler.sendMessage(handler.obtainMessage(PosterManager.MSG_BUY_ENTER, bbs.get(position)));
		} else {
			Toast.makeText(context, "请求失败,请重试..", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Changing posters hides the goods panel without the close animation, so its bitmaps are
		// not recycled here.
		if (goodsLayout.getVisibility() == View.VISIBLE) {
			goodsLayout.setVisibility(View.INVISIBLE);
		}
		Log.e("onItemSelected", "position:" + position);
		title.setText(Html.fromHtml(data.get(position).getDesc() == null ? ""
				: data.get(position).getDesc()));

		// The indicator is hidden again by PosterAdapter.getView once the bitmap has been decoded.
		if (data.get(position).getImg() == null) {// 图片未加载时显示加载提示
			showGetingImage();
		}
		// bbs now points to the selected poster's own list, so recycling it on close also frees
		// that poster's goods bitmaps; a poster without goods gets an empty list.
		bbs = data.get(position).getBbs() == null ? new ArrayList<BaoBeiDescModel>() : data.get(position).getBbs();
		PosterDC.this.position = position;
		// Thumbnails for the new goods list start downloading even while the panel is hidden, so
		// they are cached if it opens.
		getPic();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	public void showGetingImage() {
		getImageLayout.setVisibility(View.VISIBLE);
	}

	public void dismissGettingImage() {
		getImageLayout.setVisibility(View.GONE);
	}

	/** 触摸屏幕隐藏控件容器 */
	public void invisibliteBtn() {
		// Hides every control, including both panel buttons; the goods panel itself keeps its
		// state.
		open.setVisibility(View.INVISIBLE);
		save.setVisibility(View.INVISIBLE);
		title.setVisibility(View.INVISIBLE);
		back.setVisibility(View.INVISIBLE);
		close.setVisibility(View.INVISIBLE);
		radio_switch.setVisibility(View.INVISIBLE);

	}

	/** 触摸屏幕显示控件容器 */
	public void visibliteBtn() {
		save.setVisibility(View.VISIBLE);
		title.setVisibility(View.VISIBLE);
		back.setVisibility(View.VISIBLE);
		radio_switch.setVisibility(View.VISIBLE);
		// Open and close are not restored directly: showOrHiddenShop decides which one fits the
		// current poster and panel state.
		showOrHiddenShop();

	}

	public void showOrHiddenShop() {
		// Uses the same goods rule as PosterAdapter.getView, but picks close when the panel is
		// open and open when it is hidden.
		if (position < data.size()) {
			if (data.get(position).getBbs() != null
					&& data.get(position).getBbs().size() > 0
					&& data.get(position).getBbs().get(0).getClick_url() != null
					&& !data.get(position).getBbs().get(0).getClick_url()
							.trim().equals("")) {
				if (goodsLayout.getVisibility() == View.VISIBLE) {
					open.setVisibility(View.GONE);
					close.setVisibility(View.VISIBLE);
				} else {
					open.setVisibility(View.VISIBLE);
					close.setVisibility(View.GONE);
				}
			} else {
				open.setVisibility(View.GONE);
				close.setVisibility(View.GONE);
			}
		}
	}

}
