package app.lambdas

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.view.InputDevice
import android.view.KeyEvent
import android.widget.TextView
import atradio.app.R
import carousel.ItemsAdapter
import app.carousel.ItemsViewHolder
import carousel.SectionItem
import com.at.BaseApplication
import com.at.components.options.Options
import completion.ResultSink
import coroutines.DeferredValue
import country.CountryAdapter
import country.CountrySection
import drawing.ContentDrawScope
import drawscope.DrawScope
import effects.EffectDisposer
import app.feed.CarouselAdapter
import app.feed.FeedAdapter
import focus.FocusOwner
import app.text3.DefaultFontFamily
import font.FontFamilyResolver
import font.GenericFontFamily
import font.ImmutableTypefaceResult
import font.TypefaceRequest
import font.TypefaceResult
import fontcache.TypefaceRequestCache
import fontstyle.TypefaceStyles
import futures.Completer
import geometry.Offset
import gestures.DragState
import gestures.Request
import gestures.RequestTracker
import gestures.ScrollScope
import gestures.ScrollingLogic
import graphics.BlockLayerNode
import graphics.Brush
import graphics.LayerNode
import graphics.Path
import handlers.HandlerDispatcher
import app.artwork.HomeFragment
import input.CommitTextCommand
import input.DeleteAllCommand
import input.DeleteSurroundingTextCommand
import input.DeleteSurroundingTextInCodePointsCommand
import input.EditCommand
import input.FinishComposingTextCommand
import input.KeyboardCommand
import input.SetComposingRegionCommand
import input.SetComposingTextCommand
import input.SetSelectionCommand
import input.TextFieldValue
import input.TextInputService
import interaction.Interaction
import java.util.concurrent.CancellationException
import keyinput.ComposeKeyEvent
import kotlin.jvm.internal.Lambda
import layout.Placeable
import layout.PlacementScope
import app.media3.LocaleUtils
import lru.ResultCache
import model.Country
import app.tabs.TabConfigHolder
import pointer.PointerInputChange
import home.PopularAdapter
import popular.PopularSection
import popup.PopupEffectResult
import popup.PopupLayout
import popup.PopupPositionProvider
import runtime.DisposableEffectResult
import runtime.DisposableEffectScope
import runtime.StateHolder
import selection.SelectionAdjustment
import selection.SelectionObserver
import selection.TextFieldSelectionManager
import app.settings.OptionsPersister
import textfield.HandleState
import textfield.TextFieldState
import app.home.tracks.HomeTracksSection
import app.home.tracks.TrackListAdapter
import typeface.TypefaceFactory
import util.TextUtils

/**
 * One class serves many callbacks, and kind picks which one. The types of target and extra depend
 * on kind, so building it with a kind that does not match them throws ClassCastException at the
 * cast. Kinds that only have side effects return Unit.
 */
@Suppress("UNCHECKED_CAST")
class LambdaDispatcher(val kind: Int, val target: Any?, val extra: Any?) : Lambda<Any?>(1), (Any?) -> Any? {

    fun disposable(scope: DisposableEffectScope): DisposableEffectResult {
        return when (kind) {
            9 -> EffectDisposer(3, target as StateHolder, extra as Interaction)
            else -> {
                val popup = target as PopupLayout
                // The new provider is set first so that updatePosition uses it right away.
                popup.setPositionProvider(extra as PopupPositionProvider)
                popup.updatePosition()
                PopupEffectResult()
            }
        }
    }

    fun handleError(t: Throwable?) {
        when (kind) {
            // This drops the finished request from the tracker so it is no longer counted as
            // pending.
            3 -> (target as RequestTracker).requests.remove(extra as Request)
            17 -> {
                val completer = target as Completer
                if (t != null) {
                    if (t is CancellationException) {
                        // attemptedSetting is set before the delegate is touched, whether or not
                        // the delegate accepts the result.
                        completer.attemptedSetting = true
                        val commonFuture = completer.future
                        // A CancellationException cancels the future instead of setting it as an
                        // exception, so a cancelled coroutine shows as a cancelled future.
                        if (commonFuture != null && commonFuture.delegate.cancel(true)) {
                            // The references are cleared only when the delegate took the result.
                            // If the future was already complete they stay, and nothing is
                            // overwritten.
                            completer.tag = null
                            completer.future = null
                            completer.cancellationFuture = null
                        }
                    } else {
                        completer.attemptedSetting = true
                        val commonFuture = completer.future
                        if (commonFuture != null && commonFuture.delegate.setException(t)) {
                            completer.tag = null
                            completer.future = null
                            completer.cancellationFuture = null
                        }
                    }
                } else {
                    // A null Throwable means normal completion, so the value is read from the
                    // deferred.
                    val value = (extra as DeferredValue).getCompleted()
                    completer.attemptedSetting = true
                    val commonFuture = completer.future
                    if (commonFuture != null && commonFuture.delegate.set(value)) {
                        completer.tag = null
                        completer.future = null
                        completer.cancellationFuture = null
                    }
                }
            }
            // This removes any pending posts of the runnable so it does not run after this point.
            23 -> (target as HandlerDispatcher).handler.removeCallbacks(extra as Runnable)
            else -> (target as ResultSink).deliver(extra)
        }
    }

