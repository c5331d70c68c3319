package com.zalbemex.frogvpnfree.data.model

import android.annotation.SuppressLint
import androidx.recyclerview.widget.DiffUtil
import e.d.d.v.c_2
import java.io.Serializable
import kotlin.j

open class Woll: Serializable {

    @c_2("preview_url")
    var preview = ""

    @c_2("url")
    var link = ""
    var savedImage = ""
    var progress = 0
    var position = 0

    companion object {
        @SuppressLint("DiffUtilEquals")
        var DIFF_CALLBACK: DiffUtil.ItemCallback<Any> = object : DiffUtil.ItemCallback<Any>() {

            override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
                // Items match by preview only when the old item's c() is a Woll. Any other item is
                // never the same.
                val propertyAnimations = oldItem as? j

                if (propertyAnimations?.c() is Woll) {

                    val oldWoll = propertyAnimations.c() as Woll
                    val newWoll = (newItem as? j)?.c() as? Woll

                    return oldWoll.preview == newWoll?.preview
                }

                return false
            }

            // Contents always count as equal, so a change in progress or savedImage alone is not
            // seen as a change.
            override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
                return true
            }
        }
    }

}
