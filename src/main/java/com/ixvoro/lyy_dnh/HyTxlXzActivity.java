/*
 * Shows the activity_hy_txl_xz layout and adds no behaviour beyond BaseActivity.
 */
package com.ixvoro.lyy_dnh;

import android.os.Bundle;

public class HyTxlXzActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hy_txl_xz);
	}

}
