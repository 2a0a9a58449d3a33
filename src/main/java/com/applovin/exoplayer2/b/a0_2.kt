package com.applovin.exoplayer2.b

import com.at.player.PlayerService
import com.google.android.exoplayer2.BasePlayer
import com.google.android.exoplayer2.audio.AudioRendererEventListener
import com.google.android.exoplayer2.util.Util
import app.player.AudioPlayer

/** Runs one of several callbacks that take a long value; [a] selects which one. */
class a0_2(@JvmField val c: Any, @JvmField val b: Long, @JvmField val a: Int) : Runnable {
    override fun run() {
        // Each index expects c to have a matching type; any other type throws ClassCastException.
        when (a) {
            0 -> g_2.a_2.e(c as g_2.a_2, b)
            1 -> com.applovin.impl.sdk.m_2.c(c as com.applovin.impl.sdk.m_2, b)
            2 -> {
                // If player.player is null, the seek is skipped and nothing else happens.
                val player = c as AudioPlayer
                (player.player as BasePlayer?)?.b0(5, b)
            }
            3 -> {
                val service = c as PlayerService
                service.seekTo(b)
            }
            else -> {
                val dispatcher = c as AudioRendererEventListener.EventDispatcher
                val listener = Util.castNonNull(dispatcher.listener)
                listener.onAudioPositionAdvancing(b)
            }
        }
    }
}
