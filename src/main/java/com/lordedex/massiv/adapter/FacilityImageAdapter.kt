package com.lordedex.massiv.adapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.lordedex.api.impl.responses.Facility
import com.lordedex.massiv.fragment.ImageCarouselFragment

class FacilityImageAdapter(private val images: List<Facility.FacilityImage>,
                           fragment: Fragment
) :
    FragmentStateAdapter(fragment) {

    /**
     * Each page gets its own ImageCarouselFragment built from the image URL alone, looked up by
     * the same index the pager reports.
     */
    override fun createFragment(position: Int): Fragment {
        val image = images[position]
        return ImageCarouselFragment.newInstance(image.url)
    }

    override fun getItemCount(): Int = images.size
}
