package com.calnelor.wallpaper.view;

import android.support.v4.view.ViewPager;

/**
 * Because it is itself a ViewPager.OnPageChangeListener, an implementation receives page events
 * directly. setOnPageChangeListener supplies a separate listener for callers.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {  
	  
    /** 
     * 绑定ViewPager 
     * @param view 
     */  
    public void setViewPager(ViewPager view);  
      
    /** 
     * 绑定ViewPager 
     * @param view 
     * @param initialPosition 初始页 
     */  
    public void setViewPager(ViewPager view, int initialPosition);  
  
    /** 
     * 将当前页设置为所选定的页码 
     * @param item the new current page 
     */  
    public void setCurrentItem(int item);  
  
    /** 
     * 设置ViewPager的OnPageChangeListener.<br> 
     * @param listener 
     */  
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);  
  
    /** 
     * 通知当IndicatorView页面数据集改变的时候 
     */  
    public void notifyDataSetChanged();  
}
