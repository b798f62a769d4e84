/*
 * A BasePager whose constructors hand only the context to the base class; initView returns no view
 * and initData has an empty body.
 */
package telnoza.com.cn.peixunjia.pager;

import android.content.Context;
import android.view.View;

import telnoza.com.cn.peixunjia.base.BasePager;

public class InfoItemPager extends BasePager {
	public InfoItemPager(Context context,String columnId) {
		super(context);
	}
	
	public InfoItemPager(Context context) {
		super(context);
	}
	@Override
	public View initView() {
		return null;
	}
	@Override
	public void initData() {
		
	}
}
