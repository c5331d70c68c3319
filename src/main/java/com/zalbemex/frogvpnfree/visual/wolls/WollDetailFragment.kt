/*
 * Shows one item's preview image, downloads the item once its page becomes current, and loops the
 * saved video file in a PlayerView while the fragment is resumed. The fragment puts its argument
 * into wollsViewModel.downloadedWoll. An observer turns each emitted value into a Status, and
 * applyStatus switches the progress, error and control views. On LOADED it also attaches a native
 * ad. The resumed flag gates the delayed player start, and previewRevealed together with the saved
 * file path decides whether the set-wallpaper button and the ad are shown. onPause releases the
 * player and onResume starts it again.
 */
package com.zalbemex.frogvpnfree.visual.wolls

import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.airbnb.lottie.LottieAnimationView
import com.google.android.exoplayer2.ui.PlayerView
import com.zalbemex.frogvpnfree.App
import com.zalbemex.frogvpnfree.R
import com.zalbemex.frogvpnfree.ViewIds
import com.zalbemex.frogvpnfree.data.model.NativeAdWrapper
import com.zalbemex.frogvpnfree.data.model.Status
import com.zalbemex.frogvpnfree.data.model.Woll
import com.zalbemex.frogvpnfree.f.ImageLoader
import com.zalbemex.frogvpnfree.f.ads.AdController
import com.zalbemex.frogvpnfree.f.ads.AdHelper
import com.zalbemex.frogvpnfree.f.AndroidExtensionsKt.setAllEnabled
import com.zalbemex.frogvpnfree.live.LiveWallpaperService
import com.zalbemex.frogvpnfree.servers.SettingsStore
import com.zalbemex.frogvpnfree.visual.main.MainViewModel

import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer

import java.io.File

class WollDetailFragment : Fragment(R.layout.fragment_woll) {

    private lateinit var wollsViewModel: WollViewModel
    private lateinit var sharedViewModel: MainViewModel
    private lateinit var woll: Woll
    /**
     * Assigned only inside the delayed start in startPlayback, and set back to null by
     * releasePlayer.
     */
    var player: SimpleExoPlayer? = null

    /**
     * True between onResume and onPause; the delayed playback task reads it, so a pause within the
     * 500 ms delay cancels the start.
     */
    private var resumed: Boolean = false

    /**
     * Last status applied to the views; null makes the next applyStatus run whatever the value.
     */
    private var status: Status? = null

    /**
     * Limits the automatic download to once per view; onViewCreated resets it.
     */
    private var autoPlayed = false
    private var adLoader: AdController? = null
    private var nativeAdWrapper: NativeAdWrapper? = null
    private lateinit var keyStorage: SettingsStore
    /**
     * Flipped by the eye icon and set back to true on every counter emission.
     */
    private var previewRevealed: Boolean = true

