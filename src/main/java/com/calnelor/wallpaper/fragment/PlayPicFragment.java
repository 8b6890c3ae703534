/*
 * Shows four picture-tool buttons. Three of them only show a toast saying the feature comes in a
 * later release. The header-photo button records a tracer event and opens HeaderPhotoActivity in
 * camera mode. The Context and Tracer are set in onCreate and used by the click handlers that
 * initUI attaches during onCreateView.
 */
package com.calnelor.wallpaper.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.calnelor.wallpaper.R;
import com.calnelor.wallpaper.activity.HeaderPhotoActivity;
import com.calnelor.wallpaper.utils.Tracer;

public class PlayPicFragment extends Fragment {
	private Tracer tracer;
    private String TAG = getClass().getSimpleName();
    /**
     * This is static, so it holds the activity of whichever instance last ran onCreate, and prompt
     * passes it to the toast.
     */
    private static Context mContext;
    private ImageView watermark_img,header_photo_img,sticker_img,postcard_img;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        tracer = new Tracer(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.fragment_play_pic, null);
		initUI(mView);
		return mView;
	}

    /**
     * Shared by the watermark, sticker and postcard buttons.
     */
    private void prompt() {
		Toast.makeText(mContext, "此功能下版发布，敬请期待!",
				Toast.LENGTH_SHORT).show();
	}
    
    private void initUI(View view) {
		watermark_img = (ImageView) view.findViewById(R.id.watermark_img);
		watermark_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				prompt();
			}
		});
		header_photo_img = (ImageView) view.findViewById(R.id.header_photo_img);
		header_photo_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks are turned off before tracing and launching, then turned back on in the
				// same handler after startActivity returns.
				header_photo_img.setClickable(false);
				tracer.trace("1602019", "4");
				Intent intent = new Intent();
				intent.setClass(getActivity(), HeaderPhotoActivity.class);
				// The coming_type extra tells HeaderPhotoActivity which entry mode to use, here
				// TYPE_CAMERA.
				intent.putExtra("coming_type", HeaderPhotoActivity.TYPE_CAMERA);
				getActivity().startActivity(intent);
				header_photo_img.setClickable(true);
			}
		});
		sticker_img = (ImageView) view.findViewById(R.id.sticker_img);
		sticker_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				prompt();
			}
		});
		postcard_img = (ImageView) view.findViewById(R.id.postcard_img);
		postcard_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				prompt();
			}
		});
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
    }
    
    public static void getData(){
    	
    }
    
    public static void clearData(){
    	
    }
}
