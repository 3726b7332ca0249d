/*
 * An empty holder returned by TracerConfig.getKeyConfig; the shown callers pass a fresh one.
 */
package com.aliyun.wuying.tracer;

public class KeyConfig {
}
