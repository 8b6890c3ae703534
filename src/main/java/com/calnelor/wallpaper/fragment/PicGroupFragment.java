/*
 * Shows the picture-group category list in a pull-down list view, with a fixed header row and a
 * hidden footer. The fragment is both the GetPicGroupUtil listener and the pull-down listener.
 * getData, onRefresh and onMore store the list returned by the loader in dataList, and
 * onGetDataSuccess rebuilds the adapter from that field. The static lastRefreshTime limits getData
 * to one automatic refresh per two minutes, and manual pulls also restart that window.
 */
package com.calnelor.wallpaper.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.calnelor.wallpaper.R;
import com.calnelor.wallpaper.adapter.GroupAdapter;
import com.calnelor.wallpaper.entities.PicGroupStruc;
import com.calnelor.wallpaper.getDateUtils.GetPicGroupUtil;
import com.calnelor.wallpaper.pulldown.PullDownView;
import com.calnelor.wallpaper.pulldown.ScrollOverListView;
import com.calnelor.wallpaper.utils.NetworkUtil;
import com.calnelor.wallpaper.utils.TextTypeface;
import com.calnelor.wallpaper.utils.YokaLog;

import java.util.ArrayList;

public class PicGroupFragment extends Fragment implements GetPicGroupUtil.OnGetPicGroupListener,PullDownView.OnPullDownListener {
    public Context mContext;
    private String TAG = getClass().getSimpleName();
    ScrollOverListView listView ;
    private PullDownView pullDownView;
    /**
     * Holds the list last returned by the loader. onGetDataSuccess builds its adapter from this
     * field, so it must be assigned before a success callback arrives.
     */
    private ArrayList<PicGroupStruc> dataList = new ArrayList<PicGroupStruc>();
    public static long lastRefreshTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        GetPicGroupUtil.getInstance(mContext).setOnGetDataListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first adapter is filled from cached groups, so the list is not empty before a
        // network result.
        ArrayList<PicGroupStruc> dataLists = GetPicGroupUtil.getInstance(mContext).readDateFromFile();
        View mView = inflater.inflate(R.layout.fragment_pic_group, null);
		pullDownView = (PullDownView) mView.findViewById(R.id.group_pull_down_view);
		listView = (ScrollOverListView) pullDownView.getListView(); 
        listView.setDividerHeight(0);
        listView.setBackgroundColor(Color.WHITE);
		View mHeaderView = inflater.inflate(R.layout.group_listview_header_view, null);
		// The header becomes the first list item above the group rows, and its title reads "All
		// categories".
		listView.addHeaderView(mHeaderView);
		TextView txttitle = (TextView) mHeaderView.findViewById(R.id.group_left_img);
		txttitle.setText("全部分类");
		txttitle.setTypeface(TextTypeface.getTypeface(mContext, 1));
		listView.setAdapter(new GroupAdapter(this, dataLists));
		pullDownView.setOnPullDownListener(this);
		pullDownView.setHideFooter();
		pullDownView.setBackgroundColor(Color.WHITE);
		return mView;
	}
    
    public ScrollOverListView getListView(){
    	return listView;
    }
    
    @Override
    public void onStart() {
        super.onStart();
    }

	@Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the shared timestamp lets the next instance's first getData refresh at once.
        lastRefreshTime = 0;
    }

    @Override
    public void onGetDataSuccess() {
        if (pullDownView.isRefreshing()) {
            pullDownView.RefreshComplete();
        }
        pullDownView.notifyDidMore();
        // A new GroupAdapter is set instead of notifying the old one, which swaps the cached list
        // for dataList.
        listView.setAdapter(new GroupAdapter(this, dataList));
        YokaLog.d(TAG, "------------------------刷新结束！"+dataList.size());
    }

    @Override
    public void onGetDataError() {
        // Errors only end the busy states, and the list keeps whatever adapter it already had.
        if (pullDownView.isRefreshing()) {
            pullDownView.RefreshComplete();
        }
        pullDownView.notifyDidMore();
    }
    
    public void getData(){
    	if(isRefreshTimeOut()){
    		listView.setSelection(0);
    		pullDownView.setRefreshing();
    		dataList = GetPicGroupUtil.getInstance(mContext).getNewDate();
    	}
    }
    
    public void clearData(){
    	
    }

	@Override
	public void onRefresh() {
		dataList = GetPicGroupUtil.getInstance(mContext).getNewDate();
		// Unlike getData, a manual refresh or load-more stamps the time directly, so a getData
		// call within two minutes of a pull does nothing.
		setCurrentTime();
		if(!NetworkUtil.isNetworkAvailable(mContext)){
			Toast.makeText(mContext, "网络不给力", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onMore() {
		dataList = GetPicGroupUtil.getInstance(mContext).getMoreDate();
		setCurrentTime();
		if(!NetworkUtil.isNetworkAvailable(mContext)){
			Toast.makeText(mContext, "网络不给力", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void setCurrentTime() {
		lastRefreshTime = System.currentTimeMillis();
	}

	private boolean isRefreshTimeOut() {
		long newTime = System.currentTimeMillis();
		// Both branches update the timestamp, so this measures time since the last call rather
		// than since the last refresh. With lastRefreshTime 0 the first call returns true, and a
		// call 30 s later returns false.
		if (newTime - lastRefreshTime > 2 * 60 * 1000) {
			setCurrentTime();
			return true;
		} else {
			setCurrentTime();
			return false;
		}
	}
}
