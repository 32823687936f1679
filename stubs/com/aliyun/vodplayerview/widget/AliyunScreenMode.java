// Stand-in for the video player SDK's AliyunScreenMode: the player view's two screen modes.
package com.aliyun.vodplayerview.widget;

public enum AliyunScreenMode {
    Full, Small
}
