/*
 * Produces the display text for CUE instructions and FAQs, either from remote data or from bundled
 * string arrays, and inserts the app name into it. The default builders read parallel resource
 * arrays and format each entry with the app name. The localize methods fill missing remote fields
 * from those defaults and then pass every string through applyAppName. getThemeColor falls back to
 * a bundled color when no client color is given.
 */
package com.selrodor.live.utils.helpers

import android.content.Context
import com.selrodor.live.ArrayRes
import com.selrodor.live.ColorRes
import com.selrodor.live.StringResources
import com.selrodor.live.model.CUEData
import com.selrodor.live.model.CUEFaq
import com.selrodor.live.model.CUEInstruction
import java.util.ArrayList

object CueContentLocalizer {
    @JvmStatic
    fun getThemeColor(context: Context, data: CUEData?): Int {
        if (data == null) {
            return context.resources.getColor(ColorRes.cue_primary_color)
        }

        // A null clientThemeColor also falls back to the bundled primary color.
        return data.clientThemeColor ?: context.resources.getColor(ColorRes.cue_primary_color)
    }

    private fun buildDefaultInstructions(context: Context): Array<CUEInstruction> {
        val res = context.resources
        val appName = res.getString(StringResources.cue_app_name)

        val titles = res.getStringArray(ArrayRes.cue_instructions_titles)
        val subtitles = res.getStringArray(ArrayRes.cue_instructions_subtitles)
        val imageIds = res.obtainTypedArray(ArrayRes.cue_instructions_images)
        // All three arrays must have equal length; otherwise check throws IllegalStateException
        // before any instruction is built.
        check (titles.size == subtitles.size && imageIds.length() == titles.size) {
            "Instructions titles number doesn't match subtitles number"
        }

        val instructions = ArrayList<CUEInstruction>()
        for (i in titles.indices) {
            // Each bundled string gets the app name through String.format, so "Open %s" with app
            // name "X" becomes "Open X"; extra arguments are ignored when there is no placeholder.
            val title = String.format(titles[i], appName)
            val subtitle = String.format(subtitles[i], appName)
            // An entry that is not a resource reference yields 0 as the image id.
            val image = imageIds.getResourceId(i, 0)
            instructions.add(CUEInstruction(title, subtitle, image))
        }
        // The TypedArray must be recycled once it has been read.
        imageIds.recycle()

        return instructions.toTypedArray()
    }

    fun localizeInstructions(context: Context, remoteInstructions: Array<CUEInstruction>): Array<CUEInstruction> {
        val defaultInstructions = buildDefaultInstructions(context)
        val res = context.resources
        val appName = res.getString(StringResources.cue_app_name)
        val appNameTemplates = res.getStringArray(ArrayRes.cue_app_name_templates)

        val instructions = ArrayList<CUEInstruction>()
        // The loop count comes from the bundled defaults, so remoteInstructions must have at least
        // that many entries; with 3 defaults and 4 remote entries, only 3 results are produced.
        for (i in defaultInstructions.indices) {
            val remoteInstruction = remoteInstructions[i]
            var title = remoteInstruction.title
            if (title == null) {
                title = defaultInstructions[i].title
            }
            // Default titles are already formatted, so this second pass only changes text that
            // still holds templates or format specifiers.
            title = applyAppName(title, appName, appNameTemplates)

            var subtitle = remoteInstruction.subtitle
            if (subtitle == null) {
                subtitle = defaultInstructions[i].subtitle
            }
            subtitle = applyAppName(subtitle, appName, appNameTemplates)

            // The image always comes from the remote instruction, with no default fallback.
            instructions.add(CUEInstruction(title, subtitle, remoteInstruction.image))
        }

        return instructions.toTypedArray()
    }

    @JvmStatic
    fun localizeFaqs(context: Context, faqs: Array<CUEFaq>?): Array<CUEFaq> {
        // Null faqs fall back to the bundled defaults, which already hold the app name.
        val faqsToProcess = faqs ?: return buildDefaultFaqs(context)
        val res = context.resources
        val appName = res.getString(StringResources.cue_app_name)
        val appNameTemplates = res.getStringArray(ArrayRes.cue_app_name_templates)

        val result = ArrayList<CUEFaq>()
        // Unlike instructions, the remote FAQ list decides the count, and null titles or bodies
        // stay null.
        for (i in faqsToProcess.indices) {
            val title = applyAppName(faqsToProcess[i].title, appName, appNameTemplates)
            val body = applyAppName(faqsToProcess[i].body, appName, appNameTemplates)
            result.add(CUEFaq(title, body))
        }

        return result.toTypedArray()
    }

    private fun buildDefaultFaqs(context: Context): Array<CUEFaq> {
        val res = context.resources
        val appName = res.getString(StringResources.cue_app_name)

        val titles = res.getStringArray(ArrayRes.cue_help_titles)
        val bodies = res.getStringArray(ArrayRes.cue_help_bodies)
        // The titles and bodies arrays are paired by index and must match in length.
        check(titles.size == bodies.size) {
            "FAQ titles number doesn't match answers number"
        }

        val faqs = ArrayList<CUEFaq>()
        for (i in titles.indices) {
            val title = String.format(titles[i], appName)
            val body = String.format(bodies[i], appName)
            faqs.add(CUEFaq(title, body))
        }

        return faqs.toTypedArray()
    }

    /**
     * Each template string is replaced literally, and then the result is formatted: with templates
     * ["{app}"], app name "Foo" and "Use {app} on %s", the result is "Use Foo on Foo". Any '%'
     * left in the text is read as a format specifier, so an invalid one makes String.format throw.
     */
    private fun applyAppName(str: String?, appName: String, templates: Array<String>): String? {
        if (str == null) {
            return null
        }
        var value: String = str
        for (template in templates) {
            value = value.replace(template, appName)
        }
        return String.format(value, appName)
    }
}
