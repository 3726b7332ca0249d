package com.aliyun.wuying.tracer;

/**
 * Where a trace stands in a linked chain: the next trace passes it to follow this one.
 */
public class LinkSymbol {
    public String traceId;
    public String spanId;
}
