/*
 * Shows a vertical column of buttons, one for each template delivered by the first list fetcher's
 * LiveData, and opens the video selection screen for the template whose button is tapped. onCreate
 * must build and attach the root layout before loadTemplates runs, because the observer appends
 * its buttons straight into that layout. The chosen template travels to the next screen as intent
 * extras.
 */
package com.video.master.function.template

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import com.video.master.function.template.editpage.base.TemplateDataModel
import com.video.master.function.template.entity.TemplateListData
import com.video.master.function.template.repo.TemplateFetcherRegistry
import com.video.master.function.videolist.VideoListFragmentActivity

/**
 * 说明：列出服务端模板，点击后进入素材选择页
 *
 */
class TemplateListTest : AppCompatActivity() {
    /**
     * Assigned in onCreate before loadTemplates starts observing, so the observer always finds it
     * set.
     */
    lateinit var linearlayout: LinearLayout

    private fun createTemplateButton(data: TemplateListData): View {
        return AppCompatButton(this).apply {
            text = data.resourceName
            setOnClickListener {
                onTemplateButtonClick(data)
            }
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    }

    private fun onTemplateButtonClick(data: TemplateListData) {
        // The template's supportPhotoCount is passed through to the selection screen, while the
        // other arguments are fixed.
        val intent = VideoListFragmentActivity.buildSelectIntent(
                this@TemplateListTest, 18, data.supportPhotoCount, null, ""
        )
        // The template's extras are added to the intent already built, so the selection screen
        // receives the template data as well.
        TemplateDataModel.putIntentExtras(intent, data)
        startActivity(intent)
    }

    private fun loadTemplates() {
        // The observer is bound to this activity's lifecycle. A null list adds nothing. Each
        // non-null emission appends its buttons after the existing ones without removing any.
        TemplateFetcherRegistry.listFetcherOne.getLiveData().observe(this) { dataList ->
            dataList?.apply {
                for (item in this) {
                    val bt = createTemplateButton(item)
                    linearlayout.addView(bt)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        linearlayout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        setContentView(linearlayout)
        loadTemplates()
    }
}
