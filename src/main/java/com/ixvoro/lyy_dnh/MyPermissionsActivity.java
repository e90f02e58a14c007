/*
 * Base for runtime permission requests. requestPermission stores the request code and purposes,
 * then either calls permissionSuccess at once when nothing is missing, or shows an explanation
 * dialog whose positive button asks the system for just the missing permissions. The system answer
 * arrives in onRequestPermissionsResult, which calls permissionSuccess when every permission was
 * granted and otherwise shows the same dialog in its denied form. Subclasses override
 * permissionSuccess to act on their request code.
 */
package com.ixvoro.lyy_dnh;

import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 运行时权限申请的基类（BaseActivity 的父类）。
 * 已授予的权限直接回调 permissionSuccess；否则先用 MyPermissionsDialog 说明用途，
 * 点"下一步"后向系统申请；被拒绝时再弹出同一对话框的"去设置/退出"形式。
 */
public class MyPermissionsActivity extends FragmentActivity {

	/** 当前这次申请的请求码，onRequestPermissionsResult 据此识别 */
	private int REQUEST_CODE_PERMISSION = 0;
	/** 权限名称 -> 用途说明，对话框按插入顺序逐行显示 */
	private LinkedHashMap<String, String> purposes = new LinkedHashMap<String, String>();

	/**
	 * 申请权限
	 * 
	 * @param permissions 要申请的权限
	 * @param purposes    对话框中列出的权限名称与用途
	 * @param requestCode 请求码，成功时原样传给 permissionSuccess
	 */
	public void requestPermission(String[] permissions,
			LinkedHashMap<String, String> purposes, final int requestCode) {
		// Stored before the check so the result can be matched; a newer call replaces the code, so
		// results for an earlier code are ignored.
		this.REQUEST_CODE_PERMISSION = requestCode;
		this.purposes = purposes;
		// Only permissions not yet granted are requested, e.g. asking for camera and storage when
		// camera is already granted requests storage alone.
		final List<String> needPermissions = getDeniedPermissions(permissions);
		if (needPermissions.size() == 0) {
			// Called synchronously, with no dialog, when every permission is already granted.
			permissionSuccess(requestCode);
			return;
		}
		MyPermissionsDialog dialog = new MyPermissionsDialog(this);
		dialog.setIsOne(true);
		dialog.setList(purposes);
		dialog.setshowAlertDialog(new MyPermissionsDialog.showAlertDialog() {
			@Override
			public void onPositive() {
				ActivityCompat.requestPermissions(MyPermissionsActivity.this,
						needPermissions.toArray(new String[needPermissions.size()]),
						requestCode);
			}
		});
		dialog.show();
	}

	/** 取出尚未授予的权限 */
	private List<String> getDeniedPermissions(String[] permissions) {
		List<String> needRequestPermissionList = new ArrayList<String>();
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				needRequestPermissionList.add(permission);
			}
		}
		return needRequestPermissionList;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_CODE_PERMISSION) {
			if (verifyPermissions(grantResults)) {
				permissionSuccess(REQUEST_CODE_PERMISSION);
			} else {
				// The denied dialog lists the purposes from the latest requestPermission call.
				showTipsDialog();
			}
		}
	}

	/** 全部授予才算成功 */
	private boolean verifyPermissions(int[] grantResults) {
		// The grant array can be empty when the system request was interrupted; that counts as a
		// refusal.
		if (grantResults.length == 0) {
			return false;
		}
		for (int grantResult : grantResults) {
			if (grantResult != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/** 被拒绝：显示"去设置/退出"形式的对话框（按钮动作由对话框自己完成） */
	private void showTipsDialog() {
		MyPermissionsDialog dialog = new MyPermissionsDialog(this);
		dialog.setIsOne(false);
		dialog.setList(purposes);
		dialog.show();
	}

	/**
	 * 权限申请成功（或本来就已授予）
	 * 
	 * @param requestCode 申请时传入的请求码
	 */
	public void permissionSuccess(int requestCode) {

	}
}
