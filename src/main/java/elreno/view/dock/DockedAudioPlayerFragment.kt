/*
 * Wraps a DockedAudioPlayerView in a fragment. newInstance stores the episode in the arguments
 * under one key, onCreateView reads it back to initialize a new view, and updateEpisode
 * re-initializes that same view. The fragment both enters and exits with a slide transition.
 */
package elreno.view.dock

import android.os.Bundle
import android.transition.Slide
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.melrera.elreno.fan360.config.viewDescriptor.EpisodeDescriptor

private const val EXTRA_EPISODE_KEY = "extra_episode"

class DockedAudioPlayerFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Both the arguments and the episode must be present, so a fragment not built through
        // newInstance throws here.
        val description = arguments!!.getParcelable<EpisodeDescriptor>(EXTRA_EPISODE_KEY)!!
        val view = DockedAudioPlayerView(inflater.context)
        view.init(description)
        return view
    }

    override fun getEnterTransition(): Any? {
        return Slide()
    }

    override fun getExitTransition(): Any? {
        return Slide()
    }

    /**
     * This works only while the fragment has a view; before onCreateView or after the view is
     * destroyed, view is null and the cast fails.
     */
    fun updateEpisode(episode: EpisodeDescriptor) {
        (view as DockedAudioPlayerView).init(episode)
    }

    companion object {

        fun newInstance(episode: EpisodeDescriptor): DockedAudioPlayerFragment {
            val fragment = DockedAudioPlayerFragment()
            val bundle = Bundle()
            bundle.putParcelable(EXTRA_EPISODE_KEY, episode)
            fragment.arguments = bundle
            return fragment
        }
    }
}
