/*
 * Records which netdisk link, together with its index, the user chose to report.
 */
package com.galdarix.app.feature.detail

import androidx.compose.runtime.MutableState
import com.galdarix.app.domain.model.NetdiskLink

internal class ReportTargetSelected(
    val reportTarget: MutableState<Pair<NetdiskLink, Int>?>,
    val reportSucceeded: MutableState<Boolean>,
    val reportDuplicated: MutableState<Boolean>,
) : (NetdiskLink, Int) -> Unit {
    override fun invoke(link: NetdiskLink, index: Int) {
        setReportTarget(reportTarget, link to index)
        // Both result flags are cleared so the success or duplicate outcome of an earlier report
        // does not show for the newly chosen link.
        setReportSucceeded(reportSucceeded, false)
        setReportDuplicated(reportDuplicated, false)
    }

}
