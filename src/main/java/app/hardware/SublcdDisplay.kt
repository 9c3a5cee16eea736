/*
 * Shows two text bands on a 128-pixel-wide sub-LCD through the SublcdManager fetched in
 * setContext. Warnings draw at row 15 and info at row 39, each 24 high. setContext must run before
 * any drawing: it registers for events, waits 100 ms, then blanks both bands. Each band caches its
 * last text so that repeats are not redrawn.
 */
package app.hardware

import android.content.Context
import android.os.SublcdManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking

class SublcdDisplay: InstallerBase() {
    var sublcdManager:SublcdManager?=null
    private var topText=""
    private var bottomText=""
    override fun onStart() {
        try {
            sublcdManager?.clearArea(
                    context, 0, 15, 128, 49, true)
            sublcdManager?.unregisterEvent(context)
        }
        catch (e:Exception){}
    }

    override fun setContext(context: Context) {
        super.setContext(context)
        // The cast throws if the service is missing, so setContext fails instead of leaving the
        // manager null.
        sublcdManager = this.context.getSystemService("sublcd") as SublcdManager
        sublcdManager!!.registerEvent(this.context)
        // runBlocking holds the calling thread for the whole 100 ms delay.
        runBlocking {
            delay(100)
            logWarning("    ")
            logInfo("    ")
        }
    }
    override fun logWarning(txt: String) {
        if(topText==txt) return
        topText=txt
        drawText(txt,15,24)
    }

    override fun logInfo(txt: String) {
        if(bottomText==txt)return
        bottomText=txt
        drawText(txt,39,24)
    }

    fun drawText(txt: String, top:Int, height:Int) {
        sublcdManager?.clearArea(
                context, 0, top, 128, height, true)
        sublcdManager?.hideStatus(context, false)

        //split into two half-height lines if the string is too long
        if(txt.length>25){
            // Example: a 30-character text with its first space after index 15 at index 17 splits
            // at 17; with no space in 15..20 it splits mid-word at 15.
            var endIndex= 15 //preferred max length
            //second line starts with next white space
            val newS = txt.indexOf(' ',endIndex)
            // indexOf returns -1 when there is no space, and the range excludes it.
            if(newS in 0..20) endIndex=newS

            val topLine = txt.substring(0,endIndex)
            // A tail longer than 18 characters is cut to 18 and given an ellipsis.
            val bot = txt.substring(endIndex).trim().let{
                if(it.length>18) it.substring(0,18).trim()+"\u2026" else it
            }

            // Each half line is height/2 = 12 pixels tall at size 14, against size 18 for a single
            // line.
            sublcdManager?.drawText(this.context, 0, top, 128, height/2, 14, topLine, 0xffffff, 1, 0)
            sublcdManager?.drawText(this.context, 0, top+height/2, 128, height/2, 14, bot, 0xffffff, 1, 0)
        }
        else{
            sublcdManager?.drawText(this.context, 0, top, 128, height, 18, txt, 0xffffff, 1, 1)
        }
    }
}
