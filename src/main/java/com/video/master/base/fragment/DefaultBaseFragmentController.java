/*
 * A controller with no host activity; it keeps only the base list and back-press behaviour.
 */
package com.video.master.base.fragment;

/**
 * 不在BaseFragmentActivity中的Fragment使用的控制类：不打开页面，不处理back键
 */
public class DefaultBaseFragmentController extends BaseFragmentController {

    public DefaultBaseFragmentController() {
        super(null);
    }
}
