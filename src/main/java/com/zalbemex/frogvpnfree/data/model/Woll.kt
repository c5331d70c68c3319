/*
 * Holds one catalogue item parsed by Gson, where JSON keys preview_url and url fill preview and
 * link, plus local download state that ServerRepository writes. DIFF_CALLBACK compares list
 * entries that are Pairs whose first element is a Woll.
 */
package com.zalbemex.frogvpnfree.data.model

import android.annotation.SuppressLint
import androidx.recyclerview.widget.DiffUtil
import com.google.gson.annotations.SerializedName
import java.io.Serializable

open class Woll: Serializable {

    @SerializedName("preview_url")
    var preview = ""

    @SerializedName("url")
    var link = ""
    /**
     * Absolute path of the saved file; stays empty until the file exists on disk or a download
     * completes.
     */
    var savedImage = ""
    /**
     * Download percentage, from 0 to 100, or -1 after a rejected path, cancel or error.
     */
    var progress = 0
    /**
     * Index within the parsed list, assigned after parsing.
     */
    var position = 0

    companion object {
        @SuppressLint("DiffUtilEquals")
        var DIFF_CALLBACK: DiffUtil.ItemCallback<Any> = object : DiffUtil.ItemCallback<Any>() {

            override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
                // Items match by preview only when the old item's first is a Woll. Any other item is
                // never the same.
                val propertyAnimations = oldItem as? Pair<*, *>

                if (propertyAnimations?.first is Woll) {

                    val oldWoll = propertyAnimations.first as Woll
                    val newWoll = (newItem as? Pair<*, *>)?.first as? Woll

                    return oldWoll.preview == newWoll?.preview
                }

                return false
            }

            override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
                return true
            }
        }
    }

}
