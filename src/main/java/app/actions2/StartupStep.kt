/*
 * Shared step objects, each a function object whose invoke dispatches on stepIndex. Step 0 returns
 * the result of SecureUtils.decode on a fixed string, and step 1 returns the default locale. Every
 * other index calls applyStep, which writes flags into Options and returns Unit.
 */
package app.actions2

import app.media3.SecureUtils
import com.at.components.options.Options
import java.util.Locale

class StartupStep(val stepIndex: Int) : () -> Any? {

	companion object {
		@JvmField
		val stringsStep = StartupStep(0)
		@JvmField
		val localeStep = StartupStep(1)
		@JvmField
		val placeholderStep = StartupStep(2)
		@JvmField
		val notificationRationaleStep = StartupStep(3)
		@JvmField
		val recordAudioRationaleStep = StartupStep(4)
		@JvmField
		val wifiOnlyStep = StartupStep(5)
	}

	/**
	 * The return type is Any? because the steps mix results: a decoded value, a Locale, or Unit
	 * from applyStep.
	 */
	override fun invoke(): Any? {
		return when (stepIndex) {
			0 -> SecureUtils.decode(
				"Dm0oeiw1K39zOFg3DV4pcHhPc2YgaSAZK3B+HHIXXXQNfgh6AEMqeyQOL3BHB1xtKAQvYi1wKRM3dhIPQXBLdEMkMAEWDndWdn4YWzw0GXlhEX8yVn4Gf3h8d3MyTTIbJVR7FnV+D0d3VQ1VAgsMWU42LXtQBnocNwU0USQTFEwKDBEmH0AHEkYzDwQqAQVZF0kidDccK3wAbVckDhoMZAcBCxBVfTFmOUhbDHkIDh5yVghLJhMRCh00A3dCGVtpNUcOVAxQMWoMAA45CGBhN1cqAkArBQ4XGkoFCCI1PHNkC3UUPHQPQClqFw8yDxwIWWZEb0QeKwQMey5vBk4SaglnMH5TB0McLFktXjh9C2MTdRIaIWB1Nkt+InBrZjAIJxM0fB0TGl8COlAUTgx0Aw5zERYZCCkSG11oFWF/N2I0RAhxAEcqSRUGCEZCNHx1M1M5egdXOlIrWV0VHEhhDn80U1YKVSBNKm47UBxvBQZdCWoxAAQ1UShLKEclCj0LAEZ4G3IXJHc="
			)
			1 -> Locale.getDefault()
			2 -> {
				applyStep()
			}
			3 -> {
				applyStep()
			}
			4 -> {
				applyStep()
			}
			else -> {
				applyStep()
			}
		}
	}

	/**
	 * Switches on stepIndex again: index 2 does nothing, 3 and 4 mark their rationale as asked,
	 * and any index other than 2, 3 or 4 switches wifi-only off.
	 */
	private fun applyStep() {
		when (stepIndex) {
			2 -> {}
			3 -> Options.notificationsRationaleAsked = true
			4 -> Options.recordAudioRationaleAsked = true
			else -> {
				Options.wifiOnly = false
			}
		}
	}
}
