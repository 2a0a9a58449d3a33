/*
 * Gathers four MainActivity callbacks in one object that keeps no state besides its owner. An ad
 * inspector handler reports errors in a snackbar, and a string task handler toasts and shares a
 * successful result. A tab strategy labels tabs from TabConfigHolder, and a palette listener turns
 * extracted swatches into the activity's colours.
 */
package app.actions2

import com.google.android.material.bottomsheet.BottomSheetBehavior
import android.graphics.Color
import atradio.app.R
import com.at.MainActivity
import com.at.components.options.Options
import com.google.android.gms.ads.AdInspectorError
import com.google.android.gms.ads.OnAdInspectorClosedListener
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import androidx.palette.graphics.Palette
import androidx.palette.graphics.Target
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import android.content.Intent
import app.alerts.DialogHelper
import app.alerts.SnackbarHelper
import app.alerts.NoOpViewAction
import app.tabs.TabConfigHolder

class MainActivityListeners(private val owner: MainActivity) : OnAdInspectorClosedListener, Palette.PaletteAsyncListener,
    TabLayoutMediator.TabConfigurationStrategy, OnCompleteListener<String> {
  override fun onAdInspectorClosed(debugError: AdInspectorError?) {
    if (debugError != null) {
      // The code and message stay on screen for 5000 ms, and a null error shows nothing.
      SnackbarHelper.showSnackbar(owner, "Ad inspector error code = ${debugError.getCode()} message = ${debugError.getMessage()}", 5000, "", NoOpViewAction.DEFAULT_ACTION)
    }
  }

  override fun onComplete(taskResult: Task<String>) {
    if (taskResult.isSuccessful) {
      val result = taskResult.result
      // A successful task must carry a non-null result or this throws. The toast appears even for
      // a blank result, but sharing follows only for a non-blank one, which is sent as both
      // subject and text.
      DialogHelper.postToastWithStyle(owner, 0, result!!)
      if (!result.isBlank()) {
        val subject = if (!result.isBlank()) result else ""
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
          type = "text/plain"
          putExtra(Intent.EXTRA_SUBJECT, subject)
          putExtra(Intent.EXTRA_TEXT, result)
        }
        owner.startActivity(Intent.createChooser(shareIntent, owner.getString(R.string.share_via)))
      }
    } else {
      taskResult.getException()
    }
  }

  override fun onConfigureTab(tab: TabLayout.Tab, type: Int) {
    // Title and icon are read at the tab's position, so both arrays in the tab config need an
    // entry for every tab.
    val titleId = TabConfigHolder.tabConfig?.let { it.titleIds[type] } ?: -1
    val text = owner.getString(titleId)

    tab.text = text

    val iconId = TabConfigHolder.tabConfig?.let { it.iconIds[type] } ?: -1
    tab.setIcon(iconId)
  }

  override fun onGenerated(palette: Palette?) {
    try {
      if (palette == null) {
        // With no palette, a fixed colour chosen by the light option is stored, and dragging is
        // re-enabled before returning.
        owner.currentTabIndex = if (Options.light) -43230 else -16777216

        owner.bottomSheetBehavior?.let { behavior ->
          behavior.isDraggable = true
        }
        return
      }

      val accentColor = palette.getSwatchForTarget(Target.LIGHT_VIBRANT)
      var primaryColor = palette.getSwatchForTarget(Target.VIBRANT)

      // Primary falls back from the vibrant swatch to light muted and then to the text swatch;
      // text falls back from light vibrant to light muted.
      primaryColor = primaryColor ?: palette.getSwatchForTarget(Target.LIGHT_MUTED)

      val textColor = accentColor ?: palette.getSwatchForTarget(Target.LIGHT_MUTED)

      primaryColor = primaryColor ?: textColor

      if (textColor != null && primaryColor != null) {
        val hsv = FloatArray(3)
        Color.colorToHSV(primaryColor.rgb, hsv)
        // Saturation and value each drop by 15%, so 0.80 and 0.60 become 0.68 and 0.51, giving a
        // darker primary that is stored as currentTabIndex.
        hsv[1] -= (hsv[1] * 0.15).toFloat()
        hsv[2] -= (hsv[2] * 0.15).toFloat()
        owner.currentTabIndex = Color.HSVToColor(hsv)

        // getHsl() hands back the swatch's own array
        val hsv2 = primaryColor.hsl
        val saturation = hsv2[1]
        val lightness = hsv2[2]
        hsv2[1] = saturation - (0.3 * lightness).toFloat()
        hsv2[2] = lightness + (lightness * 0.15).toFloat()
        Color.HSVToColor(hsv2)

        owner.lastOrientation = textColor.rgb

        owner.applyAccentColor()

        owner.bottomSheetBehavior?.let { behavior ->
          if (behavior.state == BottomSheetBehavior.STATE_EXPANDED || behavior.state == 6) {
            owner.window.setStatusBarColor(owner.currentTabIndex)
          }
        }
      }

      // Dragging is re-enabled whether or not usable swatches were found; with none, the stored
      // colours stay as they were.
      owner.bottomSheetBehavior?.let { behavior ->
        behavior.isDraggable = true
      }

    } catch (e: Exception) {
      CrashReporter.report(e, false, emptyArray())
    }
  }
}
