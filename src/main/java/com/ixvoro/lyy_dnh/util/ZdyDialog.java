/*
 * Dialog showing a result text with an OK button, a second button and a back image; each of the
 * three calls its own callback and then dismisses the dialog. The callbacks are fixed in the
 * constructor, the text is stored by setText and placed by onCreate on the first show(), and
 * show() then resizes the window relative to the screen.
 */
package com.ixvoro.lyy_dnh.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoro.lyy_dnh.R;

public class ZdyDialog extends Dialog
{

    private Context context;
    private String addResult;
    private onLick onLick;
    private onDeleteLick onDeleteLick;
    private onBackLick onBackLick;


    private LinearLayout lin_title;
    private TextView tv_title, tv_result;
    private Button btn_ok, btn_delete;
    private ImageView iv_back;

    /**
     * Each listener must be non-null if its control can be tapped, because the click handlers call
     * it without a check.
     */
    public ZdyDialog(Context context, onLick onLick, onDeleteLick onDeleteLick, onBackLick onBackLick)
    {
        super(context);
        this.context = context;
        this.onLick = onLick;
        this.onDeleteLick = onDeleteLick;
        this.onBackLick = onBackLick;
    }

    /**
     * Takes effect only if called before the first show(); null or empty leaves the layout's own
     * text in place.
     */
    public void setText(String str)
    {
        addResult = str;
    }

    @SuppressLint("NewApi")
    @Override
    public void show()
    {
        super.show();
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值

        // On a 1080x1920 screen this gives 864 x 960 px; it is set after super.show(), so it comes
        // after onCreate has set the content.
        p.width = (int) (width * 0.8);    //宽度设置为屏幕的0.8

        p.height = (int) (height * 0.5);    //高度设置为屏幕的0.5

        getWindow().setAttributes(p);

        Window window = getWindow();
        window.setWindowAnimations(R.style.dialogWindowAnim);
        // Replaces the loc_background set in onCreate with the touming colour.
        window.setBackgroundDrawableResource(R.color.touming);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.drawable.loc_background);
        setContentView(R.layout.zdy_dialog);

        btn_ok = (Button) findViewById(R.id.btn_ok);
        // btn_delete and iv_back are found by the ids btn_jx and iv_delete, so any change to those
        // layout ids must be mirrored here.
        btn_delete = (Button) findViewById(R.id.btn_jx);
        lin_title = (LinearLayout) findViewById(R.id.lin_title);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_result = (TextView) findViewById(R.id.tv_zdy_result);
        iv_back = (ImageView) findViewById(R.id.iv_delete);

        if (!TextUtils.isEmpty(addResult))
        {
            tv_result.setText(addResult);
        }

        btn_ok.setOnClickListener(onClickListener);
        btn_delete.setOnClickListener(onClick);
        iv_back.setOnClickListener(onBackClick);
    }

    /**
     * These listener fields are set by field initializers during construction, so they already
     * exist when onCreate attaches them.
     */
    View.OnClickListener onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Every callback gets empty strings rather than dialog data, and runs before dismiss
            // while the dialog is still showing.
            onLick.onText("", "");
            ZdyDialog.this.dismiss();
        }
    };

    View.OnClickListener onClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            onDeleteLick.onDeleteText("", "");
            ZdyDialog.this.dismiss();
        }
    };

    View.OnClickListener onBackClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            onBackLick.onBackLick();
            ZdyDialog.this.dismiss();
        }
    };


    public interface onLick
    {
        void onText(String str1, String str2);
    }

    public interface onDeleteLick
    {
        void onDeleteText(String str1, String str2);

    }

    public interface onBackLick
    {
        void onBackLick();
    }

}
