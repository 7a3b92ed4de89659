// Stands in for the view properties the kotlin-android-extensions plugin generated for
// res/layout/full_screen_image.xml; the plugin no longer runs.
package kotlinx.android.synthetic.main.full_screen_image

import android.app.Activity
import android.widget.ImageButton

import com.melrera.elreno.core.R

import elreno.view.SimpleAssetImageView

val Activity.fullScreenImageView get() = findViewById<SimpleAssetImageView>(R.id.fullScreenImageView)!!

val Activity.actionShare get() = findViewById<ImageButton>(R.id.actionShare)!!

val Activity.actionDownload get() = findViewById<ImageButton>(R.id.actionDownload)!!

val Activity.closeButton get() = findViewById<ImageButton>(R.id.closeButton)!!
