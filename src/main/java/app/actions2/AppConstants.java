/*
 * Collects the app's fixed values: string and drawable resource ids, text size, plan tags, links
 * and the category lists for different screens. Each field is a static final, so every one is
 * built once, when the class is first loaded. That covers even the decrypted value and the
 * category lists, which are built by calling other classes. None of the fields change after that,
 * and callers read them directly.
 */
package app.actions2;

import atradio.app.R;

import category.CategoryItem;
import lazy.LazyValue;
import app.media3.MediaUtils;

import java.util.List;

public abstract class AppConstants {
	/**
	 * Computed once, when the class initializes, by decrypting the fixed input; a failure here
	 * would fail loading the whole class.
	 */
	public static final String decodedValue = MediaUtils.decryptAes("lVwvgHZ90cz9osIsWX1uWbWFr4aILHsozSlAkmib3DqyTedIQeVmLVK+tmf3UFr8RRdILZikJZHzbCu+/kec1R9gxs0AmGV45RLCynCgJ6Q=");
	public static final int radioTitle = R.string.radio;
    public static final int freeMusicTitle = R.string.free_music;
    /**
     * A plain number with no unit attached; the caller that applies it decides the unit.
     */
    public static final float defaultTextSize = 18;
	/**
	 * Plan and billing-period tags compared as exact, case-sensitive strings.
	 */
	public static final String premiumTier = "premium";
	public static final String weeklyPeriod = "weekly";
	/**
	 * Not computed here: it is wrapped so that it builds from the startup strings step only when
	 * first read.
	 */
	public static final LazyValue defaultFilter = CoroutineBuilders.lazyFrom(StartupStep.stringsStep);
	public static final String moonUrl = "https://www.sample-host.example/moon";
	/**
	 * Five entries, including download; compactCategories drops download and puts offline before
	 * playlists.
	 */
	public static final List hotCategories = CoroutineBuilders.listOf(new CategoryItem[]{new CategoryItem(R.string.best_c_music_hits, R.drawable.ic_hot_24), new CategoryItem(R.string.download, R.drawable.ic_file_download_24), new CategoryItem(R.string.playlists, R.drawable.ic_queue_music_white_24dp), new CategoryItem(R.string.offline_c_application, R.drawable.ic_sd_card_storage_24), new CategoryItem(R.string.radio, R.drawable.ic_radio_24)});
	public static final List compactCategories = CoroutineBuilders.listOf(new CategoryItem[]{new CategoryItem(R.string.best_c_music_hits, R.drawable.ic_hot_24), new CategoryItem(R.string.offline_c_application, R.drawable.ic_sd_card_storage_24), new CategoryItem(R.string.playlists, R.drawable.ic_queue_music_white_24dp), new CategoryItem(R.string.radio, R.drawable.ic_radio_24)});
	/**
	 * Radio and offline lists hold two entries each, and each ends with playlists.
	 */
	public static final List radioCategories = CoroutineBuilders.listOf(new CategoryItem[]{new CategoryItem(R.string.radio, R.drawable.ic_radio_24), new CategoryItem(R.string.playlists, R.drawable.ic_queue_music_white_24dp)});
	public static final List offlineCategories = CoroutineBuilders.listOf(new CategoryItem[]{new CategoryItem(R.string.offline_c_application, R.drawable.ic_sd_card_storage_24), new CategoryItem(R.string.playlists, R.drawable.ic_queue_music_white_24dp)});
	/**
	 * The same list object as radioCategories, not a copy.
	 */
	public static final List defaultCategories = radioCategories;
    public static final int launcherIconRes = R.drawable.ic_launcher;
	/** The link a shared track points people to: the app's store page. */
	public static final String shareUrl = "https://play.google.com/store/apps/details?id=atradio.app";

    /**
     * The icon the paywall shows beside its offer: the launcher icon.
     */
    public static final int paywallIcon = launcherIconRes;
}
