/*
 * Declares an empty screen whose behaviour all comes from BaseActivity.
 */
package com.obreza.youyuan;

import com.obreza.youyuan.utility.BaseActivity;

public class SearchActivity extends BaseActivity {

}