    fun onItemsLoaded(list: List<Any?>) {
        when (kind) {
            18 -> {
                val holder = target as ItemsViewHolder
                val item = extra as CountrySection
                // The adapter uses the section's view type so the rows match that section's
                // layout.
                holder.recyclerView.setAdapter(
                    CountryAdapter(
                        list,
                        holder.recyclerView,
                        item.viewType
                    )
                )
            }
            19 -> {
                val carouselAdapter = target as CarouselAdapter
                val holder = extra as ItemsViewHolder
                // The feed adapter gets its context before it is attached to the view.
                val context: Context = carouselAdapter.fragment.l()
                val feedAdapter = FeedAdapter(list, holder.recyclerView, carouselAdapter.viewType)
                feedAdapter.context = context
                holder.recyclerView.adapter = feedAdapter
                // This schedules a follow-up on the adapter's handler 15 s after the list is
                // shown.
                carouselAdapter.handler.postDelayed(
                    androidx.emoji2.text.m_2(22, carouselAdapter, feedAdapter, holder),
                    15000L
                )
            }
            20 -> {
                val holder = target as ItemsViewHolder
                val item: SectionItem = extra as PopularSection
                val popularTracksAdapter = PopularAdapter(list,
                    holder.recyclerView, item.viewType)
                // The adapter takes the section's fragment, which the rows may need when clicked.
                popularTracksAdapter.fragment = item.fragment
                holder.recyclerView.adapter = popularTracksAdapter
            }
            else -> {
                val holder = target as ItemsViewHolder
                val item: SectionItem = extra as HomeTracksSection
                val trackListAdapter = TrackListAdapter(list,
                    holder.recyclerView, item.viewType)
                trackListAdapter.fragment = item.fragment
                holder.recyclerView.adapter = trackListAdapter
            }
        }
    }

    fun placeLayout(scope: PlacementScope) {
        when (kind) {
            // The placeable goes at the origin, and its layer uses the node's layer block.
            11 -> PlacementScope.placeWithLayer(scope, target as Placeable, 0, 0, (extra as BlockLayerNode).layerBlock, 4)
            else -> PlacementScope.placeWithLayer(scope, target as Placeable, 0, 0, (extra as LayerNode).layerBlock, 4)
        }
    }

    fun drawWithContent(scope: ContentDrawScope) {
        when (kind) {
            0 -> {
                scope.drawContent()
                TextUtils.rejectNonNull(target)
                throw NullPointerException()
            }
            else -> {
                // The content is drawn first so the path is painted on top of it.
                scope.drawContent()
                DrawScope.drawPath(scope, target as Path, extra as Brush, 0.0f, null, 60)
            }
        }
    }

