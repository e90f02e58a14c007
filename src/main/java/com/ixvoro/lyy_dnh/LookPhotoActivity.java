/*
 * Shows one store photo: onCreate sets the title, hides the right-hand title view and passes the
 * photoUrl value read through getInt to ImageLoader, which loads it into the image view.
 */
package com.ixvoro.lyy_dnh;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvoro.lyy_dnh.util.ImageLoader;

/**
 * 查看门店照片（extra photoUrl）。
 */
public class LookPhotoActivity extends BaseActivity {

	private TextView title;// 标题控件
	private TextView tv_right;// 右边控件
	private ImageView ziv_lookphoto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_look_photo);
		title = getTe(R.id.title_text);
		tv_right = getTe(R.id.title_you);
		title.setText("门店照片");
		title.setTextColor(getResources().getColor(R.color.shen_color));
		tv_right.setVisibility(View.GONE);
		ziv_lookphoto = getImgview(R.id.ziv_lookphoto);
		ImageLoader.with(this, getInt("photoUrl"), ziv_lookphoto);
	}
}
