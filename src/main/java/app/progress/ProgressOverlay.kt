/*
 * Puts a full-screen progress view over an activity: the constructor inflates it, adds it to the
 * activity's content at match-parent size and hides it, and after that show and hide only toggle
 * its visibility.
 */
package app.progress

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import jp.co.valraro.redminepm.R

class ProgressOverlay(
    activity: Context,
    layoutInflater: LayoutInflater,
    container: ViewGroup?,
) {

    lateinit var progressBar: FrameLayout

    init {
        progressBar =
            layoutInflater.inflate(
                /* resource = */ R.layout.view_progress_bar,
                /* root = */ container,
                /* attachToRoot = */ false,
            ) as FrameLayout

        // The context must be an Activity or this cast throws, and each new instance adds one more
        // overlay view.
        val hostActivity = activity as Activity

        hostActivity.addContentView(
            /* view = */ progressBar,
            /* params = */ ViewGroup.LayoutParams(
                /* w = */ ViewGroup.LayoutParams.MATCH_PARENT,
                /* h = */ ViewGroup.LayoutParams.MATCH_PARENT,
            ),
        )

        progressBar.visibility = View.GONE
    }

    fun show() {
        progressBar.visibility = View.VISIBLE
    }


    fun hide() {
        progressBar.visibility = View.GONE
    }
}
