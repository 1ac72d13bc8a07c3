/*
 * Shows pages of posters in a gallery, each page a list of entries drawn into the four image views
 * of one inflated item. The adapter reads the shared posters list and decodes bitmaps from file
 * paths looked up in PosterManager.imgs_posters. It decodes the shown page and its neighbours and
 * recycles images on pages two steps away. Button taps, gallery selection and poster taps become
 * messages on the handler given to the constructor, and building the last page asks for more data.
 * A loading overlay appears while a slot lacks its image, and touching its progress bar fades it
 * out.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnenix.manager.PosterManager;
import com.ralnenix.model.PostersModel;
import com.ralnenix.radio.Application;
import com.ralnenix.radio.R;
import com.ralnenix.utils.Utils;
import com.ralnenix.widgets.PostersGallery;

import java.util.ArrayList;
import java.util.List;

public class PostersDC extends BaseDC implements PostersGallery.OnPostersGalleryLitener,AdapterView.OnItemSelectedListener
{
	 /**
	  * Pages of posters, where each inner list is one gallery page. recycle sets this to null, and
	  * getData then returns null.
	  */
	 List<List<PostersModel>> posters=null;
	 int firCom=-1;
     public  TextView  title;
     public PostersGallery pGallery;
	 BaseAdapter adapter;
	 List<Thread> threads;
	 /**
	  * Placeholder drawn into any slot whose image is not decoded yet; recycle frees it.
	  */
	 public  Bitmap bmp;
	 Button chanel;
	 Button radio_switch;
	/**
	 * The title is read from the "chanel_name" preference, with the given default when no name is
	 * saved.
	 */
	public PostersDC(Context context,int id,Handler handler)
	{   
		super(context, id, handler);
		posters=new ArrayList<List<PostersModel>>();
		getImageLayout=this.findViewById(R.id.getImageLayout);
		pb =(ProgressBar)findViewById(R.id.pl_progress);
		// Touching the progress bar sets isDiss, which keeps showGetingImage from showing the
		// overlay again, and fades the overlay out. The adapter clears isDiss when it builds a
		// page other than sign.
		pb.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.e("pb.setOnTouchListener","pb.setOnTouchListener");
				isDiss=true;
				dismissGettingImage();
				return true;
			}
		});
		chanel=(Button)findViewById(R.id.pChanel);
		
		back=(Button)findViewById(R.id.ps_back);
		radio_switch=(Button)findViewById(R.id.radio_switch);
		title=(TextView)findViewById(R.id.pl_title); 
        SharedPreferences sp= context.getSharedPreferences("ralnenix_radio_user_config", Context.MODE_APPEND);
		String name=sp.getString("chanel_name","女人");
		title.setText(name);
		chanel.setOnClickListener(this);
		back.setOnClickListener(this);
		radio_switch.setOnClickListener(this);
		pGallery=(PostersGallery)findViewById(R.id.p_gallery); 
		adapter=new MyAdapter(context);
		pGallery.setAdapter(adapter); 
		pGallery.setClickable(false);
	 	pGallery.setOnItemSelectedListener(this);
	 	pGallery.setPosterListener(this);
	 	threads=new ArrayList<Thread>();
	 	bmp=BitmapFactory.decodeResource(getResources(), Application.getLayoutId(R.drawable.default_img));
	}
	
	/**
	 * Frees the placeholder and clears the gallery's views. It then recycles every decoded poster
	 * image and empties and nulls the list.
	 */
	public void recycle()
	{ 
		if(bmp!=null)
		{
			bmp.recycle();
			bmp=null;
		}
		pGallery.removeAllViewsInLayout();
	    if(posters!=null)
		{
		    for(int i=0;i<posters.size();i++)
		    {
		    	for(int j=0;j<posters.get(i).size();j++)
		    	{
		    		if(posters.get(i).get(j).getItemImage()!=null)
			    	{
		    			posters.get(i).get(j).getItemImage().recycle();
			    	}
		    	}
		    	
		    }
			posters.clear();  
			
		}
	    posters=null; 
		
	} 
	/**
	 * Maps each button to a handler message. The play switch sends pause when isPlaying reports
	 * playing, and any unlisted id is sent as the message code itself.
	 */
	public void onClicked(View v)
	{
		switch (v.getId()) { 
		case R.id.radio_switch:
			if( isPlaying() )
            	handler.sendEmptyMessage(PosterManager.MSG_RADIO_SWITCH_PAUSE_FROM_POSTS);
	        else
	           handler.sendEmptyMessage(PosterManager.MSG_RADIO_SWITCH_PLAY_FROM_POSTS);  
			break;
		case R.id.pChanel:
			handler.sendEmptyMessage(PosterManager.MSG_CHANEL_ENTER);
			break;
		case R.id.ps_back:
			Application.postersManager.back();
			break;
		default:
			handler.sendEmptyMessage(v.getId());
			break;
		}
	}
	public boolean isPlaying()
	{ 
		// The tag holds "PLAY" or "PAUSE" as set by changeSwitch. No tag or "PAUSE" counts as not
		// playing, and any other tag counts as playing.
		return (radio_switch.getTag()==null)||radio_switch.getTag().equals("PAUSE")?false:true;
	}
	/**
	 * Shows the pause image while playing and the play image while paused, and stores the state in
	 * the tag that isPlaying reads.
	 */
	public void changeSwitch(boolean play)
	{
		if(play)
		{
			radio_switch.setBackgroundResource(R.drawable.switch_pause);
			radio_switch.setTag("PLAY");
		}
		else
		{
			radio_switch.setBackgroundResource(R.drawable.switch_play);
			radio_switch.setTag("PAUSE");
		}
	}
	 /**
	  * One gallery item per page, laid out as four image slots; every item id is 0.
	  */
	 private class MyAdapter extends BaseAdapter {  
	    	
	    	
	        private LayoutInflater layoutInflater = null;
	        
	        public MyAdapter(Context context) 
	        { 
	          layoutInflater = LayoutInflater.from(context);
	        } 
	        
	        public int getCount() 
	        {
	          return getData().size();
	        } 
	        
	        public Object getItem(int position) 
	        {
	          return getData().get(position);
	        } 
	        
	        public long getItemId(int position) 
	        {
	          return 0;
	        } 
	        
	        public View getView(int position, View convertView, ViewGroup parent) 
	        { 
	             // Building a page other than the one last recorded re-enables the overlay that a
	             // touch on the progress bar suppressed.
	             if(position!=sign)
	             {
				    	Log.e("getView","position:"+position+" sign:"+sign);
				    	isDiss=false;
				    	
				    } 
	             Gallery.LayoutParams param=new Gallery.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
	             ViewHolder holder ;
	             if(convertView == null) { 
	                 holder = new ViewHolder(); 
	                 convertView = layoutInflater.inflate(R.layout.posters_item, null); 
	                 holder.image1=(ImageView)convertView.findViewById(R.id.p_img01); 
	                 holder.image2=(ImageView)convertView.findViewById(R.id.p_img02);
	                 holder.image3=(ImageView)convertView.findViewById(R.id.p_img03);
	                 holder.image4=(ImageView)convertView.findViewById(R.id.p_img04);
	                 convertView.setTag(holder); 
	             } else { 
	                 holder = (ViewHolder)convertView.getTag(); 
	             }  
	                 // Decoding can run out of memory; the error is caught below and the view is
	                 // returned as far as it was filled.
	                 try {
	                	 
	                	
	                if(position<posters.size())
	                {
	                	// sign records the page last built, for the loading overlay.
	                	sign=position;
	                	// Reaching the last page asks for the next batch. With 5 pages, building
	                	// position 4 sends MSG_POSTERS_ADD_DATA.
	                	if(position==posters.size()-1)
	               		    handler.sendEmptyMessage(PosterManager.MSG_POSTERS_ADD_DATA);
		                
		                List<PostersModel> item=posters.get(position);
		              
		                // The current page is decoded from disk again on every build, setting each
		                // entry's image to whatever fitSizePic returns, which can be null.
		                for(int i=0;i<4;i++)
		                {
		                	// A page may hold fewer than four entries, such as the last one.
		                	if(position<posters.size()&&position>=0&&i<posters.get(position).size()&&posters.get(position).get(i)!=null)
		                	posters.get(position).get(i).setItemImage(fitSizePic(position,i));
		                	
		                }
		                // The overlay is hidden first and shown again below for any slot whose
		                // decode gave null.
		                dismissProgress();  
		               
		                // Entry i of the page goes to image view i+1, and an entry without an
		                // image gets the placeholder. Entries past the fourth are not drawn.
		                for(int i=0;i<item.size();i++)
	                    {
		               
		                
		                	if(i==0)
	                		{
		                		if(posters.get(position).get(i).getItemImage()==null)
			                	{
				                	
		                			showGetingImage();
		                			
		                			holder.image1.setImageBitmap(bmp);
				                	
			                	}
		                		else
			                		holder.image1.setImageBitmap(item.get(i).getItemImage());
	                		}
		                	else  if(i==1)
	                		{
		                		if(posters.get(position).get(i).getItemImage()==null)
			                	{showGetingImage();
			                		holder.image2.setImageBitmap(bmp);
				                	
			                	}
			                	else
			                		holder.image2.setImageBitmap(item.get(i).getItemImage());
		                		
	                		}
		                	else  if(i==2)
	                		{
		                		if(posters.get(position).get(i).getItemImage()==null)
			                	{showGetingImage();
			                		
			                		holder.image3.setImageBitmap(bmp);
				                	
			                	}
			                	else
			                		holder.image3.setImageBitmap(item.get(i).getItemImage()); 
		                		
	                		}
		                	else  if(i==3)
	                		{
		                		if(posters.get(position).get(i).getItemImage()==null)
			                	{showGetingImage();
			                		
			                		holder.image4.setImageBitmap(bmp);
				                	
			                	}
			                	else
			                		holder.image4.setImageBitmap(item.get(i).getItemImage()); 
		                		
	                		}
		                	
	                		
	                		
	                		


                        } 
		                // free the images of pages two steps away
		                for(int i=0;i<4;i++)
		                {
		                	// At position 3, pages 1 and 5 are recycled. Their image fields are
		                	// set to null so a later build of those pages decodes them again.
		                	if(position-2>=0&&i<posters.get(position-2).size()&&posters.get(position-2).get(i)!=null&&posters.get(position-2).get(i).getItemImage()!=null)
		                	{ 
		                		posters.get(position-2).get(i).getItemImage().recycle();
			                        posters.get(position-2).get(i).setItemImage(null);
		                	
		                	}
		                	if(position+2<posters.size()&&i<posters.get(position+2).size()&&posters.get(position+2).get(i)!=null&&posters.get(position+2).get(i).getItemImage()!=null)
		                	{
		                		
		                		posters.get(position+2).get(i).getItemImage().recycle();
			                        posters.get(position+2).get(i).setItemImage(null);
		                	
		                	}
		                	
		                	
		                }
		                // preload the images of the neighbouring pages
		                for(int i=0;i<4;i++)
		                {
		                	// Only entries still without an image are decoded, so a neighbour that
		                	// is already loaded keeps its bitmap.
		                	if(position+1<posters.size()&&i<posters.get(position+1).size()&&posters.get(position+1).get(i)!=null&&posters.get(position+1).get(i).getItemImage()==null)
		                	{ 
		                		
		                		posters.get(position+1).get(i).setItemImage(fitSizePic(position+1,i));
		                		
		                	}
		                	
		                	if(position-1>=0&&i<posters.get(position-1).size()&&posters.get(position-1).get(i)!=null&&posters.get(position-1).get(i).getItemImage()==null)
		                	{ 
		                		
		                		posters.get(position-1).get(i).setItemImage(fitSizePic(position-1,i));
		                		
		                	}
		                	
		                }
	                }
	                // Sizes the item to fill the gallery, so one page shows at a time.
	                convertView.setLayoutParams(param);
	                System.gc();
	                System.gc();
	                } catch (OutOfMemoryError e) {
					e.printStackTrace();
					System.gc();

				}
	            
	            
	            return  convertView;
	        } 
	    }
	 /**
	  * Holds the four image views of one inflated item in its tag, so a reused convertView skips
	  * findViewById.
	  */
	 public final static class ViewHolder 
     {
      
      public ImageView image1; 
      public ImageView image2;
      public ImageView image3;
      public ImageView image4;
     }

	/**
	 * The adapter reads this list on every call, so a list passed to setData is used by later
	 * builds.
	 */
	public List<List<PostersModel>> getData() {
		return posters;
	}

	public void setData(List<List<PostersModel>> posters) {
		this.posters = posters;
	}

	public BaseAdapter getAdapter() {
		return adapter;
	} 
	/**
	 * Hides the overlay at once, unlike dismissGettingImage, which fades it.
	 */
	public void dismissProgress()
	{
		
		getImageLayout.setVisibility(View.GONE);
	}

	/**
	 * Only stores the field; the gallery keeps the adapter attached in the constructor.
	 */
	public void setAdapter(MyAdapter adapter) {
		this.adapter = adapter;
	}

	public Gallery getListView() {
		return pGallery;
	}
	/**
	 * Every size band sets a sample size, which decodeByteArray uses, so a larger file decodes
	 * smaller.
	 */
	public static Bitmap fitSizePic(byte[] data) 
	{
		    BitmapFactory.Options opts = new BitmapFactory.Options();
		   
		    // Each band maps file size to a sample size. A 100000-byte file falls in the 50–300k
		    // band and gets 4, which decodes at a quarter of the width and height.
		    if(data.length < 20480) 
		    { // 0-20k
			    opts.inSampleSize = 2;
		    } else if(data.length < 51200) 
		    {   
			    opts.inSampleSize = 2;
		    } else if(data.length < 307200) 
		    {
				    // 50-300k
		    	opts.inSampleSize = 4;
		    } else if(data.length < 819200) 
		    { 
		    	opts.inSampleSize = 6;
		    } else if(data.length < 1048576) 
		    {
		    	opts.inSampleSize = 8;
		    } else 
		    {
		    	opts.inSampleSize = 10;
		    } 
		    
		    Bitmap resizeBmp=null ;
			// Returns null when decoding fails or runs out of memory.
			try {
				resizeBmp = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				resizeBmp=null ;
				System.gc();

			}
			return resizeBmp;
	  } 
	  /**
	   * Decodes entry y of page x at full size from the path PosterManager.imgs_posters holds for
	   * its big image key. It returns null when x is past the last page, no path is known, or
	   * memory runs out.
	   */
	  public Bitmap fitSizePic(int x,int y) 
		{
			Bitmap resizeBmp= null ;
			if(x>=posters.size())
			{
				return resizeBmp;
			}
			try{
				if(PosterManager.imgs_posters.get(posters.get(x).get(y).getBigImage())==null)
				 return resizeBmp;
				
				else
				resizeBmp = BitmapFactory.decodeFile( PosterManager.imgs_posters.get(posters.get(x).get(y).getBigImage()));
				
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				resizeBmp=null ;
				System.gc();

			}
			return resizeBmp;
	  } 
	  /**
	   * Page last built by the adapter, or -1 before any page is built.
	   */
	  public  int sign=-1;
	  /**
	   * Set when the user dismisses the overlay; it blocks showGetingImage until a different page
	   * is built.
	   */
	  boolean isDiss=false;
	  View getImageLayout=null;ProgressBar pb; Button back;
	  public void showGetingImage()
	  {
		  if(!isDiss)
		  {
			  pb.requestFocus();
			  getImageLayout.setVisibility(View.VISIBLE);
			 
		  }
	  }
	  private  void dismissGettingImage()
	  {
		  Log.e("dismissGettingImage","dismissGettingImage");
		  // Fades the overlay out over 800 ms and hides it only when the animation ends, so it
		  // stays visible during the fade.
		  AlphaAnimation fadeOut=new AlphaAnimation(1.0f,0.0f); 
		  fadeOut.setDuration(800);
		  fadeOut.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					getImageLayout.setVisibility(View.GONE);
				}
			});
		  getImageLayout.startAnimation(fadeOut);
	  }
	  public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
		 
			// Each selection cancels any pending request and schedules a new one 200 ms later that
			// carries the position, so a quick fling sends only the final page. Nothing is sent
			// when Utils reports no network.
			if(Utils.isNetworkValidate())
    		{
				handler.removeMessages(PosterManager.MSG_POSTERS_INIT_POSITION_IMG);
		     	handler.sendMessageDelayed(handler.obtainMessage(PosterManager.MSG_POSTERS_INIT_POSITION_IMG,position,0),200);
    		}
		 
	 
	  }
	  public void onNothingSelected(AdapterView<?> parent) {
	  }
	  @Override
		public void OnClickPlace(int i) {
		  // i is the slot index within the selected page. Each case returns when the page has no
		  // poster at that slot, and slot 0 and unknown values are sent without a check.
		  int page = pGallery.getSelectedItemPosition();
		  // The page is the gallery's current selection. Nothing is sent when there is no
		  // selection (-1) or when the list is null or too short.
		  if(posters==null||posters.size()<=page||page<0)
			  return;
		  switch (i) {
		  case 1:
		  {
			  if(posters.get(page)==null||posters.get(page).size()<=1) return; 
			
			 
			  break;
		  }
		  case 2:
		  {
			  if(posters.get(page)==null||posters.get(page).size()<=2) return; 
			
			  break;
		  }
		  case 3:
		  {
			  if(posters.get(page)==null||posters.get(page).size()<=3) return; 
			
			  break;
		  }
		 
		  default:
			
			  break;
		  
		}
		// The poster id goes in arg1 of MSG_POSTER_ENTER.
		handler.sendMessage(handler.obtainMessage(PosterManager.MSG_POSTER_ENTER,posters.get(page).get(i).getId(),0));
			
			
		}
	  
	 

}
