/*
 * Scans QR codes from camera preview frames. The surface callback or onResume opens the camera,
 * and requestPreviewFrame takes one frame. DecodeTask decodes that frame off the main thread with
 * ZXing, and onPostExecute then either asks for the next frame or passes the text to handleDecode.
 * The camera field and the decoding flag are shared by these steps and keep at most one decode
 * running. closeCamera, called from onPause, cancels the task and nulls the camera so late
 * callbacks stop.
 */
package com.ixvoro.lyy_dnh.zxing.view;

import android.content.Intent;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.ixvoro.lyy_dnh.BaseActivity;
import com.ixvoro.lyy_dnh.R;
import com.ixvoro.lyy_dnh.util.CommonClass;
import com.ixvoro.lyy_dnh.util.GsonUtil;
import com.ixvoro.lyy_dnh.util.ShowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫一扫：从相机预览帧里识别二维码。
 * 没有 extra（物流码查询）时，识别到就把内容放在 "result" 里返回并关闭；
 * type 为 "rcdj"（日常登记）时，接着 ewmlist（已录入的物流码 JSON 数组）连续扫描，
 * 重复的码不再加入，点"完成"把全部物流码的 JSON 数组放在 "result" 里返回。
 */
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback {

	private SurfaceView preview_view;
	private Button button_back;
	private TextView textview_title;
	private Button btn_tob;// 完成（日常登记）
	private Camera camera;
	/**
	 * Set once the preview surface exists; only then does onResume open the camera at once,
	 * otherwise it waits for surfaceCreated.
	 */
	private boolean hasSurface = false;
	/** 正在识别一帧，识别完才取下一帧 */
	private boolean decoding = false;
	private int previewWidth, previewHeight;
	/**
	 * Null when the intent has no "type" extra; every check uses "rcdj".equals(type), so null
	 * means the plain scan mode.
	 */
	private String type = "";
	/** 日常登记已扫（含带进来的）物流码 */
	private List<String> ewmlist = new ArrayList<String>();
	/**
	 * Kept so closeCamera can cancel a decode still running when the screen pauses.
	 */
	private DecodeTask decodeTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		preview_view = (SurfaceView) findViewById(R.id.preview_view);
		button_back = getBtn(R.id.button_back);
		textview_title = getTe(R.id.textview_title);
		btn_tob = getBtn(R.id.btn_tob);
		button_back.setOnClickListener(onClick);
		btn_tob.setOnClickListener(onClick);

		type = getIntent().getStringExtra("type");
		if ("rcdj".equals(type)) {
			String list = getIntent().getStringExtra("ewmlist");
			if (!TextUtils.isEmpty(list)) {
				// The parsed list replaces the empty default, so codes passed in count in the
				// title and are treated as duplicates.
				ewmlist = GsonUtil.GsonToList(list, String.class);
			}
			btn_tob.setVisibility(View.VISIBLE);
			showCount();
		} else {
			textview_title.setText("扫一扫");
			btn_tob.setVisibility(View.GONE);
		}
	}

	/** 标题上显示已扫的件数 */
	private void showCount() {
		textview_title.setText("已扫描" + ewmlist.size() + "件");
	}

	View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == button_back) {
				finish();
			}
			// Every code, both passed in and newly scanned, goes back as one JSON array string
			// under "result".
			if (v == btn_tob) {
				Intent intent = new Intent();
				intent.putExtra("result", GsonUtil.GsonString(ewmlist));
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder surfaceHolder = preview_view.getHolder();
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		closeCamera();
		// Without a surface, the callback was added in onResume; removing it here avoids adding it
		// twice on the next resume.
		if (!hasSurface) {
			preview_view.getHolder().removeCallback(this);
		}
	}

	/** 打开相机并开始预览；打不开（没有相机或没有权限）时界面照常显示 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		// Guards against opening the camera twice when both surfaceCreated and onResume reach
		// here.
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			if (camera == null) {
				return;
			}
			Camera.Parameters parameters = camera.getParameters();
			List<String> focusModes = parameters.getSupportedFocusModes();
			if (focusModes != null
					&& focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			// Each DecodeTask reads the NV21 frame with this width and height, so they must be the
			// camera's real preview size.
			Camera.Size size = camera.getParameters().getPreviewSize();
			previewWidth = size.width;
			previewHeight = size.height;
			// 竖屏显示
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
			// A task cancelled by closeCamera never runs onPostExecute and would leave decoding
			// true, so the flag is reset here after reopening.
			decoding = false;
			requestPreviewFrame();
		} catch (Exception e) {
			e.printStackTrace();
			closeCamera();
			ShowDialog.showToast(this, "无法打开相机，请检查相机权限！");
		}
	}

	private void closeCamera() {
		if (decodeTask != null) {
			decodeTask.cancel(true);
			decodeTask = null;
		}
		if (camera != null) {
			// The callback is cleared before release so no frame is delivered for a released
			// camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/** 取下一帧预览交给识别 */
	private void requestPreviewFrame() {
		// The decoding flag keeps at most one frame in the decoder; the next frame is requested
		// only after onPostExecute clears it.
		if (camera == null || decoding) {
			return;
		}
		// A one-shot callback delivers a single frame, so the decode loop pulls frames one at a
		// time instead of receiving every frame.
		camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
			@Override
			public void onPreviewFrame(byte[] data, Camera c) {
				// The camera can close between the request and the frame arriving; the frame is
				// then dropped.
				if (camera == null || data == null) {
					return;
				}
				decoding = true;
				decodeTask = new DecodeTask(previewWidth, previewHeight);
				decodeTask.execute(data);
			}
		});
	}

	/**
	 * 识别一帧 YUV（NV21）预览数据，返回码的内容；没有识别到返回 null。
	 * 二维码与方向无关，所以横向的预览帧不用旋转。
	 */
	public static String decode(byte[] data, int width, int height) {
		try {
			// The crop covers the whole frame, from 0,0 at full width and height, and false means
			// no horizontal flip.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(
					data, width, height, 0, 0, width, height, false);
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
			Result result = new MultiFormatReader().decode(bitmap);
			return result.getText();
		} catch (Exception e) {
			// NotFoundException 等：这一帧里没有可识别的码
			return null;
		}
	}

	/** 识别到一个码 */
	private void handleDecode(String text) {
		if ("rcdj".equals(type)) {
			// 重复的码不再加入，接着扫
			if (!ewmlist.contains(text)
					&& CommonClass.getSMWlmbool(this, text, true)) {
				// Reached only when the code is new and CommonClass.getSMWlmbool accepts it;
				// otherwise neither the list nor the title changes.
				ewmlist.add(text);
				showCount();
			}
			// In this mode scanning goes on after every hit, whether the code was new or a
			// duplicate.
			requestPreviewFrame();
		} else {
			Intent intent = new Intent();
			intent.putExtra("result", text);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/** 在后台识别一帧，识别完回到主线程 */
	class DecodeTask extends AsyncTask<byte[], Integer, String> {
		private int width, height;

		DecodeTask(int width, int height) {
			this.width = width;
			this.height = height;
		}

		@Override
		protected String doInBackground(byte[]... params) {
			return decode(params[0], width, height);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Cleared before the camera check, so this finished task never blocks a later
			// requestPreviewFrame.
			decoding = false;
			// A null camera means the screen paused or closed during decoding, so the result is
			// dropped.
			if (camera == null) {
				return;
			}
			if (TextUtils.isEmpty(result)) {
				requestPreviewFrame();
			} else {
				handleDecode(result);
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// initCamera runs only on the first creation; onResume handles later resumes while the
		// surface stays.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// With the flag cleared, the next onResume registers the callback again instead of opening
		// the camera on a destroyed surface.
		hasSurface = false;
	}
}
