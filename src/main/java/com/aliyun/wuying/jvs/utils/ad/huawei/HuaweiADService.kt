package com.aliyun.wuying.jvs.utils.ad.huawei

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.util.Log
import com.aliyun.wuying.jvs.utils.ad.base.BaseADService

class HuaweiADService : BaseADService() {

    companion object {
        private const val TAG = "HuaweiADService"
        private const val PROVIDER_URI = "content://com.huawei.appmarket.commondata/item/5"

        /**
         * Column index for enter_ag_time in the provider query result.
         */
        private const val INDEX_ENTER_AG_TIME = 1

        /**
         * Column index for installed_finish_time in the provider query result.
         */
        private const val INDEX_INSTALLED_FINISH_TIME = 2

        /**
         * Column index for start_download_time in the provider query result.
         */
        private const val INDEX_START_DOWNLOAD_TIME = 3

        /**
         * Column index for trackId in the provider query result.
         */
        private const val INDEX_TRACKID = 4

        /**
         * Column index for referrer_ex in the provider query result.
         */
        private const val INDEX_REFERRER_EX = 5
    }

    override fun doGetAttributionData(context: Context): Map<String, Any> {
        val result = mutableMapOf<String, Any>()
        var cursor: Cursor? = null

        try {
            val uri = Uri.parse(PROVIDER_URI)
            val packageName = context.packageName

            // Selection is null; the package name is passed only as a selection argument.
            cursor = context.contentResolver.query(
                uri,
                null,
                null,
                arrayOf(packageName),
                null
            )

            // Only the first row is read. A null cursor or an empty result both report success =
            // false.
            if (cursor?.moveToFirst() == true) {
                Log.i(TAG, "Huawei attribution data found for package: $packageName")

                // Each read is guarded by columnCount, so a shorter result row drops the later
                // keys instead of throwing. Column 0 is never read.
                if (cursor.columnCount > INDEX_ENTER_AG_TIME) {
                    result["enter_ag_time"] = cursor.getString(INDEX_ENTER_AG_TIME)
                }

                if (cursor.columnCount > INDEX_INSTALLED_FINISH_TIME) {
                    result["installed_finish_time"] = cursor.getString(INDEX_INSTALLED_FINISH_TIME)
                }

                if (cursor.columnCount > INDEX_START_DOWNLOAD_TIME) {
                    // This column is stored under the key download_time.
                    result["download_time"] = cursor.getString(INDEX_START_DOWNLOAD_TIME)
                }

                if (cursor.columnCount > INDEX_TRACKID) {
                    val trackId = cursor.getString(INDEX_TRACKID)
                    result["track_id"] = trackId

                    // Parse JSON in trackId if present
                    if (trackId != null) {
                        try {
                            val trackIdData = parseTrackIdJson(trackId)
                            result["track_id_parsed"] = trackIdData
                        } catch (e: Exception) {
                            Log.w(TAG, "Failed to parse trackId JSON: ${e.message}")
                        }
                    }
                }

                if (cursor.columnCount > INDEX_REFERRER_EX) {
                    result["referrer_ex"] = cursor.getString(INDEX_REFERRER_EX)
                }

                result["success"] = true

            } else {
                Log.i(TAG, "No Huawei attribution data found")
                result["success"] = false
                result["error"] = "No attribution data found"
            }

        } catch (e: Exception) {
            // Any failure during the query or read still returns a map, with success = false and
            // the message.
            Log.e(TAG, "Failed to get Huawei attribution data: ${e.message}", e)
            result["success"] = false
            result["error"] = e.message ?: "Unknown error"
        } finally {
            cursor?.close()
        }

        return result
    }

    /**
     * Parse JSON string from trackId field.
     */
    private fun parseTrackIdJson(jsonString: String): Map<String, String> {
        val result = mutableMapOf<String, String>()

        try {
            // Simple JSON parsing for common patterns
            // Example: {"key1":"value1","key2":"value2"}
            val trimmed = jsonString.trim()
            // Input that is not wrapped in braces gives an empty map, not an error.
            if (trimmed.startsWith("{") && trimmed.endsWith("}")) {
                val content = trimmed.substring(1, trimmed.length - 1)
                // Splits only at commas outside quoted values (an even number of quotes follows), so
                // {"a":"x,y"} gives a = x,y.
                val pairs = content.split(Regex(""",(?=(?:[^"]*"[^"]*")*[^"]*$)""")).map { it.trim() }
                for (pair in pairs) {
                    // Split at the first colon; the value keeps any further colons
                    val colonIndex = pair.indexOf(":")
                    // Skips fragments with no colon or an empty key.
                    if (colonIndex > 0) {
                        val key = pair.substring(0, colonIndex).trim().removeSurrounding("\"")
                        // removeSurrounding strips quotes only when both ends have one, so numbers
                        // and booleans stay as plain text.
                        val value = pair.substring(colonIndex + 1).trim().removeSurrounding("\"")
                        result[key] = value
                    }
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "Error parsing trackId JSON: ${e.message}")
        }

        return result
    }

    override fun getChannelName(): String = "huawei_appstore"
}