    fun onKeyEvent(event: KeyEvent): Boolean {
        var handled = true
        when (kind) {
            7 -> {
                // Back is consumed only while a selection is showing, and consuming it clears the
                // selection. Otherwise false lets the event go on.
                if ((target as TextFieldState).handleState() == HandleState.Selection
                    && event.keyCode == KeyEvent.KEYCODE_BACK
                    && com.bumptech.glide.c_2.n(androidx.compose.ui.input.key.a_2.c(event), 1)
                ) {
                    (extra as TextFieldSelectionManager).deselect(null)
                } else {
                    handled = false
                }
            }
            else -> {
                val device: InputDevice? = event.device
                // Only physical, non-virtual D-pad devices are handled here. Touch and virtual key
                // sources always return false.
                if (device != null && device.supportsSource(InputDevice.SOURCE_DPAD) && !device.isVirtual
                    && com.bumptech.glide.c_2.n(androidx.compose.ui.input.key.a_2.c(event), 2)
                ) {
                    if (com.bumptech.glide.d_2.h(KeyEvent.KEYCODE_DPAD_UP, event)) {
                        handled = (target as FocusOwner).moveFocus(5)
                    } else if (com.bumptech.glide.d_2.h(KeyEvent.KEYCODE_DPAD_DOWN, event)) {
                        handled = (target as FocusOwner).moveFocus(6)
                    } else if (com.bumptech.glide.d_2.h(KeyEvent.KEYCODE_DPAD_LEFT, event)) {
                        handled = (target as FocusOwner).moveFocus(3)
                    } else if (com.bumptech.glide.d_2.h(KeyEvent.KEYCODE_DPAD_RIGHT, event)) {
                        handled = (target as FocusOwner).moveFocus(4)
                    } else if (com.bumptech.glide.d_2.h(KeyEvent.KEYCODE_DPAD_CENTER, event)) {
                        // The keyboard is shown only when an input session is open. The key still
                        // counts as handled when no session is open.
                        val session = (extra as TextFieldState).inputSession
                        if (session != null && session.isOpen()) {
                            (session.service as TextInputService).perform(KeyboardCommand.ShowKeyboard)
                        }
                    } else {
                        handled = false
                    }
                } else {
                    handled = false
                }
            }
        }
        return handled
    }

    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            0 -> {
                drawWithContent(p1 as ContentDrawScope)
                Unit
            }
            1 -> {
                drawWithContent(p1 as ContentDrawScope)
                Unit
            }
            3 -> {
                handleError(p1 as Throwable?)
                Unit
            }
            4 -> {
                val offset = (p1 as Offset).packedValue
                // Under reverseDirection the delta is negated going in and the consumed amount is
                // negated coming out, so the caller sees it in its own direction. For example,
                // with reverseDirection set, (0,10) is sent as (0,-10), and a consumed (0,-4) is
                // returned as (0,4).
                val scrollingLogic = target as ScrollingLogic
                val consumed = scrollingLogic.dispatchScroll(
                    extra as ScrollScope,
                    if (scrollingLogic.reverseDirection) Offset.times(offset, -1f) else offset,
                    2
                )
                Offset(if (scrollingLogic.reverseDirection) Offset.times(consumed, -1f) else consumed)
            }
            5 -> {
                (p1 as Number).toLong()
                val dragState = target as DragState
                // The pending delta is read and reset before the callback runs. Delta that builds
                // up during the callback is kept for the next frame and never sent twice.
                val pendingDelta = dragState.pendingDelta
                dragState.pendingDelta = 0f
                (extra as (Any?) -> Any?)(pendingDelta)
                Unit
            }
            6 -> {
                val value = p1 as TextFieldValue
                // The callback fires only on a real change, so an equal value does not cause a
                // redundant update.
                if ((target as TextFieldValue) != value) {
                    (extra as (Any?) -> Any?)(value)
                }
                Unit
            }
            7 -> onKeyEvent((p1 as ComposeKeyEvent).nativeKeyEvent)
            8 -> onKeyEvent((p1 as ComposeKeyEvent).nativeKeyEvent)
            9 -> disposable(p1 as DisposableEffectScope)
            10 -> {
                val change = p1 as PointerInputChange
                if ((target as SelectionObserver).onDrag(change.position, extra as SelectionAdjustment)) {
                    change.consume()
                }
                Unit
            }
            11 -> {
                placeLayout(p1 as PlacementScope)
                Unit
            }
            12 -> {
                placeLayout(p1 as PlacementScope)
                Unit
            }
            13 -> {
                val resolver = target as FontFamilyResolver
                val typefaceRequest = extra as TypefaceRequest
                val familyAdapter = resolver.platformFamilyAdapter
                val fontStyle = typefaceRequest.fontStyle
                val fontWeight = typefaceRequest.fontWeight
                val fontFamily = typefaceRequest.fontFamily
                var fontFamilyResult: Any? = null
                if (fontFamily == null || fontFamily is DefaultFontFamily) {
                    fontFamilyResult = when ((familyAdapter.platformTypefaces as TypefaceFactory).variant) {
                        0 -> TypefaceFactory.createTypeface(null, fontWeight, fontStyle)
                        else -> TypefaceFactory.createNamedTypeface(null, fontWeight, fontStyle)
                    }
                    fontFamilyResult = ImmutableTypefaceResult(fontFamilyResult, true)
                } else if (fontFamily is GenericFontFamily) {
                    fontFamilyResult = when ((familyAdapter.platformTypefaces as TypefaceFactory).variant) {
                        0 -> TypefaceFactory.createTypeface(fontFamily.name, fontWeight, fontStyle)
                        else -> {
                            val name = fontFamily.name
                            // Pick a weight-specific family name, e.g. "sans-serif-light"
                            val weightClass = fontWeight.weight / 100
                            // This maps the weight to a family suffix through weight / 100. For
                            // example 300 gives 3 and "-light", 500 gives "-medium", 900 gives
                            // "-black", and 600 or 700 keep the plain name.
                            val styledName = when {
                                weightClass in 0..1 -> name + "-thin"
                                weightClass in 2..3 -> name + "-light"
                                weightClass == 4 -> name
                                weightClass == 5 -> name + "-medium"
                                weightClass in 8..10 -> name + "-black"
                                else -> name
                            }
                            var typeface: Typeface? = null
                            if (styledName.isNotEmpty()) {
                                val candidate = TypefaceFactory.createNamedTypeface(styledName, fontWeight, fontStyle)
                                // Only use the styled family if it did not fall back to a default typeface
                                if (candidate != Typeface.create(Typeface.DEFAULT, TypefaceStyles.styleOf(fontWeight, fontStyle))
                                    && candidate != TypefaceFactory.createNamedTypeface(null, fontWeight, fontStyle)
                                ) {
                                    typeface = candidate
                                }
                            }
                            typeface ?: TypefaceFactory.createNamedTypeface(name, fontWeight, fontStyle)
                        }
                    }
                    fontFamilyResult = ImmutableTypefaceResult(fontFamilyResult, true)
                }
                // This stays null only when the family is neither null, default nor generic, and
                // then the request fails.
                if (fontFamilyResult == null) {
                    throw IllegalStateException("Could not load font")
                }
                fontFamilyResult
            }
            14 -> {
                val finalResult = p1 as TypefaceResult
                val cache = target as TypefaceRequestCache
                val typefaceRequest = extra as TypefaceRequest
                // The cache is changed only while holding its lock. A result that cannot be cached
                // removes any earlier entry for the same request, so that entry is not served
                // later.
                synchronized(cache.lock) {
                    if ((finalResult as ImmutableTypefaceResult).cacheable) {
                        (cache.resultCache as ResultCache).put(typefaceRequest, finalResult)
                    } else {
                        (cache.resultCache as ResultCache).remove(typefaceRequest)
                    }
                }
                Unit
            }
            15 -> {
                val command = p1 as EditCommand
                ((if (target === command) " > " else "   ") + when (command) {
                    is CommitTextCommand -> "CommitTextCommand(text.length=${command.annotatedString.text.length}," +
                            " newCursorPosition=${command.newCursorPosition})"
                    is SetComposingTextCommand -> "SetComposingTextCommand(text.length=${command.annotatedString.text.length}," +
                            " newCursorPosition=${command.newCursorPosition})"
                    is SetSelectionCommand -> command.toString()
                    is DeleteSurroundingTextCommand -> command.toString()
                    is DeleteSurroundingTextInCodePointsCommand -> command.toString()
                    is SetComposingRegionCommand -> command.toString()
                    is FinishComposingTextCommand -> command.toString()
                    is DeleteAllCommand -> command.toString()
                    else ->
                        "Unknown EditCommand: ${command::class.simpleName ?: "{anonymous EditCommand}"}"
                })
            }
            16 -> disposable(p1 as DisposableEffectScope)
            17 -> {
                handleError(p1 as Throwable?)
                Unit
            }
            18 -> {
                onItemsLoaded(p1 as List<Any?>)
                Unit
            }
            19 -> {
                onItemsLoaded(p1 as List<Any?>)
                Unit
            }
            20 -> {
                onItemsLoaded(p1 as List<Any?>)
                Unit
            }
            21 -> {
                val results = p1 as ArrayList<*>
                val mainActivity: Activity? = BaseApplication.mainActivity
                if (mainActivity != null) {
                    val countryView = extra as TextView
                    // Nothing changes unless the activity is alive and at least one result came
                    // back. Only the first result is used.
                    if (!mainActivity.isDestroyed && !mainActivity.isFinishing && !results.isEmpty()) {
                        // These caches are cleared before the country changes so the sections do
                        // not show rows loaded for the old country.
                        SectionItem.scrollStates.clear()
                        ItemsAdapter.itemCache.clear()
                        Options.countryCode = (results[0] as Country).data
                        val properties = OptionsPersister.properties
                        // The new country code is saved before the label and the home tab are
                        // refreshed.
                        OptionsPersister.saveProperties(BaseApplication.mainActivity)
                        countryView.text = LocaleUtils.getCountryName(Options.countryCode)
                        // The home tab is rebuilt only if the current tab config has that tab.
                        val homeTabs = TabConfigHolder.tabConfig?.fragmentFor(R.string.best_c_music_hits)
                        if (homeTabs != null) {
                            homeTabs.showFragment(HomeFragment(), false)
                        }
                    }
                }
                Unit
            }
            22 -> {
                onItemsLoaded(p1 as List<Any?>)
                Unit
            }
            23 -> {
                handleError(p1 as Throwable?)
                Unit
            }
            else -> {
                handleError(p1 as Throwable?)
                Unit
            }
        }
    }

}
