/*
 * Screen that holds a selection of people as a JSON string from the "ryxz" extra and parses it
 * into xzrylist. Tapping tv_xz opens CeShiXzTxlActivity with the current JSON under "yxry" and
 * request code 1001. A successful result replaces both the string and the map.
 */
package com.ixvoro.lyy_dnh;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixvoro.lyy_dnh.util.GsonUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class CeShiQfMsgActivity extends BaseActivity {
    private TextView tv_name, tv_xz;
    private String sjrstring = "";
    /**
     * Parsed form of sjrstring. It is replaced whole on each parse, not merged with the previous
     * selection.
     */
    Map<String, String> xzrylist = new LinkedHashMap< String, String >();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ce_shi_qf_msg);
        sjrstring = getIntent().getStringExtra("ryxz");
        xzrylist = GsonUtil.GsonToMaps(sjrstring);
        initView();
    }

        /**
         * Created as a field initializer, so it already exists when initView attaches it during
         * onCreate.
         */
        View.OnClickListener onClick = new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                if (view==tv_xz) {
                    Intent intent = new Intent();
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("yxry",sjrstring);
                    // Request code 1001 must match the check in onActivityResult, or the returned
                    // selection is ignored.
                    setIntPutfou(CeShiXzTxlActivity.class, map, 1001 );
                }
            }
        };


    private void initView() {
        tv_name = getTe(R.id.tv_name);
        tv_xz = getTe(R.id.tv_xz);
        tv_xz.setOnClickListener(onClick);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker returns the new selection under "ryxz", the same key this screen starts with.
        if (resultCode == RESULT_OK && requestCode == 1001) {
            sjrstring = data.getStringExtra("ryxz");
            xzrylist = GsonUtil.GsonToMaps(sjrstring);
        }
    }
}
