package com.syrinor.starcard.view;

import com.syrinor.starcard.base.BaseH5Activity;

/**
 * The H5 screen under the name other screens open it by (same key_url and key_title).
 */
public class WebViewActivity extends BaseH5Activity {
}
