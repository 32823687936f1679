// Stand-in for the ZLoading library's Z_TYPE: the spinner style of a ZLoadingDialog.
package com.zyao89.view.zloading;

public enum Z_TYPE {
    DOUBLE_CIRCLE
}
