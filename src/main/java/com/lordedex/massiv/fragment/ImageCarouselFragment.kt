/*
 * Builds one carousel page whose image URL travels through the fragment arguments: newInstance
 * stores it under image_url, and onCreateView reads that same key back for Picasso.
 */
package com.lordedex.massiv.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.toyotaconnected.share.R
import com.squareup.picasso.Picasso

/**
 * Shows one carousel image, loaded from the URL passed in its arguments.
 */
class ImageCarouselFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_carousel, container, false)
        val image = view.findViewById<ImageView>(R.id.img_carousel)

        // fit() waits until the ImageView is measured and scales the image to its bounds, and
        // centerCrop() fills those bounds by cropping any overflow.
        Picasso.with(context).load(this.arguments?.getString("image_url")).fit().centerCrop().into(image)
        return view
    }


    companion object Factory {
        fun newInstance(imageUrl: String): ImageCarouselFragment {
            val carousel = ImageCarouselFragment()

            val b = Bundle()
            b.putString("image_url", imageUrl)
            carousel.arguments = b

            return carousel
        }
    }
}
