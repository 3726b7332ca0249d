package com.aliyun.wuying.tracer;

/**
 * Integer business-type codes: 0 for desktop connect, 255 for unknown.
 */
public class XTraceBizType {
    public static final int DESKTOP_CONNECT = 0;
    public static final int BizUnknown = 255;
}
