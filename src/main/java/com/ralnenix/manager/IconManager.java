/*
 * Manager whose hooks are all empty: building it only stores the context, and showDC does nothing.
 */
package com.ralnenix.manager;

import android.content.Context;

public class IconManager  extends BaseManager {
 
	public IconManager(Context c) {
		super(c);
	}

	@Override
	public void initDC() {
		
	}

	@Override
	public void initHandler() {
		
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void showDC() {
		
	}

}
