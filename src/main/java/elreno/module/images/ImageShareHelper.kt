/*
 * Shares an image by finding the loader's disk-cache file for the given key and exposing it
 * through a FileProvider content URI. It then opens a send chooser that grants read and write
 * access to that URI.
 */
package elreno.module.images

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.core.content.FileProvider

import com.melrera.elreno.core.R

import elreno.service.MIMEType
import elreno.util.imageLoader.ImageLoaderWrapper

/**
 * Appended to the package name to form the FileProvider authority, which has to match a provider
 * authority declared by the app.
 */
private const val FILE_PROVIDER = ".fileProvider"

object ImageShareHelper {
    fun showImageShareChooser(context: Context, imageUri: String?) {
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.putExtra(Intent.EXTRA_STREAM, getCachedFileUri(context, imageUri))
        shareIntent.type = MIMEType.IMAGE_UNKNOWN.toString()
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share_image_header_text)))
    }

    private fun getCachedFileUri(context: Context, imageUri: String?): Uri? {
        val loader = ImageLoaderWrapper.getLoader(context)

        // A key with no cached file yields null, and the send intent then carries a null stream.
        return loader.diskCache[imageUri]?.run {
            FileProvider.getUriForFile(context, context.packageName + FILE_PROVIDER, this)
        }
    }
}
