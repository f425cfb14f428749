/*
 * An empty FragmentActivity subclass that adds no behavior of its own.
 */
package com.product.yiqianzhuang.activity.mypublish;

import android.support.v4.app.FragmentActivity;

public class OrderedFragmentActivity extends FragmentActivity {
}
