package commonusecases

import commondata.CommonRepository
import debuginfo.DebugInfoData
import result.SalesIQResult

class LogDebugInfo(private val repository: CommonRepository) {
    /**
     * Posts the debug info to /debuginfo through the repository.
     */
    suspend operator fun invoke(data: DebugInfoData): SalesIQResult<Unit> = SalesIQResult.of { repository.logDebugInfo(data) }
}
