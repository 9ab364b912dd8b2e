/*
 * Registers a broadcast receiver through one static entry point, choosing the flagged or unflagged
 * registerReceiver overload by the running SDK level.
 */
package com.gyf.cactus.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.os.Build
import android.util.Log

class BroadcastReceiverCompat {
    companion object{
        @JvmStatic
        fun registerReceiver(context: Context,receiver: BroadcastReceiver,intentFilter: IntentFilter){
            Log.d("BroadcastReceiverCompat", "registerReceiver: ")
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                // From API 26 up, the receiver is registered as exported, so broadcasts sent by
                // other apps can reach it.
                context.registerReceiver(receiver, intentFilter,Context.RECEIVER_EXPORTED)
            } else {
                context.registerReceiver(receiver, intentFilter)
            }
        }
    }
}
