/*
 * An activity that only runs the base onCreate and sets no layout.
 */
package com.sp.ispeecher.Tools;

import android.app.Activity;
import android.os.Bundle;

public class NetActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
