package com.applovin.exoplayer2.b

import com.at.player.PlayerService
import com.google.android.exoplayer2.BasePlayer
import app.player.AudioPlayer

/** Runs one of several callbacks that take a long value; [a] selects which one. */
class a0_2(@JvmField val c: Any, @JvmField val b: Long, @JvmField val a: Int) : Runnable {
    override fun run() {
        // Each index expects c to have a matching type; any other type throws ClassCastException.
        when (a) {
            2 -> {
                // If player.player is null, the seek is skipped and nothing else happens.
                val player = c as AudioPlayer
                (player.player as BasePlayer?)?.seekTo(b)
            }
            3 -> {
                val service = c as PlayerService
                service.seekTo(b)
            }
        }
    }
}
