package sc.com.househire.ui.activity

// Names some files use for classes that stand under another name.

/** The second page, whose H5 update renames the download to h5zip/h5.zip and restarts. */
typealias MainActivity2AndroidWebView = MainActivity3X5WebView

/** The chrome client that grants the page's geolocation requests. */
typealias LoadWebViewChromeClient = GeolocationWebChromeClient

/** "立即安装" in the no-Alipay dialog: opens Alipay's download page. */
typealias ShouldOverrideUrlLoadingDialogListener = AlipayDialogClickListenerWebView
