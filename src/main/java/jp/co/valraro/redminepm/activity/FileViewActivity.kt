/*
 * Downloads one attachment into the app cache directory and hands the result to
 * FileViewLoadAction, with a progress overlay shown from the start of the download. onCreate reads
 * the attachment from the intent and must run before onResume uses it. A download starts on each
 * resume, only when the attachment has a content URL and Session holds an account. The API key
 * goes in the query string and the account's basic credentials are passed separately. onPause
 * deletes whatever file cacheFile refers to.
 */
package jp.co.valraro.redminepm.activity

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout

import app.ui.ids.ViewIds
import app.account.AttachmentDeleteListener
import app.account.BaseActivity
import app.account.FileViewLoadAction
import app.network.HttpClient
import app.network.Session
import app.progress.ProgressOverlay

import java.io.File

import jp.co.valraro.redminepm.R
import jp.co.valraro.redminepm.dto.AttachmentDTO

class FileViewActivity : BaseActivity() {

    lateinit var attachment: AttachmentDTO
    var cacheFile: File? = null
    lateinit var loading: ProgressOverlay

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_file_view)

        val activity = this.activity as Context
        val inflater = layoutInflater
        val viewGroup = findViewById<ViewGroup>(android.R.id.content)
        loading = ProgressOverlay(activity, inflater, viewGroup)

        // The intent must carry an "attachment" extra; if it is missing, the non-null cast throws.
        attachment = intent?.getSerializableExtra("attachment") as AttachmentDTO

        val toolbar = findViewById<androidx.appcompat.widget.Toolbar>(ViewIds.commonToolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        supportActionBar?.title = attachment.fileName

        val hasDeleteBtn = intent?.getSerializableExtra("isDeletionEnabled")
        // Only a Boolean true enables deletion; a missing extra or false hides the whole delete
        // layout.
        if (hasDeleteBtn == true) {
            val deleteBtn = findViewById<Button>(ViewIds.fileViewDeleteButton)
            deleteBtn.setOnClickListener(AttachmentDeleteListener(this))
        } else {
            val deleteLayout = findViewById<LinearLayout>(ViewIds.fileViewDeleteLayout)
            deleteLayout.visibility = View.GONE
        }
    }

    public override fun onResume() {
        super.onResume()

        val contentUrl = attachment.contentUrl
        contentUrl?.let {
            val client = HttpClient()

            val dto = Session.INSTANCE.account
            dto?.let {
                // The URL is contentUrl followed by "?key=" and the account's API key.
                val url = String.format("%s?key=%s", contentUrl, it.apiKey)
                // The file is saved under the attachment's own file name in cacheDir, and the same
                // directory is given to FileViewLoadAction.
                val directory = cacheDir.toString()

                loading.show()

                client.download(
                    url,
                    directory,
                    attachment.fileName,
                    HashMap(),
                    Session.INSTANCE.account?.basicID,
                    Session.INSTANCE.account?.basicPassword,
                    FileViewLoadAction(this, directory))
            }
        }
    }

    public override fun onPause() {

        // Deleting on pause means the file is downloaded again on the next resume.
        if (cacheFile != null) {
            cacheFile!!.delete()
        }

        super.onPause()
    }

}
