package com.zoho.livechat.android.utils

import kotlinx.coroutines.Job
import java.util.concurrent.ConcurrentHashMap

/** Running file sends and retries, by "<chatId>_<messageId>", so that they can be cancelled. */
object UploadJobsHolder {
    val uploadJobs: MutableMap<String, Job> = ConcurrentHashMap()

    /** Drops the job's entries once it has ended. */
    fun dropWhenEnded(job: Job) {
        // Removes by identity every key mapped to this job, so a key already bound to a newer job
        // is kept. This also runs after cancellation, and at once if the job has already ended.
        job.invokeOnCompletion { uploadJobs.values.removeAll { it === job } }
    }
}
