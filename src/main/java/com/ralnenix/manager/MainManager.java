/*
 * Keeps the main screen's category tabs and a cache of station lists keyed by category id, and
 * keeps MainDC in step with both. initData loads them from RadioManagerEngine's database, or seeds
 * and stores the defaults when it holds no categories. Handler messages change the selected tab (a
 * static index), open other managers' screens, or play a station. Public mutators edit the tab
 * list and cache, then refresh the header or grid. radiomedels usually refers to the same list
 * object as a cache entry, so edits through either are shared.
 */
package com.ralnenix.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.ralnenix.dc.BaseDC;
import com.ralnenix.dc.MainDC;
import com.ralnenix.engine.RadioManagerEngine;
import com.ralnenix.model.ClassificationModel;
import com.ralnenix.model.RadioModel;
import com.ralnenix.radio.Application;
import com.ralnenix.radio.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MainManager extends BaseManager {
	
    private RadioManagerEngine radioEngine=null;


	/**
	 * The list shown in the grid. After initData it refers to the last category's cached list.
	 */
	public List<RadioModel> radiomedels=null;
	/**
	 * Static, so it is shared by all instances; it indexes classificationModels to mark the
	 * selected tab.
	 */
	private static int classificatioPosition=0;
	public  List<ClassificationModel> classificationModels=new ArrayList<ClassificationModel>();
	/**
	 * Every category added through headNotifyDataSetChanged starts here with an empty list.
	 */
	public Map<Integer,List<RadioModel>> cache=new HashMap<Integer,List<RadioModel>>();
	public MainDC mainDC;
	public MainManager(Context _context) {
		super(_context);
	}
	@Override
	public void initDC() {
		mainDC = new MainDC(context, R.layout.main,handler);
		mainDC.initAdapter();
	}
	
//粗略添加
	public void headNotifyDataSetChanged(ClassificationModel cm)
	{
	   // The copy is unchecked so the new tab is not selected, but it shares cm's child reference.
	   ClassificationModel othercm=new ClassificationModel();
	   othercm.id=cm.id;
	   othercm.checked=false;
	   othercm.child=cm.child;
	   othercm.name=cm.name;
	   othercm.type=cm.type;
	   classificationModels.add(othercm);
	   cache.put(cm.id, new ArrayList<RadioModel>());
	   mainDC.headNotifyDataSetChanged(classificationModels);
	}
//粗略重命名
	public void reNameheadNotifyDataSetChanged(ClassificationModel cm)
	{
	  // Every tab with a matching id is renamed, not only the first.
	  for(int i=0;i<classificationModels.size();i++)
	  {
	     if(classificationModels.get(i).id==cm.id)
	     {
	    	 classificationModels.get(i).name=cm.name;
	     }
	  }
	   mainDC.headNotifyDataSetChanged(classificationModels);
	}
	//粗略删除
	public void headNotifyDataSetChangedDel(ClassificationModel cm)
	{
		classificationModels.remove(cm);
	    List<RadioModel> rmlists=radioEngine.queryRadioAll(cm);
	    	// The stored stations are stripped from the cached list before the entry itself is
	    	// dropped.
	    	cache.get(cm.id).removeAll(rmlists);
	        cache.remove(cm.id);
	    mainDC.headNotifyDataSetChanged();
	}
	public void headNotifyDataSetChangedRadioDel(List<RadioModel> rms)
	{
		// Stations leave both the shown list and their parents' cache lists; the grid is redrawn
		// only for the first station's parent.
		radiomedels.removeAll(rms);
	   	for(int i=0;i<rms.size();i++)
	   	{
	   		RadioModel rm=rms.get(i);
	   		cache.get(rm.parentid).remove(rm);
	   	}
	   	if(rms.size()>0)
	   	  mainDC.gridViewNotifyDataSetChanged(cache.get(rms.get(0).parentid));
	   	mainDC.headNotifyDataSetChanged();
	}
	public void gridViewNotifyDataSetChanged(RadioModel rm)
	{
		// Placement: category 1 inserts before its last item, with max keeping index 0 for an
		// empty list; the shown category inserts at radiomedels.size()-1; ids 7 and above append;
		// others insert before the last item. For example, a hidden category 3 holding 5 items
		// takes the new one at index 4, so the old last item, such as a trailing "更多..." entry,
		// stays last.
		if(rm.parentid==1)
		{
			//默认分类：插入到最后一项之前
			   cache.get(rm.parentid).add(Math.max(0,cache.get(rm.parentid).size()-1),rm);
		}else if(cache.get(rm.parentid)!=null&&cache.get(rm.parentid).size()>0)
		{
			if(radiomedels !=null&&radiomedels.size()>0&&radiomedels.get(0).parentid==rm.parentid)
			{
				// 当前显示的分类：插入到倒数第二个位置
				cache.get(rm.parentid).add(radiomedels.size()-1,rm);
			}else if(cache.get(rm.parentid).size()>0)
			{
				if(rm.parentid>=7)
				{
					cache.get(rm.parentid).add(rm);
				}else
				{
					cache.get(rm.parentid).add(cache.get(rm.parentid).size()-1,rm);
				}
			}else
			{
				cache.get(rm.parentid).add(rm);
			}
		}else // 列表为空
		{
			// A missing or empty cache entry is replaced by a fresh list holding only this
			// station.
			List<RadioModel> models=new ArrayList<RadioModel>();
			models.add(rm);
			cache.put(rm.parentid, models);
		}
		// The grid is redrawn only when the selected tab is the station's category.
		if(classificationModels.get(classificatioPosition).id==rm.parentid)
		{
		  mainDC.gridViewNotifyDataSetChanged(cache.get(rm.parentid));
		}
	}
	@Override
	public void initHandler() {
			handler = new Handler() {
			public void handleMessage(Message msg) {
				
					switch (msg.what) {
	                // 分类按钮
					case 11:
						clickClassification(msg);
						break;
					case 10:
						// Every tab of type 0 becomes type 1, and so does the tab at arg1, so no
						// tab is left with type 0.
						int positon=msg.arg1;
						for(int i=0;i<classificationModels.size();i++)
						{
							if(classificationModels.get(i).type==0)
							{
								classificationModels.get(i).type=1;
							}
						}
						classificationModels.get(positon).type=1;
						mainDC.headNotifyDataSetChanged();
						break;
					case 13:
						nextClassification(msg);
						break;
					case 1:
						Application.localManager.showDC();
						break;
					case 2:
						   Application.playManager.isFromMain=true;
						   Application.playManager.showDC();
						break;
					case 3:
						Application.radioManager.showDC();
                        break;	
					case 4:
						Application.searchManager.showDC();
						break;	
					case 5:
						Application.setManager.showDC();
						break;
					case 6:
						Application.reserveManager.showDC();
						break;
					case 8:
						Application.userManager.showDC();
						break;
					// 点击节目台：“更多...”进入分类搜索，否则在线播放
					case 12:
					 	int gridposition=msg.arg1;
					 	// A "更多..." entry opens search, briefly shows its info text, and searches
					 	// for that text; any other station plays online.
					 	if(radiomedels.get(gridposition).name.equals("更多..."))
					 	{
					 	   Application.searchManager.isFrom_bottom = false;
					 	   Application.searchManager.showDC();
					 	   Toast.makeText(context,radiomedels.get(gridposition).info, Toast.LENGTH_LONG).show();
						   Application.searchManager.searchClassfictionRadio(radiomedels.get(gridposition).info);
					 	}else
					 	   Application.playManager.playOnline(radiomedels.get(gridposition));
						 break;	
				}
			}
		};
	}
	@Override
	public void showDC() {
		enterDC(mainDC);
		
	}
	public BaseDC getMainDC()
	{
		return mainDC;
	}
	@Override
	public void initData() {
		// 获取数据库数据  - 对象
		// 刷新节目台界面数据源
		radioEngine=new RadioManagerEngine();
		List<ClassificationModel> dataBaseModels=radioEngine.queryClassificationall();
		 // Seeding path: each default category's initial stations are cached and written to the
		 // database with it.
		 if (dataBaseModels.size()==0) // 数据库内没有数据时写入默认分类和节目台
		 {
		   classificationModels=radioEngine.getDefalutModels();
		   for (int i = 0; i < classificationModels.size(); i++) {
			   ClassificationModel cm=classificationModels.get(i);
			   radiomedels=radioEngine.getInitData(cm);
			   cache.put(cm.id, radiomedels);
			   radioEngine.insertClassification(cm);
			   radioEngine.insertRadioList(radiomedels);
			   
		   }
		 }else // 刷新缓存里面的数据
		 {
			 classificationModels=dataBaseModels;
			 for (int i = 0; i < classificationModels.size(); i++) {
			   ClassificationModel cm=classificationModels.get(i);	
			   radiomedels=radioEngine.queryRadioAll(cm);
			   RadioModel temprm=null;
			   if(radiomedels.size()>0)
			   {
				   for (int j = 0; j < radiomedels.size(); j++) {
					   RadioModel rm=radiomedels.get(j);
					   // If several entries are named "更多...", the last one found is kept.
					   if(rm.name.trim().equals("更多..."))
					   {
						 temprm=rm;
					   } 
				   }
				   // Type 0 keeps the "更多..." entry and moves it to the end; other types drop it;
				   // a type-0 list without one is left as it is.
				   if(cm.type!=0)
					   radiomedels.remove(temprm);
				   else if(temprm!=null){
					   radiomedels.remove(temprm);
					   radiomedels.add(temprm);
				   }
			   }
			   cache.put(cm.id, radiomedels);
			 }
		}
	
	}
	public List<RadioModel> getInitModels(int id)
	{
		// Returns null for an unknown id and also makes that the shown list.
		radiomedels = cache.get(id);
		return cache.get(id);
	}
	  // 单击切换节目台数据
		private void clickClassification(Message msg)
		{
			// An out-of-range arg1 wraps around, for example 7 with 5 tabs selects index 2.
			classificatioPosition = msg.arg1;
			if(classificatioPosition>=classificationModels.size())
			{
				classificatioPosition=classificatioPosition%classificationModels.size();
			}
			    radiomedels = cache.get(classificationModels.get(classificatioPosition).id);
			    for (int i = 0; i < classificationModels.size(); i++) {
				   if(i!=classificatioPosition)
				   classificationModels.get(i).checked=false;
			   }

				classificationModels.get(classificatioPosition).checked=true;
				// A null or empty cache entry gives the adapter a fresh empty list, while
				// radiomedels keeps the null or empty entry.
				if(radiomedels!= null&&radiomedels.size()>0)
				{
				   mainDC.changeGridViewAdapter(radiomedels);
				}
				else{
					List<RadioModel> tpl = new ArrayList<RadioModel>();
					mainDC.changeGridViewAdapter(tpl);
				}
				mainDC.headNotifyDataSetChanged();
		}
		
		// 下一个分类
		private void nextClassification(Message msg)
		{
			// Unlike clickClassification, arg1 is always reduced modulo the tab count.
			classificatioPosition=msg.arg1%classificationModels.size();
			for (int i = 0; i < classificationModels.size(); i++) {
				   if(i!=classificatioPosition)
				   classificationModels.get(i).checked=false;
			   }
				classificationModels.get(classificatioPosition).checked=true;
				radiomedels = cache.get(classificationModels.get(classificatioPosition).id);
				if(radiomedels!= null&&radiomedels.size()>0)
				{
				   mainDC.changeGridViewAdapter(radiomedels);
				}
				else{
					List<RadioModel> tpl = new ArrayList<RadioModel>();
					mainDC.changeGridViewAdapter(tpl);
				}
				mainDC.headNotifyDataSetChanged();
		}
		// 用新的节目台对象替换缓存中同id的节目台，并刷新界面
		public void ChangeIcon(List<RadioModel> models){
			// Matching is by station id, and each match is put back at the same index as the new
			// object. This first pass covers the first model's parent list only.
			for(int i=0; i<cache.get(models.get(0).parentid).size(); i++){
				for(int j=0; j<models.size(); j++) {
					if(models.get(j).id == cache.get(models.get(0).parentid).get(i).id){
						cache.get(models.get(0).parentid).remove(cache.get(models.get(0).parentid).get(i));
						cache.get(models.get(0).parentid).add(i, models.get(j));
					}
				}
			}
			Set<Integer> keys =  cache.keySet();
			// The second pass repeats the swap in every cached list, so a station present in
			// several categories is updated in all of them.
			for (Integer key : keys) {
				List<RadioModel> cachemodels = cache.get(key);
				for(int i=0; i<cachemodels.size(); i++){
					for(int j=0; j<models.size(); j++) {
						if(cachemodels.get(i).id == models.get(j).id){
							cachemodels.remove(cachemodels.get(i));
							cachemodels.add(i, models.get(j));
						}
					}
				}
			}
			mainDC.headNotifyDataSetChanged();
			// The grid is redrawn with radiomedels, which shows the swaps when it is one of the
			// cached lists.
			mainDC.changeGridViewAdapter(radiomedels);
		}
}
