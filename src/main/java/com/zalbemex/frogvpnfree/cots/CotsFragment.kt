package com.zalbemex.frogvpnfree.cots

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.zalbemex.frogvpnfree.App
import com.zalbemex.frogvpnfree.R
import com.zalbemex.frogvpnfree.data.model.Cot
import com.zalbemex.frogvpnfree.data.model.Status
import com.zalbemex.frogvpnfree.f.StatusViewBinder
import com.zalbemex.frogvpnfree.network.Callback
import com.zalbemex.frogvpnfree.visual.main.MainViewModel
import com.zalbemex.frogvpnfree.wollslist.WollListFragment

/**
 * The wallpapers tab: one page per category of the catalogue, titled with its name. The selected
 * page goes to MainViewModel.counter, which starts that page's feed.
 */
class CotsFragment : Fragment(R.layout.fragment_cots) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val sharedViewModel = ViewModelProviders.of(requireActivity()).get(MainViewModel::class.java)
        view.findViewById<ViewPager2>(R.id.vpCots).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                sharedViewModel.counter.value = position
            }
        })
        view.findViewById<View>(R.id.tvRetry).setOnClickListener { loadCots(view) }
        loadCots(view)
    }

    private fun loadCots(view: View) {
        showState(view, Status.LOADING)
        (requireContext().applicationContext as App).repository.loadCots(object : Callback {
            override fun onSuccess(obj: Any) {
                if (getView() !== view) return
                val cots = (obj as List<*>).filterIsInstance<Cot>()
                val viewPager = view.findViewById<ViewPager2>(R.id.vpCots)
                viewPager.adapter = CotsAdapter(this@CotsFragment, cots)
                TabLayoutMediator(view.findViewById<TabLayout>(R.id.tabs), viewPager) { tab, position ->
                    tab.text = cots[position].name
                }.attach()
                showState(view, Status.LOADED)
            }

            override fun onFailure() {
                if (getView() === view) showState(view, Status.ERROR)
            }
        })
    }

    private fun showState(view: View, status: Status) {
        StatusViewBinder.applyState(status, view.findViewById(R.id.vpCots),
            view.findViewById(R.id.progressBar), view.findViewById(R.id.llError))
    }

    private class CotsAdapter(fragment: Fragment, private val cots: List<Cot>) : FragmentStateAdapter(fragment) {
        override fun createFragment(position: Int): Fragment =
            WollListFragment.newInstance(cots[position].link, cots[position].position)

        override fun getItemCount(): Int = cots.size
    }
}
