/*
 * Contract each store reader fills: its channel name and an attribution map read through a
 * Context.
 */
package com.aliyun.wuying.jvs.utils.ad.base

import android.content.Context

/**
 * An app store's install-attribution reader.
 */
abstract class BaseADService {

    abstract fun doGetAttributionData(context: Context): Map<String, Any>

    abstract fun getChannelName(): String
}
