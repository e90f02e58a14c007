/*
 * Static helpers that show a reusable toast or build MyAlertDialog instances with fixed button
 * labels; every button first dismisses its dialog and then runs its action. showExit asks for
 * confirmation before asking ScreenManager to pop activities, and showTwoBtn reports which button
 * was pressed through a showTwoBtnfaec callback.
 */
package com.ixvoro.lyy_dnh.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

public class ShowDialog
{

    /**
     * A single toast is reused, so rapid calls replace the text instead of queueing. It holds the
     * application context, not the screen that showed it first.
     */
    private static Toast toast;

    public static void showExit(final Context context)
    {

        final MyAlertDialog md = new MyAlertDialog(context);
        md.setTitle("退出");
        md.setMessage("确定退出程序吗？");
        md.setPositiveButton("确 定", new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Dismissing before popping activities keeps the dialog from staying attached to
                // an activity that is finishing.
                md.dismiss();
                ScreenManager.getScreenManager().popAllActivityExceptOne();
            }
        });
        md.setNegativeButton("取 消", new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                md.dismiss();
            }
        });
        md.show();
    }

    public static void showToast(final Context context, final String str)
    {
        // When the toast is reused, the passed context is ignored; the text, duration and centred
        // gravity are reapplied before it shows again.
        if (toast != null)
        {
            toast.setText(str);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        else
        {
            toast = Toast.makeText(context.getApplicationContext(), str, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * No title is set, so the title bar is hidden and only the message and OK button show.
     */
    public static void showAlert(final Context context, String msg)
    {
        final MyAlertDialog md = new MyAlertDialog(context);
        md.setPositiveButton("确 定", new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                md.dismiss();
            }
        });
        md.setMessage(msg);
        md.show();
    }

    public static void showAlert(final Context context, String title, String msg)
    {
        final MyAlertDialog md = new MyAlertDialog(context);
        md.setPositiveButton("确 定", new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                md.dismiss();
            }
        });
        md.setTitle(title);
        md.setMessage(msg);
        md.show();
    }

    /**
     * 带2个按钮的对话框
     * @param context
     * @param tit  标题
     * @param mess  提示消息
     * @param btn1  按钮1
     * @param btn2  按钮2
     */
    public static void showTwoBtn(final Context context,String tit,String mess,String btn1,String btn2, final showTwoBtnfaec face)
    {
        final MyAlertDialog md = new MyAlertDialog(context);

        // A null or empty title or message is skipped, which hides the title bar or leaves the
        // message line blank.
        if(tit!=null&&!tit.equals("")) md.setTitle(tit);

        if(mess!=null&&!mess.equals("")) md.setMessage(mess);

        // Even with an empty btn1 the OK button still appears, with no text and no listener,
        // because MyAlertDialog always shows it; an empty btn2 hides the cancel button.
        if(btn1!=null&&!btn1.equals(""))
        {
            md.setPositiveButton(btn1, new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // face is called after dismiss and must be non-null whenever either button is
                    // supplied.
                    md.dismiss();
                    face.Clickpos();
                }
            });
        }

        if(btn2!=null&&!btn2.equals(""))
        {
            md.setNegativeButton(btn2, new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    md.dismiss();
                    face.Clickneg();
                }
            });
        }

        md.show();
    }

    /**
     * Clickpos answers btn1 and Clickneg answers btn2.
     */
    public interface showTwoBtnfaec {
        void Clickpos();
        void Clickneg();
    }

}