    companion object Factory {
        /**
         * The item travels as a Serializable under the key "woll", the same key onCreate reads
         * back.
         */
        fun newInstance(woll: Woll) = WollDetailFragment().apply {
            arguments = Bundle().apply {
                putSerializable("woll", woll)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        woll = requireArguments().getSerializable("woll") as Woll
        val app = requireContext().applicationContext as App
        wollsViewModel = ViewModelProviders.of(this).get(WollViewModel::class.java)
        wollsViewModel.dataRepository = app.repository
        // LiveData hands its current value to a new observer, so the observer attached later sets
        // the first status straight from this argument.
        wollsViewModel.downloadedWoll.value = woll

        // Scoped to the activity, so every page observes the same counter.
        sharedViewModel = ViewModelProviders.of(requireActivity()).get(MainViewModel::class.java)
        adLoader = app.adHelper
        keyStorage = app.keyStorage
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The fragment can outlive its view, so per-view state is cleared before a new view is
        // wired up.
        status = null
        autoPlayed = false
        bindClickListeners()
        ImageLoader.load(requireView().findViewById<ImageView>(ViewIds.ivImage), woll.preview)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The observers are bound to viewLifecycleOwner, which exists only once the view has been
        // created.
        observeViewModels()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Returns the last ad this fragment held to the controller.
        adLoader?.releaseNativeAd(nativeAdWrapper)
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        startPlayback()
    }

    override fun onPause() {
        super.onPause()
        resumed = false
        releasePlayer()
    }

    private fun observeViewModels() {
        wollsViewModel.downloadedWoll.observe(viewLifecycleOwner, Observer {
            it?.let { updateStatus(it) }
        })
        sharedViewModel.counter.observe(viewLifecycleOwner, Observer {
            // Download automatically the first time this page becomes the current one
            if (woll.position == it && !autoPlayed) {
                autoPlayed = true
                wollsViewModel.downloadWoll()
            }
            this.previewRevealed = true
            refreshControls()
        })
    }

    private fun updateStatus(it: Woll) {
        // A non-empty path means LOADED and triggers playback; otherwise progress -1 means ERROR,
        // and any other progress, such as 40, means LOADING.
        val newStatus: Status = if (it.savedImage.isNotEmpty()) {
            startPlaybackIfResumed()
            Status.LOADED
        } else {
            val hasError = it.progress == -1
            if (hasError) {
                Status.ERROR
            } else {
                Status.LOADING
            }
        }
        applyStatus(newStatus)
    }

    private fun bindClickListeners() {
        requireView().findViewById<LottieAnimationView>(ViewIds.lavDownload)
            .setOnClickListener {
                try {
                    // The path is stored before the system picker opens.
                    keyStorage.setLive(woll.savedImage)
                    val intent = Intent()
                    intent.action = WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER
                    intent.putExtra(
                        WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                        ComponentName(requireContext(), LiveWallpaperService::class.java)
                    )
                    // Started from the activity, so the result with request code 111 goes to the
                    // activity rather than to this fragment.
                    requireActivity().startActivityForResult(
                        intent,
                        111
                    )
                    // Pausing keeps the preview from playing behind the picker.
                    player?.pause()
                } catch (e: Throwable) {
                    Toast.makeText(
                        requireContext(),
                        R.string.wallpaper_not_support,
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        requireView().findViewById<TextView>(ViewIds.tvRetry)
            .setOnClickListener { wollsViewModel.downloadWoll() }
        requireView().findViewById<ImageView>(ViewIds.ivEye)
            .setOnClickListener {
                previewRevealed = !previewRevealed
                refreshControls()
            }
    }

    private fun startPlaybackIfResumed() {
        if (resumed) startPlayback()
    }

    private fun showNativeAd() {
        // Returns early when there is no controller or no ad is available.
        val result = adLoader?.nextNativeAd() ?: return
        result.countView += 1
        // The ad of an earlier view goes back to the pool.
        adLoader?.releaseNativeAd(nativeAdWrapper)
        nativeAdWrapper = result
        requireView().findViewById<RelativeLayout>(ViewIds.rlAd)?.let {
            AdHelper.bindNativeAd(
                it, nativeAdWrapper!!.nativeAd,
                3
            )
            if (keyStorage.isNativeFull) {
                requireView().findViewById<RelativeLayout>(ViewIds.rlAd)
                    .let { setAllEnabled(it, false) }
            }
        }
    }

    private fun startPlayback() {
        // Reads the fragment's own woll, not the value emitted by the view model; when the path is
        // empty nothing is scheduled.
        if (woll.savedImage.isNotEmpty()) {
            Looper.myLooper()!!.let {
                // Delayed start; skipped if the fragment was paused in the meantime
                Handler(it).postDelayed({
                    if (!resumed) return@postDelayed
                    val file = File(woll.savedImage)
                    if (!file.exists()) return@postDelayed
                    val app = requireContext().applicationContext as App
                    // The player comes from App, keyed by this page's position.
                    player = app.getPlayer(woll.position)
                    player!!.setMediaItem(MediaItem.fromUri(Uri.fromFile(file)))
                    player!!.prepare()
                    val playerView = requireView().findViewById<PlayerView>(ViewIds.playerView)
                    playerView.player = player
                    // A transparent shutter leaves whatever lies beneath the PlayerView visible
                    // until the first frame.
                    playerView.setShutterBackgroundColor(Color.TRANSPARENT)
                    player!!.playWhenReady = true

                    requireView().findViewById<PlayerView>(ViewIds.playerView)
                        .visibility = VISIBLE

                }, 500)
            }
        }
    }

    private fun refreshControls() {
        // Example: previewRevealed true with an empty savedImage still takes the else branch,
        // showing the crossed eye and hiding the button and the ad.
        val showPreview = previewRevealed && woll.savedImage.isNotEmpty()
        if (showPreview) {
            requireView().findViewById<ImageView>(ViewIds.ivEye)
                .setImageResource(R.drawable.ic_eye)
            val button = requireView().findViewById<LottieAnimationView>(ViewIds.lavDownload)
            button.visibility = VISIBLE
            // GONE removes the empty ad slot from layout, while the hidden branch uses INVISIBLE
            // and keeps its space.
            if (nativeAdWrapper != null) {
                requireView().findViewById<RelativeLayout>(ViewIds.rlAd)
                    .visibility = VISIBLE
            } else {
                requireView().findViewById<RelativeLayout>(ViewIds.rlAd)
                    .visibility = GONE
            }
        } else {
            requireView().findViewById<ImageView>(ViewIds.ivEye)
                .setImageResource(R.drawable.ic_eye_crossed)
            requireView().findViewById<LottieAnimationView>(ViewIds.lavDownload)
                .visibility = INVISIBLE
            requireView().findViewById<RelativeLayout>(ViewIds.rlAd)
                .visibility = INVISIBLE
        }
    }

    private fun releasePlayer() {
        // The view is detached and the field cleared, so the next startPlayback fetches a player
        // again.
        player?.stop()
        player?.release()
        val playerView = requireView().findViewById<PlayerView>(ViewIds.playerView)
        playerView.player = null
        player = null
    }

    private fun applyStatus(newStatus: Status) {
        // Repeated emissions with the same status, such as several LOADING progress updates, leave
        // the views untouched.
        if (status != newStatus) {
            status = newStatus
            when (newStatus) {
                // LOADED returns early so the eye and button stay visible; ERROR and LOADING fall
                // through to hide them.
                Status.LOADED -> {
                    requireView().findViewById<ProgressBar>(ViewIds.progressBar).visibility = INVISIBLE
                    requireView().findViewById<LinearLayout>(ViewIds.llError).visibility = INVISIBLE
                    requireView().findViewById<ImageView>(ViewIds.ivEye)
                        .visibility = VISIBLE
                    requireView().findViewById<LottieAnimationView>(ViewIds.lavDownload).visibility =
                        VISIBLE
                    refreshControls()
                    showNativeAd()
                    return
                }
                Status.ERROR -> {
                    requireView().findViewById<ProgressBar>(ViewIds.progressBar).visibility = INVISIBLE
                    requireView().findViewById<LinearLayout>(ViewIds.llError).visibility = VISIBLE
                }
                Status.LOADING -> {
                    requireView().findViewById<ProgressBar>(ViewIds.progressBar).visibility = VISIBLE
                    requireView().findViewById<LinearLayout>(ViewIds.llError).visibility = INVISIBLE
                }
                else -> return
            }
            requireView().findViewById<ImageView>(ViewIds.ivEye).visibility =
                INVISIBLE
            requireView().findViewById<LottieAnimationView>(ViewIds.lavDownload).visibility = INVISIBLE
        }
    }

}
