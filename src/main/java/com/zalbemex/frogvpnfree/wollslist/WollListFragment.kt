/*
 * Shows one page of the Woll feed for the ref given in its arguments, in a list driven by
 * WollAdapter. onCreate builds a FeedViewModel, fills its repositories from App, gets the
 * MainViewModel shared with the activity and creates the adapter. After the view exists,
 * onActivityCreated subscribes to the shared counter; when it equals this page's position, the
 * feed is loaded and its initial state, paged list and loading status are wired to the status
 * views and the adapter. Taps open WollsActivity at the tapped Woll, and the adapter's ads are
 * destroyed with the fragment.
 */
package com.zalbemex.frogvpnfree.wollslist

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalbemex.frogvpnfree.App
import com.zalbemex.frogvpnfree.R
import com.zalbemex.frogvpnfree.ViewIds
import com.zalbemex.frogvpnfree.data.model.Woll
import com.zalbemex.frogvpnfree.f.StatusViewBinder
import com.zalbemex.frogvpnfree.feed.FeedViewModel
import com.zalbemex.frogvpnfree.visual.main.MainViewModel
import com.zalbemex.frogvpnfree.visual.wolls.WollsActivity

class WollListFragment : Fragment(R.layout.fragment_list), WollAdapter.OnWollClickListener{


    /**
     * Page index from the arguments, compared with the shared counter.
     */
    private var position: Int = 0
    /**
     * Feed key from the arguments, passed to loadFeed and on to WollsActivity.
     */
    private var ref: String = ""
    private var observing = false

    private lateinit var adapter: WollAdapter
    private lateinit var viewModel: FeedViewModel
    private lateinit var sharedViewModel: MainViewModel

    // Starts loading the feed only once, when the shared counter selects this page
    private fun observeSharedViewModel(){
        sharedViewModel.counter.observe(viewLifecycleOwner, Observer{
            // The observing flag makes this run once per fragment view, so showing the page
            // again neither reloads the feed nor adds duplicate observers.
            if(it!=null && position==it && !observing) {
                viewModel.loadFeed(ref)
                observing = true
        // Hands each initial state to StatusViewBinder together with the list, progress bar and
        // error views.
        viewModel.initialStateLiveData.observe(
            viewLifecycleOwner,
            Observer { state ->
                StatusViewBinder.applyState(
                    state,
                    requireView().findViewById(ViewIds.rv),
                    requireView().findViewById(ViewIds.progressBar),
                    requireView().findViewById(ViewIds.llError)
                )
            }
        )
        viewModel.feedLiveData.observe(
            viewLifecycleOwner,
            Observer<PagedList<Any>> {
                adapter.submitList(it)
            }
        )
            // Drives the adapter's trailing loading row.
            viewModel.listLoadingStateLiveData.observe(
                viewLifecycleOwner,
                Observer { state ->
                    adapter.setStatus(state)
                }
            )
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        observing = false
        // Scoped to this fragment, so each page keeps its own feed.
        viewModel = ViewModelProviders
            .of(this)
            .get(FeedViewModel::class.java)
        // Both repositories are set on every onCreate, before any loadFeed call.
        viewModel.keyRepository = (requireContext().applicationContext as App).keyStorage
        viewModel.repository = (requireContext().applicationContext as App).repository
        // Scoped to the activity, so every page observes the same counter.
        sharedViewModel = ViewModelProviders
            .of(requireActivity())
            .get(MainViewModel::class.java)
        // requireArguments throws when the fragment has no arguments, so it must be built with
        // them, as newInstance does.
        position = requireArguments().getInt("position")
        ref = requireArguments().getString("ref","")!!
        // Created here rather than in onViewCreated, so a recreated view reuses this adapter and
        // its list.
        adapter = WollAdapter((requireContext().applicationContext as App).keyStorage,this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(ViewIds.rv).layoutManager =
            LinearLayoutManager(requireContext())
        view.findViewById<RecyclerView>(ViewIds.rv).adapter = adapter

        // The retry text asks the view model to invalidate the feed.
        view.findViewById<TextView>(ViewIds.tvRetry).setOnClickListener {
            viewModel.invalidateFeed()
        }
    }

    /**
     * Runs after onViewCreated, so viewLifecycleOwner is available for the observers.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        observeSharedViewModel()
    }

    // The observers went with the view, so the next view adds them again.
    override fun onDestroyView() {
        super.onDestroyView()
        observing = false
    }

    override fun onDestroy() {
        // Ads are destroyed here and not in onDestroyView, since the adapter outlives each view.
        adapter.releaseAds()
        super.onDestroy()
    }
    override fun onWollClick(woll: Woll) {
        // Started through the activity, so the result for request code 55555 goes to the
        // activity's onActivityResult, not to this fragment's.
        requireActivity().startActivityForResult(
            WollsActivity.createIntent(requireContext(),ref,woll.position), 55555)
    }
    companion object {
        /**
         * Packs ref and position into the arguments that onCreate reads back with
         * requireArguments.
         */
        fun newInstance(ref:String, position: Int): WollListFragment {
            val fragment  = WollListFragment()
            val args = Bundle()
            args.putString("ref",ref)
            args.putInt("position",position)
            fragment.arguments = args
            return fragment
        }
    }
}
