/*
 * Lets the user pick one installed app out of the configured anchor apps and returns its package
 * name as the activity result. onCreate first builds matching lists of package names and icons,
 * then either shows the info text (none found) or hands both lists to the adapter. Tapping a row
 * puts that package name into the result intent under the "EXTRAS.OPEN_AUTH.PACKAGE_NAME" extra
 * with RESULT_OK and finishes; the back button finishes with no result set.
 */
package ru.ralveto.sdk.presentationlayer

import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ru.ralveto.sdk.GidServiceLocator
import ru.ralveto.sdk.R
import ru.ralveto.sdk.objects.GidConfig

class SelectAnchorAppActivity : AppCompatActivity() {
    private val config: GidConfig by lazy { GidServiceLocator.inject(GidConfig::class.java) }
    /**
     * packageNameList and installedApplicationInfoList are appended together, and imageList is
     * built from the info list afterwards, so index i in all three refers to the same app; the
     * adapter relies on this.
     */
    private val packageNameList = mutableListOf<String>()
    private val imageList = mutableListOf<Drawable>()
    private val installedApplicationInfoList = mutableListOf<ApplicationInfo>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_anchor_app)

        setPackageNameList()
        // Must run after setPackageNameList, because it reads the info list that call fills.
        setImageList(installedApplicationInfoList)
        val selectAnchorAppRecycler: RecyclerView = findViewById(R.id.select_anchor_app_recycler)
        val anchorInfo: TextView = findViewById(R.id.anchor_info)
        if (packageNameList.isEmpty()) {
            anchorInfo.visibility = View.VISIBLE
            selectAnchorAppRecycler.visibility = View.GONE
        } else {
            selectAnchorAppRecycler.layoutManager = LinearLayoutManager(this)
            selectAnchorAppRecycler.adapter = SelectAnchorAppAdapter(
                packageNameList,
                imageList,
                object : OnItemClickListener {
                    override fun onClick(item: String) {
                        val intent = Intent()
                        intent.putExtra("EXTRAS.OPEN_AUTH.PACKAGE_NAME", item)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                }
            )
        }
        findViewById<ImageFilterView>(R.id.back_button).setOnClickListener {
            finish()
        }
    }

    /**
     * Checks each installed app against every entry in config.anchorApps, skipping this app's own
     * package. An app is added once per matching entry, so a package listed twice in anchorApps
     * appears twice. Rows follow the package manager's order, not the config order.
     */
    private fun setPackageNameList() {
        val installedApplicationInfo =
            this.packageManager.getInstalledApplications(0)
        for (packageInfo in installedApplicationInfo) {
            for (packageName in config.anchorApps) {
                if (packageInfo.packageName == packageName
                    && packageInfo.packageName != this.packageName
                ) {
                    packageNameList.add(packageInfo.packageName)
                    installedApplicationInfoList.add(packageInfo)
                }
            }
        }
    }

    private fun setImageList(installedApplicationInfo: List<ApplicationInfo>) {
        installedApplicationInfo.forEach {
            imageList.add(packageManager.getApplicationIcon(it))
        }
    }

    /**
     * Shows one row per package name, pairing appList[i] with imgList[i]; both lists must have the
     * same length.
     */
    class SelectAnchorAppAdapter(
        private val appList: List<String>,
        private val imgList: List<Drawable>,
        private val onClickListener: OnItemClickListener,
    ) :
        RecyclerView.Adapter<SelectAnchorAppAdapter.AnchorAppHolder>() {

        class AnchorAppHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val appName: TextView = itemView.findViewById(R.id.item_app_name)
            private val appImage: ImageView = itemView.findViewById(R.id.item_app_image)

            fun bind(
                app: String,
                image: Drawable,
                onClickListener: OnItemClickListener,
            ) {
                appName.text = app
                appImage.setImageDrawable(image)
                // The listener is set again on every bind, so a recycled holder reports the app it
                // currently shows rather than an earlier one.
                itemView.setOnClickListener {
                    onClickListener.onClick(app)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AnchorAppHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_app, parent, false)
            return AnchorAppHolder(view)
        }

        override fun getItemCount(): Int {
            return appList.size
        }

        override fun onBindViewHolder(holder: AnchorAppHolder, position: Int) {
            holder.bind(appList[position], imgList[position], onClickListener)

        }
    }

    interface OnItemClickListener {
        fun onClick(item: String)
    }
}
