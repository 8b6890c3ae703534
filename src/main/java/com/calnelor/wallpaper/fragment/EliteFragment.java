/*
 * Shows the elite wallpaper list in a pull-down list view. onCreateView fills an EliteAdapter from
 * a cached file, and pull-to-refresh, load-more and getData ask the GetEliteWallpaperUtil
 * singleton for data. Results come back through the listener registered in onCreate, which
 * replaces the adapter's data and ends the refresh or load-more state. The static lastRefreshTime
 * is shared by every instance, limits getData to one automatic refresh per two minutes, and is
 * cleared in onDestroy.
 */
package com.calnelor.wallpaper.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.calnelor.wallpaper.R;
import com.calnelor.wallpaper.adapter.EliteAdapter;
import com.calnelor.wallpaper.constant.MyDirectory;
import com.calnelor.wallpaper.entities.EliteWallpaperStruc;
import com.calnelor.wallpaper.getDateUtils.GetEliteWallpaperUtil;
import com.calnelor.wallpaper.getDateUtils.GetGroupWallpaperUtil;
import com.calnelor.wallpaper.pulldown.PullDownView;
import com.calnelor.wallpaper.pulldown.ScrollOverListView;
import com.calnelor.wallpaper.utils.NetworkUtil;
import com.calnelor.wallpaper.utils.YokaLog;

import java.util.ArrayList;

public class EliteFragment extends Fragment implements PullDownView.OnPullDownListener {
    private Context mContext;
    private String TAG = EliteFragment.class.getSimpleName();
    private ScrollOverListView listView = null;
    private EliteAdapter adapter;
    private PullDownView pullDownView;
    /**
     * Milliseconds of the last getData check, where 0 makes the next check time out at once. It is
     * public and static, so it outlives the fragment until onDestroy resets it.
     */
    public static long lastRefreshTime = 0;
    private static ArrayList<EliteWallpaperStruc> dataList = new ArrayList<EliteWallpaperStruc>();
   
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		// The callbacks use adapter and pullDownView, which are only assigned in onCreateView, so
		// results must not arrive before the view exists. Registering here replaces whatever
		// listener the singleton held before.
		GetEliteWallpaperUtil.getInstance(mContext).setOnGetDataListener(new GetEliteWallpaperUtil.OnGetDataByIdListener() {

            @Override
            public void onGetDataSuccess(ArrayList<EliteWallpaperStruc> datalist) {
            	adapter.setData(datalist);
                // Both callbacks end the refresh animation if one is running and then call
                // notifyDidMore, so a pull-down and a load-more both leave their busy state
                // whichever one started the request.
                if (pullDownView.isRefreshing()) {
                    pullDownView.RefreshComplete();
                }
                pullDownView.notifyDidMore();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onGetDataError(int state) {
                if (pullDownView.isRefreshing()) {
                    pullDownView.RefreshComplete();
                }
                pullDownView.notifyDidMore();
                // NO_MORE switches the footer to its no-more view, and onRefresh switches it back
                // with changeMoreView(false).
                if (state == GetGroupWallpaperUtil.RequestDataState.NO_MORE) {
                    pullDownView.changeMoreView(true);
                }
            }
        });
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.fragment_elite, null);
		// The cache path is the app cache directory plus the suffix elite, so saved items are
		// listed before any network result.
		ArrayList<EliteWallpaperStruc> cacheDataLists = GetEliteWallpaperUtil.getInstance(mContext).readDateFromFile(MyDirectory.ALL_DATA_CACHE_PATH(mContext)+ "elite");		
		pullDownView = (PullDownView) mView.findViewById(R.id.main_pull_down_view);
        pullDownView.setBackgroundColor(Color.WHITE);
        listView = (ScrollOverListView) pullDownView.getListView();
        listView.setDividerHeight(0);
        listView.setBackgroundColor(Color.WHITE);
		adapter = new EliteAdapter(this, cacheDataLists);
		listView.setAdapter(adapter);
		pullDownView.setOnPullDownListener(this);
		return mView;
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
        lastRefreshTime = 0;
    }
    
    public void getData(){
    	// It scrolls to the top and shows the refreshing state before requesting, so the later
    	// success or error callback has a refresh to complete.
    	if(isRefreshTimeOut()){
    		listView.setSelection(0);
    		pullDownView.setRefreshing();
    		dataList = GetEliteWallpaperUtil.getInstance(mContext).getNewDate();
    	}
    }
    
    public void clearData(){
    	
    }

	@Override
	public void onRefresh() {
		dataList =GetEliteWallpaperUtil.getInstance(mContext).getNewDate();
		pullDownView.changeMoreView(false);
		if(!NetworkUtil.isNetworkAvailable(mContext)){
			Toast.makeText(mContext, "网络不给力", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onMore() {
		// The adapter's index is the paging position passed to the loader, and it is logged so
		// paging can be traced.
		dataList = GetEliteWallpaperUtil.getInstance(mContext).getMoreDate(adapter.getIndex());
		YokaLog.d(TAG, "获取index="+adapter.getIndex());
		if(!NetworkUtil.isNetworkAvailable(mContext)){
			Toast.makeText(mContext, "网络不给力", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void setCurrentTime(){
    	lastRefreshTime = System.currentTimeMillis();
    }

    private boolean isRefreshTimeOut() {
    	long newTime = System.currentTimeMillis();
    	// This returns true only when more than 120000 ms have passed, but the timestamp is
    	// updated on both branches. With lastRefreshTime 0, checks at t, t+90s and t+180s give
    	// true, false, false, because each gap is only 90 s.
    	if(newTime - lastRefreshTime > 2*60*1000){
    		setCurrentTime();
    		return true;
    	}else{
    		setCurrentTime();
    		return false;
    	}
    }
}
