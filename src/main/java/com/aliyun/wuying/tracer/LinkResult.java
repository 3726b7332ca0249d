package com.aliyun.wuying.tracer;

public class LinkResult {
    /** 0 for success, as Tracer's other natives return. */
    public int code;
    /** The link of the trace just added, for the next one to follow. */
    public LinkSymbol symbol;
}
