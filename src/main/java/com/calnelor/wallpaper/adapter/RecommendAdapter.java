/*
 * Binds RecommendInfo entries to list rows showing an icon, a name and a description, and keeps
 * each icon as a file under MyDirectory.RECOMMEND_APPLICATIONS named by the last segment of its
 * url. getView shows a cached icon from that file, or else starts a DownloadTask. The task writes
 * the file on a background thread and then, on the UI thread, loads it into the icon view only if
 * the view still asks for that path. Each getView call also installs a click listener on the whole
 * list view, which opens the store url of the clicked entry.
 */
package com.calnelor.wallpaper.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calnelor.wallpaper.R;
import com.calnelor.wallpaper.constant.MyDirectory;
import com.calnelor.wallpaper.entities.DataHolder;
import com.calnelor.wallpaper.entities.RecommendInfo;
import com.calnelor.wallpaper.utils.BitmapUtil;
import com.calnelor.wallpaper.utils.TextTypeface;
import com.calnelor.wallpaper.utils.YokaLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class RecommendAdapter extends BaseAdapter {
    
    private static final String TAG = "RecommendAdapter";
    
    private ArrayList<RecommendInfo> recommendList;
    
    private LayoutInflater layoutInflater;
    
    private Typeface lanting;
    
    private Context context;

    private ListView recommend_list_view;
    
    public RecommendAdapter(Context context, ArrayList<RecommendInfo> recommendList,
            LayoutInflater layoutInflater, ListView recommend_list_view) {
        this.context = context;
        this.recommendList = recommendList;
        this.layoutInflater = layoutInflater;
        this.recommend_list_view = recommend_list_view;
        // Typeface index 1 is applied only to the description text, once, when a row view is first
        // built.
        this.lanting = TextTypeface.getTypeface(context, 1);

    }
    
    @Override
    public int getCount() {
        return recommendList.size();
    }
    
    @Override
    public RecommendInfo getItem(int position) {
        return recommendList.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder = null;
        RecommendInfo recommendInfo = recommendList.get(position);
        if (view == null) {
            viewHolder = new ViewHolder();
            // A view passed in is reused with its ViewHolder tag, so the lookups and the typeface
            // setup only run for newly inflated rows.
            view = layoutInflater.inflate(R.layout.layout_recommend_item, null);
            viewHolder.recommend_app_icon = (ImageView) view.findViewById(R.id.recommend_app_icon);
            viewHolder.recommend_app_name = (TextView) view.findViewById(R.id.recommend_app_name);
            viewHolder.recommend_app_description = (TextView) view
                    .findViewById(R.id.recommend_app_description);
            viewHolder.recommend_app_description.setTypeface(lanting);
            
            view.setTag(viewHolder);
        } else {
             viewHolder = (ViewHolder) view.getTag();
        }
        
        String iconUrl = recommendInfo.getIconImg();
        String localIconImagePath = MyDirectory.RECOMMEND_APPLICATIONS
                + iconUrl.substring(iconUrl.lastIndexOf(File.separator), iconUrl.length());
        File file = new File(localIconImagePath);
        // The icon view names the icon its row now wants, so that a download finishing after the
        // row was recycled for another app leaves it alone.
        viewHolder.recommend_app_icon.setTag(localIconImagePath);
        // An icon already on disk is shown straight away. Otherwise the default icon stands in
        // while a background download writes it to the same path and sets it when done.
        if (file.exists()) {
           
            Bitmap loadLocalBitmap = BitmapUtil.loadLocalBitmap(context, localIconImagePath);
            viewHolder.recommend_app_icon.setImageBitmap(loadLocalBitmap);
        }else{
            viewHolder.recommend_app_icon.setImageResource(R.drawable.app_icon);
            DataHolder holder = new DataHolder();
            holder.setIconImageView(viewHolder.recommend_app_icon);
            holder.setIconUrl(iconUrl);
            holder.setLocalIconImagePath(localIconImagePath);
            
            new DownloadTask().execute(holder);
        }

        viewHolder.recommend_app_name.setText(recommendInfo.getName());
        viewHolder.recommend_app_description.setText(recommendInfo.getDescription());
        // Every bind replaces the list view's single listener. Each replacement reads
        // recommendList at click time, so the result does not depend on which bind set it last.
        recommend_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				YokaLog.d(TAG, "position  "+position);
				// The list position is reduced by one before indexing, so list position 1 opens
				// the first entry.
				RecommendInfo recommendInfo=recommendList.get(position-1);
				String storeUrl = recommendInfo.getStoreUrl();
				// A null or blank store url makes the click do nothing.
				if (StringUtils.isNotBlank(storeUrl)) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl));
					context.startActivity(intent);
				}
			}
		});
        return view;
    }
    
    private final class ViewHolder {
        private ImageView recommend_app_icon;
        private TextView recommend_app_name;
        private TextView recommend_app_description;
    }
    
    /**
     * Returns the same DataHolder it was given only when the response is HTTP 200. Any other
     * status gives null, writes no file, and leaves the default icon in place.
     */
    private class DownloadTask extends AsyncTask<DataHolder, Void, DataHolder> {
        
        @Override
        protected DataHolder doInBackground(DataHolder... params) {
            
            DataHolder holder = null;
            
            HttpClient client = new DefaultHttpClient();
            try {
                HttpGet get = new HttpGet(params[0].getIconUrl());
                HttpResponse response = client.execute(get);
                if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                    HttpEntity entity = response.getEntity();
                    if (entity != null) {
                        File file = new File(params[0].getLocalIconImagePath());
                        // Writes straight to the final cache path, so the file exists from this
                        // point; a missing parent directory makes this constructor throw into the
                        // catch below.
                        FileOutputStream fos = new FileOutputStream(file);
                        try {
                            InputStream is = entity.getContent();
                            // Copies the response body in 2048-byte chunks until read returns -1.
                            byte[] buf = new byte[2048];
                            int temp = 0;
                            while ((temp = is.read(buf)) != -1) {
                                fos.write(buf, 0, temp);
                            }
                            is.close();
                            fos.flush();
                        } finally {
                            fos.close();
                        }
                    }
                    
                    if (entity != null) {
                        // Consumes whatever is left of the entity so its connection is released
                        // before the client shuts down.
                        entity.consumeContent();
                    }
                    
                    // Reached only after the whole body was written and flushed, so a non-null
                    // result always has a complete file behind it.
                    holder = params[0];
                }
            } catch (Exception e) {
                // a failed download leaves holder null, and no part of the icon on disk for a
                // later bind to take as cached
                new File(params[0].getLocalIconImagePath()).delete();
            } finally {
                // Each task creates its own client, so its connection manager is shut down whether
                // or not the download succeeded; that also releases a response stream left open.
                client.getConnectionManager().shutdown();
            }
            
            return holder;
        }
        
        @Override
        protected void onPostExecute(DataHolder result) {
            super.onPostExecute(result);
            // A null result, or an image view now showing another row, is left unchanged.
            if (null != result && result.getLocalIconImagePath().equals(result.getIconImageView().getTag())) {
                
                // The bitmap is decoded from the file just written, on the UI thread.
                Bitmap loadLocalBitmap = BitmapUtil.loadLocalBitmap(RecommendAdapter.this.context,
                        result.getLocalIconImagePath());
                result.getIconImageView().setImageBitmap(loadLocalBitmap);
            }
        };
        
    }
}
